/*
 * Holds a time-ordered list of candles for one instrument and granularity, and derives from it
 * what a candle chart draws: indicator buffers, formatted time labels, price formatting and the
 * vertical price range of a visible window. addCandles merges a batch, replacing any held candle
 * at or after a new candle's time, then calculateState reruns the base indicator and each added
 * indicator from the first changed candle and refreshes the time labels. Two OverlapCalculator
 * instances cache the highest high ask and lowest low bid of the last requested window, so that
 * scrolling rescans only the stretches that entered or left it. Changing the instrument, the
 * granularity or empty-candle hiding calls reset, which clears candles and caches, so the caller
 * has to load candles again. Open trades, orders and trailing stops are stored as passed in and
 * filtered by instrument name on request.
 */
package com.solnofen.fxtrade.lib.candlesui;

import com.solnofen.fxtrade.sdk.Granularity;
import androidx.collection.LongSparseArray;
import android.util.Log;

import com.solnofen.fxtrade.lib.CandleD;
import com.solnofen.fxtrade.lib.graphs.AverageCandleStick;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Candle;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.Trade;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Default implementation of the CandlesGraphModel model.
 */
public class CandlesGraphDefaultModel implements CandlesGraphModel {

    /**
     * Fired by addCandles when fewer than minPoints candles are held and points has just been
     * raised, so the listener can request a larger batch.
     */
    public interface OnInsufficientCandlesListener {
        void onInsufficientCandlesListener();
    }

    private OnInsufficientCandlesListener mOnInsufficientCandlesListener;

    /**
     * Kept in strictly ascending time order, because addCandle drops every tail candle not earlier
     * than the one being appended.
     */
    private final Vector<CandleD> candles = new Vector<>();

    private Instrument instrument = null;
    private Granularity granularity = Granularity.M15;
    /**
     * Number of candles the caller should request; starts at 200, and addCandles raises it in
     * steps of 100 up to 500 while batches come up short.
     */
    private int points = DEFAULT_NUM_CANDLES;
    private final DecimalFormat decimalFormat = new DecimalFormat();
    private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");
    /**
     * Threshold below which a batch counts as insufficient; set by setMinPoints and left untouched
     * by reset.
     */
    private int minPoints = DEFAULT_NUM_CANDLES;

    private ArrayList<String> timePoints = new ArrayList<>();
    /**
     * Count of leading candles left unchanged by the last addCandles call; the method parameters
     * of the same name shadow it.
     */
    private int prevCalculated = 0;
    private Indicator baseChartIndicator = new AverageCandleStick();
    private ArrayList<Indicator> indicators = new ArrayList<>();
    /**
     * One entry per indicator holding what its Calculate last returned; calculateState reads
     * results.get(i) for each indicator, so this list must be as long as indicators, which
     * setIndicators keeps.
     */
    private ArrayList<Integer> results = new ArrayList<>();
    private ArrayList<DrawingObject> drawingObjects = new ArrayList<>();
    private boolean hideEmptyCandles = false;
    private boolean loaded = false;

    private static final int DEFAULT_MAX_CANDLES = 500;
    private static final int DEFAULT_NUM_CANDLES = 200;

    private OverlapCalculator mMaxCalculator = new OverlapCalculator(true);
    private OverlapCalculator mMinCalculator = new OverlapCalculator(false);

    /**
     * The setters store these arrays as passed, without copying; the getters filter them per
     * instrument on each call.
     */
    private LongSparseArray<Trade> mOpenTrades = new LongSparseArray<>();
    private LongSparseArray<Order> mOpenOrders = new LongSparseArray<>();
    private LongSparseArray<BigDecimal> mTrailingStops = new LongSparseArray<>();

    /**
     * Four fraction digits apply until setInstrument replaces them with the instrument's display
     * precision.
     */
    public CandlesGraphDefaultModel() {
        decimalFormat.setMaximumFractionDigits(4);
        decimalFormat.setMinimumFractionDigits(4);
    }

    /**
     * A candle counts as empty when bid and ask each stayed flat, with open equal to high, low and
     * close on both sides.
     */
    private boolean isEmptyCandle(CandleD candle) {
        double openBid = candle.openBid();
        double openAsk = candle.openAsk();
        return openBid == candle.highBid() && openBid == candle.lowBid()
                && openBid == candle.closeBid()
                && openAsk == candle.highAsk() && openAsk == candle.lowAsk()
                && openAsk == candle.closeAsk();
    }

