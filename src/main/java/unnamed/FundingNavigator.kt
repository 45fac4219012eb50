/*
 * Starts deposit, transfer and withdrawal flows for an account. Each flow checks a feature flag
 * and either pushes a fragment built for a named component or shows a dialog offering to continue
 * in the web browser. startFunding first sends eligible divisions through addFunds, which records
 * an analytics event and hands live accounts that the funding policy allows to the activity's
 * legacy funding path. Every other case ends in launchFunding.
 */
package unnamed

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.solnofen.fxtrade.MainApplication
import com.solnofen.fxtrade.ReactFragment
import com.solnofen.fxtrade.core.model.R
import com.solnofen.fxtrade.FundingAccountInfo
import com.solnofen.fxtrade.sdk.Division

class FundingNavigator(
    private val activity: AppCompatActivity,
    private val featureFlagManager: FeatureFlagManager
) {
    /**
     * Confirming opens web funding with the given endpoint, live flag and account; cancelling only
     * dismisses the dialog.
     */
    fun createDialog(endPoint: String?, isLive: Boolean?, accountID: String?): Dialog =
        AlertDialog.Builder(activity)
            .setTitle(R.string.funding_web_browser_dialog_title)
            .setMessage(R.string.open_web_browser_dialog_message)
            .setPositiveButton(R.string.continue_string) { _, _ ->
                MainApplication.instance.openWebFunding(endPoint, isLive, accountID)
            }
            .setNegativeButton(R.string.cancel) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .create()

    /**
     * Only OCAN and OAU accounts take the addFunds path.
     */
    private fun isEligibleDivision(account: AccountItem) = when (account.division) {
        Division.OCAN -> true
        Division.OAU -> true
        else -> false
    }

    private fun addFunds(account: AccountItem) {
        Analytics.getInstance().trackEvent(
            "Tapped Add Funds",
            hashMapOf(
                "Account Number" to account.accountNumber,
                "Source" to "Account List"
            )
        )

        // Demo accounts, and live ones the policy rejects, fall back to launchFunding.
        if (
            account.isLive
            && MainApplication.instance.fundingPolicy.allowsFunding(account.accountId, account.isLive)
            ) {
            (activity as LegacyFundingManager).startFundingFor(account.toFundingAccountInfo())
        } else {
            launchFunding(account)
        }
    }

    fun startFunding(account: AccountItem) {
        if (isEligibleDivision(account)) {
            addFunds(account)
        } else {
            launchFunding(account)
        }
    }

    /**
     * After either flow is shown, the activity is cast to PriceAlertListener and told onCancel, so
     * the activity must implement that interface or the cast throws.
     */
    fun launchFunding(account: AccountItem) {
        if (featureFlagManager.isEnabled("showRNFundingFrontend")) {
            showReactFragment(account, "Deposit")
        } else {
            createDialog(DepositAction.url(), account.isLive, account.accountNumber).show()
        }
        (activity as PriceAlertListener).onCancel()
    }

    private fun showReactFragment(account: AccountItem, componentName: String) {
        val launchOptions = Bundle().apply {
            putString("accountID", account.accountNumber)
            // The fund value is LIVE or DEMO, taken from the account's live flag.
            putString("fund", if (account.isLive) "LIVE" else "DEMO")
        }

        val rnFrag = ReactFragment.Builder(componentName)
            .setLaunchOptions(launchOptions)
            .build()

        val ft = activity.supportFragmentManager.beginTransaction()
        // Dual-pane layouts put the fragment in the right pane and others in the main container;
        // the back stack entry lets Back undo the replace.
        if (activity.resources.getBoolean(R.bool.dual_pane)) {
            ft.replace(R.id.right_fragment_container, rnFrag, "FundingComponent")
        } else {
            ft.replace(R.id.fragment_container, rnFrag, "FundingComponent")
        }
        ft.addToBackStack("FUNDING_STACK")
        ft.commit()
    }

    fun startTransfer(account: AccountItem) {
        if (featureFlagManager.isEnabled("showRNTransferFunds")) {
            showReactFragment(account, "Transfer")
        } else {
            createDialog(TransferAction.url(), account.isLive, account.accountNumber).show()
        }
    }

    fun startWithdrawal(account: AccountItem) {
        if (featureFlagManager.isEnabled("showRNWithdrawFunds")) {
            showReactFragment(account, "Withdrawal")
        } else {
            createDialog(WithdrawAction.url(), account.isLive, account.accountNumber).show()
        }
    }

    companion object
}
