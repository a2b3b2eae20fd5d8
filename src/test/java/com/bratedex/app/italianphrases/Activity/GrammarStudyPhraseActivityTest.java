/*
 * Robolectric tests that open StudyPhraseActivity on one topic group and check its list rows, row
 * icons and row menu against the Italianphrases table. Each test runs on a database installed by
 * TestDatabase in setUp and closed in tearDown. The row helpers idle the main looper for 50 ms
 * before they look up a row, so reloads and redraws the activity has posted are done first. The
 * flag helper reads the stored column through DatabaseManager, so each tap is checked both in the
 * view and in the database.
 */
package com.bratedex.app.italianphrases.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bratedex.app.italianphrases.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

import testutil.TestDatabase;
import util.DatabaseManager;
import util.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class GrammarStudyPhraseActivityTest {
    /**
     * The Robolectric application, used to build intents, write preferences and reach the
     * database.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by open; a second open in the same test replaces it, so later helpers act on the newest
     * screen.
     */
    private StudyPhraseActivity activity;

    @Before
    public void setUp() throws Exception {
        // The activity and the flag helper both read the database installed here.
        TestDatabase.install(context);
    }

    @After
    public void tearDown() {
        TestDatabase.close();
    }

    private void open(int group, String name) {
        // setup() takes the activity through create, start and resume, so its list is filled
        // before any assertion. The name extra is what the title view shows.
        Intent intent = new Intent(context, StudyPhraseActivity.class).putExtra("group", group).putExtra("group_name", name);
        activity = Robolectric.buildActivity(StudyPhraseActivity.class, intent).setup().get();
    }

    /** A row after the pending reload broadcast and redraw. */
    private View row(int position) {
        // Advances the paused main looper's clock by 50 ms and runs whatever falls due in that
        // time. getChildAt counts visible children, so position equals the adapter position only
        // while the list is not scrolled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return ((ListView) activity.findViewById(R.id.study_list)).getChildAt(position);
    }

    private void tap(int position, int viewId) {
        // Goes through row(), so each click lands on the view that is current after the latest
        // reload.
        row(position).findViewById(viewId).performClick();
    }

    private int icon(int position, int viewId) {
        // The shadow records which drawable resource the image was built from, so it can be
        // compared with an R.drawable id.
        return shadowOf(((ImageView) row(position).findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    private int shown(int position, int viewId) {
        return row(position).findViewById(viewId).getVisibility();
    }

    private long flag(int id, String column) {
        // Only the column name is spliced into the SQL; the id is bound as a parameter.
        // longForQuery returns the first column of the first row.
        return DatabaseUtils.longForQuery(DatabaseManager.getInstance().getDatabase(context),
                "SELECT " + column + " FROM Italianphrases WHERE _id = ?", new String[]{String.valueOf(id)});
    }

    @Test
    public void listsTheTopicAndTheStudyIconTogglesTheFlag() {
        open(1, "02.Greetings");
        assertEquals("02.Greetings", ((TextView) activity.findViewById(R.id.study_title)).getText().toString());
        assertEquals(2, ((ListView) activity.findViewById(R.id.study_list)).getCount());
        assertEquals("Buongiorno!", ((TextView) row(0).findViewById(R.id.tvUpper)).getText().toString());
        assertEquals(R.drawable.ic_circle_outline, icon(0, R.id.imvStudy));

        // Each tap toggles the flag: 0 to 1, then back to 0, and the icon follows the stored value
        // each time.
        tap(0, R.id.imvStudy);
        assertEquals(1, flag(1, "flag"));
        assertEquals(R.drawable.ic_check_circle, icon(0, R.id.imvStudy));
        tap(0, R.id.imvStudy);
        assertEquals(0, flag(1, "flag"));
        assertEquals(R.drawable.ic_circle_outline, icon(0, R.id.imvStudy));
    }

    @Test
    public void chevronsExpandOneRowAtATimeInModesZeroAndOne() {
        // Mode 0 starts with tvLower hidden, and only one row can be open at a time: opening row 1
        // closes row 0, and a second tap on row 1 closes it again.
        PreferenceHelper.putInt(context, "pref_display_lang", 0);
        open(2, "03.Introductions");
        assertEquals(View.GONE, shown(0, R.id.tvLower));
        tap(0, R.id.imvLower);
        assertEquals(View.VISIBLE, shown(0, R.id.tvLower));
        assertEquals(R.drawable.ic_chevron_up, icon(0, R.id.imvLower));
        tap(1, R.id.imvLower);
        assertEquals(View.GONE, shown(0, R.id.tvLower));
        assertEquals(View.VISIBLE, shown(1, R.id.tvLower));
        tap(1, R.id.imvLower);
        assertEquals(View.GONE, shown(1, R.id.tvLower));

        PreferenceHelper.putInt(context, "pref_display_lang", 1);
        // The adapter re-reads the mode on reload, and the next row() call idles long enough for
        // it to redraw. Mode 1 applies the same rule to tvUpper and imvUpper. Mode 2 shows both
        // texts and hides the chevron.
        activity.adapter.broadcastReload();
        assertEquals(View.GONE, shown(0, R.id.tvUpper));
        tap(0, R.id.imvUpper);
        assertEquals(View.VISIBLE, shown(0, R.id.tvUpper));
        assertEquals(View.GONE, shown(1, R.id.tvUpper));

        PreferenceHelper.putInt(context, "pref_display_lang", 2);
        activity.adapter.broadcastReload();
        assertEquals(View.VISIBLE, shown(1, R.id.tvUpper));
        assertEquals(View.VISIBLE, shown(1, R.id.tvLower));
        assertEquals(View.GONE, shown(1, R.id.imvLower));
    }

    /** Opens row 0's menu and picks the item at this index. */
    private Menu menuPick(int index) {
        // The menu is built when it opens, so the state it shows is the state before the pick.
        tap(0, R.id.imvSetting);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item is picked through the listener the shadow holds, so the popup never has to be
        // drawn.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(index));
        return popup.getMenu();
    }

    @Test
    public void rowMenuRemembersStudiesCopiesAndOpensTheViewer() {
        open(5, "06.Days and months");
        // Trace: the first menu shows remember unchecked, and its pick sets isremember to 1. The
        // second menu shows item 0 checked, and its pick (item 2) sets flag to 1. The third menu
        // therefore titles item 2 with the remove-from-study text, and its pick (item 1) copies
        // phrase 9.
        assertFalse(menuPick(0).getItem(0).isChecked());
        assertEquals(1, flag(9, "isremember"));
        assertTrue(menuPick(2).getItem(0).isChecked());
        assertEquals(1, flag(9, "flag"));
        assertEquals(context.getString(R.string.delete_from_study), menuPick(1).getItem(2).getTitle().toString());
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Oggi è lunedì.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Item 3 starts the viewer for result with request code 100. A topic screen sends
        // REQUEST_FROM 3, its group and the phrase id.
        menuPick(3);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShowPhraseActivityViewpager.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(100, started.requestCode);
        assertEquals(3, started.intent.getIntExtra("REQUEST_FROM", -1));
        assertEquals(5, started.intent.getIntExtra("GROUP_ID", -1));
        assertEquals(9, started.intent.getIntExtra("VERB_ID", -1));

        // Group 0 lists the flagged phrases and opens the viewer without a group.
        open(0, "01.Studied phrases");
        // The count of 1 is phrase 9, which the pick of item 2 above flagged.
        assertEquals(1, ((ListView) activity.findViewById(R.id.study_list)).getCount());
        menuPick(3);
        started = shadowOf(activity).getNextStartedActivityForResult();
        // Opened from group 0, the viewer gets REQUEST_FROM 1 and no GROUP_ID extra.
        assertEquals(1, started.intent.getIntExtra("REQUEST_FROM", -1));
        assertFalse(started.intent.hasExtra("GROUP_ID"));
    }
}
