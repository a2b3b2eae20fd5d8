/*
 * Robolectric tests of ShowPhraseActivityViewpagerFromNotification opened on phrase 3 through
 * VERB_ID. They cover its language popup, its flag and remember buttons, playing the phrase audio,
 * and recording. setUp installs the test database, builds the screen through resume and idles the
 * main looper, so posted page setup is done before each test runs; tearDown closes the database.
 * Expected values come from the Italianphrases row with _id 3, read through DatabaseManager, so
 * the toggle checks work from whatever that row holds at the start.
 */
package com.bratedex.app.italianphrases.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.bratedex.app.italianphrases.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import testutil.TestDatabase;
import util.DatabaseManager;
import util.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class ReminderPhraseScreenTest {
    /**
     * Typed as Application because its shadow supplies both the latest popup window and
     * grantPermissions.
     */
    private Application context;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestDatabase.install(context);
        Intent intent = new Intent(context, ShowPhraseActivityViewpagerFromNotification.class).putExtra("VERB_ID", 3);
        screen = Robolectric.buildActivity(ShowPhraseActivityViewpagerFromNotification.class, intent).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        TestDatabase.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int visibility(int id) {
        return screen.findViewById(id).getVisibility();
    }

    private Cursor phrase(String columns) {
        // Returns an open cursor positioned on the row; each caller closes it.
        Cursor c = DatabaseManager.getInstance().getDatabase(context)
                .rawQuery("SELECT " + columns + " FROM Italianphrases WHERE _id = 3", null);
        c.moveToFirst();
        return c;
    }

    private ListView openLanguageMenu() {
        screen.findViewById(R.id.languageButton).performClick();
        // The language popup's content view is a ListView whose adapter items are MenuItems.
        return (ListView) shadowOf(context).getLatestPopupWindow().getContentView();
    }

    @Test
    public void languageMenuSetsTheDisplayAndRebuildsThePage() {
        ListView menu = openLanguageMenu();
        assertEquals("English", ((MenuItem) menu.getAdapter().getItem(2)).getTitle().toString());
        assertTrue(((MenuItem) menu.getAdapter().getItem(3)).isChecked());

        // Only the position matters to the click, so the view is null and the id is 0. Positions
        // map to display modes: position 1 gives 0 and position 2 gives 1.
        menu.performItemClick(null, 1, 0);
        idle();
        assertEquals(0, PreferenceHelper.getInt(context, "pref_display_lang", 2));
        // In mode 0 the translation stays hidden until the translate button is tapped.
        assertEquals(View.GONE, visibility(R.id.flashCardTranslateText));
        screen.findViewById(R.id.button_translate).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.flashCardTranslateText));

        openLanguageMenu().performItemClick(null, 2, 0);
        idle();
        assertEquals(1, PreferenceHelper.getInt(context, "pref_display_lang", 2));
        // The page revealed above is rebuilt revealed; the phrase button's tap hides the Italian.
        assertEquals(View.VISIBLE, visibility(R.id.flashCardItText));
        screen.findViewById(R.id.button_phrase).performClick();
        assertEquals(View.GONE, visibility(R.id.flashCardItText));
        assertEquals(View.VISIBLE, visibility(R.id.button_phrase));
    }

    @Test
    public void flagAndRememberToggleThePhraseInTheDatabase() {
        Cursor before = phrase("flag, isremember");
        // The starting values are read rather than assumed, and each tap should turn a value v
        // into 1 - v.
        int flag = before.getInt(0);
        int remember = before.getInt(1);
        before.close();

        screen.findViewById(R.id.flashcardFlagButton).performClick();
        screen.findViewById(R.id.flashcardRememberButton).performClick();
        Cursor after = phrase("flag, isremember");
        assertEquals(1 - flag, after.getInt(0));
        assertEquals(1 - remember, after.getInt(1));
        after.close();
        // Each icon follows the new state: the filled icon when the value went from 0 to 1, the
        // outline icon otherwise.
        assertEquals(flag == 0 ? R.drawable.ic_bookmark_black_24dp : R.drawable.ic_bookmark_border_black_24dp,
                icon(R.id.flashcardFlagButton));
        assertEquals(remember == 0 ? R.drawable.ic_check_box_black_24dp : R.drawable.ic_check_box_outline_blank_black_24dp,
                icon(R.id.flashcardRememberButton));

        // A second tap on the flag button restores the starting value.
        screen.findViewById(R.id.flashcardFlagButton).performClick();
        Cursor again = phrase("flag");
        assertEquals(flag, again.getInt(0));
        again.close();
    }

    @Test
    public void playButtonPlaysThePhraseAudio() throws Exception {
        File clip = new File(context.getCacheDir(), "phrase.wav");
        // The 1000 ms duration lets the 2 s idle below carry playback to its end, after which the
        // icon returns to ic_play_arrow.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        screen.findViewById(R.id.playLayout).performClick();
        assertEquals(R.drawable.ic_play_arrow_active, icon(R.id.playToolButton));
        Cursor c = phrase("data");
        // While playing, the file at this path holds exactly the bytes of the row's data blob.
        assertArrayEquals(c.getBlob(0), Files.readAllBytes(clip.toPath()));
        c.close();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.drawable.ic_play_arrow, icon(R.id.playToolButton));
    }

    @Test
    public void secondRecordTapStopsAndMyVoiceNeedsARecording() {
        screen.findViewById(R.id.recordLayout).performClick(); // no permission yet: it is asked for
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        assertEquals(R.drawable.ic_record, icon(R.id.recordToolButton));
        // Once the permission is granted, one tap starts recording and shows ic_recording, and a
        // second tap stops it and shows ic_record again.
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.findViewById(R.id.recordLayout).performClick();
        assertEquals(R.drawable.ic_recording, icon(R.id.recordToolButton));
        screen.findViewById(R.id.recordLayout).performClick();
        assertEquals(R.drawable.ic_record, icon(R.id.recordToolButton));

        // Even after that start and stop, tapping playLayout2 shows the record prompt and leaves
        // its icon at ic_play.
        screen.findViewById(R.id.playLayout2).performClick();
        assertEquals("Please record your voice!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_play, icon(R.id.playToolButton2));
    }
}
