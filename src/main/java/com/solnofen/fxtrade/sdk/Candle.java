/*
 * Holds one price candle with separate bid, ask and mid open, high, low and close values plus
 * volume, completeness and time. It is filled either by an empty constructor kept for the JSON
 * deserializer or by constructors taking a millisecond timestamp or time text. Time is kept three
 * ways, as text, timestamp and Date, and getTimestamp and getDate fill a missing one lazily from
 * the text when the timestamp is zero or the date null. The typical and weighted prices mix sides,
 * using ask high and bid low with mid close. Candles move across Android parcels in a fixed field
 * order.
 */
package com.solnofen.fxtrade.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import unnamed.FormatUtils;
import unnamed.ParcelHelper;

public final class Candle implements Parcelable {
    @JsonProperty("bid")
    public final CandlePrice bid;
    @JsonProperty("ask")
    public final CandlePrice ask;
    @JsonProperty("mid")
    public final CandlePrice mid;
    @JsonProperty("volume")
    public final long volume;
    @JsonProperty("complete")
    public final boolean complete;
    @JsonProperty("time")
    public String time;
    @JsonProperty("timestamp")
    public long timestamp;
    @JsonProperty("date")
    public Date date;

    // Used by json deserializer
    public Candle() {
        // All prices start null, so equals, hashCode, toString and the price getters fail with
        // NullPointerException until the deserializer fills them; a zero timestamp makes
        // getTimestamp parse the time text later.
        this.bid = null;
        this.ask = null;
        this.mid = null;
        this.volume = 0L;
        this.complete = false;
        this.time = "";
        this.timestamp = 0L;
        this.date = null;
    }

    /**
     * Builds a complete candle from another's close prices only: each side is rebuilt by
     * CandlePrice.fromClose, volume is zero and the time text stays null. The source's bid, ask
     * and mid must be non-null.
     */
    public static Candle withTimestamp(Candle candle, long timestamp) {
        final CandlePrice bid = CandlePrice.fromClose(candle.bid.getClose());
        final CandlePrice ask = CandlePrice.fromClose(candle.ask.getClose());
        final CandlePrice mid = CandlePrice.fromClose(candle.mid.getClose());
        return new Candle(timestamp, bid, ask, mid, 0L, true);
    }

    /**
     * Leaves the time text null, so a parcel round trip rebuilds the date from the timestamp.
     */
    public Candle(long timestamp, CandlePrice bid, CandlePrice ask, CandlePrice mid, long volume, boolean complete) {
        this.timestamp = timestamp;
        this.date = new Date(timestamp);
        this.bid = bid;
        this.ask = ask;
        this.mid = mid;
        this.volume = volume;
        this.complete = complete;
    }

    /**
     *
     * @param time time of the candle as text
     * @param bid bid price
     * @param ask ask price
     * @param mid mid price
     * @param volume volume of the candle
     * @param complete true if the candle's pricing data is complete
     */
    public Candle(String time, CandlePrice bid, CandlePrice ask, CandlePrice mid, long volume, boolean complete) {
        // FormatUtils.parseDate must return a non-null Date here, since the timestamp is read from
        // it at once.
        this.time = time;
        this.date = FormatUtils.parseDate(time);
        this.timestamp = this.date.getTime();
        this.bid = bid;
        this.ask = ask;
        this.mid = mid;
        this.volume = volume;
        this.complete = complete;
    }

    /**
     * @return Typical price: (high + low + close) / 3.
     */
    public double getTypicalPrice() {
        // Takes the high from the ask side and the low from the bid side; e.g. ask high 12, bid
        // low 6 and mid close 10 give 28 / 3 ≈ 9.33.
        return (ask.getHigh() + bid.getLow() + mid.getClose()) / 3.;
    }

    /**
     * @return Weighted Close Price: (high + low + 2 * close) / 4.
     */
    public double getWeightedClosePrice() {
        // Same sides as getTypicalPrice, with close counted twice; ask high 12, bid low 6 and mid
        // close 10 give (12 + 6 + 20) / 4 = 9.5.
        return (ask.getHigh() + bid.getLow() + 2.*mid.getClose()) / 4.;
    }

