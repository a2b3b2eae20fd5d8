/*
 * Robolectric tests of MainActivity's startup paths: the first-run database copy and language
 * dialog, the tabbed screen with its drawer, the ad consent result stored in preferences, exit on
 * a double back press, and the storage permission answers. setUp makes the AsyncTask executor run
 * inline and resets ConsentInformation to personalized, outside the EEA and with no error; each
 * test changes this before it launches. Tests that skip the first run install the test database
 * first. launch idles the main looper after setup, so the copy result and any dialog are in place
 * before the assertions run.
 */
package com.bratedex.app.italianphrases.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.bratedex.app.italianphrases.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import testutil.TestDatabase;
import util.AppUtils;
import util.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The permissions passed to each result callback; the denial path is expected to ask for this
     * same pair again.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Context context;
    /**
     * Obtained from the same application context the activity uses, so the status and error set on
     * it here are what the activity reads at launch.
     */
    private ConsentInformation consent;
    /**
     * Saved in setUp and restored in tearDown, so a language change in one test does not carry
     * into the next.
     */
    private Locale locale;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        locale = Locale.getDefault();
        // The copy runs on this thread; its result still arrives through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        consent = ConsentInformation.getInstance(context);
        consent.setConsentStatus(ConsentStatus.PERSONALIZED);
        consent.setInEeaOrUnknown(false);
        consent.setError(null);
    }

    @After
    public void tearDown() {
        TestDatabase.close();
        // Puts back the default Locale saved in setUp.
        Locale.setDefault(locale);
    }

    private MainActivity launch() {
        // Each call builds a new activity, so a test can launch several times in a row.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click runs the work the click posts, such as a restart or a permission
        // request, before the test reads the results.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void firstLaunchCopiesDatabaseAndLanguageChoiceRestarts() {
        // No test database is installed here, so the activity takes the first-run path: it copies
        // the database, sets the copy preference and shows the language dialog while the pager
        // still has no adapter.
        MainActivity activity = launch();

        assertTrue(new File(AppUtils.getStorageDir(context), AppUtils.DATABASE_NAME).length() > 0);
        assertTrue(PreferenceHelper.getBoolean(context, "pref_finish_copy_db_new_android_0_20171027IT", false));
        assertNull(((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // OK without a choice only asks for one.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Please select translate language in above list before continue",
                ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Choosing item 2 stores 2 under PREF_TRANSLATE_IT and "fr" as the language preference. OK
        // then closes the dialog, finishes the activity and starts MainActivity again.
        shadowOf(dialog).clickOnItem(2);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, PreferenceHelper.getInt(context, "PREF_TRANSLATE_IT", -1));
        assertEquals("fr", PreferenceHelper.getString(context, "language_preference", null));
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchShowsTabsAndDrawerOpensScreens() throws Exception {
        TestDatabase.install(context);
        MainActivity activity = launch();

        // Once a database is present, no dialog appears, the pager and tab layout each have three
        // pages, the progress bar is hidden and at least one alarm is scheduled.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabsLayout)).getTabCount());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // The home button opens the drawer; the banner hides while it is open.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_root);
        View banner = activity.findViewById(R.id.ad_view);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        for (int i = 0; i < 50; i++) { // Robolectric draws no frames: step the slide here
            // 50 steps of 20 ms give the drawer one second of looper time. After each step,
            // computeScroll moves its scroller on by that step.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(View.GONE, banner.getVisibility());
        // Passing false closes the drawer without animation, so the banner's return can be checked
        // at once.
        drawer.closeDrawer(GravityCompat.START, false);
        assertEquals(View.VISIBLE, banner.getVisibility());

        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // items and screens are parallel arrays: the menu item at index i must start the screen
        // class at index i.
        int[] items = {R.id.nav_learnEnglish, R.id.nav_recordfiles, R.id.nav_mybookmark,
                R.id.nav_menu_setting, R.id.nav_menu_info};
        Class<?>[] screens = {AdsLearnEnglishActivity.class, YourRecordFilesActivity.class,
                YourBookmarkActivity.class, SettingActivity.class, InfoActivity.class};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void consentAnswersStoreWhetherAdsAreNonPersonalized() throws Exception {
        TestDatabase.install(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Each row is {consent status, error, expected PREF_CONSENT_IS_EU}. Non-personalized
        // consent stores true. Personalized consent, unknown consent outside the EEA, and any
        // error (even with non-personalized status) store false.
        Object[][] cases = {
                {ConsentStatus.PERSONALIZED, null, false},
                {ConsentStatus.NON_PERSONALIZED, null, true},
                {ConsentStatus.UNKNOWN, null, false}, // outside the EEA
                {ConsentStatus.NON_PERSONALIZED, "offline", false}};
        for (Object[] c : cases) {
            // The key is removed and committed synchronously before each launch, so the contains
            // check proves that this launch wrote it.
            prefs.edit().remove("PREF_CONSENT_IS_EU").commit();
            consent.setConsentStatus((ConsentStatus) c[0]);
            consent.setError((String) c[1]);
            launch();
            assertTrue(prefs.contains("PREF_CONSENT_IS_EU"));
            assertEquals(c[2], prefs.getBoolean("PREF_CONSENT_IS_EU", false));
        }
    }

    @Test
    public void unknownConsentInEeaHidesAdsUntilTheFormCloses() throws Exception {
        TestDatabase.install(context);
        consent.setConsentStatus(ConsentStatus.UNKNOWN);
        // With unknown consent inside the EEA, the activity shows the consent form and keeps the
        // ad layout hidden until the form is answered.
        consent.setInEeaOrUnknown(true);
        MainActivity activity = launch();

        View adLayout = activity.findViewById(R.id.adLayout);
        assertEquals(View.GONE, adLayout.getVisibility());
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());

        press(form, AlertDialog.BUTTON_NEGATIVE); // non-personalized
        assertTrue(PreferenceHelper.getBoolean(context, "PREF_CONSENT_IS_EU", false));
        // The ad layout only comes back after the answer has been stored.
        assertEquals(View.VISIBLE, adLayout.getVisibility());
    }

    @Test
    public void backTwiceWithinThreeSecondsFinishes() throws Exception {
        TestDatabase.install(context);
        MainActivity activity = launch();

        activity.onBackPressed();
        // Timing: the first press shows the toast. A press 3.1 s later is outside the window, so
        // it only shows a second toast. A press 2 s after that is inside the new window and
        // finishes the activity.
        assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storagePermissionGrantRepeatsStartupDenialAsksAgainOrExits() throws Exception {
        TestDatabase.install(context);
        MainActivity activity = launch();

        // A grant runs the startup steps again, the consent request among them.
        consent.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        activity.onRequestPermissionsResult(0, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idle();
        assertTrue(PreferenceHelper.getBoolean(context, "PREF_CONSENT_IS_EU", false));

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // After a denial the activity shows a dialog. Its positive button asks again for the same
        // permissions with request code 0 and leaves the activity running.
        activity.onRequestPermissionsResult(0, STORAGE, denied);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        assertFalse(activity.isFinishing());

        activity.onRequestPermissionsResult(0, STORAGE, denied);
        // On a second denial, the negative button finishes the activity.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
