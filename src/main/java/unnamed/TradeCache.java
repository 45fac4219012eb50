package unnamed;

import com.solnofen.fxtrade.sdk.AbstractTrade;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradingSide;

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

    /**
     * Under FIFO only the oldest trade of its group (instrument, side, price) may close directly;
     * orders and accounts without FIFO close freely.
     */
    public boolean canCloseTrade(AbstractTrade trade) {
        if (!fifoRequired || !(trade instanceof Trade)) {
            return true;
        }
        List<Trade> group = tradesByKey.get(TradeFacade.tradeKey((Trade) trade));
        if (group != null && group.size() != 1) {
            for (Trade other : group) {
                if (other.time < trade.time) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The oldest trade of the group, the one FIFO lets close; null when there is none. */
    public Trade getOldestTrade(String instrument, TradingSide side, double price) {
        Trade oldest = null;
        List<Trade> group = tradesByKey.get(TradeFacade.buildTradeKey(instrument, side, price));
        if (group != null) {
            for (Trade trade : group) {
                if (oldest == null || trade.time < oldest.time) {
                    oldest = trade;
                }
            }
        }
        return oldest;
    }
}
