package com.solnofen.fxtrade.ui.screens

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.solnofen.fxtrade.R
import unnamed.OrderListener

/**
 * The rate-the-app prompt as a dialog fragment (the developer menu opens it to preview it). The
 * answers go to the host activity when it is an OrderListener, as ReviewObserver's prompt does.
 */
class EnjoyAppReviewDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val listener = activity as? OrderListener
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.review_enjoy_title)
            .setPositiveButton(R.string.review_rate) { _, _ -> listener?.onRateAppSelected() }
            .setNegativeButton(R.string.review_no_thanks) { _, _ -> listener?.onNoThanksSelected() }
            .setNeutralButton(R.string.review_not_now) { _, _ -> listener?.onReviewDismissed() }
            .create()
    }
}
