/*
 * Validates radixes, reads digit values and detects whitespace characters.
 */
package unnamed

fun checkRadix(radix: Int): Int {
    if (radix !in IntRange(2, 36)) {
        throw IllegalArgumentException("radix $radix was not in valid range ${IntRange(2, 36)}")
    }
    return radix
}

fun digitOf(char: Char, radix: Int): Int {
    // Character.digit returns -1 when char is not a digit in radix.
    return Character.digit(char.code, radix)
}

fun isWhitespaceChar(ch: Char): Boolean {
    return Character.isWhitespace(ch) || Character.isSpaceChar(ch)
}
