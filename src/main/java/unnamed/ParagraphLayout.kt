/*
 * Declares the contract for a laid-out block of text. It exposes overall metrics such as size,
 * baselines and line count, and per-line queries keyed by a line index. Offsets map to positions,
 * boxes and paths, and positions map back to offsets. Drawing goes onto a Canvas2. Line-index
 * queries take indices such as those returned by getLineForOffset or getLineForVerticalPosition.
 */
package unnamed

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.text.style.ResolvedTextDirection

interface ParagraphLayout {
    val width: Float

    val height: Float

    val maxIntrinsicWidth: Float

    val longestLineWidth: Float

    val firstBaseline: Float

    val lastBaseline: Float

    val didExceedMaxLines: Boolean

    val lineCount: Int

    fun getLineForVerticalPosition(vertical: Float): Int

    fun getLineLeft(lineIndex: Int): Float

    fun getLineRight(lineIndex: Int): Float

    fun getLineWidth(lineIndex: Int): Float

    fun getLineStart(lineIndex: Int): Int

    fun getLineEnd(lineIndex: Int, visibleEnd: Boolean): Int

    fun isLineEllipsized(lineIndex: Int): Boolean

    fun getLineForOffset(offset: Int): Int

    fun getLineBaseline(lineIndex: Int): Float

    fun getHorizontalPosition(offset: Int, usePrimaryDirection: Boolean): Float

    /**
     * Returns the [ResolvedTextDirection] of the paragraph containing the character at [offset].
     */
    fun getParagraphDirection(offset: Int): ResolvedTextDirection

    /**
     * Returns the [ResolvedTextDirection] of the text at the character [offset].
     */
    fun getBidiRunDirection(offset: Int): ResolvedTextDirection

    fun getOffsetForPosition(position: Long): Int

    fun getPathForRange(start: Int, end: Int): Path

    /**
     * Both this and getCursorRect return a Rect2 for a single character offset.
     */
    fun getBoxForOffset(offset: Int): Rect2

    fun getCursorRect(offset: Int): Rect2

    fun getWordBoundary(offset: Int): Long

    /**
     * paint draws with a Brush and an alpha, while paintBackground takes a Long color. Both accept
     * an optional shadow, decoration and draw style, plus an integer blend mode.
     */
    fun paint(
        canvas: Canvas2?,
        brush: Brush,
        alpha: Float,
        shadow: Shadow?,
        decoration: TextDecoration?,
        drawStyle: DrawStyle?,
        blendMode: Int
    )

    fun paintBackground(
        canvas: Canvas2?,
        color: Long,
        shadow: Shadow?,
        decoration: TextDecoration?,
        drawStyle: DrawStyle?,
        blendMode: Int
    )

    /**
     * The result is a Long, the same type getRangeBoundaries takes as its range.
     */
    fun getRangeForRect(
        rect: Rect2,
        granularity: Int,
        inclusionStrategy: TextInclusionStrategy
    ): Long

    /**
     * Writes into the caller's result array starting at arrayStart, rather than returning a new
     * array.
     */
    fun getRangeBoundaries(range: Long, result: FloatArray, arrayStart: Int)

    fun getBoxes(): List<Rect2>
}
