/*
 * Builds an Android settings panel for a chart indicator or a drawing object, made of color-well
 * buttons that open a ColorPickerPopup and, for numeric IndicatorSettings, a seek bar paired with
 * a text field. setupWithIndicator first reads the display metrics. It then flattens the
 * indicator's buffers and settings into an ordered name-to-value map through collectStyles, builds
 * a color column and a numeric column, and places them side by side or stacked. Edits from either
 * the seek bar or the text field are written into the IndicatorSetting and reported to a
 * ChartObserver and an optional ValueChangedListener. Two shared pause flags stop one control's
 * programmatic update from being handled as new input by the other. One validity flag, set by the
 * text watcher, is checked when a field loses focus so the stored value can be restored and a
 * toast shown.
 */
package com.solnofen.fxtrade.lib.graphs.customviews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.solnofen.fxtrade.lib.R
import com.solnofen.fxtrade.lib.graphs.BufferConfig
import com.solnofen.fxtrade.lib.graphs.DrawingObject
import com.solnofen.fxtrade.lib.graphs.Indicator
import com.solnofen.fxtrade.lib.graphs.IndicatorSetting
import com.solnofen.fxtrade.lib.graphs.StyleConfig
import com.solnofen.fxtrade.lib.ui.TrackedFieldLayout

import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException

import unnamed.ChartObserver
import unnamed.ColorSelectedListener
import unnamed.ContextColors
import unnamed.DisplayUtils
import unnamed.InsetsHelper
import unnamed.Logger
import unnamed.NumberFormatter
import unnamed.HeaderInputMethodProvider
import unnamed.InputMethodProvider
import unnamed.ThemeColors

/**
 * Holds no children until setupWithDrawingObject or setupWithIndicator is called, and each call
 * adds new child layouts, so calling a setup method twice adds the controls twice.
 */
class ModifyIndicatorSettings @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle) {

    /**
     * Set true around programmatic progress changes so onProgressChanged returns early instead of
     * clamping, storing and notifying again.
     */
    internal var pauseProgressChangedListener = false
    /**
     * Same guard for the text watcher. It is set around every programmatic setText (sync from the
     * seek bar, the delayed initial fill, restoring after invalid input) so onTextChanged does not
     * parse that text as user input.
     */
    internal var pauseTextChangedListener = false
    /**
     * Both fields are written only by readDisplayMetrics. Until it runs they stay 0 and false, and
     * those are the values showColorPicker uses after setupWithDrawingObject.
     */
    private var screenHeight = 0
    private var isSideBySide = false

    private var valueChangedListener: ValueChangedListener? = null
    private val transparentColor = ContextColors.getColor(context, R.color.transparent_cp)

    /**
     * One flag shared by every numeric field in the view. Any failed parse or range check clears
     * it, and a successful edit or a restore in onValueFocusChanged sets it again.
     */
    private var isInputValid = true

    /**
     * Single-method callback that receives the setting's int value after each accepted edit from
     * the text field or the seek bar.
     */
    interface ValueChangedListener {
        fun onValueChanged(value: Int)
    }

    /**
     * Returns the palette position of colour among the theme's color_picker_colors, or -1 when it
     * is absent. Both sides are ORed with 0xFF000000 so alpha is ignored: 0x80FF0000 matches a
     * palette entry of 0xFFFF0000. If the palette repeats a color, the first index wins.
     */
    fun findColorIndex(colour: Int): Int {
        val colorsRes = ThemeColors.resolveResourceId(context, R.attr.color_picker_colors)
        val colors = context.resources.getIntArray(colorsRes)
        val pickerColour: Int
        pickerColour = colour or -0x1000000
        for (i in colors.indices) {
            if (pickerColour == colors[i] or -0x1000000) {
                return i
            }
        }
        return -1
    }

