/*
 * Shows an alert dialog whose title, message, buttons, icon and optional link all arrive through
 * the fragment's argument Bundle. The companion factory writes these values under private keys,
 * and onCreateDialog reads them back with the same keys, so the dialog can be rebuilt from its
 * arguments when the fragment is recreated. A URL, if given, opens in an ACTION_VIEW activity when
 * the button tied to it is tapped.
 */
package unnamed

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.DialogFragment

import com.solnofen.fxtrade.core.util.R

class ConfirmDialogFragment : DialogFragment() {

    companion object {

        /**
         * Same as newInstanceWithDrawable, with no icon.
         */
        @JvmStatic
        fun newInstance(
            title: String?,
            message: String?,
            isCancellable: Boolean = true,
            url: String? = null,
            positiveMessage: Int = R.string.ok,
            negativeMessage: Int = 0
        ): ConfirmDialogFragment =
            newInstanceWithDrawable(title, message, isCancellable, url, positiveMessage, negativeMessage)

        @JvmStatic
        fun newInstanceWithDrawable(
            title: String?,
            message: String?,
            isCancellable: Boolean = true,
            url: String? = null,
            positiveMessage: Int = R.string.ok,
            negativeMessage: Int = 0,
            drawable: Int = 0
        ): ConfirmDialogFragment {
            val fragment = ConfirmDialogFragment()

            val args = Bundle()
            args.putString(TITLE, title)
            args.putString(MESSAGE, message)
            args.putBoolean(
                IS_CANCELLABLE,
                isCancellable
            )
            args.putInt(POSITIVE_MESSAGE, positiveMessage)
            args.putString(URL, url)
            // Zero means no negative button: the key is left out, getInt then reads 0 back, and
            // only the positive button is shown.
            if (negativeMessage != 0) {
                args.putInt(NEGATIVE_MESSAGE, negativeMessage)
            }
            // The icon follows the same convention: 0 stores nothing and shows no icon.
            if (drawable != 0) {
                args.putInt(DRAWABLE, drawable)
            }

            fragment.arguments = args
            return fragment
        }

        private const val TITLE = "sTitle_String"
        private const val MESSAGE = "sMessage_String"
        private const val IS_CANCELLABLE = "sIsCancellable_Bool"
        private const val POSITIVE_MESSAGE = "sPositiveMessage_Int"
        private const val URL = "sUrl_String"
        private const val NEGATIVE_MESSAGE = "sNegativeMessage_Int"
        private const val DRAWABLE = "sDrawable_Int"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val title = args.getString(TITLE)
        val message = args.getString(MESSAGE)
        val isCancellable = args.getBoolean(IS_CANCELLABLE)
        // An absent URL reads as null, and then the button clicks only dismiss the dialog.
        val url = args.getString(URL, null)
        val positiveMessage = args.getInt(POSITIVE_MESSAGE)
        val negativeMessage = args.getInt(NEGATIVE_MESSAGE)
        val drawable = args.getInt(DRAWABLE)
        val builder = AlertDialog.Builder(activity)
        title?.let {
            builder.setTitle(it)
        }
        message?.let {
            builder.setMessage(it)
        }
        builder.setCancelable(isCancellable)

        if (drawable != 0) {
            builder.setIcon(drawable)
        }

        // With two buttons, the link opens from the negative button and the positive one only
        // dismisses. With a single button, the positive one opens the link.
        if (negativeMessage != 0) {
            builder.setPositiveButton(positiveMessage, null)
            builder.setNegativeButton(negativeMessage) { _, _ ->
                activity?.let {
                    if (url != null) {
                        it.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                }
            }
        } else {
            builder.setPositiveButton(positiveMessage) { _, _ ->
                activity?.let {
                    if (url != null) {
                        it.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                }
            }
        }

        val dialog = builder.create()
        // isCancellable governs both back-press cancelling (setCancelable) and taps outside the
        // dialog.
        dialog.setCanceledOnTouchOutside(isCancellable)
        return dialog
    }
}
