package unnamed

/**
 * Packs a pair of [Float] values into a single [Long].
 *
 * The first float's bits are placed in the upper 32 bits and the second float's bits
 * in the lower 32 bits.
 */
internal object FloatPairPacker {
    @JvmStatic
    @Suppress("NOTHING_TO_INLINE")
    inline fun pack(first: Float, second: Float): Long {
        // Raw bits keep NaN payloads exactly as given.
        val firstBits = first.toRawBits().toLong()
        val secondBits = second.toRawBits().toLong()
        // Masking stops sign extension: -1f bits widen with a filled upper half and would
        // overwrite the first value.
        return packed((firstBits shl 32) or (secondBits and 0xFFFFFFFFL))
    }

    @JvmStatic
    fun packed(packedValue: Long): Long = packedValue
}
