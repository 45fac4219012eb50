// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (not served by Maven Central): hands out a
// registration token made on this machine (one per process until deleteToken).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private String token;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        String currentToken;
        synchronized (this) {
            if (token == null) {
                token = "local-fcm-" + UUID.randomUUID();
            }
            currentToken = token;
        }
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult(currentToken);
        return source.getTask();
    }

    public Task<Void> deleteToken() {
        synchronized (this) {
            token = null;
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
