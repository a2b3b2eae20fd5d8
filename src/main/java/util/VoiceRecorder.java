/*
 * A lazily created singleton drives one MediaRecorder at a time. startRecording ends any running
 * recording, records the microphone as MPEG-4 with AAC into the given file, and schedules a
 * main-looper ticker that raises the seconds count each second and reports it. stopRecording runs
 * either on request or from the recorder's max-duration event; it cancels the ticker, stops and
 * releases the recorder, and reports the total. The recorder field, non-null only while recording,
 * is the state that the ticker, stopRecording and release all check.
 */
package util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import callback.ProgressCallback;

/**
 * Records the microphone into a file, reports the elapsed seconds every second and stops by
 * itself when the recorder reaches its time limit.
 */
public class VoiceRecorder {
    /** Longest recording, in milliseconds. */
    public static final int MAX_DURATION = 30000;
    private static VoiceRecorder instance;
    private MediaRecorder recorder;
    private ProgressCallback callback;
    /**
     * Bound to the main looper, so every tick and progress callback runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int seconds;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // With no recorder held, the ticker returns without posting itself again, which ends
            // the once-a-second loop.
            if (recorder == null) {
                return;
            }
            seconds++;
            callback.onProgress("Recording... " + seconds + "s");
            handler.postDelayed(this, 1000);
        }
    };

    public static synchronized VoiceRecorder getInstance() {
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    public synchronized void startRecording(Context context, File outputFile, ProgressCallback progressCallback) {
        // Stopping first hands the previous callback its final report and onComplete before the
        // callback field is replaced.
        stopRecording();
        callback = progressCallback;
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(outputFile.getPath());
            // When MAX_DURATION (30000 ms) is reached the recorder raises
            // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, handled just below.
            recorder.setMaxDuration(MAX_DURATION);
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopRecording();
                    }
                }
            });
            recorder.prepare();
            recorder.start();
            // The count is reset only after start() succeeds; the first tick fires 1000 ms later
            // and reports "Recording... 1s".
            seconds = 0;
            callback.onProgress("Recording...");
            handler.postDelayed(ticker, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the recorder is released and the callback still gets onComplete, so
            // callers see completion whether or not recording started.
            release();
            callback.onProgress("Recording failed");
            callback.onComplete();
        }
    }

    /** Ends the recording, if one runs, and reports it complete. */
    public synchronized void stopRecording() {
        if (recorder == null) {
            return;
        }
        handler.removeCallbacks(ticker);
        try {
            // MediaRecorder.stop() throws a RuntimeException when no valid audio was captured, for
            // example right after start; catching it lets release and the callbacks still run.
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        release();
        callback.onProgress("Recorded " + seconds + "s");
        callback.onComplete();
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
