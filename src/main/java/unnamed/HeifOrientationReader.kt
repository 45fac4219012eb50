package unnamed

import android.media.ExifInterface
import java.io.IOException
import java.io.InputStream

object HeifOrientationReader {
    private const val tag = "HeifExifUtil"

    @JvmStatic
    fun readOrientation(inputStream: InputStream?): Int {
        if (inputStream == null) {
            DebugLog.warn(tag, "Trying to read Heif Exif from null inputStream -> ignoring")
            return 0
        }
        return try {
            val reader = ExifReader(inputStream)
            reader.readInt(
                "Orientation",
                ExifInterface.ORIENTATION_NORMAL
            )
        } catch (e: IOException) {
            DebugLog.error(tag, "Failed reading Heif Exif orientation -> ignoring", e)
            0
        }
    }
}
