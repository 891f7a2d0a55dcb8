// Stand-in for the Google sign-in service (not the real library): nobody is signed in unless the
// system property escoba.jugador names a player id; signing out clears that property.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    public static final String JUGADOR = "escoba.jugador";

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context contexto) {
        String id = System.getProperty(JUGADOR, "");
        return id.isEmpty() ? null : new GoogleSignInAccount(id);
    }

    public static GoogleSignInClient getClient(Context contexto, GoogleSignInOptions opciones) {
        return new GoogleSignInClient(contexto);
    }

    /**
     * Any signed-in account passes here, while the real check compares the requested scopes with
     * those granted.
     */
    public static boolean hasPermissions(GoogleSignInAccount cuenta, String... permisos) {
        return cuenta != null;
    }
}
