// Stand-in for Play Core's in-app review manager (com.google.android.play:review 2.0.1 is served, but its
// client asks the Play Store app, a host that is not here: under Robolectric every request fails with
// PLAY_STORE_NOT_FOUND). Records each review request and each launched review flow; no review UI exists on
// this machine, so a flow completes at once. Its tasks are the served Tasks API's (play-services-tasks).
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class ReviewManager {
    private static int requests;
    private static int launchedFlows;

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        synchronized (ReviewManager.class) {
            requests++;
        }
        TaskCompletionSource<ReviewInfo> source = new TaskCompletionSource<>();
        source.setResult(new ReviewInfo());
        return source.getTask();
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        synchronized (ReviewManager.class) {
            launchedFlows++;
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /** How many review flows were requested in this process (stand-in record). */
    public static synchronized int getRequestCount() {
        return requests;
    }

    /** How many review flows were launched in this process (stand-in record). */
    public static synchronized int getLaunchCount() {
        return launchedFlows;
    }
}
