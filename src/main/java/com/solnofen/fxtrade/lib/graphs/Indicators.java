/*
 * Static helpers that turn candle lists or raw double arrays into technical indicator series,
 * writing each value into the caller's results array at the same index as its source bar. The fill
 * methods cover the half-open range from..to, so a later call can extend a series that is already
 * filled up to from-1; the ATR, EMA and SMMA methods depend on this because they read
 * results[i-1]. EMA seeds its early bars through fillSma, and priceOf maps an applied-price choice
 * to a candle field for the SMA, EMA and SMMA methods. The fill methods catch any exception, log
 * it and return false rather than throwing.
 */
package com.solnofen.fxtrade.lib.graphs;

import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

import unnamed.Logger;

/**
 * This class implements different indicators that are calculated based on
 * candle data.
 *
 */
public class Indicators {

    /**
     * Takes the largest of three ranges: the bar's high-low span and the gaps from the previous
     * close to this high and to this low. For example, high 1.2, low 1.0 and previous close 1.3
     * give 0.2, 0.1 and 0.3, so the result is 0.3.
     */
    public static double trueRange(Candle candle, Candle previous) {
        return Math.max(
                candle.getHigh()-candle.getLow(),
                Math.max(
                        Math.abs(previous.getClose()-candle.getHigh()),
                        Math.abs(previous.getClose()-candle.getLow())
            )
        );
    }

    /**
     * Needs candles up to index to-1 and a results array at least that long. The previous candle
     * is read at i-1, so the series starts at index 1.
     */
    public static boolean fillAtr(List<Candle> candles, int period, int from, int to, double[] results) {
        boolean done = false;
        try {
            // Warm-up phase: bars 1..period get the plain running mean of their true ranges. Bar 0
            // has no previous candle, so it copies bar 1's value.
            if(from <= period) {
                double rangeSum = 0;
                for(int i = 1; i <  period+1 && i < to; i++) {
                    Candle candle = candles.get(i);
                    Candle previous = candles.get(i-1);
                    double tR = trueRange(candle, previous);
                    rangeSum += tR;
                    results[i] = rangeSum/i;
                    if(i == 1) {
                        results[0] = results[1];
                    }
                }
                // After the warm-up, smoothing resumes at period+1 whatever from was. If to is at
                // most period+1, the loop below does not run at all.
                from = period + 1;
            }
            for(int i = from; i < to; i++) {
                Candle candle = candles.get(i);
                Candle previous = candles.get(i-1);
                double tR = trueRange(candle, previous);
                // Smoothed update: new ATR = (previous ATR * (period-1) + true range) / period.
                // With period 14, previous 0.5 and true range 0.8, this gives (6.5 + 0.8) / 14,
                // about 0.521. When from > period, results[from-1] must already hold an ATR value.
                results[i] = (results[i-1]*(period-1)+tR)/period;
            }
            done = true;
        } catch(Exception e) {
            Logger.e(e, "Issue with calculating ATR values:");
        }

        return done;
    }

    public static boolean fillEma(List<Candle> candles, int period, int from, int to, double[] results) {
        return fillEmaFrom(candles, null, period, from, to, Indicator.AppliedPrice.PRICE_CLOSE, results);
    }

    /**
     * Uses the values array when it is non-null and ignores valueCandles. Otherwise it reads each
     * candle through priceOf with appliedPrice. The multiplier k = 2/(period+1) is 0.2 for period
     * 9.
     */
    public static boolean fillEmaFrom(List<Candle> valueCandles, double[] values, int period, int from, int to, Indicator.AppliedPrice appliedPrice, double[] results) {
        // Exponential Moving Average = EMA
        // Today's EMA = ( (Price(current) - EMA(previous day)) x multiplier) + EMA(previous day).
        // Single EMA = {Price - Previous EMA} * (2/(N+1)) + Previous EMA.
        double k = 2.0 / (period + 1);
        boolean done;
        try {
            // Bars before period are filled with fillSma's warm-up averages, so results[period-1]
            // becomes the first EMA seed. fillSma also writes bars from period onward, and the
            // loop below overwrites them.
            if(from < period) {
                done = fillSma(valueCandles, period, from, to, results, values, appliedPrice);
                from = period;
            } else {
                // When from >= period, no seeding is done and results[from-1] must already hold an
                // EMA value.
                done = true;
            }
            for(int i = from; i < to; i++) {
                double price = values != null ? values[i] : priceOf(valueCandles.get(i), appliedPrice);
                double previousEma = results[i-1];
                // For example, with k 0.2, price 1.10 and previous EMA 1.05, the result is 1.05 +
                // 0.05 * 0.2 = 1.06.
                results[i] = ((price-previousEma) * k) + previousEma;
            }
        } catch(Exception e) {
            Logger.e(e, "Issue with calculating EMA values:");
            done = false;
        }

        return done;
    }

