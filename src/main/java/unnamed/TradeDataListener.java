package unnamed;

import com.solnofen.fxtrade.TradeRowView;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;

/**
 * What TradesAdapter asks of the list it serves: prices and instruments for its rows, and the
 * row actions. A trade list closes trades, an order list cancels and modifies orders, so each
 * action does nothing unless the list overrides it.
 */
public interface TradeDataListener {
    Price getPrice(String symbol);

    Instrument getInstrument(String instrument);

    default void onCloseRequested(int position, Price price) {
    }

    default void cancelOrder(int position, Price price) {
    }

    default void onRowClicked(TradeRowView row) {
    }

    default void onRowAction(TradeRowView row) {
    }

    default void onRowAttached(TradeRowView row) {
    }

    default void onRowDetached(TradeRowView row) {
    }
}
