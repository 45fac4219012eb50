package unnamed

import com.google.firebase.messaging.RemoteMessage
import com.solnofen.fxtrade.MainApplication

/**
 * Shows a pushed message as a notification (FcmService hands every message it does not consume
 * here).
 */
interface NotificationHandler {
    fun showNotification(application: MainApplication, message: RemoteMessage)
}
