package com.solnofen.fxtrade;

import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.FxMath;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.TradingSide;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Static helpers that convert between percentages, position values, pip distances and prices for
 * trade defaults.
 */
public class FxTradeMath  {

    private FxTradeMath() { }

    /**
     * Converts a price distance into pips, rounded toward negative infinity. For example, 0.00123
     * with a pip of 0.0001 at scale 1 gives 12.3, and -0.001275 gives -12.8.
     */
    public static BigDecimal getPriceInPips(Instrument instrument, BigDecimal price, int scale) {
        return price.divide(instrument.getPip(), scale, RoundingMode.FLOOR);
    }

    public static BigDecimal computeTradeDefaultPipsValue(BigDecimal currentQuotePrice, Instrument instrument, BigDecimal value, boolean add) {
        return add ?
                currentQuotePrice.add(FxMath.computeDiffPips(instrument, value)) :
                currentQuotePrice.subtract(FxMath.computeDiffPips(instrument, value));
    }

    public static BigDecimal percentPrice(BigDecimal percentage, BigDecimal price) {
        // Keeps the price's own scale. For example, 1.5% of 1.2345 is 0.0185175, which rounds to
        // 0.0185.
        return percentPrice(percentage, price, price.scale());
    }
    public static BigDecimal percentPrice(BigDecimal percentage, BigDecimal price, int scale) {
        // The percentage is in percent units; shifting by -2 turns 2.5 into 0.025 without a
        // division.
        return price
                .multiply(percentage.scaleByPowerOfTen(-2))
                .setScale(scale, RoundingMode.HALF_EVEN);
    }

    /**
     *
     * Returns the price diff (above or below the quote) needed to generate
     * a profit equal to the given value.
     *
     * The given scale is used for the returned price.
     */
    public static BigDecimal priceForValue(Price quoteHome, int scale, TradingSide side, long units, BigDecimal desiredValue) {
        // VALUE = PRICE * (BID * UNITS)
        // PRICE = VALUE / (BID * UNITS)
        BigDecimal result = BigDecimal.ZERO;
        // Zero or negative units give a zero difference instead of a division by zero or a sign
        // flip. For example, a value of 50 with a rate of 1.25 and 1000 units gives 0.04. DOWN
        // truncates toward zero, so for positive inputs the value reached never exceeds the
        // desired one.
        if(units > 0) {
            result = desiredValue
                    .divide((TradingSide.BUY == side ? quoteHome.getBidPrice() : quoteHome.getAskPrice()).multiply(BigDecimal.valueOf(units)), scale, RoundingMode.DOWN);
        }
        return result;
    }

    //
    // Below are the various conversions between percentages and prices
    //

    public static BigDecimal tradeDefaultPercentPriceTP(Price baseQuote, int scale, TradingSide side, BigDecimal percentage) {
        BigDecimal result;
        // Take profit sits above the ask for a buy and below the bid for a sell.
        if (side == TradingSide.BUY) {
            result = baseQuote.getAskPrice().add(percentPrice(percentage, baseQuote.getAskPrice(), scale));
        } else {
            result = baseQuote.getBidPrice().subtract(percentPrice(percentage, baseQuote.getBidPrice(), scale));
        }
        return result;
    }

    public static BigDecimal tradeDefaultPercentPriceSL(Price baseQuote, int scale, TradingSide side, BigDecimal percentage) {
        BigDecimal result;
        // Stop loss mirrors take profit: below the ask for a buy, above the bid for a sell.
        if (side == TradingSide.BUY) {
            result = baseQuote.getAskPrice().subtract(percentPrice(percentage, baseQuote.getAskPrice(), scale));
        } else {
            result = baseQuote.getBidPrice().add(percentPrice(percentage, baseQuote.getBidPrice(), scale));
        }
        return result;
    }

    public static BigDecimal tradeDefaultPercentPriceTS(Instrument instrument, Price baseQuote, TradingSide side, BigDecimal percentage) {
        // The offset is taken from the entry-side price at instrument precision and returned in
        // pips to one decimal.
        BigDecimal offset = percentPrice(percentage,
                side == TradingSide.BUY ? baseQuote.getAskPrice() : baseQuote.getBidPrice(), instrument.getDisplayPrecisionScale());
        return getPriceInPips(instrument, offset, 1);
    }