    @Override
    public void addCandles(List<CandleD> newCandles) {
        // prevCalculated starts as the old candle count, and each addCandle subtracts the candles
        // it removed, so it ends as the number of leading candles left untouched. Example: 10
        // held, and the first new candle has the same time as the last; one is removed, giving 9,
        // so indicators recompute from index 9.
        prevCalculated = candles.size();
        for (CandleD c : newCandles) {
            // With hiding on, flat candles are dropped before merging and never reach the list,
            // the indicators or the time labels.
            if (hideEmptyCandles && isEmptyCandle(c)) {
                continue;
            }

            prevCalculated += addCandle(c);
        }

        // Too few candles: points rises by 100, capped at 500, and the listener is notified. Once
        // points is 500, nothing more is signalled and loaded stays false. Example: 200, then 300,
        // then 400, then 500.
        if (candles.size() < minPoints) {
            if (points != DEFAULT_MAX_CANDLES) {
                points = Math.min(
                        points + 100, DEFAULT_MAX_CANDLES);
                if (mOnInsufficientCandlesListener != null) {
                    mOnInsufficientCandlesListener.onInsufficientCandlesListener();
                }
            }
        } else {
            // loaded only becomes true here, and only reset clears it.
            loaded = true;
        }

        // Runs even after a short batch, so the chart shows whatever is already held.
        calculateState(prevCalculated);
    }

    /**
     * Walks back from the tail, removing every candle whose time equals or follows the new one,
     * then appends it and returns minus the number removed. A newer copy of the last candle thus
     * replaces it, while an older candle truncates everything after it.
     */
    private int addCandle(CandleD candle) {
        int result = 0;
        for (int i = candles.size() - 1; i >= 0 &&
                !candles.get(i).time().before(candle.time()); --i) {
            candles.remove(i);
            --result;
        }
        candles.add(candle);
        return result;
    }

    @Override
    public int getNumPricePoints() {
        return candles.size();
    }

    @Override
    public void reset() {
        candles.clear();
        mMaxCalculator.reset();
        mMinCalculator.reset();
        points = DEFAULT_NUM_CANDLES;
        timePoints.clear();
        loaded = false;
    }

    /**
     * Each buffer gets twice the candle count and is regrown to twice again only once the count
     * reaches its length, copying existing values. Example: 200 candles gives 400 slots; at 400
     * candles a buffer grows to 800.
     */
    private static void resizeIndicator(Indicator indicator, int NumCandles) {
        for (int bufnum = 0; bufnum < indicator.numBuffers; bufnum++) {
            if (indicator.buffer[bufnum] == null) {
                indicator.buffer[bufnum] = new double[NumCandles * 2];
            }
            if (indicator.buffer[bufnum].length <= NumCandles) {
                double[] aux_buff = new double[NumCandles * 2];
                System.arraycopy(indicator.buffer[bufnum], 0, aux_buff, 0, indicator.buffer[bufnum].length);
                indicator.buffer[bufnum] = aux_buff;
            }
        }
    }

    @Override
    public void calculateState(int prevCalculated) {

        if (prevCalculated < 0) {
            // this can happen if we deleted some candles (e.g when
            // changing granularity).

            prevCalculated = 0;
        }

        int numCandles = candles.size();
        // The base indicator is resized and recalculated first, then each added indicator, all
        // over the same candle count and starting index.
        resizeIndicator(baseChartIndicator, numCandles);

        baseChartIndicator.Calculate(numCandles, prevCalculated, sdkCandles());

        for (int i = 0; i < indicators.size(); ++i) {
            Indicator indicator = indicators.get(i);
            // result is preloaded with the previous value, so if Calculate throws, the stored
            // result stays as it was.
            Integer result = results.get(i);

            resizeIndicator(indicator, numCandles);

            try {
                result = indicator.Calculate(numCandles, prevCalculated, sdkCandles());
            } catch (Exception e) {
                // On failure, the indicator is replaced by a fresh instance of its class made
                // through its no-argument constructor; if even that fails, the failing indicator
                // stays in place.
                e.printStackTrace();
                // something went wrong :(
                try {
                    // do something reasonable instead.
                    Indicator newIndicator = (Indicator) indicator.getClass().newInstance();
                    // Only buffer colours carry over, for as many buffers as both instances have,
                    // and the swap keeps the same position so results stays aligned.
                    for (int j = 0; j < Math.min(indicator.numBuffers, newIndicator.numBuffers); ++j)
                        newIndicator.bufferConfig[j].colour = indicator.bufferConfig[j].colour;
                    indicators.remove(i);
                    indicators.add(i, newIndicator);
                } catch (Exception ex) {
                    // ...and if that happens, at least we tried!
                    ex.printStackTrace();
                }
            }

            results.set(i, result);
        }

        // Only labels from prevCalculated onward are reformatted; earlier labels are kept.
        calculateTimePoints(prevCalculated, numCandles - prevCalculated);
    }

