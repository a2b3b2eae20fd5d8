// Stand-in for the ads consent library, which no registry here serves: only what the app calls.
package com.google.ads.consent;

/** a: closed with the user's choice; b: error; c: loaded; d: opened. */
public abstract class ConsentFormListener {
    public void a(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void b(String errorDescription) {
    }

    public void c() {
    }

    public void d() {
    }
}
