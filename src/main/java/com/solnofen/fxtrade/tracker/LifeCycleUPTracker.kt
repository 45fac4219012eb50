/*
 * Watches an activity's lifecycle to verify the session and report resumed sessions. ON_PAUSE and
 * ON_RESUME toggle inForeground, and each resume loads the accounts and logs out on error. ON_STOP
 * stores the stop time in app settings and sets stoppedSinceCheck. When the load succeeds while
 * the app is still in the foreground, a resume more than 15 seconds after the last stop is tracked
 * once per stop, and then onAppReady runs.
 */
package com.solnofen.fxtrade.tracker

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.solnofen.fxtrade.MainApplication
import com.solnofen.fxtrade.sdk.FxAccount
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.json.JSONException
import org.json.JSONObject
import unnamed.Analytics
import unnamed.Logger
import unnamed.TradeFacade

/**
 * Handles AppCompatActivity lifecycle events, verifies the session when the app comes to the foreground
 * and tracks resumed sessions
 */
class LifeCycleUPTracker(private var activity:AppCompatActivity) : LifecycleEventObserver {
    /**
     * Read in the account-load callback, so a result that arrives after ON_PAUSE is ignored.
     */
    private var inForeground = false

    /**
     * Set on ON_STOP and cleared once a session check completes in the foreground.
     */
    private var stoppedSinceCheck = true

    companion object {

        /**
         * For example, a 10-second gap is not tracked and a 20-minute gap is tracked with the
         * stored frequency. A 45-minute gap resets the frequency to 0 before it is tracked.
         */
        val shortLapseThreshold = 15.seconds
        val longLapseThreshold = 30.minutes
    }

    // loads the accounts to verify the session; logs out if the session is invalid
    private fun checkSession() {

        MainApplication.instance.loadAccountsForeground(object : TradeFacade.Callback<List<FxAccount>> {
            // Any load failure is treated as an invalid session.
            override fun onError(e: Exception) {
                Logger.error(e, "Invalid Session:")
                MainApplication.instance.logout()
            }

            override fun onSuccess(accountsList: List<FxAccount>)  {

                if (!inForeground) {
                    Logger.info("Not in foreground:  abandoning session resume")
                    return
                }

                with (MainApplication.instance.appSettings) {


                    // Declared as a var because a long lapse resets it below.
                    var sessionFrequency = this.getLoginFrequency()
                    val lastSessionTime = this.getLastSessionTime()

                    val lapsedTimeSinceLastSession = (System.currentTimeMillis() - lastSessionTime).toDuration(DurationUnit.MILLISECONDS)

                    // if more than the shortLapseThreshold, once per stop
                    if (stoppedSinceCheck && lapsedTimeSinceLastSession > shortLapseThreshold) {

                        if (lapsedTimeSinceLastSession > longLapseThreshold) {
                            // Both the local and the stored values are reset, so the event reports
                            // 0 and sendResumeSessionTrack then stores 1.
                            sessionFrequency= 0
                            MainApplication.instance.appSettings.setLoginFrequency(0).save()
                        }


                        sendResumeSessionTrack(sessionFrequency, lapsedTimeSinceLastSession)
                        MainApplication.instance.adjustManager.trackAppOpenEvent()

                    }
                    // Cleared whether or not tracking happened, so a later resume with no ON_STOP
                    // in between is not tracked.
                    stoppedSinceCheck = false

                    MainApplication.instance.onAppReady()

                }
            }
        })

    }

    private fun recordStopTime() {
        val currentTime = System.currentTimeMillis()
        // Lapses are measured from this stop time, not from ON_PAUSE.
        MainApplication.instance.appSettings.setLastSessionTime(currentTime).save()
        stoppedSinceCheck = true
    }

    private fun markBackground() {
        inForeground = false
    }

    private fun markForeground() {
        inForeground = true
        checkSession()
    }

    private fun sendResumeSessionTrack(loginFrequency:Int, timeDifference: Duration) {
        Logger.debug("Session Resumed, Lapsed Time Since Last Session : " + timeDifference.toString() + " , Session Frequency : " + loginFrequency)
        // Stores the incremented count, while the event reports the value from before the
        // increment.
        MainApplication.instance.appSettings.setLoginFrequency(loginFrequency + 1).save()

        // analytics zone
        val tf: DateFormat = SimpleDateFormat("HHmm")
        // The formatter is reused. The first format uses the device's default zone, and the second
        // uses America/New_York after the zone change, giving four-digit hour-minute strings such
        // as "1430".
        val curDay = Date()
        val localTime = tf.format(curDay)

        tf.timeZone = TimeZone.getTimeZone("America/New_York")
        val standardTime = tf.format(curDay)


        val userProperties = JSONObject()
        // A JSONException skips only the user properties, and the event below is still tracked.
        try {
            userProperties.put("Local Time", localTime)
            userProperties.put("Standard Time", standardTime)
            userProperties.put("Lapsed Time Since Last Session",
                    timeDifference.toString())
            userProperties.put("Session Frequency", loginFrequency)

            Analytics.getInstance().setUserProperties(userProperties)
        } catch (e: JSONException) {
            Logger.error(e, "Caught exception building userProperties")
        }

        Analytics.getInstance().trackEvent("Session Resumed",
                object : HashMap<String, Any>() {
                    init {
                        put("Notification Type", "None")
                    }
                })

    }

    /**
     * Other events, including ON_START and ON_CREATE, are ignored.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> recordStopTime()
            Lifecycle.Event.ON_PAUSE -> markBackground()
            Lifecycle.Event.ON_RESUME -> markForeground()
            else -> {
            }
        }
    }
}
