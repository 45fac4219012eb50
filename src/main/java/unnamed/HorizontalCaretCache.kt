/*
 * Returns primary or secondary horizontal caret positions for text offsets from the wrapped
 * layout, keeping a single remembered result. The two upstream getters store what they compute;
 * the downstream getters never store, but they still return the remembered value when their key
 * matches.
 */
package unnamed

internal class HorizontalCaretCache(private val layout: TextLayout) {
    private var cacheKey: Int = -1
    private var cachedPosition: Float = 0f

    fun getPrimaryPosition(offset: Int): Float = getPosition(offset, false, false, true)

    fun getPrimaryUpstreamPosition(offset: Int): Float = getPosition(offset, true, true, true)

    fun getSecondaryPosition(offset: Int): Float = getPosition(offset, false, false, false)

    fun getSecondaryUpstreamPosition(offset: Int): Float = getPosition(offset, true, true, false)

    private fun getPosition(offset: Int, upstream: Boolean, cache: Boolean, primary: Boolean): Float {
        // The line-boundary test runs only for upstream lookups; downstream ones always land in
        // slot 1 or 3.
        val atLineBoundary = run {
            if (!upstream) {
                return@run false
            }

            val lineIndex = LayoutLines.lineForOffset(layout.getLayout(), offset, upstream)
            val lineStart = layout.getLineStart(lineIndex)
            val lineEnd = layout.getLineEnd(lineIndex)
            offset == lineStart || offset == lineEnd
        }

        // Four slots per offset: primary or secondary, on or off a line boundary.
        val cacheIndex = offset * 4 + (if (primary) {
            if (atLineBoundary) 0 else 1
        } else {
            if (atLineBoundary) 2 else 3
        })

        // For example, offset 7, primary, at a line end gives key 28, so repeating that request
        // skips the layout call.
        if (cacheKey == cacheIndex) {
            return cachedPosition
        }

        val position = if (primary) {
            layout.getPrimaryHorizontal(offset, upstream)
        } else {
            layout.getSecondaryHorizontal(offset, upstream)
        }

        if (cache) {
            cacheKey = cacheIndex
            cachedPosition = position
        }

        return position
    }
}
