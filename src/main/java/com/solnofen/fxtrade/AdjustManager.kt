/*
 * Builds Adjust events for sign-in, app open, generic actions and trades, attaches hashed user
 * identity and account callback parameters, and sends every event through trackAdjustEvent. That
 * method checks a string set stored in a private SharedPreferences file. One-time events, such as
 * sign-in and a new market order outside trade mode, are sent only while their token is absent
 * from that set and are then recorded. Repeatable events skip the check. Account details come from
 * the application's active account when there is one, otherwise from caller parameters or the user
 * view model.
 */
package com.solnofen.fxtrade

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.solnofen.data.viewmodel.UserViewModel
import com.solnofen.fxtrade.sdk.Division
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.Locale
import unnamed.Logger
import unnamed.hash

@SuppressLint("StaticFieldLeak")
class AdjustManager (private val context: Context, private val userViewModel: UserViewModel) {

    val adjustPref by lazy { context.getSharedPreferences("AdjustConfig", Context.MODE_PRIVATE) }

    /**
     * trackTrade sends its trade event under this token, which is chosen by the application's
     * trade mode.
     */
    val trackingToken
        get() = if (!MainApplication.instance.isTradeMode) "b8wl1a" else "8y5zk0"

    fun addParameters(adjustEvent: AdjustEvent, parameters: HashMap<String, Any>?) {
        //add the parameters to the event, parameters values will be converted to toString
        parameters?.forEach {
            val paramName = it.key
            val paramValue = it.value.toString()
            adjustEvent.addCallbackParameter(paramName, paramValue)
        }
    }

    fun isEventTracked(token: String): Boolean {
        // A missing key yields an empty set, so a token that was never marked reads as false.
        val trackedSet = adjustPref.getStringSet("tracked_events", HashSet())!!

        return token in trackedSet
    }

    fun trackAdjustEvent(
        token: String,
        adjustEvent: AdjustEvent,
        canBeTrackedAgain: Boolean
    ) {
        val isTracked = isEventTracked(token)
        val trackedString = if (isTracked) "Skipped" else "Tracked"

        Logger.log("fxTrade-Adjust %s Event %s", token, trackedString)

        // Repeatable events are always sent. One-time events are sent only when unmarked and are
        // then marked. The log label reflects only the stored state, so a repeatable token that is
        // already in the set logs Skipped but is still sent.
        if (canBeTrackedAgain || !isTracked) {
            Adjust.trackEvent(adjustEvent)

            if (!canBeTrackedAgain) {
                markEventTracked(token)
            }
        }
    }

    // only track a user login once
    fun trackSignInEvent() {
        // The token depends on whether the user has a live account, so live and non-live sign-ins
        // are each recorded once, independently.
        val (loginEventToken, loginEvent) =
            if (userViewModel.hasLiveAccount()) "6wf34f" to AdjustEvent("6wf34f")
            else "a0rjkw" to AdjustEvent("a0rjkw")

        addUserAndAccountParameters(loginEvent)

        trackAdjustEvent(loginEventToken, loginEvent, false)
    }

    // we want this one to be tracked every time
    fun trackAppOpenEvent() {
        val eventToken = "jv6c94"
        val event = AdjustEvent(eventToken)
        addUserAndAccountParameters(event)

        trackAdjustEvent(eventToken, event, true)
    }

    /** Sends the packages the SDK still holds back. */
    fun flush() = Adjust.sendFirstPackages()

    fun markEventTracked(token: String) {
        // copy the stored set, the instance returned by SharedPreferences must not be modified
        val trackedSet = HashSet(adjustPref.getStringSet("tracked_events", HashSet())!!)
        trackedSet.add(token)

        // commit writes to disk before returning, so the mark survives even if the process ends
        // right after.
        adjustPref.edit().putStringSet("tracked_events", trackedSet).commit()
        Logger.log("fxTrade-Adjust set tracked event %s", token)
    }

    fun trackEventWithParams(parameters: HashMap<String, Any>?) {
        val eventToken = "eiupkv"
        val event = AdjustEvent(eventToken)
        // Caller parameters serve first as account fallbacks and are then added themselves, so
        // both calls can add the same keys, such as division_id.
        addUserAndAccountParameters(event, parameters)
        addParameters(event, parameters)

        trackAdjustEvent(eventToken, event, true)
    }

    fun trackTrade(tradeParameters: HashMap<String, Any>?) {
        trackTradeEvent(tradeParameters, trackingToken)
    }

