package unnamed

import android.app.Activity

/**
 * Opens the card scanner's camera screen; its answer comes back to the activity's result.
 */
object ScanLauncher {
    @JvmStatic
    fun start(activity: Activity, requestCode: Int, intent: ScanIntent) {
        activity.startActivityForResult(intent, requestCode)
    }
}
