/*
 * Follows the real first-launch path: it resolves the launcher activity by name from the package's
 * launch intent and answers the dialog that activity shows by clicking the first item and
 * confirming. It then builds whichever activity that screen starts next as the main screen.
 * AsyncTasks run inline, and the main looper is idled after each stage so that stage's work
 * finishes before the next one reads its results. The printout lists the toolbar title, the pager
 * tab titles, the grammar list items and the drawer menu titles.
 */
package start;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bratedex.app.italianphrases.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Not part of the test suite: the README's start command. Starts the app from its launcher intent
 * as a first launch does, chooses English, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Runs AsyncTask work on the calling thread, so it completes during setup rather than
        // waiting on a paused executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity first = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(getMainLooper()).idle();

        // Returns null if the first activity showed no dialog, and the next line then throws.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("First launch: dialog \"" + shadowOf(dialog).getTitle() + "\", choosing "
                + dialog.getListView().getItemAtPosition(0));
        shadowOf(dialog).clickOnItem(0);
        // Clicking a list item only marks it; the positive button confirms the choice.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // The intent the first activity started after the choice was confirmed; if none was
        // started this is null and the next line fails.
        Intent restart = shadowOf(first).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(
                Class.forName(restart.getComponent().getClassName()).asSubclass(Activity.class), restart).setup().get();
        shadowOf(getMainLooper()).idle();

        StringBuilder screen = new StringBuilder("Main screen\n");
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        screen.append("  toolbar: ").append(toolbar.getTitle()).append('\n');
        ViewPager pager = main.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            screen.append("  tab ").append(i + 1).append(": ").append(pager.getAdapter().getPageTitle(i)).append('\n');
        }
        ListView topics = main.findViewById(R.id.grammar_list_view);
        for (int i = 0; i < topics.getAdapter().getCount(); i++) {
            screen.append("    ").append(topics.getAdapter().getItem(i)).append('\n');
        }
        // Only this menu's own items are listed; items inside submenus are not visited.
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            screen.append("  drawer: ").append(drawer.getItem(i).getTitle()).append('\n');
        }
        System.out.print(screen);
    }
}
