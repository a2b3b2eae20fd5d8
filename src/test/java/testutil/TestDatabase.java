package testutil;

import android.content.Context;

import com.bratedex.app.italianphrases.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import util.AppUtils;
import util.DatabaseManager;
import util.PreferenceHelper;

/**
 * Puts the app in the state a finished first launch leaves: the bundled database copied, the
 * translation language chosen.
 */
public final class TestDatabase {

    private TestDatabase() {
    }

    public static void install(Context context) throws Exception {
        DatabaseManager.getInstance().close();
        File target = new File(AppUtils.getStorageDir(context), AppUtils.DATABASE_NAME);
        try (InputStream in = context.getResources().openRawResource(R.raw.italiaphrases_v2);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
        PreferenceHelper.putBoolean(context, "pref_finish_copy_db_new_android_0_20171027IT", true);
        PreferenceHelper.putBoolean(context, "PREF_PREF_SETTING_TRANSLATE_IT", true);
        PreferenceHelper.putString(context, "language_preference", "en");
    }

    /** Closes the shared connection, so that the next test opens its own copy. */
    public static void close() {
        DatabaseManager.getInstance().close();
    }
}
