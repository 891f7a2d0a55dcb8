// Stand-in for the ads consent library (not the real library): the form is a plain dialog with
// the options given to the builder, and the choice closes it with that status.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {
    private final Context contexto;
    private final ConsentFormListener oyente;
    private final List<ConsentStatus> opciones;

    private ConsentForm(Builder b) {
        contexto = b.contexto;
        oyente = b.oyente;
        opciones = b.opciones;
    }

    /**
     * Reports the form loaded at once, with nothing fetched; the real form loads a web page.
     */
    public void load() {
        oyente.onConsentFormLoaded();
    }

    public void show() {
        oyente.onConsentFormOpened();
        String[] textos = new String[opciones.size()];
        for (int i = 0; i < textos.length; i++)
            textos[i] = opciones.get(i) == ConsentStatus.PERSONALIZED ? "Anuncios personalizados" : "Anuncios no personalizados";
        // The ad-free flag passed on close is always false in this stub.
        new AlertDialog.Builder(contexto).setTitle("Consentimiento")
                .setItems(textos, (dialogo, i) -> oyente.onConsentFormClosed(opciones.get(i), false))
                .show();
    }

    public static class Builder {
        private final Context contexto;
        private ConsentFormListener oyente;
        private final List<ConsentStatus> opciones = new ArrayList<>();

        /**
         * The privacy URL and form argument are ignored here.
         */
        public Builder(Context contexto, URL privacidad, String formulario) {
            this.contexto = contexto;
        }

        public Builder withListener(ConsentFormListener oyente) {
            this.oyente = oyente;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            opciones.add(ConsentStatus.PERSONALIZED);
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            opciones.add(ConsentStatus.NON_PERSONALIZED);
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
