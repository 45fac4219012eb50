package unnamed

/**
 * An inline class around a Long which holds a pair of Ints, representing the upper and lower
 * halves of the Long respectively. The Ints represent width and height respectively.
 *
 * @suppress
 */
@JvmInline
value class PackedSize(@PublishedApi internal val packedValue: Long) {

    /**
     * The arithmetic shift keeps the width's sign.
     */
    inline val width: Int get() = (packedValue shr 32).toInt()
    /**
     * toInt reinterprets the low 32 bits, so 0xFFFFFFFF reads as -1; packing (3L shl 32) or 4
     * gives "3 x 4".
     */
    inline val height: Int get() = (packedValue and 0xFFFFFFFFL).toInt()

    override fun toString() = "$width x $height"

    companion object {
        /** A size of zero width and height. */
        val Zero = PackedSize(0L)
    }
}
