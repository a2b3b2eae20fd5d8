/*
 * Drives the settings screen and checks what each preference change does. The theme value lands
 * where PreferenceHelper reads it. A reminder frequency or time reschedules the alarm in the
 * shadow alarm manager, a time not in H:mm form is refused, and switching the reminder off cancels
 * it. typeReminderTime enters the time through the preference's own dialog, as a user would.
 */
package com.bratedex.app.italianphrases.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import util.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Test
    public void settingsStoreTheThemeAndRescheduleOrCancelTheReminder() {
        Context context = RuntimeEnvironment.getApplication();
        // Cleared so no manager or pending intent from earlier cases is left in these statics when
        // the settings schedule.
        MainActivity.alarmManager = null;
        MainActivity.alarmPendingIntent = null;
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The settings fragment fills the activity's content container, so it is found by
        // android.R.id.content.
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(android.R.id.content);

        ((ListPreference) settings.findPreference("theme_preference_updated")).setValue("2");
        assertEquals("2", PreferenceHelper.getString(context, "theme_preference_updated", "1"));

        ((ListPreference) settings.findPreference("notification_preference_updated_frequency")).setValue("24");
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Frequency 24 means hourly: 1440 / 24 = 60 minutes, or 3,600,000 ms.
        assertEquals(60 * 60000L, alarms.peekNextScheduledAlarm().getIntervalMs());
        typeReminderTime(settings, "9:45");
        // Calendar.getInstance uses the default zone, so the minute read is the local minute of
        // the time typed.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(45, start.get(Calendar.MINUTE));

        // A time that is not H:mm is refused: the stored time and the alarm stay.
        ShadowAlarmManager.ScheduledAlarm before = alarms.peekNextScheduledAlarm();
        typeReminderTime(settings, "8.30");
        assertEquals("9:45", PreferenceHelper.getString(context, "pref_alarm_timeIT", ""));
        assertEquals("9:45", ((EditTextPreference) settings.findPreference("pref_alarm_timeIT")).getText());
        // assertSame shows the alarm object is the same one as before, so no new alarm replaced
        // it.
        assertSame(before, alarms.peekNextScheduledAlarm());

        // Clicking the switch preference turns it off, which must leave no alarm.
        settings.findPreference("pref_enable_alrarmIT").performClick();
        assertFalse(PreferenceHelper.getBoolean(context, "pref_enable_alrarmIT", true));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /** Types the reminder time in its dialog and presses OK. */
    private static void typeReminderTime(PreferenceFragmentCompat settings, String time) {
        settings.findPreference("pref_alarm_timeIT").performClick();
        // The dialog appears through a fragment transaction, so the looper runs before it is
        // looked up by the tag the androidx preference library uses.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) settings.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ((EditText) dialog.getDialog().findViewById(android.R.id.edit)).setText(time);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again runs any work posted after OK before the caller checks the stored time and
        // the alarm.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
