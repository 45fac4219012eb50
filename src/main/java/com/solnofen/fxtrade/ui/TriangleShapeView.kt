/*
 * Draws a filled triangle that fills the view, with colour and pointing direction taken from XML
 * attributes. The path is rebuilt when the direction changes and when the size changes, and onDraw
 * fills it with the shared paint. The same path becomes the view outline when it is convex.
 */
package com.solnofen.fxtrade.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import com.solnofen.fxtrade.R
import unnamed.ThemeColors

class TriangleShapeView : View {

    private var color: Int = 0

    /**
     * The setter rebuilds the path, so a direction change takes effect at once.
     */
    private var direction: Int = 0
        set(value) {
            field = value
            buildPath()
        }

    private val path: Path = Path()
    private val paint: Paint = Paint()

    constructor(context: Context) : super(context) {
        readAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        readAttributes(attrs)
    }

    fun readAttributes(attrs: AttributeSet?) {
        // With null attrs, such as from the one-argument constructor, colour and direction keep
        // their initial values.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TriangleShapeView)
            // The theme-resolved colour is the default when tsColor is absent.
            val color = typedArray.getColor(
                R.styleable.TriangleShapeView_tsColor, ThemeColors.resolveColor(context,
                    2130969458)
            )
            val direction = typedArray.getInt(R.styleable.TriangleShapeView_tsDirection, 0)
            setColor(color)
            setShapeDirection(direction)
            typedArray.recycle()
        }
    }

    fun setColor(color: Int) {
        this.color = color
        updatePaint()
    }

    private fun setShapeDirection(direction: Int) {
        this.direction = direction

    }

    /**
     * Redraws so the new colour shows without waiting for another change.
     */
    fun updatePaint() {
        paint.color = color
        paint.setAntiAlias(true)
        invalidate()
    }

    fun buildPath() {
        // Integer halving drops odd pixels: a width of 101 gives halfWidth 50, so shapes span only
        // 100 pixels.
        val halfWidth: Int = width / 2
        val halfHeight: Int = height / 2
        // Before layout the size is zero, so nothing is built; onSizeChanged builds the path once
        // a size exists.
        if (halfWidth == 0 || halfHeight == 0) {
            return
        }
        path.reset()
        when (direction) {
            // Apex at top centre with the base along the bottom, pointing up.
            0 -> {
                path.moveTo(0f, (halfHeight * 2).toFloat())
                path.lineTo(halfWidth.toFloat(), 0f)
                path.lineTo((halfWidth * 2).toFloat(), (halfHeight * 2).toFloat())
                path.lineTo(0f, (halfHeight * 2).toFloat())
            }

            // Apex at the right middle, with the base on the left edge, pointing right.
            1 -> {
                path.moveTo(0f, 0f)
                path.lineTo((halfWidth * 2).toFloat(), halfHeight.toFloat())
                path.lineTo(0f, (halfHeight * 2).toFloat())
                path.lineTo(0f, 0f)
            }

            // Apex at bottom centre with the base along the top, pointing down.
            2 -> {
                path.moveTo(0f, 0f)
                path.lineTo(halfWidth.toFloat(), (halfHeight * 2).toFloat())
                path.lineTo((halfWidth * 2).toFloat(), 0f)
                path.lineTo(0f, 0f)
            }

            // Apex at the left middle, with the base on the right edge, pointing left.
            3 -> {
                path.moveTo((halfWidth * 2).toFloat(), 0f)
                path.lineTo(0f, halfHeight.toFloat())
                path.lineTo((halfWidth * 2).toFloat(), (halfHeight * 2).toFloat())
                path.lineTo((halfWidth * 2).toFloat(), 0f)
            }

            4 -> {
                path.moveTo(halfWidth.toFloat(), 0f)
                path.lineTo((halfWidth * 2).toFloat(), 0f)
                path.lineTo((halfWidth * 2).toFloat(), halfWidth.toFloat())
                path.lineTo(halfWidth.toFloat(), 0f)
            }
        }
        path.close()
        // A non-convex path leaves the outline empty; a new provider is set on each rebuild.
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                if (path.isConvex()) {
                    outline.setConvexPath(path)
                }
            }
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }

    /**
     * Rebuilds the path to the new bounds, which is the first time it gets built when attributes
     * arrive before layout.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        buildPath()
    }

}