    private void calculateTimePoints(int firstBar, int numBars) {
        // Indices below the current label count are overwritten and the rest appended in order; a
        // null candle time gives an empty label.
        timePoints.ensureCapacity(firstBar + numBars);

        for (int i = firstBar; i < firstBar + numBars; ++i) {
            Date date = candles.get(i).time();
            String time = "";
            if (date != null)
                time = timeFormatter.format(date);

            if (i < timePoints.size()) {
                timePoints.set(i, time);
            } else {
                timePoints.add(i, time);
            }
        }
    }

    @Override
    public double getMin(int start, int numElems) {
        // Delegates with the window's first index and length; needs at least one candle, because
        // the calculator reads candles by index.
        return mMinCalculator.calculate(start, numElems);
    }

    @Override
    public double getMax(int start, int numElems) {
        return mMaxCalculator.calculate(start, numElems);
    }

    @Override
    public Instrument getInstrument() {
        return instrument;
    }

    @Override
    public Granularity getGranularity() {
        return granularity;
    }

    @Override
    public int getPoints() {
        return points;
    }

    @Override
    public String formatPrice(double price) {
        return decimalFormat.format(price);
    }

    @Override
    public DecimalFormat formatter() {
        return decimalFormat;
    }

    @Override
    public float getAmplitude(double max, double min) {
        // The price range is padded by 5% for headroom. Example: max 1.2000 and min 1.1900 give
        // 0.0105.
        return (float) (max - min) * 1.05f;
    }

    @Override
    public String getTimeForStep(int step) {
        String result = "";
        // An out-of-range step gives an empty label rather than an exception.
        if (step >= 0 && step < timePoints.size()) {
            result = timePoints.get(step);
        }
        return result;
    }

    @Override
    public long getTimestampForStep(int step) {
        long result = 0;
        // Milliseconds since the epoch of the candle's time, or 0 for an index outside the held
        // candles.
        if (step >= 0 && step < candles.size()) {
            result = candles.get(step).time().getTime();
        }
        return result;
    }

    @Override
    public int getMinPoints() {
        return minPoints;
    }

    @Override
    public void setIndicators(List<Indicator> newIndicators) {
        // Null or empty clears both lists. Otherwise the list is copied and results is refilled
        // with one zero per indicator, then everything is recalculated from the first candle.
        if (newIndicators == null || newIndicators.isEmpty()) {
            indicators.clear();
            results.clear();
        } else {
            indicators = new ArrayList<>(newIndicators);
            results.clear();
            for (int i = 0; i < indicators.size(); ++i) {
                results.add(0);
            }
        }
        calculateState(0);
    }

    @Override
    public List<Indicator> getIndicators() {
        // Returns the live list, so a caller's changes take effect at the next calculateState.
        return indicators;
    }

    @Override
    public Indicator getBaseChartIndicator() {
        return baseChartIndicator;
    }

    @Override
    public Indicator getIndicator(int index) {
        Indicator result = null;
        // Only the upper bound is checked; a negative index is passed on to ArrayList.get.
        if (index < indicators.size()) {
            result = indicators.get(index);
        }
        return result;
    }

    @Override
    public int getNumIndicators() {
        return indicators.size();
    }

    @Override
    public double getLastClose() {
        // Falls back to 0 when no candles are held.
        double result = 0;

        if (!candles.isEmpty()) {
            result = candles.lastElement().close();
        }

        return result;
    }

