/*
 * Static helpers that compute price extremes and indicator series (standard deviation, average
 * true range, simple, exponential and smoothed moving averages) over a vector of candles or a
 * plain double array. The series methods work incrementally: prev_calculated is how many leading
 * buffer entries are already valid and rates_total is how many bars exist, so each call writes
 * only buffer[prev_calculated..rates_total-1]. The caller owns the buffer, which must hold at
 * least rates_total entries. Each series method logs an exception and returns false instead of
 * throwing, and the EMA builds on the SMA routine.
 */
package com.solnofen.fxtrade.lib.graphs;

import android.util.Log;

import com.solnofen.fxtrade.lib.CandleD;

import java.util.Vector;

public class FXMathIndicator {
    /**
     * Candle scans use highAsk here and lowBid in the min variant, so the range is ask highs
     * against bid lows.
     */
    public static double getMaxBars(Vector<CandleD> vector, int start, int end) {
        return getMax(vector, start, end, null);
    }

    public static double getMaxArray(double[] array, int start, int end) {
        return getMax(null, start, end, array);
    }

    public static double getMinBars(Vector<CandleD> vector, int start, int end) {
        return getMin(vector, start, end, null);
    }

    public static double getMinArray(double[] array, int start, int end) {
        return getMin(null, start, end, array);
    }

    /**
     * end is exclusive, not a length, so the scan covers start to end-1. Clamping
     * applies to arrays only, so vector indices must already be valid. The element at start seeds
     * the result, so the range needs at least one element.
     */
    private static double getMax(Vector<CandleD> vector, int start, int end,
                                 double[] array) {
        // Example: an array of length 5 with start 7 and end 9 is clamped to start 4 and end 5, so
        // only array[4] is read.
        if (array != null) {
            start = Math.min(array.length - 1, start);
            start = Math.max(0, start);
            end = Math.min(array.length, end);
            end = Math.max(0, end);
        }

        double maxValue = (array != null) ? array[start] : vector.get(start).highAsk();
        for (int i = start + 1; i < end; i++) {
            double value = (array == null) ? vector.get(i).highAsk() : array[i];
            if (value > maxValue)
                maxValue = value;
        }

        return maxValue;
    }

    /**
     * Mirror of getMax; end is likewise exclusive.
     */
    public static double getMin(Vector<CandleD> vector, int start, int end,
                                double[] array) {
        if (array != null) {
            start = Math.min(array.length - 1, start);
            start = Math.max(0, start);
            end = Math.min(array.length, end);
            end = Math.max(0, end);
        }

        // Seeded from lowBid, the bid side, whereas getMax reads highAsk.
        double minValue = (array != null) ? array[start] : vector.get(start).lowBid();
        for (int i = start + 1; i < end; i++) {
            double value = (array == null) ? vector.get(i).lowBid() : array[i];
            if (value < minValue)
                minValue = value;
        }

        return minValue;
    }

    public static boolean getStdDevValues(Vector<CandleD> vector,
                                          int ma_period,
                                          int prev_calculated,
                                          int rates_total,
                                          double[] buffer) {
        boolean result;

        // Nothing new to compute, so buffer is left untouched.
        if (prev_calculated == rates_total) {
            return true;
        }

        double sum = 0;
        try {
            // Re-sums up to ma_period closes just before prev_calculated, so the running window
            // sum matches the earlier call's state without storing it.
            int pos = prev_calculated > ma_period ? prev_calculated - ma_period : 0;
            for (int i = pos; i < prev_calculated; ++i) {
                sum += vector.get(i).close();
            }

            for (int i = prev_calculated; i < rates_total; ++i) {
                sum += vector.get(i).close();
                // Once the window is full, the close that falls out of it is subtracted, keeping
                // the sum over at most ma_period bars.
                if (i >= ma_period) {
                    sum -= vector.get(i - ma_period).close();
                }
                double sumOfSquares = 0.0;
                // Early bars use a shorter window: with ma_period 5 and i 2, amount is 3, and the
                // deviation loop below walks bars 2, 1, 0.
                int amount = Math.min(i + 1, ma_period);
                double mean = sum / amount;
                pos = i;

                while (pos > (i - amount)) {
                    double deviation = vector.get(pos).close() - mean;
                    sumOfSquares += deviation * deviation;
                    pos--;
                }

                // Divides by amount, not amount-1: closes 1, 2, 3 give mean 2, squared deviations
                // 1+0+1=2, and sqrt(2/3) is about 0.816.
                buffer[i] = Math.sqrt(sumOfSquares / amount);
            }
            result = true;
        } catch (Exception e) {
            Log.e("FXMathIndicator", "Issue with calculating Standard Deviation values:", e);
            result = false;
        }
        return result;
    }

