package com.solnofen.fxtrade.trade;

import static org.junit.Assert.assertEquals;

import com.solnofen.fxtrade.PriceCalculator;
import com.solnofen.fxtrade.sdk.Instrument;

import java.math.BigDecimal;

import org.junit.Test;

/** Pip figures of the trade tickets and trade rows. */
public class PriceCalculatorTest {

    private final Instrument eurUsd = new Instrument("EUR_USD", "EUR/USD", new BigDecimal("0.0001"), 10_000_000L,
            new BigDecimal("0.00001"), new BigDecimal("0.02"));

    @Test
    public void pipsRoundTowardNegativeInfinity() {
        assertEquals(new BigDecimal("12.3"), PriceCalculator.priceToPips(eurUsd, new BigDecimal("0.00123"), 1));
        assertEquals(new BigDecimal("-12.8"), PriceCalculator.priceToPips(eurUsd, new BigDecimal("-0.001275"), 1));
    }
}
