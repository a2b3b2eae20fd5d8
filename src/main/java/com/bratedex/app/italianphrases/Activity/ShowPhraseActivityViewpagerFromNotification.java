/*
 * Shows the phrase picked by the incoming intent's VERB_ID extra as ViewPager pages. Each page has
 * the Italian text, a translation in the language chosen in preferences, bookmark and learned
 * toggles, voice recording and playback, and playback of audio stored in the database. onCreate
 * picks the theme, reads the id, builds the adapter with no cursor, then calls reloadCursor, which
 * queries the Italianphrases table and swaps the result into the adapter. The language popup
 * stores a display mode and sends a RELOAD_FLASH_CARD local broadcast. The activity's own receiver
 * answers it by calling reloadCursor again, and POSITION_NONE makes every page rebuild with the
 * new mode. Recording state and the revealed-page marker live in the adapter and are shared by all
 * its pages.
 */
package com.bratedex.app.italianphrases.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bratedex.app.italianphrases.R;
import com.bratedex.app.italianphrases.Utils.MyJNIService;

import java.io.File;

import base.BaseActivity;

import callback.ProgressCallback;
import callback.ResetCallback;

import util.AppUtils;
import util.AudioPlayer;
import util.VoiceRecorder;
import util.DatabaseManager;
import util.PermissionHelper;
import util.PreferenceHelper;

public class ShowPhraseActivityViewpagerFromNotification extends BaseActivity implements View.OnClickListener {
    ViewPager viewPager;
    /**
     * Created in onCreate with a null cursor, so it shows no pages until reloadCursor swaps a
     * query result in.
     */
    PhrasePagerAdapter adapter;
    /**
     * Latest query result. After each reload it is the same object the adapter reads, and
     * onDestroy closes it.
     */
    Cursor cursor;
    Context context;

    SharedPreferences preferences;
    ImageButton backButton;
    ImageButton languageButton;
    /**
     * Translation column name, read from language_preference in reloadCursor. The adapter uses it
     * to pick the translation column, and the popup uses it to find the language label.
     */
    String language;
    /**
     * Page index saved before a reload and restored afterwards, but only in the reloadMode cases
     * that call setCurrentItem.
     */
    int currentPosition;
    int pendingAction = 0;
    /**
     * _id of the phrase to show, taken from the VERB_ID extra.
     */
    int phraseId;
    /**
     * Only the values 1, 3 and 4 make reloadCursor restore currentPosition.
     */
    int reloadMode = 0;

    public ShowPhraseActivityViewpagerFromNotification() {
        this.currentPosition = 0;
    }

