// Stand-in for Play Core's ReviewManagerFactory (the served review client needs the Play Store: see
// ReviewManager).
package com.google.android.play.core.review;

import android.content.Context;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
