package unnamed

import android.app.Activity
import android.content.Context

/**
 * The activity that a notification or the widget opens: the app's launcher activity, which signs
 * in and routes on to the main screen.
 */
object TrackingActivityResolver {
    @JvmStatic
    fun launchActivityClass(context: Context): Class<out Activity> {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: throw IllegalStateException("No launcher activity in " + context.packageName)
        @Suppress("UNCHECKED_CAST")
        return Class.forName(launch.component!!.className) as Class<out Activity>
    }

    @JvmStatic
    fun getActivityClass(context: Context): Class<out Activity> = launchActivityClass(context)

    private var applicationContext: Context? = null

    /** Called by the application at start. */
    @JvmStatic
    fun init(context: Context) {
        applicationContext = context.applicationContext
    }

    /**
     * The main screen after sign-in (the other version's TradeApplication.getMainActivityClass: the tablet or
     * phone platform screen by the screen size; ImageViewActivity reopens it through onActivityReadyForMain).
     */
    @JvmStatic
    fun getMainActivityClass(context: Context): Class<out Activity> =
        resolved?.also { resolved = null } ?:
        if (context.resources.getBoolean(com.solnofen.fxtrade.R.bool.is_tablet))
            com.solnofen.fxtrade.TabletImageViewActivity::class.java
        else
            com.solnofen.fxtrade.PhoneImageViewActivity::class.java

    /** The main screen an activity resolved from its own new configuration, for the relaunch that follows. */
    private var resolved: Class<out Activity>? = null

    /** Resolves the main screen by the activity's new smallest width (600 dp and more: the tablet screen). */
    @JvmStatic
    fun resolve(activity: Activity) {
        resolved = if (activity.resources.configuration.smallestScreenWidthDp >= 600)
            com.solnofen.fxtrade.TabletImageViewActivity::class.java
        else
            com.solnofen.fxtrade.PhoneImageViewActivity::class.java
    }

    /** Drops a resolved screen: the next relaunch goes by the application's resources. */
    @JvmStatic
    fun reset(activity: Activity) {
        resolved = null
    }
}
