/*
 * Stand-in for Google sign-in (Google Play services auth), which is a sign-in service and cannot be
 * had here. Only the members that the app calls. The sign-in Intent is the system account
 * picker's, and the result is read from the account that the picker's answer names.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    /** Optional extra of the picker's answer: the account holder's name. */
    public static final String EXTRA_DISPLAY_NAME = "displayName";

    public Intent getSignInIntent(GoogleApiClient client) {
        return AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"},
                null, null, null, null);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null || name.isEmpty()) {
            return new GoogleSignInResult(null);
        }
        String type = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
        String displayName = data.getStringExtra(EXTRA_DISPLAY_NAME);
        if (displayName == null) {
            displayName = name.contains("@") ? name.substring(0, name.indexOf('@')) : name;
        }
        Account account = new Account(name, type == null ? "com.google" : type);
        return new GoogleSignInResult(new GoogleSignInAccount(account, displayName));
    }

    /**
     * Nothing is signed out here: a successful Status comes back at once, while the real call
     * clears the signed-in account.
     */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(true));
    }
}
