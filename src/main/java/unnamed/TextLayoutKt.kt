/*
 * Works out the width constraints and the line limit for text layout from the incoming
 * Constraints, the soft-wrap flag, the overflow mode and the text's intrinsic width.
 * computeConstrainedWidth builds its Constraints from computeMaxWidth, passing the incoming
 * maxHeight through.
 */
package unnamed

import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import kotlin.math.ceil
import kotlin.math.roundToInt

internal fun computeConstrainedWidth(
    constraints: Constraints,
    softWrap: Boolean,
    overflow: TextOverflow,
    maxIntrinsicWidth: Float
): Constraints = Constraints(
    minWidth = 0,
    maxWidth = computeMaxWidth(constraints, softWrap, overflow, maxIntrinsicWidth),
    minHeight = 0,
    maxHeight = constraints.maxHeight
)

internal fun computeMaxLines(softWrap: Boolean, overflow: TextOverflow, maxLinesIn: Int): Int {
    // Text that doesn't wrap and ends in an ellipsis is held to one line; otherwise the requested
    // limit is raised to at least 1, so 0 becomes 1.
    return if (!softWrap && overflow == TextOverflow.Ellipsis) {
        1
    } else {
        maxLinesIn.coerceAtLeast(1)
    }
}

internal fun computeMaxWidth(
    constraints: Constraints,
    softWrap: Boolean,
    overflow: TextOverflow,
    maxIntrinsicWidth: Float
): Int {
    // The container's max width only applies to wrapping or ellipsized text in a bounded container.
    val maxWidth = if (!softWrap && overflow != TextOverflow.Ellipsis) {
        Int.MAX_VALUE
    } else if (constraints.hasBoundedWidth) {
        constraints.maxWidth
    } else {
        Int.MAX_VALUE
    }

    // When the min and max widths match, the width is fixed. Otherwise an intrinsic width of 120.3
    // in a range of 0..100 rounds up to 121 and is then clamped to 100.
    return if (constraints.minWidth != maxWidth) {
        // Clamp the intrinsic width into the allowed range.
        ceil(maxIntrinsicWidth).roundToInt().coerceIn(constraints.minWidth, maxWidth)
    } else {
        maxWidth
    }
}
