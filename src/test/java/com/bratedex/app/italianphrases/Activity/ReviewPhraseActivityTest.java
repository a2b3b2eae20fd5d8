/*
 * Drives ReviewPhraseActivity against the test database. It covers the popup that filters phrases
 * by studied state, the button that switches between translation and Italian, and the flag and
 * audio buttons. Each page is built from group and flag intent extras. Results are read back from
 * views, from PreferenceHelper, and from direct queries on the Italianphrases and Review tables.
 * Choices made on one page are stored, so pages opened later in the same case start with them.
 */
package com.bratedex.app.italianphrases.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bratedex.app.italianphrases.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import testutil.TestDatabase;
import util.DatabaseManager;
import util.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class ReviewPhraseActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Installing and then opening through DatabaseManager gives the activities and the query
        // helpers below one shared database, which tearDown closes.
        TestDatabase.install(context);
        DatabaseManager.getInstance().getDatabase(context);
    }

    @After
    public void tearDown() {
        TestDatabase.close();
    }

    private ReviewPhraseActivity openPage(int group, int flag) {
        Intent intent = new Intent(context, ReviewPhraseActivity.class).putExtra("group", group).putExtra("flag", flag);
        return Robolectric.buildActivity(ReviewPhraseActivity.class, intent).setup().get();
    }

    private static ListView phrases(ReviewPhraseActivity page) {
        return page.findViewById(R.id.ActivityReviewPhrases_ListViewPhrases);
    }

    private static int icon(ImageButton button) {
        // Icons are compared by the drawable resource id they were created from, so checks can
        // name R.drawable values.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** Opens the menu button's popup and taps its item at index (studied, not studied, all). */
    private static void pickFilter(ReviewPhraseActivity page, int index) {
        page.findViewById(R.id.AllPhrases_ButtonMenu).performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the item list itself or a container whose first child is
        // the list; both shapes are handled.
        ListView items = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        items.performItemClick(null, index, 0);
        // Runs the work the click posted to the main thread, so the reload and toast are done
        // before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String column(String column, int id) {
        Cursor c = DatabaseManager.getInstance().getDatabase(context)
                .rawQuery("SELECT " + column + " FROM Italianphrases WHERE _id = ?", new String[]{String.valueOf(id)});
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    @Test
    public void popupFiltersReloadTheList() {
        // Group 1 holds 10 phrases; with 3 and 4 remembered, the studied filter shows 2 and not
        // studied shows 8.
        DatabaseManager.getInstance().setRemember(3, true);
        DatabaseManager.getInstance().setRemember(4, true);
        ReviewPhraseActivity page = openPage(1, 0);
        TextView empty = page.findViewById(R.id.ActivityReviewPhrases_TextViewEmpty);
        assertEquals(10, phrases(page).getAdapter().getCount());

        pickFilter(page, 0);
        assertEquals(0, PreferenceHelper.getInt(context, "pref_display_typeIT", 2));
        assertEquals(context.getString(R.string.review_showing_studied), ShadowToast.getTextOfLatestToast());
        assertEquals(2, phrases(page).getAdapter().getCount());

        pickFilter(page, 1);
        assertEquals(8, phrases(page).getAdapter().getCount());
        assertEquals(context.getString(R.string.review_showing_not_studied), ShadowToast.getTextOfLatestToast());

        pickFilter(page, 2);
        assertEquals(10, phrases(page).getAdapter().getCount());
        assertEquals(context.getString(R.string.review_showing_all), ShadowToast.getTextOfLatestToast());

        // A page with nothing studied shows the empty message; the saved filter opens with it.
        pickFilter(page, 0);
        // The studied filter stays stored, so group 2, with nothing remembered, opens empty and
        // shows its message. The first page lists 2, so its message stays hidden.
        ReviewPhraseActivity other = openPage(2, 0);
        assertEquals(0, phrases(other).getAdapter().getCount());
        TextView otherEmpty = other.findViewById(R.id.ActivityReviewPhrases_TextViewEmpty);
        assertEquals(View.VISIBLE, otherEmpty.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());

        // Page 0 lists the bookmarked phrases whatever the filter, and has no flag button.
        DatabaseManager.getInstance().setFlag(7, true);
        ReviewPhraseActivity bookmarks = openPage(0, 0);
        assertEquals(1, phrases(bookmarks).getAdapter().getCount());
        assertEquals(context.getString(R.string.all_verbs), ((TextView) bookmarks.findViewById(R.id.BarTitle_tv_title)).getText().toString());
        assertEquals(View.GONE, bookmarks.findViewById(R.id.PracticePhrases_ButtonFlag).getVisibility());
    }

    @Test
    public void translationButtonSwitchesRowsAndSpeech() {
        ReviewPhraseActivity page = openPage(1, 0);
        ImageButton translation = page.findViewById(R.id.PhraseLearning_ButtonTranslation);
        ListView list = phrases(page);
        assertEquals(R.drawable.ic_italy, icon(translation));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvReviewTranslation).getVisibility());
        // The shadow of the last TextToSpeech built, which records the text spoken by a row tap.
        ShadowTextToSpeech tts = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        File clip = new File(context.getCacheDir(), "phrase.wav");
        // Registering a 500 ms clip for the cache file lets the shadow media player accept that
        // path when a row plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        // By default a tapped row speaks the en column of phrase 1, and the clip must be longer
        // than a 44-byte WAV header.
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        assertEquals(column("en", 1), tts.getLastSpokenText());
        assertTrue(clip.length() > 44);

        translation.performClick();
        // The switch is kept under this key; false means rows hide the translation and speak the
        // it column.
        assertFalse(PreferenceHelper.getBoolean(context, "pref_PREF_DISPLAY_IN_REVIEWIT", true));
        assertEquals(R.drawable.ic_flag_en, icon(translation));
        row = list.getAdapter().getView(0, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.tvReviewTranslation).getVisibility());
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        assertEquals(column("it", 1), tts.getLastSpokenText());

        // The choice stays for the next page opened.
        assertEquals(R.drawable.ic_flag_en, icon((ImageButton) openPage(2, 0).findViewById(R.id.PhraseLearning_ButtonTranslation)));
        translation.performClick();
        assertEquals(R.drawable.ic_italy, icon(translation));
    }

    @Test
    public void flagAndAudioButtonsSaveTheirState() {
        ReviewPhraseActivity page = openPage(3, 0);
        ImageButton flag = page.findViewById(R.id.PracticePhrases_ButtonFlag);
        // Group 3 opened with flag 0 starts with the empty icon; each tap flips the icon and the
        // flag column of Review row 3.
        assertEquals(R.drawable.ic_flag_empty, icon(flag));
        flag.performClick();
        assertEquals(R.drawable.ic_flag_red, icon(flag));
        assertEquals(1, reviewFlag(3));
        flag.performClick();
        assertEquals(0, reviewFlag(3));
        // Opened with flag extra 1 the page shows the red icon even though row 3 is back to 0, so
        // the first icon follows the extra.
        assertEquals(R.drawable.ic_flag_red, icon((ImageButton) openPage(3, 1).findViewById(R.id.PracticePhrases_ButtonFlag)));

        ImageButton audio = page.findViewById(R.id.TopBar_ButtonAudio);
        assertEquals(R.drawable.ic_volume_on, icon(audio));
        audio.performClick();
        assertEquals(R.drawable.ic_volume_mute, icon(audio));
        // With audio muted, a row tap writes no phrase.wav into the cache.
        assertFalse(PreferenceHelper.getBoolean(context, "PREF_AUDIO_ENABLE_IN_REVIEW", true));
        ListView list = phrases(page);
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        assertFalse(new File(context.getCacheDir(), "phrase.wav").exists());
    }

    private int reviewFlag(int id) {
        // Reads the integer flag of a Review row, by id, in the same way column reads text.
        Cursor c = DatabaseManager.getInstance().getDatabase(context)
                .rawQuery("SELECT flag FROM Review WHERE _id = ?", new String[]{String.valueOf(id)});
        c.moveToFirst();
        int value = c.getInt(0);
        c.close();
        return value;
    }
}
