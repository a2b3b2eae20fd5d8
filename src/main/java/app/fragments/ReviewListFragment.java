/*
 * Lists the rows of the Review table and opens the review screen for a tapped row, passing its _id
 * and flag columns as the group and flag extras. It follows the same cursor lifecycle as the
 * practice list. The view builds the cursor and adapter, onResume requeries once the copied
 * database is marked finished and present on storage, and onDestroy closes the current cursor.
 */
package app.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bratedex.app.italianphrases.Activity.ReviewPhraseActivity;
import com.bratedex.app.italianphrases.R;

import java.io.File;

import app.phrase.ui.RangeCursorAdapter;
import util.AppUtils;
import util.DatabaseManager;
import util.PreferenceHelper;

public class ReviewListFragment extends Fragment {

    public static ReviewListFragment newInstance() {
        ReviewListFragment fragment = new ReviewListFragment();
        return fragment;
    }

    RangeCursorAdapter adapter;
    SQLiteDatabase database = null;
    Cursor cursor;
    /**
     * The table name is written with a capital R; the adapter needs an _id column, and the click
     * handler also reads flag.
     */
    String query = "SELECT * FROM  " + "Review ";
    Cursor selectedCursor;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Reload the list once the database copy has finished
        File checkfolderDir = new File(AppUtils.getStorageDir(getActivity()).toString());
        File checkPath = new File(checkfolderDir.toString() + "/italiaphrases_v2");
        // Reloading needs both the finished-copy preference and the copied directory under the app
        // storage folder; otherwise the list is left as loaded in onCreateView.
        boolean updateDB = PreferenceHelper.getBoolean(getActivity(), "pref_finish_copy_db_new_android_0_20171027IT", false);

        if (updateDB) {
            if (checkPath.exists()) {
                try {
                    if (database == null)
                        database = DatabaseManager.getInstance().getDatabase(getActivity());
                    // swapCursor hands back the previous cursor unclosed, so it is kept here and
                    // closed only after the adapter has switched to the new one.
                    Cursor cursor_old = cursor;
                    cursor = database.rawQuery(query, null);
                    cursor.moveToFirst();

                    if (adapter == null) {
                        adapter = new RangeCursorAdapter(getActivity(), cursor, 0);
                    } else {
                        adapter.swapCursor(cursor);
                    }

                    if (cursor_old != null && !cursor_old.isClosed()) {
                        cursor_old.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the practice list layout and its session_list view, so both screens share the
        // same list markup.
        View rootView = inflater.inflate(R.layout.list_practice, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.session_list);

        try {
            if (database == null)
                database = DatabaseManager.getInstance().getDatabase(getActivity());
            cursor = database.rawQuery(query, null);
            if (cursor != null) {
                // An empty table skips moveToFirst and simply shows no rows.
                if (cursor.getCount() > 0)
                    cursor.moveToFirst();

                // The adapter is created once per fragment instance and kept across view
                // recreation. It then takes the new cursor and closes its old one.
                if (adapter == null) {
                    adapter = new RangeCursorAdapter(getActivity(), cursor, 0);
                } else {
                    adapter.changeCursor(cursor);
                }

                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                        try {
                            // The returned item is the adapter's cursor moved to the tapped row;
                            // because the reads sit inside the try, a failed column read is logged
                            // instead of ending the click.
                            selectedCursor = (Cursor) adapter.getItemAtPosition(position);
                            int group = selectedCursor.getInt(selectedCursor.getColumnIndex("_id"));
                            int flag = selectedCursor.getInt(selectedCursor.getColumnIndex("flag"));
                            Intent i = new Intent(getActivity(), ReviewPhraseActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("group", group);
                            bundle.putInt("flag", flag);
                            i.putExtras(bundle);
                            startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            }

            // Set outside the null check, so it applies whenever the query itself did not throw;
            // returning false keeps scrolling and clicks working.
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideKeyboard(getActivity());
                    return false;
                }
            });
        } catch (Exception e) {
            // Database errors are only logged; the layout is still returned, without an adapter if
            // the failure came before it was set.
            e.printStackTrace();
        }

        return rootView;
    }

}
