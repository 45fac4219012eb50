package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens links outside the app.
 */
object DocumentShareHelper {
    /**
     * Opens the URL in the browser, in its own task.
     */
    fun openUrl(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }
}
