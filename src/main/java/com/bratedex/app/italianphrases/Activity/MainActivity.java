/*
 * Runs the app's main screen: it applies the saved theme and layout, starts analytics and ads, and
 * prepares a shared alarm that broadcasts to MyReceiver. onCreate ends by posting copyDatabase to
 * the UI handler. If the bundled database is already in place, that work calls
 * showTranslateDialog; otherwise it starts a CopyDatabaseTask. showTranslateDialog either asks
 * once for a translation language and restarts the activity, or builds the toolbar, drawer and
 * three tabs in setupViews and then requests ad consent. Static fields hold the alarm manager, the
 * pending intent and the current activity as a context, shared with the synchronized static
 * scheduleAlarm and cancelAlarm.
 */
package com.bratedex.app.italianphrases.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bratedex.app.italianphrases.Alarm.MyReceiver;
import com.bratedex.app.italianphrases.R;
import com.bratedex.app.italianphrases.Utils.MyJNIService;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import app.phrase.ui.TabPagerAdapter;

import base.BaseActivity;

import util.AppUtils;
import v2.AdManager;
import util.DatabaseManager;
import util.LocaleHelper;
import util.PermissionHelper;
import util.PreferenceHelper;

import w2.CopyDatabaseTask;

public class MainActivity extends BaseActivity implements
        View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * The storage permissions are asked for again, with request code 0, when the user taps OK in
     * the dialog that follows a denial in onRequestPermissionsResult.
     */
    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * While true, scheduleAlarm returns at once; in this class the flag is only read.
     */
    public static boolean alarmInitialized = false;
    /**
     * A broadcast to MyReceiver with request code 0. It is created in onCreate, replaced in
     * scheduleAlarm and cancelled by cancelAlarm.
     */
    public static PendingIntent alarmPendingIntent;
    public static AlarmManager alarmManager;
    public static Intent alarmIntent;
    NavigationView navigationView;
    Handler setupHandler;
    /**
     * Assigned twice in onCreate; if the second native call returns, its bytes replace the first
     * result.
     */
    String decodedText;
    /**
     * True for 3 seconds after a first Back press; a second press inside that window closes the
     * screen.
     */
    private Boolean exitPressed = false;
    private DrawerLayout drawerLayout;
    private ConsentForm consentForm;
    private View rootView;
    private Handler uiHandler;
    private ProgressBar progressBar;
    /**
     * Holds the most recently created MainActivity, not the application context; several methods
     * cast it to Activity, so it must stay an activity.
     */
    static Context appContext;
    private FirebaseAnalytics analytics;
    Cursor cursor = null;
    AlertDialog translateDialog = null;
    AlertDialog.Builder dialogBuilder;
    String[] translateLanguages;
    String languageCode = "en";
    /**
     * Parallel raw lists: entry i of tabTitles and entry i of tabTags describe the same tab, so
     * both must keep the same length.
     */
    ArrayList tabTitles, tabTags;
    TabPagerAdapter pagerAdapter;
    FragmentManager fragmentManager;
    /**
     * Stays -1 until a language row in the translate dialog is tapped, and then holds that row's
     * index.
     */
    int selectedLanguageIndex = -1;
    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * "2" selects AppTheme with activity_main; any other value, including the default "1", selects
     * AppWhiteTheme with activity_main_white.
     */
    String themePreference;

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context before the activity loads resources makes strings and layouts
        // follow the stored language choice.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    public void onBackPressed() {
        // First press: shows the toast and sets the flag. Second press within 3000 ms: finishes.
        // Pressing again after 3000 ms starts the cycle over, because the posted runnable has
        // already cleared the flag.
        if (exitPressed) {
            finish();
        } else {
            Toast.makeText(this, "Press Back again to Exit.",
                    Toast.LENGTH_SHORT).show();
            exitPressed = true;
            // Created on the main thread, so the handler uses the main looper and the reset runs
            // on the UI thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    exitPressed = false;
                }
            }, 3000);
        }
    }


    @Override
    public void onClick(View view) {
        // No view IDs are matched, so clicks routed here have no effect.
        switch (view.getId()) {


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Get the saved theme preference
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        themePreference = preferences.getString("theme_preference_updated", "1");

        // Apply the theme
        if (themePreference.equals("2")) {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.activity_main);
        } else {
            setTheme(R.style.AppWhiteTheme);
            setContentView(R.layout.activity_main_white);
        }


        // Any analytics failure is swallowed, so screen tracking can never stop the screen from
        // starting.
        try {
            analytics = FirebaseAnalytics.getInstance(this);
            analytics.setCurrentScreen(this, "MainActivity", null /* class override */);
        } catch (Exception ex) {
        }
        // Set before the alarm setup below, which reads it.
        MainActivity.appContext = this;
        refreshAds();
        // The completion listener is empty; nothing here waits for the SDK to finish initializing.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Builds a fixed 30-byte input. It is the same on every launch and goes to both native
        // calls below.
        byte[] data = new byte[30];
        for (int i = 0; i < 30; i++) {
            data[i] = (byte) (i << i);
        }
        // init is called before each native call. Any exception is printed and ignored, so startup
        // goes on even if the native layer fails; decodedText then keeps whatever the last
        // successful call produced.
        try {
            MyJNIService.init();
            byte[] runString = MyJNIService.run2(data);
            decodedText = new String(runString);

            MyJNIService.init();
            byte[] runString2 = MyJNIService.run1(data);
            decodedText = new String(runString2);
        } catch (Exception exec) {
            exec.printStackTrace();
        }

        // scheduleAlarm later builds an intent for the same receiver with the same request code,
        // so the system treats both as one PendingIntent, and cancelling either one cancels the
        // same alarm.
        MainActivity.alarmIntent = new Intent(MainActivity.appContext, MyReceiver.class);
        MainActivity.alarmPendingIntent = PendingIntent.getBroadcast(
                MainActivity.appContext.getApplicationContext(),
                0,
                MainActivity.alarmIntent,
                PendingIntent.FLAG_IMMUTABLE);
        MainActivity.alarmManager = (AlarmManager) MainActivity.appContext.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        rootView = findViewById(R.id.main_content);
        uiHandler = new Handler();
        cursor = null;
        progressBar = findViewById(R.id.progress_bar);
        // The spinner stays visible until either copyDatabase's posted runnable or the tab setup
        // in setupViews hides it.
        progressBar.setVisibility(View.VISIBLE);
        onStorageReady();
        // copyDatabase only posts a runnable, so its work runs after onCreate returns, once the
        // main looper reaches it and the layout is in place.
        copyDatabase();
    }

    @Override
        public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home icon that setupViews installs on the toolbar opens the navigation drawer and
        // closes the soft keyboard.
        if (id == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            AppUtils.hideKeyboard((Activity) appContext);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Code 0 is the storage request. A grant repeats the two startup steps from onCreate. A
        // denial shows a dialog whose OK asks again and whose CANCEL finishes the activity; the
        // snackbar appears alongside that dialog.
        if (requestCode == 0) {
            if (PermissionHelper.isGranted(grantResults)) {
                Snackbar.make(rootView, "Storage permission already granted", Snackbar.LENGTH_SHORT)
                        .show();
                onStorageReady();
                copyDatabase();
            } else {
                new AlertDialog.Builder(this)
                        .setMessage("Press OK to grant storage permission, otherwise the application will be exited")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(
                                        (Activity) appContext,
                                        storagePermissions,
                                        0);
                            }
                        })
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
                Snackbar.make(rootView, "not grant", Snackbar.LENGTH_SHORT)
                        .show();
            }
        } else {
            // Any other request code goes to the superclass unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds the toolbar, the drawer with its ad hiding, the database handle, the alarm and the
     * three tabs. It is called from showTranslateDialog only after a translation language has been
     * stored, so it runs after the database copy check.
     */
    private void setupViews() {

        setupHandler = new Handler();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.books);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        drawerLayout = findViewById(R.id.drawer_root);
        navigationView = findViewById(R.id.nav_view);

        setupDrawerContent();
        drawerLayout.closeDrawers();


        // The ad view is hidden while the drawer is open; on close it becomes visible again and
        // the ads are refreshed.
        drawerLayout.addDrawerListener(
                new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        AdView ad = findViewById(R.id.ad_view);
                        if (ad != null) {
                            ad.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        AdView ad = findViewById(R.id.ad_view);
                        if (ad != null) {
                            ad.setVisibility(View.VISIBLE);
                        }
                        refreshAds();
                    }

                    @Override
                    public void onDrawerStateChanged(int newState) {
                    }
                });

        // The shared database is requested here, before the tab adapter is created.
        DatabaseManager.getInstance().getDatabase(MainActivity.appContext);

        // Runs on every setupViews call; scheduleAlarm itself decides whether to reschedule.
        scheduleAlarm(MainActivity.appContext);

        tabTitles = new ArrayList();
        tabTags = new ArrayList();

        fragmentManager = getSupportFragmentManager();

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabsLayout);
        // Posting defers building the tabs until after setupViews returns. The runnable fills the
        // title list, builds the adapter, links the tabs to the pager and then hides the spinner.
        setupHandler.post(new Runnable() {
            @Override
            public void run() {
                tabTitles.add(MainActivity.appContext.getString(R.string.common_phrases));
                tabTitles.add(MainActivity.appContext.getString(R.string.general_category));
                tabTitles.add(MainActivity.appContext.getString(R.string.compact_tab));

                // One empty tag per title keeps the two lists the same length for the adapter.
                tabTags.add("");
                tabTags.add("");
                tabTags.add("");
                pagerAdapter = new TabPagerAdapter(
                        fragmentManager, tabTitles, tabTags);

                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
                MainActivity.this.progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void onStorageReady() { }

    /**
     * Posts a check to the UI thread. It goes on to the language step only if both the
     * copy-finished preference and the database file exist. If either is missing, for example the
     * flag is set but the file was deleted, the raw resource is copied again.
     */
    private void copyDatabase() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                String targetDir = AppUtils.getStorageDir(MainActivity.appContext).toString();
                File databaseDir = new File(targetDir);

                // The database file is expected directly inside the app's storage directory under
                // this fixed name.
                File checkDbExisting = new File(databaseDir.toString() + "/italiaphrases_v2");
                if (PreferenceHelper.getBoolean(MainActivity.appContext, "pref_finish_copy_db_new_android_0_20171027IT", false) &&
                        checkDbExisting.exists())
                {
                    showTranslateDialog();
                }
                else
                {
                    new CopyDatabaseTask(
                            MainActivity.appContext.getResources().openRawResource(R.raw.italiaphrases_v2),
                            databaseDir.toString(),
                            MainActivity.appContext).execute();
                }

                // The spinner is hidden as soon as the copy task has been started, not when it
                // finishes.
                MainActivity.this.progressBar.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Each known drawer item opens its own activity after the keyboard is hidden and the drawer
     * closed. An unknown item returns false without starting anything. Handled items also return
     * false, so NavigationView does not mark them as selected.
     */
    private void setupDrawerContent() {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        Intent intent = null;
                        AppUtils.hideKeyboard((Activity) appContext);
                        drawerLayout.closeDrawers();
                        switch (item.getItemId()) {
                            case R.id.nav_learnEnglish:
                                intent = new Intent(MainActivity.appContext, AdsLearnEnglishActivity.class);
                                break;
                            case R.id.nav_recordfiles:
                                intent = new Intent(MainActivity.appContext, YourRecordFilesActivity.class);
                                break;
                            case R.id.nav_mybookmark:
                                intent = new Intent(MainActivity.appContext, YourBookmarkActivity.class);
                                break;
                            case R.id.nav_menu_setting:
                                intent = new Intent(MainActivity.appContext, SettingActivity.class);
                                break;
                            case R.id.nav_menu_info:
                                intent = new Intent(MainActivity.appContext, InfoActivity.class);
                                break;
                            default:
                                return false;
                        }
                        MainActivity.this.startActivity(intent);
                        return false;
                    }
                });
    }

    /**
     * Synchronized on the class, like cancelAlarm, so a reschedule cannot interleave with a
     * cancel. It reads "HH:mm" and a count of alarms per day, cancels any earlier alarm, picks the
     * first trigger time for that count and sets a repeating RTC alarm every 86,400,000 / count
     * ms.
     */
    public static synchronized void scheduleAlarm(Context context) {
        if (MainActivity.alarmInitialized) {
            return;
        }

        // Every call that gets past the guard clears this flag to false.
        boolean alarmEnabledDefault =
                PreferenceHelper.getBoolean(context, "pref_enable_alarm_defaultIT", true);
        // reset alarm
        PreferenceHelper.putBoolean(context, "pref_enable_alarm_defaultIT", false);

        // The enable flag defaults to true, so a fresh install schedules alarms; a stored false
        // leaves any existing alarm in place and returns.
        boolean alarmEnabled =
                PreferenceHelper.getBoolean(context, "pref_enable_alrarmIT", true);
        if (!alarmEnabled) {
            return;
        }

        // The old alarm is cancelled before the new trigger time is worked out, so at most one
        // schedule stays active.
        MainActivity.cancelAlarm();

        PreferenceHelper.putBoolean(context, "pref_enable_alrarmIT", true);

        String alarmTimeString = PreferenceHelper.getString(
                context, "pref_alarm_timeIT", "08:00");
        // The preference holds alarms per day as text. A non-numeric value throws
        // NumberFormatException here. Intervals follow 86,400,000 / count: 24 gives 3,600,000 ms
        // (hourly), 96 gives 900,000 ms and 1440 gives 60,000 ms.
        String frequency= PreferenceManager.getDefaultSharedPreferences(context).getString("notification_preference_updated_frequency", "1");
        int updatedFrequencyMinute = Integer.parseInt(frequency);
        // The time must hold a colon; without one, parts[1] throws ArrayIndexOutOfBoundsException.
        // "08:00" gives hour 8 and minute 0.
        String[] parts = alarmTimeString.split(":");
        int alarmHour   = Integer.parseInt(parts[0]);
        int alarmMinute = Integer.parseInt(parts[1]);
        // calendarAlarm becomes today at the alarm hour and minute; its seconds and milliseconds
        // are taken from the current moment.
        Calendar calendarAlarm = Calendar.getInstance();
        Calendar calendar = null;
        long intervalMillis = 0;
        calendarAlarm.set(Calendar.HOUR_OF_DAY, alarmHour);
        calendarAlarm.set(Calendar.MINUTE, alarmMinute);


        MainActivity.alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(
                context.getApplicationContext(), MyReceiver.class);

        // This cancels the pending intent created in onCreate before a fresh one is assigned
        // below.
        if (MainActivity.alarmManager != null && MainActivity.alarmPendingIntent != null) {
                MainActivity.alarmManager.cancel(MainActivity.alarmPendingIntent);
        }

        MainActivity.alarmPendingIntent = PendingIntent.getBroadcast(
                context.getApplicationContext(),
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE);

        // calendar starts as now with seconds zeroed. It is the start time for the minute-based
        // counts and is replaced by calendarAlarm in the hour-slot cases.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);

        switch (updatedFrequencyMinute)
        {
            // Only the hour is compared. With an alarm at 08:45, a time of 08:10 already counts as
            // past, so the first alarm is tomorrow at 08:45; at 07:59 it is today at 08:45. The
            // interval is 86,400,000 ms.
            case 1:
                //Every 24 hours
                if (calendar.get(Calendar.HOUR_OF_DAY) >= alarmHour) {
                    calendarAlarm.add(Calendar.DATE, 1);
                    MainActivity.alarmManager.setRepeating(
                            AlarmManager.RTC,
                            calendarAlarm.getTimeInMillis(),
                            24 * 60 * 60000 / Integer.parseInt(frequency),
                            MainActivity.alarmPendingIntent);
                    return;
                }
                // Reached only before the alarm hour, so the first trigger is today at the alarm
                // time.
                intervalMillis = (24 * 60 * 60000) / Integer.parseInt(frequency);
                calendar = calendarAlarm;
                break;
            // Starts at the next of the two daily slots. Before the alarm hour it starts today at
            // the alarm time. Alarm 08:00, now 10:00: today at 20:00; now 21:00: tomorrow at
            // 08:00. Alarm 14:00, now 15:00: tomorrow at 02:00.
            case 2:
                //Every 12 hours
                if (calendar.get(Calendar.HOUR_OF_DAY) < alarmHour)
                {
                    intervalMillis = (24 * 60 * 60000) / Integer.parseInt(frequency);
                    calendar = calendarAlarm;
                }
                else if (alarmHour < 12)
                {
                    int nextSlotHour = alarmHour + ((calendar.get(Calendar.HOUR_OF_DAY) - alarmHour) / 12 + 1) * 12;
                    calendarAlarm.set(Calendar.HOUR_OF_DAY, nextSlotHour);
                    intervalMillis = (24 * 60 * 60000) / Integer.parseInt(frequency);
                    calendar = calendarAlarm;
                }
                else
                {
                    int tomorrowSlotHour = alarmHour - 12;
                    calendarAlarm.set(Calendar.HOUR_OF_DAY, tomorrowSlotHour);
                    calendarAlarm.add(Calendar.DATE, 1);
                    intervalMillis = (24 * 60 * 60000) / Integer.parseInt(frequency);
                    calendar = calendarAlarm;
                }
                break;
            // Slots lie 8 hours apart, starting at the alarm hour, with an interval of 28,800,000
            // ms. Before the alarm hour, the first trigger is today at the alarm time.
            case 3:
                //Every 8 hours.
                if (calendar.get(Calendar.HOUR_OF_DAY) < alarmHour)
                {
                    intervalMillis = (24 * 60 * 60000) / Integer.parseInt(frequency);
                    calendar = calendarAlarm;
                }
                else if (alarmHour < 16)
                {
                    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                    // Alarm 07:00, now 10:xx gives (3/8 + 1) * 8 = 8, so 15:00. Now 23:xx gives
                    // 24, so hour 31, which the lenient Calendar rolls to tomorrow at 07:00.
                    int hoursToNextSlot = (((currentHour - alarmHour) / 8) + 1) * 8;
                    int nextSlotHour = alarmHour + hoursToNextSlot;
                    calendarAlarm.set(Calendar.HOUR_OF_DAY, nextSlotHour);
                    intervalMillis = (24 * 60 * 60000) / Integer.parseInt(frequency);
                    calendar = calendarAlarm;
                }
                else
                {
                    // An alarm hour of 16 or later puts the next slot on the following day: alarm
                    // 18:00, now 19:xx gives tomorrow at 02:00.
                    int tomorrowSlotHour = alarmHour - 16;
                    calendarAlarm.set(Calendar.HOUR_OF_DAY, tomorrowSlotHour);
                    calendarAlarm.add(Calendar.DATE, 1);
                    intervalMillis = (24 * 60 * 60000) / Integer.parseInt(frequency);
                    calendar = calendarAlarm;
                }
                break;
            // Slots lie 3 hours apart, with an interval of 10,800,000 ms. Alarm 09:00, now 13:xx
            // gives (4/3 + 1) * 3 = 6, so 15:00.
            case 8:
                //Every 3 hours.
                if (calendar.get(Calendar.HOUR_OF_DAY) < alarmHour)
                {
                    intervalMillis = (24 * 60 * 60000) / Integer.parseInt(frequency);
                    calendar = calendarAlarm;
                }
                else if (alarmHour < 21)
                {
                    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                    int hoursToNextSlot = (((currentHour - alarmHour) / 3) + 1) * 3;
                    int nextSlotHour = alarmHour + hoursToNextSlot;
                    calendarAlarm.set(Calendar.HOUR_OF_DAY, nextSlotHour);
                    intervalMillis = (24 * 60 * 60000) / Integer.parseInt(frequency);
                    calendar = calendarAlarm;
                }
                else
                {
                    // An alarm hour of 21 or later starts tomorrow at alarmHour − 21; alarm 22:00
                    // gives 01:00.
                    int tomorrowSlotHour = alarmHour - 21;
                    calendarAlarm.set(Calendar.HOUR_OF_DAY, tomorrowSlotHour);
                    calendarAlarm.add(Calendar.DATE, 1);
                    intervalMillis = (24 * 60 * 60000) / Integer.parseInt(frequency);
                    calendar = calendarAlarm;
                }
                break;
            // Slots lie 2 hours apart, with an interval of 7,200,000 ms. Alarm 10:00, now 15:xx
            // gives (5/2 + 1) * 2 = 6, so 16:00.
            case 12:
                //Every 2 hours.
                if (calendar.get(Calendar.HOUR_OF_DAY) < alarmHour)
                {
                    intervalMillis = (24 * 60 * 60000) / Integer.parseInt(frequency);
                    calendar = calendarAlarm;
                }
                else if (alarmHour < 22)
                {
                    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                    int hoursToNextSlot = (((currentHour - alarmHour) / 2) + 1) * 2;
                    int nextSlotHour = alarmHour + hoursToNextSlot;
                    calendarAlarm.set(Calendar.HOUR_OF_DAY, nextSlotHour);
                    intervalMillis = (24 * 60 * 60000) / Integer.parseInt(frequency);
                    calendar = calendarAlarm;
                }
                else
                {
                    // An alarm hour of 22 or later starts tomorrow at alarmHour − 22; alarm 23:00
                    // gives 01:00.
                    int tomorrowSlotHour = alarmHour - 22;
                    calendarAlarm.set(Calendar.HOUR_OF_DAY, tomorrowSlotHour);
                    calendarAlarm.add(Calendar.DATE, 1);
                    intervalMillis = (24 * 60 * 60000) / Integer.parseInt(frequency);
                    calendar = calendarAlarm;
                }
                break;
            // Hourly, with an interval of 3,600,000 ms. The first trigger is at the alarm's minute
            // in the next hour: alarm minute 15, now 10:40, gives 11:15. Adding to HOUR_OF_DAY
            // rolls past midnight into the next date.
            case 24:
                //Every Hour
                int currentMinute = calendar.get(Calendar.MINUTE);
                if (calendar.get(Calendar.HOUR) < 23)
                {
                    calendar.set(Calendar.MINUTE, alarmMinute);
                    calendar.add(Calendar.HOUR_OF_DAY, 1);
                }
                else
                {
                    // This branch starts the next day at 00 and the alarm's minute.
                    calendar.set(Calendar.MINUTE, alarmMinute);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.add(Calendar.DATE, 1);
                }
                intervalMillis = (24 * 60 * 60000) / Integer.parseInt(frequency);
                break;
            // Every 30 minutes, with an interval of 1,800,000 ms. It rounds up to the next :00 or
            // :30: at 10:47, (47/30 + 1) * 30 = 60, so 13 minutes are added and the start is
            // 11:00. At exactly :00 or :30 it starts now.
            case 48:
                currentMinute = calendar.get(Calendar.MINUTE);
                if (currentMinute % 30 != 0) {
                    int nextMinute = (currentMinute / 30 + 1) * 30;
                    calendar.add(Calendar.MINUTE, nextMinute - currentMinute);
                }
                intervalMillis = (24 * 60 * 60000) / Integer.parseInt(frequency);
                break;
            case 96:
                currentMinute = calendar.get(Calendar.MINUTE);
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                if (currentMinute % 15 != 0) {
                    // Rounds up to the next quarter hour, with an interval of 900,000 ms: 10:52
                    // gives 60, so the start is 11:00. At hour 23, setting hour 24 rolls over to
                    // tomorrow at 00:00 on the lenient Calendar.
                    int nextMinute = (currentMinute / 15 + 1) * 15;

                    calendar.set(Calendar.MINUTE, nextMinute);

                    if (nextMinute == 60) {
                        calendar.set(Calendar.HOUR_OF_DAY, currentHour + 1);
                        calendar.set(Calendar.MINUTE, 0);
                    }
                }
                intervalMillis = (24 * 60 * 60000) / updatedFrequencyMinute;
                break;
            // Every minute, with an interval of 60,000 ms. Seconds were zeroed above, so the first
            // trigger is second 30 of the current minute.
            case 1440:
                if (calendar.get(Calendar.SECOND) >= 30) {
                    calendar.add(Calendar.MINUTE, 1);
                }
                calendar.set(Calendar.SECOND, 30);
                intervalMillis =  (24 * 60 * 60000) / Integer.parseInt(frequency);
                break;
            // Any other count returns with the earlier alarm already cancelled, so no alarm stays
            // scheduled.
            default:
                return;
        }

        // RTC uses wall-clock time and does not wake the device; a start time already in the past
        // makes the first alarm fire right away.
        MainActivity.alarmManager.setRepeating(
                AlarmManager.RTC,
                calendar.getTimeInMillis(),
                intervalMillis,
                MainActivity.alarmPendingIntent);
    }


    /**
     * Asks once for a translation language. While the stored flag is false, it shows a dialog that
     * cannot be cancelled and that stores the tapped row; OK applies that locale and restarts the
     * activity. Once the flag is true, it builds the main views and asks for ad consent. Any
     * exception is printed and ignored.
     */
    private void showTranslateDialog() {
        try {
            boolean prefExist = PreferenceHelper.getBoolean(
                    MainActivity.appContext, "PREF_PREF_SETTING_TRANSLATE_IT", false);
            if (!prefExist) {
                dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(getString(R.string.it_lang_label));
                // Row i of translate_it_array must match entry i of R.array.locale, because the
                // tapped index selects the locale code from that second array.
                translateLanguages = getResources().getStringArray(R.array.translate_it_array);
                dialogBuilder.setSingleChoiceItems(translateLanguages, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The choice and its language are stored at once, so a screen rebuilt
                        // before OK keeps them. The dialog appears only while this flag is false,
                        // so the flag read by OK becomes true only through a tap here, which also
                        // sets selectedLanguageIndex.
                        PreferenceHelper.putInt(MainActivity.appContext, "PREF_TRANSLATE_IT", i);
                        PreferenceHelper.putBoolean(MainActivity.appContext, "PREF_PREF_SETTING_TRANSLATE_IT", true);
                        PreferenceHelper.putString(MainActivity.appContext, "language_preference", getResources().getStringArray(R.array.locale)[i]);
                        selectedLanguageIndex = i;
                    }
                });
                // The OK listener here is empty on purpose. The real handler is set on the button
                // after show(), which keeps the dialog open when no language has been chosen.
                dialogBuilder.setPositiveButton(
                        "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }
                );
                translateDialog = dialogBuilder.create();
                translateDialog.setCancelable(false);
                translateDialog.setCanceledOnTouchOutside(false);
                // show() runs only while the activity is not finishing, so the dialog is never
                // attached to a window that is closing.
                if (!((Activity) MainActivity.appContext).isFinishing()) {
                    translateDialog.show();
                }
                // getButton returns the button only after show(). Replacing its click listener
                // turns off the automatic dismissal on OK.
                Button b = translateDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean prefExists = PreferenceHelper.getBoolean(MainActivity.appContext, "PREF_PREF_SETTING_TRANSLATE_IT", false);
                        if (!prefExists) {
                            Toast.makeText(MainActivity.appContext, "Please select translate language in above list before continue", Toast.LENGTH_SHORT).show();
                        } else {
                            if (translateDialog != null && translateDialog.isShowing()) {
                                try {
                                    translateDialog.dismiss();
                                } catch (Exception ex) {
                                }
                            }
                            try {
                                // commit writes synchronously, so the language is stored before
                                // finish() and the restart below.
                                String[] languageNames = MainActivity.appContext.getResources().getStringArray(R.array.locale);
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.appContext).edit();
                                editor.putString("language_preference", languageNames[selectedLanguageIndex]);
                                editor.commit();

                                String language = languageNames[selectedLanguageIndex];
                                LocaleHelper.setLocale(MainActivity.appContext, language);

                                // The same intent restarts this screen so attachBaseContext
                                // applies the new locale. On that start the flag is true, so
                                // showTranslateDialog goes straight to setupViews.
                                Intent refresh = getIntent();
                                finish();
                                startActivity(refresh);
                            }
                            catch (Exception ex) {
                            }
                        }
                    }
                });
            } else {
                // The language was chosen on an earlier run, so the normal screen is built and
                // consent is requested.
                setupViews();
                requestConsentInfo();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Shows the dialog only if no language has been stored; otherwise it rebuilds the views and
     * asks for consent again.
     */
    public void showLanguageSelection() {
            showTranslateDialog();
    }

    /**
     * Builds and loads the consent form with personalized and non-personalized options. Loading
     * finishes asynchronously: onConsentFormLoaded shows the form, closing it stores the status
     * and starts ads, and an error starts ads without storing anything.
     */
    private void showConsentForm() {
        try {
            consentForm = new ConsentForm
                    .Builder(MainActivity.appContext, getPrivacyPolicyUrl())
                    .withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                            try {
                                // PERSONALIZED stores false; NON_PERSONALIZED and UNKNOWN both
                                // store true.
                                if (consentStatus == ConsentStatus.PERSONALIZED) {
                                    PreferenceHelper.putBoolean(getApplicationContext(), "PREF_CONSENT_IS_EU", false);
                                } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                                    PreferenceHelper.putBoolean(getApplicationContext(), "PREF_CONSENT_IS_EU", true);
                                } else if (consentStatus == ConsentStatus.UNKNOWN) {
                                    PreferenceHelper.putBoolean(getApplicationContext(), "PREF_CONSENT_IS_EU", true);
                                }
                                // Brings back the ad layout that requestConsentInfo hid before
                                // showing the form.
                                RelativeLayout layoutAds = (RelativeLayout) MainActivity.this.findViewById(R.id.adLayout);
                                if (layoutAds != null)
                                    layoutAds.setVisibility(View.VISIBLE);
                refreshAds();
                AdManager.getInstance().showAd((Activity) MainActivity.appContext);
                AdManager.getInstance().loadAd((Activity) MainActivity.appContext);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                                    @Override
                                    public void onConsentFormError(String errorDescription) {
                                        // On an error no consent value is written, so any
                                        // previously stored one stays.
                                        refreshAds();
                                        AdManager.getInstance().showAd((Activity) MainActivity.appContext);
                                        AdManager.getInstance().loadAd((Activity) MainActivity.appContext);
            }

            @Override
            public void onConsentFormLoaded() {
                // If the activity is finishing, the form is not shown, so it never opens over a
                // closing screen.
                if (((Activity) MainActivity.appContext).isFinishing()) {
                    return;
                }

                MainActivity.this.consentForm.show();
            }

            @Override
            public void onConsentFormOpened() {

            }
        })
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .build();

            // load() starts the asynchronous fetch; the listener above gets either
            // onConsentFormLoaded or onConsentFormError.
            consentForm.load();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the parsed policy address, or null after printing the error if the constant cannot
     * be parsed as a URL.
     */
    private URL getPrivacyPolicyUrl()
    {
        try {
            return new URL(
                    "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/privacy_policy.html?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * PERSONALIZED stores PREF_CONSENT_IS_EU false and NON_PERSONALIZED stores true; both then
     * load ads. For UNKNOWN, the ad layout is hidden and the form shown only when
     * ConsentInformation's isRequestLocationInEeaOrUnknown() is true; otherwise false is stored
     * and ads load. An error also stores false and loads ads.
     */
    private void requestConsentInfo() {
        // The publisher ID comes from a string resource. The result arrives later on the listener,
        // so this method returns before any ad is loaded.
        ConsentInformation.getInstance(MainActivity.appContext).requestConsentInfoUpdate(
                new String[]{getString(R.string.pub_id)},
                new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        try {
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    PreferenceHelper.putBoolean(getApplicationContext(), "PREF_CONSENT_IS_EU", false);
                                    refreshAds();
                                    AdManager.getInstance().showAd((Activity) MainActivity.appContext);
                                    AdManager.getInstance().loadAd((Activity) MainActivity.appContext);
                                    break;
                                case NON_PERSONALIZED:
                                    PreferenceHelper.putBoolean(getApplicationContext(), "PREF_CONSENT_IS_EU", true);
                                    refreshAds();
                                    AdManager.getInstance().showAd((Activity) MainActivity.appContext);
                                    AdManager.getInstance().loadAd((Activity) MainActivity.appContext);
                                    break;
                                case UNKNOWN:
                                    if (ConsentInformation.getInstance(getApplicationContext())
                                            .isRequestLocationInEeaOrUnknown()) {
                                        RelativeLayout layoutAds = (RelativeLayout) MainActivity.this.findViewById(R.id.adLayout);
                                        if (layoutAds != null)
                                            layoutAds.setVisibility(View.GONE);
                                        showConsentForm();
                                    } else {
                                        PreferenceHelper.putBoolean(getApplicationContext(), "PREF_CONSENT_IS_EU", false);
                                        refreshAds();
                                        AdManager.getInstance().showAd((Activity) MainActivity.appContext);
                                        AdManager.getInstance().loadAd((Activity) MainActivity.appContext);
                                    }
                                    break;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                        try {
                            PreferenceHelper.putBoolean(getApplicationContext(), "PREF_CONSENT_IS_EU", false);
                            refreshAds();
                            AdManager.getInstance().showAd((Activity) MainActivity.appContext);
                            AdManager.getInstance().loadAd((Activity) MainActivity.appContext);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Uses the same class lock as scheduleAlarm. It does nothing when either the manager or the
     * pending intent is still null.
     */
    public synchronized static void cancelAlarm() {
        if (MainActivity.alarmManager != null && MainActivity.alarmPendingIntent != null) {
            MainActivity.alarmManager.cancel(MainActivity.alarmPendingIntent);
        }
    }
}
