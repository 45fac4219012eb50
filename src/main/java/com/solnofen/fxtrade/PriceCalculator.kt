/*
 * Converts between quote prices, pips, percentages and home-currency amounts for trade entry, as
 * stateless static helpers. Most functions first reject a quote that Price.isIncomplete flags,
 * returning null or zero. They then take the side's price from the quote, take a percentage of it
 * with percentOf, and round to the instrument's display or pip scale. The stop and limit helpers
 * turn a money amount into a price distance through computeUnitsForValue and clamp the result
 * between half and double the base price.
 */
package com.solnofen.fxtrade

import com.solnofen.fxtrade.sdk.FxAccount
import com.solnofen.fxtrade.sdk.Instrument
import com.solnofen.fxtrade.sdk.Price
import com.solnofen.fxtrade.sdk.TradingSide
import java.math.BigDecimal
import java.math.RoundingMode

object PriceCalculator {

    /**
     * Turns a pip count into a price distance through the instrument, moves the quote up or down
     * by it, and rounds HALF_EVEN to the display scale; e.g. 1.2345 plus a 0.0015 distance at
     * display scale 4 gives 1.2360.
     */
    @JvmStatic
    fun applyPipOffset(currentQuotePrice: BigDecimal, instrument: Instrument, value: BigDecimal, add: Boolean): BigDecimal {
        val offset = instrument.convertPipsToPrice(value)
        val newPriceDec = if (add) currentQuotePrice.add(offset) else currentQuotePrice.subtract(offset)
        return newPriceDec.setScale(instrument.displayPrecisionScale, RoundingMode.HALF_EVEN)
    }

    @JvmStatic
    fun computeTradePrice(
        quotePrice: Price?,
        units: Double,
        type: AbstractTradeFragment.OrderType,
        side: TradingSide,
        isCreate: Boolean
    ): BigDecimal? {
        if (quotePrice == null) {
            return null
        }
        // When creating a trade the price comes from the side opposite the trading side and
        // depends on units; an order uses the side's own price.
        return when (type) {
            AbstractTradeFragment.OrderType.TRADE ->
                quotePrice.getPriceForSide(if (isCreate) side.opposite() else side, units)
            AbstractTradeFragment.OrderType.ORDER ->
                side.getPriceFor(quotePrice)
        }
    }

    /**
     * P/L is the price difference in pips times the pip value, rounded to 2 decimals and negated
     * for SELL. The pip division keeps the difference's scale: 0.0025 / 0.0001 gives 25.0000, and
     * with a pip value of 10 the result is 250.00.
     */
    @JvmStatic
    fun computePlInHomeCurrency(
        priceToConvert: BigDecimal?,
        entryPrice: BigDecimal?,
        pipPriceInHomeCurrency: BigDecimal?,
        instrument: Instrument,
        side: TradingSide
    ): BigDecimal? {
        if (priceToConvert == null || entryPrice == null || pipPriceInHomeCurrency == null) {
            return null
        }
        val pl = priceToConvert.subtract(entryPrice)
            .divide(instrument.pip, RoundingMode.HALF_EVEN)
            .multiply(pipPriceInHomeCurrency)
            .setScale(2, RoundingMode.HALF_EVEN)
        return when (side) {
            TradingSide.BUY -> pl
            TradingSide.SELL -> pl.negate()
        }
    }

    @JvmStatic
    fun priceToPips(instrument: Instrument, price: BigDecimal, scale: Int): BigDecimal {
        // FLOOR rounds toward negative infinity, so a negative distance moves away from zero:
        // -0.000255 with a 0.0001 pip at scale 1 gives -2.6, not -2.5.
        return price.divide(instrument.pip, scale, RoundingMode.FLOOR)
    }

    @JvmStatic
    fun computePipsToTarget(
        instrument: Instrument,
        targetPrice: BigDecimal,
        marketPrice: BigDecimal,
        currentSide: TradingSide,
        scale: Int
    ): BigDecimal {
        // BUY measures how far the target sits below the market and SELL how far it sits above, so
        // the same sign means the same direction relative to the trade.
        val rawPriceDiff = when (currentSide) {
            TradingSide.BUY -> marketPrice - targetPrice
            TradingSide.SELL -> targetPrice - marketPrice
        }
        return priceToPips(instrument, rawPriceDiff, scale)
    }