    @Override
    public CandleD getLastCandle() {
        return null;
    }

    @Override
    public ArrayList<CandleD> getCandles() {
        // Shallow copy: the list is new, but the candle objects are shared.
        return new ArrayList<>(candles);
    }

    @Override
    public void setHideEmptyCandles(boolean value) {
        // Only a real change triggers reset, which empties the candles, so the caller must load
        // them again under the new rule.
        if (value != hideEmptyCandles) {
            Log.d("graphmodel", "setting hideEmptyCandles to: " + value);
            hideEmptyCandles = value;
            reset();
        }
    }

    @Override
    public void setGranularity(Granularity granularity, String timeFormat) {
        // The time pattern is applied only when the granularity changes, so a call with the same
        // granularity and a new pattern leaves the formatter as it was.
        if (granularity != this.granularity) {
            Log.d("graphmodel", "setting granularity to:" + granularity);

            this.granularity = granularity;
            timeFormatter.applyPattern(timeFormat);

            reset();
        }

    }

    @Override
    public void setInstrument(Instrument instrument) {
        // Null and an equal instrument are ignored, so no reset happens and the loaded candles
        // survive.
        if (instrument == null || this.instrument != null
                && this.instrument.equals(instrument)) {
            return;
        }
        this.instrument = instrument;
        Log.d("graphmodel", "setting instrument to:" + instrument.getName());

        // Fraction digits come from the scale of the display precision once trailing zeros are
        // stripped. Example: 0.00010 strips to 0.0001, scale 4, so prices show four decimals.
        int precision = instrument.getDisplayPrecision().stripTrailingZeros().scale();
        decimalFormat.setMaximumFractionDigits(precision);
        decimalFormat.setMinimumFractionDigits(precision);

        reset();

    }

    @Override
    public void setMinPoints(int minPoints) {
        // Takes effect at the next addCandles check; nothing is recalculated or reset here.
        this.minPoints = minPoints;
    }

    @Override
    public void setBaseChartIndicator(Indicator indicator) {
        baseChartIndicator = indicator;
        // Recalculates from index 0 over all held candles, so the new base indicator and the
        // others are rebuilt in full.
        calculateState(0);
    }

    @Override
    public boolean getLoadedState() {
        return loaded;
    }


    @Override
    public int getNumDrawingObjects() {
        int result = 0;

        if (this.drawingObjects != null) {
            result = this.drawingObjects.size();
        }

        return result;
    }

    @Override
    public void setDrawingObjects(List<DrawingObject> drawingObjects) {
        // The list is copied, so later edits to the caller's list do not show here; null is kept,
        // and the other drawing-object methods handle it.
        if (drawingObjects != null) {
            ArrayList<DrawingObject> newList = new ArrayList<>(drawingObjects);
            this.drawingObjects = newList;
        } else {
            this.drawingObjects = null;
        }
    }

    @Override
    public DrawingObject getDrawingObject(int index) {
        DrawingObject result = null;
        if (this.drawingObjects != null && !this.drawingObjects.isEmpty() &&
                index >= 0 && index < this.drawingObjects.size()) {
            result = this.drawingObjects.get(index);
        }
        return result;
    }

    @Override
    public List<DrawingObject> getDrawingObjects() {
        return this.drawingObjects;
    }

    @Override
    public void addDrawingObject(DrawingObject drawingObject) {
        if (this.drawingObjects == null) {
            // Recreates the list after setDrawingObjects(null) left it null.
            this.drawingObjects = new ArrayList<>(1);
        }
        this.drawingObjects.add(drawingObject);
    }

    @Override
    public void setOpenTrades(LongSparseArray<Trade> trades) {
        mOpenTrades = trades;
    }

    @Override
    public void setOpenOrders(LongSparseArray<Order> orders) {
        mOpenOrders = orders;
    }

    @Override
    public void setTrailingStops(LongSparseArray<BigDecimal> trailingStops) {
        mTrailingStops = trailingStops;
    }

    @Override
    public LongSparseArray<BigDecimal> getTrailingStops() {
        return mTrailingStops;
    }

