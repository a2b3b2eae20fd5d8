// Stand-in for the ads consent library, which no registry here serves: only what the app calls.
package com.google.ads.consent;

/** b: the consent status is known; a: the request failed, with its reason. */
public interface ConsentInfoUpdateListener {
    void b(ConsentStatus consentStatus);

    void a(String errorDescription);
}
