/*
 * Shows a cancelable message dialog whose OK button dismisses it. The companion's show puts the
 * message into the fragment arguments under KEY_MESSAGE, and onCreateDialog reads it back when the
 * dialog is built.
 */
package com.solnofen.fxtrade.funding

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.solnofen.fxtrade.core.model.R

class BraintreeResultDialogFragment : DialogFragment() {
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val builder = AlertDialog.Builder(requireContext())
    // Arguments are restored when the fragment is recreated, so the message is still there then; a
    // missing message gives empty text.
    val msg = arguments?.getString(KEY_MESSAGE) ?: ""
    return builder
        .setMessage(msg)
        .setCancelable(true)
        .setPositiveButton(R.string.ok) { _, _ -> this@BraintreeResultDialogFragment.dismiss() }
        .create()
  }

  companion object {
    fun show(fragmentManager: FragmentManager, message: String) {
      val fragment = BraintreeResultDialogFragment()
      val bundle = Bundle()
      bundle.putString(KEY_MESSAGE, message)
      fragment.arguments = bundle
      fragmentManager.beginTransaction()
          .add(fragment, "BraintreeResultDialogFragment")
          .commitAllowingStateLoss()
    }
  }
}

private const val KEY_MESSAGE = "key_message"