    @JvmStatic
    fun percentOf(percentage: BigDecimal, price: BigDecimal, scale: Int = price.scale()): BigDecimal {
        // scaleByPowerOfTen(-2) turns 1.5 into exactly 0.015; 1.5% of 1.2000 is 0.018000, which
        // the default scale of 4 rounds to 0.0180.
        return price.multiply(percentage.scaleByPowerOfTen(-2))
            .setScale(scale, RoundingMode.HALF_EVEN)
    }

    @JvmStatic
    fun computeUnitsForValue(
        scale: Int,
        side: TradingSide,
        units: Double,
        desiredValue: BigDecimal,
        currentPrice: Price?
    ): BigDecimal {
        if (Price.isIncomplete(currentPrice)) {
            return BigDecimal.ZERO
        }
        // The negated comparison also returns zero for NaN units, not only for zero or negative
        // ones.
        if (!(units > 0.0)) return BigDecimal.ZERO
        val quotePrice = currentPrice!!
        val conversionRate = when (side) {
            TradingSide.BUY -> quotePrice.getHomeConversionAsk()
            else -> quotePrice.getHomeConversionBid()
        } ?: return BigDecimal.ZERO
        // Units go through toString so the BigDecimal holds the printed value rather than the
        // double's binary expansion. The result is the price distance worth desiredValue: 50 /
        // (1.25 × 1000) is 0.04, truncated toward zero at the given scale.
        return desiredValue.divide(conversionRate.multiply(BigDecimal(units.toString())), scale, RoundingMode.DOWN) ?: BigDecimal.ZERO
    }

    @JvmStatic
    fun computeStopPrice(
        baseQuote: Price?,
        scaleForPercentage: Int,
        side: TradingSide,
        percentage: BigDecimal
    ): BigDecimal? {
        if (Price.isIncomplete(baseQuote)) {
            return null
        }
        // The stop sits below the side's price by the percentage for BUY and above it for SELL;
        // computeTakeProfitPrice mirrors this.
        val tempBasePrice = side.getPriceFor(baseQuote!!) ?: return null
        val pctValue = percentOf(percentage, tempBasePrice, scaleForPercentage)
        return when (side) {
            TradingSide.BUY -> tempBasePrice.subtract(pctValue)
            TradingSide.SELL -> tempBasePrice.add(pctValue)
        }
    }

    @JvmStatic
    fun addPercentPrice(
        baseQuote: Price?,
        scaleForPercentage: Int,
        side: TradingSide,
        percentage: BigDecimal
    ): BigDecimal? {
        if (Price.isIncomplete(baseQuote)) {
            return null
        }
        // Unlike the stop and take-profit helpers, the direction here is fixed and does not depend
        // on the side.
        val tempBasePrice = side.getPriceFor(baseQuote!!) ?: return null
        val pctValue = percentOf(percentage, tempBasePrice, scaleForPercentage)
        return tempBasePrice.add(pctValue)
    }

    @JvmStatic
    fun subtractPercentPrice(
        baseQuote: Price?,
        scale: Int,
        side: TradingSide,
        percentage: BigDecimal
    ): BigDecimal? {
        if (Price.isIncomplete(baseQuote)) {
            return null
        }
        val tempBasePrice = side.getPriceFor(baseQuote!!) ?: return null
        val pctValue = percentOf(percentage, tempBasePrice, scale)
        return tempBasePrice.subtract(pctValue)
    }

    @JvmStatic
    fun computeTakeProfitPrice(
        baseQuote: Price?,
        scaleForPercentage: Int,
        side: TradingSide,
        percentage: BigDecimal
    ): BigDecimal? {
        if (Price.isIncomplete(baseQuote)) {
            return null
        }
        val tempBasePrice = side.getPriceFor(baseQuote!!) ?: return null
        val pctValue = percentOf(percentage, tempBasePrice, scaleForPercentage)
        return when (side) {
            TradingSide.BUY -> tempBasePrice.add(pctValue)
            TradingSide.SELL -> tempBasePrice.subtract(pctValue)
        }
    }

