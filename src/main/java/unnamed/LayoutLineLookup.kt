package unnamed

import android.text.Layout

/**
 * Line lookup for an offset on a line boundary (BidiLineLayout): an upstream offset at a line
 * start belongs to the line before, a downstream offset at a line end to the line after.
 */
internal object LayoutLineLookup {
    fun getLineForOffset(layout: Layout, offset: Int, upstream: Boolean): Int {
        if (offset <= 0) return 0
        if (offset >= layout.text.length) return layout.lineCount - 1
        val line = layout.getLineForOffset(offset)
        val lineStart = layout.getLineStart(line)
        val lineEnd = layout.getLineEnd(line)
        if (lineStart != offset && lineEnd != offset) return line
        return if (lineStart == offset) {
            if (upstream) line - 1 else line
        } else {
            if (upstream) line else line + 1
        }
    }
}
