/*
 * Exercises the phrase viewer ShowPhraseActivityViewpager. It covers titles while swiping, the
 * language menu, bookmark and remembered icons, timed auto-play, the stored play interval, and
 * playing and recording a phrase. open builds a viewer from a source code, a group and a position,
 * keeps its controller in opened, and makes it the activity every view helper reads. Time moves
 * only through idle, which advances the main looper clock. setUp registers a one-second clip and
 * counts each MediaPlayer created in plays, so timings and play counts can be checked exactly.
 */
package com.bratedex.app.italianphrases.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratedex.app.italianphrases.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testutil.TestDatabase;
import util.AppUtils;
import util.DatabaseManager;
import util.PreferenceHelper;
import util.VoiceRecorder;

@RunWith(RobolectricTestRunner.class)
public class ViewerShowPhraseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every viewer built in a case; tearDown pauses, stops and destroys each one before the
     * database is closed.
     */
    private final List<ActivityController<ShowPhraseActivityViewpager>> opened = new ArrayList<>();
    private ShowPhraseActivityViewpager activity;
    /**
     * MediaPlayer instances created so far, counted by the listener set in setUp and read as the
     * number of clips played.
     */
    private int plays;

    @Before
    public void setUp() throws Exception {
        TestDatabase.install(app);
        // The shared phrase clip lasts 1000 ms, so each auto-play step takes 1 s of audio before
        // its interval.
        addClip(new File(app.getCacheDir(), "phrase.wav"));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> plays++);
    }

    @After
    public void tearDown() {
        for (ActivityController<ShowPhraseActivityViewpager> c : opened) {
            c.pause().stop().destroy();
        }
        TestDatabase.close();
    }

    @Test
    public void pagesAreTitledWithSourceAndCountWhileSwiping() {
        // Source 3 with group 4 at position 1 opens the second of that topic's two phrases, titled
        // with the group_name extra.
        open(3, 4, 1); // topic 4: phrases 7 and 8
        assertEquals("Time (2/2)", title());
        activity.viewPager.setCurrentItem(0);
        assertEquals("Time (1/2)", title());
        heartMenu(R.id.menu_play_audio);
        // A two-phrase list refuses auto-play with a toast and does not start it.
        assertEquals("Need at least 3 items in list", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isAutoPlaying());

        for (int id : new int[]{3, 9, 20}) DatabaseManager.getInstance().setFlag(id, true);
        // Source 1 lists bookmarked phrases; with 3, 9 and 20 flagged, position 2 is the third of
        // three.
        open(1, 0, 2);
        assertTrue(title(), title().endsWith("(3/3)")); // "Bookmarks(3/3)"
        activity.viewPager.setCurrentItem(1);
        assertEquals("Bookmarks (2/3)", title());

        activity.findViewById(R.id.navigation_finish).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void languageMenuHidesOneTextThatItsIconReveals() {
        open(2, 0, 0); // the search result, phrase 5
        // Source 2 is a search result: the title quotes the GROUP_LETTER extra, and only phrase 5
        // is shown.
        assertEquals("Result: 'costa' (1/1)", title());
        assertEquals("How much is it?", text(R.id.text_translate));

        languageMenu(R.id.navi_english);
        assertEquals(0, PreferenceHelper.getInt(app, "pref_display_lang", 2));
        assertTrue(shown(R.id.text_it));
        assertFalse(shown(R.id.text_translate));
        // Each tap on the icon toggles the hidden text, so a second tap hides it again.
        view(R.id.translateLanguage).performClick();
        assertTrue(shown(R.id.text_translate));
        view(R.id.translateLanguage).performClick();
        assertFalse(shown(R.id.text_translate));

        languageMenu(R.id.navi_targetLang);
        assertFalse(shown(R.id.text_it));
        assertTrue(shown(R.id.text_translate));
        view(R.id.translateItalian).performClick();
        assertTrue(shown(R.id.text_it));

        // With both texts shown, the two reveal icons are hidden as well.
        languageMenu(R.id.navi_display_all);
        assertTrue(shown(R.id.text_it));
        assertTrue(shown(R.id.text_translate));
        assertFalse(shown(R.id.translateItalian));
        assertFalse(shown(R.id.translateLanguage));
    }

    @Test
    public void bookmarkAndRememberIconsToggleTheDatabase() {
        open(2, 0, 0);
        // Each tap flips phrase 5's flag column and its icon; removing the bookmark shows a toast.
        view(R.id.bookmarkIcon).performClick();
        assertEquals(1, column("flag"));
        assertEquals(R.drawable.ic_home_heart0, icon(view(R.id.bookmarkIcon)));
        view(R.id.bookmarkIcon).performClick();
        assertEquals(0, column("flag"));
        assertEquals("Removed from bookmark", ShadowToast.getTextOfLatestToast());

        // The remember icon flips isremember in the same way.
        view(R.id.hearItIcon).performClick();
        assertEquals(1, column("isremember"));
        assertEquals("Marked as Remembered", ShadowToast.getTextOfLatestToast());
        view(R.id.hearItIcon).performClick();
        assertEquals(0, column("isremember"));
    }

    @Test
    public void autoPlayStepsFromTheFirstPageAndStopsAfterTheLastWithoutRepeat() {
        // Repeat is stored on and unticked in the open menu, then Play is pressed there.
        openRangeWithRepeat();
        heartMenu(R.id.menu_repeat);
        clickPopup(R.id.menu_play_audio);
        assertEquals("Playing...", playItem());
        // Play starts from the first of the ten phrases, though the viewer opened on the fifth,
        // and the title names the range.
        assertEquals("Phrases from 1 -> 10", title());
        idle(5000); // the first step waits the default 3 s
        assertEquals(0, activity.viewPager.getCurrentItem());
        idle(9 * 4000); // each step: 1 s clip + 3 s interval
        assertEquals(9, activity.viewPager.getCurrentItem());
        // One clip per page: ten clips by about 41 s.
        assertEquals(10, plays);
        // After the last page's interval, with Repeat off, play stops, the item reads Auto Play
        // again, and no eleventh clip is made.
        idle(4000);
        assertFalse(activity.isAutoPlaying());
        assertEquals("Auto Play", playItem());
        assertEquals(10, plays);
    }

    @Test
    public void autoPlayWrapsWithRepeatGoesOnWithShuffleAndStopsOnMenuOrPause() {
        openRangeWithRepeat();
        heartMenu(R.id.menu_play_audio);
        // With Repeat on, 45 s covers ten pages and the wrap back to page 0, which plays once
        // more: 11 clips.
        idle(5000 + 10 * 4000);
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(11, plays);
        heartMenu(0); // opening the menu stops it
        assertFalse(activity.isAutoPlaying());
        assertEquals("Auto Play", playItem());

        // With Repeat off and PREF_AUDIO_SHUTTLE on, play goes past ten steps instead of stopping
        // as it does in the case above.
        PreferenceHelper.putBoolean(app, "PREF_AUDIO_REPEAT", false);
        PreferenceHelper.putBoolean(app, "PREF_AUDIO_SHUTTLE", true);
        heartMenu(R.id.menu_play_audio);
        assertEquals("Playing...", playItem());
        idle(5000 + 10 * 4000);
        assertTrue(activity.isAutoPlaying());
        assertEquals(11 + 11, plays);
        // Pausing the viewer through its controller stops auto-play.
        opened.get(0).pause();
        assertFalse(activity.isAutoPlaying());
    }

    @Test
    public void intervalIsStoredAndUsed() {
        open(4, 1, 0);
        heartMenu(R.id.menu_setting);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView seconds = dialog.findViewById(R.id.number_of_seconds);
        SeekBar bar = dialog.findViewById(R.id.seekBar);
        assertEquals("3 seconds", seconds.getText().toString());
        // The bar's progress is the seconds minus one, so progress 4 reads 5 seconds.
        bar.setProgress(4);
        assertEquals("5 seconds", seconds.getText().toString());
        dialog.findViewById(R.id.save_button).performClick();
        assertEquals(5, PreferenceHelper.getInt(app, "pref_play_audio_interval_time", 3));
        assertFalse(dialog.isShowing());

        heartMenu(R.id.menu_play_audio);
        // With a 5 s interval the first clip is created between 4.5 s and 5.5 s after Play.
        idle(4500);
        assertEquals(0, plays);
        idle(1000);
        assertEquals(1, plays);

        // The first viewer is paused so it plays no more; the same timing in a new viewer shows
        // that it read the stored 5.
        opened.get(0).pause();
        open(4, 1, 0); // a new viewer reads the stored interval
        heartMenu(R.id.menu_play_audio);
        idle(4500);
        assertEquals(1, plays);
        idle(1000);
        assertEquals(2, plays);
    }

    @Test
    public void speakerPlaysThePhraseAndRecordingIsMadeThenPlayed() throws Exception {
        open(2, 0, 0);
        ImageView speaker = activity.viewPager.findViewById(R.id.navigation_heart);
        // The clip lasts 1 s, so the speaker shows the stop icon while it plays and the play icon
        // again by 1.5 s.
        view(R.id.layout_audio_play).performClick();
        assertEquals(R.drawable.ic_audio_stop, icon(speaker));
        idle(1500);
        assertEquals(R.drawable.ic_media_play_blue, icon(speaker));

        view(R.id.layout_recording_play).performClick();
        assertEquals("Please record your voice!", ShadowToast.getTextOfLatestToast());

        // Without the microphone permission a tap asks for it; once granted, a tap records.
        view(R.id.layout_recording).performClick();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNotEquals(R.drawable.ic_voice_stop, icon(view(R.id.recording_icon)));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        view(R.id.layout_recording).performClick();
        assertEquals(R.drawable.ic_voice_stop, icon(view(R.id.recording_icon)));
        // The recorder is a private field of the VoiceRecorder singleton, read by reflection to
        // check where it writes.
        MediaRecorder recorder = ReflectionHelpers.getField(VoiceRecorder.getInstance(), "recorder");
        // A recording of phrase 5 goes to this .m4a file in the app's recording directory.
        File file = new File(AppUtils.getRecordingDirectory(app), "Quanto_costa_.m4a");
        assertEquals(file.getPath(), shadowOf(recorder).getOutputPath());
        idle(2500);
        // The counter shows whole seconds, so 2.5 s reads 2s.
        assertEquals("Recording... 2s", text(R.id.recording_play_text));
        view(R.id.layout_recording).performClick(); // a second tap stops it
        assertEquals("Recorded 2s", text(R.id.recording_play_text));
        assertEquals(R.drawable.ic_voice_file, icon(view(R.id.recording_icon)));

        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1); // Robolectric's recorder writes no file
        }
        // Registering the recording as a 1 s clip lets playback end by 1.5 s, when the mic icon
        // returns.
        addClip(file);
        view(R.id.layout_recording_play).performClick();
        assertEquals(R.drawable.ic_play_red, icon(view(R.id.recording_play_icon)));
        idle(1500);
        assertEquals(R.drawable.ic_baseline_mic_none, icon(view(R.id.recording_play_icon)));
    }

    /**
     * Every viewer gets VERB_ID 5, group name Time and letter costa; only the source code, group
     * and start position vary.
     */
    private void open(int from, int groupId, int position) {
        Intent intent = new Intent(app, ShowPhraseActivityViewpager.class)
                .putExtra("REQUEST_FROM", from).putExtra("GROUP_ID", groupId)
                .putExtra("LISTPOSITION", position).putExtra("VERB_ID", 5)
                .putExtra("group_name", "Time").putExtra("GROUP_LETTER", "costa");
        opened.add(Robolectric.buildActivity(ShowPhraseActivityViewpager.class, intent).setup());
        // The newest viewer becomes the one that all view helpers read.
        activity = opened.get(opened.size() - 1).get();
    }

    /** Stores Repeat on and Shuffle off, then opens phrases 1..10, shown from the fifth. */
    private void openRangeWithRepeat() {
        PreferenceHelper.putBoolean(app, "PREF_AUDIO_REPEAT", true);
        PreferenceHelper.putBoolean(app, "PREF_AUDIO_SHUTTLE", false);
        open(4, 1, 4);
    }

    private void heartMenu(int itemId) {
        activity.findViewById(R.id.navigation_heart).performClick();
        // Id 0 only opens the menu, which on its own stops auto-play.
        if (itemId != 0) clickPopup(itemId);
    }

    private void languageMenu(int itemId) {
        view(R.id.menu_language).performClick();
        clickPopup(itemId);
    }

    private void clickPopup(int itemId) {
        // The popup lists MenuItem entries; the entry with the matching id is clicked, and nothing
        // is clicked if none matches.
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == itemId) {
                list.performItemClick(null, i, i);
            }
        }
        // Runs the work the click posted before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void addClip(File file) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private void idle(long ms) {
        // Advances the main looper clock by ms and runs the tasks that fall due, which is how
        // auto-play steps and clip ends happen here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private int icon(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private String title() {
        return text(R.id.tv_list_phrases_title);
    }

    private String playItem() {
        // The play entry is the bottom navigation's third item; its title shows whether auto-play
        // is running.
        return activity.bottomNav.getMenu().getItem(2).getTitle().toString();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private int column(String name) {
        // Reads one integer column of phrase 5; try-with-resources closes the cursor.
        try (Cursor c = DatabaseManager.getInstance().getDatabase(app)
                .rawQuery("SELECT " + name + " FROM Italianphrases WHERE _id = 5", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
