/*
 * Lists the rows of the practice table from the shared database and, on a tap, asks which exercise
 * to run for that row before starting it. onCreateView opens the database through DatabaseManager,
 * queries the table and binds the cursor to a RangeCursorAdapter kept in a field. onResume
 * requeries once the copy flag is set and the copied database directory exists, and swaps the new
 * cursor in. The row's _id and flag columns travel to the exercise screen as the group and flag
 * extras, and the fragment closes its current cursor in onDestroy.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.bratedex.app.italianphrases.Activity.Actitivy_Input_Game;
import com.bratedex.app.italianphrases.Activity.PracticeWithReview;
import com.bratedex.app.italianphrases.R;

import java.io.File;

import app.phrase.ui.RangeCursorAdapter;
import util.AppUtils;
import util.DatabaseManager;
import util.PreferenceHelper;

public class PracticeListFragment extends Fragment {

    public static PracticeListFragment newInstance() {
        PracticeListFragment fragment = new PracticeListFragment();
        return fragment;
    }

    RangeCursorAdapter adapter;
    SQLiteDatabase database = null;
    Cursor cursor;
    /**
     * Reads every column of every row; the click handler needs the _id and flag columns, and a
     * cursor adapter itself needs _id.
     */
    String query = "SELECT * FROM  " + "practice ";
    Cursor selectedCursor;

    private void showModeDialog(final int group, final int flag) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String[] mode = new String[]{getActivity().getString(R.string.practiceWordInput) ,
                getActivity().getString(R.string.practiceMultipleChoice)+ " 1",
                getActivity().getString(R.string.practiceMultipleChoice)+ " 2"};
        builder.setTitle(getString(R.string.menu_exercises));

        builder.setItems(mode, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i;
                Bundle bundle;
                // Choice 0 starts the word input game, while choices 1 and 2 both start
                // PracticeWithReview with the same two extras, so only the dialog label tells them
                // apart. The default branch cannot be reached from this three-item list and just
                // skips starting an activity.
                switch (which) {
                    case 0:
                        i = new Intent(getActivity(), Actitivy_Input_Game.class);
                        bundle = new Bundle();
                        break;
                    case 1:
                        i = new Intent(getActivity(), PracticeWithReview.class);
                        bundle = new Bundle();
                        break;
                    case 2:
                        i = new Intent(getActivity(), PracticeWithReview.class);
                        bundle = new Bundle();
                        break;
                    default:
                        i = null;
                        bundle = null;
                        break;
                }
                if (i != null) {
                    bundle.putInt("group", group);
                    bundle.putInt("flag", flag);
                    i.putExtras(bundle);
                    startActivity(i);
                }
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        builder.create().show();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the fragment's current cursor is closed here; cursors already replaced were closed
        // when they were swapped out.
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
        // Both the preference flag and the copied directory must be present; if either is missing,
        // the list keeps whatever onCreateView loaded.
        boolean updateDB = PreferenceHelper.getBoolean(getActivity(), "pref_finish_copy_db_new_android_0_20171027IT", false);

        if (updateDB) {
            if (checkPath.exists()) {
                try {
                    if (database == null)
                        database = DatabaseManager.getInstance().getDatabase(getActivity());
                    // The old cursor is kept aside because swapCursor, unlike changeCursor,
                    // returns the previous cursor without closing it. It is closed only after the
                    // adapter holds the new one, so the list never reads a closed cursor. On first
                    // display both onCreateView and onResume run, so with the flag set the table
                    // is queried twice and the first cursor is closed here.
                    Cursor cursor_old = cursor;
                    cursor = database.rawQuery(query, null);
                    cursor.moveToFirst();

                    if (adapter == null) {
                        // The adapter is null here only when onCreateView did not get as far as
                        // creating it.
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

        View rootView = inflater.inflate(R.layout.list_practice, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.session_list);
        try {
            if (database == null)
                database = DatabaseManager.getInstance().getDatabase(getActivity());
            cursor = database.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.getCount() > 0)
                    cursor.moveToFirst();

                // The adapter is built once per fragment instance and reused when the view is
                // recreated. It then takes the new cursor and closes its old one.
                if (adapter == null) {
                    adapter = new RangeCursorAdapter(getActivity(), cursor, 0);
                } else {
                    adapter.changeCursor(cursor);
                }

                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                        selectedCursor = (Cursor) adapter.getItemAtPosition(position);
                        // getItemAtPosition returns the adapter's cursor positioned on the tapped
                        // row. That row's _id becomes the group number, and its flag column is
                        // passed unchanged to the chosen exercise.
                        int group = selectedCursor.getInt(selectedCursor.getColumnIndex("_id"));
                                  int flag = selectedCursor.getInt(selectedCursor.getColumnIndex("flag"));
                        showModeDialog(group,flag);

                    }
                });

            }

            // Registered even when the query returned null, so touching the list always hides the
            // keyboard; returning false lets the list handle the touch too.
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideKeyboard(getActivity());
                    return false;
                }
            });
        } catch (Exception e) {
            // Any failure opening or querying the database is only logged, and the inflated layout
            // is still returned, with no adapter if the failure came first.
            e.printStackTrace();
        }

        return rootView;
    }

}
