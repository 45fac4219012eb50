package unnamed

/**
 * Shared marker object.
 */
@JvmField
internal val SENTINEL: Any = Any()

/**
 * Combines the paired bit groups of [flags] into a single value.
 */
internal fun packFlags(flags: Int): Int {
    // The three masks are disjoint and together cover all 32 bits.
    val lowBits = flags and 0x12492492
    val highBits = flags and 0x24924924
    return (flags and 0xc9249249.toInt()) or ((highBits shr 1) or lowBits) or ((lowBits shl 1) and highBits)
}
