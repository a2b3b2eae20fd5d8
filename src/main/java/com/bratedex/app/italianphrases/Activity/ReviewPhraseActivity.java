/*
 * Shows phrases from the Italianphrases table for review, either the ten-row id range picked by
 * the "group" intent extra or, when that extra is 0, the rows with flag = 1. The stored filter
 * preference "pref_display_typeIT" (0 studied, 1 not studied, 2 all) adds an isremember condition
 * to the ranged query. onCreate builds the first cursor and adapter; after that, reloadPhrases
 * rebuilds the cursor whenever a local "RELOAD_LIST_REVIEW" broadcast arrives, and both onResume
 * and the filter menu send one. Tapping a row speaks its text and can also play the row's stored
 * audio, and the top-bar buttons toggle preferences that persist between launches.
 */
package com.bratedex.app.italianphrases.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import adapter.PhraseCursorAdapter;

import com.bratedex.app.italianphrases.R;
import com.bratedex.app.italianphrases.Utils.MyJNIService;

import java.util.ArrayList;

import base.BaseActivity;

import util.AudioPlayer;
import util.DatabaseManager;
import util.LocaleHelper;
import util.PreferenceHelper;
import util.AppUtils;
import helper.SpeechHelper;
import helpers.LanguageFlagHelper;

/**
 * Registers itself as click listener for the flag, menu, audio and translation buttons; the back
 * button has its own listener.
 */
public class ReviewPhraseActivity extends BaseActivity implements View.OnClickListener {


    private SQLiteDatabase database;
    PhraseCursorAdapter cursorAdapter;
    ListView listView;
    ArrayList phraseList;
    Context context;
    SpeechHelper speechHelper;
    View emptyView;
    TextView emptyLabel;
    ImageButton flagButton;
    ImageButton audioButton;
    ImageButton translationButton;
    boolean audioEnabled;
    ImageButton backButton;
    /**
     * Holds the 1-based group number from the intent; group n covers ids (n-1)*10+1 through
     * (n-1)*10+10, and 0 means the flagged-phrases view.
     */
    private int pageIndex = 0;
    ImageButton menuButton;

    /**
     * Holds the column name of the translation language read from "language_preference",
     * defaulting to "en"; it is spliced straight into every SELECT.
     */
    String languageCode = "";
    /**
     * Mirrors the group's flag state so the flag button can toggle it without querying the
     * database.
     */
    boolean flagged = false;
    private View placeholderView;