    /**
     * Fills datamap with one entry per styled buffer followed by indicator.settings, in the order
     * the caller's map keeps (a LinkedHashMap in setupWithIndicator). The first pass only counts
     * color slots, so the second pass knows whether buffers need their own titles.
     */
    fun collectStyles(defaultStyleTitle: String, indicator: Indicator, datamap: MutableMap<String, Any>) {
        var colorCount = 0
        for (buffer in indicator.bufferConfig) {
            if (buffer.drawType != null) {
                when (buffer.drawType) {
                    // FILLING takes two color slots, matching the two consecutive buffers the
                    // second pass uses for it. Buffers with any other draw type add nothing to the
                    // count.
                    BufferConfig.DrawType.CANDLES, BufferConfig.DrawType.LINE, BufferConfig.DrawType.ARROW, BufferConfig.DrawType.BARS, BufferConfig.DrawType.HISTOGRAM -> colorCount++
                    BufferConfig.DrawType.FILLING -> colorCount += 2
                    else -> {}
                }
            }
        }

        var i = 0
        while (i < indicator.bufferConfig.size) {
            val buffer = indicator.bufferConfig[i]
            if (buffer.drawType != null) {
                when (buffer.drawType) {
                    BufferConfig.DrawType.CANDLES, BufferConfig.DrawType.LINE, BufferConfig.DrawType.ARROW, BufferConfig.DrawType.BARS -> {
                        // With a single color slot the generic style title is shown instead of the
                        // buffer's name. For example, an indicator with one LINE buffer gets the
                        // R.string.style key, while two LINE buffers keep their own titles. Equal
                        // titles map to one key, so a later buffer replaces an earlier one in the
                        // earlier one's position.
                        val title = if (colorCount > 1) buffer.title else defaultStyleTitle
                        datamap[title] = buffer
                    }

                    // A fill spans this buffer and the next one; the extra i++ below makes the
                    // outer loop skip the partner buffer once both are stored.
                    BufferConfig.DrawType.FILLING -> {
                        if (buffer.title != null) {
                            val title = if (buffer.title.length > 0) buffer.title else defaultStyleTitle
                            datamap[title] = buffer
                        } else {
                            // An untitled buffer gets a "null" plus index key holding a bare Any.
                            // setupWithIndicator skips that entry but still advances its color
                            // index, which keeps later color indices aligned with buffer
                            // positions.
                            datamap["null$i"] = Any()
                        }
                        i++

                        if (indicator.bufferConfig[i].title != null) {
            val title: String = if (indicator.bufferConfig[i].title.isNotEmpty()) indicator.bufferConfig[i].title else defaultStyleTitle
          datamap[title] = indicator.bufferConfig[i]
                        } else {
                            datamap["null$i"] = Any()
                        }
                    }
                    BufferConfig.DrawType.HISTOGRAM -> {
                        if (buffer.title != null) {
                            val title = if (buffer.title.length > 0) buffer.title else defaultStyleTitle
                            datamap[title] = buffer
                        } else {
                            datamap["null$i"] = Any()
                        }
                    }
                    // Placeholder entry for a buffer without its own style setting
                    else -> datamap["null$i"] = Any()
                }
            }
            // Buffers whose drawType is null reach this point without adding an entry or a
            // placeholder.
            i++
        }

        val optionValues = indicator.settings
        // Settings are added last, so a setting whose name equals a buffer title overwrites that
        // buffer's entry, keeping the buffer's position.
        datamap.putAll(optionValues)
    }

    /**
     * Returns the visible entry fields other than field, in list order; onValueFocusChanged hands
     * them to the numpad bounds provider.
     */
    fun getOtherVisibleFields(field: EditText, entryFields: List<EditText>): Array<EditText> {
        val otherFields = ArrayList<EditText>()
        for (view in entryFields) {
            if (view.visibility == VISIBLE && view != field) {
                otherFields.add(view)
            }
        }
        return otherFields.toTypedArray()
    }

