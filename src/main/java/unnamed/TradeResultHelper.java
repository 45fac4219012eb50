package unnamed;

import com.solnofen.fxtrade.TradingScreen;
import com.solnofen.fxtrade.sdk.OpenTradeResponse;

import java.util.Collections;
import java.util.Map;

/**
 * Reads the transaction id of a ticket's result and records the opened trade.
 */
public class TradeResultHelper {

    /** The id of the transaction that opened the trade, or null when the submission failed. */
    public Long getTransactionId(TradingScreen host, TradeFacade facade, OpenTradeResponse response) {
        return response == null ? null : response.getId();
    }

    /** Records the opened trade with the tracker while the widget is enabled. */
    public void recordTrade(AnalyticsTracker tracker, boolean enabled, final Long transactionId) {
        if (!enabled || tracker == null || transactionId == null) {
            return;
        }
        tracker.track(new AnalyticsEvent("trade_recorded") {
            @Override
            public Map<String, Object> getParams() {
                return Collections.singletonMap("transaction_id", transactionId);
            }
        });
    }
}
