package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: the sender, an optional notification
 * (its body) and the data pairs of one push message, built by whoever delivers it.
 */
public class RemoteMessage {
    private final String from;
    private final Notification notification;
    private final Map<String, String> data;

    /** A body of null makes a data-only message: getNotification() is then null. */
    public RemoteMessage(String from, String body, Map<String, String> data) {
        // Real messages come from RemoteMessage.Builder, which cannot set a notification.
        this.from = from;
        this.notification = body == null ? null : new Notification(body);
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
    }

    public String getFrom() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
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
