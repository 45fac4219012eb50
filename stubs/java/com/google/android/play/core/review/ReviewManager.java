// Stand-in for Play Core's in-app review manager (not served by Maven Central): records each review
// request and each launched review flow; no review UI exists on this machine, so a flow completes at once.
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
