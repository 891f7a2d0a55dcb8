// Stand-in for the ads consent library (not the real library): there is no ad server here, so
// the consent status is always unknown; the answer comes on the main looper.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private ConsentInformation() {
    }

    public static ConsentInformation getInstance(Context contexto) {
        return new ConsentInformation();
    }

    /**
     * The publisher ids are ignored in this stub; the real call sends them to the consent server.
     */
    public void requestConsentInfoUpdate(String[] editores, final ConsentInfoUpdateListener oyente) {
        new Handler(Looper.getMainLooper()).post(() -> oyente.onConsentInfoUpdated(ConsentStatus.UNKNOWN));
    }
}
