/*
 * Adapts an OutputStream to the Sink interface. write drains byteCount bytes from the front of the
 * Buffer's segment chain into the stream, one segment at a time. It checks the timeout before each
 * segment is copied.
 */
package unnamed

import java.io.OutputStream

class OutputStreamSink(
    val out: OutputStream,
    val timeout: Timeout
) : Sink {
    override fun write(source: Buffer, byteCount: Long) {
        checkOffsetAndCount(source.size, 0, byteCount)
        var remaining = byteCount
        while (remaining > 0) {
            timeout.throwIfReached()
            val head = source.head!!
            val toCopy = minOf(remaining, (head.limit - head.pos).toLong()).toInt()
            out.write(head.data, head.pos, toCopy)

            head.pos += toCopy
            remaining -= toCopy
            source.size -= toCopy

            // A drained segment is unlinked from the buffer and recycled, so the next loop pass
            // reads from the following segment.
            if (head.pos == head.limit) {
                source.head = head.pop()
                SegmentPool.recycle(head)
            }
        }
    }

    override fun flush() = out.flush()
    override fun close() = out.close()
    override fun timeout() = timeout

    override fun toString() = "sink($out)"
}
