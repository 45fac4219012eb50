/*
 * Every save made by clip is matched by exactly one restore. Repeated clip calls are ignored, and
 * so is a restore when no clip is open. applyWindow clips for the MAIN window and restores for any
 * other window.
 */
package com.solnofen.fxtrade.lib.graphs

import android.graphics.Canvas
import android.graphics.Rect

/**
 * Wrap clipping calls to keep our clipping state in sync
 */
class CanvasClipper(
    val canvas: Canvas,
    restrictedBounds: Rect
) {
    private val clipBounds: Rect
    /**
     * Null means clip has never run, so restore does nothing.
     */
    private var clipState: Boolean? = null

    fun clip() {
        if (clipState == true) return

        clipState = true
        canvas.save()
        canvas.clipRect(clipBounds)
    }

    fun restore() {
        if (clipState != true) return
        clipState = false
        canvas.restore()
    }

    fun applyWindow(windowType: Indicator.IndicatorWindow) {
        if (windowType == Indicator.IndicatorWindow.MAIN) {
            clip()
        } else {
            restore()
        }
    }

    init {
        // Spans the full canvas width and ends at the restricted bottom, e.g. an 800-wide canvas
        // with bottom 500 gives Rect(0, 0, 800, 500).
        clipBounds = Rect(0,0, canvas.width, restrictedBounds.bottom)
    }
}
