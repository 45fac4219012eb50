/*
 * Reports whether the device runs API level 34 or later.
 */
package unnamed

import android.os.Build

object Api34Support {

    @JvmStatic
    fun isApi34OrLater(): Boolean {
        return SDK_34_OR_LATER
    }

    /**
     * Read once, when the object is first initialized.
     */
    private val SDK_34_OR_LATER = Build.VERSION.SDK_INT >= 34
}