    public static boolean fillEmaFromValues(double[] values, int period, int from, int to, Indicator.AppliedPrice appliedPrice, double[] results) {
        return fillEmaFrom(null, values, period, from, to, appliedPrice, results);
    }

    /**
     * Returns the largest value in from..to-1, starting from the value at from, so an empty or
     * reversed range still returns the value at from. With values given, both bounds are clamped
     * into the array first. An empty array still resolves to index 0 and throws
     * ArrayIndexOutOfBoundsException. The candle path does no clamping and compares getMaxHigh.
     */
    public static double highest(List<Candle> candles, int from, int to, double[] values) {
        if(values != null) {
            from = Math.max(0, Math.min(values.length-1, from));
            to = Math.max(0, Math.min(values.length, to));
        }
        double highest = values != null ? values[from] : candles.get(from).getMaxHigh();
        for(int i = from+1; i <to; i++) {
            double value = values == null ? candles.get(i).getMaxHigh() : values[i];
            if (value > highest) {
                highest = value;
            }
        }
        return highest;
    }

    public static double highest(double[] values, int from, int to) {
        return highest(null, from, to, values);
    }

    public static double highest(List<Candle> candles, int from, int to) {
        return highest(candles, from, to, null);
    }

    /**
     * Mirror of highest using getMinLow, with the same clamping and the same empty-range
     * behaviour.
     */
    public static double lowest(List<Candle> candles, int from, int to, double[] values) {
        if(values != null) {
            from = Math.max(0, Math.min(values.length-1, from));
            to = Math.max(0, Math.min(values.length, to));
        }
        double lowest = values == null ? candles.get(from).getMinLow() : values[from];
        for(int i = from+1; i <to; i++) {
            double value = values == null ? candles.get(i).getMinLow() : values[i];
            if (value < lowest) {
                lowest = value;
            }
        }
        return lowest;
    }

    public static double lowest(double[] values, int from, int to) {
        return lowest(null, from, to, values);
    }

    public static double lowest(List<Candle> candles, int from, int to) {
        return lowest(candles, from, to, null);
    }

    /**
     * Keeps a running total over a window of at most period values. The window is first primed
     * with the bars just before from, so results can be extended from any index.
     */
    public static boolean fillSma(List<Candle> candles, int period, int from, int to, double[] results, double[] values, Indicator.AppliedPrice appliedPrice) {
        boolean done = false;
        // Simple Moving Average = SMA
        // More commonly referred to as the simple moving average (SMA), a simple moving average is calculated by adding the closing price of the security
        // for a numbers of time periods and then dividing this total by the number of time periods.
        // Sum all of the previous closing prices of the security for the number of time periods you are using.
        // Divide the result from step one by the number of periods.
        // This gives you an average of the closing prices for the time periods. Each time there is a new closing price,
        // the new price will be added to the total and the oldest day will be dropped.
        int start = 0;
        // When from equals period, start stays 0 and the priming still covers exactly period bars.
        if(from > period) {
            start = from - period;
        }
        double total = 0;
        try {
            for(int i = start; i < from; i++) {
                total += values != null ? values[i] : priceOf(candles.get(i), appliedPrice);
            }
            // The divisor grows by one per bar until it reaches period; after that, the oldest
            // value is subtracted each step. With period 3 and values 1, 2, 3, 4 from index 0, the
            // results are 1, 1.5, 2 and then (10 - 1) / 3 = 3.
            int divisor = from - start;
            for(int i = from; i < to; i++) {
                total += values != null ? values[i] :  priceOf(candles.get(i), appliedPrice);
                if(divisor >= period) {
                    total -= values != null ? values[i-divisor] : priceOf(candles.get(i - divisor), appliedPrice);
                } else {
                    divisor++;
                }
                results[i] = total / divisor;
            }
            done = true;
        } catch(Exception e) {
            Logger.e(e, "Issue with calculating SMA values:");
        }

        return done;
    }

