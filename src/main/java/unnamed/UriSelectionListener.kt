/*
 * Callback for a chosen source Uri or a dismissed selection.
 */
package unnamed

import android.net.Uri

interface UriSelectionListener {
    fun onSourceSelected(uri: Uri)
    fun onDismiss()
}
