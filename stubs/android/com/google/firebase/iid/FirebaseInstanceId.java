/*
 * Stand-in for Firebase Cloud Messaging, which needs Google Play services on a device; no served
 * Firebase version holds FirebaseInstanceIdService. Only the members that the app calls.
 * The token is made once for this install and then stays the same.
 */
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null; the real call gives null until a token exists.
     */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