    @JvmStatic
    fun computePercentUnits(
        instrument: Instrument,
        baseQuote: Price?,
        side: TradingSide,
        percentage: BigDecimal
    ): BigDecimal? {
        if (Price.isIncomplete(baseQuote)) {
            return null
        }
        val tempBasePrice = side.getPriceFor(baseQuote!!) ?: return null
        val pctValue = percentOf(percentage, tempBasePrice, instrument.displayPrecisionScale)
        // Expresses the percentage of the side's price as pips at one decimal.
        return priceToPips(instrument, pctValue, 1)
    }

    @JvmStatic
    fun computeStopLimitForSide(
        units: Double,
        baseQuote: Price?,
        instrument: Instrument,
        side: TradingSide,
        percentage: BigDecimal,
        value: BigDecimal
    ): BigDecimal? {
        if (Price.isIncomplete(baseQuote)) {
            return null
        }
        val basePrice = side.getPriceFor(baseQuote!!) ?: return null
        val pctValue = percentOf(percentage, value)
        val scale = instrument.displayPrecisionScale
        // When the conversion rate or units are unusable this distance is zero, so the result
        // equals the base price.
        val unitsForValue = computeUnitsForValue(instrument.pipScale, side, units, pctValue, baseQuote)
        return when (side) {
            // BUY moves down but no lower than half the base: 1.2000 minus a 0.7 distance would
            // give 0.5, so 0.6000 is returned; SELL moves up but no higher than double the base.
            TradingSide.BUY -> {
                val fiftyPct = basePrice.divide(BigDecimal.valueOf(2), scale, RoundingMode.HALF_EVEN)
                basePrice.subtract(unitsForValue).max(fiftyPct)
            }
            TradingSide.SELL -> {
                val twoTimes = basePrice.multiply(BigDecimal.valueOf(2))
                basePrice.add(unitsForValue).min(twoTimes)
            }
        }.setScale(scale, RoundingMode.HALF_EVEN)
    }

    @JvmStatic
    fun computeAskStopLimit(
        units: Double,
        baseQuote: Price?,
        instrument: Instrument,
        side: TradingSide,
        percentage: BigDecimal,
        value: BigDecimal
    ): BigDecimal? {
        if (Price.isIncomplete(baseQuote)) {
            return null
        }
        val pctValue = percentOf(percentage, value)
        val scale = instrument.displayPrecisionScale
        val unitsForValue = computeUnitsForValue(instrument.pipScale, side, units, pctValue, baseQuote)
        // Always works from the ask price, while the side still picks the conversion rate inside
        // computeUnitsForValue.
        val fiftyPct = baseQuote!!.askPrice.divide(BigDecimal.valueOf(2), scale, RoundingMode.HALF_EVEN)
        return baseQuote.askPrice.subtract(unitsForValue).max(fiftyPct)
            .setScale(scale, RoundingMode.HALF_EVEN)
    }

    @JvmStatic
    fun computeLimitForSide(
        units: Double,
        baseQuote: Price?,
        instrument: Instrument,
        side: TradingSide,
        percentage: BigDecimal,
        value: BigDecimal
    ): BigDecimal? {
        if (Price.isIncomplete(baseQuote)) {
            return null
        }
        val basePrice = side.getPriceFor(baseQuote!!) ?: return null
        val pctValue = percentOf(percentage, value)
        val scale = instrument.displayPrecisionScale
        val unitsForValue = computeUnitsForValue(instrument.pipScale, side, units, pctValue, baseQuote)
        // Mirror of computeStopLimitForSide: BUY moves up, capped at double the base, and SELL
        // moves down, floored at half.
        return when (side) {
            TradingSide.BUY -> {
                val twoTimes = basePrice.multiply(BigDecimal.valueOf(2))
                basePrice.add(unitsForValue).min(twoTimes)
            }
            TradingSide.SELL -> {
                val fiftyPct = basePrice.divide(BigDecimal.valueOf(2), scale, RoundingMode.HALF_EVEN)
                basePrice.subtract(unitsForValue).max(fiftyPct)
            }
        }.setScale(scale, RoundingMode.HALF_EVEN)
    }

