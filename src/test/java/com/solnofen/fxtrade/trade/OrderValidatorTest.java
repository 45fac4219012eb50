/*
 * Tests OrderValidator's static checks against a fixed price of 1.10000: the side of stop loss and
 * take profit for buys and sells, the unit bounds, the trailing stop minimum and a positive quote.
 */
package com.solnofen.fxtrade.trade;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solnofen.fxtrade.OrderValidator;

import java.math.BigDecimal;

import org.junit.Test;

/** The validation rules that the order tickets apply before a submit. */
public class OrderValidatorTest {

    private static final BigDecimal PRICE = new BigDecimal("1.10000");

    @Test
    public void stopLossOnTheWrongSideOfThePriceIsRefused() {
        assertFalse(OrderValidator.isBuyStopLossValid(new BigDecimal("1.10100"), PRICE));
        // A stop loss equal to the price is refused, so a buy stop loss must be strictly below the
        // price.
        assertFalse(OrderValidator.isBuyStopLossValid(PRICE, PRICE));
        assertTrue(OrderValidator.isBuyStopLossValid(new BigDecimal("1.09900"), PRICE));
        assertFalse(OrderValidator.isSellStopLossValid(new BigDecimal("1.09900"), PRICE));
        assertTrue(OrderValidator.isSellStopLossValid(new BigDecimal("1.10100"), PRICE));
        // A null stop loss means none is set, and that passes.
        assertTrue(OrderValidator.isBuyStopLossValid(null, PRICE));
    }

    @Test
    public void takeProfitMustLieBeyondThePrice() {
        assertFalse(OrderValidator.isBuyTakeProfitValid(new BigDecimal("1.09"), PRICE));
        // A zero take profit passes even though it lies below the price.
        assertTrue(OrderValidator.isBuyTakeProfitValid(BigDecimal.ZERO, PRICE));
        assertFalse(OrderValidator.isSellTakeProfitValid(new BigDecimal("1.11"), PRICE));
    }

    @Test
    public void unitsMustBeBetweenOneAndTheMaximum() {
        assertFalse(OrderValidator.isUnitsValid(0, 100));
        // The bounds are inclusive: 100 of a maximum of 100 passes, while 0 and 101 fail.
        assertTrue(OrderValidator.isUnitsValid(100, 100));
        assertFalse(OrderValidator.isUnitsValid(101, 100));
    }

    @Test
    public void trailingStopBelowFivePipsIsRefusedButZeroPasses() {
        assertFalse(OrderValidator.isTrailingStopValid(new BigDecimal("3")));
        // Zero passes even though it is below five.
        assertTrue(OrderValidator.isTrailingStopValid(BigDecimal.ZERO));
        assertTrue(OrderValidator.isTrailingStopValid(new BigDecimal("5")));
    }

    @Test
    public void quoteMustBePositive() {
        // Both a null quote and a zero quote are refused.
        assertFalse(OrderValidator.isQuoteValid(null));
        assertFalse(OrderValidator.isQuoteValid(BigDecimal.ZERO));
    }
}
