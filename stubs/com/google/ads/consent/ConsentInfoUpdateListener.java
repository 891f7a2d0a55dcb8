// Stand-in for the ads consent library (not the real library).
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus estado);

    void onFailedToUpdateConsentInfo(String error);
}
