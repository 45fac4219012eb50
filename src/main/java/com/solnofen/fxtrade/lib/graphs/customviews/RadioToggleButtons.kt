/*
 * Lays out a horizontally scrolling strip of toggle buttons, one per title, where a tap selects
 * exactly that button. setTitles creates the buttons, and a tap goes through select, which moves
 * checkedIndex, notifies the SelectionListener and then calls setupScrolling. setupScrolling
 * registers the scroll listener and posts centerCheckedButton, which runs after layout and scrolls
 * the checked button into view. Each scroll event calls updateArrows, which shows the left or
 * right arrow only while content is hidden on that side. Tapping an arrow scrolls by one viewport
 * width.
 */
package com.solnofen.fxtrade.lib.graphs.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ToggleButton
import com.solnofen.fxtrade.lib.R
import unnamed.RadioToggleButtonsBinding

class RadioToggleButtons @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), View.OnClickListener {

    private var selectionListener: SelectionListener? = null
    private var buttons: ArrayList<ToggleButton> = ArrayList()
    /**
     * Recomputed on every read from checkedIndex; it is null when nothing is checked or the index
     * is out of range.
     */
    private val checkedButton: ToggleButton?
        get() = getButton(checkedIndex)

    private var checkedIndex: Int = -1

    private val buttonClickListener = View.OnClickListener { onButtonClick(it) }

    /**
     * Setting this refreshes the arrows at once with position 0, so the left arrow stays hidden
     * until the next scroll event.
     */
    var showArrows: Boolean = true
        set(value) {
            field = value
            updateArrows(0)
        }

    private lateinit var binding: RadioToggleButtonsBinding

    init {
        binding = RadioToggleButtonsBinding.inflate(LayoutInflater.from(context), this)

        binding.rightArrow.setOnClickListener(this)
        binding.leftArrow.setOnClickListener(this)
        binding.scrollView.isSmoothScrollingEnabled = true
        setupScrolling()

    }

    private fun onScrollChanged(v: ObservableHorizontalScrollView, x: Int, y: Int, oldx: Int, oldy: Int) {
        updateArrows(x)
    }

    /**
     * Scrolls only as far as needed to make the checked button fully visible. Example: scrollX
     * 300, width 400, button spanning 650 to 750: 300 is not past 650, but 700 is short of 750, so
     * it scrolls to 350.
     */
    private fun centerCheckedButton() {
        val leftEndX = checkedButton?.left
        val rightEndX = checkedButton?.right
        leftEndX?.let {
            if (rightEndX != null) {
                if (binding.scrollView.scrollX > leftEndX) {
                    binding.scrollView.scrollTo(leftEndX, 0)
                } else if ((binding.scrollView.scrollX + binding.scrollView.width) < rightEndX) {
                    binding.scrollView.scrollTo(rightEndX - binding.scrollView.width , 0)
                } else {
                    updateArrows(leftEndX)
                }
            }
        }

    }

    private fun onButtonClick(view: View) {
        select(view as ToggleButton)
    }

    /**
     * Checks the provided button
     * @param buttonIndex index of the button to be checked
     */
    fun check(buttonIndex: Int) {
        val button = getButton(buttonIndex)
        button?.isChecked = true
        checkedIndex = buttonIndex
    }

    /**
     * Clear the selection of the arrays buttons
     */
    fun clearChecked() {
        val button = getButton(checkedIndex)
        button?.isChecked = false
        checkedIndex = -1
    }

    /**
     * Returns the button at the index provided
     * @param index index of the button to get
     * @return button at a given position
     */
    fun getButton(index: Int): ToggleButton? {
        return if (buttons.isNotEmpty() && index in 0 until buttons.size)
            buttons[index]
        else
            null
    }

    /**
     * Creates LayoutParams for a ToggleButton
     * @return layout params for a toggle button
     */
    private fun createButtonParams(width: Int, height: Int, margin: Int): LinearLayout.LayoutParams {
        val params = LinearLayout.LayoutParams(width, height)

        // Half a margin on each side gives one full margin between neighbouring buttons, while top
        // and bottom get the full margin.
        params.leftMargin = margin / 2
        params.rightMargin = margin / 2
        params.topMargin = margin
        params.bottomMargin = margin

        return params
    }

