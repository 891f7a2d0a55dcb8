// Stand-in for the Google sign-in service (not the real library).
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context contexto;

    GoogleSignInClient(Context contexto) {
        this.contexto = contexto;
    }

    public Task<Void> signOut() {
        System.clearProperty(GoogleSignIn.JUGADOR);
        return new Task<>(null, null);
    }

    /**
     * Only reads the property; the real call goes to the sign-in service.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount cuenta = GoogleSignIn.getLastSignedInAccount(contexto);
        return new Task<>(cuenta, cuenta == null ? new Exception("Sin cuenta") : null);
    }
}
