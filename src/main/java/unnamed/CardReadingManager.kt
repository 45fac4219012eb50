package unnamed

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LifecycleObserver

/**
 * Reads a payment card by camera scan or from a gallery image for the funding screens.
 */
interface CardReadingManager : LifecycleObserver {
    fun pickFromGallery(activity: Activity)

    fun startScanIfSupported(activity: Activity)

    fun checkCompatibility(activity: Activity)

    fun handleActivityResult(
        activity: Activity,
        action: (Activity, CardData, CardReadingHandler) -> Unit,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    )

    /** The reader keeps no per-activity state: attaching and detaching change nothing. */
    fun attachCardReader(activity: Activity) {}

    fun detachCardReader(activity: Activity) {}
}
