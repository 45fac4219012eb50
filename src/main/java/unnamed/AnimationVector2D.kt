/*
 * Mutable two-component float vector in which index 0 is v1 and index 1 is v2; equality and hash
 * both cover the two components.
 */
package unnamed

internal class AnimationVector2D(
    var v1: Float,
    var v2: Float
) : AnimationVector() {

    override val dimension: Int = 2

    override fun getComponent(index: Int): Float {
        // Indexes other than 0 and 1 read as 0f.
        return when (index) {
            0 -> v1
            1 -> v2
            else -> 0f
        }
    }

    /**
     * Returns a new instance rather than zeroing this one; reset does that in place.
     */
    override fun newZeroVector() = AnimationVector2D(0f, 0f)

    override fun reset() {
        v1 = 0f
        v2 = 0f
    }

    override fun setComponent(index: Int, value: Float) {
        // Writes to any other index are ignored.
        when (index) {
            0 -> v1 = value
            1 -> v2 = value
        }
    }

    override fun equals(other: Any?): Boolean {
        return if (other is AnimationVector2D) {
            other.v1 == v1 && other.v2 == v2
        } else false
    }

    override fun hashCode(): Int {
        var result = v1.hashCode()
        result = 31 * result + v2.hashCode()
        return result
    }

    override fun toString(): String {
        return "AnimationVector2D: v1 = $v1, v2 = $v2"
    }
}
