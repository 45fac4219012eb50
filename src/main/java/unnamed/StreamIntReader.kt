/*
 * Builds an Int from single bytes read one at a time from an InputStream, in either byte order. It
 * throws IOException when the stream ends before numBytes bytes have been read.
 */
package unnamed

import java.io.IOException
import java.io.InputStream

object StreamIntReader {
    /**
     * Reads [numBytes] bytes from [stream] and packs them into an int.
     */
    @StaticFactory
    @JvmStatic
    @Throws(IOException::class)
    fun readInt(stream: InputStream, numBytes: Int, isLittleEndian: Boolean): Int {
        var i = 0

        (0 until numBytes).forEach { index ->
            val byte = stream.read()
            when {
                byte != -1 -> {
                    when {
                        // Little endian places the byte at index k at bits 8k, so the bytes 0x01,
                        // 0x02 give 0x0201.
                        isLittleEndian -> {
                            i = i.or((byte and 0xFF).shl(index * 8))
                        }
                        else -> {
                            // Big endian shifts the earlier bytes up before adding each new one,
                            // so the bytes 0x01, 0x02 give 0x0102.
                            i = i shl 8
                            i = i.or((byte and 0xFF))
                        }
                    }
                }
                else -> {
                    throw IOException("no more bytes")
                }
            }
        }

        return i
    }
}
