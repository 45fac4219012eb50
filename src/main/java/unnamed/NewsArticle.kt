package unnamed

/**
 * A news article from the news list; [body] and the language are only sent with a single article.
 */
class NewsArticle(
    id: Long,
    val headline: String,
    val preview: String,
    source: String,
    timeStampSeconds: Long,
    val body: String?,
    language: String?
) : SourceContent(id, headline, source, timeStampSeconds, language ?: "") {

    /** An article can be opened when it has a real id (-1 marks a placeholder row). */
    fun isOpenable(): Boolean = id != -1L
}
