/*
 * Runs chart indicators over six hand-made candles whose every price equals the close (2, 4, 6, 8,
 * 4, 2). Their buffer rows are compared with values worked out by hand. Each indicator gets its
 * period through settings, and its rows are sized to twice the candle count before Calculate. Only
 * the first values are read back.
 */
package com.solnofen.fxtrade.lib.graphs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;



import com.solnofen.fxtrade.lib.graphs.indicators.Accelerator;
import com.solnofen.fxtrade.lib.graphs.indicators.EMA;
import com.solnofen.fxtrade.lib.graphs.indicators.Momentum;
import com.solnofen.fxtrade.lib.graphs.indicators.RSI;
import com.solnofen.fxtrade.lib.graphs.indicators.SMA;
import com.solnofen.fxtrade.sdk.Candle;
import com.solnofen.fxtrade.sdk.CandlePrice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IndicatorsTest {
    private static final double[] CLOSES = {2, 4, 6, 8, 4, 2};

    private static List<Candle> candles() {
        List<Candle> candles = new ArrayList<>();
        for (int i = 0; i < CLOSES.length; i++) {
            CandlePrice price = new CandlePrice(CLOSES[i], CLOSES[i], CLOSES[i], CLOSES[i]);
            // Candles sit one minute apart starting from time 0, and because open, high, low and
            // close are all equal, each candle's own range is zero.
            candles.add(new Candle(60_000L * i, price, price, price, 1, true));
        }
        return candles;
    }

    /** Sets the period and runs the indicator over all candles, with rows sized as the chart model sizes them. */
    private static double[] run(Indicator indicator, String periodKey, int period) {
        indicator.settings.addDefaultPeriodSetting(periodKey, period);
        // Only row 0 is sized here, which is the row these indicators are read from; the RSI and
        // Accelerator tests size every row.
        indicator.buffer[0] = new double[CLOSES.length * 2];
        indicator.Calculate(CLOSES.length, 0, candles());
        double[] out = new double[CLOSES.length];
        System.arraycopy(indicator.buffer[0], 0, out, 0, out.length);
        return out;
    }

    @Test
    public void movingAveragesAndMomentumGiveKnownValues() {
        // Early values average the closes available so far: index 1 is (2+4)/2 = 3. After that
        // come full windows, for example index 5 is (8+4+2)/3 = 14/3.
        assertArrayEquals(new double[]{2, 3, 4, 6, 6, 14.0 / 3},
                run(new SMA(), SMA.periodTitle, 3), 1e-9);
        // k = 2 / (3 + 1): the EMA starts from the 3-close SMA and halves each gap.
        assertArrayEquals(new double[]{2, 3, 4, 6, 5, 3.5},
                run(new EMA(), "Period", 3), 1e-9);
        // Momentum is the close minus the close two candles back, using the first close at the
        // start: index 1 is 4 - 2 = 2, and index 5 is 2 - 8 = -6.
        assertArrayEquals(new double[]{0, 2, 4, 4, -2, -6},
                run(new Momentum(), "Period", 2), 1e-9);
    }

    @Test
    public void trueRangeReachesBackToAPreviousCloseBelowTheLow() {
        CandlePrice previous = new CandlePrice(1.00, 1.00, 1.00, 1.00);
        CandlePrice gapUp = new CandlePrice(1.09, 1.10, 1.08, 1.09);
        // The current candle is passed first. Its own range, 1.10 - 1.08 = 0.02, is beaten by its
        // high minus the previous close, 1.10 - 1.00 = 0.10.
        assertEquals(0.10, Indicators.trueRange(new Candle(60_000L, gapUp, gapUp, gapUp, 1, true),
                new Candle(0L, previous, previous, previous, 1, true)), 1e-9);
    }

    /** Closes that only rise (2, 4, 6, 8) have no loss: the RSI reads its top, 100. */
    @Test
    public void rsiOfOnlyRisingClosesReadsOneHundred() {
        RSI rsi = new RSI();
        rsi.settings.addDefaultPeriodSetting("Period", 3);
        for (int b = 0; b < rsi.numBuffers; b++) {
            rsi.buffer[b] = new double[CLOSES.length * 2];
        }
        // Only the first four candles are computed, so every step is a rise; the value read sits
        // at index 3, the last one computed.
        rsi.Calculate(4, 0, candles());
        assertEquals(100, rsi.buffer[1][3], 1e-9);
    }

    /** Accelerator bars (SMAs 2 and 3) that rise over the previous bar go to its Rising histogram, those that fall to Falling. */
    @Test
    public void acceleratorBarsGoToTheRisingAndFallingHistograms() {
        Accelerator accelerator = new Accelerator();
        accelerator.settings.addDefaultPeriodSetting("SMA1", 2);
        accelerator.settings.addDefaultPeriodSetting("SMA2", 3);
        for (int b = 0; b < accelerator.numBuffers; b++) {
            accelerator.buffer[b] = new double[CLOSES.length * 2];
        }
        accelerator.Calculate(CLOSES.length, 0, candles());
        // Row 1's title fixes it as the Rising row.
        assertEquals("Rising", accelerator.bufferConfig[1].title);
        // Each bar's value lands in one row with 0 in the other: 0.5 at index 2 goes to Rising,
        // and -0.5 and -5/6 at indexes 4 and 5 go to Falling.
        assertArrayEquals(new double[]{0, 0, 0.5, 0, 0, 0}, Arrays.copyOf(accelerator.buffer[1], CLOSES.length), 1e-9);
        assertArrayEquals(new double[]{0, 0, 0, 0, -0.5, -5.0 / 6}, Arrays.copyOf(accelerator.buffer[2], CLOSES.length), 1e-9);
    }
}
