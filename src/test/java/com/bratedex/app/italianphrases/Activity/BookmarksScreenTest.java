/*
 * Robolectric tests for YourBookmarkActivity. Setup installs the test database, bookmarks phrases
 * 3 and 7, launches the activity and lets 250 ms of main-looper work run before the list is read.
 * The tests cover list contents and delete-all checked against the database, a row's flag tap that
 * removes it, the language popup storing its choice and requerying, and opening the viewer for a
 * result whose RESULT_OK finishes the screen.
 */
package com.bratedex.app.italianphrases.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.bratedex.app.italianphrases.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import testutil.TestDatabase;
import util.DatabaseManager;
import util.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class BookmarksScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private YourBookmarkActivity activity;
    private ListView listView;

    @Before
    public void setUp() throws Exception {
        TestDatabase.install(context);
        // Opens the database through the manager before setFlag writes, as the other tests do.
        DatabaseManager.getInstance().getDatabase(context);
        DatabaseManager.getInstance().setFlag(3, true);
        DatabaseManager.getInstance().setFlag(7, true);
        activity = Robolectric.buildActivity(YourBookmarkActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        listView = activity.findViewById(R.id.listView);
    }

    @After
    public void tearDown() {
        TestDatabase.close();
    }

    private int idAt(int position) {
        Cursor cursor = (Cursor) listView.getAdapter().getItem(position);
        // CursorAdapter.getItem moves the shared cursor to that position and returns it, so the
        // read must happen before another position is requested.
        return cursor.getInt(cursor.getColumnIndex("_id"));
    }

    /** Clicks the item with this title in the popup menu shown last. */
    private static void clickPopupItem(String title) throws Exception {
        // Idling first lets the popup that the button click posted actually show.
        shadowOf(Looper.getMainLooper()).idle();
        // Popup menus live in their own window, outside the activity's view tree. The hidden
        // WindowManagerGlobal keeps every root view in mViews, and the last one added is taken as
        // the newest popup.
        Object manager = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        List<View> roots = ReflectionHelpers.getField(manager, "mViews");
        ListView menuList = findList(roots.get(roots.size() - 1));
        for (int i = 0; i < menuList.getAdapter().getCount(); i++) {
            if (title.contentEquals(((MenuItem) menuList.getAdapter().getItem(i)).getTitle())) {
                menuList.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no item carries the title, so a renamed menu entry fails loudly.
        throw new AssertionError("no popup item " + title);
    }

    private static ListView findList(View view) {
        // Depth-first search that returns the first ListView found, or null when a branch has
        // none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void listsBookmarksAndDeleteAllAsksThenEmptiesTheList() {
        // Only the two bookmarked phrases are listed, in order of _id.
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals(3, idAt(0));
        assertEquals(7, idAt(1));

        activity.findViewById(R.id.buttonDelete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, listView.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textview_empty).getVisibility());
        // Queries the table directly, so delete-all must clear the flags in storage and not only
        // empty the adapter.
        Cursor flagged = DatabaseManager.getInstance().getDatabase(context)
                .rawQuery("SELECT _id FROM Italianphrases WHERE flag = 1", null);
        assertEquals(0, flagged.getCount());
        flagged.close();
    }

    @Test
    public void tappingARowsFlagRedrawsTheList() {
        View row = listView.getAdapter().getView(0, null, listView);
        // Row 0 is phrase 3; tapping its flag unbookmarks it, leaving phrase 7 as the only row.
        row.findViewById(R.id.imvStudy).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, listView.getAdapter().getCount());
        assertEquals(7, idAt(0));
    }

    @Test
    public void languageMenuNamesTheTranslationAndStoresTheMode() throws Exception {
        Cursor before = ((CursorAdapter) listView.getAdapter()).getCursor();
        activity.findViewById(R.id.buttonlanguage).performClick();
        clickPopupItem("English");

        // The default 2 is returned only when nothing was stored, so reading 1 shows that choosing
        // "English" wrote the value.
        assertEquals(1, PreferenceHelper.getInt(context, "pref_display_lang", 2));
        // A different cursor instance shows the list was requeried after the language change.
        assertNotSame(before, ((CursorAdapter) listView.getAdapter()).getCursor());
    }

    @Test
    public void tapOpensTheViewerFromBookmarksAndItsOkClosesThisScreen() {
        listView.performItemClick(null, 1, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShowPhraseActivityViewpager.class.getName(), started.intent.getComponent().getClassName());
        // Position 1 is phrase 7, so VERB_ID is 7 and LISTPOSITION 1; REQUEST_FROM is 1 here,
        // whereas the grammar search sends 2.
        assertEquals(7, started.intent.getIntExtra("VERB_ID", 0));
        assertEquals(1, started.intent.getIntExtra("REQUEST_FROM", 0));
        assertEquals(1, started.intent.getIntExtra("LISTPOSITION", -1));

        // Handing RESULT_OK back to the activity makes it finish with RESULT_OK for its own
        // caller.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
