/*
 * Asks a Play review manager, built from the stored context, for review info and then launches the
 * review flow on the given activity; any exception thrown meanwhile is logged, not rethrown.
 */
package com.solnofen.appreview.ui

import android.app.Activity
import android.content.Context
import com.google.android.play.core.ktx.requestReview
import com.google.android.play.core.review.ReviewManagerFactory
import unnamed.Logger

/**
 * Shows the review prompt of the Google Play In-App Review API.
 *
 * @param context A [Context].
 */
class GoogleInAppReviewManager(
    private val context: Context,
) {

    suspend fun requestReview(activity: Activity) {
        Logger.debug("Show in-app review prompt")
        try {
            val manager = ReviewManagerFactory.create(context)

            // This ktx call suspends until the review info arrives, so callers must run it from a
            // coroutine.
            val reviewInfo = manager
                .requestReview()

            manager.launchReviewFlow(
                activity,
                reviewInfo
            )
        } catch (e: Exception) {
            Logger.error(e, "Caught exception while showing App review")
        }
    }
}
