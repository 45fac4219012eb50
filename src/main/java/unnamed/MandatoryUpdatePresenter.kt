package unnamed

import android.app.Activity

/**
 * Shows the dialogs of a required update.
 */
interface MandatoryUpdatePresenter {
    fun showUpdateDialog(activity: Activity, updatePostponedCallback: () -> Unit)
    fun showCloseAppDialog(activity: Activity)
}
