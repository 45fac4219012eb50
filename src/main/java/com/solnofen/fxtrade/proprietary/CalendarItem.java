/*
 * Holds one economic-calendar entry: a title, a long timestamp, a unit and a currency, four
 * optional decimal figures and an integer impact. A Builder collects the same nine values and
 * hands them to the all-fields constructor. Instances cross Android component boundaries as
 * Parcelables: writeToParcel writes the fields in a fixed order, the Parcel constructor reads them
 * back in that same order, and CREATOR is the entry point Android uses to rebuild them. Equality
 * and hashing look only at the title and the timestamp.
 */
package com.solnofen.fxtrade.proprietary;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import unnamed.ParcelConstructorMarker;

public class CalendarItem implements Parcelable {
    /**
     * Android calls createFromParcel to rebuild an item; the null marker only selects the
     * delegating constructor, which ignores it.
     */
    public static final Parcelable.Creator<CalendarItem> CREATOR = new Parcelable.Creator<CalendarItem>() {
        @Override
        public com.solnofen.fxtrade.proprietary.CalendarItem createFromParcel(Parcel parcel) {
            return new com.solnofen.fxtrade.proprietary.CalendarItem(parcel, null);
        }

        @Override
        public com.solnofen.fxtrade.proprietary.CalendarItem[] newArray(int size) {
            return new com.solnofen.fxtrade.proprietary.CalendarItem[size];
        }
    };
    public String title;
    public long timestamp;
    public String unit;
    public String currency;
    /**
     * The four decimal figures may be null. The parcel code writes and reads them as Serializable
     * objects, so a null survives the round trip.
     */
    public BigDecimal forecast;
    public BigDecimal previous;
    public BigDecimal actual;
    public BigDecimal market;
    public int impact;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later field.
     */
    public CalendarItem(Parcel parcel) {
        super();
        this.title = parcel.readString();
        this.timestamp = parcel.readLong();
        this.unit = parcel.readString();
        this.currency = parcel.readString();
        this.forecast = ((BigDecimal)parcel.readSerializable());
        this.previous = ((BigDecimal)parcel.readSerializable());
        this.actual = ((BigDecimal)parcel.readSerializable());
        this.market = ((BigDecimal)parcel.readSerializable());
        this.impact = parcel.readInt();
    }

    public CalendarItem(Parcel parcel, ParcelConstructorMarker marker) {
        this(parcel);
    }

    public CalendarItem(String title, long timestamp, String unit, String currency, BigDecimal forecast, BigDecimal previous, BigDecimal actual, BigDecimal market, int impact) {
        super();
        this.title = title;
        this.timestamp = timestamp;
        this.unit = unit;
        this.currency = currency;
        this.forecast = forecast;
        this.previous = previous;
        this.actual = actual;
        this.market = market;
        this.impact = impact;
    }

    /**
     * Zero, because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public BigDecimal getActual() {
        return this.actual;
    }

    public String getCurrency() {
        return this.currency;
    }

    public BigDecimal getForecast() {
        return this.forecast;
    }

    public int getImpact() {
        return this.impact;
    }

    public BigDecimal getPrevious() {
        return this.previous;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUnit() {
        return this.unit;
    }

    /**
     * Two items are equal when their titles and timestamps match, whatever their figures, unit,
     * currency or impact; the title is compared with String.equals.
     */
    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if(other == null) {
            return result;
        }

        if(!(other instanceof CalendarItem)) {
            return result;
        }

        CalendarItem item = ((CalendarItem)other);
        if(item.title.equals(this.title) && item.timestamp == this.timestamp) {
            result = true;
        }

        return result;
    }

    /**
     * Combines the title's hash with the timestamp folded to 32 bits by XOR of its high and low
     * halves. For timestamp 5 the fold is 5, so the result is title.hashCode() * 31 * 5. It uses
     * the same two fields as equals, so equal items hash alike.
     */
    @Override
    public int hashCode() {
        return this.title.hashCode() * 0x1F * (((int)(this.timestamp ^ this.timestamp >>> 0x20)));
    }

    /**
     * The field order here is the format the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.title);
        parcel.writeLong(this.timestamp);
        parcel.writeString(this.unit);
        parcel.writeString(this.currency);
        parcel.writeSerializable(this.forecast);
        parcel.writeSerializable(this.previous);
        parcel.writeSerializable(this.actual);
        parcel.writeSerializable(this.market);
        parcel.writeInt(this.impact);
    }

    /**
     * Collects values through chained with* setters, each returning this; unset fields stay null
     * or zero, and build passes them to the constructor without checks.
     */
    public static class Builder {
        public String title;
        public long timestamp;
        public String unit;
        public String currency;
        public BigDecimal forecast;
        public BigDecimal previous;
        public BigDecimal actual;
        public BigDecimal market;
        public int impact;

        public Builder() {
            super();
        }

        public Builder withActual(BigDecimal actual) {
            this.actual = actual;
            return this;
        }

        public CalendarItem build() {
            return new CalendarItem(this.title, this.timestamp, this.unit, this.currency, this.forecast, this.previous, this.actual, this.market, this.impact);
        }

        public Builder withCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public Builder withForecast(BigDecimal forecast) {
            this.forecast = forecast;
            return this;
        }

        public Builder withImpact(int impact) {
            this.impact = impact;
            return this;
        }

        public Builder withMarket(BigDecimal market) {
            this.market = market;
            return this;
        }

        public Builder withPrevious(BigDecimal previous) {
            this.previous = previous;
            return this;
        }

        public Builder withTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withUnit(String unit) {
            this.unit = unit;
            return this;
        }
    }

}
