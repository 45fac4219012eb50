package unnamed

/**
 * Scales by fixed values for width and height.
 *
 * @param value the scaling factor of width and height
 */
class FixedScale(val value: Float) : ScaleFactor {

    /**
     * Source and destination sizes are ignored; both axes always get value.
     */
    override fun computeScaleFactor(srcSize: Long, dstSize: Long): Long {
        return ScaleFactorPacking.pack(value, value)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FixedScale) return false
        // Float.compareTo treats NaN as equal to NaN and 0.0 as unequal to -0.0, consistent with
        // Float.hashCode.
        return value.compareTo(other.value) == 0
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return "FixedScale(value=$value)"
    }
}