    /**
     * Rebuilds the query the same way onCreate does, using the current filter preference, and
     * hands the new cursor to the existing adapter. It runs on each reload broadcast, so a filter
     * change takes effect without recreating the activity.
     */
    void reloadPhrases() {
        try {
            database = DatabaseManager.getInstance().getDatabase(context);
            String DatabaseQery = "";
            String emptyMessage = "";

            // Filter 0 keeps isremember = 1 and filter 1 keeps isremember = 0, but only inside the
            // ranged query; with pageIndex 0 every filter falls back to the same flag = 1 query.
            switch (PreferenceHelper.getInt(context, "pref_display_typeIT", 2)) {
                case 0: //already studied
                    if (pageIndex>=1) {
                        // For pageIndex 3 the bounds are (2*10)+1 = 21 and (2*10)+10 = 30, so the
                        // query returns ids 21 to 30 in ascending order.
                        DatabaseQery = "SELECT " + "_id, it, " + languageCode + ", flag , isremember,data FROM Italianphrases where " +
                                " (_id >= " + (((pageIndex-1) *10)+1) + ")" + " " +
                                "AND " + " (_id <= " + (((pageIndex-1) *10)+10) + ")" +
                                " AND (isremember = 1) ORDER by _id ASC";
                    } else {
                DatabaseQery = "SELECT " + "_id, it, " + languageCode + ", flag ,isremember,data FROM Italianphrases where flag = 1  ORDER by _id ASC ";
                    }
                    // Each case also sets the message that the empty view shows when the query
                    // returns no rows.
                    emptyMessage = context.getString(R.string.review_empty_studied);
                    emptyLabel.setText(emptyMessage);


                    break;
                case 1: // not studied
                    if (pageIndex>=1) {
                        DatabaseQery = "SELECT " + "_id, it, " + languageCode + ", flag , isremember,data FROM Italianphrases where " +
                                " (_id >= " + (((pageIndex-1) *10)+1) + ")" + " " +
                                "AND " + " (_id <= " + (((pageIndex-1) *10)+10) + ")" +
                                " AND (isremember = 0) ORDER by _id ASC";
                    } else {
                DatabaseQery = "SELECT " + "_id, it, " + languageCode + ", flag ,isremember,data FROM Italianphrases where flag = 1  ORDER by _id ASC ";
                    }

                    emptyMessage = context.getString(R.string.review_empty_not_studied);
                    emptyLabel.setText(emptyMessage);


                    break;
                case 2: //All
                    if (pageIndex>=1) {
                        DatabaseQery = "SELECT " + "_id, it, " + languageCode + ", flag , isremember,data FROM Italianphrases where " +
                                " (_id >= " + (((pageIndex-1) *10)+1) + ")" + " " +
                                "AND " + " (_id <= " + (((pageIndex-1) *10)+10) + ")" +
                                " ORDER by _id ASC";
                    } else {
                DatabaseQery = "SELECT " + "_id, it, " + languageCode + ", flag ,isremember,data FROM Italianphrases where flag = 1 ORDER by _id ASC ";
                    }

                    emptyMessage = context.getString(R.string.review_empty_all);
                    emptyLabel.setText(emptyMessage);


                    break;

            }
            // The new cursor is swapped in only when the adapter exists; if the adapter has not
            // been created yet, the list is left as it was.
            Cursor cursor = database.rawQuery(DatabaseQery, null);
            if (cursor != null) {
                if (cursorAdapter != null) {
                    cursorAdapter.changeCursor(cursor);
                    cursorAdapter.notifyDataSetChanged();
                }


            }


        } catch (Exception e) {
            // Any failure while querying is printed and swallowed, so the list keeps showing its
            // previous cursor.
            e.printStackTrace();
        }

    }

