package unnamed

import android.app.Activity

/**
 * Whether an activity can still show something: neither finishing nor destroyed.
 */
object LifecycleUtils {
    @JvmStatic
    fun isAlive(activity: Activity): Boolean = !activity.isFinishing && !activity.isDestroyed
}
