/*
 * Forwards user ids, string-valued user properties and events to a FirebaseAnalytics instance
 * behind the AnalyticsTracker interface. Events flagged as one-time are checked against a boolean
 * stored under the event's name in a private SharedPreferences file, and that flag is set once the
 * event is logged. Event parameters are turned into a Bundle before being sent.
 */
package com.solnofen.analytics

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.core.os.bundleOf

import com.google.firebase.analytics.FirebaseAnalytics

import unnamed.AnalyticsEvent
import unnamed.AnalyticUserProperty
import unnamed.AnalyticsTracker
import unnamed.Logger
import unnamed.UserData

class FirebaseTrackerImpl(firebaseAnalyticsInstance: FirebaseAnalytics, context: Context) : AnalyticsTracker {

   private val analytics = firebaseAnalyticsInstance

    /**
     * Lazy, so the preferences file is opened only when a one-time event is first tracked.
     */
    private val preferences by lazy { context.getSharedPreferences("FirebaseAnalyticsPrefs", Context.MODE_PRIVATE) }

    override fun setUserId(userData: UserData) {
        analytics.setUserId(userData.id)
    }

    override fun setUserProperties(analyticUserProperty: AnalyticUserProperty) {
        analyticUserProperty.properties.forEach {
            // Values of other types, such as an Int 5, are skipped without notice, while null is
            // passed through as well.
            if (it.value == null || it.value is String?) {
                analytics.setUserProperty(it.key, it.value as String?)
            }
        }
    }

    override fun track(analyticEvent: AnalyticsEvent) {
        // One-time events are logged only once; the event name is remembered in preferences
        if (analyticEvent.isOneTime) {
            if (isFirstOccurrence(analyticEvent)) {
                logEventToFirebase(analyticEvent)
                // The flag is written only after the event is logged, and apply() stores it
                // asynchronously.
                preferences.edit()
                    .putBoolean(analyticEvent.name, true)
                    .apply()
            }
        } else {
            logEventToFirebase(analyticEvent)
        }
    }

    /**
     * A missing key reads as false, so an event name never seen before counts as a first
     * occurrence.
     */
    private fun isFirstOccurrence(analyticEvent: AnalyticsEvent) =
        preferences.getBoolean(analyticEvent.name, false).not()

    private fun logEventToFirebase(analyticEvent: AnalyticsEvent) {
        Logger.log("Logged event ${analyticEvent.name}")
        analytics.logEvent(analyticEvent.name, analyticEvent.params.toBundle())
    }

    /**
     * Each map entry becomes a Pair, and bundleOf stores each value according to its runtime type.
     */
    private fun Map<String, Any?>.toBundle() = bundleOf(*toList().toTypedArray())

    companion object
}
