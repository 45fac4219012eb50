package unnamed

import com.google.firebase.messaging.RemoteMessage

/**
 * Hand-off to the orchestration (customer messaging) service: it keeps the FCM token and the
 * signed-in user for it. No orchestration service is part of this build, so no pushed message is
 * consumed here and every one goes on to the app's notifications.
 */
class OrchestrationManager {
    var token: String? = null
        private set
    var userId: String? = null
        private set
    var email: String? = null
        private set

    fun registerToken(token: String) {
        this.token = token
    }

    fun updateUser(id: String?, email: String?) {
        this.userId = id
        this.email = email
    }

    /** True when the message was meant for the orchestration service and consumed by it. */
    fun handleMessage(message: RemoteMessage): Boolean = false
}
