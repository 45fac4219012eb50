/*
 * Splits a layout's text into newline-terminated paragraphs and lazily builds a java.text.Bidi for
 * each paragraph that mixes directions. Those Bidi objects are used to list a line's direction
 * runs and to place a cursor horizontally. Paragraphs are found by binary search over the sorted
 * paragraphEnds list. Per-paragraph results are memoized in paragraphBidis, with
 * paragraphBidiComputed marking filled entries, and one scratch char buffer is reused between
 * calls. Cursor placement builds visually ordered runs only for upstream offsets at interior line
 * edges; other offsets go straight to the layout's primary or secondary horizontal.
 */
package unnamed

import android.text.Layout
import android.text.TextUtils
import java.text.Bidi

/**
 * Maps surface character indices to display indices for BiDi text.
 *
 * @param layout valid layout instance
 */
internal class BidiLineLayout(val layout: Layout) {

    /** Cached chars for 0..x indexed paragrapphs */
    private var scratchChars: CharArray? = null
    /** State holder to know if paragraph nested bidi check was already processed; aligned with [paragraphEnds]; */
    private val paragraphBidiComputed: BooleanArray

    /**
     * Equal to paragraphEnds.size, so it is at least 1, even for empty text.
     */
    val paragraphCount: Int

    /** Paragraphs by their end offsets, initialized once and immutable */
    val paragraphEnds: List<Int> = run {
        // Each end is the offset just past a '\n', or the text length for the last paragraph:
        // "ab\ncd" yields [3, 5], "ab\n" yields [3] with no empty trailing paragraph, and empty
        // text yields [0].
        val result = mutableListOf<Int>()
        var pos = 0
        do {
            pos = layout.text.indexOf('\n', pos)
            if (pos < 0) {
                pos = layout.text.length
            } else {
                pos++
            }
            result.add(pos)
        } while (pos < layout.text.length)
        result
    }

    /** Cached bidi object (if mutliple levels present); aligned with layout's paragraphs */
    private val paragraphBidis = MutableList<Bidi?>(paragraphEnds.size) { null }

    /**
     * Runs after paragraphEnds and paragraphBidis are set, because property initializers and init
     * blocks execute in declaration order.
     */
    init {
        paragraphBidiComputed = BooleanArray(paragraphEnds.size)
        paragraphCount = paragraphEnds.size
    }

    /**
     * One direction run in absolute text offsets, start inclusive and end exclusive; equality
     * compares all three fields.
     */
    internal class BidiRun(
        val start: Int,
        val end: Int,
        val isRtl: Boolean,
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BidiRun) return false

