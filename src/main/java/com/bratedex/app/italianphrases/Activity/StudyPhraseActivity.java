package com.bratedex.app.italianphrases.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.bratedex.app.italianphrases.R;

import app.phrase.ui.PhraseCursorAdapter;
import base.BaseActivity;
import util.DatabaseManager;

/**
 * The phrases of one grammar topic ("group", the topic's list position; 0 lists the flagged
 * phrases). The rows' taps only broadcast "RELOAD_LIST_GROUP"; this screen then queries again.
 */
public class StudyPhraseActivity extends BaseActivity {
    ListView listView;
    PhraseCursorAdapter adapter;
    int group;
    String groupName;
    String languageColumn;

    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (sharedPrefs.getString("theme_preference_updated", "1").equals("2")) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppThemeLight);
        }
        setContentView(R.layout.activity_study_phrase);

        languageColumn = sharedPrefs.getString("language_preference", "en");
        group = getIntent().getIntExtra("group", 0);
        groupName = getIntent().getStringExtra("group_name");
        ((TextView) findViewById(R.id.study_title)).setText(groupName);
        listView = (ListView) findViewById(R.id.study_list);

        LocalBroadcastManager.getInstance(this).registerReceiver(reloadReceiver, new IntentFilter("RELOAD_LIST_GROUP"));
    }

    /**
     * Queried on every return to the screen, so changes made in the phrase viewer show too.
     */
    @Override
    protected void onResume() {
        super.onResume();
        reloadList();
    }

    private void reloadList() {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase(this);
        Cursor cursor;
        if (group == 0) {
            cursor = database.rawQuery("SELECT _id, it, " + languageColumn + ", flag, isremember FROM Italianphrases where flag = 1 ORDER by _id ASC", null);
        } else {
            cursor = database.rawQuery("SELECT _id, it, " + languageColumn + ", flag, isremember FROM Italianphrases where group_cataloge = ? ORDER by _id ASC",
                    new String[]{String.valueOf(group)});
        }
        if (adapter == null) {
            adapter = new PhraseCursorAdapter(cursor, this, languageColumn, group, groupName);
            listView.setAdapter(adapter);
        } else {
            adapter.changeCursor(cursor);
        }
    }

    /**
     * The phrase viewer (opened from a row's menu under request code 100) returns RESULT_OK when
     * it is closed with its finish item; this screen then closes too, back to the topic list, as
     * the bookmark screen does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);
        super.onDestroy();
    }
}
