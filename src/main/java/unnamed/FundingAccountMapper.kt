package unnamed

import com.solnofen.fxtrade.FundingAccountInfo
import com.solnofen.fxtrade.sdk.FxAccount

/**
 * Builds the funding flow's account details from the active trading account.
 */
object FundingAccountMapper {
    @JvmStatic
    fun toFundingAccountInfo(account: FxAccount): FundingAccountInfo =
        FundingAccountInfo(
            account.accountId(),
            account.accountName(),
            account.accountCurrency(),
            account.isLive,
            "V20"
        )
}