            if (start != other.start) return false
            if (end != other.end) return false
            return isRtl == other.isRtl
        }

        override fun hashCode(): Int {
            var result = start
            result = 31 * result + end
            result = 31 * result + isRtl.hashCode()
            return result
        }

        override fun toString(): String {
            return "BidiRun(start=$start, end=$end, isRtl=$isRtl)"
        }

    }

    /**
     * Returns the cached paragraph Bidi, or null when the paragraph has a single direction. The
     * first call for an index copies the paragraph's chars into the scratch buffer, allocating a
     * larger one if it is too short, and then computes the result.
     */
    fun getParagraphBidi(paragraphIndex: Int): Bidi? {
        if (paragraphBidiComputed[paragraphIndex]) {
            return paragraphBidis[paragraphIndex]
        }
        val prevIndex = if (paragraphIndex == 0) 0 else paragraphEnds[paragraphIndex - 1]
        val paragraphEnd = paragraphEnds[paragraphIndex]
        val paragraphLen = paragraphEnd - prevIndex
        val arrayChars: CharArray = scratchChars.let { chars ->
            if (chars == null || chars.size < paragraphLen) CharArray(paragraphLen) else chars
        }

        TextUtils.getChars(layout.text, prevIndex, paragraphEnd, arrayChars, 0)

        // requiresBidi is false for text that needs no reordering, so such paragraphs skip Bidi
        // construction entirely.
        val paragraphBidi: Bidi? = if (Bidi.requiresBidi(arrayChars, 0, paragraphLen)) {
            // The paragraph's own direction is used as the base level
            val bidiLevel =
                if (isParagraphRtl(paragraphIndex)) Bidi.DIRECTION_RIGHT_TO_LEFT else Bidi.DIRECTION_LEFT_TO_RIGHT
            val paragraphBidi = Bidi(arrayChars, 0, null, 0, paragraphLen, bidiLevel)
            // The bidi is only kept when the paragraph has more than one run
            if (paragraphBidi.runCount != 1) paragraphBidi else null
        } else {
            null
        }
        // The computed flag is kept separately so that a null result is cached too, instead of
        // being recomputed.
        paragraphBidis[paragraphIndex] = paragraphBidi
        paragraphBidiComputed[paragraphIndex] = true

        // A buffer that fed a cached Bidi is dropped from scratch, so later paragraphs never
        // overwrite it; when the Bidi used a freshly allocated array, the older scratch buffer is
        // kept.
        scratchChars = when {
            paragraphBidi == null -> arrayChars
            arrayChars === scratchChars -> null
            else -> scratchChars
        }
        return paragraphBidi
    }

    /** Paragraph direction, taken from the paragraph's first line */
    fun isParagraphRtl(paragraphIndex: Int): Boolean {
        // The paragraph start is mapped to its line because Layout reports paragraph direction per
        // line.
        val lineNumber = layout.getLineForOffset(getParagraphStart(paragraphIndex))
        return layout.getParagraphDirection(lineNumber) == Layout.DIR_RIGHT_TO_LEFT
    }

    /** Trims trailing whitespace (not past the line start), stepping backward and checking with isWhitespace */
    fun trimTrailingWhitespace(lineEnd: Int, lineStart: Int): Int {
        // Example: text "ab  " with lineStart 0 and lineEnd 4 returns 2; an all-whitespace line
        // returns lineStart.
        var end = lineEnd
        while (end > lineStart && isWhitespace(layout.text[end - 1])) {
            end--
        }
        return end
    }

    fun getParagraphStart(paragraphIndex: Int) = if (paragraphIndex == 0) 0 else paragraphEnds[paragraphIndex - 1]

    fun getLineVisibleEnd(lineIndex: Int) = layout.getLineEnd(lineIndex).let { lineEnd ->
        trimTrailingWhitespace(lineEnd, layout.getLineStart(lineIndex))
    }

    fun getHorizontalOffset(offset: Int, primary: Boolean): Float {
        val lineNumber = layout.getLineForOffset(offset)
        val edgeOffset = offset.coerceAtMost(layout.getLineEnd(lineNumber))
        return if (primary) layout.getPrimaryHorizontal(edgeOffset) else layout.getSecondaryHorizontal(edgeOffset)
    }

    internal fun getLineRuns(lineIndex: Int): Array<BidiRun> {
        // Builds the line's runs in logical order from the paragraph Bidi: createLineBidi takes
        // paragraph-relative bounds, run offsets are shifted back by lineStart, and odd run levels
        // count as right-to-left.
        val lineStart = layout.getLineStart(lineIndex)
        val lineEnd = layout.getLineEnd(lineIndex)
        val paragraphIndex = findParagraphIndex(lineStart)

        val paragraphStart = getParagraphStart(paragraphIndex)
        val paragraphLineStart = lineStart - paragraphStart
        val paragraphLineEnd = lineEnd - paragraphStart

        val paragraphBidi = getParagraphBidi(paragraphIndex)
        // When the paragraph has no cached Bidi, or createLineBidi yields null, the whole line
        // becomes one run whose direction is that of its first character.
        return if (paragraphBidi != null) {
            paragraphBidi.createLineBidi(paragraphLineStart, paragraphLineEnd)?.let { bidiLine ->
                Array(bidiLine.runCount) { i ->
                    BidiRun(
                        start = bidiLine.getRunStart(i) + lineStart,
                        end = bidiLine.getRunLimit(i) + lineStart,
                        isRtl = bidiLine.getRunLevel(i) % 2 == Bidi.DIRECTION_RIGHT_TO_LEFT,
                    )
                }
            }
        } else {
            null
        } ?: arrayOf(
            // Single direction case
            BidiRun(
                start = lineStart,
                end = lineEnd,
                isRtl = layout.isRtlCharAt(lineStart),
            )
        )
    }

    /**
     * Without upstream, or when the offset lies inside a line or at the very start or end of the
     * text, this is just the layout's primary or secondary horizontal. Only the upstream case at
     * an interior line edge is resolved from runs.
     */
    fun getCursorHorizontal(offset: Int, usePrimaryDirection: Boolean, upstream: Boolean): Float =
        when {
            !upstream -> getHorizontalOffset(offset, usePrimaryDirection)
            else -> {
                // The line comes from LayoutLineLookup with the upstream flag, so lineStart and
                // lineEnd below describe that line.
                val lineNumber = LayoutLineLookup.getLineForOffset(layout, offset, upstream)
                val lineStart = layout.getLineStart(lineNumber)
                val lineEnd = layout.getLineEnd(lineNumber)
                when (offset) {
                    lineStart, lineEnd -> {
                        when (offset) {
                            0, layout.text.length -> getHorizontalOffset(offset, usePrimaryDirection)
                            else -> {
                                // Backward search assigns an offset sitting exactly at a paragraph
                                // end to that paragraph rather than to the next one.
                                val paragraphIndex = findParagraphIndex(offset, upstream)
                                var rtl = isParagraphRtl(paragraphIndex)
                                // Runs are built only up to the visible end, so trailing
                                // whitespace never forms a run of its own.
                                val visibleLineEnd = trimTrailingWhitespace(lineEnd, lineStart)

                                val paragraphStart = getParagraphStart(paragraphIndex)
                                val paragraphLineStart = lineStart - paragraphStart
                                val paragraphLineEnd = visibleLineEnd - paragraphStart

                                val paragraphBidi = getParagraphBidi(paragraphIndex)
                                val bidiLine = paragraphBidi?.createLineBidi(paragraphLineStart, paragraphLineEnd)
                                when {
                                    // With several runs, the runs are put into visual order by
                                    // their levels, and the cursor takes an edge of the visually
                                    // neighbouring run; from the visually first or last run it
                                    // snaps to the line's left or right.
                                    bidiLine != null && bidiLine.runCount != 1 -> {
                                        val paragraphRuns = Array(bidiLine.runCount) { i ->
                                            BidiRun(
                                                start = bidiLine.getRunStart(i) + lineStart,
                                                end = bidiLine.getRunLimit(i) + lineStart,
                                                isRtl = bidiLine.getRunLevel(i) % 2 == Bidi.DIRECTION_RIGHT_TO_LEFT,
                                            )
                                        }
                                        Bidi.reorderVisually(
                                            ByteArray(paragraphRuns.size) { i -> bidiLine.getRunLevel(i).toByte() },
                                            0,
                                            paragraphRuns,
                                            0,
                                            paragraphRuns.size,
                                        )

                                        // indexAtTarget is a text offset whose primary horizontal
                                        // is the answer; after the adjustment below, rtl picks the
                                        // left neighbour (index - 1) and otherwise the right one.
                                        val indexAtTarget = when (offset) {
                                            lineStart -> {
                                                val currentRunIndex = paragraphRuns.indexOfFirst { run -> run.start == offset }
                                                val currentRun = paragraphRuns[currentRunIndex]
                                                // Example: in an LTR paragraph, with the offset
                                                // starting an LTR run and usePrimaryDirection false,
                                                // rtl equals the run's direction and flips to true.
                                                // The left neighbour's start is then used, or the
                                                // line's left edge if that run is visually first.
                                                if (usePrimaryDirection || (rtl == currentRun.isRtl)) {
                                                    rtl = !rtl
                                                }

                                                when {
                                                    currentRunIndex == 0 && rtl -> return layout.getLineLeft(lineNumber)
                                                    currentRunIndex == paragraphRuns.lastIndex && !rtl ->
                                                        return layout.getLineRight(lineNumber)
                                                    rtl -> paragraphRuns[currentRunIndex - 1].start
                                                    else -> paragraphRuns[currentRunIndex + 1].start
                                                }
                                            }
                                            else -> {
                                                val reportedOffset = when {
                                                    // An offset in trailing whitespace is pulled back to
                                                    // the visible end so that it matches a run end; for
                                                    // "ab  " at offset 4 the lookup uses 2.
                                                    offset > visibleLineEnd -> trimTrailingWhitespace(offset, lineStart)
                                                    else -> offset
                                                }
                                                val currentRunIndex = paragraphRuns.indexOfFirst { run -> run.end == reportedOffset }
                                                val currentRun = paragraphRuns[currentRunIndex]
                                                // At the line end, rtl flips only when secondary
                                                // direction is requested and the run's direction
                                                // differs from the paragraph's.
                                                if (!usePrimaryDirection && (rtl != currentRun.isRtl)) {
                                                    rtl = !rtl
                                                }

                                                when {
                                                    currentRunIndex == 0 && rtl -> return layout.getLineLeft(lineNumber)
                                                    currentRunIndex == paragraphRuns.lastIndex && !rtl ->
                                                        return layout.getLineRight(lineNumber)
                                                    rtl -> paragraphRuns[currentRunIndex - 1].end
                                                    else -> paragraphRuns[currentRunIndex + 1].end
                                                }
                                            }
                                        }
                                        layout.getPrimaryHorizontal(indexAtTarget)
                                    }
                                    else -> {
                                        // Single-run case: nextRun is the first character's
                                        // direction, and the derived flag selects the line's left
                                        // edge when true; the flag is inverted for the line-end
                                        // offset.
                                        val nextRun = layout.isRtlCharAt(lineStart)
                                        val effectiveRunSecondaryDirection = if (usePrimaryDirection || (rtl == nextRun)) !rtl else rtl
                                        val result = when (offset) {
                                            lineStart -> effectiveRunSecondaryDirection
                                            else -> !effectiveRunSecondaryDirection
                                        }
                                        when {
                                            result -> layout.getLineLeft(lineNumber)
                                            else -> layout.getLineRight(lineNumber)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else -> getHorizontalOffset(offset, usePrimaryDirection)
                }
            }
        }

    /**
     * Finds the paragraph containing the offset; with [offsetBackwardSearch] an offset
     * at a paragraph end is assigned to that paragraph.
     */
    fun findParagraphIndex(offsetHint: Int, offsetBackwardSearch: Boolean = false): Int {
        // binarySearch returns an exact match index or -(insertion point) - 1. An exact match is
        // the end of paragraph idx, which is the start of the next paragraph, hence idx + 1. With
        // ends [3, 5], offset 1 gives 0 and offset 3 gives 1.
        var result = paragraphEnds.binarySearch(offsetHint).let { idx ->
            if (idx < 0) -(idx + 1) else idx + 1
        }
        if (offsetBackwardSearch && result > 0) {
            // With backward search, offset 3 in ends [3, 5] goes back to paragraph 0.
            if (offsetHint == paragraphEnds[result - 1]) {
                result--
            }
        }
        return result
    }

    /**
     * Treats space, newline, U+1680, U+205F, U+3000 and U+2000 to U+200A, except U+2007, as
     * whitespace; tab is not included.
     */
    fun isWhitespace(char: Char): Boolean = char == ' '
        || char == '\n'
        || char == '\u1680'
        || char == '\u205F'
        || char == '\u3000'
        || char in '\u2000'..'\u200A' && char != '\u2007'

}