    public static boolean getATRValues(Vector<CandleD> candles, int atrPeriod,
                                       int prev_calculated, int rates_total, double[] bufferRange) {
        boolean result;

        try {
            int startBar;

            // Rebuilds the seed whenever prev_calculated has not passed the period: bars
            // 1..atrPeriod get the running mean of true ranges so far, since each true range needs
            // the previous candle.
            if (prev_calculated <= atrPeriod) {
                double atr = 0.0;
                startBar = 1;
                for (int i = startBar; i < atrPeriod + startBar && i < rates_total; i++) {
                    atr += calculateTR(candles.get(i), candles.get(i - 1));
                    bufferRange[i] = atr / i;
                    if (i == startBar) {
                        // Bar 0 has no previous candle, so it copies bar 1's value.
                        bufferRange[0] = bufferRange[1];
                    }
                }
                // Smoothing then starts right after the seed, at atrPeriod + 1, even if
                // rates_total cut the seed short.
                startBar = atrPeriod + startBar;
            } else {
                startBar = prev_calculated;
            }

            for (int i = startBar; i < rates_total; i++) {
                double dPreviousATR = bufferRange[i - 1];
                double dCurrentTR = calculateTR(candles.get(i), candles.get(i - 1));
                // Smoothed average: with period 14, previous ATR 0.0010 and current TR 0.0024, the
                // result is (0.0010*13 + 0.0024)/14 = 0.0011.
                bufferRange[i] = (dPreviousATR * (atrPeriod - 1) + dCurrentTR) / atrPeriod;
            }
            result = true;
        } catch (Exception e) {
            Log.e("FXMathIndicator", "Issue with calculating ATR values:", e);
            result = false;
        }
        return result;
    }

    /**
     * True range also catches gaps: previous close 1.10, high 1.12 and low 1.11 give 0.01, 0.02
     * and 0.01, so the result is 0.02.
     */
    public static double calculateTR(CandleD currentCandle, CandleD previousCandle) {
        double currentHighLowDiff = currentCandle.high() - currentCandle.low();
        double previousCloseHighDiff = Math.abs(previousCandle.close()
                - currentCandle.high());
        double previousCloseLowDiff = Math.abs(previousCandle.close()
                - currentCandle.low());

        return Math.max(currentHighLowDiff,
                Math.max(previousCloseHighDiff, previousCloseLowDiff));
    }

    public static boolean getSMAValuesArray(double[] values,
                                            int ma_period,
                                            int prev_calculated,
                                            int rates_total,
                                            double[] buffer) {
        return getSMAValues(null, ma_period, prev_calculated, rates_total, buffer, values, Indicator.AppliedPrice.PRICE_CLOSE);
    }

    public static boolean getSMAValuesBars(Vector<CandleD> candles,
                                           int ma_period,
                                           int prev_calculated,
                                           int rates_total,
                                           double[] buffer,
                                           Indicator.AppliedPrice appliedPrice) {
        return getSMAValues(candles, ma_period, prev_calculated, rates_total, buffer, null, appliedPrice);
    }

    /**
     * When values is non-null it takes priority over candles and appliedPrice.
     */
    private static boolean getSMAValues(Vector<CandleD> candles,
                                        int ma_period,
                                        int prev_calculated,
                                        int rates_total,
                                        double[] resultbuffer,
                                        double[] values,
                                        Indicator.AppliedPrice appliedPrice) {
        boolean result = true;
        double resultSMA = 0;
        try {
            // Re-sums up to ma_period values before prev_calculated so the running sum resumes
            // where the last call stopped.
            int startBar = prev_calculated > ma_period ? prev_calculated - ma_period : 0;
            for (int i = startBar; i < prev_calculated; i++) {
                resultSMA += values != null ? values[i] :
                        getValue(candles.get(i), appliedPrice);

            }
            // Window size so far; it is below ma_period only when fewer than ma_period bars
            // precede prev_calculated.
            int currWindowPeriod = prev_calculated - startBar;
            for (int barNum = prev_calculated; barNum < rates_total; barNum++) {
                resultSMA += values != null ? values[barNum] :
                        getValue(candles.get(barNum), appliedPrice);
                // When full, currWindowPeriod equals ma_period, so the value removed is the one at
                // barNum - ma_period.
                if (currWindowPeriod >= ma_period) {
                    resultSMA -= values != null ? values[(barNum - currWindowPeriod)] :
                            getValue(candles.get(barNum - currWindowPeriod), appliedPrice);
                } else {
                    currWindowPeriod++;
                }
                // Early bars average whatever is available: values 1, 2, 3, 4 with ma_period 3
                // from zero give 1, 1.5, 2, then (10-1)/3 = 3.
                resultbuffer[barNum] = resultSMA / currWindowPeriod;
            }
        } catch (Exception e) {
            Log.e("FXMathIndicator", "Issue with calculating SMA values:", e);
            result = false;
        }

        return result;
    }

