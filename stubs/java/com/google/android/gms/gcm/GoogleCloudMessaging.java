// Stand-in for the old Google Cloud Messaging client (not served by Maven Central): registration hands
// back an id made on this machine for each sender, the same id for the same sender.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    private final Map<String, String> ids = new HashMap<>();

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("MISSING_SENDER");
        }
        String key = String.join(",", senderIds);
        String id = ids.get(key);
        if (id == null) {
            id = "local-gcm-" + UUID.randomUUID();
            ids.put(key, id);
        }
        return id;
    }

    public synchronized void unregister() throws IOException {
        ids.clear();
    }
}
