// Stand-in for Play Core's Kotlin extension requestReview (com.google.android.play.core.ktx, with the
// review stand-in: see ReviewManager): suspends until the review info task completes.
package com.google.android.play.core.ktx

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import kotlinx.coroutines.tasks.await

suspend fun ReviewManager.requestReview(): ReviewInfo = requestReviewFlow().await()