    public static boolean getEMAValues(Vector<CandleD> candles,
                                       int ma_period,
                                       int prev_calculated,
                                       int rates_total,
                                       double[] buffer) {
        return getEMAValues(candles, null, ma_period, prev_calculated, rates_total, Indicator.AppliedPrice.PRICE_CLOSE, buffer);
    }

    public static boolean getEMAValues(double[] values,
                                       int ma_period,
                                       int prev_calculated,
                                       int rates_total,
                                       Indicator.AppliedPrice appliedPrice,
                                       double[] buffer) {
        return getEMAValues(null, values, ma_period, prev_calculated, rates_total, appliedPrice, buffer);
    }

    private static boolean getEMAValues(Vector<CandleD> candles,
                                        double[] values,
                                        int ma_period,
                                        int prev_calculated,
                                        int rates_total,
                                        Indicator.AppliedPrice appliedPrice,
                                        double[] buffer) {
        boolean result = true;
        // With ma_period 3 the factor is 0.5, so each bar moves halfway from the previous EMA
        // toward the new price.
        double smoothing_constant = 2.0 / (1 + ma_period);
        try {
            // Before the period is reached, SMA fills every bar up to rates_total; bars below
            // ma_period keep those values and buffer[ma_period-1] seeds the EMA.
            if (prev_calculated < ma_period) {
                if (!getSMAValues(candles, ma_period, prev_calculated, rates_total, buffer, values, appliedPrice)) {
                    result = false;
                }
                // A failed SMA only marks the result false; the EMA loop still runs over the
                // buffer.
                prev_calculated = ma_period;
            }
            for (int i = prev_calculated; i < rates_total; i++) {
                // Example: previous EMA 1.0, price 1.4 and factor 0.5 give (1.4 - 1.0)*0.5 + 1.0 =
                // 1.2; values, when given, override candles and appliedPrice.
                buffer[i] = (((values != null) ? values[i] :
                        getValue(candles.get(i), appliedPrice)) - buffer[i - 1]) * smoothing_constant + buffer[i - 1];
            }
        } catch (Exception e) {
            Log.e("FXMathIndicator", "Issue with calculating EMA values:", e);
            result = false;
        }
        return result;
    }

    public static boolean getSMMAValues(Vector<CandleD> candles,
                                        int ma_period,
                                        int prev_calculated,
                                        int rates_total,
                                        double[] buffer,
                                        Indicator.AppliedPrice appliedPrice) {
        boolean result = true;
        // Each bar reads only its own price and the previous buffer entry, so no window is
        // re-summed on resume.
        for (int i = prev_calculated; i < rates_total; i++) {
            try {
                final double price = getValue(candles.get(i), appliedPrice);
                if (i == 0) {
                    buffer[i] = price;
                } else if (i < ma_period) {
                    // Below the period this is the cumulative mean: buffer 1.0 at i=1 and price
                    // 1.3 give (1.0*1 + 1.3)/2 = 1.15.
                    buffer[i] = (buffer[i - 1] * i + price) / (i + 1);
                } else {
                    buffer[i] = (buffer[i - 1] * (ma_period - 1) + price) / ma_period;
                }
            } catch (Exception e) {
                // The break stops at the first failing bar, leaving later bars unwritten.
                Log.e("FXMathIndicator", "Issue with calculating SMMA values:", e);
                result = false;
                break;
            }
        }

        return result;
    }

    private static double getValue(CandleD candle,
                                   Indicator.AppliedPrice appliedPrice) {
        double result = 0.0;
        // Any applied price without a case below leaves the result at 0.0.
        switch (appliedPrice) {
            case PRICE_OPEN:
                result = candle.open();
                break;
            case PRICE_HIGH:
                result = candle.high();
                break;
            case PRICE_LOW:
                result = candle.low();
                break;
            case PRICE_CLOSE:
                result = candle.close();
                break;
            case PRICE_MEDIAN:
                result = candle.medianPrice();
                break;
            case PRICE_TYPICAL:
                result = candle.typicalPrice();
                break;
            case PRICE_WEIGHTED:
                result = candle.weightedPrice();
                break;
        }
        return result;
    }

    private FXMathIndicator() {
        // Throwing here blocks instantiation through reflection as well as ordinary construction.
        throw new java.lang.AssertionError();
    }
}
