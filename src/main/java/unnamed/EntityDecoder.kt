package unnamed

/**
 * Turns HTML character references (&amp;, &lt;, &#39;, &#x27; ...) in a text back into the
 * characters they stand for.
 */
class EntityDecoder private constructor() {

    /** Decodes [text]; a null text gives [fallback]. An unknown reference is kept as written. */
    fun decode(text: String?, fallback: String): String {
        if (text == null) return fallback
        val out = StringBuilder(text.length)
        var i = 0
        while (i < text.length) {
            val c = text[i]
            val end = if (c == '&') text.indexOf(';', i) else -1
            if (end > i + 1) {
                val decoded = decodeReference(text.substring(i + 1, end))
                if (decoded != null) {
                    out.append(decoded)
                    i = end + 1
                    continue
                }
            }
            out.append(c)
            i++
        }
        return out.toString()
    }

    private fun decodeReference(ref: String): String? =
        if (ref.startsWith("#")) {
            val code = if (ref.startsWith("#x") || ref.startsWith("#X")) ref.substring(2).toIntOrNull(16)
            else ref.substring(1).toIntOrNull()
            code?.takeIf { Character.isValidCodePoint(it) }?.let { String(Character.toChars(it)) }
        } else NAMED[ref]

    companion object {
        private val NAMED = mapOf("amp" to "&", "lt" to "<", "gt" to ">", "quot" to "\"", "apos" to "'", "nbsp" to "\u00a0")
        private val INSTANCE = EntityDecoder()

        @JvmStatic
        fun instance(): EntityDecoder = INSTANCE
    }
}
