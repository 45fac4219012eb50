package com.solnofen.fxtrade.gcm

import com.adjust.sdk.Adjust
import com.auth0.android.authentication.AuthenticationException
import com.google.firebase.messaging.RemoteMessage
import com.solnofen.data.viewmodel.UserViewModel
import com.solnofen.fxtrade.MainApplication
import com.solnofen.fxtrade.auth.TokenManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import unnamed.Logger
import unnamed.NotificationHandler
import unnamed.OrchestrationManager

/**
 * The Firebase Cloud Messaging service. All messages are routed here.
 */
@AndroidEntryPoint
class FcmService : Hilt_FcmService() {

    /**
     * Parent job of the coroutine scope.
     */
    private val job = SupervisorJob()

    /**
     * Scope for all coroutines in this class. Main dispatcher relevant for displaying notifications and other logic.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    @Inject
    lateinit var tokenManager: TokenManager

    @Inject
    lateinit var userViewModel: UserViewModel

    @Inject
    lateinit var notificationHandler: NotificationHandler

    @Inject
    lateinit var orchestrationManager: OrchestrationManager

    /**
     * Intercepts messages received from Firebase, and handles them accordingly. Messages that are meant for the
     * Orchestration Service are processed, otherwise are passed along to be displayed as a notification
     *
     * @param remoteMessage the [RemoteMessage] received
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        val notification = remoteMessage.notification
        Logger.debug(
            "Message received: \n\t" +
                "- data: $data,\n\t" +
                "- notification: $notification"
        )

        // A true result means the orchestration manager consumed the message, so no notification
        // is shown for it.
        if (orchestrationManager.handleMessage(remoteMessage)) {
            return
        }
        // Runs on the main dispatcher. Login is tried first, and the notification is still shown
        // whether or not login succeeds or throws.
        scope.launch {
            try {
                // Attempt to fetch credentials from cache and log in.
                if (tokenManager.loadCachedCredentials() != null) {
                    userViewModel.login()
                }
            } catch (auth0e: AuthenticationException) {
                // Ignore this exception
            } catch (e: Exception) {
                Logger.tag("__CRASHLYTICS__").error(e, "Non-auth exception received.")
            }
            notificationHandler.showNotification(mainApplication, remoteMessage)
        }
    }

    /**
     * Throws ClassCastException if the application object is not a MainApplication.
     */
    private val mainApplication: MainApplication
        get() = applicationContext as MainApplication

    /**
     * Passes a refreshed token on to Adjust and the orchestration manager.
     *
     * @param token FCM registration token received
     */
    override fun onNewToken(token: String) {
        Logger.debug("FCM has refreshed the token: %s", token)
        // The same token goes to Adjust and to the orchestration manager, so both stay in step on
        // every refresh.
        Adjust.setPushToken(token, applicationContext)
        orchestrationManager.registerToken(token)
    }
}
