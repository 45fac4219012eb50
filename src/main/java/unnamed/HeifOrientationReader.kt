/*
 * Reads the EXIF orientation tag from an image stream with ExifInterface. It returns 0 when the
 * stream is null or the read throws IOException, and ORIENTATION_NORMAL when the tag is absent.
 */
package unnamed

import android.util.Log

import android.media.ExifInterface
import java.io.IOException
import java.io.InputStream

object HeifOrientationReader {
    private const val tag = "HeifExifUtil"

    @JvmStatic
    fun readOrientation(inputStream: InputStream?): Int {
        if (inputStream == null) {
            Log.w(tag, "Trying to read Heif Exif from null inputStream -> ignoring")
            return 0
        }
        // Only IOException is caught, so any other exception from the constructor reaches the
        // caller.
        return try {
            val reader = ExifInterface(inputStream)
            reader.getAttributeInt(
                "Orientation",
                ExifInterface.ORIENTATION_NORMAL
            )
        } catch (e: IOException) {
            Log.e(tag, "Failed reading Heif Exif orientation -> ignoring", e)
            0
        }
    }
}
