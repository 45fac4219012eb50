package com.solnofen.fxtrade.lib;

import com.solnofen.fxtrade.sdk.Candle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Wraps a Candle and caches each price as a double on first read. 0.0 means not yet cached, so a
 * price that is truly 0.0 is converted again on every call. Two racing first reads only convert
 * twice; volatile keeps each double write whole.
 */
public class CandleD {
    final private Candle mCandle;

    /**
     * The cached correct close price
     */
    private volatile double mClose = 0.0;

    /**
     * The cached correct open price
     */
    private volatile double mOpen = 0.0;

    /**
     * The cached correct high price
     */
    private volatile double mHigh = 0.0;

    /**
     * The cached correct low price
     */
    private volatile double mLow = 0.0;

    /**
     * The cached correct closeBid price
     */
    private volatile double mCloseBid = 0.0;

    /**
     * The cached correct closeAsk price
     */
    private volatile double mCloseAsk = 0.0;

    /**
     * The cached correct openBid price
     */
    private volatile double mOpenBid = 0.0;

    /**
     * The cached correct openAsk price
     */
    private volatile double mOpenAsk = 0.0;

    /**
     * The cached correct highBid price
     */
    private volatile double mHighBid = 0.0;

    /**
     * The cached correct highAsk price
     */
    private volatile double mHighAsk = 0.0;

    /**
     * The cached correct lowBid price
     */
    private volatile double mLowBid = 0.0;

    /**
     * The cached correct lowAsk price
     */
    private volatile double mLowAsk = 0.0;

    /**
     * The cached correct median price
     */
    private volatile double mMedianPrice = 0.0;

    /**
     * The cached correct typical price
     */
    private volatile double mTypicalPrice = 0.0;

    /**
     * The cached correct weighted price
     */
    private volatile double mWeightedPrice = 0.0;


    public CandleD(Candle candle) {
        mCandle = candle;
    }

    public Candle getCandle() {
        return mCandle;
    }

    /** Each candle of the list wrapped, in the same order (the painters draw CandleD). */
    public static ArrayList<CandleD> wrap(List<Candle> candles) {
        ArrayList<CandleD> wrapped = new ArrayList<CandleD>(candles.size());
        for (Candle candle : candles) {
            wrapped.add(new CandleD(candle));
        }
        return wrapped;
    }

    /**
     * The correct closing price of the candle
     */
    public double close() {
        // The field is read once so the check and the return see the same value.
        double v = mClose;
        if (v == 0.0) {
            v = mCandle.getMidClose();
            mClose = v;
        }
        return v;
    }

    /**
     * The correct opening price of the candle
     */
    public double open() {
        double v = mOpen;
        if (v == 0.0) {
            v = mCandle.getMidOpen();
            mOpen = v;
        }
        return v;
    }

    /**
     * The correct highest price of the candle
     */
    public double high() {
        double v = mHigh;
        if (v == 0.0) {
            v = mCandle.getMidHigh();
            mHigh = v;
        }
        return v;
    }

    /**
     * The correct lowest price of the candle
     */
    public double low() {
        double v = mLow;
        if (v == 0.0) {
            v = mCandle.getMidLow();
            mLow = v;
        }
        return v;
    }

    /**
     * The correct closing bid price of the candle
     */
    public double closeBid() {
        double v = mCloseBid;
        if (v == 0.0) {
            v = mCandle.getBidClose();
            mCloseBid = v;
        }
        return v;
    }

    /**
     * The correct closing ask price of the candle
     */
    public double closeAsk() {
        double v = mCloseAsk;
        if (v == 0.0) {
            v = mCandle.getAskClose();
            mCloseAsk = v;
        }
        return v;
    }

    /**
     * The correct opening bid price of the candle
     */
    public double openBid() {
        double v = mOpenBid;
        if (v == 0.0) {
            v = mCandle.getBidOpen();
            mOpenBid = v;
        }
        return v;
    }

    /**
     * The correct opening ask price of the candle
     */
    public double openAsk() {
        double v = mOpenAsk;
        if (v == 0.0) {
            v = mCandle.getAskOpen();
            mOpenAsk = v;
        }
        return v;
    }

    /**
     * The correct highest bid price of the candle
     */
    public double highBid() {
        double v = mHighBid;
        if (v == 0.0) {
            v = mCandle.getBidHigh();
            mHighBid = v;
        }
        return v;
    }

    /**
     * The correct highest ask price of the candle
     */
    public double highAsk() {
        double v = mHighAsk;
        if (v == 0.0) {
            v = mCandle.getAskHigh();
            mHighAsk = v;
        }
        return v;
    }

    /**
     * The correct lowest bid price of the candle
     */
    public double lowBid() {
        double v = mLowBid;
        if (v == 0.0) {
            v = mCandle.getBidLow();
            mLowBid = v;
        }
        return v;
    }

    /**
     * The correct lowest ask price of the candle
     */
    public double lowAsk() {
        double v = mLowAsk;
        if (v == 0.0) {
            v = mCandle.getAskLow();
            mLowAsk = v;
        }
        return v;
    }

    /**
     * The correct median price of the candle
     */
    public double medianPrice() {
        // Derived prices come from the candle's own calculation and are cached the same way as the
        // raw prices.
        double v = mMedianPrice;
        if (v == 0.0) {
            v = mCandle.getMidPointPrice();
            mMedianPrice = v;
        }
        return v;
    }

    /**
     * The correct typical price of the candle
     */
    public double typicalPrice() {
        double v = mTypicalPrice;
        if (v == 0.0) {
            v = mCandle.getTypicalPrice();
            mTypicalPrice = v;
        }
        return v;
    }

    /**
     * The correct weighted price of the candle
     */
    public double weightedPrice() {
        double v = mWeightedPrice;
        if (v == 0.0) {
            v = mCandle.getWeightedClosePrice();
            mWeightedPrice = v;
        }
        return v;
    }

    /**
     * Time, volume and completeness are not cached; every call reads them from the candle.
     */
    public Date time() {
        return mCandle.getDate();
    }

    public long volume() {
        return mCandle.getVolume();
    }

    public boolean complete() {
        return mCandle.isComplete();
    }

    @Override
    public int hashCode() {
        // Equality and hash follow the wrapped candle only, so cached values never affect them.
        return mCandle.hashCode();
    }

    @Override
    public boolean equals(Object that) {
        return that instanceof CandleD && mCandle.equals(((CandleD)that).mCandle);
    }
}
