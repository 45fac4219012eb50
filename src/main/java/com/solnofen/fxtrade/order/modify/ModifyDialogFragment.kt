package com.solnofen.fxtrade.order.modify

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.solnofen.fxtrade.R

/**
 * Tells the user that the trade or order being modified is gone (closed or cancelled meanwhile).
 */
open class ModifyDialogFragment(private val type: Type) : DialogFragment() {

    enum class Type(val titleRes: Int) {
        TRADE_CLOSED(R.string.trade_closed),
        ORDER_CANCELLED(R.string.order_cancelled)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(type.titleRes)
            .setPositiveButton(R.string.ok, null)
            .create()
}
