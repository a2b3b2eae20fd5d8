/*
 * Checks the reminder alarm that MainActivity.scheduleAlarm sets for each stored frequency and
 * start time, as seen by Robolectric's shadow alarm manager. schedule moves the default time zone
 * so the local clock reads a chosen time, stores the two preferences and calls the scheduler.
 * local then turns a trigger time back into a local day and clock time, using the same offset that
 * schedule left in the field. Within a test the shadow manager keeps what earlier calls set, so
 * each check also shows what the previous call left behind.
 */
package com.bratedex.app.italianphrases.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.bratedex.app.italianphrases.Alarm.MyReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import util.PreferenceHelper;

/**
 * MainActivity.scheduleAlarm reads the wall clock through Calendar; each case sets the default
 * time zone so that the local clock reads the wanted time now (at hh:mm:10).
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderScheduleTest {
    private static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    private final TimeZone savedZone = TimeZone.getDefault();
    private Context context;
    private ShadowAlarmManager alarms;
    /**
     * Zone offset in ms set by the last schedule call; local must use the same value or the times
     * it reads are shifted.
     */
    private int offset;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // These statics outlive a single case, so they are cleared before scheduleAlarm runs and
        // hold no manager or intent from before.
        MainActivity.alarmManager = null;
        MainActivity.alarmPendingIntent = null;
        assertFalse(MainActivity.alarmInitialized);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    private void schedule(String frequency, String alarmTime, String now) {
        String[] hm = now.split(":");
        // Milliseconds into the day of the wanted local time plus 10 s; "07:30" gives 27,010,000.
        long target = Long.parseLong(hm[0]) * HOUR + Long.parseLong(hm[1]) * MINUTE + 10000;
        // The time is folded into [0, DAY), and 12 h or more becomes negative, so the offset stays
        // within -12 h to +12 h. Example: if UTC now reads 20:00:00, the diff for 07:30:10 is
        // 41,410,000 (11 h 30 m 10 s). That is under 12 h, so it is kept, and the local clock
        // reads 07:30:10 on the next UTC day.
        long diff = Math.floorMod(target - System.currentTimeMillis(), DAY);
        offset = (int) (diff >= DAY / 2 ? diff - DAY : diff);
        TimeZone.setDefault(new SimpleTimeZone(offset, "Test"));
        PreferenceHelper.putString(context, "notification_preference_updated_frequency", frequency);
        PreferenceHelper.putString(context, "pref_alarm_timeIT", alarmTime);
        MainActivity.scheduleAlarm(context);
    }

    /** "days-from-today HH:mm" of a time on the local clock. */
    private String local(long time) {
        // Days are counted on the local clock (UTC plus offset), so 0 is the local today and 1 is
        // tomorrow.
        long today = Math.floorDiv(System.currentTimeMillis() + offset, DAY);
        long t = time + offset;
        return String.format("%d %02d:%02d", Math.floorDiv(t, DAY) - today,
                Math.floorMod(t, DAY) / HOUR, Math.floorMod(t, HOUR) / MINUTE);
    }

    @Test
    public void eachFrequencyStartsAtItsNextSlotAndRepeatsAtItsInterval() {
        // The interval is 1440 minutes divided by the frequency. Example: frequency 2 from 14:00
        // has slots 14:00 and 02:00, so at 15:00 the first alarm is 02:00 tomorrow. A slot on the
        // current minute, such as 10:30 for 48, still counts as today's.
        String[][] cases = {
                // frequency, alarm time, now, first alarm (days from today, time), interval in minutes
                {"1", "8:00", "07:30", "0 08:00", "1440"},
                {"1", "8:00", "08:30", "1 08:00", "1440"},
                {"2", "8:00", "07:30", "0 08:00", "720"},
                {"2", "8:00", "10:00", "0 20:00", "720"},
                {"2", "14:00", "15:00", "1 02:00", "720"},
                {"3", "8:00", "07:30", "0 08:00", "480"},
                {"3", "13:00", "15:00", "0 21:00", "480"},
                {"3", "20:00", "21:00", "1 04:00", "480"},
                {"8", "8:00", "07:30", "0 08:00", "180"},
                {"8", "8:00", "13:00", "0 14:00", "180"},
                {"8", "20:00", "23:00", "1 02:00", "180"},
                {"8", "22:00", "22:30", "1 01:00", "180"},
                {"12", "8:00", "07:30", "0 08:00", "120"},
                {"12", "8:00", "10:00", "0 12:00", "120"},
                {"12", "9:00", "14:30", "0 15:00", "120"},
                {"24", "8:45", "10:17", "0 11:45", "60"},
                {"48", "8:00", "10:17", "0 10:30", "30"},
                {"48", "8:00", "10:47", "0 11:00", "30"},
                {"48", "8:00", "10:30", "0 10:30", "30"},
                {"96", "8:00", "10:07", "0 10:15", "15"},
                {"96", "8:00", "10:52", "0 11:00", "15"},
                {"1440", "8:00", "10:17", "0 10:17", "1"},
        };
        // Each case schedules over the last one and must leave exactly one alarm, so every call
        // replaces the earlier alarm.
        for (String[] c : cases) {
            schedule(c[0], c[1], c[2]);
            String label = Arrays.toString(c);
            assertEquals(label, 1, alarms.getScheduledAlarms().size());
            ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            assertEquals(label, c[3], local(alarm.getTriggerAtMs()));
            assertEquals(label, Long.parseLong(c[4]) * MINUTE, alarm.getIntervalMs());
            assertEquals(label, AlarmManager.RTC, alarm.getType());
        }
        // After the loop the alarm left is the frequency-1440 case, so these last checks are made
        // on it.
        assertEquals(MyReceiver.class.getName(),
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        // On the minute cadence the alarm fires at second 30.
        assertEquals(30, Math.floorMod(alarms.peekNextScheduledAlarm().getTriggerAtMs() + offset, MINUTE) / 1000);
    }

    @Test
    public void unknownFrequencyAndDisabledReminderSetNone() {
        // The three steps share one preference store. Off sets nothing, on sets one, and the
        // unknown frequency "5" then leaves none, so it also removes the alarm set just before.
        PreferenceHelper.putBoolean(context, "pref_enable_alrarmIT", false);
        schedule("1", "8:00", "07:30");
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        PreferenceHelper.putBoolean(context, "pref_enable_alrarmIT", true);
        schedule("1", "8:00", "07:30");
        assertEquals(1, alarms.getScheduledAlarms().size());
        schedule("5", "8:00", "07:30");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
