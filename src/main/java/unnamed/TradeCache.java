package unnamed;

import com.solnofen.fxtrade.sdk.Trade;

import java.util.List;
import java.util.Map;

/**
 * TradeFacade.getPositionReport: whether the account closes trades first-in first-out, and its
 * open trades grouped by instrument, side and price (TradeFacade.tradeKey).
 */
public final class TradeCache {
    private final boolean fifoRequired;
    private final Map<String, List<Trade>> tradesByKey;

    public TradeCache(boolean fifoRequired, Map<String, List<Trade>> tradesByKey) {
        this.fifoRequired = fifoRequired;
        this.tradesByKey = tradesByKey;
    }

    public boolean isFifoRequired() {
        return fifoRequired;
    }

    public Map<String, List<Trade>> getTradesByKey() {
        return tradesByKey;
    }
}
