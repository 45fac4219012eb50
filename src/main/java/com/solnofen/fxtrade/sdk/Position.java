/*
 * Holds an immutable snapshot of one instrument's open position, made by one of two builders that
 * both call the package-private constructor. Builder fills a single side: its units and price go
 * to the long or short slots by its side, and the other side gets zero. V20Builder takes both
 * sides as given and works out the net side, units and price from them. The paired accessors
 * (symbol/getInstrument, side/getSide, units/getUnits, avgPrice/getPrice) read the same fields.
 */
package com.solnofen.fxtrade.sdk;

import java.math.BigDecimal;

/**
 * The net open units of one instrument in an account. A legacy position is one-sided; a v20
 * position keeps its long and short sides apart and is hedged when both hold units.
 */
public final class Position {

    private final String mSymbol;
    private final TradingSide mSide;
    private final int mUnits;
    private final BigDecimal mAvgPrice;
    private final int mLongUnits;
    private final int mShortUnits;
    private final BigDecimal mLongAvgPrice;
    private final BigDecimal mShortAvgPrice;

    /**
     * Package-private, so code outside this package can only make a Position through Builder or
     * V20Builder.
     */
    Position(String symbol, TradingSide side, int units, BigDecimal avgPrice, int longUnits,
             int shortUnits, BigDecimal longAvgPrice, BigDecimal shortAvgPrice) {
        mSymbol = symbol;
        mSide = side;
        mUnits = units;
        mAvgPrice = avgPrice;
        mLongUnits = longUnits;
        mShortUnits = shortUnits;
        mLongAvgPrice = longAvgPrice;
        mShortAvgPrice = shortAvgPrice;
    }

    public String symbol() {
        return mSymbol;
    }

    public String getInstrument() {
        return mSymbol;
    }

    public TradingSide side() {
        return mSide;
    }

    public TradingSide getSide() {
        return mSide;
    }

    public int units() {
        return mUnits;
    }

    public int getUnits() {
        return mUnits;
    }

    public BigDecimal avgPrice() {
        return mAvgPrice;
    }

    public BigDecimal getPrice() {
        return mAvgPrice;
    }

    public int getLongUnits() {
        return mLongUnits;
    }

    public int getShortUnits() {
        return mShortUnits;
    }

    public BigDecimal getLongAvgPrice() {
        return mLongAvgPrice;
    }

    public BigDecimal getShortAvgPrice() {
        return mShortAvgPrice;
    }

    /**
     * Both sides must hold strictly positive units. A position from Builder always has one side at
     * zero, so it is never hedged; a V20Builder position with 1000 long and 400 short is.
     */
    public boolean isHedgedPosition() {
        return mLongUnits > 0 && mShortUnits > 0;
    }

    @Override
    public String toString() {
        return "Position[" + mSymbol + " " + mSide + " " + mUnits + " @ " + mAvgPrice + "]";
    }

    /** Builds a one-sided (legacy) position. */
    public static final class Builder {
        private final TradingSide mSide;
        private String mSymbol;
        private int mUnits;
        /**
         * Starts at BigDecimal.ZERO, so a builder whose avgPrice() is never called gives a zero
         * price rather than null.
         */
        private BigDecimal mAvgPrice = BigDecimal.ZERO;

        public Builder(TradingSide side) {
            mSide = side;
        }

        public Builder symbol(String symbol) {
            mSymbol = symbol;
            return this;
        }

        public Builder units(int units) {
            mUnits = units;
            return this;
        }

        public Builder avgPrice(BigDecimal avgPrice) {
            mAvgPrice = avgPrice;
            return this;
        }

        public Position build() {
            // Any side other than BUY, including null, is treated as a sell for the long/short
            // split. For example, SELL 1000 at 1.25 gives long 0 at price zero and short 1000 at
            // 1.25.
            boolean buy = mSide == TradingSide.BUY;
            return new Position(mSymbol, mSide, mUnits, mAvgPrice,
                    buy ? mUnits : 0, buy ? 0 : mUnits,
                    buy ? mAvgPrice : BigDecimal.ZERO, buy ? BigDecimal.ZERO : mAvgPrice);
        }
    }

    /**
     * Builds a v20 position from its long and short sides. The side and average price are those
     * of the larger side (long on a tie), and the units are the net units.
     */
    public static final class V20Builder {
        private String mSymbol;
        private int mLongUnits;
        private int mShortUnits;
        private BigDecimal mLongAvgPrice = BigDecimal.ZERO;
        private BigDecimal mShortAvgPrice = BigDecimal.ZERO;

        public V20Builder symbol(String symbol) {
            mSymbol = symbol;
            return this;
        }

        public V20Builder longUnits(int units) {
            mLongUnits = units;
            return this;
        }

        public V20Builder shortUnits(int units) {
            mShortUnits = units;
            return this;
        }

        public V20Builder longAvgPrice(BigDecimal price) {
            mLongAvgPrice = price;
            return this;
        }

        public V20Builder shortAvgPrice(BigDecimal price) {
            mShortAvgPrice = price;
            return this;
        }

        public Position build() {
            // A tie goes long. For example, 500 long and 500 short give BUY, 0 net units and the
            // long price; 200 long and 700 short give SELL, 500 units and the short price. Both
            // sides' units and prices are kept as given.
            boolean buy = mLongUnits >= mShortUnits;
            return new Position(mSymbol, buy ? TradingSide.BUY : TradingSide.SELL,
                    Math.abs(mLongUnits - mShortUnits), buy ? mLongAvgPrice : mShortAvgPrice,
                    mLongUnits, mShortUnits, mLongAvgPrice, mShortAvgPrice);
        }
    }
}
