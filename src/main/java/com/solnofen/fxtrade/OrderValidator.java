/*
 * Static checks on the parameters of new orders and trades, each returning true when the value is
 * acceptable. Every check that takes a nullable value accepts null, except isQuoteValid.
 */
package com.solnofen.fxtrade;

import java.math.BigDecimal;

/**
 * Helper class that validates the possible parameters of new orders and trades.
 */

public class OrderValidator {
    private OrderValidator() {
        //No instances
    }

    public static boolean isUnitsValid(int units, int maxTradeUnits) {
        // The bounds are exclusive at zero and inclusive at the maximum: with a maximum of 100, 0
        // fails and 100 passes.
        return units > 0 && units <= maxTradeUnits;
    }

    public static boolean isUpperBoundValid(BigDecimal upperbound, BigDecimal priceOfDirection) {
        // A bound equal to the price passes, because compareTo returns 0.
        return upperbound == null || upperbound.compareTo(priceOfDirection) >= 0;
    }


    public static boolean isLowerBoundValid(BigDecimal lowerbound, BigDecimal priceOfDirection) {
        return lowerbound == null || lowerbound.compareTo(priceOfDirection) <= 0;
    }


    public static boolean isBuyTakeProfitValid(BigDecimal takeProfit, BigDecimal priceOfOppositeDirection) {
        // For a buy, zero or a negative value is accepted; any positive value must be strictly
        // above the opposite price, e.g. 1.2000 fails against 1.2000.
        return takeProfit == null || takeProfit.signum() <= 0 || takeProfit.compareTo(priceOfOppositeDirection) > 0;
    }


    public static boolean isSellTakeProfitValid(BigDecimal takeProfit, BigDecimal priceOfOppositeDirection) {
        // For a sell there is no sign check, so only strictly below the opposite price passes.
        return takeProfit == null || takeProfit.compareTo(priceOfOppositeDirection) < 0;
    }


    public static boolean isBuyStopLossValid(BigDecimal stopLoss, BigDecimal closePrice) {
        return stopLoss == null || stopLoss.compareTo(closePrice) < 0;
    }


    public static boolean isSellStopLossValid(BigDecimal stopLoss, BigDecimal priceOfOppositeDirection) {
        return stopLoss == null || stopLoss.compareTo(priceOfOppositeDirection) > 0;
    }


    public static boolean isTrailingStopValid(BigDecimal trailingStop) {
        BigDecimal minimumTrailingStop = BigDecimal.valueOf(5);
        // Accepts null, exactly zero, or at least 5: 4.9 fails, 5 passes and -1 fails.
        return trailingStop == null || trailingStop.compareTo(minimumTrailingStop) >= 0 || trailingStop.signum() == 0;
    }

    public static boolean isQuoteValid(BigDecimal quotePrice){
        // Null, zero and negative quotes all fail.
        return (quotePrice != null && quotePrice.signum() > 0);
    }
}
