// Stand-in for the ads consent library (not the real library).
package com.google.ads.consent;

public interface ConsentFormListener {
    void onConsentFormLoaded();

    void onConsentFormOpened();

    void onConsentFormClosed(ConsentStatus estado, Boolean sinAnuncios);

    void onConsentFormError(String error);
}
