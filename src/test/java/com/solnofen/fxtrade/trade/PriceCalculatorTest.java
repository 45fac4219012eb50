package com.solnofen.fxtrade.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solnofen.fxtrade.PriceCalculator;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.TradingSide;

import java.math.BigDecimal;

import org.junit.Test;

/** Profit/loss and pip figures of the trade tickets and trade rows. */
public class PriceCalculatorTest {

    private final Instrument eurUsd = new Instrument("EUR_USD", "EUR/USD", new BigDecimal("0.0001"), 10_000_000L,
            new BigDecimal("0.00001"), new BigDecimal("0.02"));

    @Test
    public void profitLossInHomeCurrencyIsPipsTimesPipValueAndNegatedForSell() {
        BigDecimal buy = PriceCalculator.computePlInHomeCurrency(new BigDecimal("1.10250"), new BigDecimal("1.10000"),
                new BigDecimal("0.90"), eurUsd, TradingSide.BUY);
        BigDecimal sell = PriceCalculator.computePlInHomeCurrency(new BigDecimal("1.10250"), new BigDecimal("1.10000"),
                new BigDecimal("0.90"), eurUsd, TradingSide.SELL);
        assertEquals(new BigDecimal("22.50"), buy);
        assertEquals(new BigDecimal("-22.50"), sell);
    }

    @Test
    public void profitLossIsUnknownWithoutAPipPrice() {
        assertNull(PriceCalculator.computePlInHomeCurrency(new BigDecimal("1.1"), new BigDecimal("1.0"), null,
                eurUsd, TradingSide.BUY));
    }

    @Test
    public void pipsRoundTowardNegativeInfinity() {
        assertEquals(new BigDecimal("12.3"), PriceCalculator.priceToPips(eurUsd, new BigDecimal("0.00123"), 1));
        assertEquals(new BigDecimal("-12.8"), PriceCalculator.priceToPips(eurUsd, new BigDecimal("-0.001275"), 1));
    }
}
