// Stand-in for the Google sign-in service (not the real library).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    public String[] getScopeArray() {
        return new String[]{"games"};
    }

    public static final class Builder {
        private final GoogleSignInOptions opciones;

        public Builder(GoogleSignInOptions opciones) {
            this.opciones = opciones;
        }

        /**
         * Returns the given object itself; the real builder makes a new one.
         */
        public GoogleSignInOptions build() {
            return opciones;
        }
    }
}
