/*
 * Registers or removes this device's Firebase push token with a notification data source, for the
 * user's eligible trading accounts, and creates the Android notification channels these pushes
 * use. subscribeDevice first checks Google Play Services on the given activity. Only if that check
 * passes does it launch registration on a background coroutine scope and create the channels at
 * once on the caller's thread. unsubscribeDevice skips the check and only launches the removal.
 * Both paths share registerDeviceToTradingNotificationsService, which filters accounts, fetches
 * the token and logs any failure.
 */
package com.solnofen.fxtrade.gcm

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.widget.Toast
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging
import com.solnofen.data.viewmodel.UserViewModel
import com.solnofen.fxtrade.core.model.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import unnamed.DispatchersProvider
import unnamed.FeatureFlagManager
import unnamed.Logger
import unnamed.NotificationChannelConfig
import unnamed.PushNotifyDataSource

class TradingPushNotificationsRepository(
    private val dataSource: PushNotifyDataSource,
    private val userViewModel: UserViewModel,
    private val featureFlagManager: FeatureFlagManager,
    dispatchersProvider: DispatchersProvider
) {

    /**
     * CoroutineScope adds its own Job here. Registration catches every Exception, so a failed
     * launch does not cancel the scope for later calls.
     */
    private val scope = CoroutineScope(dispatchersProvider.background())

    /**
     * Channel creation runs now, while the network registration finishes later on the background
     * scope, so channels may exist before the server knows the token.
     */
    fun subscribeDevice(activity: Activity) {
        if (checkGooglePlayServices(activity)) {
            scope.launch { registerDeviceToTradingNotificationsService(true) }
            createNotificationChannels(activity)
        }
    }

    fun unsubscribeDevice() {
        scope.launch { registerDeviceToTradingNotificationsService(false) }
    }

    /**
     * true subscribes and false unsubscribes. Both use the same filtered account list and the
     * current token.
     */
    private suspend fun registerDeviceToTradingNotificationsService(isRegistration: Boolean) {
        try {
            // MT5 accounts count only while this flag is on, and v20 accounts always count. For
            // example, with the flag off, one v20 and one MT5 account filter down to just the v20
            // one.
            val mt5Enabled = featureFlagManager.isEnabled("enableMT5PushNotifications")
            val accounts = userViewModel.getAccounts().filter {
                it.isV20 || (it.isMT5 && mt5Enabled) // v20 or MT5 accounts
            }
            // With no eligible accounts nothing is sent, and the token is never requested.
            if (accounts.isEmpty()) {
                return
            }

            // await suspends until the Firebase task completes. A failed task throws, and the
            // catch below handles it.
            val token = FirebaseMessaging.getInstance().token.await()
            // A null token also ends the call without contacting the data source.
            if (token == null) {
                return
            }

            if (isRegistration) {
                dataSource.subscribeDevice(accounts, token, "SOLNOFEN")
            } else {
                dataSource.unsubscriveDevice(accounts, token, "SOLNOFEN")
            }
        } catch (e: Exception) {
            // Failures are only logged and never rethrown, so callers of subscribeDevice and
            // unsubscribeDevice get no signal that the launched work failed.
            val action = if (isRegistration) "Subscribing" else "Unsubscribing"
            Logger.error(e, "$action device for push notifications failed")
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other status informs the user and
     * returns false, which stops subscribeDevice.
     */
    private fun checkGooglePlayServices(activity: Activity): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val status = googleApiAvailability.isGooglePlayServicesAvailable(activity)
        return if (status != ConnectionResult.SUCCESS) {
            Logger.warn("Google Play Services not available: " + googleApiAvailability.getErrorString(status))
            // Resolvable problems show the Play Services fix-up dialog with request code 1001, and
            // unresolvable ones show a long toast instead.
            if (googleApiAvailability.isUserResolvableError(status)) {
                val errorDialog = googleApiAvailability.getErrorDialog(activity, status, 1001)
                if (errorDialog != null) {
                    errorDialog.show()
                } else {
                    Logger.warn("Google Play Services error dialog was null")
                }
            } else {
                Logger.warn("Google Play Services issue is not recoverable")
                Toast.makeText(activity, R.string.notifications_google_play_unavailable, Toast.LENGTH_LONG).show()
            }
            false
        } else {
            true
        }
    }

    // ----------------------- region Notification channels ---------------------- //

    private fun createNotificationChannels(context: Context) {
        // Notification channels exist only from Android O (API 26) on, so older versions skip this
        // step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists does not add a duplicate, so repeated
        // subscribeDevice calls are harmless here.
        notificationManager.createNotificationChannels(buildNotificationChannels(context))
    }

    private fun buildNotificationChannels(context: Context): List<NotificationChannel> {
        val resources = context.resources
        return buildChannelConfigs(resources).map { config ->
            NotificationChannel(config.id, config.name, config.importance).apply {
                description = config.description
                // Optional settings left null are not applied, so the channel keeps the platform
                // defaults for vibration, badge, lights and light colour.
                config.vibrationEnabled?.let { enableVibration(it) }
                config.showBadge?.let { setShowBadge(it) }
                config.lightsEnabled?.let { enableLights(it) }
                config.lightColor?.let { lightColor = it }
            }
        }
    }

    /**
     * Builds two high-importance channels, "signal" and "orderExecution". Notifications must be
     * posted with these exact ids to land in them.
     */
    private fun buildChannelConfigs(resources: Resources): List<NotificationChannelConfig> {
        val signalsName = resources.getString(R.string.signals_channel_name)
        val signalsDescription = resources.getString(R.string.signals_channel_description)
        val signalsChannel = NotificationChannelConfig(
            id = "signal",
            name = signalsName,
            description = signalsDescription,
            importance = NotificationManager.IMPORTANCE_HIGH
        )

        val orderExecutionName = resources.getString(R.string.order_execution_channel_name)
        val orderExecutionDescription = resources.getString(R.string.order_execution_channel_description)
        val orderExecutionChannel = NotificationChannelConfig(
            id = "orderExecution",
            name = orderExecutionName,
            description = orderExecutionDescription,
            importance = NotificationManager.IMPORTANCE_HIGH
        )

        return listOf(signalsChannel, orderExecutionChannel)
    }

    // ---------------------- endregion Notification channels --------------------- //
}
