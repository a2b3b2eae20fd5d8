/*
 * A singleton holds at most one loaded interstitial. loadAd asks for a new one only when the app
 * is not ad-free and no ad is waiting, and the load callback stores the result. showAd displays
 * the held ad and drops it, which lets the next loadAd fetch a fresh one. A failed load leaves the
 * field null, because only onAdLoaded is handled.
 */
package v2;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import util.AppUtils;

/**
 * Keeps one interstitial ad: loadAd fetches the next one, showAd shows the one that has loaded.
 */
public class AdManager {
    private static AdManager instance;
    private InterstitialAd interstitialAd;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void loadAd(Activity activity) {
        // Returning while an ad is held keeps a second request from replacing an ad that has not
        // been shown.
        if (AppUtils.isAdFree(activity) || interstitialAd != null) {
            return;
        }
        InterstitialAd.load(activity, activity.getString(com.bratedex.app.italianphrases.R.string.interstitial_ad_unit_id),
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }

    public void showAd(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
            // Clearing the field after show() keeps the same ad from being shown twice.
            interstitialAd = null;
        }
    }
}
