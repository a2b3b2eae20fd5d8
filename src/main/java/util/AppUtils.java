package util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.text.Normalizer;

import callback.ResetCallback;

public class AppUtils {

    /** Name of the copied database file inside getStorageDir. */
    public static final String DATABASE_NAME = "italiaphrases_v2";

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The folder that holds the copied database. */
    public static File getStorageDir(Context context) {
        File dir = context.getDatabasePath(DATABASE_NAME).getParentFile();
        dir.mkdirs();
        return dir;
    }

    /** The folder of the voice recordings. */
    public static File getRecordingDirectory(Context context) {
        File dir = new File(context.getExternalFilesDir(null), AppConstants.RECORD_PATH);
        dir.mkdirs();
        return dir;
    }

    /** The recording's file name for a phrase: its text with every unsafe character replaced. */
    public static String getRecordingFileName(String text) {
        return removeAccents(text.trim()).replaceAll("[^A-Za-z0-9]+", "_") + AppConstants.RECORD_EXTENSION;
    }

    /** Plays the user's recording of the phrase, then calls the callback. */
    public static void playRecording(String text, ResetCallback callback, Activity activity) {
        File file = new File(getRecordingDirectory(activity), getRecordingFileName(text));
        AudioPlayer.getInstance().play(file, callback);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** True once ads have been removed; nothing in the app sets it, so ads show. */
    public static boolean isAdFree(Context context) {
        return PreferenceHelper.getBoolean(context, "PREF_ADS_REMOVED", false);
    }

    public static void logEvent(Context context, String event) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("event", event);
            FirebaseAnalytics.getInstance(context).logEvent("user_action", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int dpToPx(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Strips the diacritics and keeps one character for one character, so offsets found in the
     * result fit the original text.
     */
    public static String removeAccents(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == 'đ') {
                c = 'd';
            } else if (c == 'Đ') {
                c = 'D';
            } else {
                String base = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD);
                c = base.charAt(0);
            }
            result.append(c);
        }
        return result.toString();
    }
}