    /**
     * @return Price value at the middle of the price range: (high + low) / 2.
     */
    public double getMidPointPrice() {
        // Unlike the two above, uses only mid prices.
        return (mid.getHigh() + mid.getLow()) / 2.;
    }

    public double getAskOpen() {
        return ask.getOpen();
    }

    public double getAskHigh() {
        return ask.getHigh();
    }

    public double getAskLow() {
        return ask.getLow();
    }

    public double getAskClose() {
        return ask.getClose();
    }

    /** Mid open, as the chart indicators read it. */
    public double getOpen() {
        return getMidOpen();
    }

    /** Mid high, as the chart indicators read it. */
    public double getHigh() {
        return getMidHigh();
    }

    /** Mid low, as the chart indicators read it. */
    public double getLow() {
        return getMidLow();
    }

    /** Mid close, as the chart indicators read it. */
    public double getClose() {
        return getMidClose();
    }

    /** (high + low) / 2. */
    public double getMedian() {
        return getMidPointPrice();
    }

    /** (high + low + close) / 3. */
    public double getTypical() {
        return getTypicalPrice();
    }

    /** (high + low + 2 * close) / 4. */
    public double getWeighted() {
        return getWeightedClosePrice();
    }

    /** The highest price of the candle over bid, mid and ask. */
    public double getMaxHigh() {
        // Starts from mid high, or -Double.MAX_VALUE when mid is null, so any side present wins;
        // with all three null the result is -Double.MAX_VALUE. E.g. mid 1.5, ask 1.6 and bid 1.4
        // give 1.6.
        double high = mid != null ? mid.getHigh() : -Double.MAX_VALUE;
        if (ask != null) high = Math.max(high, ask.getHigh());
        if (bid != null) high = Math.max(high, bid.getHigh());
        return high;
    }

    /** The lowest price of the candle over bid, mid and ask. */
    public double getMinLow() {
        // Mirror of getMaxHigh starting from Double.MAX_VALUE, which is also the result when all
        // three sides are null.
        double low = mid != null ? mid.getLow() : Double.MAX_VALUE;
        if (ask != null) low = Math.min(low, ask.getLow());
        if (bid != null) low = Math.min(low, bid.getLow());
        return low;
    }

    public double getMidOpen() {
        return mid.getOpen();
    }

    public double getMidHigh() {
        return mid.getHigh();
    }

    public double getMidLow() {
        return mid.getLow();
    }

    public double getMidClose() {
        return mid.getClose();
    }

    public double getBidOpen() {
        return bid.getOpen();
    }

    public double getBidHigh() {
        return bid.getHigh();
    }

    public double getBidLow() {
        return bid.getLow();
    }

    public double getBidClose() {
        return bid.getClose();
    }

    public long getVolume() {
        return volume;
    }

    public boolean isComplete() {
        return complete;
    }

