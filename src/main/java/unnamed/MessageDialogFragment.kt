/*
 * Shows an alert with a title, a message and an OK button. newInstance stores both texts in the
 * arguments bundle and onCreateDialog reads them back, so a recreated fragment shows the same
 * text.
 */
package unnamed

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** A titled message with an OK button, rebuilt from its arguments. */
class MessageDialogFragment : DialogFragment() {
    /**
     * requireArguments throws if the fragment was given no arguments, as when it is built without
     * newInstance; the OK button has a null listener, so it only closes the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireActivity())
            .setTitle(requireArguments().getString(TITLE))
            .setMessage(requireArguments().getString(MESSAGE))
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object {
        private const val TITLE = "title"
        private const val MESSAGE = "message"

        // Either text may be null and is stored as null.
        @JvmStatic
        fun newInstance(title: String?, message: String?): MessageDialogFragment =
            MessageDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(TITLE, title)
                    putString(MESSAGE, message)
                }
            }
    }
}
