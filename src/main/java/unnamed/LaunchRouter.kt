package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Where the launcher goes: the sign-in screen, which signs in from stored credentials when it can
 * and then opens the main screen; the launch extras go along.
 */
object LaunchRouter {
    @JvmStatic
    fun route(activity: Activity, extras: Bundle) {
        activity.startActivity(Intent(activity, LoginRouter.getInstance().loginActivity).putExtras(extras))
    }
}