    public static BigDecimal tradeDefaultPercentValueTS(long units, Price baseQuote, Price quoteHome, Instrument instrument, TradingSide side, BigDecimal percentage, BigDecimal value) {
        BigDecimal goal = percentPrice(percentage, value);
        BigDecimal offset = priceForValue(quoteHome, instrument.getPipScale(), side, units, goal);
        if(side == TradingSide.BUY) {
            // Caps the trailing distance at half the entry-side price, however large the
            // value-based offset is.
            BigDecimal maxOffset = baseQuote.getAskPrice().divide(BigDecimal.valueOf(2), instrument.getDisplayPrecisionScale(), RoundingMode.HALF_EVEN);
            offset = offset.min(maxOffset);
        } else {
            BigDecimal maxOffset = baseQuote.getBidPrice().divide(BigDecimal.valueOf(2), instrument.getDisplayPrecisionScale(), RoundingMode.HALF_EVEN);
            offset = offset.min(maxOffset);
        }

        return getPriceInPips(instrument, offset, 1);
    }

    public static BigDecimal tradeDefaultPercentPriceUB(Price baseQuote, int scale, TradingSide side, BigDecimal percentage) {
        BigDecimal result;
        // The upper bound lies above the entry-side price for both sides; only the reference price
        // differs.
        if(side == TradingSide.BUY) {
            result = baseQuote.getAskPrice().add(percentPrice(percentage, baseQuote.getAskPrice(), scale));
        } else {
            result = baseQuote.getBidPrice().add(percentPrice(percentage, baseQuote.getBidPrice(), scale));
        }
        return result;
    }

    public static BigDecimal tradeDefaultPercentPriceLB(Price baseQuote, int scale, TradingSide side, BigDecimal percentage) {
        BigDecimal result;
        // The lower bound lies below the entry-side price for both sides.
        if(side == TradingSide.BUY) {
            result = baseQuote.getAskPrice().subtract(percentPrice(percentage, baseQuote.getAskPrice(), scale));
        } else {
            result = baseQuote.getBidPrice().subtract(percentPrice(percentage, baseQuote.getBidPrice(), scale));
        }
        return result;
    }

    /**
     *
     * @param units quantity of the total position
     * @param baseQuote base/key quote
     * @param quoteHome rate needed for conversion from base/key to home
     * @param instrument base/key instrument
     * @param side side of the base quote
     * @param percentage target percentage appreciation
     * @param value the total value of the position
     */
    // Assumes is 'take profit'
    public static BigDecimal tradeDefaultPercentValueTP(long units, Price baseQuote, Price quoteHome, Instrument instrument, TradingSide side, BigDecimal percentage, BigDecimal value) {
        BigDecimal percentNav = percentPrice(percentage, value);
        int pipScale = instrument.getPipScale();
        int instrumentScale = instrument.getDisplayPrecisionScale();
        // The percentage of the position value becomes a price difference at pip scale.
        BigDecimal differenceNeeded = priceForValue(quoteHome, pipScale, side, units, percentNav);

        BigDecimal result;
        if (side == TradingSide.BUY) {
            result = (baseQuote.getAskPrice().add(differenceNeeded));
            // Caps a buy target at twice the ask.
            BigDecimal maxResult = baseQuote.getAskPrice().multiply(BigDecimal.valueOf(2));
            result = result.min(maxResult);
        } else {
            result = (baseQuote.getBidPrice().subtract(differenceNeeded));
            // Floors a sell target at half the bid, so the price stays positive whatever the
            // difference.
            BigDecimal minResult = baseQuote.getBidPrice().divide(BigDecimal.valueOf(2), instrumentScale, RoundingMode.HALF_EVEN);
            result = result.max(minResult);
        }
        // Both branches end at instrument precision, whatever scale the clamps produced.
        return result.setScale(instrumentScale, RoundingMode.HALF_EVEN);
    }


    /**
     *
     * @param units quantity of the total position
     * @param baseQuote base/key quote
     * @param quoteHome rate needed for conversion from base/key to home
     * @param instrument base/key instrument
     * @param side side of the base quote
     * @param percentage target percentage appreciation
     * @param value the total value of the position
     * @return The price at which the percentage decrease in position value is observed
     */
    // Assumes is 'stop loss'
    public static BigDecimal tradeDefaultPercentValueSL(long units, Price baseQuote, Price quoteHome, Instrument instrument, TradingSide side, BigDecimal percentage, BigDecimal value) {
        BigDecimal percentNav = percentPrice(percentage, value);
        int pipScale = instrument.getPipScale();
        int instrumentScale = instrument.getDisplayPrecisionScale();
        BigDecimal differenceNeeded = priceForValue(quoteHome, pipScale, side, units, percentNav);

        BigDecimal result;
        if (side == TradingSide.BUY) {
            result = (baseQuote.getAskPrice().subtract(differenceNeeded));
            // Floors a buy stop at half the ask, so a large loss target cannot push the price to
            // zero or below.
            BigDecimal minResult = baseQuote.getAskPrice().divide(BigDecimal.valueOf(2), instrumentScale, RoundingMode.HALF_EVEN);
            result = result.max(minResult);
        } else {
            result = (baseQuote.getBidPrice().add(differenceNeeded));
            // Caps a sell stop at twice the bid.
            BigDecimal maxResult = baseQuote.getBidPrice().multiply(BigDecimal.valueOf(2));
            result = result.min(maxResult);
        }
        return result.setScale(instrumentScale, RoundingMode.HALF_EVEN);
    }

