package unnamed

import android.content.Context
import android.content.pm.PackageManager
import com.microblink.blinkcard.util.RecognizerCompatibilityStatus

/**
 * Whether this device can scan a card: scanning needs a camera; without one only gallery images
 * can be read.
 */
object CompatibilityChecker {
    @JvmStatic
    fun check(context: Context): RecognizerCompatibilityStatus =
        if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            RecognizerCompatibilityStatus.RECOGNIZER_SUPPORTED
        } else {
            RecognizerCompatibilityStatus.NO_CAMERA
        }
}
