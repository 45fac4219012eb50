package unnamed

import com.solnofen.fxtrade.gcm.data.FxAlert

/**
 * The account a pushed alert is for: the execution's account, else the price signal's.
 */
object AlertAccountIdResolver {
    @JvmStatic
    fun accountId(fxAlert: FxAlert): String? =
        fxAlert.execution?.accountData?.accountID ?: fxAlert.pricesignal?.accountID
}
