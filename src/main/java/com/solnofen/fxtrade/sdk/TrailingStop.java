/*
 * Holds a trailing stop, made of a fixed id and distance plus a current price, a guaranteed flag
 * and a trigger price that update can replace together. The Builder takes the distance either in
 * price units or in pips, and getDistancePips converts it back by a factor of ten. equals and
 * hashCode cover the same five fields. writeToParcel and the Parcel constructor keep one field
 * order so that a stop survives a round trip through a Parcel.
 */
package com.solnofen.fxtrade.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import unnamed.FormatUtils;
import unnamed.ObjectUtils;
import unnamed.ParcelUtils;

public class TrailingStop implements Parcelable {
    public final long id;
    public final BigDecimal distance;
    public BigDecimal currentPrice;
    public Boolean guaranteed;
    public BigDecimal triggerPrice;

    public TrailingStop(long id, BigDecimal distance, BigDecimal currentPrice, Boolean guaranteed,
                 BigDecimal triggerPrice) {
        this.id = id;
        this.distance = distance;
        this.currentPrice = currentPrice;
        this.guaranteed = guaranteed;
        this.triggerPrice = triggerPrice;
    }

    // Returns native Pips e.g. 4 Pips
    public BigDecimal getDistancePips() {
        // Example: a distance of 0.4 gives 4, undoing Builder.withDistancePips; a null distance
        // throws NullPointerException.
        return distance.scaleByPowerOfTen(1);
    }

    public BigDecimal getDistance() {
        return distance;
    }

    public long getId() {
        return id;
    }

    public BigDecimal getTriggerPrice() {
        return triggerPrice;
    }

    public BigDecimal getCurrentPrice() {
        return currentPrice;
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof TrailingStop))
            return false;

        TrailingStop that = (TrailingStop)o;
        return this.id == that.id &&
                ObjectUtils.equal(this.distance, that.distance) &&
                ObjectUtils.equal(this.currentPrice, that.currentPrice) &&
                ObjectUtils.equal(this.guaranteed,that.guaranteed) &&
                ObjectUtils.equal(this.triggerPrice, that.triggerPrice);
    }

    public boolean hasDistance() {
        // A distance of 0.00 also counts as none, because compareTo ignores scale.
        return distance != null && distance.compareTo(BigDecimal.ZERO) != 0;
    }

    public boolean update(BigDecimal newCurrentPrice, Boolean newGuaranteed, BigDecimal newTriggerPrice) {
        // The two prices are compared by value with compareTo and must be non-null, while
        // guaranteed is compared with !=. A difference in any one of the three replaces all three
        // and returns true.
        if(currentPrice.compareTo(newCurrentPrice) != 0 ||
                guaranteed != newGuaranteed ||
                triggerPrice.compareTo(newTriggerPrice) != 0) {
            currentPrice = newCurrentPrice;
            guaranteed = newGuaranteed;
            triggerPrice = newTriggerPrice;
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 19 and mixes in the five fields that equals compares, in the same order, with
        // multiplier 31.
        int result = 19;
        // Folds the 64-bit id into 32 bits by XOR-ing its high half into the low half, the same
        // way Long.hashCode does.
        result = 31 * result + (int)(id ^ (id >>> 32));
        result = 31 * result + FormatUtils.hashOf(distance);
        result = 31 * result + FormatUtils.hashOf(currentPrice);
        result = 31 * result + FormatUtils.hashOf(guaranteed);
        result = 31 * result + FormatUtils.hashOf(triggerPrice);
        return result;
    }

    @Override
    public String toString() {
        // Gives the empty string when hasDistance is false, so a null or zero distance prints
        // nothing.
        return hasDistance() ? distance.toString() : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these five values in this exact order, so changing one side
        // means changing the other.
        dest.writeLong(id);
        ParcelUtils.writeBigDecimal(dest, distance);
        ParcelUtils.writeBigDecimal(dest, currentPrice);
        ParcelUtils.writeBoolean(dest, guaranteed);
        ParcelUtils.writeBigDecimal(dest, triggerPrice);
    }

    public TrailingStop(Parcel p) {
        id = p.readLong();
        distance = ParcelUtils.readBigDecimal(p);
        currentPrice = ParcelUtils.readBigDecimal(p);
        guaranteed = ParcelUtils.readBoolean(p);
        triggerPrice = ParcelUtils.readBigDecimal(p);
    }

    public static final Parcelable.Creator<TrailingStop> CREATOR = new Parcelable.Creator<TrailingStop>() {
        public TrailingStop createFromParcel(Parcel p) {
            return new TrailingStop(p);
        }

        public TrailingStop[] newArray(int i) {
            return new TrailingStop[i];
        }
    };

    public static class Builder {
        /**
         * The id stays at -1 when withId is never called.
         */
        public long id = -1;
        public BigDecimal distance;
        public BigDecimal currentPrice;
        public Boolean guaranteed;
        public BigDecimal triggerPrice;

        public TrailingStop build() {
            return new TrailingStop(id, distance, currentPrice, guaranteed, triggerPrice);
        }

        public Builder withId(long id){
            this.id = id;
            return this;
        }

        // Accepts Pips e.g. 4 in 4 pips
        public Builder withDistancePips(BigDecimal distance) {
            // Moves the decimal point one place left, so 4 pips gives 0.4 exactly.
            this.distance = distance.scaleByPowerOfTen(-1);
            return this;
        }

        /**
         * Takes the distance already in price units, with no pips conversion.
         */
        public Builder withDistance(BigDecimal distance){
            this.distance = distance;
            return this;
        }

        public Builder withCurrentPrice(BigDecimal currentPrice){
            this.currentPrice = currentPrice;
            return this;
        }
    }
}
