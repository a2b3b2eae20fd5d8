// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the app calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static boolean initialized;

    /** Marks the SDK ready and tells the listener at once. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        initialized = true;
        listener.onInitializationComplete(new InitializationStatus());
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
