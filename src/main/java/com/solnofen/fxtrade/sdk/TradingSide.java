package com.solnofen.fxtrade.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * The side of a trade, order or position: BUY takes the ask, SELL takes the bid.
 */
public enum TradingSide implements Parcelable {
    BUY,
    SELL;

    /** Picks a price out of a quote. */
    public interface Converter {
        BigDecimal convert(Price price);
    }

    public TradingSide opposite() {
        return this == BUY ? SELL : BUY;
    }

    public static TradingSide getReverse(TradingSide side) {
        return side == null ? null : side.opposite();
    }

    /** The price this side trades at: the ask for BUY, the bid for SELL. */
    public BigDecimal getPriceFor(Price price) {
        return this == BUY ? price.getAskPrice() : price.getBidPrice();
    }

    /** Picks this side's price out of a quote (see getPriceFor). */
    public Converter priceConverter() {
        return this::getPriceFor;
    }

    /** Picks the other side's price out of a quote. */
    public Converter oppositePriceConverter() {
        return opposite()::getPriceFor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Creator<TradingSide> CREATOR = new Creator<TradingSide>() {
        @Override
        public TradingSide createFromParcel(Parcel in) {
            return TradingSide.valueOf(in.readString());
        }

        @Override
        public TradingSide[] newArray(int size) {
            return new TradingSide[size];
        }
    };
}
