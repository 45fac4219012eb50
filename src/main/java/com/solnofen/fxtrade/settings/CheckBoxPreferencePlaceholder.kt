/*
 * A preference whose checkbox mirrors a stored flag. setCheckedState may run before the row is
 * bound. onBindViewHolder then looks up android.R.id.checkbox and applies the stored value, so the
 * state is restored on every rebind.
 */
package com.solnofen.fxtrade.settings

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

class CheckBoxPreferencePlaceholder @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr:Int=0):
        Preference(context, attrs, defStyleAttr) {

    private var checkBox:CheckBox? = null
    private var checked:Boolean = false

    fun setCheckedState(value:Boolean) {
        checked = value
        checkBox?.isChecked = value
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        checkBox = holder.itemView.findViewById(android.R.id.checkbox)
        checkBox?.isChecked = checked
    }
}