    /**
     * Listens for RELOAD_FLASH_CARD, the broadcast the language popup sends, so a display-mode
     * change re-runs the query and redraws every page.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("RELOAD_LIST_GROUP");
            ShowPhraseActivityViewpagerFromNotification.this.reloadCursor();
        }
    };

    /**
     * Handles only the language button. It builds a popup whose checked entry and titles come from
     * the stored display mode and the current language, then stores the chosen mode and asks for a
     * reload.
     */
    @Override public void onClick(View v) {
        int displayLang;
        if (v.getId() == R.id.languageButton) {
            PopupMenu popup = new PopupMenu(this.context, v);
            popup.inflate(R.menu.menu);
            displayLang = PreferenceHelper.getInt(context, "pref_display_lang", 2);

            // The menu index is the display mode plus one. Mode 0 checks index 1, which is
            // retitled Italian just below, and the default mode 2 checks index 3.
            popup.getMenu().getItem(displayLang + 1).setChecked(true);
            popup.getMenu().getItem(1).setTitle("Italian");

            // Finds where the current language code sits in language_values. language_labels is
            // read at that same index, so the two arrays must stay in the same order.
            String[] languageCodes = getResources().getStringArray(R.array.language_values);
            int index_selected;
            for (index_selected = 0; index_selected < languageCodes.length; ++index_selected) {
                if (languageCodes[index_selected].equals(language)) {
                    break;
                }
            }
            // fall back to the last entry when the language is not listed
            if (index_selected == languageCodes.length) index_selected--;
            String[] languageLabels = getResources().getStringArray(R.array.language_labels);
            popup.getMenu().getItem(2).setTitle(languageLabels[index_selected]);
            popup.getMenu().getItem(3).setTitle(getResources().getString(R.string.set_language));
            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Toast message on menu item clicked
                    Intent reloadIntent;
                    // Each case flips the item's check, stores the mode the adapter reads and
                    // broadcasts RELOAD_FLASH_CARD. This activity's reloadReceiver gets that
                    // broadcast and reloads, so the pages redraw. An unknown id returns false,
                    // leaving the click unhandled.
                    switch (item.getItemId()) {
                        case R.id.Italian:
                            if (item.isChecked())
                                item.setChecked(false);
                            else item.setChecked(true);
                            PreferenceHelper.putInt(context, "pref_display_lang", 0);
                            Toast.makeText(context, "Show Italian phrases", Toast.LENGTH_SHORT).show();
                            reloadIntent = new Intent("RELOAD_FLASH_CARD");
                            reloadIntent.putExtra("xxx", "XXX");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(reloadIntent);
                            break;
                        case R.id.Translate:
                            if (item.isChecked())
                                item.setChecked(false);
                            else item.setChecked(true);
                            PreferenceHelper.putInt(context, "pref_display_lang", 1);
                            Toast.makeText(context, "Show Translate ", Toast.LENGTH_SHORT).show();
                            reloadIntent = new Intent("RELOAD_FLASH_CARD");
                            reloadIntent.putExtra("xxx", "XXX");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(reloadIntent);
                            break;
                        case R.id.Both:
                            if (item.isChecked())
                                item.setChecked(false);
                            else item.setChecked(true);
                            PreferenceHelper.putInt(context, "pref_display_lang", 2);
                            Toast.makeText(context, "Show both ", Toast.LENGTH_SHORT).show();
                            reloadIntent = new Intent("RELOAD_FLASH_CARD");
                            reloadIntent.putExtra("xxx", "XXX");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(reloadIntent);
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Order matters here. preferences must be set before reloadCursor reads language_preference,
     * context before the adapter and the query use it, and the adapter before reloadCursor so the
     * first result has somewhere to go.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A value of 2 picks the dark theme and dark layout; any other value, including the
        // default 1, picks the light pair. setTheme runs before setContentView so the layout is
        // inflated with the chosen theme.
        String switch_theme = preferences.getString("theme_preference_updated", "1");
        if (switch_theme.equals("2")) {
            setTheme(R.style.Theme_AppCompat);
            setContentView(R.layout.activity_view_phrases_view_pager_dark);
        }
        else {
            setTheme(R.style.Theme_AppCompat_Light);
            setContentView(R.layout.activity_view_phrases_view_pager);
        }

        ImageView toolbar_back = findViewById(R.id.toolbar_back);
        ImageView toolbar_delete = findViewById(R.id.toolbar_delete);
        // The toolbar back and delete icons are hidden; backButton below closes the screen
        // instead.
        toolbar_back.setVisibility(View.GONE);
        toolbar_delete.setVisibility(View.GONE);

        this.context = this;
        this.languageButton = findViewById(R.id.languageButton);
        this.languageButton.setOnClickListener(this);
        this.languageButton.setVisibility(View.VISIBLE);

        this.backButton = findViewById(R.id.backButton);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshAds();
        // to load library
        loadLibrary();
        // Any exception during setup is printed and swallowed, so the screen keeps whatever was
        // set up before the failing step.
        try {
            Bundle b = getIntent().getExtras();
            // Without extras phraseId stays 0 and the query looks for _id = 0.
            if (b != null) {
                this.phraseId = b.getInt("VERB_ID");
            }
            TextView title = findViewById(R.id.toolbar_title);
            title.setText(getResources().getString(R.string.view_phrase_caption));

            this.adapter = new PhrasePagerAdapter(this, null);
            this.viewPager = (ViewPager) findViewById(R.id.viewPager2);
            this.viewPager.setAdapter(this.adapter);
            // Registered on the application context. onDestroy unregisters this same receiver
            // object from the same manager.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(this.reloadReceiver, new IntentFilter("RELOAD_FLASH_CARD"));
            reloadCursor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills a 30-byte buffer from a formula of the loop index and passes it to the native run2
     * call, then the run1 call, calling MyJNIService.loadLibrary before each one. Exceptions are
     * printed so onCreate carries on.
     */
    public void loadLibrary() {

        byte[] data = new byte[30];
        int i;
        for (i = 0; i <  30; i++) {
            data[i] = (byte) (i << i);
        }

        try {
            MyJNIService.loadLibrary();
            byte[] output = MyJNIService.run2(data);
            String str = new String(output);

            MyJNIService.loadLibrary();
            output = MyJNIService.run1(data);
            str = new String(output);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Unregisters the reload receiver so broadcasts stop reaching this finished activity. It then
     * closes the last cursor, which the adapter also holds.
     */
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this.reloadReceiver);
        if (cursor != null) cursor.close();
    }

    /**
     * Synchronized so two reloads cannot interleave their cursor swaps. The query is built from
     * the stored language column and phraseId; for example, language fr and phraseId 42 give
     * SELECT _id, it, fr, flag, isremember,data FROM Italianphrases where _id = 42. On an error
     * the stack trace is printed and the adapter keeps its previous cursor.
     */
    private synchronized void reloadCursor() {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(this.context);
            this.language = this.preferences.getString("language_preference", "en");
            String query = "SELECT _id, it, " + this.language + ", flag, isremember,data FROM Italianphrases where _id = " + this.phraseId;
            // A non-null cursor means this is not the first load, so the page the user is on is
            // saved before the swap.
            if (cursor != null) {
                this.currentPosition = this.viewPager.getCurrentItem();
            }
            this.cursor = db.rawQuery(query, null);
            this.cursor.moveToFirst();
            this.cursor.getCount();
            if (this.cursor != null && this.adapter != null) {
                // The old cursor is closed only after the adapter points at the new one and has
                // been told to redraw, so no page reads a closed cursor.
                Cursor oldCursor = this.adapter.cursor;
                this.adapter.swapCursor(cursor);
                adapter.notifyDataSetChanged();
                if (oldCursor != null) oldCursor.close();
            }
            if (this.reloadMode == 1 || this.reloadMode == 3 || this.reloadMode == 4)
                this.viewPager.setCurrentItem(this.currentPosition);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds each page straight from the cursor row at its position. It also keeps the recording
     * state and the revealed-page marker that all pages share.
     */
    private class PhrasePagerAdapter extends PagerAdapter {
        private Cursor cursor;
        private LayoutInflater inflater;
        /**
         * True while a recording started from any page is in progress. Every page's record and
         * play buttons read it.
         */
        boolean isRecording;
        /**
         * _id of the phrase recorded last. A second tap compares against it to decide between just
         * stopping and switching recording to another phrase.
         */
        int lastRecordedId = 0;
        /**
         * Page whose hidden text is revealed in display modes 0 and 1. It is -1 at start and -2
         * after hiding or in mode 2; neither value matches a page index.
         */
        int selectedPosition = -1;

        /**
         * Returning POSITION_NONE marks every existing page as stale. notifyDataSetChanged then
         * destroys and re-instantiates them, so a new display mode or language reaches pages
         * already on screen.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }


        public PhrasePagerAdapter(Context context, Cursor cursor) {
            this.cursor = cursor;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Does not close the previous cursor; reloadCursor does that after the swap.
         */
        public void swapCursor(Cursor cursor) {
            this.cursor = cursor;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // No cursor yet means zero pages, which is why the adapter can be set on the pager
            // before the first query.
            return (this.cursor == null) ? 0 : this.cursor.getCount();
        }

        /**
         * Moves the cursor to this page's row and inflates a themed page. It fills both texts,
         * sets the bookmark and learned icons from the row, applies the display mode and wires the
         * buttons. Each listener captures this page's id and views.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            // ViewPager asks only for positions below getCount, so virtualPos equals position;
            // with one row both are 0.
            int virtualPos = position % this.cursor.getCount();
            this.cursor.moveToPosition(position);
            final ViewGroup layout;
            // context here is the activity's field, so each page follows the same theme preference
            // as the activity.
            String switch_theme = PreferenceManager.getDefaultSharedPreferences(context).getString("theme_preference_updated", "1");
            if (switch_theme.equals("2")) {
                layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pager_view_phrases_dark, container, false);

            }
            else {
                layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pager_view_phrases, container, false);
            }
            final TextView itPhraseText = (TextView) layout.findViewById(R.id.flashCardItText);
            final TextView translateText = (TextView) layout.findViewById(R.id.flashCardTranslateText);
            final ImageView playButtonTool = (ImageView) layout.findViewById(R.id.playToolButton);
            final ImageView recordButtonTool = (ImageView) layout.findViewById(R.id.recordToolButton);
            final ImageView playButtonTool2 = (ImageView) layout.findViewById(R.id.playToolButton2);
            final ImageView button_translate = (ImageView) layout.findViewById(R.id.button_translate);
            final ImageView button_it = (ImageView) layout.findViewById(R.id.button_phrase);
            final View playLayout = layout.findViewById(R.id.playLayout);
            final View recordLayout = layout.findViewById(R.id.recordLayout);
            final View playLayout2 = layout.findViewById(R.id.playLayout2);
            final ImageView flagButton = (ImageView) layout.findViewById(R.id.flashcardFlagButton);
            final ImageView rememberButton = (ImageView) layout.findViewById(R.id.flashcardRememberButton);
            final TextView statusText = (TextView) layout.findViewById(R.id.recordStatusText);

            statusText.setText("");

            itPhraseText.setText(this.cursor.getString(this.cursor.getColumnIndex("it")));
            translateText.setText(this.cursor.getString(this.cursor.getColumnIndex(language)));

            // Handed to AudioPlayer so the database-audio play icon can be put back when playback
            // resets.
            ResetCallback animCallback = new ResetCallback() {
                public void onReset() {
                    playButtonTool.setImageResource(R.drawable.ic_play_arrow);
                }
            };

            // Handed to playRecording so the recording play icon can be put back after the user's
            // recording plays.
            ResetCallback resetCB = new ResetCallback() {
                public void onReset() {
                    playButtonTool2.setImageResource(R.drawable.ic_play);
                }
            };

            // These values are read once, when the page is built. The toggles below query the
            // database again rather than using them, because the cursor is not refreshed after a
            // toggle.
            int id = this.cursor.getInt(this.cursor.getColumnIndex("_id"));
            boolean isBookmarked = cursor.getInt(cursor.getColumnIndex("flag")) == 1;
            boolean isLearned = cursor.getInt(cursor.getColumnIndex("isremember")) == 1;
            flagButton.setImageResource(isBookmarked ? R.drawable.ic_bookmark_black_24dp : R.drawable.ic_bookmark_border_black_24dp);
            rememberButton.setImageResource(isLearned ? R.drawable.ic_check_box_black_24dp : R.drawable.ic_check_box_outline_blank_black_24dp);

            // 0: Italian only, 1: translation only, 2: both
            int displayLang = PreferenceHelper.getInt(context, "pref_display_lang", 2);
            switch (displayLang) {
                case 0:
                    button_it.setVisibility(View.GONE);
                    translateText.setVisibility(View.GONE);
                    itPhraseText.setVisibility(View.VISIBLE);
                    button_translate.setVisibility(View.VISIBLE);
                    // In mode 0, if this page is the one already revealed, its translation stays
                    // shown after a rebuild, with the visible-eye icon.
                    if (selectedPosition == virtualPos) {
                        button_translate.setImageResource(R.drawable.ic_visibility);
                        button_it.setVisibility(View.GONE);
                        translateText.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    // Mode 1 hides the Italian text behind button_it; a page already revealed
                    // shows both texts.
                    button_it.setVisibility(View.VISIBLE);
                    button_translate.setVisibility(View.GONE);
                    itPhraseText.setVisibility(View.GONE);
                    if (selectedPosition == virtualPos) {
                        button_it.setImageResource(R.drawable.ic_visibility);
                        translateText.setVisibility(View.VISIBLE);
                        itPhraseText.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    button_translate.setVisibility(View.GONE);
                    button_it.setVisibility(View.GONE);
                    translateText.setVisibility(View.VISIBLE);
                    itPhraseText.setVisibility(View.VISIBLE);
                    // Setting selectedPosition to -2 in mode 2 means a later switch to mode 0 or 1
                    // starts with every page hidden.
                    selectedPosition = -2;
                    break;
            }
            itPhraseText.setText(this.cursor.getString(this.cursor.getColumnIndex("it")));
            translateText.setText(this.cursor.getString(this.cursor.getColumnIndex(language)));

            // Tapping toggles the reveal. On page 3 the first tap sets selectedPosition to 3 and
            // shows the translation; a second tap sets it to -2 and hides it. Since
            // selectedPosition is shared, revealing one page clears the mark on the page revealed
            // before, though that page's views stay unchanged until rebuilt.
            button_translate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPosition == virtualPos) {
                        button_translate.setImageResource(R.drawable.ic_visibility_off);
                        translateText.setVisibility(View.GONE);
                        selectedPosition = -2;
                    } else {
                        selectedPosition = virtualPos;
                        button_translate.setImageResource(R.drawable.ic_visibility);
                        translateText.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The same toggle for the Italian text, used in mode 1.
            button_it.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPosition == virtualPos) {
                        button_it.setImageResource(R.drawable.ic_visibility_off);
                        itPhraseText.setVisibility(View.GONE);
                        selectedPosition = -2;
                    } else {
                        selectedPosition = virtualPos;
                        button_it.setImageResource(R.drawable.ic_visibility);
                        itPhraseText.setVisibility(View.VISIBLE);
                    }
                }
            });

            rememberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the current isremember value from the database, flips it there through
                    // setRemember and shows the matching icon. Repeated taps keep alternating even
                    // though the page's cursor is never reloaded.
                    int remember = 0;
                    String query = "SELECT isremember FROM Italianphrases where _id = " + id;
                    SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(context);
                    Cursor c = db.rawQuery(query, null);
                    if (c != null) {
                        c.moveToFirst();
                        remember = c.getInt(c.getColumnIndex("isremember"));
                    }
                    c.close();
                    if (remember == 1) {
                        rememberButton.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
                        DatabaseManager.getInstance().setRemember(id, false);
                    } else {
                        rememberButton.setImageResource(R.drawable.ic_check_box_black_24dp);
                        DatabaseManager.getInstance().setRemember(id, true);
                    }
                }
            });
            flagButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same read-then-flip as the learned toggle, applied to the bookmark flag
                    // through setFlag.
                    int flag = 0;
                    String query = "SELECT flag FROM Italianphrases where _id = " + id;
                    SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(context);
                    Cursor c = db.rawQuery(query, null);
                    if (c != null) {
                        c.moveToFirst();
                        flag = c.getInt(c.getColumnIndex("flag"));
                    }
                    c.close();
                    if (flag == 1) {
                        flagButton.setImageResource(R.drawable.ic_bookmark_border_black_24dp);
                        DatabaseManager.getInstance().setFlag(id, false);
                    } else {
                        flagButton.setImageResource(R.drawable.ic_bookmark_black_24dp);
                        DatabaseManager.getInstance().setFlag(id, true);
                    }
                }
            });

            recordLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProgressCallback progressCallback = new ProgressCallback() {
                        public void onProgress(String status) {
                            statusText.setText(status);
                        }

                        // Called when the recorder finishes, so the icon and isRecording are reset
                        // even without a second tap.
                        public void onComplete() {
                            recordButtonTool.setImageResource(R.drawable.ic_record);
                            isRecording = false;
                        }
                    };

                    // The file name comes from the Italian text shown on the page, so this page's
                    // play button builds the same path and finds the recording.
                    File audioOutFile = new File(AppUtils.getRecordingDirectory(context), AppUtils.getRecordingFileName(itPhraseText.getText().toString()));

                    // Runtime permissions start at Android M, so older versions record without a
                    // check; on M and later a tap without the permission asks for it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        // isRecording belongs to the adapter and is shared by all pages. A first
                        // tap starts recording. A second tap stops it and starts again only when
                        // lastRecordedId differs from this page's id, so tapping another page's
                        // button moves recording to that phrase.
                        if (!isRecording) {
                            isRecording = true;
                            recordButtonTool.setImageResource(R.drawable.ic_recording);
                            VoiceRecorder.getInstance().startRecording(context, audioOutFile, progressCallback);
                            lastRecordedId = id;
                        } else {
                            VoiceRecorder.getInstance().stopRecording();
                            isRecording = false;
                            if (lastRecordedId == id) return;
                            lastRecordedId = id;

                            recordButtonTool.setImageResource(R.drawable.ic_recording);
                            VoiceRecorder.getInstance().startRecording(context, audioOutFile, progressCallback);
                            isRecording = true;
                        }
                    } else {
                        if (PermissionHelper.hasRecordPermission(context)) {
                            if (!isRecording) {
                                isRecording = true;
                                recordButtonTool.setImageResource(R.drawable.ic_recording);
                                VoiceRecorder.getInstance().startRecording(context, audioOutFile, progressCallback);
                                lastRecordedId = id;
                            } else {

                                VoiceRecorder.getInstance().stopRecording();
                                isRecording = false;
                                if (lastRecordedId == id) return;
                                lastRecordedId = id;


                                recordButtonTool.setImageResource(R.drawable.ic_recording);
                                VoiceRecorder.getInstance().startRecording(context, audioOutFile, progressCallback);
                                isRecording = true;
                            }
                        } else {
                            // Without the permission, this tap only requests RECORD_AUDIO with
                            // request code 1 and records nothing.
                            ActivityCompat.requestPermissions(ShowPhraseActivityViewpagerFromNotification.this,
                                    new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                        }
                    }
                }
            });
            playLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops any recording in progress before looking for the file. It plays the
                    // file if it exists, or otherwise shows a message asking the user to record
                    // first.
                    try {
                        if (isRecording)
                            VoiceRecorder.getInstance().stopRecording();

                        File outputFile = new File(AppUtils.getRecordingDirectory(context), AppUtils.getRecordingFileName(itPhraseText.getText().toString()));

                        if (!outputFile.exists()) {
                            AppUtils.showMessage(context, "Please record your voice!");
                            return;
                        }

                        // The icon shows stop until resetCB sets ic_play again.
                        playButtonTool2.setImageResource(R.drawable.ic_stop);
                        AppUtils.playRecording(itPhraseText.getText().toString(), resetCB, (Activity) context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Sets the play icon to active, loads this phrase's data blob, passes it through
            // MyJNIService.PlayBuffer and plays the returned bytes. animCallback goes to
            // AudioPlayer so the icon can be put back.
            playLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {

                        playButtonTool.setImageResource(R.drawable.ic_play_arrow_active);

                        String query = "SELECT data FROM Italianphrases where _id = " + id;
                        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(context);
                        Cursor c = db.rawQuery(query, null);
                        if (c != null) {
                            c.moveToFirst();
                            byte[] blob = c.getBlob(c.getColumnIndex("data"));
                            byte[] outBuffer = MyJNIService.PlayBuffer(blob);
                            AudioPlayer.getInstance().play(outBuffer, (Activity) context, animCallback);
                        }
                        c.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The layout is both added to the container and returned as the page key;
            // isViewFromObject compares views against that key.
            container.addView(layout);
            return layout;
        }

        /**
         * Removes the page view. With POSITION_NONE, ViewPager calls this for every page after
         * notifyDataSetChanged, as well as for pages leaving its range.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            this.cursor.moveToPosition(position);
            container.removeView((View) object);
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
