/*
 * Stretches each visible child to this layout's own measured size and then lays the children out
 * with the usual FrameLayout logic. When a child's current size differs, a re-layout is requested
 * shortly after the current pass.
 */
package com.solnofen.fxtrade.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children

class MaxWidthHeightFrameLayout : FrameLayout {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs,
        defStyle)

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (child in children) {
            // Gone children keep their own layout params.
            if (child.visibility == View.GONE) continue

            // For example, a 300x200 layout with a 250x200 child gives true.
            val sizeChanged = measuredHeight != child.height || measuredWidth != child.width

            val params = child.layoutParams
            params.width = measuredWidth
            params.height = measuredHeight
            child.layoutParams = params

            // Re-layout the child after the current pass once its size changed
            if (sizeChanged) handler.postDelayed({ child.requestLayout() }, 1)
        }
        super.onLayout(changed, l, t, r, b)
    }

}
