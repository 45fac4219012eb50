/*
 * Checks Price, FxMath and home-currency arithmetic on objects built directly through their
 * builders, with no server or Android runtime involved. Each expected value follows from the rung
 * prices, units and rounding in the case itself.
 */
package com.solnofen.fxtrade.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigDecimal;

/** Price, FxMath and the home-currency arithmetic the trade screens rest on. */
public class PriceArithmeticTest {

    /**
     * One bid rung at 1.1000 and two ask rungs at 1.1003 and 1.1005, each with 1000 units, plus
     * closeout prices outside the book.
     */
    private static Price twoRungAsk() {
        return new Price.Builder("EUR/USD", 0L)
                .addBidRung(new PriceRung(new BigDecimal("1.1000"), 1000))
                .addAskRung(new PriceRung(new BigDecimal("1.1003"), 1000))
                .addAskRung(new PriceRung(new BigDecimal("1.1005"), 1000))
                .setCloseoutBid(new BigDecimal("1.0990"))
                .setCloseoutAsk(new BigDecimal("1.1010"))
                .build();
    }

    @Test
    public void midpointRoundsHalfEvenAtThePriceScale() {
        Price price = new Price.Builder("EUR/USD", 0L, new BigDecimal("1.1000"), new BigDecimal("1.1003")).build();
        // Mid of 1.1000 and 1.1003 is 1.10015; HALF_EVEN at scale 4 gives 1.1002 because the kept
        // digit 1 is odd, and assertEquals also demands scale 4.
        assertEquals(new BigDecimal("1.1002"), price.getMidpoint());
    }

    @Test
    public void askForUnitsIsWeightedOverTheBookRungs() {
        // 2000 units take 1000 at 1.1003 and 1000 at 1.1005, which averages to 1.1004; 500 units
        // fit in the first rung and cost 1.1003.
        assertEquals(0, new BigDecimal("1.1004").compareTo(twoRungAsk().getAskPriceFor(2000)));
        assertEquals(0, new BigDecimal("1.1003").compareTo(twoRungAsk().getAskPriceFor(500)));
    }

    @Test
    public void askForUnitsFilledByTheBookNeedsNoCloseout() {
        Price price = new Price.Builder("EUR/USD", 0L)
                .addBidRung(new PriceRung(new BigDecimal("1.1000"), 1000))
                .addAskRung(new PriceRung(new BigDecimal("1.1003"), 1000))
                .build();
        assertEquals(0, new BigDecimal("1.1003").compareTo(price.getAskPriceFor(500)));
    }

    @Test
    public void availableUnitsLeaveOutTheCloseoutRung() {
        // BUY counts the ask rungs (1000 + 1000), SELL counts the single bid rung, and closeout
        // prices add no units.
        assertEquals(2000L, twoRungAsk().getAvailableUnits(TradingSide.BUY));
        assertEquals(1000L, twoRungAsk().getAvailableUnits(TradingSide.SELL));
    }

    @Test
    public void homeAmountIsUnitsTimesConversionTimesConvertedPrice() {
        Price price = twoRungAsk();
        // With a conversion of 1.25 and BigDecimal.ONE, 1000 × 1.25 × 1 = 1250; a conversion that
        // yields null makes the whole amount null.
        BigDecimal amount = price.calculateHomeAmount(1000, p -> new BigDecimal("1.25"), BigDecimal.ONE);
        assertEquals(0, new BigDecimal("1250").compareTo(amount));
        assertEquals(null, price.calculateHomeAmount(1000, p -> null, BigDecimal.ONE));
    }

    @Test
    public void pipsBecomeAPriceDifference() {
        Instrument eurUsd = new Instrument.Builder("EUR/USD").setPip(new BigDecimal("0.0001")).build();
        // 10 pips × 0.0001 is 0.001; BigDecimal.equals also compares scale, so the result must
        // have scale 3, not 0.0010.
        assertEquals(new BigDecimal("0.001"), FxMath.computeDiffPips(eurUsd, BigDecimal.TEN));
    }
}
