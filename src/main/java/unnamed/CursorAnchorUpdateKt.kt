/*
 * Adds to a CursorAnchorInfo builder the bounds of each text line covered by the visible
 * text-field rectangle, and returns the builder for chaining.
 */
package unnamed
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.text.TextLayoutResult

import android.view.inputmethod.CursorAnchorInfo

internal object CursorAnchorUpdateKt {
    @JvmStatic
    fun CursorAnchorInfo.Builder.addVisibleLineBounds(
        textLayoutResult: TextLayoutResult,
        innerTextFieldBounds: Rect
    ): CursorAnchorInfo.Builder {
        // An empty field rectangle adds no line bounds.
        if (!innerTextFieldBounds.isEmpty) {
            val startLine = textLayoutResult.getLineForVerticalPosition(innerTextFieldBounds.top)
            val endLine = textLayoutResult.getLineForVerticalPosition(innerTextFieldBounds.bottom)
            for (line in startLine..endLine) {
                addVisibleLineBounds(
                    textLayoutResult.getLineLeft(line),
                    textLayoutResult.getLineTop(line),
                    textLayoutResult.getLineRight(line),
                    textLayoutResult.getLineBottom(line)
                )
            }
        }
        return this
    }
}
