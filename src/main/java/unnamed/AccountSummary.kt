package unnamed

import com.solnofen.fxtrade.FundingAccountInfo

/** The platform screen's name for [AccountItem]: one thing, two names. */
typealias AccountSummary = AccountItem

/** The funding flow's account details; the currency is not known from the account list. */
fun AccountItem.toFundingAccountInfo(): FundingAccountInfo =
    com.solnofen.fxtrade.MainApplication.instance?.activeAccount
        ?.takeIf { it.accountId() == accountId }
        ?.let { FundingAccountMapper.toFundingAccountInfo(it) }
        ?: FundingAccountInfo(accountId, null, "", isLive, accountType)