    fun trackTradeEvent(tradeParameters: HashMap<String, Any>?, token: String) {
        val event = AdjustEvent(token)
        addUserAndAccountParameters(event, tradeParameters)
        addParameters(event, tradeParameters)

        trackAdjustEvent(token, event, canBeTrackedAgain = true)

        // Case is ignored, so order_type "market" with action "NEW" matches. A null map makes the
        // first test false, so the !! is never reached with null.
        if (tradeParameters?.get("order_type")?.toString().equals("Market", true) &&
            tradeParameters!!["action"]?.toString().equals("New", true)) {
            if (!MainApplication.instance.isTradeMode) {
                val eventToken = "143267"
                val event = AdjustEvent(eventToken)
                addUserAndAccountParameters(event, tradeParameters)
                addParameters(event, tradeParameters)
                // Sent only outside trade mode, and only once, since it is marked after sending.
                trackAdjustEvent(eventToken, event, canBeTrackedAgain = false)
            }
        }
    }

    fun trackTradeDetails(
        token: String,
        instrument: String?,
        units: String?,
        direction: String?,
        action: String?,
        accountCurrency: String?,
        accountID: String?,
        assetType: String?,
        orderType: String?,
        divisionID: String
    ) {
        // divisionID must parse as an integer, or toInt throws NumberFormatException.
        val divisionName = Division.fromId(divisionID.toInt()).toString()

        val details = mapOf(
            "instrument" to instrument,
            "units" to units,
            "direction" to direction,
            "action" to action,
            "account_currency" to accountCurrency,
            "account_number" to accountID,
            "asset_type" to assetType,
            "order_type" to orderType,
            "division_id" to divisionID,
            "division_name" to divisionName,
            "os_version" to Build.VERSION.SDK_INT.toString(),
        )

        val tradeDetailsParams = LinkedHashMap<String, Any>()

        // Null details are dropped so the map fits HashMap<String, Any>. LinkedHashMap keeps the
        // listed order.
        details.forEach { (key, value) ->
            if (value != null) {
                tradeDetailsParams[key] = value
            }
        }

        trackTradeEvent(tradeDetailsParams, token)
    }

    fun addUserAndAccountParameters(
        event: AdjustEvent,
        parameters: HashMap<String, Any>? = null
    ) {
        val emailHash = userViewModel.getUser()?.email?.lowercase(Locale.ROOT)?.hash()
        val usernameHash = userViewModel.getUser()?.name?.lowercase(Locale.ROOT)?.hash()

        var divisionId: String? = null
        var accountNumber: String? = null
        var country: String? = null

        // Precedence is the application's active account, then caller parameters, then the view
        // model's account id. The last leaves division and country null.
        if (MainApplication.instance.getActiveAccount() != null) {
            divisionId = MainApplication.instance.getActiveAccount()!!.divisionId()
            accountNumber = MainApplication.instance.getActiveAccount()!!.accountId()
            country = MainApplication.instance.getCountry().code
        } else {
           if (parameters != null) {
               divisionId = parameters["division_id"]?.toString()
               country = parameters["country"]?.toString()
               accountNumber = parameters["account_number"]?.toString()
           } else {
               accountNumber = userViewModel.getActiveAccount()?.id
           }
        }

        if (emailHash != null) {
            event.addCallbackParameter(
                "email",
                emailHash
            )
        }

        if (usernameHash != null) {
            event.addCallbackParameter(
                "username",
                usernameHash
            )
        }

        if (null != divisionId) {
            // The stored or passed division id must also parse as an integer here.
            val divisionName = Division.fromId(divisionId.toInt()).name
            event.addCallbackParameter("division_id", divisionId)
            event.addCallbackParameter("division_name", divisionName)
        }

        // Country and account number are passed even when null, whereas email, username and
        // division are skipped when null.
        event.addCallbackParameter("country", country)
        event.addCallbackParameter("account_number", accountNumber)
        event.addCallbackParameter("Adjust ID", Adjust.getAdid())
        event.addCallbackParameter("gpsid", "com.solnofen.fxtrade")
    }

    companion object {
        const val ENVIRONMENT = "production"

        /**
         * Builds the SDK configuration for the production environment with verbose logging.
         */
        fun createConfig(context: Context): AdjustConfig {
            return AdjustConfig(context, "ADJUST_APP_TOKEN", ENVIRONMENT).apply {
                setLogLevel(LogLevel.VERBOSE)
            }
        }
    }
}
