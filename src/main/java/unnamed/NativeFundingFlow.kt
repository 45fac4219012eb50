/*
 * Opens the web funding pages for deposit, transfer or withdrawal behind a confirmation dialog.
 * Each public method picks a FundingAction and calls show, which puts the action's URL, the live
 * flag and the account id into a WebFundingDialog's arguments and shows the dialog under TAG. When
 * the user taps Continue, the dialog reads them back and hands them to
 * MainApplication.openWebFunding; Cancel only dismisses it.
 */
package unnamed

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.solnofen.fxtrade.MainApplication
import com.solnofen.fxtrade.R
import com.solnofen.fxtrade.sdk.Division

/**
 * The funding flow without the React Native screens: deposit, transfer and withdrawal open the
 * web funding pages after the user taps Continue.
 */
object NativeFundingFlow {
    /**
     * The fragment tag the dialog is shown under in the FragmentManager.
     */
    const val TAG = "NativeFundingFlow"

    @JvmStatic
    fun showDeposit(fm: FragmentManager, division: Division, isLive: Boolean, accountId: String) =
        show(fm, DepositAction, division, isLive, accountId)

    @JvmStatic
    fun showTransfer(fm: FragmentManager, division: Division, isLive: Boolean, accountId: String) =
        show(fm, TransferAction, division, isLive, accountId)

    @JvmStatic
    fun showWithdraw(fm: FragmentManager, division: Division, isLive: Boolean, accountId: String) =
        show(fm, WithdrawAction, division, isLive, accountId)

    /**
     * The division is only logged; it does not reach the dialog.
     */
    private fun show(fm: FragmentManager, action: FundingAction, division: Division, isLive: Boolean, accountId: String) {
        Logger.debug("Web funding %s for %s (%s)", action.key, accountId, division)
        // Everything the dialog needs goes into its arguments, so a recreated dialog still has it.
        WebFundingDialog().apply {
            arguments = Bundle().apply {
                putString("place", action.url())
                putBoolean("isLive", isLive)
                putString("accountID", accountId)
            }
        }.show(fm, TAG)
    }

    /**
     * Needs the public no-argument constructor that fragments require for recreation; its state
     * lives only in the arguments.
     */
    class WebFundingDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val args = requireArguments()
            // The arguments are read only when Continue is tapped; "place" holds the URL built by
            // the chosen action.
            return AlertDialog.Builder(requireContext())
                .setTitle(R.string.funding_web_browser_dialog_title)
                .setMessage(R.string.open_web_browser_dialog_message)
                .setPositiveButton(R.string.continue_string) { _, _ ->
                    MainApplication.instance.openWebFunding(
                        args.getString("place"), args.getBoolean("isLive"), args.getString("accountID")
                    )
                }
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .create()
        }
    }
}
