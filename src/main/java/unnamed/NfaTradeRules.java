package unnamed;

import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradingSide;

/**
 * The NFA first-in-first-out rule on an account's open trades: of the trades with the same
 * instrument, side and units, only the oldest may be closed.
 */
public class NfaTradeRules {
    public final TradeList<Trade> trades;

    public NfaTradeRules(TradeList<Trade> trades) {
        this.trades = trades == null ? new TradeList<Trade>() : trades;
    }

    /** The oldest open trade of the instrument and side with these units (the earlier id on a tie); null when none. */
    public Trade findOldestTrade(String instrument, TradingSide side, double units) {
        Trade oldest = null;
        for (int i = 0; i < trades.size(); i++) {
            Trade trade = trades.valueAt(i);
            if (!instrument.equals(trade.getInstrument()) || trade.getSide() != side || trade.getPrice() != units) {
                continue;
            }
            if (oldest == null || trade.time < oldest.time
                    || trade.time == oldest.time && trade.getTradeId() < oldest.getTradeId()) {
                oldest = trade;
            }
        }
        return oldest;
    }

    /** Whether the trade is the oldest of its instrument, side and units. */
    public boolean canClose(Trade trade) {
        Trade oldest = findOldestTrade(trade.getInstrument(), trade.getSide(), trade.getPrice());
        return oldest == null || oldest.getTradeId() == trade.getTradeId();
    }
}
