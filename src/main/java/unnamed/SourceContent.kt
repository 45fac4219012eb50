package unnamed

import kotlin.text.Charsets

// Text content with its id, source, language and timestamp
abstract class SourceContent(
    val id: Long,
    contentParam: String,
    val source: String,
    timeStampSeconds: Long,
    val language: String
) {

    // The text's ISO-8859-1 bytes are decoded again as UTF-8.
    val content = String(contentParam.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
    /**
     * Seconds times 1000; e.g. 90 seconds become 90000 ms.
     */
    val timestampMillis: Long = timeStampSeconds * 1000
}
