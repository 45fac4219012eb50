package unnamed

import android.app.Activity

/**
 * One kind of app update check (mandatory or optional) run from the launcher.
 */
interface UpdateUseCase<T> {
    fun shouldShowUpdate(activity: Activity): Boolean
    fun update(activity: Activity, continuation: () -> Unit)
    fun clear()
}
