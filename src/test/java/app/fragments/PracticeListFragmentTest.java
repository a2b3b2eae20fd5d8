/*
 * Robolectric test for PracticeListFragment as it appears inside MainActivity. It first marks a
 * flag for group 2 in the test database. It then switches the pager to its third tab, finds that
 * fragment's session list, and for each of the three choices in the row dialog checks which
 * activity is started. Each started intent must carry group 2 and flag 1.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bratedex.app.italianphrases.Activity.Actitivy_Input_Game;
import com.bratedex.app.italianphrases.Activity.MainActivity;
import com.bratedex.app.italianphrases.Activity.PracticeWithReview;
import com.bratedex.app.italianphrases.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import testutil.TestDatabase;
import util.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class PracticeListFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestDatabase.install(context);
    }

    @After
    public void tearDown() {
        TestDatabase.close();
    }

    @Test
    public void rowOpensTheChosenGameWithItsGroupAndFlag() {
        // Opens the database through the shared manager before updateFlag writes to it, the same
        // order used in the other tests.
        DatabaseManager.getInstance().getDatabase(context);
        // Sets the flag state that the row at position 2 later passes on as flag 1.
        DatabaseManager.getInstance().updateFlag("practice", 1, 2);
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) host.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = null;
        // The list stays null if no PracticeListFragment is attached, and the first click then
        // throws.
        for (Fragment tab : host.getSupportFragmentManager().getFragments())
            if (tab instanceof PracticeListFragment) list = tab.getView().findViewById(R.id.session_list);

        // Indexes line up with dialog items: choice 0 opens the input game, while choices 1 and 2
        // both open PracticeWithReview.
        Class<?>[] games = {Actitivy_Input_Game.class, PracticeWithReview.class, PracticeWithReview.class};
        for (int which = 0; which < games.length; which++) {
            // Each round clicks row 2 again, because picking an item closes the dialog and a fresh
            // one is needed for the next choice.
            list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(3, shadowOf(dialog).getItems().length);
            shadowOf(dialog).clickOnItem(which);
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(games[which].getName(), started.getComponent().getClassName());
            assertEquals(2, started.getIntExtra("group", -1));
            assertEquals(1, started.getIntExtra("flag", -1));
        }
    }
}
