/*
 * Robolectric tests for YourRecordFilesActivity using real files created in the app's recording
 * directory. Each test sets the JVM default time zone to UTC so that formatted dates are fixed,
 * and tearDown restores the old zone. The tests cover newest-first ordering, which files are
 * listed, date and size text, opening a recording through a content URI with a read grant,
 * multi-select deletion when one file cannot be removed, delete-all behind a confirmation, and the
 * empty view.
 */
package com.bratedex.app.italianphrases.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bratedex.app.italianphrases.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.TimeZone;

import adapters.RecordFileAdapter;
import model.RecordFileItem;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class BookmarksRecordingsScreenTest {
    /**
     * Epoch milliseconds; the tests add 1000, 2000, 60000 and 120000 to order files one or two
     * seconds or minutes apart.
     */
    private static final long MARCH_15_2024_10_20_30_UTC = 1710498030000L;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before setUp changes it. TimeZone.setDefault is
     * JVM-wide and would otherwise carry into later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private File dir;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        dir = AppUtils.getRecordingDirectory(context);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private File record(String name, long bytes, long modified) throws Exception {
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file an exact size without writing content, so the tests control
            // the size text.
            out.setLength(bytes);
        }
        // Set after the stream closes, because writing would update the modification time again.
        file.setLastModified(modified);
        return file;
    }

    private YourRecordFilesActivity start() {
        return Robolectric.buildActivity(YourRecordFilesActivity.class).setup().get();
    }

    private static String[] names(RecordFileAdapter adapter) {
        String[] names = new String[adapter.getCount()];
        for (int i = 0; i < names.length; i++) names[i] = adapter.getItem(i).getFileName();
        return names;
    }

    @Test
    public void listsRecordingsNewestFirstAndOpensOneThroughTheFileProvider() throws Exception {
        // 1536 bytes is 1.5 × 1024, shown as "1.50 KB", and 3 × 1024 × 1024 shows as "3.00 MB", so
        // sizes use 1024-based units with two decimals.
        record("old.m4a", 1536, MARCH_15_2024_10_20_30_UTC);
        record("new.m4a", 3 * 1024 * 1024, MARCH_15_2024_10_20_30_UTC + 60000);
        // Newest of the three, yet absent from the expected list, which holds only the .m4a files.
        record("notes.txt", 10, MARCH_15_2024_10_20_30_UTC + 120000);
        YourRecordFilesActivity activity = start();
        ListView listView = activity.findViewById(R.id.listView);

        assertArrayEquals(new String[]{"new.m4a", "old.m4a"}, names(activity.adapter));
        View row = activity.adapter.getView(1, null, listView);
        // Day/month/year with 24-hour time, read in UTC because of setUp.
        assertEquals("15/03/2024 10:20:30", ((TextView) row.findViewById(R.id.record_file_date)).getText().toString());
        assertEquals("1.50 KB", ((TextView) row.findViewById(R.id.record_file_size)).getText().toString());
        assertEquals("3.00 MB", activity.adapter.getItem(0).getSize());

        // Position 1 is old.m4a after newest-first sorting.
        listView.performItemClick(null, 1, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/*", view.getType());
        Uri uri = view.getData();
        // A content URI with FLAG_GRANT_READ_URI_PERMISSION lets the receiving player read the
        // file without access to the app's storage.
        assertEquals("content", uri.getScheme());
        assertEquals("com.bratedex.app.italianphrases.fileProvider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/old.m4a"));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void multiSelectDeleteRemovesTheChosenFilesThatCouldBeDeleted() throws Exception {
        // Descending modification times put a, b and c at positions 0, 1 and 2, so the two checks
        // below select a and b.
        File first = record("a.m4a", 10, MARCH_15_2024_10_20_30_UTC + 2000);
        File stuck = record("b.m4a", 10, MARCH_15_2024_10_20_30_UTC + 1000);
        File kept = record("c.m4a", 10, MARCH_15_2024_10_20_30_UTC);
        YourRecordFilesActivity activity = start();
        ListView listView = activity.findViewById(R.id.listView);
        listView.setItemChecked(0, true);
        listView.setItemChecked(1, true);
        // b.m4a turns into a folder that is not empty, which File.delete() cannot remove.
        assertTrue(stuck.delete() && new File(stuck, "inside").mkdirs());

        // ListView exposes no getter for its multi-choice action mode, so the test reads the
        // private field.
        ActionMode mode = ReflectionHelpers.getField(listView, "mChoiceActionMode");
        assertEquals("2 Selected", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(first.exists());
        assertTrue(stuck.exists() && kept.exists());
        // b.m4a stays listed because its delete failed, and c.m4a was never selected.
        assertArrayEquals(new String[]{"b.m4a", "c.m4a"}, names(activity.adapter));
        // The selection is emptied after the delete, including for the file that could not be
        // removed.
        assertEquals(0, activity.adapter.getCheckedItems().size());
    }

    @Test
    public void deleteAllAsksThenEmptiesTheFolderAndTheList() throws Exception {
        record("a.m4a", 10, MARCH_15_2024_10_20_30_UTC);
        record("b.m4a", 10, MARCH_15_2024_10_20_30_UTC);
        YourRecordFilesActivity activity = start();
        ListView listView = activity.findViewById(R.id.listView);
        // With files present, the empty view is hidden.
        assertEquals(View.GONE, listView.getEmptyView().getVisibility());

        activity.findViewById(R.id.buttonDelete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Checks the folder on disk as well as the adapter, so delete-all must remove the files
        // and not just the rows.
        assertEquals(0, dir.list().length);
        assertEquals(0, activity.adapter.getCount());
        assertEquals(View.VISIBLE, listView.getEmptyView().getVisibility());
    }

    @Test
    public void anEmptyFolderShowsTheEmptyView() {
        // No files are recorded in this test, so the list starts empty.
        ListView listView = start().findViewById(R.id.listView);
        assertEquals(0, listView.getCount());
        assertEquals(View.VISIBLE, listView.getEmptyView().getVisibility());
    }
}
