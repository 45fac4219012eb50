/*
 * Renews the login token for ImageViewActivity and, once fresh credentials arrive, reloads
 * accounts and resumes the app session. renewSession asks the AuthenticationViewModel to update
 * the token, passing one of two stored callbacks chosen by doTrack; both lead to resumeSession.
 * resumeSession loads accounts and logs out on failure. On success, if the activity is still
 * resumed, it clears the primary client's caches, refreshes the account header and calls
 * onAppReady. When tracking is on and more than the timeout has passed since the last session, it
 * also updates the stored login frequency and reports session analytics.
 */
package com.solnofen.fxtrade.account

import androidx.appcompat.app.AppCompatActivity
import com.auth0.android.result.Credentials
import com.solnofen.fxtrade.AccountInfoView
import com.solnofen.fxtrade.ImageViewActivity
import com.solnofen.fxtrade.MainApplication
import com.solnofen.fxtrade.R
import com.solnofen.fxtrade.authentication.AuthenticationViewModel
import com.solnofen.fxtrade.lib.graphs.Indicator
import com.solnofen.fxtrade.sdk.FxAccount
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.Analytics
import unnamed.IndicatorUtils
import unnamed.LifecycleUtils
import unnamed.Logger
import unnamed.TradeFacade

class ImageViewSessionManager(private val activity: AppCompatActivity,
                              private val authViewModel: AuthenticationViewModel) {

    private val sessionVersion = 1
    /**
     * Seconds since lastSessionTime after which a resume counts as a new session for tracking.
     */
    private val timeoutSeconds = 15

    private val maxLapsedMinutes = 30                           // If time since last session is more than the max time in minute then reset frequency

    private val lock = Object()

    /**
     * Kept as fields so the same two function instances are passed on every renewal; the
     * credentials argument is not used.
     */
    private val trackingCallback = { credential: Credentials -> resumeSession(true) }

    private val nonTrackingCallback = { credential: Credentials -> resumeSession(false) }

    private fun resumeSession(doTrack: Boolean) {
        MainApplication.instance.loadAccountsForeground(
                object : TradeFacade.Callback<List<FxAccount>> {
                    override fun onError(e: Exception) {
                        Logger.error(e, "Invalid Session:")
                        MainApplication.instance.logout()
                    }

                    override fun onSuccess(ignored: List<FxAccount>?) {
                        if (!ImageViewActivity.isResumed) {
                            Logger.info("Not in foreground:  abandoning session resume")
                            return
                        }
                        MainApplication.instance.primaryClient?.apply {
                             clearAllCaches()
                        }
                        updateAccountView()
                        val appSettings = MainApplication.instance.appSettings
                        val lastSession = appSettings.lastSessionTime
                        val since = System.currentTimeMillis() - lastSession
                        // Example: a lastSessionTime 20 s ago gives 20 > 15, a timeout; one 10 s
                        // ago gives none, and nothing is logged.
                        val timeoutDetected = TimeUnit.MILLISECONDS.toSeconds(since) > timeoutSeconds
                        if (timeoutDetected && doTrack) {
                            val timeInMinutes: Long = TimeUnit.MILLISECONDS.toMinutes(since)
                            var currentSessionFrequency = appSettings.loginFrequency
                            // Example: after 45 minutes away, 45 > 30, so the frequency resets to
                            // 0 and logSessionResumed stores and reports 1; after 20 minutes, a
                            // stored 3 becomes 4.
                            if (timeInMinutes > maxLapsedMinutes) {
                                currentSessionFrequency = 0
                                MainApplication.instance.appSettings.setLoginFrequency(currentSessionFrequency).save()
                            }
                            logSessionResumed(timeInMinutes, currentSessionFrequency)
                        }
                        // Runs whether or not tracking happened, but is skipped when the activity
                        // is no longer resumed.
                        MainApplication.instance.onAppReady()
                    }
                }
        )
    }

    private fun selectCallback(doTrack: Boolean): (Credentials) -> Unit {
        return if (doTrack) {trackingCallback} else nonTrackingCallback
    }

    /**
     * Log details about the current session.
     * @param timeInMinutes the lapsed time in minutes since last session
     * @param loginFrequency last login frequency
     */
    private fun logSessionResumed(timeInMinutes: Long, loginFrequency: Int) {
        Logger.debug("Session Resumed, Lapsed Time Since Last Session : $timeInMinutes , Session Frequency : $loginFrequency")
        // Counts this resume: the incoming value is the stored frequency (or 0 after a reset), so
        // the saved value is one higher.
        val currentSessionFrequency = loginFrequency + 1
        MainApplication.instance.appSettings.setLoginFrequency(currentSessionFrequency).save()

        // The same Date is formatted twice as hours and minutes, first in the device's default
        // zone and then in America/New_York.
        val format: DateFormat = SimpleDateFormat("HHmm")
        val date = Date()
        val localTime: String = format.format(date)
        format.timeZone = TimeZone.getTimeZone("America/New_York")
        val standardTime: String = format.format(date)

        // The cast requires the activity to be an ImageViewActivity; a null indicator list counts
        // as no indicators.
        val indicators = IndicatorUtils.getIndicators((activity as ImageViewActivity).getChartDataSource()) ?: emptyList()

        // Drops the price lines and the trade and order markers, so only the names of other
        // indicators remain.
        val nonStudies = indicators.filter { !listOf("Open", "Max", "Min", "Close",
                "Open Trades", "Open Orders").contains(Indicator.indicatorName(it)) }
                .map { Indicator.indicatorName(it) }

        val userProperties = JSONObject()
        try {
            with(userProperties) {
                put("Local Time", localTime)
                put("Standard Time", standardTime)
                put("Lapsed Time Since Last Session", timeInMinutes)
                put("Session Frequency", currentSessionFrequency)
                put("Technical Tools Enabled", if (nonStudies.isEmpty()) "False" else "True")
                // Wrapping the names in a HashSet lists each name once in the JSON array.
                put("Used Technical Tools", if (nonStudies.isEmpty()) "None" else JSONArray(HashSet(nonStudies)))
                put("Number of Used Technical Tools", nonStudies.size)
            }
            // A JSON error skips setting user properties, but the event below is still tracked and
            // flushed.
            Analytics.getInstance().setUserProperties(userProperties)
        } catch (e: JSONException) {
            Logger.error(e, "Caught exception building userProperties")
        }
        Analytics.getInstance().trackEvent(
                "Session Resumed", HashMap<String, String>().apply { this["Notification Type"] = "None" })
        MainApplication.instance.adjustManager.flush()
    }

    @Synchronized
    fun renewSession(shouldRenew: Boolean, doTrack: Boolean) {
        synchronized(lock) {
            // Renewal starts only while LifecycleUtils reports the activity alive; otherwise no
            // token update or callback happens.
            if (LifecycleUtils.isAlive(activity)) {
                authViewModel.updateToken(shouldRenew, activity, selectCallback(doTrack))
            }
        }
    }

    private fun updateAccountView() {
        // Returns quietly when the layout has no account header; if the header exists, an active
        // account is required by the !!.
        val accountHeaderView = activity.findViewById<AccountInfoView>(R.id.account_header_view) ?: return
        accountHeaderView.onDataChange(MainApplication.instance.activeAccount)
        accountHeaderView.watchAccountDetails(MainApplication.instance.activeAccount!!.accountId())
    }

}
