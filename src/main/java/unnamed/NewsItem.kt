/*
 * A news entry for one instrument; its image address is re-decoded and rewritten during
 * construction.
 */
package unnamed

class NewsItem constructor(
    id: Long,
    contentParam: String,
    source: String,
    instrument: String,
    timeStampSeconds: Long,
    imageURL: String,
    language: String
) : SourceContent(id, contentParam, source, timeStampSeconds, language) {
    val instrument: String
    var imageUrl: String

    init {
        this.instrument = instrument
        imageUrl = String(imageURL.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
            .replace("http:", "https:")
            .replace("https://broker", "https://www.broker")
    }
}
