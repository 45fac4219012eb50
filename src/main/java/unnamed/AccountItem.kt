package unnamed

import com.solnofen.fxtrade.core.model.TradingAccount
import com.solnofen.fxtrade.sdk.Division

/**
 * A trading account as the account list and the funding screens show it.
 */
data class AccountItem(
    val accountId: String,
    val division: Division,
    val isLive: Boolean,
    val accountType: String,
) : DialogListener {
    /** The number shown and sent to the funding pages: the account id. */
    val accountNumber: String
        get() = accountId

    companion object {
        @JvmStatic
        fun from(account: TradingAccount): AccountItem =
            AccountItem(account.id, account.division, account.isLive, account.accountType)
    }
}