    /**
     * Selects and fires the listener for the toggled button
     * @param toggleButton ToggleButton that was selected
     */
    private fun select(toggleButton: ToggleButton) {

        // The tag is the title index set in setTitles.
        val index = toggleButton.tag as Int

        // Clearing first unchecks the previous button, and then the clicked one is forced on. The
        // click has already toggled it, so tapping the checked button leaves it checked rather
        // than unchecked.
        clearChecked()
        toggleButton.isChecked = true
        checkedIndex = index

        selectionListener?.onIndexSelected(index)

        // Reapplied after the listener runs, so the clicked button ends up checked even if the
        // listener changed the selection.
        check(index)
        setupScrolling()
    }

    /**
     * The centering is posted so it runs after the pending layout pass, once the button positions
     * and viewport width are known.
     */
    private fun setupScrolling() {
        binding.scrollView.setScrollViewListener { view, x, y, oldX, oldY ->
            onScrollChanged(view, x, y, oldX, oldY)
        }
        binding.scrollView.post {
            centerCheckedButton()
        }
    }

    private fun updateArrows(scrollX: Int) {

        if (showArrows) {
            // Content right edge minus the visible right edge. Example: content right 1000, width
            // 400, scrollX 500 gives 100, so the right arrow shows.
            val scrollDelta = binding.scrollView.getChildAt(0).right - (binding.scrollView.width + binding.scrollView.scrollX)
            binding.leftArrow.visibility = if (scrollX > 0) View.VISIBLE else View.INVISIBLE
            binding.rightArrow.visibility = if (scrollDelta > 0) View.VISIBLE else View.INVISIBLE
        } else {
            // GONE rather than INVISIBLE, so the hidden arrows take no space in the layout.
            binding.leftArrow.visibility = View.GONE
            binding.rightArrow.visibility = View.GONE
        }
    }


    /**
     * Each arrow scrolls smoothly by one viewport width, and the resulting scroll events refresh
     * the arrows.
     */
    override fun onClick(view: View) {
        if (view == binding.leftArrow) {
            binding.scrollView.smoothScrollBy(-binding.scrollView.width, 0)
        } else if (view == binding.rightArrow) {
            binding.scrollView.smoothScrollBy(binding.scrollView.width, 0)
        }
    }

    fun setListener(listener: SelectionListener) {
        selectionListener = listener
    }

    fun setTitles(titles: Array<String>) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val resources = context.resources
        val height = resources.getDimension(R.dimen.granularity_button_height).toInt()
        val width = resources.getDimension(R.dimen.granularity_button_width).toInt()
        val margin = resources.getDimension(R.dimen.granularity_button_margin).toInt()
        val buttonPadding = resources.getDimension(R.dimen.chart_interval_left_right_padding).toInt()
        
        titles.forEachIndexed { idx, title ->
            val button = inflater.inflate(R.layout.chart_interval_button, null) as ToggleButton

            button.tag = idx
            button.text = title
            button.textOn = title
            button.textOff = title
            // The width is the dimension value or the measured text plus padding on both sides,
            // whichever is larger. Example: text 80, padding 12 gives 104, which beats a dimension
            // of 90.
            button.layoutParams = createButtonParams(
                width.coerceAtLeast(button.paint.measureText(title).toInt() + buttonPadding + buttonPadding),
                height, margin)

            binding.buttonContainer.addView(button)

            button.setOnClickListener(buttonClickListener)
            buttons.add(button)
        }
    }

    fun setTitlesTextSize() {
        // Applies 11 sp only to buttons that already exist, so it must be called after setTitles.
        buttons.forEachIndexed { _, button -> button.textSize = 11F }
    }

    interface SelectionListener {
        fun onIndexSelected(index: Int)
    }
}
