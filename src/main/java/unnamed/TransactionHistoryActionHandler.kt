/*
 * Handles only ViewFullTransactionHistoryAction by opening a fixed transaction-history web address
 * with an ACTION_VIEW intent. It returns true when the action was handled and false for any other
 * action.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.solnofen.fxtrade.core.model.action.RNAction
import com.solnofen.fxtrade.core.model.action.ViewFullTransactionHistoryAction

class TransactionHistoryActionHandler : ActionHandler {

    override fun handle(action: RNAction, activity: Activity): Boolean {
        if (action is ViewFullTransactionHistoryAction) {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setData(Uri.parse("https://hub.example/transaction-history"))
            }
            activity.startActivity(intent)
            return true
        }
        return false
    }
}
