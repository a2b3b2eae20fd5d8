/*
 * Hosts a preference fragment built from R.xml.preferences, with resources in the stored language.
 * While the fragment is resumed it listens for preference changes. A language change sets the
 * locale and recreates the screen, and a reminder change schedules or cancels the alarm.
 */
package com.bratedex.app.italianphrases.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.bratedex.app.italianphrases.R;

import util.LocaleHelper;

/**
 * The preferences the other screens read: theme, translation language and the phrase reminder.
 * A reminder change reschedules the alarm, or cancels it when the reminder is switched off.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping here means every creation, including one after recreate, loads strings in the
        // stored language.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreate the fragment manager restores the fragment itself, so adding one here
        // as well would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
            // scheduleAlarm parses the reminder time as "H:mm"; any other text is refused and the
            // stored time stays.
            findPreference("pref_alarm_timeIT").setOnPreferenceChangeListener((preference, value) ->
                    value.toString().matches("([01]?[0-9]|2[0-3]):[0-5][0-9]"));
        }

        @Override
        public void onResume() {
            super.onResume();
            // The listener is active only between onResume and onPause, so changes made while this
            // screen is hidden do not reach it.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            if (key.equals("language_preference")) {
                LocaleHelper.setLocale(getActivity(), preferences.getString(key, "en"));
                // recreate runs attachBaseContext again, which picks up the new language.
                getActivity().recreate();
            } else if (key.equals("pref_enable_alrarmIT") || key.equals("pref_alarm_timeIT")
                    || key.equals("notification_preference_updated_frequency")) {
                // The default is true, so the reminder counts as on until it has been stored as
                // off; a change to any of the three keys reschedules it with the current values.
                if (preferences.getBoolean("pref_enable_alrarmIT", true)) {
                    MainActivity.scheduleAlarm(getActivity());
                } else {
                    MainActivity.cancelAlarm();
                }
            }
        }
    }
}
