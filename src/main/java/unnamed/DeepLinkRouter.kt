package unnamed

import android.app.Activity
import android.os.Bundle

/** The app's deep link scheme (fxtrade://...). */
fun getDeepLinkScheme(): String = "fxtrade"

/**
 * After the launcher handed a deep link to its handler: the launch goes on as without one (to the
 * sign-in screen, then the main screen, which takes the pending navigation), and the launcher ends.
 */
object DeepLinkRouter {
    @JvmStatic
    fun onDeepLinkHandled(activity: Activity) {
        LaunchRouter.route(activity, Bundle())
        activity.finish()
    }
}
