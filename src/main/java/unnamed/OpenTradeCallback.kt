package unnamed

import com.solnofen.fxtrade.sdk.OpenTradeResponse
import com.solnofen.fxtrade.sdk.TrailingStop
import com.solnofen.fxtrade.sdk.Trade

/**
 * Typed as Any, but onSuccess expects an OpenTradeResponse.
 */
internal class OpenTradeCallback(

    /** The callback to invoke when the request is completed or an error occurs */
    private val callback: Callback<Any>,

    /** The information needed to adjust the trade records */
    private val request: OpenTradeRequest,

    /** The trading API service that manages the local state of the account */
    private val api: TradeApiImpl

) : Callback<Any> {

    /**
     * Invoked when an error occurs for the trade request.  Forwards the error to the callback that
     * was originally given to the request client.
     *
     * @param e the error that occurred
     */
    override fun onError(e: Exception) {
        callback.onError(e)
    }

    /**
     * Invoked when the result of a trade request is returned by the server.  Forwards the result
     * to the callback that was originally given to the request client.  In some situations, the
     * server will not return the created trade, so if that is the case, nothing else needs to
     * happen.  If the server did return the created trade, then the local account information
     * is also updated, and any trade subscribers are notified.  If the result indicated other
     * trades were closed as a result of the request, then those closed trades are removed from the
     * account records.
     *
     * @param result the response returned by the server
     */
    override fun onSuccess(result: Any) {
        // The caller receives the raw result before the cast below. A result of any other type
        // throws ClassCastException after the callback has already run.
        callback.onSuccess(result)

        val orderResponse = result as OpenTradeResponse
        // Destructuring is positional, so these names depend on the order of the response's
        // components; the seventh is ignored.
        val (tradeId, initialUnits, transactionId, side, time, quantity, _, closedTrades, orderFilled) = orderResponse

        // When the order was not filled, no trade is recorded locally and no subscriber is
        // notified.
        if (orderFilled) {
            val trailingStop = TrailingStop.b()
                .d(request.trailingStopDistance)
                .a()

            val tradeBuilder = Trade.b(tradeId)
                .l(quantity)
                .e(side)
                .h(transactionId)
                .j(time)
                .c(initialUnits)
                .i(request.takeProfit)
                .k(trailingStop)
            tradeBuilder.b(orderResponse.marginUsed)

            val stopLoss = request.stopLoss
            // Stop loss values are applied only when the request carried a stop loss.
            if (stopLoss != null) {
                tradeBuilder.f(stopLoss.b())
                tradeBuilder.g(stopLoss.g())
            }

            val accountId = request.accountId
            val trade = tradeBuilder.a()

            api.invokeAddTrade(accountId, trade)

            // A null closedTrades removes nothing.
            closedTrades?.forEach { tradeId ->
                api.invokeRemoveTrade(accountId, tradeId.toLong())
            }

            // Subscribers are notified once, after the add and all removals.
            api.invokeNotifyTradeSubscribers(accountId)
        }

        // Runs whether or not the order filled.
        api.transactionUpdateTimes.remove(request.accountId)
    }

}