    @JvmStatic
    fun computeMaxUnitsWithinLimit(
        units: Double,
        baseQuote: Price?,
        instrument: Instrument,
        side: TradingSide,
        percentage: BigDecimal,
        value: BigDecimal
    ): BigDecimal? {
        if (Price.isIncomplete(baseQuote)) {
            return null
        }
        val basePrice = side.getPriceFor(baseQuote!!) ?: return null
        val pctValue = percentOf(percentage, value)
        val fiftyPct = basePrice.divide(
            BigDecimal.valueOf(2), instrument.displayPrecisionScale, RoundingMode.HALF_EVEN
        )
        // The distance is capped at half the base price before it is converted to pips at one
        // decimal.
        val unitsForValue = computeUnitsForValue(instrument.pipScale, side, units, pctValue, baseQuote)
            .min(fiftyPct)
        return priceToPips(instrument, unitsForValue, 1)
    }

    @JvmStatic
    fun computeAskBoundPrice(
        units: Double,
        baseQuote: Price?,
        instrument: Instrument,
        side: TradingSide,
        percentage: BigDecimal,
        value: BigDecimal
    ): BigDecimal? {
        if (Price.isIncomplete(baseQuote)) {
            return null
        }
        val pctValue = percentOf(percentage, value)
        val unitsForValue = computeUnitsForValue(instrument.pipScale, side, units, pctValue, baseQuote)
        val twoTimes = baseQuote!!.askPrice.multiply(BigDecimal.valueOf(2))
        // The ask price plus the distance, capped at twice the ask and rounded to the display
        // scale.
        return baseQuote.askPrice.add(unitsForValue).min(twoTimes)
            .setScale(instrument.displayPrecisionScale, RoundingMode.HALF_EVEN)
    }

    @JvmStatic
    fun computeConversionRate(
        side: TradingSide,
        baseHomeUnits: BigDecimal,
        currentPrice: Price?
    ): Double {
        if (Price.isIncomplete(currentPrice)) {
            return 0.0
        }
        // BUY pairs the ask with the home conversion bid and SELL pairs the bid with the
        // conversion ask; computeUnitsForValue pairs each side with a different rate. The quotient
        // is rounded to 6 decimals before it becomes a Double.
        val divisor = when (side) {
            TradingSide.BUY -> currentPrice!!.askPrice.multiply(currentPrice.getHomeConversionBid())
            TradingSide.SELL -> currentPrice!!.getBidPrice().multiply(currentPrice.getHomeConversionAsk())
        }
        return baseHomeUnits.divide(divisor, 6, RoundingMode.HALF_EVEN).toDouble()
    }

    @JvmStatic
    fun computeRiskUnits(
        account: FxAccount,
        instrument: Instrument,
        side: TradingSide,
        percent: BigDecimal,
        currentPrice: Price?
    ): Double {
        if (Price.isIncomplete(currentPrice)) {
            return 0.0
        }
        // NAV divided by the larger of the account and instrument margin rates gives the usable
        // margin. With NAV 10000 and rates 0.02 and 0.05, that is 200000, and 2% of it is 4000.
        // Divided by a home-currency price of 1.25, this gives 3200 units at the instrument's pip
        // precision.
        val nav = account.getNav()
        val rate = account.marginRate().max(instrument.marginRate)
        val accessibleMargin = nav.divide(rate, 6, RoundingMode.HALF_EVEN)
        val risk = accessibleMargin.multiply(percent).divide(BigDecimal.valueOf(100), 6, RoundingMode.HALF_EVEN)
        val basePrice = when (side) {
            TradingSide.BUY -> currentPrice!!.askPrice.multiply(currentPrice.getHomeConversionBid())
            TradingSide.SELL -> currentPrice!!.getBidPrice().multiply(currentPrice.getHomeConversionAsk())
        }
        return risk.divide(basePrice, instrument.pipPrecision, RoundingMode.HALF_EVEN).toDouble()
    }

}
