/*
 * Applies the stored "language_preference" to a context's resources and to the process default
 * locale, and returns a configuration context in that language.
 */
package util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives contexts whose resources are in the language stored under "language_preference".
 */
public class LocaleHelper {

    public static Context wrap(Context base) {
        // With nothing stored, "en" is used.
        String language = PreferenceHelper.getString(base, "language_preference", "en");
        return setLocale(base, language);
    }

    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        // The default applies to the whole process, so formatting elsewhere in the app follows it
        // as well.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // Updates the given context's resources in place, so the caller's existing context also
        // switches language, not only the returned one.
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}
