package base;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bratedex.app.italianphrases.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import util.AppUtils;

/**
 * The screens' common base: it keeps the banner of the screen (adView or ad_view) loaded.
 */
public class BaseActivity extends AppCompatActivity {

    /** Loads the screen's banner, or hides it once ads have been removed. */
    public void refreshAds() {
        AdView adView = findViewById(R.id.adView);
        if (adView == null) {
            adView = findViewById(R.id.ad_view);
        }
        if (adView == null) {
            return;
        }
        if (AppUtils.isAdFree(this)) {
            adView.setVisibility(View.GONE);
        } else {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }
}
