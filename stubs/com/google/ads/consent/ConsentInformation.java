// Stand-in for the ads consent library, which no registry here serves: only what the app calls.
package com.google.ads.consent;

import android.content.Context;

/**
 * Answers consent requests from state that a run sets: the stored status, whether the user is in
 * the EEA (or unknown), and an error to report instead.
 */
public class ConsentInformation {
    private static ConsentInformation instance;
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    private boolean inEeaOrUnknown;
    private String error;

    /** The one instance. */
    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /** Requests the consent status for the publisher ids and tells the listener. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        if (error != null) {
            listener.onFailedToUpdateConsentInfo(error);
        } else {
            listener.onConsentInfoUpdated(consentStatus);
        }
    }

    /** Whether the user is in the EEA or the location is unknown. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return inEeaOrUnknown;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }

    public void setInEeaOrUnknown(boolean inEeaOrUnknown) {
        this.inEeaOrUnknown = inEeaOrUnknown;
    }

    public void setError(String error) {
        this.error = error;
    }
}
