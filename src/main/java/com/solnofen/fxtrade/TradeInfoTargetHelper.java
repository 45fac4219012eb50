package com.solnofen.fxtrade;

import androidx.fragment.app.Fragment;

import com.solnofen.fxtrade.sdk.Instrument;

import java.math.BigDecimal;

/**
 * Formats the value shown on a chart target label (take profit, stop loss, guaranteed stop loss)
 * in the units the labels use. The chart's labels show prices.
 */
public final class TradeInfoTargetHelper {
    public final PriceUnits units;

    private TradeInfoTargetHelper(PriceUnits units) {
        this.units = units;
    }

    public static TradeInfoTargetHelper forUnits(PriceUnits units) {
        return new TradeInfoTargetHelper(units);
    }

    /** The target price at the instrument's display precision (a guaranteed stop shows the same way). */
    public String format(Fragment screen, BigDecimal price, Instrument instrument, String accountCurrency,
            boolean guaranteed) {
        return price.setScale(instrument.getDisplayPrecisionScale(), BigDecimal.ROUND_HALF_EVEN).toPlainString();
    }
}
