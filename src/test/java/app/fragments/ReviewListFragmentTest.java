/*
 * Robolectric test for ReviewListFragment hosted in a plain FragmentActivity. It marks one page as
 * flagged, then checks the page rows, their labels and flag icons. It clicks the flagged page,
 * checks the intent sent, and builds ReviewPhraseActivity from that intent to check the phrases it
 * lists against rows read straight from the database.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bratedex.app.italianphrases.Activity.ReviewPhraseActivity;
import com.bratedex.app.italianphrases.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.TestDatabase;
import util.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class ReviewListFragmentTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestDatabase.install(context);
    }

    @After
    public void tearDown() {
        TestDatabase.close();
    }

    @Test
    public void tappingAPageOpensItsPhrases() {
        DatabaseManager.getInstance().getDatabase(context);
        // Marks the page at position 2, which then shows the blue square while position 1 keeps
        // the white one.
        DatabaseManager.getInstance().updateFlag("Review", 1, 2);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ReviewListFragment fragment = ReviewListFragment.newInstance();
        // android.R.id.content is the host's own content frame; commitNow makes getView() ready on
        // the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ListView list = fragment.getView().findViewById(R.id.session_list);
        // Five rows: the first is the all-phrases entry labelled by R.string.all_verbs, and the
        // rest are ranges, with position 2 reading "Phrases 11 -> 20".
        assertEquals(5, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(context.getString(R.string.all_verbs), ((TextView) first.findViewById(R.id.tvRange)).getText().toString());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Phrases 11 -> 20", ((TextView) row.findViewById(R.id.tvRange)).getText().toString());
        ImageView mark = row.findViewById(R.id.imvFlagRange);
        assertEquals(R.drawable.ic_square_blue, shadowOf(mark.getBackground()).getCreatedFromResId());
        ImageView unmarked = list.getAdapter().getView(1, null, list).findViewById(R.id.imvFlagRange);
        assertEquals(R.drawable.ic_square_white, shadowOf(unmarked.getBackground()).getCreatedFromResId());

        // The id comes from the list itself, so the click matches what a real tap would report.
        list.performItemClick(row, 2, list.getItemIdAtPosition(2));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ReviewPhraseActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("group", -1));
        assertEquals(1, started.getIntExtra("flag", -1));

        // Feeding the captured intent to the next activity checks that group and flag are enough
        // for it to show the same range.
        ReviewPhraseActivity page = Robolectric.buildActivity(ReviewPhraseActivity.class, started).setup().get();
        assertEquals("Phrases 11 -> 20", ((TextView) page.findViewById(R.id.BarTitle_tv_title)).getText().toString());
        ListView phrases = page.findViewById(R.id.ActivityReviewPhrases_ListViewPhrases);
        // The range 11 -> 20 gives ten phrases, the first being _id 11.
        assertEquals(10, phrases.getAdapter().getCount());
        View phraseRow = phrases.getAdapter().getView(0, null, phrases);
        // The expected texts are read from the database instead of being written into the test;
        // the cursor is closed once compared.
        Cursor expected = DatabaseManager.getInstance().getDatabase(context)
                .rawQuery("SELECT it, en FROM Italianphrases WHERE _id = ?", new String[]{"11"});
        expected.moveToFirst();
        assertEquals(expected.getString(0), ((TextView) phraseRow.findViewById(R.id.tvReviewItalian)).getText().toString());
        assertEquals(expected.getString(1), ((TextView) phraseRow.findViewById(R.id.tvReviewTranslation)).getText().toString());
        expected.close();
    }
}