    @Override
    public LongSparseArray<Trade> getOpenTradesForSymbol() {
        // Needs an instrument set first. Trades are matched on instrument name and collected into
        // a new array keyed by trade id, leaving the stored one unchanged.
        String symbol = instrument.getName();
        LongSparseArray<Trade> filteredTrades = new LongSparseArray<>();
        int end = mOpenTrades.size();
        for (int i = 0; i < end; i++) {
            Trade trade = mOpenTrades.valueAt(i);
            if (trade.getInstrument().equals(symbol)) {
                filteredTrades.put(trade.getTradeId(), trade);
            }
        }
        return filteredTrades;
    }

    @Override
    public LongSparseArray<Order> getOpenOrdersForSymbol() {
        String symbol = instrument.getName();
        LongSparseArray<Order> filteredOrders = new LongSparseArray<>();
        int end = mOpenOrders.size();
        for (int i = 0; i < end; i++) {
            Order order = mOpenOrders.valueAt(i);
            if (order.getInstrument().equals(symbol)) {
                // Keyed by getTradeId, so two orders returning the same value collapse into the
                // last one put.
                filteredOrders.put(order.getTradeId(), order);
            }
        }
        return filteredOrders;
    }

    /** The indicators calculate over the wrapped candles. */
    private List<Candle> sdkCandles() {
        // A fresh list of wrapped candles is built on every call, and calculateState calls this
        // once for the base indicator and once per added indicator.
        List<Candle> result = new ArrayList<>(candles.size());
        for (CandleD c : candles) {
            result.add(c.getCandle());
        }
        return result;
    }

    @Override
    public void setOnInsufficientCandlesListener(OnInsufficientCandlesListener listener) {
        mOnInsufficientCandlesListener = listener;
    }

    /**
     * An object that keeps track of the min / max of a specific range of candles
     * over the scrolling and animation back-and-forth between value ranges.
     */
    private class OverlapCalculator {
        /**
         * Inclusive index ranges filled by calculateIndices after a scroll: overlap lies in both
         * windows, added entered the view and removed left it.
         */
        int mOverlapStart;
        int mOverlapEnd;
        int mAddedStart;
        int mAddedEnd;
        int mRemovedStart;
        int mRemovedEnd;
        /**
         * Last window asked for (first index and length) and its cached extreme; mLastValue of 0
         * is read as no window computed yet.
         */
        private int mLastIndex;
        private int mLastCount;
        private double mLastValue;
        /**
         * true tracks the highest highAsk, false the lowest lowBid.
         */
        private boolean mMax;

        public OverlapCalculator(boolean max) {
            mMax = max;
        }

        /**
         * Called from the model's reset, so the next calculate scans the whole window.
         */
        public void reset() {
            mLastIndex = 0;
            mLastCount = 0;
            mLastValue = 0;
            resetIndices();
        }

        private void resetIndices() {
            mOverlapStart = mOverlapEnd = mAddedStart = mAddedEnd = mRemovedStart = mRemovedEnd = 0;
        }

