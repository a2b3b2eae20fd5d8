// Stand-in for the app's native library, which is not here. The app passes its audio and some
// bytes through it; the stand-in hands every buffer back unchanged (the bundled database holds
// plain WAV audio) and decodes nothing.
package com.bratedex.app.italianphrases.Utils;

public class MyJNIService {
    private static MyJNIService instance;

    /** Loads the native library; nothing to load here. */
    public static void init() {
    }

    public static void initialize() {
    }

    public static void loadLibrary() {
    }

    public static synchronized MyJNIService getInstance() {
        if (instance == null) {
            instance = new MyJNIService();
        }
        return instance;
    }

    public static byte[] run1(byte[] data) {
        return data;
    }

    public static byte[] run2(byte[] data) {
        return data;
    }

    public static byte[] PlayBuffer(byte[] data) {
        return data;
    }
}
