/*
 * Stand-in for Firebase Cloud Messaging, which needs Google Play services on a device; no served
 * Firebase version holds FirebaseInstanceIdService. Only the members that the app calls.
 * The extra "from" is the sender, "notification_body" the notification's text, every other string
 * extra a data entry.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_NOTIFICATION_BODY = "notification_body";

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        Bundle bundle = extras == null ? new Bundle() : extras;
        from = bundle.getString(EXTRA_FROM);
        String body = bundle.getString(EXTRA_NOTIFICATION_BODY);
        notification = body == null ? null : new Notification(body);
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !EXTRA_FROM.equals(key) && !EXTRA_NOTIFICATION_BODY.equals(key)) {
                data.put(key, (String) value);
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
