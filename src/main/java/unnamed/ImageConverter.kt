/*
 * Contract for stream-to-stream image conversion, with an optional quality, plus an ImageFormat
 * support check.
 */
package unnamed

import java.io.InputStream
import java.io.OutputStream

interface ImageConverter {
    fun convert(inputStream: InputStream, outputStream: OutputStream)
    fun convertWithQuality(inputStream: InputStream, outputStream: OutputStream, quality: Int)
    fun supportsFormat(webpFormat: ImageFormat): Boolean
}