    public long getTimestamp() {
        // Zero means the timestamp was never set, as after JSON deserialization, so it is parsed
        // from the time text and the date is cached too; a real timestamp of zero is parsed again
        // on every call.
        if (this.timestamp == 0L) {
            this.date = FormatUtils.parseDate(this.time);
            this.timestamp = this.date.getTime();
        }
        return this.timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Candle)) {
            return false;
        }
        Candle that = (Candle) o;
        // Compares the stored timestamp field, not getTimestamp, so a candle whose timestamp is
        // still zero compares as zero; the time text and date are ignored.
        return  this.bid.equals(that.bid) &&
                this.ask.equals(that.ask) &&
                this.mid.equals(that.mid) &&
                this.volume == that.volume &&
                this.complete == that.complete &&
                this.timestamp == that.timestamp;
    }

    public Date getDate() {
        // Parsed from the time text only when no date is held; the timestamp field is not updated
        // here.
        if (this.date == null) {
            this.date = FormatUtils.parseDate(this.time);
        }
        return this.date;
    }

    @Override
    public int hashCode() {
        int result = 17;
        long temp;

        // Hashes the close, open, high and low of all three sides, then volume, completeness and
        // timestamp, folding each 64-bit value into 32 bits by XORing its halves.
        temp = Double.doubleToLongBits(this.bid.getClose());
        result = 31 * result + (int) (temp ^ (temp >>> 32));

        temp = Double.doubleToLongBits(this.ask.getClose());
        result = 31 * result + (int) (temp ^ (temp >>> 32));

        temp = Double.doubleToLongBits(this.mid.getClose());
        result = 31 * result + (int) (temp ^ (temp >>> 32));

        temp = Double.doubleToLongBits(this.bid.getOpen());
        result = 31 * result + (int) (temp ^ (temp >>> 32));

        temp = Double.doubleToLongBits(this.ask.getOpen());
        result = 31 * result + (int) (temp ^ (temp >>> 32));

        temp = Double.doubleToLongBits(this.mid.getOpen());
        result = 31 * result + (int) (temp ^ (temp >>> 32));

        temp = Double.doubleToLongBits(this.bid.getHigh());
        result = 31 * result + (int) (temp ^ (temp >>> 32));

        temp = Double.doubleToLongBits(this.ask.getHigh());
        result = 31 * result + (int) (temp ^ (temp >>> 32));

        temp = Double.doubleToLongBits(this.mid.getHigh());
        result = 31 * result + (int) (temp ^ (temp >>> 32));

        temp = Double.doubleToLongBits(this.bid.getLow());
        result = 31 * result + (int) (temp ^ (temp >>> 32));

        temp = Double.doubleToLongBits(this.ask.getLow());
        result = 31 * result + (int) (temp ^ (temp >>> 32));

        temp = Double.doubleToLongBits(this.mid.getLow());
        result = 31 * result + (int) (temp ^ (temp >>> 32));

        result = 31 * result + (int) (this.volume ^ (this.volume >>> 32));
        result = 31 * result + (this.complete ? 1 : 0);

        result = 31 * result + (int)(this.timestamp ^ (this.timestamp >>> 32));
        return result;
    }

    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Prints whole seconds by integer division, then bid, mid and ask as open/high/low/close;
        // e.g. a timestamp of 1500 prints as 1.
        sb.append(this.timestamp / 1000L).append(": ");
        sb.append(this.bid.getOpen()).append('/').append(this.bid.getHigh()).append('/').append(this.bid.getLow()).append('/').append(this.bid.getClose()).append(' ');
        sb.append(this.mid.getOpen()).append('/').append(this.mid.getHigh()).append('/').append(this.mid.getLow()).append('/').append(this.mid.getClose()).append(' ');
        sb.append(this.ask.getOpen()).append('/').append(this.ask.getHigh()).append('/').append(this.ask.getLow()).append('/').append(this.ask.getClose());
        // Volume shows only when positive, and an asterisk marks an incomplete candle.
        if (this.volume > 0L) {
            sb.append(" v:").append(this.volume);
        }
        if (!this.complete) {
            sb.append(" *");
        }
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The date is not written. The reader rebuilds it from the timestamp when the time text is
     * null, else getDate rebuilds it from the time text. Keep this order in step with the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.bid, flags);
        dest.writeParcelable(this.ask, flags);
        dest.writeParcelable(this.mid, flags);
        dest.writeLong(this.volume);
        ParcelHelper.writeBoolean(dest, this.complete);

        // The time text may be null, as for timestamp-built candles; the reader checks that to
        // choose how to rebuild the date.
        dest.writeString(this.time);
        dest.writeLong(this.timestamp);
    }

    /**
     * Reads the fields in writeToParcel's order. Without time text the date comes from the
     * timestamp; otherwise it stays null until getDate is called.
     */
    public Candle(Parcel in) {
        this.bid = in.readParcelable(CandlePrice.class.getClassLoader());
        this.ask = in.readParcelable(CandlePrice.class.getClassLoader());
        this.mid = in.readParcelable(CandlePrice.class.getClassLoader());
        this.volume = in.readLong();
        this.complete = ParcelHelper.readBoolean(in);

        this.time = in.readString();
        this.timestamp = in.readLong();
        // With text present the date stays null and getDate parses it later; the timestamp read
        // here is used as is.
        if (this.time == null) {
            this.date = new Date(this.timestamp);
        }
    }

    /**
     * Android uses this creator to rebuild candles, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<Candle> CREATOR = new Parcelable.Creator<Candle>() {
        @Override
        public Candle createFromParcel(Parcel source) {
            return new Candle(source);
        }

        @Override
        public Candle[] newArray(int size) {
            return new Candle[size];
        }
    };
}
