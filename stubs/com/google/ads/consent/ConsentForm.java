// Stand-in for the ads consent library, which no registry here serves: only what the app calls.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.net.URL;

/**
 * The consent form: load() loads it (the listener hears onConsentFormLoaded), show() shows it as
 * a dialog (onConsentFormOpened), and the user's choice closes it (onConsentFormClosed) and is
 * stored in ConsentInformation.
 */
public class ConsentForm {
    private final Context context;
    private final ConsentFormListener listener;
    private final boolean personalizedOption;
    private final boolean nonPersonalizedOption;

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        personalizedOption = builder.personalizedOption;
        nonPersonalizedOption = builder.nonPersonalizedOption;
    }

    /** Loads the form. */
    public void load() {
        listener.onConsentFormLoaded();
    }

    /** Shows the loaded form. */
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("Ads consent").setCancelable(false);
        if (personalizedOption) {
            builder.setPositiveButton("Personalized", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    close(ConsentStatus.PERSONALIZED);
                }
            });
        }
        if (nonPersonalizedOption) {
            builder.setNegativeButton("Non-personalized", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    close(ConsentStatus.NON_PERSONALIZED);
                }
            });
        }
        builder.show();
        listener.onConsentFormOpened();
    }

    private void close(ConsentStatus status) {
        ConsentInformation.getInstance(context).setConsentStatus(status);
        listener.onConsentFormClosed(status, false);
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;
        private boolean personalizedOption;
        private boolean nonPersonalizedOption;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        /** Sets the listener. */
        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /** Offers personalized ads. */
        public Builder withPersonalizedAdsOption() {
            personalizedOption = true;
            return this;
        }

        /** Offers non-personalized ads. */
        public Builder withNonPersonalizedAdsOption() {
            nonPersonalizedOption = true;
            return this;
        }

        /** Builds the form. */
        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
