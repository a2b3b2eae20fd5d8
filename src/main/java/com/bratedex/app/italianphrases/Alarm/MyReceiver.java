/*
 * Receives the reminder alarm and reads one random row from Italianphrases, taking _id, the
 * Italian text and the column named by the stored language. It posts that row as a notification
 * whose tap opens the notification viewer with the row's _id as VERB_ID. If the table returns no
 * row, nothing is posted; the cursor is closed in either case.
 */
package com.bratedex.app.italianphrases.Alarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bratedex.app.italianphrases.Activity.ShowPhraseActivityViewpagerFromNotification;
import com.bratedex.app.italianphrases.R;

import util.DatabaseManager;
import util.PreferenceHelper;

/**
 * The reminder alarm's receiver: posts a notification with one phrase, chosen at random, in
 * Italian and in the translation language. Tapping it opens that phrase by its VERB_ID.
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "phrase_reminder";
    /**
     * A fixed ID means each new reminder replaces the one still showing instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String language = PreferenceHelper.getString(context, "language_preference", "en");
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(context);
        // RANDOM() with LIMIT 1 picks a single row; column 2 is the language column, for example
        // "en".
        Cursor c = db.rawQuery("SELECT _id, it, " + language + " FROM Italianphrases ORDER BY RANDOM() LIMIT 1", null);
        if (c.moveToFirst()) {
            Intent open = new Intent(context, ShowPhraseActivityViewpagerFromNotification.class);
            open.putExtra("VERB_ID", c.getInt(0));
            // Needed because the activity is started from a receiver's context, which has no task
            // of its own.
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras with the latest VERB_ID; an explicit mutability flag is required from Android
            // 12.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from API 26; creating a channel that already exists with the
            // same values has no effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.reminder_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(c.getString(1))
                    .setContentText(c.getString(2))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
            manager.notify(NOTIFICATION_ID, builder.build());
        }
        c.close();
    }
}
