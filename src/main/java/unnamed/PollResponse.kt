package unnamed

import java.math.BigDecimal

/**
 * One poll of an account's trades or orders: either a full snapshot (non-empty when the server
 * sent the whole list) or the changes since the last poll. The trailing stop, profit/loss and
 * margin parts are filled for trades only, keyed by trade id.
 */
class PollResponse<T>(
    private val snapshot: TradeList<T>,
    private val removedIds: List<Long>,
    private val updated: TradeList<T>,
    private val added: TradeList<T>,
    private val trailingStopUpdates: List<TrailingStopUpdate> = emptyList(),
    private val profitLosses: TradeList<BigDecimal> = TradeList(),
    private val marginUsed: TradeList<BigDecimal> = TradeList()
) {
    fun snapshot(): TradeList<T> = snapshot

    fun removedIds(): List<Long> = removedIds

    fun updated(): TradeList<T> = updated

    fun added(): TradeList<T> = added

    fun trailingStopUpdates(): List<TrailingStopUpdate> = trailingStopUpdates

    fun profitLosses(): TradeList<BigDecimal> = profitLosses

    fun marginUsed(): TradeList<BigDecimal> = marginUsed
}
