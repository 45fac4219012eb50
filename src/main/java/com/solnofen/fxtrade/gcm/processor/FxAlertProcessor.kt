/*
 * Reads the JSON string under the "fxAlert" data key into an FxAlert using the shared
 * ObjectMapper, then builds the notification through the FxAlert.parse extension. Alerts whose
 * account is not among the current user's accounts are dropped. For price signals it also tells
 * the application. Any failure while deserializing or processing is logged and results in null, so
 * no notification is shown.
 */
package com.solnofen.fxtrade.gcm.processor

import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.solnofen.data.viewmodel.UserViewModel
import com.solnofen.fxtrade.MainApplication
import com.solnofen.fxtrade.gcm.data.FxAlert
import com.solnofen.fxtrade.gcm.data.isPriceSignal
import com.solnofen.fxtrade.gcm.data.parse
import unnamed.AlertAccountIdResolver
import unnamed.Logger
import unnamed.ObjectMapperHolder

class FxAlertProcessor(private val userViewModel: UserViewModel) : AlertProcessor {

    override fun canHandle(message: RemoteMessage) : Boolean =
        message?.data?.get("fxAlert") != null

    override fun parse(context: Context, message: RemoteMessage) : AlertProcessor.ParsedArgs? {
        val data = message?.data?.get("fxAlert")
        if (data != null) {
            val fxAlert = try {
                ObjectMapperHolder.mapper().readValue(data, FxAlert::class.java)
            } catch (e: Exception) {
                Logger.error(e, "Caught exception reading 'fxAlert' payload")
                null
            }
            if (fxAlert != null) {
                try {
                    // The alert is parsed before the account check, so an exception from parse is
                    // logged and yields null whatever the account.
                    val parsed = fxAlert.parse(context)
                    if (isAccountUnknown(fxAlert)) {
                        return null
                    }
                    // Reached only for alerts that parsed and belong to a known account.
                    if (fxAlert.isPriceSignal) {
                        MainApplication.instance.onPriceSignal()
                    }
                    return parsed
                } catch (e: Exception) {
                    Logger.error(e, "Caught exception processing 'fxAlert' payload")
                }
            }
        }
        return null
    }

    /**
     * Returns true when the alert's account isn't one of the current user's accounts.
     */
    fun isAccountUnknown(fxAlert: FxAlert): Boolean {
        // Starts as unknown, so a missing user or a null accounts list counts as unknown and the
        // alert is dropped.
        var isUnknown = true
        userViewModel.getUser()?.accounts?.apply {
            for(i in 0 until size) {
                val account = get(i)
                // Matches by the id AlertAccountIdResolver derives from the alert, compared with
                // each account's id.
                val id = AlertAccountIdResolver.accountId(fxAlert)
                if (account.id == id) {
                    isUnknown = false
                    break
                }
            }
        }
        return isUnknown
    }

    companion object
}
