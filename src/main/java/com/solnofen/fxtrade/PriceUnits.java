package com.solnofen.fxtrade;

import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.TradingSide;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The two units an order target (stop loss, take profit, bound, trailing stop) is given in: a
 * distance in pips from the quote, or a price. Converts between them for one instrument.
 */
public enum PriceUnits {
    PIPS, PRICE;

    /**
     * The price that lies the given distance (in pips) above or below the quote, at the
     * instrument's display precision. Null when the distance or the quote is null.
     */
    public BigDecimal toPrice(BigDecimal distance, BigDecimal price, Instrument instrument, TradingSide side, boolean above) {
        if (distance == null || price == null) {
            return null;
        }
        BigDecimal offset = instrument.convertPipsToPrice(distance);
        BigDecimal result = above ? price.add(offset) : price.subtract(offset);
        return result.setScale(instrument.getDisplayPrecisionScale(), RoundingMode.HALF_UP);
    }

    /**
     * The distance in pips (one decimal) from the quote to the given price, measured away from the
     * side's entry: below the quote for a buy, above it for a sell. Null when either price is null.
     */
    public BigDecimal toPips(BigDecimal targetPrice, BigDecimal price, Instrument instrument, TradingSide side) {
        if (targetPrice == null || price == null) {
            return null;
        }
        BigDecimal difference = side == TradingSide.SELL ? targetPrice.subtract(price) : price.subtract(targetPrice);
        return difference.divide(instrument.getPip(), 1, RoundingMode.HALF_UP);
    }
}
