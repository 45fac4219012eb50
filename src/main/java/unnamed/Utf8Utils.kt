/*
 * Counts the bytes that the UTF-8 encoding of the given char range would take, without encoding
 * it.
 */
package unnamed

internal fun String.utf8Size(beginIndex: Int = 0, endIndex: Int = length): Long {
    var byteCount = 0L
    var i = beginIndex
    require(beginIndex >= 0) { "beginIndex < 0: $beginIndex" }
    require(endIndex >= beginIndex) { "endIndex < beginIndex: $endIndex < $beginIndex" }
    require(endIndex <= length) { "endIndex > string.length: $endIndex > $length" }

    while (i < endIndex) {
        val c = this[i].toInt()

        when {
            c < 128 -> {
                byteCount++
                i++
            }

            c < 2048 -> {
                byteCount += 2
                i++
            }

            // A char outside the surrogate range takes 3 bytes; for example, the euro sign (8364)
            // counts 3.
            c < 55296 || c > 57343 -> {
                byteCount += 3
                i++
            }

            else -> {
                val low = if (i + 1 < endIndex) this[i + 1].toInt() else 0

                // A valid high-then-low surrogate pair counts 4 bytes and skips both chars. A lone
                // or misordered surrogate, such as a high surrogate as the last char, counts 1.
                if (c > 56319 || low !in 56320..57343) {
                    byteCount++
                    i++
                } else {
                    byteCount += 4
                    i += 2
                }
            }
        }
    }

    return byteCount
}
