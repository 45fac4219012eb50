/*
 * Wraps a Sink with an in-memory Buffer2 so that writes are batched. Each write method appends to
 * buffer, then emitCompleteSegments passes on only the bytes that fill complete segments and keeps
 * any partial tail buffered. emit and flush push the rest, and flush also flushes the downstream
 * sink. close writes leftover bytes, closes the sink and marks this object closed, after which the
 * closed checks reject further use. outputStream2 exposes the same buffer and state as a
 * java.io.OutputStream.
 */
package unnamed

import java.io.IOException
import java.io.OutputStream
import java.nio.ByteBuffer
import okio.ByteString

class RealBufferedSink(
    @JvmField val sink: Sink,
) : BufferedSink {
    /**
     * Staging area where bytes wait until a complete segment, emit, flush or close sends them to
     * sink.
     */
    @JvmField
    val buffer: Buffer2 = Buffer2()

    @JvmField
    var closed: Boolean = false

    override fun getBuffer(): Buffer2 {
        return buffer
    }

    override fun isOpen(): Boolean = !closed

    @Throws(IOException::class)
    override fun write(source: Buffer2, byteCount: Long) {
        // check throws IllegalStateException, so a write after close fails before the buffer is
        // touched.
        check(!closed) { "closed" }
        buffer.write(source, byteCount)
        // Only full segments move on: if the buffer holds two full segments plus 100 bytes, the
        // 100 bytes stay until more data arrives or flush runs.
        emitCompleteSegments()
    }

    @Throws(IOException::class)
    override fun write3(source: ByteArray): BufferedSink {
        check(!closed) { "closed" }
        buffer.write3(source)
        return emitCompleteSegments()
    }

    @Throws(IOException::class)
    override fun write2(
        source: ByteArray,
        offset: Int,
        byteCount: Int,
    ): BufferedSink {
        check(!closed) { "closed" }
        buffer.write2(source, offset, byteCount)
        return emitCompleteSegments()
    }

    @Throws(IOException::class)
    override fun write(source: ByteBuffer): Int {
        check(!closed) { "closed" }
        val result = buffer.write(source)
        emitCompleteSegments()
        // Returns the count from buffer.write, not the number of bytes sent downstream.
        return result
    }

    @Throws(IOException::class)
    override fun writeAll(source: Source): Long {
        var totalBytesRead = 0L
        while (true) {
            // Reads up to 8192 bytes per pass straight into buffer, and -1 means the source is
            // exhausted. Emitting after each pass keeps only a partial segment buffered between
            // reads.
            val readCount = source.read(buffer, 8192L)
            if (readCount == -1L) break
            totalBytesRead += readCount
            emitCompleteSegments()
        }
        // Counts every byte read from source, including bytes still buffered and not yet emitted.
        return totalBytesRead
    }

    @Throws(IOException::class)
    override fun flush() {
        check(!closed) { "closed" }
        // The write is skipped when the buffer is empty, but sink is still flushed.
        if (buffer.size() > 0L) {
            sink.write(buffer, buffer.size())
        }
        sink.flush()
    }

    @Throws(IOException::class)
    override fun write4(byteString: ByteString): BufferedSink {
        check(!closed) { "closed" }
        buffer.write4(byteString)
        return emitCompleteSegments()
    }

    @Throws(IOException::class)
    override fun writeUtf8(string: String): BufferedSink {
        check(!closed) { "closed" }
        buffer.writeUtf8(string)
        return emitCompleteSegments()
    }

    @Throws(IOException::class)
    override fun writeByte(b: Int): BufferedSink {
        check(!closed) { "closed" }
        buffer.writeByte(b)
        return emitCompleteSegments()
    }

    @Throws(IOException::class)
    override fun writeInt(i: Int): BufferedSink {
        check(!closed) { "closed" }
        buffer.writeInt(i)
        return emitCompleteSegments()
    }

    @Throws(IOException::class)
    override fun writeShort(s: Int): BufferedSink {
        check(!closed) { "closed" }
        buffer.writeShort(s)
        return emitCompleteSegments()
    }

    @Throws(IOException::class)
    override fun writeHexadecimalLong(v: Long): BufferedSink {
        check(!closed) { "closed" }
        buffer.writeHexadecimalLong(v)
        return emitCompleteSegments()
    }

    /**
     * Unlike emitCompleteSegments, this sends every buffered byte, partial segment included, but
     * does not flush sink.
     */
    override fun emit(): BufferedSink {
        if (closed) {
            throw IllegalStateException("closed")
        }
        val byteCount = this.buffer.size()
        if (byteCount > 0L) {
            this.sink.write(this.buffer, byteCount)
        }

        return this
    }

    @Throws(IOException::class)
    override fun emitCompleteSegments(): BufferedSink {
        check(!closed) { "closed" }
        // Counts only the bytes in full segments, so it is zero while the buffer holds less than
        // one segment.
        val emitByteCount = buffer.completeSegmentByteCount()
        if (emitByteCount > 0L) {
            sink.write(buffer, emitByteCount)
        }
        return this
    }

    override fun outputStream2(): OutputStream {
        return object : OutputStream() {
            override fun write(b: Int) {
                // OutputStream callers expect IOException, so the closed case is reported that way
                // here instead of through check.
                if (closed) throw IOException("closed")
                // Keeps only the low 8 bits, so 0x1FF becomes the byte -1.
                buffer.writeByte(b.toByte().toInt())
                emitCompleteSegments()
            }

            override fun write(
                data: ByteArray,
                offset: Int,
                byteCount: Int,
            ) {
                if (closed) throw IOException("closed")
                buffer.write2(data, offset, byteCount)
                emitCompleteSegments()
            }

            override fun flush() {
                // Flushing after close does nothing instead of failing.
                if (!closed) {
                    this@RealBufferedSink.flush()
                }
            }

            override fun close() {
                // Closing the stream closes this sink and, through it, the wrapped sink.
                this@RealBufferedSink.close()
            }

            override fun toString(): String {
                return "${this@RealBufferedSink}.outputStream()"
            }
        }
    }

    override fun close() {
        // A repeat call returns at once, so close can be called more than once.
        if (closed) return

        // Both the pending write and the sink close are attempted; the first failure is rethrown
        var thrown: Throwable? = null
        try {
            if (buffer.size() > 0L) {
                sink.write(buffer, buffer.size())
            }
        } catch (e: Throwable) {
            thrown = e
        }

        try {
            sink.close()
        } catch (e: Throwable) {
            if (thrown == null) thrown = e
        }
        // Set even when a step failed, so a later call does not repeat the write or the close.
        closed = true
        if (thrown != null) throw thrown
    }

    override fun timeout(): Timeout {
        // Timeouts come from the wrapped sink; the buffer adds none of its own.
        return sink.timeout()
    }

    override fun toString(): String {
        return "buffer($sink)"
    }

    override fun writeDecimalLong(v: Long): BufferedSink {
        // Same closed-state failure as check gives elsewhere: an IllegalStateException.
        if (closed) {
            throw IllegalStateException("closed")
        }
        buffer.writeDecimalLong(v)
        return emitCompleteSegments()
    }
}