    /**
     * Builds a background for a color button with 4 dp rounded corners. A transparent color cannot
     * be shown as a fill, so it is drawn white with a 3 dp outline, and the layout's
     * transparent_icon is sized to 30 dp and shown. Any other color hides that icon. outlineLayout
     * must contain an ImageView with id transparent_icon.
     */
    fun createColorWell(colorWellColor: Int, outlineLayout: ViewGroup): GradientDrawable {
        val shape = GradientDrawable()
        shape.setColor(colorWellColor)
        shape.cornerRadius = DisplayUtils.dpToPx(context, 4f).toFloat()

        val transparentIcon = outlineLayout.findViewById<View>(R.id.transparent_icon) as ImageView
        if (colorWellColor == transparentColor) {
            shape.setColor(ContextColors.getColor(context, R.color.solnofen_white))
            shape.setStroke(DisplayUtils.dpToPx(context, 3f), ContextColors.getColor(context, R.color.button_stroke_cp))

            transparentIcon.layoutParams.height = DisplayUtils.dpToPx(context, 30f)
            transparentIcon.layoutParams.width = DisplayUtils.dpToPx(context, 30f)
            transparentIcon.visibility = View.VISIBLE
        } else {
            transparentIcon.visibility = View.GONE
        }

        return shape
    }

    /**
     * Caches the screen height and picks the layout mode: side-by-side when the is_tablet resource
     * is true or the screen is taller than it is wide. setupWithIndicator calls this first, and
     * showColorPicker relies on both cached values.
     */
    fun readDisplayMetrics(context: Context) {
        val metrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(metrics)

        val screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels

        isSideBySide = resources.getBoolean(R.bool.is_tablet) || screenWidth < screenHeight
    }

    /**
     * Opens the popup next to the tapped well and preselects the palette entry that matches
     * colour. drawingObjectColorWell decides whether the popup closes after a pick.
     */
    fun showColorPicker(v: View, colour: Int, drawingObjectColorWell: Boolean, colorPicker: ColorPickerPopup, regularColorPickerListener: ColorSelectedListener) {
        colorPicker.setDismissOnPick(drawingObjectColorWell)

        val colorWellLocation = IntArray(2)
        v.getLocationOnScreen(colorWellLocation)

        colorPicker.setSelectedButton(v)

        val indicatorHeight = context.resources.getDimensionPixelSize(R.dimen.picker_item)
        // In side-by-side mode the popup is anchored by its bottom, so the y offset is measured up
        // from the screen bottom. For example, screen height 2000, well top 1500 and picker_item
        // 100 give 2000 - (1500 - 100) = 600. Otherwise the popup sits one picker_item height
        // below the well's top edge.
        if (isSideBySide) {
            colorPicker.showAt(v, Gravity.START or Gravity.BOTTOM, colorWellLocation[0] + DisplayUtils.dpToPx(context, 20f), screenHeight - (colorWellLocation[1] - indicatorHeight), findColorIndex(colour))
        } else {
            colorPicker.showAt(v, Gravity.START or Gravity.TOP, colorWellLocation[0], colorWellLocation[1] + indicatorHeight, findColorIndex(colour))
        }
        // The listener is attached after showAt and replaces any listener left by a previous well.
        colorPicker.setListener(regularColorPickerListener)
    }

    /**
     * Keeps only one listener; a later call replaces the earlier one.
     */
    fun setSmaValueChangedListener(listener: ValueChangedListener) {
        valueChangedListener = listener
    }


