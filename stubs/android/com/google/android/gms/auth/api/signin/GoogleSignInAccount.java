/*
 * Stand-in for Google sign-in (Google Play services auth), which is a sign-in service and cannot be
 * had here. Only the members that the app calls. The sign-in Intent is the system account
 * picker's, and the result is read from the account that the picker's answer names.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

public class GoogleSignInAccount {
    private final Account account;
    private final String displayName;

    GoogleSignInAccount(Account account, String displayName) {
        this.account = account;
        this.displayName = displayName;
    }

    public Account getAccount() {
        return account;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The account's name when it is an e-mail address, else none. */
    public String getEmail() {
        return account.name.contains("@") ? account.name : null;
    }

    /**
     * Always null here; the real account returns the user's profile photo Uri when one exists.
     */
    public Uri getPhotoUrl() {
        return null;
    }
}
