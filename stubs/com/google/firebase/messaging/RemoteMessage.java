package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Stand-in for a Firebase Cloud Messaging message (the messaging service can't be had here):
 * read from the delivered intent's extras "from" and "gcm.notification.body".
 */
public class RemoteMessage {

    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data == null ? new Bundle() : data;
    }

    public String getFrom() {
        return data.getString("from");
    }

    /** The notification part, or null when the message has no notification body. */
    public Notification getNotification() {
        String body = data.getString("gcm.notification.body");
        return body == null ? null : new Notification(body);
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
