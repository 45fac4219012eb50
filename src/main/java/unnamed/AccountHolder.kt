/*
 * Contract for holding an optional TradingAccount that can be set and cleared.
 */
package unnamed

import com.solnofen.fxtrade.core.model.TradingAccount

interface AccountHolder {
    fun getAccount(): TradingAccount?
    fun setAccount(account: TradingAccount)
    fun clear()
}
