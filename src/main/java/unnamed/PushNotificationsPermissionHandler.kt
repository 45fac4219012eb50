/*
 * Requests the POST_NOTIFICATIONS runtime permission on Android 13 or later, but only while it is
 * not granted. The answer comes back with REQUEST_CODE, and onPermissionResult logs it.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks once for the notification permission (Android 13 and later) so push messages can show.
 */
class PushNotificationsPermissionHandler {
    fun requestPermissionIfNeeded(activity: Activity) {
        // Earlier versions have no such runtime permission, so there is nothing to ask for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_CODE
            )
        }
    }

    fun onPermissionResult(requestCode: Int, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE) {
            // An empty result, as when the request is interrupted, counts as not granted.
            val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            Logger.info("Notification permission granted: %s", granted)
        }
    }

    companion object {
        const val REQUEST_CODE = 7301
    }
}
