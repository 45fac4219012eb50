package unnamed;

import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.TradingSide;

/**
 * Places a trade when a rate panel's price is held down (hold to trade).
 */
public interface HoldToTradeHandler {
    boolean canHold();

    void executeHold(Instrument instrument, double units, TradingSide side, Price price);
}
