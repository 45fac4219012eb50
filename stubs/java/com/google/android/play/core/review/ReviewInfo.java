// Stand-in for Play Core's in-app review info (the served review client needs the Play Store: see
// ReviewManager).
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
