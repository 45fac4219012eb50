// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served by Maven Central): a message's
// data payload and its optional notification part.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * Builds a message from an FCM bundle: "gcm.notification.title" / "gcm.notification.body" make
     * the notification part; the other string entries, except reserved "google." / "gcm." keys, are
     * the data payload.
     */
    @SuppressWarnings("deprecation")
    public RemoteMessage(Bundle bundle) {
        Map<String, String> payload = new HashMap<>();
        String title = null;
        String body = null;
        boolean hasNotification = false;
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if ("gcm.notification.title".equals(key)) {
                title = value == null ? null : value.toString();
                hasNotification = true;
            } else if ("gcm.notification.body".equals(key)) {
                body = value == null ? null : value.toString();
                hasNotification = true;
            } else if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !"from".equals(key) && !"message_type".equals(key) && !"collapse_key".equals(key)) {
                payload.put(key, (String) value);
            }
        }
        data = Collections.unmodifiableMap(payload);
        notification = hasNotification ? new Notification(title, body) : null;
    }

    private RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    @Override
    public String toString() {
        return "RemoteMessage{data=" + data + ", notification=" + notification + "}";
    }

    /** The notification part of a message. */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        @Override
        public String toString() {
            return "Notification{title=" + title + ", body=" + body + "}";
        }
    }

    /** Builds a data message. */
    public static class Builder {
        private final Map<String, String> data = new HashMap<>();

        /**
         * The recipient passed here is ignored in this stub, unlike Firebase's builder, which
         * keeps it as the built message's destination.
         */
        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> values) {
            data.clear();
            data.putAll(values);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(data);
        }
    }
}
