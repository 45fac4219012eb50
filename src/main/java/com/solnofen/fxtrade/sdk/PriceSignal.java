/*
 * Represents a chart price signal that carries an instrument, label, object type, delay, id,
 * timestamp, price and a TradeList of price levels keyed by long. The nested Builder collects
 * these through chained with-methods, and build() hands them to the constructor, so the built
 * signal holds the same levels list the builder filled. Signals order by id through compareTo
 * against any ApiResponse. isActive checks the levels for the shared static defaultKey, and
 * getExpiryTime turns the delay into an absolute time on each call.
 */
package com.solnofen.fxtrade.sdk;

import java.math.BigDecimal;

import unnamed.ApiResponse;
import unnamed.ChartSignal;
import unnamed.Clock;
import unnamed.FormatUtils;
import unnamed.TradeList;

public class PriceSignal implements ChartSignal {

    public enum SignalObjectType {
        LINE
    }

    public BigDecimal price;
    public String instrument;
    /**
     * A value of 0 means no delay; getExpiryTime then returns 0 rather than a time.
     */
    public long delaySeconds;
    public String label;
    public SignalObjectType objectType;
    public long timestamp;
    /**
     * The Builder's no-argument constructor leaves this at 0, which compareTo places after every
     * non-zero id.
     */
    public long signalId;
    public TradeList<BigDecimal> levels = new TradeList<>();

    public PriceSignal(String instrument, String label, SignalObjectType objectType, long delaySeconds, long signalId, TradeList<BigDecimal> levels, long timestamp, BigDecimal price){
        this.instrument = instrument;
        this.label = label;
        this.objectType = objectType;
        this.delaySeconds = delaySeconds;
        this.signalId = signalId;
        this.levels = levels;
        this.timestamp = timestamp;
        this.price = price;
    }

    // A signal with id 0 always sorts after the other one
    @Override
    public int compareTo(ApiResponse other) {
        // Equal ids give 0; otherwise id 0 sorts last and other ids sort in ascending order.
        long otherId = other.getId();
        if (this.signalId == otherId) return 0;
        // Example: this id 0 against other id 7 returns 1, and this id 7 against other id 0
        // returns -1; two ids of 0 stop at the equality check and return 0.
        if (this.signalId == 0) return 1;
        if (otherId == 0) return -1;
        return Long.compare(this.signalId, otherId);
    }

    @Override
    public BigDecimal getFirstLevel() {
        // Goes through getLevels, so it reads the same list that isActive searches.
        return getLevels().valueAt(0);
    }

    public BigDecimal getPrice() {
        return price;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String getInstrument() {
        return instrument;
    }

    public TradeList<BigDecimal> getLevels() {
        return levels;
    }

    /**
     * Public, static and mutable, so changing it changes isActive for every PriceSignal at once.
     */
    public static long defaultKey = 1L;

    @Override
    public long getId() {
        return signalId;
    }

    public SignalObjectType getObjectType() {
        return objectType;
    }

    @Override
    public String getDisplayLabel() {
        return FormatUtils.format(label);
    }

    public boolean isActive() {
        // Any index from indexOfKey at 0 or above counts as the key being present.
        return levels.indexOfKey(defaultKey) >= 0;
    }

    // Current time plus the delay in milliseconds, or 0 when there is no delay
    @Override
    public long getExpiryTime() {
        long now = Clock.now();
        // Example: with now at 1,000,000 and delaySeconds at 30, the result is 1,030,000; the
        // value moves forward between calls because now is read anew each time.
        return delaySeconds != 0 ? (now + (delaySeconds * 1000)) : delaySeconds;
    }

    public void setPrice(BigDecimal newPrice) {
        price = newPrice;
    }


    public static class Builder {
        public long signalId;
        public String instrument;
        public long delaySeconds;
        public String label;
        public SignalObjectType objectType;
        public TradeList<BigDecimal> levels = new TradeList<>();
        public BigDecimal price;
        public long timestamp;

        public Builder(long id){
            signalId = id;
        }

        public Builder() {
        }

        /**
         * The builder's own levels instance is passed, so withLevel calls made after build also
         * add to the built signal's levels.
         */
        public PriceSignal build() {
            return new PriceSignal(instrument, label, objectType, delaySeconds, signalId, levels, timestamp, price);
        }

        public Builder withDelaySeconds(long delaySeconds){
            this.delaySeconds = delaySeconds;
            return this;
        }

        public Builder withPrice(BigDecimal price){
            this.price = price;
            return this;
        }

        public Builder withTimestamp(long timestamp){
            this.timestamp = timestamp;
            return this;
        }

        public Builder withLevel(Long time, BigDecimal level){
            this.levels.put(time, level);
            return this;
        }

        public Builder withInstrument(String instrument){
            this.instrument = instrument;
            return this;
        }

        public Builder withLabel(String label){
            this.label = label;
            return this;
        }

        public Builder withObjectType(SignalObjectType objectType){
            this.objectType = objectType;
            return this;
        }
    }
}
