/*
 * Stand-in for Google sign-in (Google Play services auth), which is a sign-in service and cannot be
 * had here. Only the members that the app calls. The sign-in Intent is the system account
 * picker's, and the result is read from the account that the picker's answer names.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    private final boolean email;

    private GoogleSignInOptions(boolean email) {
        this.email = email;
    }

    public static final class Builder {
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            email = options.email;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email);
        }
    }
}
