/*
 * Shows the active account's pending orders in a list fragment, relying on
 * AbstractTradeListFragment for rows, subscriptions and the adapter. The base class calls
 * subscribeTradeUpdates with an account id to start an order feed tagged
 * "OrdersListFragment#WatchOrders". unregisterListeners clears that same tag, so the two strings
 * must stay equal. A result is dropped if the activity is gone or the active account has changed
 * in the meantime. Row actions hand the row to tradeListInterface to modify the order, and
 * cancelOrder asks it to close the order, then removes the order and shows a confirmation, or
 * shows an error alert.
 */
package com.solnofen.fxtrade

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solnofen.fxtrade.core.model.R
import com.solnofen.fxtrade.sdk.Order
import com.solnofen.fxtrade.sdk.Price
import unnamed.ActivityStateChecker
import unnamed.Logger
import unnamed.TradeDialogs
import unnamed.TradeFacade
import unnamed.TradeList

/**
 * List of the active orders
 */
class OrdersListFragment : AbstractTradeListFragment() {
    /**
     * Shows the loading text until the first order fetch succeeds, then the no-open-orders
     * message; it is set in onCreateView, so reading it before the view exists throws.
     */
    lateinit var mEmptyTextView: TextView

    override fun getItemLayoutId(): Int =
        com.solnofen.fxtrade.R.layout.order_row

    override fun getScreenName(): String =
        "Orders"

    /**
     * Subscription id for price updates, separate from the order-feed tag used in
     * subscribeTradeUpdates and unregisterListeners.
     */
    override fun getSubscriptionId(): String =
        "OrdersListFragment#WatchPrices"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(com.solnofen.fxtrade.R.layout.order_list_fragment, null)
        mEmptyTextView = view.findViewById<View>(com.solnofen.fxtrade.R.id.empty_view) as TextView
        mEmptyTextView.setText(R.string.loading)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A saved state restores the active flag; if the key is missing, the current isActive()
        // value is kept as the default.
        if (savedInstanceState != null) {
            // restore the list is active state
            setActive(savedInstanceState.getBoolean(ACTIVE_STATE_KEY, isActive()))
        }
    }

    override fun unregisterListeners() {
        super.unregisterListeners()
        // The tag must match the one passed to fetchOrders so this call stops that feed; with no
        // active client, nothing is cleared.
        tradeService?.clearOrders("OrdersListFragment#WatchOrders")
    }

    override fun subscribeTradeUpdates(accountId: String) {
        tradeService?.fetchOrders("OrdersListFragment#WatchOrders", accountId,
                object : TradeFacade.Callback<TradeList<Order>> {
                    override fun onSuccess(response: TradeList<Order>) {
                        if (ActivityStateChecker.isDestroyed(activity)) {
                            return
                        }
                        // Ignores a late response for an account the user has switched away from;
                        // if no account is active, the !! throws.
                        if (accountId == MainApplication.instance.activeAccount!!.accountId()) {
                            onTradesReceived(response, accountId)
                            // Set only after the first successful load, so an empty list shows "no
                            // orders" rather than "loading".
                            mEmptyTextView.setText(R.string.no_open_orders_new)
                        }
                    }

                    override fun onError(e: Exception) {
                        Logger.error(e, "watchOpenOrders error")
                    }
                })
    }

    /**
     * Read on each access, so it always follows the client that is active at call time; when it is
     * null, the calls above do nothing.
     */
    private val tradeService: TradeFacade?
        get() = MainApplication.instance.activeClient

    override fun onRowClicked(row: TradeRowView) {

    }

    override fun onRowAction(row: TradeRowView) {
        tradeListInterface.modifyOrder(com.solnofen.fxtrade.R.id._holder, row)
    }

    override fun cancelOrder(position: Int, currentPrice: Price) {
        // The position indexes trades directly, and the cast assumes every entry in this list is
        // an Order.
        val order = trades[position] as Order
        tradeListInterface.closeOrder(order,
                ClosingInterface.EnforceOption.DEFAULT,
                "Orders", false, object : TradeFacade.Callback<Any?> {

            override fun onError(error: Exception) {
                Logger.error(error, "Cannot cancel the trade")
                // If the adapter no longer holds this trade id, the order is taken as already
                // gone, so the alert explains that it does not exist instead of giving a generic
                // cancel failure.
                val codeText = if (tradesAdapter.findTrade(order.tradeId) == null)
                    R.string.order_doesnt_exist_explanation
                else
                    R.string.error_cancelling_order
                val cancelTradeDialog = TradeDialogs.createAlert(activity,
                        R.string.cancel_order, codeText)
                cancelTradeDialog.show()
                tradesAdapter.refresh()
            }

            override fun onSuccess(response: Any?) {
                // Removes the order locally before refreshing, so the list drops it without
                // waiting for the order feed.
                trades.remove(order)
                refreshIfIdle()
                val cancelTradeDialog = TradeDialogs.createOrderCancelledDialog(activity, order)
                cancelTradeDialog.show()
                tradesAdapter.refresh()
            }
        })

    }


    companion object {
        const val MAX_VISIBLE_ROWS = 8

    }
}
