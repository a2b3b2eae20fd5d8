package com.bratedex.app.italianphrases.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bratedex.app.italianphrases.R;
import com.bratedex.app.italianphrases.Utils.MyJNIService;

import java.io.File;
import java.util.Random;

import base.BaseActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import callback.ProgressCallback;
import callback.ResetCallback;

import util.AppUtils;
import util.AudioPlayer;
import util.DatabaseManager;
import util.PermissionHelper;
import util.PreferenceHelper;
import util.VoiceRecorder;

/**
 * The activity is its own click listener for the language button, its own bottom-navigation
 * listener and its own audio-focus listener; onCreate registers it in all three roles.
 */
public class ShowPhraseActivityViewpager extends BaseActivity implements OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener, OnAudioFocusChangeListener {

    ViewPager viewPager;
    /**
     * Read from the "VERB_ID" extra and used only by the search query (source 2), which selects
     * the single row with this _id.
     */
    int phraseId;
    /**
     * reloadPhrases and onPageSelected both branch on this value; a value outside 1 to 4 matches
     * no case in reloadPhrases, so no query text is built for it.
     */
    int requestSource = 0;  // 1 favourite, 2 search result, 3 group, 4 range of ten phrases

    /**
     * For source 3 this is the group_cataloge value and also the index into the group_phrase
     * string array; for source 4 it is the 1-based number of a block of ten ids.
     */
    int groupId = 0;
    /**
     * Set from "GROUP_LETTER" only for source 2 and shown in the result title; in source 3 a
     * trimmed value of "*" switches the title to the ALL form.
     */
    String groupLetter = "";
    /**
     * Taken from the "group_name" extra and shown in the source 3 title with the page counter.
     */
    String groupName = "";

    /**
     * Rebuilt from the menu resource on each tap of the heart navigation item, so its check marks
     * are reloaded from preferences every time it opens.
     */
    PopupMenu popupMenu;

    TextView titleText;
    ImageButton languageButton;
    ImageButton backButton;
    BottomNavigationView bottomNav;

    /**
     * Hidden at the end of reloadPhrases, after the try block, so it disappears even when the
     * query throws.
     */
    ProgressBar progressBar;

    // dialog for setting the auto play interval
    AlertDialog intervalDialog;
    /**
     * These dialog widgets are reassigned on each call to showIntervalDialog; the Save and Cancel
     * handlers read whichever dialog was built last.
     */
    TextView intervalText;
    SeekBar intervalSeekBar;
    Button saveButton, cancelButton;

    /**
     * Audio focus is requested through this in onCreate and abandoned in onDestroy.
     */
    private AudioManager audioManager;
    PhraseAdapter adapter;
    /**
     * The activity's current result set; reloadPhrases replaces it, hands it to the adapter and
     * closes the previous one, and onDestroy closes the last one.
     */
    Cursor cursor;
    /**
     * Set to this activity in onCreate; the listeners, the dialog and the adapter all use it, so
     * none of them can run correctly before onCreate has assigned it.
     */
    Context context;
    /**
     * Name of the translation column, from the "language_preference" setting with default "en"; it
     * is concatenated into each SELECT and matched against pref_lang_values for the language popup
     * label.
     */
    String languageColumn;
    /**
     * Page to show after a load: the "LISTPOSITION" extra for the first load, then the pager's
     * current item for each later reload.
     */
    int listPosition = 0;
    /**
     * Created with the no-argument constructor in onCreate, so it is bound to the main thread's
     * looper; every auto-play step runs on that thread.
     */
    private Handler handler;
    // Audio playback parameters
    private int autoPlayDelay = 3000; // Default delay in milliseconds
    /**
     * Page index of the last auto-play step; starting sets it to -1 so the first non-shuttle step
     * lands on page 0, and onPageSelected overwrites it so manual swipes move the sequence.
     */
    private int autoPlayIndex = 0;
    /**
     * Loaded from "PREF_AUDIO_REPEAT" (default true) when the heart popup opens and flipped by the
     * popup; until then it holds false.
     */
    boolean audioRepeat = false;
    /**
     * Loaded from "PREF_AUDIO_SHUTTLE" (default false) when the heart popup opens; when true each
     * step jumps to a random page instead of the next one.
     */
    boolean audioShuttle = false;
    boolean screenOn = false;
    /**
     * Checked at the start of each auto-play step; clearing it ends the chain even if a step has
     * already been posted or a clip is still playing.
     */
    boolean autoPlaying = false;

