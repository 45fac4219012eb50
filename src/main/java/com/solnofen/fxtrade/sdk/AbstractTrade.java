/*
 * Holds a trade's identity, side, instrument, time in epoch milliseconds, price, amount and
 * optional take-profit, stop-loss and trailing stop as final fields that a subclass sets through
 * one of the two constructors. The getters and has* checks only read those fields. Trades sort by
 * instrument, then time, then id. They move across Android parcels field by field, with
 * writeToParcel and the Parcel constructor sharing one fixed order, and readList and writeList
 * carry whole lists as parcelable arrays.
 */
package com.solnofen.fxtrade.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import unnamed.EqualityUtils;
import unnamed.ParcelHelper;

public abstract class AbstractTrade implements Parcelable, Comparable<AbstractTrade> {

    /**
     * Reads the array form that writeList writes; Arrays.asList gives a fixed-size list backed by
     * that array, so adding or removing elements throws.
     */
    public static List<AbstractTrade> readList(Parcel in) {
        return Arrays.asList((AbstractTrade[]) ParcelHelper.readParcelableArray(in, AbstractTrade.class));
    }

    public static void writeList(Parcel out, List<AbstractTrade> tradeReports, int flags) {
        // Copies the list into an array so the trades go out as one parcelable array, which is the
        // form readList expects.
        out.writeParcelableArray(tradeReports.toArray(new AbstractTrade[tradeReports.size()]), flags);
    }

    public final long tradeId;
    public final TradingSide side;
    public final String instrument;
    /**
     * Trade time in epoch milliseconds; getDate wraps it and toString prints it divided by 1000.
     */
    public final long time;
    public final double price;

    public final BigDecimal amount;
    public final BigDecimal takeProfit;
    public final StopLoss stopLoss;
    public final TrailingStop trailingStop;

    public AbstractTrade(long tradeId, double price, TradingSide side, String instrument, long time, BigDecimal amount, BigDecimal takeProfit, StopLoss stopLoss, TrailingStop trailingStop) {
        this.tradeId = tradeId;
        this.price = price;
        this.side = side;
        this.instrument = instrument;
        this.time = time;
        this.amount = amount;
        this.takeProfit = takeProfit;
        this.stopLoss = stopLoss;
        this.trailingStop = trailingStop;
    }

    public TrailingStop getTrailingStop() {
        return trailingStop;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * A new Date is built on each call, so changing the returned object never alters the trade.
     */
    public Date getDate() {
        return new Date(time);
    }

    public TradingSide getSide() {
        return side;
    }

    public StopLoss getStopLoss() {
        return stopLoss;
    }

    public BigDecimal getTakeProfit() {
        return takeProfit;
    }

    public double getPrice() {
        return price;
    }

    public long getTradeId() {
        return tradeId;
    }

    public String getInstrument() {
        return instrument;
    }

    public boolean hasTakeProfit() {
        // BigDecimal.compareTo returns -1, 0 or 1, so this is true only for a strictly positive
        // take-profit; zero or a negative value counts as none.
        return takeProfit != null && takeProfit.compareTo(BigDecimal.ZERO) == 1;
    }

    public boolean hasStopLoss() {
        // Same rule for the stop-loss price: a null stop-loss or a price of zero or less means no
        // stop-loss.
        return stopLoss != null && stopLoss.getPrice().compareTo(BigDecimal.ZERO) == 1;
    }

    public boolean hasTrailingStop() {
        return trailingStop != null && trailingStop.hasDistance();
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Each long is folded by XORing its high 32 bits into the low 32 before the cast, so both
        // halves affect the hash.
        result = 31 * result + (int) (this.tradeId ^ (this.tradeId >>> 32));
        result = 31 * result + (int) (Double.doubleToLongBits(this.price) ^ (Double.doubleToLongBits(this.price) >>> 32));
        // Side adds 0 for BUY and 1 for any other side.
        result = 31 * result + (this.side == TradingSide.BUY ? 0 : 1);
        result = 31 * result + this.instrument.hashCode();
        result = 31 * result + (int) (this.time ^ (this.time >>> 32));
        // A null trailing stop adds no term, so the result then stays as it was after time.
        if (this.trailingStop != null) {
            result = 31 * result + this.trailingStop.hashCode();
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AbstractTrade)) {
            return false;
        }
        AbstractTrade that = (AbstractTrade) obj;
        // Amount takes part neither here nor in hashCode, so trades differing only in amount are
        // equal; the optional parts go through EqualityUtils.
        return this.tradeId == that.tradeId
                && this.price == that.price
                && this.side.equals(that.side)
                && this.instrument.equals(that.instrument)
                && this.time == that.time
                && EqualityUtils.areEqual(this.takeProfit, that.takeProfit)
                && EqualityUtils.areEqual(this.stopLoss, that.stopLoss)
                && EqualityUtils.areEqual(this.trailingStop, that.trailingStop);
    }

    @Override
    public int compareTo(AbstractTrade another) {
        // Orders by instrument name, then time, then trade id; Long.signum reduces each difference
        // to -1, 0 or 1.
        int result = instrument.compareTo(another.instrument);
        if (result == 0) {
            result = Long.signum(time - another.time);
            if (result == 0) {
                result = Long.signum(tradeId - another.tradeId);
            }
        }
        return result;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(64);
        sb.append(tradeId).append(" (");
        sb.append(side.name()).append(' ');
        sb.append(price).append(' ');
        sb.append(instrument).append(' ');
        sb.append(amount);
        if (hasTakeProfit()) {
            sb.append(" TP: ").append(takeProfit);
        }
        if (hasStopLoss()) {
            sb.append(" SL: ").append(stopLoss);
        }
        if (hasTrailingStop()) {
            sb.append(" TS: ").append(trailingStop.toString());
        }
        // Time is shown in seconds with the millisecond fraction, e.g. 1500 becomes 1.5; dividing
        // by 1000 always terminates, so BigDecimal.divide needs no rounding mode.
        sb.append(") @").append(BigDecimal.valueOf(time).divide(BigDecimal.valueOf(1000L)));
        return sb.toString();
    }

    public void writeToParcel(Parcel out, int flags) {
        // Field order here must match the Parcel constructor exactly, since a Parcel is read back
        // by position.
        out.writeLong(tradeId);
        out.writeDouble(price);
        out.writeParcelable(side, flags);
        out.writeString(instrument);
        out.writeLong(time);
        ParcelHelper.writeBigDecimal(out, amount);
        ParcelHelper.writeBigDecimal(out, takeProfit);
        out.writeParcelable(stopLoss, flags);
        out.writeParcelable(trailingStop, flags);
    }

    /**
     * Reads in writeToParcel's order; each nested parcelable is loaded with its own class's
     * loader.
     */
    public AbstractTrade(Parcel in) {
        this.tradeId = in.readLong();
        this.price = in.readDouble();
        this.side = in.readParcelable(TradingSide.class.getClassLoader());
        this.instrument = in.readString();
        this.time = in.readLong();
        this.amount = ParcelHelper.readBigDecimal(in);
        this.takeProfit = ParcelHelper.readBigDecimal(in);
        this.stopLoss = in.readParcelable(StopLoss.class.getClassLoader());
        this.trailingStop = in.readParcelable(TrailingStop.class.getClassLoader());
    }

}
