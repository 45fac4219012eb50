/*
 * Turns order executions and the user's choices in an enjoy-the-app prompt into UI events
 * published through LiveData. Each execution is recorded in the shared AppReviewState, which
 * decides whether ShowEnjoyDialog is emitted. Each choice is logged to analytics and then resets
 * the stream to Idle, except Not now, which emits NotNow.
 */
package com.solnofen.fxtrade.appreview

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solnofen.appreview.ui.GoogleInAppReviewManager
import kotlinx.coroutines.launch
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.AppReviewEvent
import unnamed.AppReviewState
import unnamed.Idle
import unnamed.NotNow
import unnamed.ShowEnjoyDialog

class AppReviewViewModel(
    private val reviewManager: GoogleInAppReviewManager,
    private val tracker: AnalyticsTracker,
    private val appReviewState: AppReviewState
) : ViewModel() {

    /**
     * Starts as Idle, so an observer that attaches before any order executes receives a no-op
     * event.
     */
    private val mutableEvents: MutableLiveData<AppReviewEvent> =
        MutableLiveData(Idle)

    val events: LiveData<AppReviewEvent> = mutableEvents

    fun onOrdersExecutedShowEnjoyDialog() {
        viewModelScope.launch {
            appReviewState.recordOrdersExecuted()
            if (appReviewState.shouldShowReviewPrompt()) {
                mutableEvents.postValue(ShowEnjoyDialog)
                // Marking happens after the post, so the next shouldShowReviewPrompt check sees
                // that this prompt was already offered.
                appReviewState.markReviewPrompted()
            } else {
                mutableEvents.postValue(Idle)
            }
        }
    }

    fun onRateAppSelected(activity: FragmentActivity) {
        tracker.track(AnalyticsEvent.RateApp)

        viewModelScope.launch {
            reviewManager.requestReview(activity)
            // Idle is posted only after requestReview returns inside the coroutine.
            mutableEvents.postValue(Idle)
        }
    }

    fun onNoThanksSelected() {
        tracker.track(AnalyticsEvent.NoThanks)
        mutableEvents.postValue(Idle)
    }

    fun onNotNowSelected() {
        tracker.track(AnalyticsEvent.NotNow)
        mutableEvents.postValue(NotNow)
    }
}
