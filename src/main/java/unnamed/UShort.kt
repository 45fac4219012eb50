/*
 * Wraps a Short as an unsigned 16-bit value. Comparison and text both mask to 0..65535, so Short
 * -1 reads as 65535.
 */
package unnamed

@JvmInline
public value class UShort internal constructor(private val data: Short) : Comparable<UShort> {
    public override operator fun compareTo(other: UShort): Int =
        data.toInt().and(0xFFFF).compareTo(other.data.toInt().and(0xFFFF))

    public override fun toString(): String = data.toInt().and(0xFFFF).toString()

    public companion object
}
