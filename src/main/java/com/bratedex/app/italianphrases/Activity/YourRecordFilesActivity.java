/*
 * Lists the audio recordings in the app's recording directory, newest first, with name,
 * modification time and size, and lets the user play one, delete a selection or delete everything.
 * onCreate reads the directory once through RecordFileFilter, sorts the files by last-modified
 * time, formats each one into a RecordFileItem and fills the list backing RecordFileAdapter.
 * Tapping a row hands the file to an outside audio player, and a long press opens a contextual
 * action mode whose selection is kept by the adapter. onResume does not re-read the directory, so
 * the list changes only through this screen's own deletes or when the activity is recreated.
 */
package com.bratedex.app.italianphrases.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.bratedex.app.italianphrases.R;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import adapters.RecordFileAdapter;

import model.RecordFileItem;

import util.AppConstants;
import util.AppUtils;
import util.LocaleHelper;
import util.RecordFileFilter;

public class YourRecordFilesActivity extends Activity implements View.OnClickListener {
    ListView listView;
    File[] files;
    ImageButton backButton, deleteButton;
    private ArrayList items;
    Context context;
    public RecordFileAdapter adapter;
    String themeValue;
    /**
     * Default path that onCreate replaces with the recording directory before any file is read.
     */
    String  recordPath= AppConstants.RECORD_PATH;
    @Override
    protected void attachBaseContext(Context base) {
        // Every resource this activity loads, including the title string, comes through the
        // context returned by LocaleHelper.wrap.
        super.attachBaseContext(LocaleHelper.wrap(base));

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        themeValue = sharedPrefs.getString("theme_preference_updated", "1");
        // Only "2" selects the dark theme, layout and row layout; any other value, including the
        // default "1", gives light.
        if (themeValue.equals("2")) {
            setTheme(R.style.AppThemeDark);
            setContentView(R.layout.record_file_list_layout_2);
        } else {
            setTheme(R.style.AppThemeLight);
            setContentView(R.layout.record_file_list_layout);
        }
        context = this;
        recordPath= AppUtils.getRecordingDirectory(this).toString();

        ImageButton optionButton = (ImageButton) findViewById(R.id.buttonOption);
        ImageButton okButton = (ImageButton) findViewById(R.id.buttonOK);
        deleteButton = (ImageButton) findViewById(R.id.buttonDelete);
        backButton = (ImageButton) findViewById(R.id.buttonBack);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        optionButton.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);

        TextView textView = (TextView) findViewById(R.id.textViewTitle);
        textView.setText(getString(R.string.record_manager));
        listView = (ListView) findViewById(R.id.listView);
        File dir = new File(recordPath);

        // listFiles returns null when the path is not a directory or cannot be read; the sort and
        // loop below need the directory to exist.
        files = dir.listFiles(new RecordFileFilter());
        items = new ArrayList();

        // Row layout follows the same theme choice as the screen layout.
        if(themeValue.equals("2"))adapter = new RecordFileAdapter(this, R.layout.record_list_single_item_2, items);
        else adapter = new RecordFileAdapter(this, R.layout.record_list_single_item, items);
        listView.setAdapter(adapter);
        // Newest files first
        Arrays.sort(files, new Comparator() {
            public int compare(Object o1, Object o2) {
                // Descending by lastModified: a file changed at time 2000 sorts before one changed
                // at 1000, and equal times keep order 0.
                if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                    return -1;
                } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                    return +1;
                } else {
                    return 0;
                }
            }
        });
        DecimalFormat df = new DecimalFormat("0.00");
        String size;
        for (int i = 0; i < files.length; i++) {
            Date lastModDate = new Date(files[i].lastModified());
            // Formats with the device's default locale and time zone, day first.
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String date = formatter.format(lastModDate);
            float filesize = files[i].length();
            // Sizes below 1 MiB show in KB with two decimals (512000 bytes gives 500.00 KB);
            // 1048576 bytes and up show in MB (2097152 gives 2.00 MB).
            if (filesize < 1024.0f * 1024.0f) {
                size = df.format(filesize / 1024.0f) + " KB";
            } else {
                size = df.format(filesize / (1024.0f * 1024.0f)) + " MB";
            }
            items.add(new RecordFileItem(files[i].getName(), date, size));
        }

        final View emptyView = findViewById(android.R.id.empty);
        listView.setEmptyView(emptyView);

        // Multiple-modal choice mode makes a long press start the action mode below instead of a
        // plain click.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                // The path is rebuilt from the directory and the stored file name of the row at
                // this position in items.
                File file=new File(recordPath+"/"+ ((RecordFileItem) items.get(position)).getFileName());
                Uri uriFile=null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority must match the FileProvider declared in the app manifest, or
                    // getUriForFile throws.
                    uriFile = FileProvider.getUriForFile(context, "com.bratedex.app.italianphrases.fileProvider", file);
                } else {
                    uriFile= Uri.fromFile(file);
                }
                // The generic audio type lets any installed audio player offer to open the file.
                intent.setDataAndType(uriFile, "audio/*");

                YourRecordFilesActivity.this.startActivity(intent);
            }
        });

        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // Update the title in the CAB when items are selected/de-selected
                final int checkedCount = listView.getCheckedItemCount();
                mode.setTitle(checkedCount + " Selected");
                // The adapter keeps its own selection map; the title count comes from the list's
                // checked count.
                adapter.toggleSelection(position);
            }
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Respond to clicks on the actions in the CAB
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        SparseBooleanArray checked = adapter.getCheckedItems();
                        int size = checked.size(); // number of name-value pairs in the array
                        // The keys of a SparseBooleanArray are kept in ascending order, so walking
                        // from the end removes the highest positions first: with positions 1 and 3
                        // checked, removing 3 leaves position 1 still pointing at its item.
                        for (int i = size - 1; i >= 0; i--) {
                            if (checked.valueAt(i)) {
                                // item at position checked.keyAt(i) is checked.
                                RecordFileItem recordFileItem = adapter.getItem(checked.keyAt(i));
                                File file=new File(recordPath+"/"+ recordFileItem.getFileName());
                                if (file.exists()) {
                                    // A row leaves the list only when its file was actually
                                    // deleted; a missing or undeletable file stays listed.
                                    if (file.delete()) adapter.removeItem(recordFileItem);
                                }
                            }
                        }
                        mode.finish(); // Action picked, so close the CAB
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate the menu for the CAB
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.echo_file_delete_menu, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clear the selection when the CAB is removed
                adapter.clearSelection();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false means the menu from onCreateActionMode is shown unchanged.
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonBack:
                finish();
                break;
            case R.id.buttonDelete:
                new AlertDialog.Builder(this).setTitle("Delete All Record files").setMessage("Are you sure you want to delete ALL record file?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            File dir = new File(recordPath);
                            // Every entry in the directory is removed, not only those that
                            // RecordFileFilter lists; File.delete returns false for a non-empty
                            // subdirectory, which then remains.
                            if (dir.isDirectory()) {
                                String[] children = dir.list();
                                for (int i = 0; i < children.length; i++) {
                                    new File(dir, children[i]).delete();
                                }
                            }
                            // The adapter is emptied whatever each delete returned, and the list
                            // is redrawn at once.
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })

                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();

                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
