package util;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import callback.ResetCallback;

/**
 * Plays one clip at a time: a phrase's WAV bytes or a recording file. The callback, when given,
 * is called once playback has completed.
 */
public class AudioPlayer {
    private static AudioPlayer instance;
    private MediaPlayer mediaPlayer;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /** Writes the clip to the cache folder, because MediaPlayer plays from a file. */
    public void play(byte[] audio, Context context, ResetCallback callback) {
        File clip = new File(context.getCacheDir(), "phrase.wav");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(audio);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        play(clip, callback);
    }

    public synchronized void play(File file, final ResetCallback callback) {
        stop();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    stop();
                    if (callback != null) {
                        callback.onReset();
                    }
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            stop();
        }
    }

    public synchronized void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
