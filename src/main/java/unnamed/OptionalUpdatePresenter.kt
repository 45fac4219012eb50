package unnamed

import android.app.Activity

/**
 * Shows an optional update and listens to its progress.
 */
interface OptionalUpdatePresenter {
    fun showUpdateAvailable(activity: Activity, onCancel: () -> Unit)
    fun register(activity: Activity, onCancel: () -> Unit)
    fun unregister()
}