        public double calculate(int start, int numElems) {

            double result;
            boolean iterateAll = false;

            if (start == mLastIndex && numElems == mLastCount) {
                // fast case; we didn't scroll or change zoom level.
                // but we might have gotten a new candle at the end.

                int lastCandleIndex = candles.size() - 1;
                // A window reaching the last candle index may see a new or updated last candle, so
                // only that candle is folded in. Example: 200 candles, window at 180 of 20: 200 >
                // 199, so candle 199 is checked.
                if (start + numElems > lastCandleIndex) {
                    mLastValue = performExtreme(mLastValue, getPrice(candles.get(lastCandleIndex)));
                }

                result = mLastValue;
            } else {

                if (mLastValue == 0) {
                    // this is the first time we are asked.
                    iterateAll = true;
                }

                if (!iterateAll) {
                    // The new window covers the old one on both sides, so only the two new
                    // stretches are scanned and folded into the cached value. Example: old 10..29,
                    // new 5..34 scans 30..34 and 5..10.
                    if (start < mLastIndex && start + numElems > mLastIndex + mLastCount) {
                        // next fastest case: we got extended in both directions.

                        double firstChunk, secondChunk;
                        int firstStart = mLastIndex + mLastCount, firstEnd = start + numElems - 1,
                                secondStart = start, secondEnd = mLastIndex;

                        firstChunk = extremeValue(firstStart, firstEnd);
                        secondChunk = extremeValue(secondStart, secondEnd);

                        mLastValue = performExtreme(mLastValue, firstChunk);
                        mLastValue = performExtreme(mLastValue, secondChunk);
                    } else {
                        if (numElems != mLastCount) {
                            // we've been zoomed; iterate all.
                            iterateAll = true;
                        } else {
                            // scrolled left or right; we need to find out what came.
                            calculateIndices(start, numElems);

                            if (mOverlapStart >= mOverlapEnd) { // got scrolled too far
                                iterateAll = true;
                            } else {
                                // The removed stretch is scanned only to test whether it could
                                // have held the cached extreme.
                                double removedChunk = extremeValue(mRemovedStart, mRemovedEnd);
                                double addedChunk = extremeValue(mAddedStart, mAddedEnd);

                                boolean needIter = needToIterateOverlap(removedChunk);
                                if (needIter) {
                                    // the removed chunk may have held the extreme value,
                                    // so the overlap has to be iterated again.
                                    double overlapChunk = extremeValue(mOverlapStart, mOverlapEnd);
                                    mLastValue = performExtreme(addedChunk, overlapChunk);
                                } else { // normal case
                                    mLastValue = performExtreme(mLastValue, addedChunk);
                                }
                            }
                        }
                    }
                }

                if (iterateAll) {
                    // Full scan of the inclusive window, clipped to the held candles.
                    mLastValue = extremeValue(start, start + numElems - 1);
                }

                // Stored after every non-fast path so the next call compares against this window.
                mLastIndex = start;
                mLastCount = numElems;
                result = mLastValue;
            }

            return result;
        }


        /**
         * Example with a window of 20 at index 10 (10..29): moving to 15 gives removed 10..15,
         * added 29..34 and overlap 15..29; moving to 5 gives removed 24..29, added 5..10 and
         * overlap 10..24. Boundary candles fall in two ranges, which only repeats a value in a min
         * or max.
         */
        private void calculateIndices(int start, int numElems) {
            resetIndices();

            if (start > mLastIndex) {
                mRemovedStart = mLastIndex;
                mRemovedEnd = start;
                mAddedStart = mLastIndex + mLastCount - 1;
                mAddedEnd = start + numElems - 1;
                mOverlapStart = start;
                mOverlapEnd = mLastIndex + mLastCount - 1;
            } else if (start < mLastIndex) {
                mRemovedStart = start + numElems - 1;
                mRemovedEnd = mLastIndex + mLastCount - 1;
                mAddedStart = start;
                mAddedEnd = mLastIndex;
                mOverlapStart = mLastIndex;
                mOverlapEnd = start + numElems - 1;
            }
        }

        /**
         * Inclusive range: the first index is clamped into the held candles and the last capped at
         * the final index, so a window past the end covers what exists. If the clamped first index
         * lies beyond the last, the first candle's price alone is returned.
         */
        private double extremeValue(int firstIndex, int lastIndex) {
            double extreme;
            firstIndex = normalizeIndex(firstIndex);
            lastIndex = Math.min(lastIndex, candles.size() - 1);

            extreme = getPrice(candles.get(firstIndex));
            for (int i = firstIndex + 1; i <= lastIndex; ++i) {
                extreme = performExtreme(extreme, getPrice(candles.get(i)));
            }

            return extreme;
        }

        private double performExtreme(double lhs, double rhs) {
            return mMax ? Math.max(lhs, rhs) : Math.min(lhs, rhs);
        }

        /** Returns the highAsk or lowBid, as relevant. */

        private double getPrice(CandleD candle) {
            return mMax ? candle.highAsk() : candle.lowBid();
        }

        /**
         * For the max, a removed extreme at or above the cached value (ties included) means the
         * cache may have come from the removed stretch; the min mirrors this.
         */
        private boolean needToIterateOverlap(double removedChunk) {
            boolean iterateAll;
            if (mMax) {
                iterateAll = mLastValue <= removedChunk;
            } else {
                iterateAll = mLastValue >= removedChunk;
            }

            return iterateAll;
        }

        /**
         * Clamps into 0..size-1; with no candles the result is 0, which the following get cannot
         * read.
         */
        private int normalizeIndex(int i) {
            if (i >= candles.size()) {
                i = candles.size() - 1;
            }
            if (i < 0) {
                i = 0;
            }
            return i;
        }

    }
}
