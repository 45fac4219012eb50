package unnamed

import com.solnofen.fxtrade.core.model.TradingAccount

/**
 * The id by which feature configs list the users they are enabled for: the trading account's id.
 */
object AccountIds {
    fun idOf(account: TradingAccount): String = account.id
}
