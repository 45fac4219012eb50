/*
 * Handles VIEW intents whose URI uses the app's deep-link scheme with host add-funds by passing
 * the id query parameter to the navigator and then telling DeepLinkRouter the link was handled.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import com.solnofen.fxtrade.navigation.Navigator

class AddFundsDeepLinkHandler(
    val navigator: Navigator
) : DeepLinkHandler {
    override fun handle(intent: Intent, activity: Activity) {
        // Assumes canHandle already returned true; checkNotNull throws IllegalStateException if
        // the URI is missing.
        val data = checkNotNull(intent.data)
        Logger.log("Executing deep link: $data")
        val orderId = data.getQueryParameter("id")
        navigator.prepareAddFunds(orderId)
        DeepLinkRouter.onDeepLinkHandled(activity)
    }

    override fun canHandle(intent: Intent, activity: Activity): Boolean {
        val data = intent.data

        return intent.action == Intent.ACTION_VIEW
                && data != null
                && data.scheme == getDeepLinkScheme()
                && data.host == "add-funds"
    }

    companion object
}
