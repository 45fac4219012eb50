package unnamed

import com.google.firebase.messaging.RemoteMessage
import com.solnofen.fxtrade.MainApplication

/**
 * Turns a pushed message into the app's notifications; true when one was shown.
 */
interface MessageHandler : NotificationHandler {
    fun dispatch(application: MainApplication, message: RemoteMessage): Boolean

    override fun showNotification(application: MainApplication, message: RemoteMessage) {
        dispatch(application, message)
    }
}
