/*
 * Makes a settings row that opens a modal bottom sheet holding the report-problem layout. Binding
 * the row builds a fresh dialog, stores it in bottomSheet and sets a click listener on the row
 * view. Clicking shows that stored dialog, so the row must be bound before any show call.
 */
package com.solnofen.fxtrade.ui.preferences

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.solnofen.fxtrade.MainApplication
import com.plaid.R
import kotlin.text.Regex

/**
 * Preference that shows a report problem view in a modal bottom sheet.
 */
class ReportProblemPreference(context: Context, attrs: AttributeSet?) : Preference(context, attrs) {
    /**
     * Set only in onBindViewHolder, so reading it earlier, as showBottomSheet would, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bottomSheet: BottomSheetDialog

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // Every rebind replaces the dialog with a new one, so the click listener shows the most
        // recently built sheet.
        bottomSheet = createBottomSheet(R.layout.fragment_report_problem, ViewGroup.LayoutParams.WRAP_CONTENT)
        bindClickListener(holder.itemView)
    }

    fun bindClickListener(itemView: View?) {
        val email = MainApplication.instance.userViewModel.getUser()?.email ?: ""
        // The match result is not used; the click listener is set regardless.
        Regex(".*@corp\\.example").matches(email)
        itemView?.setOnClickListener { showBottomSheet() }
    }

    /**
     * The width takes effect only once the dialog is shown, and the height is forced to
     * MATCH_PARENT.
     */
    fun createBottomSheet(@LayoutRes layout: Int, width: Int): BottomSheetDialog {
        // Inflating with a null parent drops the layout params declared on the layout's root view.
        val contentView = LayoutInflater.from(context).inflate(layout, null)
        val bottomSheet = BottomSheetDialog(context)

        bottomSheet.setOnShowListener {
            val window = bottomSheet.window
            window?.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)

            // If this container is not found, the sheet's state is left unchanged.
            val content = bottomSheet.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            if (content != null) {
                val behavior = BottomSheetBehavior.from(content)
                // Expanding here makes the whole sheet appear at once instead of stopping at its
                // peek height.
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        bottomSheet.setContentView(contentView)

        return bottomSheet
    }

    fun showBottomSheet() {
        bottomSheet.show()
    }
}