    /**
     * Receives any local broadcast with the "RELOAD_LIST_REVIEW" action and re-queries the list.
     * It is registered at the end of onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("RELOAD_LIST_REVIEW");
            // reload your list view
            reloadPhrases();


        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme must be set before setContentView so the chosen layout inflates with it; the
        // value "2" selects the dark theme and layout, and any other value selects the light ones.
        if (sharedPreferences.getString("theme_preference_updated", "1").equals("2")) {
            setTheme(R.style.ReviewThemeDark);

            setContentView(R.layout.activity_review_phrase_dark);

        } else {
            setTheme(R.style.ReviewThemeLight);

            setContentView(R.layout.activity_review_phrase);

        }
        flagButton = findViewById(R.id.PracticePhrases_ButtonFlag);
        menuButton = findViewById(R.id.AllPhrases_ButtonMenu);
        flagButton.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.VISIBLE);
        flagButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        context = this;
        // The language code is read before the queries are built because it names the translation
        // column they select.
        languageCode = sharedPreferences.getString("language_preference", "en");
        // The starting intent must carry extras; a missing "group" key reads as 0, which opens the
        // flagged-phrases view.
        Bundle b = getIntent().getExtras();
        pageIndex = b.getInt("group");
        // The "flag" extra only sets the initial icon and local state; the database is written
        // only when the button is tapped.
        if (b.getInt("flag") == 0) {
            flagged = false;
            flagButton.setImageResource(R.drawable.ic_flag_empty);

        } else {
            flagged = true;
            flagButton.setImageResource(R.drawable.ic_flag_red);

        }

        TextView tv =findViewById(R.id.BarTitle_tv_title);
        // For pageIndex 2 the title shows the range 11 -> 20. With pageIndex 0 there is no single
        // group to flag, so the flag button is hidden.
        if ( pageIndex>0) {
            tv.setText(getString(R.string.showing_verbs_from) + " " + (((pageIndex-1) *10)+1) + " -> " + (((pageIndex-1) *10)+10));
        } else {
            tv.setText(getString(R.string.all_verbs));
            flagButton.setVisibility(View.GONE);
        }

        backButton = findViewById(R.id.TopBar_ButtonBack);
        translationButton = findViewById(R.id.PhraseLearning_ButtonTranslation);
        // When "pref_PREF_DISPLAY_IN_REVIEWIT" is true the button shows the Italian icon;
        // otherwise it shows the flag of the chosen language.
        if (PreferenceHelper.getBoolean(context, "pref_PREF_DISPLAY_IN_REVIEWIT", true)) {

        translationButton.setImageResource(R.drawable.ic_italy);
        } else {
            LanguageFlagHelper.setFlag(translationButton, languageCode);
        }

        audioButton = findViewById(R.id.TopBar_ButtonAudio);
        audioButton.setVisibility(View.VISIBLE);
        audioButton.setOnClickListener(this);
        // The in-memory flag is loaded from the preference so row taps and the audio button start
        // from the saved state.
        audioEnabled = PreferenceHelper.getBoolean(context, "PREF_AUDIO_ENABLE_IN_REVIEW", true);
        if (audioEnabled) {
            audioButton.setImageResource(R.drawable.ic_volume_on);
        } else {
            audioButton.setImageResource(R.drawable.ic_volume_mute);
        }
        translationButton.setOnClickListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        speechHelper = new SpeechHelper(this);
        listView = findViewById(R.id.ActivityReviewPhrases_ListViewPhrases);

        placeholderView = LayoutInflater.from(this).inflate(R.layout.review_list_placeholder, null);


        phraseList = new ArrayList();

        this.emptyLabel = findViewById(R.id.ActivityReviewPhrases_TextViewEmpty);

        // The initial query duplicates the switch in reloadPhrases; both must change together or
        // the first load and later reloads will disagree.
        database = DatabaseManager.getInstance().getDatabase(context);

        String emptyMessage = "";
        String DatabaseQery = "";
        switch (PreferenceHelper.getInt(context, "pref_display_typeIT", 2)) {
            case 0: //already studied
                if (pageIndex>=1) {
                    DatabaseQery = "SELECT " + "_id, it, " + languageCode + ", flag , isremember,data FROM Italianphrases where " +
                            " (_id >= " + (((pageIndex-1) *10)+1) + ")" + " " +
                            "AND " + " (_id <= " + (((pageIndex-1) *10)+10) + ")" +
                            " AND (isremember = 1) ORDER by _id ASC";
                } else {
                DatabaseQery = "SELECT " + "_id, it, " + languageCode + ", flag ,isremember,data FROM Italianphrases where flag = 1  ORDER by _id ASC ";
                }

                emptyMessage = context.getString(R.string.review_empty_studied);
                emptyLabel.setText(emptyMessage);


                break;
            case 1: // not studied
                if (pageIndex>=1) {
                    DatabaseQery = "SELECT " + "_id, it, " + languageCode + ", flag , isremember,data FROM Italianphrases where " +
                            " (_id >= " + (((pageIndex-1) *10)+1) + ")" + " " +
                            "AND " + " (_id <= " + (((pageIndex-1) *10)+10) + ")" +
                            " AND (isremember = 0) ORDER by _id ASC";
                } else {
                DatabaseQery = "SELECT " + "_id, it, " + languageCode + ", flag ,isremember,data FROM Italianphrases where flag = 1  ORDER by _id ASC ";
                }
                emptyMessage = context.getString(R.string.review_empty_not_studied);
                emptyLabel.setText(emptyMessage);

                break;
            case 2: //All
                if (pageIndex>=1) {
                    DatabaseQery = "SELECT " + "_id, it, " + languageCode + ", flag , isremember,data FROM Italianphrases where " +
                            " (_id >= " + (((pageIndex-1) *10)+1) + ")" + " " +
                            "AND " + " (_id <= " + (((pageIndex-1) *10)+10) + ")" +
                            " ORDER by _id ASC";
                } else {
                DatabaseQery = "SELECT " + "_id, it, " + languageCode + ", flag ,isremember,data FROM Italianphrases where flag = 1 ORDER by _id ASC ";
                }
                emptyMessage = context.getString(R.string.review_empty_all);
                emptyLabel.setText(emptyMessage);

                break;


        }

        Cursor cursor = database.rawQuery(DatabaseQery, null);
        // The adapter receives the language code and group so it can bind the matching columns for
        // each row.
        cursorAdapter = new PhraseCursorAdapter(this, cursor, languageCode,pageIndex);
        listView.setAdapter(cursorAdapter);
        // The empty view is the same TextView whose text each case set above, so the list shows
        // the filter-specific message when it has no rows.
        emptyView = findViewById(R.id.ActivityReviewPhrases_TextViewEmpty);
        listView.setEmptyView(emptyView);
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent ev) {
                AppUtils.hideKeyboard((Activity) context);
                return false;

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps are ignored while speech is still running, which keeps utterances from
                // overlapping.
                if (!speechHelper.isSpeaking()) {
                    // The shared adapter cursor must be moved to the tapped row before any column
                    // is read from it.
                    cursorAdapter.getCursor().moveToPosition(position);
                    // When the display preference is false the Italian column is spoken, and when
                    // it is true the translation column is spoken. Non-breaking spaces are
                    // replaced with plain spaces before the text is passed on.
                    if (!PreferenceHelper.getBoolean(context, "pref_PREF_DISPLAY_IN_REVIEWIT", true)) {
                        speechHelper.speak(view, cursorAdapter.getCursor().getString(cursorAdapter.getCursor().getColumnIndex("it")).replace("\u00A0", " "));
                    } else {
                        speechHelper.speak(view, cursorAdapter.getCursor().getString(cursorAdapter.getCursor().getColumnIndex(languageCode)).replace("\u00A0", " "));
                    }

                    // Audio from the row's data blob plays only when the audio toggle is on, and
                    // it plays in addition to the speech already started.
                    if (audioEnabled) {
                        try {
                            MyJNIService.getInstance();

                            // the stored audio blob is decoded natively before playback
                            byte[] blob = cursorAdapter.getCursor().getBlob(cursorAdapter.getCursor().getColumnIndex("data"));
                            byte[] outBuffer = MyJNIService.PlayBuffer(blob);
                            AudioPlayer.getInstance().play(outBuffer, (Activity) context, null);


                        } catch (Error | Exception error) {

                        }


                    }
                }


            }
        });
        // Registering the receiver at this point means the first onResume broadcast already
        // reaches it and re-runs the query.
        refreshAds();

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(reloadReceiver, new IntentFilter("RELOAD_LIST_REVIEW"));


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is removed before the cursor is detached from the adapter, so no reload can
        // swap in a new cursor after teardown.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(reloadReceiver);
        cursorAdapter.changeCursor(null);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        switch (id) {
            // Flips the stored display preference and the button icon, then asks the list to
            // rebind its rows so they reflect the new setting.
            case R.id.PhraseLearning_ButtonTranslation: {
                boolean translation = PreferenceHelper.getBoolean(context, "pref_PREF_DISPLAY_IN_REVIEWIT", true);
                if (translation) {
                    PreferenceHelper.putBoolean(context, "pref_PREF_DISPLAY_IN_REVIEWIT", false);
                    LanguageFlagHelper.setFlag(translationButton, languageCode);
                } else {
                    PreferenceHelper.putBoolean(context, "pref_PREF_DISPLAY_IN_REVIEWIT", true);
                    translationButton.setImageResource(R.drawable.ic_italy);

                }
                if (cursorAdapter != null) {
                    cursorAdapter.notifyDataSetChanged();
                }

            }
            break;
            // Toggles the local state and icon and writes 0 or 1 for the current group through
            // DatabaseManager.updateFlag with the "Review" key.
            case R.id.PracticePhrases_ButtonFlag: {
                if (flagged) {
                    flagged = false;
                    flagButton.setImageResource(R.drawable.ic_flag_empty);
                    DatabaseManager.getInstance().updateFlag("Review",0,pageIndex);

                } else {
                    flagged = true;
                    flagButton.setImageResource(R.drawable.ic_flag_red);
                    DatabaseManager.getInstance().updateFlag("Review",1,pageIndex);

                }

            }
            break;
            case R.id.TopBar_ButtonAudio:

                // The field and the stored preference are updated together so row taps react at
                // once and the choice survives a restart.
                if (audioEnabled) {
                    audioEnabled = false;
                    audioButton.setImageResource(R.drawable.ic_volume_mute);
                    PreferenceHelper.putBoolean(context, "PREF_AUDIO_ENABLE_IN_REVIEW", false);
                } else {
                    audioEnabled = true;
                    audioButton.setImageResource(R.drawable.ic_volume_on);
                    PreferenceHelper.putBoolean(context, "PREF_AUDIO_ENABLE_IN_REVIEW", true);
                }


                break;


            case R.id.AllPhrases_ButtonMenu:

                // A new popup is inflated on each tap, so its checked item always comes from the
                // stored filter. This relies on the menu items being ordered studied, not studied,
                // all, which matches filter values 0, 1 and 2.
                PopupMenu popup = new PopupMenu(context, view);
                popup.inflate(R.menu.menu_review_filter);
                popup.getMenu().getItem(PreferenceHelper.getInt(context, "pref_display_typeIT", 2)).setChecked(true);

                popup.show();
                // Setting the listener after show still works, because no item can be chosen
                // before this method returns.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {

                            case R.id.translation_studied: {

                                if (item.isChecked()) {
                                    item.setChecked(false);
                                } else {
                                    item.setChecked(true);
                                }
                                // Storing the filter before broadcasting means reloadPhrases reads
                                // the new value when the broadcast is delivered.
                                PreferenceHelper.putInt(context, "pref_display_typeIT", 0);
                                Intent intent = new Intent("RELOAD_LIST_REVIEW");
                                intent.putExtra("xxx", "XXX");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                Toast.makeText(context, context.getString(R.string.review_showing_studied), Toast.LENGTH_SHORT).show();

                                return true;
                            }

                            case R.id.translation_not_studied: {

                                if (item.isChecked()) {
                                    item.setChecked(false);
                                } else {
                                    item.setChecked(true);
                                }
                                PreferenceHelper.putInt(context, "pref_display_typeIT", 1);
                                Intent intent = new Intent("RELOAD_LIST_REVIEW");
                                intent.putExtra("xxx", "XXX");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                Toast.makeText(context, context.getString(R.string.review_showing_not_studied), Toast.LENGTH_SHORT).show();

                                return true;
                            }

                            case R.id.AllPhrases: {

                                if (item.isChecked()) {
                                    item.setChecked(false);
                                } else {
                                    item.setChecked(true);
                                }
                                PreferenceHelper.putInt(context, "pref_display_typeIT", 2);
                                Intent intent = new Intent("RELOAD_LIST_REVIEW");
                                intent.putExtra("xxx", "XXX");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                Toast.makeText(context, context.getString(R.string.review_showing_all), Toast.LENGTH_SHORT).show();

                                return true;
                            }


                            default:
                                return false;
                        }
                    }
                });

                break;


            default:
                break;

        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Sends the reload broadcast on every resume, so the list picks up changes made while the
        // activity was in the background. LocalBroadcastManager delivers it asynchronously on the
        // main thread.
        Intent intent = new Intent("RELOAD_LIST_REVIEW");
        intent.putExtra("xxx", "XXX");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
