/*
 * Declares a contract for objects that can report whether they hold a Bitmap and accept one.
 */
package unnamed

import android.graphics.Bitmap

interface BitmapHolder {
    fun hasBitmap(): Boolean

    fun setBitmap(bitmap: Bitmap)
}
