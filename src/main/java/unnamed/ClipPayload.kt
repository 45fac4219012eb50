/*
 * A mutable holder that pairs any payload with optional ClipData and integer flags.
 */
package unnamed

import android.content.ClipData

class ClipPayload {
    var payload: Any? = null
    var clipData: ClipData? = null
    var flags = 0
}
