/*
 * Fixed window insets given as four Float sides and converted to pixels with the density's
 * roundToPx. The layout direction is ignored, so left stays on the left in right-to-left layouts.
 * Equality, hashing and text all go through DpValues one side at a time.
 */
package unnamed

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.ui.unit.LayoutDirection

class PaddingInsets(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float
) : WindowInsets {
    override fun a(density: Density): Int = density.roundToPx(top)
    override fun b(density: Density, layoutDirection: LayoutDirection): Int = density.roundToPx(left)
    override fun c(density: Density): Int = density.roundToPx(bottom)
    override fun d(density: Density, layoutDirection: LayoutDirection): Int =
        density.roundToPx(right)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaddingInsets) return false

        if (!DpValues.areEqual(left, other.left)) return false
        if (!DpValues.areEqual(top, other.top)) return false
        if (!DpValues.areEqual(right, other.right)) return false
        if (!DpValues.areEqual(bottom, other.bottom)) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the sides in left, top, right, bottom order with the usual 31 multiplier,
        // matching the sides that equals checks.
        var result = DpValues.hashCodeOf(left)
        result = 31 * result + DpValues.hashCodeOf(top)
        result = 31 * result + DpValues.hashCodeOf(right)
        result = 31 * result + DpValues.hashCodeOf(bottom)
        return result
    }

    override fun toString(): String =
        "Insets(left=${DpValues.format(left)}, top=${DpValues.format(top)}, " +
            "right=${DpValues.format(right)}, bottom=${DpValues.format(bottom)})"
}
