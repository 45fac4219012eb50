/*
 * Inline Int wrapper with three predefined instances, for the values 0, 1 and 2.
 */
package unnamed

@JvmInline
value class Option(private val value: Int) {
    companion object {
        val Zero = Option(0)
        val One = Option(1)
        val Two = Option(2)
    }
}
