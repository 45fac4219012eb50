package com.solnofen.fxtrade.sdk;

import java.math.BigDecimal;

/**
 * A price alert the user set on an instrument: fires when the price of the given type (bid, ask
 * or mid) reaches the price, until it expires (milliseconds since the epoch).
 */
public class PriceAlert {

    private final long mId;
    private final String mSymbol;
    private final String mPriceType;
    private final BigDecimal mPrice;
    private final long mExpiry;

    public PriceAlert(long id, String symbol, String priceType, BigDecimal price, long expiry) {
        mId = id;
        mSymbol = symbol;
        mPriceType = priceType;
        mPrice = price;
        mExpiry = expiry;
    }

    public long getId() {
        return mId;
    }

    public String getSymbol() {
        return mSymbol;
    }

    public String getPriceType() {
        return mPriceType;
    }

    public BigDecimal getPrice() {
        return mPrice;
    }

    public long getExpiry() {
        return mExpiry;
    }

    /** The price an alert watches (the older API's alert requests send it in lower case). */
    public enum PriceType { BID, ASK, MID }
}
