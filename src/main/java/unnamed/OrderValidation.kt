/*
 * Checks order inputs with BigDecimal comparisons: stop loss and take profit against the opposite
 * or close price, a positive quote price, bound limits, trailing stop size and unit ranges. A null
 * optional value passes every check except a null guaranteed stop loss and a null quote price.
 */
package unnamed

import java.math.BigDecimal

object OrderValidation {

    const val DIGITS = 8

    private val FIVE = BigDecimal.valueOf(5)

    @StaticFactory
    @JvmStatic
    fun isStopLossValidForBuy(
        isGuaranteedStopLoss: Boolean,
        stopLoss: BigDecimal?,
        priceOfOppositeDirection: BigDecimal,
        minimumDistance: BigDecimal
    ): Boolean {
        // Valid means not rejected. A missing stop loss is rejected only when it is guaranteed. A
        // guaranteed stop loss must be at least the opposite price plus the minimum distance, so
        // 1.2000 + 0.0050 requires 1.2050 or more. A plain stop loss must be strictly above the
        // opposite price.
        return (if (stopLoss == null) {
            isGuaranteedStopLoss
        } else if (isGuaranteedStopLoss) {
            val minimumDistanceStopLoss = priceOfOppositeDirection.add(minimumDistance)
            stopLoss < minimumDistanceStopLoss
        } else {
            stopLoss <= priceOfOppositeDirection
        }).not()
    }

    @StaticFactory
    @JvmStatic
    fun isTakeProfitValidForBuy(
        takeProfit: BigDecimal?,
        priceOfOppositeDirection: BigDecimal
    ): Boolean {
        return takeProfit == null || (takeProfit < priceOfOppositeDirection)
    }

    @StaticFactory
    @JvmStatic
    fun isStopLossValidForSell(
        isGuaranteedStopLoss: Boolean,
        stopLoss: BigDecimal?,
        closePrice: BigDecimal,
        minimumDistance: BigDecimal
    ): Boolean {
        // The sell case mirrors buy: a guaranteed stop loss must be at most closePrice minus the
        // minimum distance, and a plain one must be strictly below closePrice.
        return (if (stopLoss == null) {
            isGuaranteedStopLoss
        } else if (isGuaranteedStopLoss) {
            val minimumDistanceStopLoss = closePrice.subtract(minimumDistance)
            stopLoss > minimumDistanceStopLoss
        } else {
            stopLoss >= closePrice
        }).not()
    }

    @StaticFactory
    @JvmStatic
    fun isTakeProfitValidForSell(
        takeProfit: BigDecimal?,
        priceOfOppositeDirection: BigDecimal
    ): Boolean {
        // A zero or negative take profit is accepted, as is null.
        return takeProfit == null || takeProfit <= BigDecimal.ZERO || takeProfit > priceOfOppositeDirection
    }

    @StaticFactory
    @JvmStatic
    fun isQuotePriceValid(quotePrice: BigDecimal?): Boolean {
        return quotePrice != null && quotePrice > BigDecimal.ZERO
    }

    @StaticFactory
    @JvmStatic
    fun isUpperBoundValid(upperBound: BigDecimal?, priceOfDirection: BigDecimal): Boolean {
        return upperBound == null || upperBound >= priceOfDirection
    }

    @StaticFactory
    @JvmStatic
    fun isLowerBoundValid(lowerBound: BigDecimal?, priceOfDirection: BigDecimal): Boolean {
        return lowerBound == null || lowerBound <= priceOfDirection
    }

    @StaticFactory
    @JvmStatic
    fun isTrailingStopValid(trailingStop: BigDecimal?, inChartTrading: Boolean): Boolean {
        // Outside chart trading a zero trailing stop is also accepted; otherwise a non-null value
        // must be at least 5.
        return if (inChartTrading) {
            trailingStop == null || trailingStop >= FIVE
        } else {
            (trailingStop == null
                    || trailingStop >= FIVE
                    || trailingStop.signum() == 0)
        }
    }

    @StaticFactory
    @JvmStatic
    fun isUnitsWithinRange(units: Double, minTradeUnits: Double, maxTradeUnits: Double): Boolean {
        return minTradeUnits <= units && units <= maxTradeUnits
    }

    @StaticFactory
    @JvmStatic
    fun isUnitsInRange(units: Double, availableUnits: Double, maxAvailableUnits: Long): Boolean {
        // Both comparisons are strict, units must exceed availableUnits, and maxAvailableUnits is
        // widened to Double for the comparison.
        if (units > availableUnits && units < maxAvailableUnits) return true
        return false
    }
}
