/*
 * Accepts VIEW intents whose URI uses the app's deep-link scheme and has no host. Handling logs
 * the link and notifies DeepLinkRouter.
 */
package unnamed

import android.app.Activity
import android.content.Intent

class UniversalDeepLinkHandler(private val application: App) : DeepLinkHandler {

    override fun handle(intent: Intent, activity: Activity) {
        // Throws IllegalStateException when the intent has no data, so call this only after
        // canHandle has returned true.
        val deeplinkData = intent.data ?: error("Required value was null.")
        Logger.log("Executing universal deep link: ${deeplinkData.scheme}://${deeplinkData.host}")

        DeepLinkRouter.onDeepLinkHandled(activity)
    }

    override fun canHandle(intent: Intent, activity: Activity): Boolean {
        val data = intent.data
        return intent.action == "android.intent.action.VIEW" &&
            data != null &&
            data.scheme == getDeepLinkScheme() &&
            data.host.isNullOrEmpty()
    }
}
