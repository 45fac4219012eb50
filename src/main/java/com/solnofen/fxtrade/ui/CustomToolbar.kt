/*
 * Toolbar view that inflates its layout into itself and applies the title, left icon and text size
 * read from styled attributes. It forwards taps on the left button to the listener.
 */
package com.solnofen.fxtrade.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.solnofen.fxtrade.R
import unnamed.ToolbarBinding

class CustomToolbar(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : RelativeLayout(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Assigned by init(), which the init block runs during construction; every setter below reads
     * it.
     */
    private lateinit var binding: ToolbarBinding
    /**
     * While null, taps on the left button are ignored.
     */
    var listener: NavigationListener? = null

    interface NavigationListener {
        fun onNavigate()
    }

    private val clickListener = OnClickListener { navigate() }

    init {
        init(context, attrs, defStyleAttr)
    }

    private fun navigate() {
        listener?.onNavigate()
    }

    private fun setLeftAction(drawableId: Int) {
        binding.leftActionButton.setImageResource(drawableId)
    }

    private fun setTextSize(size: Float) {
        // Zero is the value used when ctTextSize is absent, so the layout's own text size is kept.
        if (size != 0f) {
            binding.titleText.textSize = size
        }
    }

    // The toolbar's style resource is the fallback default style
    fun init(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) {
        // Passing this as the root attaches the inflated views directly to the toolbar.
        binding = ToolbarBinding.inflate(LayoutInflater.from(context), this)

        val attributesArray = context.obtainStyledAttributes(
            attrs, R.styleable.CustomToolbar, defStyleAttr, 2132017484
        )
        // The title is only set when the attribute is present.
        attributesArray.getString(R.styleable.CustomToolbar_ctTitle)?.also {
            setTitle(it)
        }
        // The fixed fallback is used whenever ctLeftAction is not set.
        setLeftAction(
            attributesArray.getResourceId(R.styleable.CustomToolbar_ctLeftAction, 2131231306)
        )
        // The integer is applied as sp, since the textSize property goes through
        // setTextSize(float).
        setTextSize(
            attributesArray.getInteger(R.styleable.CustomToolbar_ctTextSize, 0).toFloat()
        )
        // Recycled only after every attribute has been read, since the array can't be used
        // afterwards.
        attributesArray.recycle()

        binding.leftActionButton.setOnClickListener(clickListener)
    }

    fun setTitle(title: String) {
        binding.titleText.text = title
    }

    fun setTitle(stringResId: Int) {
        setTitle(context.getString(stringResId))
    }
}
