/*
 * doInBackground streams the given InputStream into a file named by AppUtils.DATABASE_NAME inside
 * targetDir and returns whether the copy finished without an IOException. onPostExecute runs
 * afterwards on the UI thread. Only after a successful copy does it record the done flag and call
 * the host's showLanguageSelection.
 */
package w2;

import android.content.Context;
import android.os.AsyncTask;

import com.bratedex.app.italianphrases.Activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import util.AppUtils;
import util.PreferenceHelper;

/**
 * Copies the bundled database into the storage folder in the background, then marks the copy
 * done and goes on to the language selection of the MainActivity that started it.
 */
public class CopyDatabaseTask extends AsyncTask<Void, Void, Boolean> {
    private final InputStream raw;
    private final String targetDir;
    private final Context context;

    public CopyDatabaseTask(InputStream raw, String targetDir, Context context) {
        this.raw = raw;
        this.targetDir = targetDir;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // try-with-resources closes both the stream passed in and the output file, including on
        // failure, so the task takes ownership of raw and it cannot be used again.
        try (InputStream in = raw;
             OutputStream out = new FileOutputStream(new File(targetDir, AppUtils.DATABASE_NAME))) {
            byte[] buffer = new byte[8192];
            int read;
            // read() returns -1 at end of stream, so the loop stops there after copying each chunk
            // of up to 8192 bytes.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean copied) {
        // After a failed copy the flag stays unset and the screen does not move on.
        if (!copied) {
            return;
        }
        // The context must be a MainActivity, or the cast below throws ClassCastException.
        PreferenceHelper.putBoolean(context, "pref_finish_copy_db_new_android_0_20171027IT", true);
        ((MainActivity) context).showLanguageSelection();
    }
}
