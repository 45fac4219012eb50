// Stand-in for Firebase Analytics (not served by Maven Central): records the calls made on it
// (events, user id, user properties) in memory instead of sending them anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final List<Event> events = new ArrayList<>();
    private final Map<String, String> userProperties = new LinkedHashMap<>();
    private final String appInstanceId = UUID.randomUUID().toString().replace("-", "");
    private String userId;
    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            events.add(new Event(name, params == null ? null : new Bundle(params)));
        }
    }

    /** While off, logged events are dropped. */
    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    public synchronized void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    /** Completes at once with this installation's id. */
    public Task<String> getAppInstanceId() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult(appInstanceId);
        return source.getTask();
    }

    /** The events logged so far, oldest first (stand-in record). */
    public synchronized List<Event> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    /** The user id last set (stand-in record). */
    public synchronized String getRecordedUserId() {
        return userId;
    }

    /** The user properties set so far (stand-in record). */
    public synchronized Map<String, String> getRecordedUserProperties() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(userProperties));
    }

    /** One logged event. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }
}
