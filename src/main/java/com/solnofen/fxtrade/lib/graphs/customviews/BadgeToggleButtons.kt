/*
 * Builds a row of toggle buttons from a title array, each with a count badge, and tracks one
 * checked index. populate inflates one frame per title and takes the toggle button and badge from
 * the frame's first two children. Taps go to selectButton, which updates checkedIndex and reports
 * the change to the CheckableRow listener. check and clearChecked change the checked state
 * silently, while clickButton runs the same path as a tap. populate must run first, since it alone
 * fills buttons and badgeViews.
 */
package com.solnofen.fxtrade.lib.graphs.customviews

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.StateSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton
import com.solnofen.fxtrade.lib.R
import unnamed.AppContainer
import unnamed.CheckableRow
import unnamed.ContextColors
import unnamed.StateColorDrawable
import unnamed.ThemeColors
import unnamed.TradeDialogs

class BadgeToggleButtons @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private var listener: CheckableRow? = null
    private var titles: Array<String>? = null
    private val buttons = ArrayList<ToggleButton>()
    private val badgeViews = ArrayList<TextView>()
    private var checkedIndex = -1
    /**
     * When true, tapping the already checked button unchecks it; when false, the same tap keeps it
     * checked and reports it as checked again.
     */
    private var allowUnclick = true

    init {
        inflate(context, R.layout.layout_badge_togglebuttons, this)
    }

    fun setListener(listener: CheckableRow) {
        this.listener = listener
    }

    fun populate(titles: Array<String>, allowUnclick: Boolean,
        drawableIDs: TypedArray, resourceID: Int, longClickable: Boolean) {
        this.allowUnclick = allowUnclick
        this.titles = titles

        buttons.clear()
        badgeViews.clear()

        for ((titleIndex, title) in titles.withIndex()) {
            val frameContainer = inflate(context, resourceID, null) as FrameLayout
            val button = frameContainer.getChildAt(0) as ToggleButton
            button.text = title
            button.textOn = title
            button.textOff = title
            // The tag holds the button's position in titles and buttons; selectButton reads it
            // back as the clicked index.
            button.tag = titleIndex
            button.setTextColor(ContextColors.getColor(context, R.color.graph_option_text_color))
            // Padding is saved before the background is replaced, because a new background
            // drawable can bring its own padding; it is restored just after.
            val paddingLeft = button.paddingLeft
            val paddingTop = button.paddingTop
            val paddingRight = button.paddingRight
            val paddingBottom = button.paddingBottom
            val drawable = drawableIDs.getDrawable(titleIndex)!!
            val states = arrayOf(
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_checked),
                StateSet.WILD_CARD
            )
            // Colors pair with states by position: pressed and checked both map to active_button,
            // and the wildcard, which matches any state, maps to primary_text.
            val colors = intArrayOf(
                ThemeColors.resolveColor(context, R.attr.active_button),
                ThemeColors.resolveColor(context, R.attr.active_button),
                ThemeColors.resolveColor(context, R.attr.primary_text)
            )
            button.background = StateColorDrawable(drawable, states, colors)
            button.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            // unless the app is live, the Order Book button only shows an alert
            val app = (context as Activity).application as AppContainer
            // The context must be an Activity whose application is an AppContainer, or these casts
            // throw.
            if (!app.isTradeMode && title == context.resources.getString(R.string.order_book_short_name)) {
                button.setOnClickListener { v -> showUnavailableAlert(button, v) }
            } else {
                button.setOnClickListener { v -> handleClick(v) }
                if (longClickable) {
                    // Long-click is only wired on the normal path, so the alert-only button never
                    // gets it.
                    button.setOnLongClickListener { v -> handleLongClick(titleIndex, v) }
                }
            }

            addView(frameContainer)
            buttons.add(button)

            val badgeView = frameContainer.getChildAt(1) as TextView
            badgeViews.add(badgeView)

            // Read after addView, because the frame is inflated with no parent and only gets
            // LinearLayout params when it is added here.
            val params = frameContainer.layoutParams as LinearLayout.LayoutParams
            // First-row buttons share the row's width equally by weight; any other layout gets a
            // fixed width from resources.
            if (resourceID == R.layout.graph_option_badge_toggle_item_first_row) {
                params.weight = 1f
            } else {
                params.width = context.resources.getDimension(R.dimen.second_row_button_width).toInt()
            }
            frameContainer.layoutParams = params
        }
    }

    /**
     * Out-of-range indices are ignored; otherwise this runs the button's click listener, including
     * the alert path and any listener callback.
     */
    fun clickButton(buttonIndex: Int) {
        if (buttonIndex >= 0 && buttonIndex < buttons.size) {
            buttons[buttonIndex].performClick()
        }
    }

    private fun selectButton(v: ToggleButton) {
        v.text.toString()
        val clickedIndex = v.tag as Int
        // The previous button is unchecked first, including when it is the clicked one, because
        // the toggle has already flipped its state on click.
        if (checkedIndex != -1) {
            buttons[checkedIndex].isChecked = false
        }
        // Example: with button 2 checked and allowUnclick true, tapping 2 leaves nothing checked
        // and reports (2, false); with allowUnclick false, it re-checks 2 and reports (2, true).
        if (checkedIndex == clickedIndex && allowUnclick) {
            listener?.setChecked(clickedIndex, false)
            checkedIndex = -1
        } else {
            v.isChecked = true
            checkedIndex = clickedIndex
            listener?.setChecked(clickedIndex, true)
        }
    }

    fun getCheckedButton(): ToggleButton? {
        return if (checkedIndex >= 0)
            buttons[checkedIndex]
        else
            null
    }

    /**
     * Sets the state without calling the listener and without unchecking the button checked
     * before.
     */
    fun check(index: Int) {
        setButtonChecked(index, true)
        checkedIndex = index
    }

    fun clearChecked() {
        setButtonChecked(checkedIndex, false)
        checkedIndex = -1
    }

    private fun setButtonChecked(index: Int, checked: Boolean) {
        if (!buttons.isEmpty() && index >= 0 && index < buttons.size) {
            buttons[index].isChecked = checked
        }
    }

    /**
     * The index must be within the badges built by populate. A count of zero or less hides the
     * badge and removes it from layout.
     */
    fun setBadgeCount(index: Int, count: Int) {
        val badgeView = badgeViews[index]
        if (count > 0) {
            badgeView.text = count.toString()
            badgeView.visibility = View.VISIBLE
        } else {
            badgeView.visibility = View.GONE
        }
    }

    private fun showUnavailableAlert(button: ToggleButton, v: View) {
        TradeDialogs.createAlert(
            context,
            R.string.order_book_alert_title,
            R.string.order_book_alert_message
        ).show()
        // The tap has already toggled the button on, so it is turned off again; checkedIndex is
        // not changed.
        button.isChecked = false
    }

    private fun handleClick(v: View) {
        selectButton(v as ToggleButton)
    }

    /**
     * Returning true consumes the long press, so no click follows. That happens only when the
     * listener reports this button as checked, and then the current checkedIndex is reported as
     * unchecked.
     */
    private fun handleLongClick(buttonIndex: Int, v: View): Boolean {
        val checked = listener?.isChecked(buttonIndex) ?: false
        if (checked) {
            if (checkedIndex != -1) {
                listener?.setChecked(checkedIndex, false)
            }
        }
        return checked
    }
}