    /**
     * Adds a horizontal row holding one color button per styleConfig entry, each with a well
     * showing that entry's colour.
     */
    @SuppressLint("InflateParams")
    fun setupWithDrawingObject(drawingObject: DrawingObject, colorPicker: ColorPickerPopup, regularColorPickerListener: ColorSelectedListener) {

        val colorCount = drawingObject.styleConfig.size
        var colorEntryIndex = 0

        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        addView(layout)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        while (colorEntryIndex < colorCount) {
            val colorButtonFrame = inflater.inflate(R.layout.color_button_frame, null) as FrameLayout
            layout.addView(colorButtonFrame)

            val colorButton = colorButtonFrame.findViewById<View>(R.id.color_popup_button) as Button

            // Copied into a val so each click lambda captures its own index rather than the loop
            // variable's final value.
            val buttonIndex = colorEntryIndex
            colorButton.setOnClickListener { onColorButtonClick(colorPicker, buttonIndex, this@ModifyIndicatorSettings, drawingObject, regularColorPickerListener, it) }

            val colorWellColor = drawingObject.styleConfig[colorEntryIndex].colour
            val buttonWidth = context.resources.getDimensionPixelSize(R.dimen.picker_button)

            val buttonMargin = DisplayUtils.dpToPx(context, 2f)
            val buttonWellLayout = FrameLayout.LayoutParams(buttonWidth, buttonWidth)
            buttonWellLayout.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin)
            colorButton.layoutParams = buttonWellLayout
            colorButton.background = createColorWell(colorWellColor, colorButtonFrame)

            colorEntryIndex += 1
        }
    }

    /**
     * Builds the full indicator editor. It reads the display metrics, flattens buffers and
     * settings through collectStyles, then walks the map once, putting color entries into
     * controlLayout and IndicatorSettings into periodLayout. Each numeric field is appended to
     * entryFields, which drives numpad bounds. Color buttons appear only when both colorPicker and
     * regularColorPickerListener are given.
     */
    fun setupWithIndicator(indicator: Indicator, numpadProvider: InputMethodProvider, entryFields: MutableList<EditText>,
                           numpadBoundsDelegate: HeaderInputMethodProvider, colorPicker: ColorPickerPopup? = null, regularColorPickerListener: ColorSelectedListener? = null, settingChangeListener: ChartObserver? = null) {

        readDisplayMetrics(context)

        val defaultStyleTitle = context.getString(R.string.style)
        val datamap = LinkedHashMap<String, Any>()
        collectStyles(defaultStyleTitle, indicator, datamap)

        val controlLayout = LinearLayout(context)
        val periodLayout = LinearLayout(context)
        controlLayout.orientation = LinearLayout.VERTICAL
        periodLayout.orientation = LinearLayout.VERTICAL
        // Advanced for every color or skipped entry but not for numeric settings, so the index
        // passed to setPickedIndex is the entry's position among the non-numeric map entries.
        var colorEntryIndex = 0

        for ((name, setting) in datamap) {
            val labelLayout = TextView(context)
            labelLayout.gravity = Gravity.CENTER_VERTICAL
            labelLayout.text = name
            // Without both a picker and a listener, buffer and style entries also take this branch
            // and only advance the color index, so no color buttons are built.
            if (colorPicker == null || regularColorPickerListener == null || !(setting is BufferConfig || setting is StyleConfig)) {
                if (setting is Int) {
                    colorEntryIndex++
                } else if (setting is IndicatorSetting) {
                    val numberDialogLayout = inflate(context, R.layout.period_entry_layout, null) as RelativeLayout
                    val periodSeekbar = numberDialogLayout.findViewById<View>(R.id.period_seekbar) as SeekBar
                    (numberDialogLayout.findViewById<View>(R.id.period_label) as TextView).text = NumberFormatter.getLocalizedString(resources, name)
                    val fieldLayout = numberDialogLayout.findViewById<View>(R.id.period_container) as TrackedFieldLayout
                    val periodTextEntry = numberDialogLayout.findViewById<View>(R.id.period_value) as EditText

                    // Doubles allow four characters (for example 9.99) and ints three (up to 999).
                    // In both cases the field is sized to the width of "9.99" plus its padding.
                    val maxLength = if (setting.isDouble) 4 else 3
                    periodTextEntry.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
                    val textWidth = periodTextEntry.paint.measureText("9.99").toInt()
                    (periodTextEntry.layoutParams as LinearLayout.LayoutParams).width = textWidth + periodTextEntry.paddingLeft + periodTextEntry.paddingRight
                    // Reassigning the mutated params makes the view pick up the new width.
                    periodTextEntry.layoutParams = periodTextEntry.layoutParams

                    // These are the neighbouring settings that bound this one, looked up by name
                    // in the same map. Each is null when the setting has no such dependency or the
                    // name is not in the map.
                    val settingMax = datamap[setting.maxDependency] as IndicatorSetting?
                    val settingMin = datamap[setting.minDependency] as IndicatorSetting?

                    periodTextEntry.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                        onValueFocusChanged(periodTextEntry, numpadBoundsDelegate, this, entryFields, numpadProvider,
                                fieldLayout, setting, settingMax, settingMin, view, hasFocus)
                    }
                    periodTextEntry.addTextChangedListener(object : TextWatcher {
                        private var isUpdating = false
                        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                        // Reacts only to user typing: paused programmatic changes and changes in
                        // unfocused fields are ignored. Doubles are parsed with the shared
                        // formatter and ints with toInt. If the text fails to parse or fails
                        // setting.valid against the dependency bounds, the input is marked invalid
                        // and turned red, and the stored setting is left unchanged.
                        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                            if (pauseTextChangedListener) {
                                return
                            }
                            if (periodTextEntry.hasFocus()) {
                                try {
                                    if (setting.isDouble) {
                                        if (setting.valid(decimalFormat.parse(s.toString()).toDouble(), settingMax, settingMin)) {
                                            applyAndSync(setting, periodSeekbar, periodTextEntry, s)
                                        } else {
                                            onInvalidInput()
                                        }
                                    } else {
                                        if (setting.valid(s.toString().toInt(), settingMax, settingMin)) {
                                            applyAndSync(setting, periodSeekbar, periodTextEntry, s)
                                        } else {
                                            onInvalidInput()
                                        }
                                    }
                                } catch (e: Exception) {
                                    onInvalidInput()
                                }
                            }
                        }

                        // Turns a typed '.' into the locale's decimal separator so the shared
                        // formatter can parse it; with a comma separator, "1.5" becomes "1,5".
                        // isUpdating stops the replace call from re-entering this method through
                        // the same watcher.
                        override fun afterTextChanged(s: Editable) {
                            if (!isUpdating) {
                                isUpdating = true
                                if ("" != s.toString()) {
                                    val decimalFormat = NumberFormat.getInstance() as DecimalFormat
                                    val sep = decimalFormat.decimalFormatSymbols.decimalSeparator
                                    if (sep != '.') {
                                        val replaced = s.toString().replace('.', sep)
                                        s.replace(0, s.length, replaced)
                                    }
                                }
                                isUpdating = false
                            }
                        }

                        private fun onInvalidInput() {
                            isInputValid = false
                            periodTextEntry.setTextColor(ContextColors.getColor(this@ModifyIndicatorSettings.context, R.color.error))
                        }

                        // For doubles, a parse failure is logged and the setting keeps its old
                        // value. For ints, toInt can throw, and the caller's catch turns that into
                        // invalid input.
                        private fun applyTypedValue(setting: IndicatorSetting, s: CharSequence) {
                            if (setting.isDouble) {
                                try {
                                    setting.setValue(decimalFormat.parse(s.toString()).toDouble())
                                } catch (e: ParseException) {
                                    Logger.logError(e, "[Setting setValue] Could not parse to double: $s")
                                }

                            } else {
                                setting.setValue(s.toString().toInt())
                            }
                        }

                        // Stores the value, then moves the seek bar and rewrites the field with
                        // both listeners paused, so neither treats those changes as new input. It
                        // then clears the invalid state, puts the cursor at the end, and notifies
                        // the observer and the value listener with the setting's int value.
                        private fun applyAndSync(setting: IndicatorSetting, seekBar: SeekBar, valueField: EditText, s: CharSequence) {
                            applyTypedValue(setting, s)
                            pauseTextChangedListener = true
                            pauseProgressChangedListener = true
                            seekBar.progress = setting.seekProgress
                            valueField.setText(s.toString())
                            valueField.setSelection(valueField.text.length)
                            pauseProgressChangedListener = false
                            pauseTextChangedListener = false
                            isInputValid = true
                            valueField.setTextColor(ContextColors.getColor(this@ModifyIndicatorSettings.context, R.color.normal_text))
                            if (null != settingChangeListener) {
                                settingChangeListener.onIndicatorSettingChanged(indicator, name, setting)
                            }
                            valueChangedListener?.onValueChanged(setting.int)
                        }
                    })
                    DisplayUtils.limitInputLength(periodTextEntry)
                    entryFields.add(periodTextEntry)
                    // The seek bar works in steps: progress indexes setting.seekValues, and
                    // seekProgress is the step for the current value.
                    periodSeekbar.max = setting.seekBarIntRange
                    periodSeekbar.progress = setting.seekProgress

                    periodSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar, seekbarValue: Int, fromUser: Boolean) {
                            if (pauseProgressChangedListener) {
                                return
                            }

                            // Maps the thumb step to a value, then keeps that value strictly
                            // inside its dependencies: at most one below the max setting and at
                            // least one above the min setting. For example, with a max dependency
                            // at 20, dragging to a step worth 25 stores 19 and puts the thumb one
                            // step below the parent's. The min check runs second, so it wins when
                            // both apply.
                            var newValue = setting.seekValues[seekbarValue]
                            if (setting.hasMaxDependency()) {
                                val maxParent = datamap[setting.maxDependency] as IndicatorSetting
                                if (newValue > maxParent.int - 1) {
                                    newValue = maxParent.int - 1
                                    pauseProgressChangedListener = true
                                    // The thumb is moved with the listener paused so the corrected
                                    // position does not trigger another clamp.
                                    periodSeekbar.progress = maxParent.seekProgress - 1
                                    pauseProgressChangedListener = false
                                }
                            }
                            if (setting.hasMinDependency()) {
                                val minParent = datamap[setting.minDependency] as IndicatorSetting
                                if (newValue < minParent.int + 1) {
                                    newValue = minParent.int + 1
                                    pauseProgressChangedListener = true
                                    periodSeekbar.progress = minParent.seekProgress + 1
                                    pauseProgressChangedListener = false
                                }
                            }

                            // Stores and notifies before rewriting the text, and the text write is
                            // paused so the watcher does not parse it back.
                            setting.setValue(newValue)
                            if (null != settingChangeListener) {
                                settingChangeListener.onIndicatorSettingChanged(indicator, name, setting)
                            }

                            valueChangedListener?.onValueChanged(setting.int)
                            pauseTextChangedListener = true
                            periodTextEntry.setText(formatValue(setting))
                            pauseTextChangedListener = false
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar) {}
                        override fun onStopTrackingTouch(seekBar: SeekBar) {}
                    })

                    // Writes the initial formatted value 10 ms after setup, on the calling
                    // thread's looper, with the watcher paused so the value is not validated as
                    // input.
                    val handler = Handler()
                    handler.postDelayed({
                        pauseTextChangedListener = true
                        periodTextEntry.setText(formatValue(setting))
                        pauseTextChangedListener = false
                    }, 10)

                    periodLayout.addView(numberDialogLayout)
                } else {
                    colorEntryIndex++
                }
            } else {
                val colorEntryLayout = inflate(context, R.layout.color_entry_layout, null) as RelativeLayout
                val colorButton = colorEntryLayout.findViewById<View>(R.id.color_popup_button) as Button
                val transparentIcon = colorEntryLayout.findViewById<View>(R.id.color_entry_title) as TextView

                transparentIcon.text = NumberFormatter.getLocalizedString(resources, name)

                val buttonWidth = context.resources.getDimensionPixelSize(R.dimen.picker_button)

                val buttonMargin = DisplayUtils.dpToPx(context, 2f)
                val buttonLayout = RelativeLayout.LayoutParams(buttonWidth, buttonWidth)
                buttonLayout.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin)
                colorButton.layoutParams = buttonLayout

                val colorWellColorInterm = if (setting is BufferConfig) setting.colour else (setting as StyleConfig).colour
                val colorWellColor = if (colorWellColorInterm != transparentColor) colorWellColorInterm or -0x1000000 else colorWellColorInterm
                colorButton.tag = colorWellColor
                colorButton.background = createColorWell(colorWellColor, colorEntryLayout)

                val buttonIndex = colorEntryIndex
                colorButton.setOnClickListener { v ->
                    colorPicker.setPickedIndex(buttonIndex)

                    showColorPicker(v, v.tag as Int, false, colorPicker, regularColorPickerListener)
                }
                colorEntryIndex++
                controlLayout.addView(colorEntryLayout)
            }
        }

        periodLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        // Generated ids let the RelativeLayout rules below refer to controlLayout.
        val color_id_layout = InsetsHelper.generateViewId()
        val period_id_layout = InsetsHelper.generateViewId()
        val controlParams: RelativeLayout.LayoutParams
        val periodParams: RelativeLayout.LayoutParams

        controlLayout.id = color_id_layout
        periodLayout.id = period_id_layout

        if (isSideBySide) {
            controlParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            periodParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            // These rules name controlLayout's id and are assigned to periodLayout below. In
            // side-by-side mode the numeric column therefore sits to the right of the color
            // column, aligned to the parent's right edge; otherwise it sits below it.
            // controlLayout gets params without rules.
            controlParams.addRule(RelativeLayout.RIGHT_OF, color_id_layout)
            controlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        } else {
            controlParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            periodParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            controlParams.addRule(RelativeLayout.BELOW, color_id_layout)
        }
        controlLayout.layoutParams = periodParams
        periodLayout.layoutParams = controlParams

        addView(controlLayout)
        addView(periodLayout)
    }

    companion object {

        /**
         * One formatter is shared by all instances and used both to display values and to parse
         * typed doubles, so any change to it applies everywhere.
         */
        private val decimalFormat = DecimalFormat()

        /**
         * Formats the setting as a double or an int. maximumFractionDigits is set to 2 only after
         * this call has formatted, so the limit governs later formatting through the shared
         * formatter.
         */
        fun formatValue(setting: IndicatorSetting): String {
            val value = if (setting.isDouble) decimalFormat.format(setting.double) else decimalFormat.format(setting.int)
            decimalFormat.maximumFractionDigits = 2
            return value
        }

        /**
         * Click handler for drawing-object buttons: it preselects the entry's index and opens the
         * picker at that styleConfig colour with dismiss-on-pick enabled.
         */
        private fun onColorButtonClick(colorPicker: ColorPickerPopup, colorEntryIndex: Int, settings: ModifyIndicatorSettings, drawingObject: DrawingObject, listener: ColorSelectedListener, view: View) {
            colorPicker.setPickedIndex(colorEntryIndex)

            settings.showColorPicker(view, drawingObject.styleConfig[colorEntryIndex].colour, true, colorPicker, listener)
        }

        /**
         * Focus handler shared by all numeric fields. On gaining focus it puts the cursor at the
         * end and shows the numpad anchored to the field's container, bounded by the other visible
         * fields. On losing focus after invalid input it shows the setting's range message and
         * restores the stored value in normal color, so a rejected entry does not stay on screen.
         * setting must be an IndicatorSetting for that branch.
         */
        private fun onValueFocusChanged(
            it: EditText,
            numpadBoundsDelegate: HeaderInputMethodProvider,
            settings: ModifyIndicatorSettings,
            entryFields: MutableList<EditText>,
            numpadProvider: InputMethodProvider,
            fieldLayout: TrackedFieldLayout,
            setting: Any,
            settingMax: IndicatorSetting?,
            settingMin: IndicatorSetting?,
            view: View,
            hasFocus: Boolean
        ) {
            if (hasFocus) {
                // If the focus gained, we push the cursor to the end of the text.
                val length = it.text.length
                it.setSelection(length)

                numpadBoundsDelegate.setBounds(settings.getOtherVisibleFields(it, entryFields))

                numpadProvider.show(null, fieldLayout, numpadBoundsDelegate)
            }
            // If the focus was lost
            if (!hasFocus) {
                // Is the last input valid?
                if (!settings.isInputValid) {
                    Toast.makeText(
                        settings.context, (setting as IndicatorSetting).getToastString(
                            settingMax, settingMin,
                            settings.context
                        ), Toast.LENGTH_SHORT
                    ).show()

                    settings.pauseTextChangedListener = true
                    // The stored value is restored with the watcher paused, and isInputValid is
                    // reset last so the next field starts with a valid state.
                    it.setText(formatValue(setting))
                    it.setTextColor(ContextColors.getColor(settings.context, R.color.normal_text))
                    settings.pauseTextChangedListener = false
                    settings.isInputValid = true
                }
            }
        }
    }

}