    /**
     * Registered for "RELOAD_FLASH_CARD" on the application context's LocalBroadcastManager in
     * onCreate; the language popup sends this action after storing a new display mode, so the
     * pages are rebuilt with the new visibility.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The returned value is not used; any broadcast of this action reloads the list.
            intent.getStringExtra("RELOAD_LIST_GROUP");
            reloadPhrases();
        }
    };

    /**
     * One step of auto play: choose the next page, scroll to it, look up its _id, load and play
     * that row's audio. The next step is posted only from playbackListener once the player calls
     * onReset, so the interval counts from that callback rather than from the start of the clip;
     * any exception is printed and ends the chain because nothing posts again.
     */
    Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!isAutoPlaying()) return;

                // Number of pages currently in the adapter, which is the row count of its cursor.
                int size = viewPager.getAdapter().getCount();

                Random random = new Random();
                // A random index is drawn on every step but only survives in shuttle mode; with
                // zero pages nextInt throws and the catch below ends the step without posting
                // another.
                int nextIndex = random.nextInt(size);

                // Move to the next item
                if (!isShuttle()) {
                    // In repeat mode the index goes back to 0 after the last item; otherwise it
                    // advances by one.
                    if (isRepeat()){
                        // Example with 5 pages: index 4 wraps to 0, so the sequence runs
                        // 0,1,2,3,4,0 and so on; after a start the index goes from -1 to 0.
                        if (size - 1 == autoPlayIndex){
                            autoPlayIndex = 0;
                        } else {
                            autoPlayIndex++;
                        }
                    } else {
                        // Without repeat, the step after the last item stops auto play as the
                        // stop button does and returns before anything is played.
                        if (size - 1 == autoPlayIndex) {
                            stopAutoPlay();
                            return;
                        } else {
                            autoPlayIndex++;
                        }
                    }
                    // In sequential mode the page to show is the updated counter; in shuttle mode
                    // nextIndex keeps the random value.
                    nextIndex = autoPlayIndex;
                }

                // Scrolls with animation; when the page actually changes, onPageSelected also
                // writes autoPlayIndex and updates the title, which is how a random page in
                // shuttle mode is recorded.
                viewPager.setCurrentItem(nextIndex, true);

                // getIdAt moves the adapter's cursor to the current page and reads _id; it returns
                // -1 when the adapter has no cursor and 0 if reading fails.
                int id = ((PhraseAdapter)viewPager.getAdapter()).getIdAt(viewPager.getCurrentItem());
                // Returning here posts no further step, so auto play halts at this page while the
                // flag stays set.
                if (id < 0) return;

                // Only the audio blob is fetched, looked up by the page's _id rather than by pager
                // position.
                String selectQuery = "SELECT data FROM Italianphrases where _id = " + id;
                SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(context);
                Cursor cursor = db.rawQuery(selectQuery, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    byte[] audioData = cursor.getBlob(cursor.getColumnIndex("data"));
                    // The stored blob goes through MyJNIService.PlayBuffer and its result is what
                    // the player receives.
                    byte[] outBuffer = MyJNIService.PlayBuffer(audioData);
                    AudioPlayer audioPlayer = AudioPlayer.getInstance();
                    // playbackListener is passed so that this clip's onReset schedules the
                    // following step.
                    audioPlayer.play(outBuffer, (Activity)context, playbackListener);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Posts the next auto-play step autoPlayDelay milliseconds after the player reports reset; if
     * auto play was stopped meanwhile, that step returns at its flag check, so a late callback
     * does no harm. A newly saved interval takes effect from the next post.
     */
    final ResetCallback playbackListener = new ResetCallback() {
        @Override
        public void onReset() {
            handler.postDelayed(autoPlayRunnable, autoPlayDelay);
        }
    };

    /**
     * The heart navigation item hides the ad before opening the settings popup; on dismissal this
     * puts it back unless AppUtils reports the app as ad-free.
     */
    PopupMenu.OnDismissListener dismissListener = new PopupMenu.OnDismissListener() {
        @Override
        public void onDismiss(PopupMenu menu) {
            // Unhide the Ad
            View adView = findViewById(R.id.adView);
            if (adView != null && !AppUtils.isAdFree(context)) {
                adView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Handles the settings popup opened from the heart item: each toggle flips the item's check
     * mark, stores it in preferences and updates the mirrored field so the next auto-play step
     * uses it. Every branch ends by returning false.
     */
    PopupMenu.OnMenuItemClickListener menuItemListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_setting:
                    // The item is passed so the dialog's Save button can rewrite this item's title
                    // with the new number of seconds.
                    showIntervalDialog(context, item);
                    // The item gets a blank collapsible action view whose expand and collapse
                    // handlers return false, which tells the menu not to expand or collapse that
                    // view.
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    View settingActionView = new View(context);
                    item.setActionView(settingActionView);
                    item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) { return false; }
                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) { return false; }
                    });

                    break;
                case R.id.menu_repeat:
                    // Toggles from the item's current check state; the stored value is the one the
                    // popup reads back the next time it opens.
                    if (item.isChecked()) {
                        item.setChecked(false);
                        PreferenceHelper.putBoolean(context, "PREF_AUDIO_REPEAT", false);
                    } else {
                        item.setChecked(true);
                        PreferenceHelper.putBoolean(context, "PREF_AUDIO_REPEAT", true);
                    }
                    // The running chain reads this on its next step, so switching repeat takes
                    // effect without restarting auto play.
                    audioRepeat = item.isChecked();

                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    View dummyActionView = new View(context);
                    item.setActionView(dummyActionView);
                    item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) { return false; }
                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) { return false; }
                    });
                    break;

                case R.id.menu_shuttle:
                    if (item.isChecked()) {
                        item.setChecked(false);
                        PreferenceHelper.putBoolean(context, "PREF_AUDIO_SHUTTLE", false);
                    } else {
                        item.setChecked(true);
                        PreferenceHelper.putBoolean(context, "PREF_AUDIO_SHUTTLE", true);
                    }
                    // Turning this on makes the next step use the random index instead of the
                    // sequential counter.
                    audioShuttle = item.isChecked();

                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    View dummyActionView1 = new View(context);
                    item.setActionView(dummyActionView1);
                    item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) { return false; }
                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) { return false; }
                    });
                    break;

                case R.id.menu_screen_on:
                    // Unlike repeat and shuttle, this also applies the window's keep-screen-on
                    // flag immediately; onCreate applies the stored value again on the next
                    // launch.
                    if (item.isChecked()) {
                        item.setChecked(false);
                        PreferenceHelper.putBoolean(context, "PREF_SCREEN_ON", false);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        item.setChecked(true);
                        PreferenceHelper.putBoolean(context, "PREF_SCREEN_ON", true);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }

                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    View dummyActionView2 = new View(context);
                    item.setActionView(dummyActionView2);
                    item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) { return false; }
                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) { return false; }
                    });
                    break;

                case R.id.menu_play_audio:

                    try {
                        // Auto play refuses to start with fewer than three pages, for example a
                        // search result, which has at most one.
                        if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() < 3) {
                            AppUtils.showMessage(context, "Need at least 3 items in list");
                            return false;
                        }

                        // Starting at -1 makes the first sequential step advance to page 0, so
                        // playback begins at the first page, not the current one.
                        autoPlayIndex = -1;
                        AppUtils.showMessage(context, "Starting audio playing automatically");
                        setAutoPlaying(true);
                        // Any queued steps are cleared before one fresh step is posted, so two
                        // chains cannot run at once; the first clip plays after one full interval.
                        if (handler != null) {
                            handler.removeCallbacks(autoPlayRunnable);
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(autoPlayRunnable, autoPlayDelay);
                        }

                        // The third bottom navigation item becomes the stop indicator while
                        // playing; stopAutoPlay restores its play icon and title.
                        MenuItem  menuItem = bottomNav.getMenu().getItem(2);
                        menuItem.setIcon(R.drawable.ic_baseline_stop);
                        menuItem.setTitle("Playing...");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }

            return false;
        }
    };

    /**
     * Builds a new interval dialog on each call. The slider's progress maps to seconds as progress
     * + 1, so progress 0 means 1 second; Save stores the seconds, retitles the popup item and sets
     * autoPlayDelay, while Cancel only closes the dialog.
     */
    private void showIntervalDialog(Context context, MenuItem menuItem) {

        try {
            // The returned preferences object is not kept; the stored interval is read through
            // PreferenceHelper below.
            PreferenceManager.getDefaultSharedPreferences(context);

            // Inflate the custom dialog layout
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.dialog_set_interval, null);

            // Create the custom dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(dialogView);
            builder.setCancelable(true);

            // Initialize UI components from the dialog layout
            intervalText = dialogView.findViewById(R.id.number_of_seconds);
            intervalSeekBar = dialogView.findViewById(R.id.seekBar);
            saveButton = dialogView.findViewById(R.id.save_button);
            cancelButton = dialogView.findViewById(R.id.cancel_button);

            intervalDialog = builder.create();

            // Initialize with stored interval or default value
            int interval = PreferenceHelper.getInt(context, "pref_play_audio_interval_time", 3);
            intervalText.setText(interval + " seconds");
            intervalSeekBar.setProgress(interval - 1);

            // OnClickListeners
            intervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only the label follows the slider while it moves; nothing is stored until
                    // Save.
                    int seconds = progress + 1;
                    intervalText.setText(seconds + " seconds");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            saveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = intervalSeekBar.getProgress();
                    // Example: progress 4 gives 5 seconds, which is stored as 5 and becomes a
                    // delay of 5000 ms.
                    int seconds = pos + 1;
                    // Persist the selected value
                    PreferenceHelper.putInt(context, "pref_play_audio_interval_time", seconds);

                    menuItem.setTitle(getResources().getString(R.string.play_interval_text) + ": " + seconds + " " + getResources().getString(R.string.underscore_text_second));

                    // A step that is already posted keeps its old delay; the new value applies
                    // from the next post.
                    autoPlayDelay = seconds * 1000;

                    try {
                        // Dismissing only when showing keeps a second tap from dismissing a dialog
                        // that is already closed.
                        if (intervalDialog.isShowing()) {
                            intervalDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel button pressed
                    // Close the dialog
                    try {
                        if (intervalDialog.isShowing()) {
                            intervalDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Ensure the dialog is only shown if the activity is not finishing
            if (intervalDialog != null && !((Activity) context).isFinishing()) {
                intervalDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the query for the current request source, hands the new cursor to the adapter, closes
     * the previous cursor, then restores the page and the title with its position counter. It is
     * called from onCreate and from reloadReceiver; synchronized keeps two calls on this activity
     * from swapping cursors at the same time.
     */
    private synchronized void reloadPhrases() {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(context);
            String selectQuery = "";

            // A local lookup of the same title view that the titleText field holds; it hides the
            // field inside this method.
            TextView titleText = (TextView) findViewById(R.id.tv_list_phrases_title);
            PreferenceHelper.getInt(context, "pref_display_typeIT", 2);

            switch (requestSource) {
                case 1: // favourites
                    // Favourites are rows with flag = 1; each query selects _id, the Italian text,
                    // the translation column, flag, isremember and the audio blob, which
                    // instantiateItem and the listeners read.
                    selectQuery = "SELECT _id, it, " + languageColumn + ", flag, isremember,data" + " FROM Italianphrases where flag = 1";
                    titleText.setText(getResources().getString(R.string.phrase_favourite));
                    break;

                case 2: // Search
                    // A search shows only the row whose _id equals phraseId, so the pager has one
                    // page or none.
                    selectQuery = "SELECT _id, it, " + languageColumn + ", flag, isremember,data" + " FROM Italianphrases where _id = " + phraseId;
                    titleText.setText(getResources().getString(R.string.result_text));
                    break;

                case 3:
                    if (groupId > 0) {
                        // Rows of one group in _id order; the title comes from the group_phrase
                        // array at index groupId, and an index outside the array is caught and
                        // leaves the title as it was.
                        selectQuery = "SELECT _id, it, " + languageColumn + ", flag , isremember,data "+ "FROM Italianphrases where group_cataloge = "+ groupId +" ORDER by _id ASC ";
                        String[] groupList = getResources().getStringArray(R.array.group_phrase);
                        try {
                            titleText.setText(groupList[groupId]);
                        } catch (Exception e){}
                    }
                    else {
                        // A group id of 0 or less falls back to the favourites query.
                        selectQuery = "SELECT _id, it, " + languageColumn + ", flag ,isremember,data FROM Italianphrases where flag = 1 ORDER by _id ASC ";
                        titleText.setText(getResources().getString(R.string.phrase_favourite));
                    }
                    break;

                case 4: // ranges of 10 records
                    if (groupId >= 1) {
                        // Worked example: groupId 3 gives offset 20, so the query covers _id 21 to
                        // 30 and the title ends with "21 -> 30".
                        int offset = (groupId - 1) * 10;
                        int firstId = offset + 1;
                        int lastId = firstId + 9;
                        selectQuery = "SELECT _id, it, " + languageColumn + ", flag , isremember,data FROM Italianphrases where  (_id >= " + firstId + ") AND  (_id <= " + lastId + ") ORDER by _id ASC";
                        String subTitle = getString(R.string.print_text) + " " + getString(R.string.letter_start) + " ";
                        titleText.setText(subTitle + firstId + " -> " + lastId);
                    } else {
                        // As in case 3, a block number below 1 falls back to favourites.
                        selectQuery = "SELECT _id, it, " + languageColumn + ", flag ,isremember,data FROM Italianphrases where flag = 1 ORDER by _id ASC ";
                        titleText.setText(getResources().getString(R.string.phrase_favourite));
                    }
                    break;

                default:

                    break;
            }

            // The current page is saved only when a cursor already exists, so the first load keeps
            // the position from the intent extras.
            if (cursor != null) {
                listPosition = viewPager.getCurrentItem();
            }
            cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            cursor.getCount();

            // The adapter is pointed at the new cursor and refreshed before the old cursor is
            // closed, so the pages are not rebuilt from a closed cursor.
            if (cursor != null && adapter != null) {
                Cursor oldCursor = adapter.cursor;
                adapter.setCursor(cursor);
                adapter.notifyDataSetChanged();
                if (oldCursor != null) oldCursor.close();
            }

            if (requestSource == 1 || requestSource == 3  || requestSource == 4  || requestSource == 2) {
                // ViewPager limits the index to the page range, so a saved position past the end
                // of a shorter list lands on the last page.
                viewPager.setCurrentItem(listPosition);
                switch (requestSource) {
                    case 1:
                        // Example: third of twelve favourites shows the favourites title followed
                        // by "(3/12)"; source 4 keeps the range title set above.
                        titleText.setText(getResources().getString(R.string.phrase_favourite) + "(" + (listPosition + 1) + "/" + viewPager.getAdapter().getCount() + ")");
                        break;
                    case 2:
                        titleText.setText("Result: '" + groupLetter + "' (" + (listPosition+1) + "/" + viewPager.getAdapter().getCount() + ")");
                        break;
                    case 3:
                        try {
                            if (groupLetter.trim().equals("*")) {
                                titleText.setText("ALL (" + (listPosition+1) + "/ALL)");
                            } else {
                                titleText.setText(groupName + " (" + (listPosition+1) + "/" + viewPager.getAdapter().getCount() + ")");
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the try block, so the spinner is hidden whether the load succeeded or threw.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Only sets the flag; posted steps are removed by stopAutoPlay, not here.
     */
    public void setAutoPlaying(boolean autoPlaying) {
        this.autoPlaying = autoPlaying;
    }

    /**
     * The done item only finishes; the finish item first sets RESULT_OK with an empty intent; the
     * heart item stops auto play and opens the settings popup. It returns true for every item.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.navigation_done:
                finish();
                break;

            case R.id.navigation_finish:
                setResult(RESULT_OK, new Intent());
                finish();

                break;
            case R.id.navigation_heart:

                // The ad is hidden while the popup is open and shown again by dismissListener.
                View adView = findViewById(R.id.adView);
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }

                // Stop the player
                setAutoPlaying(false);

                // The tapped item is returned to its play look because opening the popup ends any
                // running auto play.
                menuItem.setIcon(R.drawable.ic_baseline_media_play);
                menuItem.setTitle("Auto Play");

                // Unlike stopAutoPlay, this also stops the clip that is currently playing.
                AudioPlayer audioPlayer = AudioPlayer.getInstance();
                audioPlayer.stop();
                if (handler != null) {
                    handler.removeCallbacks(autoPlayRunnable);
                    handler.removeCallbacksAndMessages(null);
                }
                // The popup is anchored to the view with id navigation_heart in the activity's
                // layout.
                popupMenu = new PopupMenu(context, findViewById(R.id.navigation_heart));
                popupMenu.inflate(R.menu.song_list_setting_menu);
                // Defaults when nothing is stored: repeat on, shuttle off, screen kept on.
                audioRepeat = PreferenceHelper.getBoolean(context, "PREF_AUDIO_REPEAT", true);
                audioShuttle = PreferenceHelper.getBoolean(context, "PREF_AUDIO_SHUTTLE", false);
                screenOn = PreferenceHelper.getBoolean(context, "PREF_SCREEN_ON", true);

                // The popup items are addressed by index: 1 interval, 2 screen on, 3 repeat, 4
                // shuttle, so this code depends on the item order in song_list_setting_menu.
                if (screenOn) {
                    popupMenu.getMenu().getItem(2).setChecked(true);
                } else {
                    popupMenu.getMenu().getItem(2).setChecked(false);
                }
                if (isRepeat()) {
                    popupMenu.getMenu().getItem(3).setChecked(true);
                } else {
                    popupMenu.getMenu().getItem(3).setChecked(false);
                }

                if (isShuttle()) {
                    popupMenu.getMenu().getItem(4).setChecked(true);
                } else {
                    popupMenu.getMenu().getItem(4).setChecked(false);
                }

                int interval = PreferenceHelper.getInt(context, "pref_play_audio_interval_time", 3);
                // The interval item's title shows the stored seconds, for example 3 when nothing
                // has been saved.
                popupMenu.getMenu().getItem(1).setTitle(getResources().getString(R.string.play_interval_text) + ": " + interval + " " + getResources().getString(R.string.underscore_text_second));

                popupMenu.show();
                // The listeners are attached after show; they still receive the later clicks and
                // the dismissal.
                popupMenu.setOnMenuItemClickListener(menuItemListener);
                popupMenu.setOnDismissListener(dismissListener);

                break;
        }

        return true;
    }

    /**
     * Removes every queued step, clears the flag and restores the third navigation item's play
     * icon and title. A clip already playing is left to finish; its onReset then posts a step that
     * returns at the flag check.
     */
    public void stopAutoPlay() {
        try {
            if (handler != null) {
                handler.removeCallbacks(autoPlayRunnable);
                handler.removeCallbacksAndMessages(null);
            }
            setAutoPlaying(false);
            if (bottomNav != null) {
                MenuItem  menuItem = bottomNav.getMenu().getItem(2);
                menuItem.setIcon(R.drawable.ic_baseline_media_play);
                menuItem.setTitle("Auto Play");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isAutoPlaying() {
        return autoPlaying;
    }

    public boolean isRepeat() {
        return audioRepeat;
    }

    public boolean isShuttle() {
        return audioShuttle;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // The audio-focus loss constants are negative and the gain constants positive, so any kind
        // of loss, including transient and duck, stops auto play.
        if (focusChange <= 0) {
            if (isAutoPlaying()) {
                stopAutoPlay();
            }
        }
    }

    /**
     * Opens the display-language popup for the language button, with the check mark on the stored
     * mode and the middle entry titled with the label of the current translation column.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_language) {
            PopupMenu popup = new PopupMenu(context,v);
            popup.inflate(R.menu.language_option_menu);
            int position = PreferenceHelper.getInt(context, "pref_display_lang", 2); // 0: English, 1: translate; 2: ALL
            // Menu index is the stored mode plus one: mode 0 checks item 1, mode 1 item 2, mode 2
            // (all) item 3.
            popup.getMenu().getItem(position+1).setChecked(true);

            popup.getMenu().getItem(1).setTitle("Italian");

            String[] displayLabel = getResources().getStringArray(R.array.pref_lang_titles);
            String[] valueLabel = getResources().getStringArray(R.array.pref_lang_values);
            int languageSelectedIdx;
            // Finds languageColumn in the value list; the matching index picks the display label
            // at the same index.
            for (languageSelectedIdx = 0; languageSelectedIdx < valueLabel.length; languageSelectedIdx++) {
                if (valueLabel[languageSelectedIdx].equals(languageColumn)) {
                    break;
                }
            }
            // With no match the loop ends at the array length, which is stepped back to the last
            // entry, for example index 4 for five values.
            if (languageSelectedIdx == valueLabel.length) {
                --languageSelectedIdx;
            }
            String targetLabel = displayLabel[languageSelectedIdx];
            popup.getMenu().getItem(2).setTitle(targetLabel);
            popup.getMenu().getItem(3).setTitle(getResources().getString(R.string.navi_display_all));

            popup.show();
            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Each choice stores a display mode, toggles the item's check mark, shows a
                    // message and broadcasts "RELOAD_FLASH_CARD", which reloadReceiver turns into
                    // a reload that rebuilds every page.
                    switch (item.getItemId()) {
                        case R.id.navi_display_all:
                            // Mode 2 shows the Italian text and the translation together on every
                            // page.
                            PreferenceHelper.putInt(context, "pref_display_lang", 2);
                            AppUtils.showMessage(context, getResources().getString(R.string.navi_display_all));
                            if (item.isChecked()) {
                                item.setChecked(false);
                            } else {
                                item.setChecked(true);
                            }
                            Intent reIntent3 = new Intent("RELOAD_FLASH_CARD");
                            reIntent3.putExtra("xxx", "XXX");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(reIntent3);

                            break;

                        case R.id.navi_targetLang:

                            if (item.isChecked()) {
                                item.setChecked(false);
                            } else {
                                item.setChecked(true);
                            }
                            // Mode 1 shows the translation first, with the Italian text behind a
                            // per-page toggle.
                            PreferenceHelper.putInt(context, "pref_display_lang", 1);

                            AppUtils.showMessage(context, "Show translate language ");
                            Intent reIntent2 = new Intent("RELOAD_FLASH_CARD");
                            reIntent2.putExtra("xxx", "XXX");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(reIntent2);

                            break;

                        case R.id.navi_english:
                            if (item.isChecked()) {
                                item.setChecked(false);
                            } else {
                                item.setChecked(true);
                            }
                            // Mode 0 shows the Italian text first, with the translation behind a
                            // per-page toggle.
                            PreferenceHelper.putInt(context, "pref_display_lang", 0);
                            AppUtils.showMessage(context, "Show English language ");
                            Intent reIntent = new Intent("RELOAD_FLASH_CARD");
                            reIntent.putExtra("xxx", "XXX");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(reIntent);

                            break;
                        default:
                            // Items not handled here are reported as not consumed.
                            return false;
                    }

                    return true;
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;
        // A change that leaves the screen in landscape or portrait stops auto play, so the chain
        // does not continue into the new layout.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isAutoPlaying()) {
                stopAutoPlay();
            }
        }

    }

    /**
     * The order matters: the theme is chosen before the layout is set, context is assigned before
     * the preference helpers run, the handler exists before anything can post, and the adapter is
     * attached before reloadPhrases gives it a cursor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The value "2" selects the dark theme and dark layout; any other value, including the
        // default "1", selects the light ones.
        String themeMode = sharedPreferences.getString("theme_preference_updated", "1");

        if (themeMode.equals("2")) {
            setTheme(R.style.BlueTheme);
            this.setContentView(R.layout.activity_show_phrase_viewpager_dark);
        } else {
            setTheme(R.style.LightTheme);
            this.setContentView(R.layout.activity_show_phrase_viewpager);
        }

        ImageView imvPause = findViewById(R.id.playPause);
        ImageView imvPlay = findViewById(R.id.playAudio);
        // Both image views are hidden when the screen opens.
        imvPause.setVisibility(View.GONE);
        imvPlay.setVisibility(View.GONE);

        progressBar = findViewById(R.id.phrase_list_progressBar);
        context = this;
        // Seconds are stored, milliseconds are used: the default 3 becomes 3000 ms.
        autoPlayDelay = sharedPreferences.getInt("pref_play_audio_interval_time", 3) * 1000;

        // The screen is kept on by default unless the preference was turned off.
        screenOn = PreferenceHelper.getBoolean(context, "PREF_SCREEN_ON", true);
        if (screenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Focus is requested once for the activity's lifetime; changes arrive in
        // onAudioFocusChange.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        handler = new Handler();

        bottomNav = findViewById(R.id.bottom_app_bar);
        bottomNav.setOnNavigationItemSelectedListener(this);

        titleText = (TextView) findViewById(R.id.tv_list_phrases_title);

        languageButton = (ImageButton) findViewById(R.id.menu_language);
        languageButton.setOnClickListener(this);
        languageButton.setVisibility(View.VISIBLE);

        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        refreshAds();

        try {
            // The translation column must be set before any query, since each SELECT concatenates
            // it.
            languageColumn = sharedPreferences.getString("language_preference", "en");
            Bundle extras = getIntent().getExtras();

            // Which extras are read depends on the source: groups and ranges read GROUP_ID and
            // LISTPOSITION, favourites LISTPOSITION only, search GROUP_LETTER and LISTPOSITION.
            if (extras != null) {
                phraseId = extras.getInt("VERB_ID");
                groupName = extras.getString("group_name");
                requestSource = extras.getInt("REQUEST_FROM");  // 1 from favourite, 2 from search result
                if (requestSource == 3) {
                    groupId = extras.getInt("GROUP_ID");
                    listPosition = extras.getInt("LISTPOSITION");
                }
                if (requestSource == 1) {
                    listPosition = extras.getInt("LISTPOSITION");
                }
                if (requestSource == 4) {
                    listPosition = extras.getInt("LISTPOSITION");
                    groupId = extras.getInt("GROUP_ID");
                }
                if (requestSource == 2) {
                    groupLetter = extras.getString("GROUP_LETTER");
                    listPosition = extras.getInt("LISTPOSITION");
                }
            }

            // Starts with no cursor, so getCount is 0 until reloadPhrases supplies one.
            adapter = new PhraseAdapter(this, null);
            viewPager = (ViewPager) findViewById(R.id.viewPager);
            viewPager.setAdapter(adapter);

            // Registered on the application context's manager; onDestroy unregisters from the same
            // manager.
            LocalBroadcastManager.getInstance(ShowPhraseActivityViewpager.this.getApplicationContext()).registerReceiver(reloadReceiver, new IntentFilter("RELOAD_FLASH_CARD"));

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the auto-play counter on the page the user swipes to, so the next
                    // sequential step continues from there.
                    autoPlayIndex = position;

                    // The counter is rewritten for sources 1 to 3; source 4 keeps the range title
                    // from reloadPhrases.
                    switch (requestSource) {
                        case 1:
                            titleText.setText(getResources().getString(R.string.phrase_favourite) + " (" + (position + 1) + "/" + viewPager.getAdapter().getCount() + ")");
                            break;

                        case 2:
                            titleText.setText("Result: '" + groupLetter + "' (" + (position + 1) + "/" + viewPager.getAdapter().getCount() + ")");
                            break;
                        case 3:
                            try {
                                if (groupLetter.trim().equals("*")) {
                                    titleText.setText("ALL (" + (position + 1) + "/ALL)");
                                } else {
                                    titleText.setText(groupName + " (" + (position + 1) + "/" + viewPager.getAdapter().getCount() + ")");
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

            // The first load, which also moves the pager to the position from the extras.
            reloadPhrases();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate, so no reload broadcast reaches
        // the finished activity.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(this.reloadReceiver);
        audioManager.abandonAudioFocus(this);
        // Closes the last cursor the adapter was given, since reloadPhrases closes only the ones
        // it replaces.
        if (cursor != null) cursor.close();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Leaving the screen ends the auto-play chain; it is not resumed when the activity comes
        // back.
        stopAutoPlay();
    }


    /**
     * Builds one page view per cursor row. selectedPosition is shared by all pages and marks the
     * one page whose hidden text has been revealed by its translate toggle; -1 means none yet and
     * -2 means cleared. isRecording and lastRecordedId are also shared, so one recording runs at a
     * time across pages.
     */
    private class PhraseAdapter extends PagerAdapter {

        /**
         * After a reload this is the same cursor the activity holds.
         */
        Cursor cursor;
        private LayoutInflater inflater;
        int lastRecordedId = 0; // id of the phrase being recorded
        /**
         * Set when a recording starts and cleared when it stops or the recorder reports
         * completion.
         */
        boolean isRecording;
        int selectedPosition = -1; // Position of the clicked ImageView


        public PhraseAdapter(Context context, Cursor cursor) {
            this.cursor = cursor;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            cursor.moveToPosition(position);
            // Removes the page view that instantiateItem added to the container.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // With no cursor the pager has no pages.
            if (cursor == null) {
                return 0;
            } else {
                return cursor.getCount();
            }
        }

        /**
         * Returning POSITION_NONE makes ViewPager destroy and re-create every page on
         * notifyDataSetChanged, which is how a display-mode change reaches pages already on
         * screen.
         */
        @Override
        public int getItemPosition(Object object) {
            // Refresh all views when notifyDataSetChanged
            return POSITION_NONE;
        }

        /**
         * Moves the cursor to the row for this position, inflates the page for the current theme,
         * fills both texts and the bookmark and remembered icons, then attaches the click
         * handlers. Each handler captures this row's _id and views, because the shared cursor will
         * have moved by the time it runs.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The position taken modulo the row count; for a position inside the range, such as 3
            // of 10, it equals the position.
            int ctPos = position % cursor.getCount();
            ViewGroup viewGroup;

            cursor.moveToPosition(position);

            // get theme mode
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String themeMode = sharedPreferences.getString("theme_preference_updated", "1");

            if (themeMode.equals("2")) {
                viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.activity_show_phrase_viewpager_layout_dark, container, false);
            } else {
                viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.activity_show_phrase_viewpager_layout, container, false);

            }

            TextView itemText = (TextView)viewGroup.findViewById(R.id.text_it);
            TextView translationText = (TextView) viewGroup.findViewById(R.id.text_translate);
            final ImageView speakerIcon = viewGroup.findViewById(R.id.navigation_heart);
            View playButtonLayout = viewGroup.findViewById(R.id.layout_audio_play);

            ImageView recordIcon = viewGroup.findViewById(R.id.recording_icon);
            View recordLayout = viewGroup.findViewById(R.id.layout_recording);
            final ImageView playIcon = viewGroup.findViewById(R.id.recording_play_icon);
            View playRecordingLayout = viewGroup.findViewById(R.id.layout_recording_play);

            final ImageView translateLanguageView = viewGroup.findViewById(R.id.translateLanguage);
            final ImageView translateItalianView = viewGroup.findViewById(R.id.translateItalian);
            final ImageView bookmarkIcon = viewGroup.findViewById(R.id.bookmarkIcon);
            final ImageView hearItIcon = viewGroup.findViewById(R.id.hearItIcon);
            final TextView recordStatusText = viewGroup.findViewById(R.id.recording_play_text);
            recordStatusText.setText("");

            //get preference show language from Setting
            int display_lang = PreferenceHelper.getInt(context, "pref_display_lang", 2);
            // Applies the stored display mode; in modes 0 and 1 the page whose index equals
            // selectedPosition is shown with its hidden text revealed.
            switch (display_lang) {
                case 0: // show Italian text
                        translateItalianView.setVisibility(View.GONE);
                        translationText.setVisibility(View.GONE);
                        itemText.setVisibility(View.VISIBLE);
                        translateLanguageView.setVisibility(View.VISIBLE);
                        // Only the page last toggled keeps its translation visible when it is
                        // re-created.
                        if (selectedPosition == ctPos) {
                            translateLanguageView.setImageResource(R.drawable.ic_baseline_tranlate);
                            translateItalianView.setVisibility(View.GONE);
                            translationText.setVisibility(View.VISIBLE);
                        }
                    break;

                case 1: // show target language
                    translateItalianView.setVisibility(View.VISIBLE);
                        translateLanguageView.setVisibility(View.GONE);
                        itemText.setVisibility(View.GONE);
                        // The selected page shows both texts with the toggled icon.
                        if (selectedPosition == ctPos) {
                            // If this ImageView is clicked, change the icon
                            translateItalianView.setImageResource(R.drawable.ic_baseline_tranlate);
                            // Change the TextView's text
                            translationText.setVisibility(View.VISIBLE);
                            itemText.setVisibility(View.VISIBLE);
                        }
                    break;

                case 2: // show ALL
                    translateLanguageView.setVisibility(View.GONE);
                    translateItalianView.setVisibility(View.GONE);
                    translationText.setVisibility(View.VISIBLE);
                    itemText.setVisibility(View.VISIBLE);
                    // Showing all clears the selection, so switching back to a single-language
                    // mode starts with every page collapsed.
                    selectedPosition = -2;

                    break;
            }

            // Texts come from the "it" column and from the configured translation column.
            itemText.setText(cursor.getString(cursor.getColumnIndex("it")));
            translationText.setText(cursor.getString(cursor.getColumnIndex(languageColumn)));

            // Restores this page's speaker icon when the player reports reset after a clip.
            ResetCallback resetSpeakerIconListener = new ResetCallback() {
                @Override
                public void onReset() {
                    speakerIcon.setImageResource(R.drawable.ic_media_play_blue);
                }
            };

            // When play phase
            ResetCallback resetPlayIconListener = new ResetCallback() {
                @Override
                public void onReset() {
                    playIcon.setImageResource(R.drawable.ic_baseline_mic_none);
                }
            };

            // Final so the click handlers below can use this row's _id.
            final int id = cursor.getInt(cursor.getColumnIndex("_id"));
            boolean bookmarked = false;
            boolean remembered = false;

            // For a search the flag and remembered state are read again with a parameterized query
            // by _id; other sources use the values in the shared cursor.
            if (requestSource == 2) {
                SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(context);
                String selectQuery = "select flag, isremember from " + "Italianphrases where _id = ? ";
                Cursor wordCursor = db.rawQuery(selectQuery, new String[]{"" + id});
                if (wordCursor.getCount() == 1) {
                    wordCursor.moveToFirst();
                    bookmarked = wordCursor.getInt(wordCursor.getColumnIndex("flag")) == 1;
                    remembered = wordCursor.getInt(wordCursor.getColumnIndex("isremember")) == 1;
                }
                wordCursor.close();
            } else {
                bookmarked = cursor.getInt(cursor.getColumnIndex("flag")) == 1;
                remembered = cursor.getInt(cursor.getColumnIndex("isremember")) == 1;
            }

            if (bookmarked) {
                // The icon reflects the flag column: a set flag shows the filled heart, a clear
                // one the outline.
                bookmarkIcon.setImageResource(R.drawable.ic_home_heart0);
            } else {
                bookmarkIcon.setImageResource(R.drawable.ic_home_heart);
            }

            if (remembered) {
                hearItIcon.setImageResource(R.drawable.ic_heart_remember);
            } else {
                hearItIcon.setImageResource(R.drawable.ic_heart_gray);
            }

            // Tapping on the selected page hides its translation and clears the selection to -2;
            // tapping on another page makes this page the selected one and shows its translation.
            translateLanguageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPosition == ctPos) {
                        // If this ImageView is already clicked, reset it
                        translateLanguageView.setImageResource(R.drawable.ic_baseline_tranlate2);
                        // Change the TextView's text
                        translationText.setVisibility(View.GONE);

                        selectedPosition = -2;
                    } else {
                        // Change selected position and update the clicked ImageView's icon
                        selectedPosition = ctPos;
                        // If this ImageView is clicked, change the icon
                        translateLanguageView.setImageResource(R.drawable.ic_baseline_tranlate);
                        // Change the TextView's text
                        translationText.setVisibility(View.VISIBLE);

                    }
                }
            });

            // Same toggle as above for the Italian text, used in mode 1 where the Italian text
            // starts hidden.
            translateItalianView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPosition == ctPos) {
                        // If this ImageView is already clicked, reset it
                        translateItalianView.setImageResource(R.drawable.ic_baseline_tranlate2);
                        // Change the TextView's text
                        itemText.setVisibility(View.GONE);

                        selectedPosition = -2;
                    } else {
                        // Change selected position and update the clicked ImageView's icon
                        selectedPosition = ctPos;
                        // If this ImageView is clicked, change the icon
                        translateItalianView.setImageResource(R.drawable.ic_baseline_tranlate);
                        // Change the TextView's text
                        itemText.setVisibility(View.VISIBLE);

                    }
                }
            });

            // Reads the current isremember value from the database instead of the cursor, so
            // repeated taps flip the stored state each time; the icon and message follow the new
            // state.
            hearItIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopAutoPlay();
                    try {
                        int remember = 0;
                        String selectQuery = "SELECT isremember FROM Italianphrases where _id = " + id;
                        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(context);
                        Cursor cursor = db.rawQuery(selectQuery, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            remember = cursor.getInt(cursor.getColumnIndex("isremember"));
                        }
                        cursor.close();

                        if (remember == 1) { // is remembered
                            hearItIcon.setImageResource(R.drawable.ic_heart_gray);
                            DatabaseManager.getInstance().setRemember(id, false);
                            AppUtils.showMessage(context, "Marked as NOT Remembered");
                        } else {
                            hearItIcon.setImageResource(R.drawable.ic_heart_remember);
                            DatabaseManager.getInstance().setRemember(id, true);
                            AppUtils.showMessage(context, "Marked as Remembered");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Reads the current flag from the database and flips it, so the bookmark toggles
            // correctly even after the cursor's value is out of date.
            bookmarkIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopAutoPlay();
                    try {
                        int flagBookmark = 0;
                        String selectQuery = "SELECT flag FROM Italianphrases where _id = " + id;
                        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(context);
                        Cursor cursor = db.rawQuery(selectQuery, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            flagBookmark = cursor.getInt(cursor.getColumnIndex("flag"));
                        }
                        cursor.close();

                        if (flagBookmark == 1) { // is flag
                            bookmarkIcon.setImageResource(R.drawable.ic_home_heart);
                            DatabaseManager.getInstance().setFlag(id, false);
                            AppUtils.showMessage(context, "Removed from bookmark");
                        } else {
                            bookmarkIcon.setImageResource(R.drawable.ic_home_heart0);
                            DatabaseManager.getInstance().setFlag(id, true);
                            AppUtils.showMessage(context, "Added to bookmark");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Starts or stops recording the user's voice into a file named from the page's Italian
            // text. A tap while recording stops it; if the recording belonged to a different
            // phrase, a new recording for this page starts right away.
            recordLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopAutoPlay();

                    ProgressCallback progressCallback = new ProgressCallback() {
                        @Override
                        public void onComplete() {
                            // When the recorder reports completion, this page's icon changes and
                            // the shared flag is cleared so the next tap starts a new recording.
                            recordIcon.setImageResource(R.drawable.ic_voice_file);
                            isRecording = false;
                        }

                        @Override
                        public void onProgress(String currentProgress) {
                            recordStatusText.setText(currentProgress);
                        }
                    };

                    // The file name is derived from the Italian text shown on the page, so
                    // playback below can find the same file.
                    File outputFile = new File(AppUtils.getRecordingDirectory(context), AppUtils.getRecordingFileName(itemText.getText().toString()));
                    // Below Android M no runtime permission is needed to record.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        if (!isRecording) {
                            isRecording = true;
                            recordIcon.setImageResource(R.drawable.ic_voice_stop);
                            VoiceRecorder.getInstance().startRecording(context, outputFile, progressCallback);
                            lastRecordedId = id;
                        } else {
                            VoiceRecorder.getInstance().stopRecording();
                            isRecording = false;
                            // Example: while recording the phrase with _id 7, a tap on the page
                            // for _id 9 stops that recording and starts one for 9; a tap on the
                            // page for 7 only stops.
                            if (lastRecordedId != id) {
                                lastRecordedId = id;
                                recordIcon.setImageResource(R.drawable.ic_voice_stop);
                                VoiceRecorder.getInstance().startRecording(context, outputFile, progressCallback);
                                isRecording = true;
                            }
                        }
                    } else {
                        // From Android M on, a tap without record permission asks for it.
                        if (PermissionHelper.hasRecordPermission(context)) {
                            if (!isRecording) {
                                isRecording = true;
                                recordIcon.setImageResource(R.drawable.ic_voice_stop);
                                VoiceRecorder.getInstance().startRecording(context, outputFile, progressCallback);
                                lastRecordedId = id;
                            } else {
                                VoiceRecorder.getInstance().stopRecording();
                                isRecording = false;
                                if (lastRecordedId != id) {
                                    lastRecordedId = id;
                                    recordIcon.setImageResource(R.drawable.ic_voice_stop);
                                    VoiceRecorder.getInstance().startRecording(context, outputFile, progressCallback);
                                    isRecording = true;
                                }
                            }
                        } else {
                            // This tap only asks for the record permission with request code 1;
                            // recording starts on a later tap once the permission is held.
                            ActivityCompat.requestPermissions(ShowPhraseActivityViewpager.this,
                                    new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                        }
                    }
                }
            });

            // Plays back the user's recording of this phrase; an active recording is stopped first
            // so the file is closed before playback.
            playRecordingLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        stopAutoPlay();
                        if (isRecording) {
                            VoiceRecorder.getInstance().stopRecording();
                        }

                        File outputFile = new File(AppUtils.getRecordingDirectory(context), AppUtils.getRecordingFileName(itemText.getText().toString()));
                        // When no recording exists yet, the user is asked to record instead.
                        if (outputFile.exists()) {
                            playIcon.setImageResource(R.drawable.ic_play_red);
                            // resetPlayIconListener returns the icon to the microphone when
                            // playback resets.
                            AppUtils.playRecording(itemText.getText().toString(), resetPlayIconListener, (Activity) context);
                        } else {
                            AppUtils.showMessage(context, "Please record your voice!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Plays this page's stored audio through the same blob path as auto play, but with
            // resetSpeakerIconListener, so no next step is scheduled.
            playButtonLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        stopAutoPlay();

                        // The speaker shows a stop icon until the player's reset callback restores
                        // it.
                        speakerIcon.setImageResource(R.drawable.ic_audio_stop);

                        String selectQuery = "SELECT data FROM Italianphrases where _id = " + id;
                        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(context);
                        Cursor cursor = db.rawQuery(selectQuery, null);

                        if (cursor != null) {
                            cursor.moveToFirst();
                            byte[] audioData = cursor.getBlob(cursor.getColumnIndex("data"));
                            byte[] outBuffer = MyJNIService.PlayBuffer(audioData);
                            AudioPlayer audioPlayer = AudioPlayer.getInstance();
                            audioPlayer.play(outBuffer, (Activity)context, resetSpeakerIconListener);
                        }
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The page view itself serves as the key object, which isViewFromObject compares by
            // identity.
            container.addView(viewGroup);
            return viewGroup;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Returns the _id at a page position by moving the shared cursor; -1 means no cursor and 0
         * means the read threw.
         */
        public int getIdAt(int position) {
            int id = -1;
            try {
                if (cursor != null) {
                    cursor.moveToPosition(position);
                    id = cursor.getInt(cursor.getColumnIndex("_id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                id = 0;
            }

            return id;
        }

        /**
         * Notifies once here; reloadPhrases calls notifyDataSetChanged again after this.
         */
        public void setCursor(Cursor cursor) {
            this.cursor = cursor;
            this.notifyDataSetChanged();
        }

    }
}