    /**
     * @return returns units corresponding to the requested position size as a percentage of
     * available nav.
     */
    public static long tradeDefaultUnitsPercentNav(FxAccount account, Instrument instrument, Price baseQuote, TradingSide side, BigDecimal percent) {
        BigDecimal nav = account.getNav();
        // The stricter (larger) of the account and instrument margin rates governs. For example, a
        // NAV of 10000 at 0.02 gives 500000; 10% of that is 50000, and at an ask of 1.25 that is
        // 40000 units.
        BigDecimal margin = account.marginRate().max(instrument.getMarginRate());
        BigDecimal available = nav.divide(margin, 6, RoundingMode.HALF_EVEN);
        BigDecimal goal = available.multiply(percent).divide(BigDecimal.valueOf(100), 6, RoundingMode.HALF_EVEN);
        BigDecimal units = goal.divide(side == TradingSide.BUY ? baseQuote.getAskPrice() : baseQuote.getBidPrice(), 0, RoundingMode.HALF_EVEN);
        // The quotient is already rounded to scale 0, so longValue drops nothing.
        return units.longValue();
    }

    /**
     * @return returns units corresponding to the desired position size in home currency.
     */
    public static long tradeDefaultUnitsHomeCurrency(Price baseHome, TradingSide side, long units) {
        BigDecimal baseHomeRate = (side == TradingSide.BUY ? baseHome.getAskPrice() : baseHome.getBidPrice());
        // Divides the home-currency amount by the base/home rate; longValue then truncates the
        // 6-place quotient. For example, 1000 at 1.25 gives 800.
        BigDecimal result = BigDecimal.valueOf(units).divide(baseHomeRate, 6, RoundingMode.HALF_EVEN);
        return result.longValue();
    }

    /**
     *
     * @param units quantity of the total position
     * @param baseQuote base/key quote
     * @param quoteHome rate needed for conversion from base/key to home
     * @param instrument base/key instrument
     * @param side side of the base quote
     * @param percentage target percentage appreciation
     * @param value the total value of the position
     */
    public static BigDecimal tradeDefaultPercentValueUB(long units, Price baseQuote, Price quoteHome, Instrument instrument, TradingSide side, BigDecimal percentage, BigDecimal value) {
        BigDecimal percentNav = percentPrice(percentage, value);
        int pipScale = instrument.getPipScale();
        BigDecimal differenceNeeded = priceForValue(quoteHome, pipScale, side, units, percentNav);

        BigDecimal result;
        // The ask is used for both sides; side only picks the home rate used by priceForValue.
        result = (baseQuote.getAskPrice().add(differenceNeeded));
        BigDecimal maxResult = baseQuote.getAskPrice().multiply(BigDecimal.valueOf(2));
        result = result.min(maxResult);

        return result.setScale(instrument.getDisplayPrecisionScale(), RoundingMode.HALF_EVEN);
    }


    /**
     *
     * @param units quantity of the total position
     * @param baseQuote base/key quote
     * @param quoteHome rate needed for conversion from base/key to home
     * @param instrument base/key instrument
     * @param side side of the base quote
     * @param percentage target percentage appreciation
     * @param value the total value of the position
     */
    public static BigDecimal tradeDefaultPercentValueLB(long units, Price baseQuote, Price quoteHome, Instrument instrument, TradingSide side, BigDecimal percentage, BigDecimal value) {
        BigDecimal percentNav = percentPrice(percentage, value);
        int pipScale = instrument.getPipScale();
        int instrumentScale = instrument.getDisplayPrecisionScale();
        BigDecimal differenceNeeded = priceForValue(quoteHome, pipScale, side, units, percentNav);

        BigDecimal result;
        // The ask is used for both sides; the floor at half the ask keeps the bound positive.
        result = (baseQuote.getAskPrice().subtract(differenceNeeded));
        BigDecimal minResult = baseQuote.getAskPrice().divide(BigDecimal.valueOf(2), instrumentScale, RoundingMode.HALF_EVEN);
        result = result.max(minResult);

        return result.setScale(instrumentScale, RoundingMode.HALF_EVEN);
    }
}
