package unnamed

import android.app.Activity
import android.content.Intent

/** Hands an intent to the first deep link handler that takes it; false when none does. */
class DeeplinkHandler(private val handlers: List<DeepLinkHandler>) {
    fun handle(activity: Activity, intent: Intent): Boolean {
        val handler = handlers.firstOrNull { it.canHandle(intent, activity) } ?: return false
        handler.handle(intent, activity)
        return true
    }
}
