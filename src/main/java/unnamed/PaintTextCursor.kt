/*
 * Moves a cursor offset to the neighbouring valid cursor position, using the paint's text-run
 * cursor over the whole text in a left-to-right context.
 */
package unnamed

import android.text.TextPaint

internal class PaintTextCursor(
    private val text: CharSequence,
    private val textPaint: TextPaint,
) : OffsetNavigator() {

    override fun findPrevious(offset: Int): Int = textPaint.getTextRunCursor(
        text,
        0,
        text.length,
        false,
        offset,
        TextPaint.CURSOR_BEFORE
    )

    override fun findNext(offset: Int): Int = textPaint.getTextRunCursor(
        text,
        0,
        text.length,
        false,
        offset,
        TextPaint.CURSOR_AFTER
    )

}
