package unnamed

import com.solnofen.fxtrade.FundingAccountInfo
import com.solnofen.fxtrade.MainApplication

/** The platform screen's name for [AccountItem]: one thing, two names. */
typealias AccountSummary = AccountItem

/**
 * The funding flow's account details. The account list carries no currency or name, so they come
 * from the app's own account of that id (the active one); another account keeps an unknown currency.
 */
fun AccountItem.toFundingAccountInfo(): FundingAccountInfo =
    MainApplication.instance.activeAccount?.takeIf { it.accountId() == accountId }
        ?.let { FundingAccountMapper.toFundingAccountInfo(it) }
        ?: FundingAccountInfo(accountId, null, "", isLive, accountType)
