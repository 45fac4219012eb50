/*
 * Image button that repeats its click while held: touch down clicks once, and after 500 ms the
 * click repeats, each repeat shortening the next wait by 2 ms until it reaches 10 ms. Lifting or
 * cancelling the touch stops the repeats and then calls upAction.
 */
package com.solnofen.fxtrade.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageButton

@SuppressLint("AppCompatCustomView")
class AutoRepeatButton : ImageButton {

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    /**
     * Runs once per release or cancel, after the repeats stop; when null, release does nothing
     * extra.
     */
    var upAction: (() -> Unit)? = null

    private val initialDelay = 500L
    private val repeatDelay = 100L
    private var currentDelay = repeatDelay
    private val decrementStep = 2L
    private val minDelay = 10L

    private val repeatRunnable: Runnable = object : Runnable {
        override fun run() {
            performClick()
            // From 100 ms the waits go 98, 96 and so on, reaching 10 ms after 45 repeats and
            // staying there.
            if (currentDelay > minDelay) {
                currentDelay -= decrementStep // Gradually speed up the repeats
            }
            postDelayed(this, currentDelay)
        }
    }

    init {
        attachTouchListener()
    }

    @SuppressLint("ClickableViewAccessibility")
    fun attachTouchListener() {
        setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    removeCallbacks(repeatRunnable) // Prevent duplicate callbacks
                    performClick()
                    // Reset so every new press starts slow again.
                    currentDelay = repeatDelay
                    postDelayed(repeatRunnable, initialDelay)
                    // Returning true consumes the touch, so the button's own click handling never
                    // fires and clicks come only from performClick.
                    true
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    removeCallbacks(repeatRunnable)
                    upAction?.invoke()
                    true
                }

                else -> true
            }
        }
    }
}
