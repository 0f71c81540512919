/*
 * Stand-in for Google sign-in (Google Play services auth), which is a sign-in service and cannot be
 * had here. Only the members that the app calls. The sign-in Intent is the system account
 * picker's, and the result is read from the account that the picker's answer names.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        /**
         * A no-op here; the real one requests the user's e-mail address.
         */
        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
