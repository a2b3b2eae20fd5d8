/*
 * Each getter and setter here fetches the default SharedPreferences afresh from the Context it is
 * given, so values written through one method can be read back through the matching getter for the
 * same key. The three value types are stored independently, and each getter returns its
 * defaultValue when the key is absent.
 */
package util;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Reads and writes values in the default SharedPreferences, the same store the settings screen
 * and PreferenceManager's callers use.
 */
public class PreferenceHelper {

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // commit() writes synchronously and blocks the calling thread until the value is saved, so
        // a read that follows sees it; the boolean success result is dropped.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        // SharedPreferences throws ClassCastException when the key holds a value of another type,
        // so each key must keep one type across these methods.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }
}
