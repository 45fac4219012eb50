package unnamed;

import com.solnofen.fxtrade.lib.utils.PriceUtils;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;

import java.math.RoundingMode;

/**
 * A price split for the quote panel: each side shows its price as base, pips and pipette
 * (sell is the bid, buy is the ask), taken for the given number of units.
 */
public class FormattedPrice extends PriceUtils {

    public FormattedPrice(Price price, Instrument instrument, double units, RoundingMode roundingMode) {
        super(price, instrument, (int) units, roundingMode);
    }

    public String getSellBid() {
        return getBaseBid();
    }

    public String getSellAsk() {
        return getPipsBid();
    }

    public String getSellChange() {
        return getPipetteBid();
    }

    public String getBuyBid() {
        return getBaseAsk();
    }

    public String getBuyAsk() {
        return getPipsAsk();
    }

    public String getBuyChange() {
        return getPipetteAsk();
    }
}