    public static boolean fillSma(double[] values, int period, int from, int to, double[] results) {
        return fillSma(null, period, from, to, results, values, Indicator.AppliedPrice.PRICE_CLOSE);
    }

    public static boolean fillSma(List<Candle> candles, int period, int from, int to, double[] results, Indicator.AppliedPrice appliedPrice) {
        return fillSma(candles, period, from, to, results, null, appliedPrice);
    }


    /**
     * Reads results[i-1] for every i > 0, so a call with from > 0 needs the earlier bars already
     * filled.
     */
    public static boolean fillSmma(List<Candle> candles, int period, int from, int to, double[] results, Indicator.AppliedPrice appliedPrice) {
        // Smoothed moving average: running mean until the period is reached,
        // then (previous * (period - 1) + price) / period.
        boolean done;
        try {
            for (int i = from; i < to; i++) {
                double price = priceOf(candles.get(i), appliedPrice);
                if (i == 0) {
                    results[i] = price;
                } else if (i < period) {
                    // Cumulative mean during warm-up. With period 3 and prices 2, 4, 6, 8, the
                    // results are 2, 3, (6 + 3 * 2) / 3 = 4, and then (8 + 4 * 2) / 3, about 5.33.
                    results[i] = (price + (results[i - 1] * i)) / (i + 1);
                } else {
                    results[i] = (price + (results[i - 1] * (period - 1))) / period;
                }
            }
            done = true;
        } catch (Exception e) {
            done = false;
            Logger.e(e, "Issue with calculating SMMA values:");
        }
        return done;
    }


    /**
     * Population standard deviation of closing prices over a trailing window of at most period
     * bars. It always uses the close, whatever the applied price. An empty range returns true
     * before any index is checked.
     */
    public static boolean fillStandardDeviation(List<Candle> candles, int period, int from, int to, double[] results) {
        if (from == to) {
            return true;
        }
        boolean done = false;
        try {
            int actual = period;
            int start = 0;
            if(from >= actual) {
                start = from-actual;
            }
            // Primes the total with up to period closes before from, so the first subtraction
            // below leaves exactly period closes in the window.
            double total = 0L;
            for (int i = start; i < from; i++) {
                total += candles.get(i).getClose();
            }
            for (int i = from; i < to; i++) {
                Candle candle = candles.get(i);
                total += candle.getClose();
                if(i >= actual) {
                    total -= candles.get(i-actual).getClose();
                }
                // Early bars use only the closes available so far. For example, with period 3 and
                // closes 1, 2, 3, bar 2 has mean 2 and variance (1 + 0 + 1) / 3, giving about
                // 0.816.
                int howMuch = Math.min(i + 1, actual);
                double mean = total / howMuch;
                double variance = 0;
                for (int j = i; j > i - howMuch; j--)
                    variance += (candles.get(j).getClose() - mean) * (candles.get(j).getClose() - mean);
                variance /= howMuch;
                double sD = Math.sqrt(variance);
                results[i] = sD;
            }
            done = true;
        } catch (Exception e) {
                Logger.e(e, "Issue with calculating Standard Deviation values:");
        }

        return done;
    }

    /**
     * A null appliedPrice makes the enum switch throw a NullPointerException, which the fill
     * methods catch.
     */
    public static double priceOf(Candle candle, Indicator.AppliedPrice appliedPrice) {
        switch(appliedPrice) {
            case PRICE_OPEN: return candle.getOpen();
            case PRICE_HIGH: return candle.getHigh();
            case PRICE_LOW: return candle.getLow();
            case PRICE_CLOSE: return candle.getClose();
            case PRICE_MEDIAN: return candle.getMedian();
            case PRICE_TYPICAL: return candle.getTypical();
            case PRICE_WEIGHTED: return candle.getWeighted();
        }
        // Reached only by an enum constant that no case above handles.
        return 0;
    }

}
