/*
 * Describes an open trade that adds an average price and a realized profit or loss to the fields
 * AbstractTrade holds. Instances come from the full constructor, from a copy that swaps in a new
 * unrealized P/L, from a Parcel, or from the Builder, which packs a stop-loss price and a
 * guaranteed flag into a StopLoss. writeToParcel and the Parcel constructor must handle the
 * parent's fields first, then averagePrice and then realizedPl. equals adds numeric checks on the
 * two amounts to the parent's comparison, and the two setters report whether the stored value
 * actually changed.
 */
package com.solnofen.fxtrade.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.Date;

import unnamed.ParcelUtils;

public final class Trade extends AbstractTrade {

    public BigDecimal realizedPl;
    public BigDecimal averagePrice;

    public Trade(Trade other, double newUnrealizedPL) {
        // Every field except the unrealized P/L is taken from other and passed to the full
        // constructor as it is.
        this(other.tradeId, newUnrealizedPL, other.side, other.instrument, other.time, other.amount, other.takeProfit, other.stopLoss, other.trailingStop, other.averagePrice, other.realizedPl);
    }

    public Trade(long id, double unrealizedPL, TradingSide side, String instrument, long time,
                 BigDecimal amount, BigDecimal takeProfit, StopLoss stopLoss, TrailingStop trailingStop, BigDecimal averagePrice, BigDecimal realizedPl) {
        super(id, unrealizedPL, side, instrument, time, amount, takeProfit, stopLoss, trailingStop);
        this.averagePrice = averagePrice;
        this.realizedPl = realizedPl;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;

        if(!(o instanceof Trade))
            return false;

        Trade trade = (Trade) o;
        boolean equals = super.equals(o);

        // When the parent's check fails, the method returns false without looking at these two
        // fields.
        if(equals) {
            // Two nulls count as equal and a single null as unequal; compareTo ignores scale, so
            // 1.5 and 1.50 match.
            if(averagePrice != null || trade.averagePrice != null) {
                if(averagePrice == null || trade.averagePrice == null || averagePrice.compareTo(trade.averagePrice) != 0) {
                    return false;
                }
            }
            if (realizedPl != null || trade.realizedPl != null) {
                if (realizedPl == null || trade.realizedPl == null || realizedPl.compareTo(trade.realizedPl) != 0) {
                    return false;
                }
            }
        }
        return equals;
    }

    /**
     * Must read in the same order writeToParcel writes. realizedPl is read after averagePrice.
     */
    public Trade(Parcel source) {
        // The parent constructor consumes its own fields first, matching super.writeToParcel
        // running before the two writes.
        super(source);
        averagePrice = ParcelUtils.readBigDecimal(source);
        realizedPl = ParcelUtils.readBigDecimal(source);
    }

    public static class Builder {
        public long openTime;
        public String comment;
        public double quantity;
        public long id;
        public BigDecimal stopLossPrice;
        public BigDecimal initialUnits;
        public BigDecimal marginUsed;
        /**
         * This flag is used only when a stop-loss price is set; without a price the built trade
         * has no StopLoss and the flag is dropped.
         */
        public boolean guaranteed = false;
        public BigDecimal averagePrice;
        public BigDecimal realizedPl;
        public TradingSide side;
        public TrailingStop trailingStop;

        /**
         * The id is the only value the builder demands up front; every other field keeps its Java
         * default until a with-method sets it.
         */
        public Builder(long id) {
            this.id = id;
        }

        public Trade build() {
            return new Trade(
                    this.id,
                    this.quantity,
                    this.side,
                    this.comment,
                    this.openTime,
                    this.initialUnits,
                    this.marginUsed,
                    this.stopLossPrice == null ? null : new StopLoss(this.stopLossPrice, null, this.guaranteed),
                    this.trailingStop,
                    this.averagePrice,
                    this.realizedPl);
        }

        public Builder withRealizedPl(BigDecimal realizedPl){
            this.realizedPl = realizedPl;
            return this;
        }

        public Builder withInitialUnits(BigDecimal units){
            this.initialUnits = units;
            return this;
        }

        public Builder withAveragePrice(BigDecimal averagePrice){
            this.averagePrice = averagePrice;
            return this;
        }

        public Builder withSide(TradingSide side){
            this.side = side;
            return this;
        }

        public Builder withStopLossPrice(BigDecimal stopLossPrice){
            this.stopLossPrice = stopLossPrice;
            return this;
        }

        public Builder withGuaranteed(boolean guaranteed){
            this.guaranteed = guaranteed;
            return this;
        }

        public Builder withComment(String comment){
            this.comment = comment;
            return this;
        }

        public Builder withMarginUsed(BigDecimal marginUsed){
            this.marginUsed = marginUsed;
            return this;
        }

        public Builder withOpenTime(Date openTime){
            // Stores milliseconds since the epoch; a null Date throws NullPointerException here.
            this.openTime = openTime.getTime();
            return this;
        }

        public Builder withTrailingStop(TrailingStop trailingStop){
            this.trailingStop = trailingStop;
            return this;
        }

        public Builder withQuantity(double quantity) {
            this.quantity = quantity;
            return this;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first so that the Parcel constructor, which calls super(source) first,
        // reads them back in step.
        super.writeToParcel(dest, flags);
        ParcelUtils.writeBigDecimal(dest, this.averagePrice);
        ParcelUtils.writeBigDecimal(dest, this.realizedPl);
    }

    public final static Parcelable.Creator<Trade> CREATOR = new Parcelable.Creator<Trade>() {
        // Android's Parcelable contract uses this static CREATOR to rebuild Trade objects and
        // arrays from a Parcel.
        public Trade createFromParcel(Parcel p) {
            return new Trade(p);
        }

        public Trade[] newArray(int i) {
            return new Trade[i];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that no special objects, such as file descriptors, are in the parceled data.
        return 0;
    }

    public BigDecimal getAveragePrice() {
        return averagePrice;
    }

    public boolean setAveragePrice(BigDecimal newAveragePrice) {
        // Both the current and the new value must be non-null, because compareTo is called on one
        // and receives the other. An equal value at a different scale, such as 1.50 against 1.5,
        // returns false and keeps the old one.
        if (averagePrice.compareTo(newAveragePrice) != 0) {
            averagePrice = newAveragePrice;
            return true;
        } else {
            return false;
        }
    }

    public BigDecimal getRealizedPl() {
        return realizedPl;
    }

    public boolean setRealizedPl(BigDecimal realizedPl){
        // Follows the same rule as setAveragePrice: both values must be non-null, and only a
        // numeric change is stored and reported as true.
        if(this.realizedPl.compareTo(realizedPl) != 0) {
            this.realizedPl = realizedPl;
            return true;
        }
        else
            return false;
    }
}
