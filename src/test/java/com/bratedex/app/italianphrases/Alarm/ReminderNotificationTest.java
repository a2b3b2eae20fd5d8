/*
 * Checks that the reminder receiver posts exactly one notification whose title and text are the
 * Italian phrase and its French translation from the database row the notification names. It then
 * checks that opening that notification's intent shows the same pair on screen. The phrase id is
 * the thread through the test: it is taken from the content intent, used to query the expected
 * strings, and carried by the same intent into the activity. setUp copies the bundled database and
 * first-launch preferences before each test, and tearDown closes the shared connection so the next
 * test opens its own copy.
 */
package com.bratedex.app.italianphrases.Alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bratedex.app.italianphrases.Activity.ShowPhraseActivityViewpagerFromNotification;
import com.bratedex.app.italianphrases.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import testutil.TestDatabase;
import util.DatabaseManager;
import util.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class ReminderNotificationTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestDatabase.install(context);
    }

    @After
    public void tearDown() {
        TestDatabase.close();
    }

    @Test
    public void alarmPostsAPhraseThatOpensOnItsOwnScreen() {
        // Replaces the "en" that TestDatabase.install stores, so the expected translation below is
        // read from the fr column.
        PreferenceHelper.putString(context, "language_preference", "fr");
        new MyReceiver().onReceive(context, new Intent(context, MyReceiver.class));

        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        // The saved intent inside the content PendingIntent is the one a tap on the notification
        // would launch.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ShowPhraseActivityViewpagerFromNotification.class.getName(), open.getComponent().getClassName());
        // If the extra is missing, id 0 is queried instead.
        int id = open.getIntExtra("VERB_ID", 0);
        // The expected strings come from the database row, so the test holds for whichever phrase
        // the receiver picked.
        Cursor c = DatabaseManager.getInstance().getDatabase(context)
                .rawQuery("SELECT it, fr FROM Italianphrases WHERE _id = ?", new String[]{String.valueOf(id)});
        assertTrue(c.moveToFirst());
        String italian = c.getString(0);
        String french = c.getString(1);
        c.close();
        assertEquals(italian, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(french, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Built with the same intent a tap would send; setup takes the activity through create,
        // start and resume.
        Activity screen = Robolectric.buildActivity(ShowPhraseActivityViewpagerFromNotification.class, open).setup().get();
        // Runs work posted to the main thread during setup, so the views hold their final text
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(italian, ((TextView) screen.findViewById(R.id.flashCardItText)).getText().toString());
        assertEquals(french, ((TextView) screen.findViewById(R.id.flashCardTranslateText)).getText().toString());
    }
}
