package unnamed;

import com.solnofen.fxtrade.sdk.TradingSide;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * An open position on one instrument as TradeFacade values it: side, units and entry price, or,
 * for a bounded position, its lower and upper bounds with the multiplier of each leg. A position
 * may carry a fixed value that is reported as is.
 */
public final class Position {
    private final String instrument;
    private final TradingSide side;
    private final double units;
    private final BigDecimal entryPrice;
    private final BigDecimal lowerBound;
    private final BigDecimal upperBound;
    private final double lowerMultiplier;
    private final double upperMultiplier;
    private final BigDecimal fixedValue;

    public Position(String instrument, TradingSide side, double units, BigDecimal entryPrice) {
        this(instrument, side, units, entryPrice, null, null, 0.0d, 0.0d, null);
    }

    public Position(String instrument, TradingSide side, double units, BigDecimal entryPrice, BigDecimal lowerBound, BigDecimal upperBound, double lowerMultiplier, double upperMultiplier, BigDecimal fixedValue) {
        this.instrument = instrument;
        this.side = side;
        this.units = units;
        this.entryPrice = entryPrice;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.lowerMultiplier = lowerMultiplier;
        this.upperMultiplier = upperMultiplier;
        this.fixedValue = fixedValue;
    }

    public String getInstrument() {
        return instrument;
    }

    public TradingSide getSide() {
        return side;
    }

    public double getUnits() {
        return units;
    }

    /** Units held long: the position's units when it is a BUY position, else 0. */
    public double getLongUnits() {
        return side == TradingSide.BUY ? units : 0.0d;
    }

    /** Units held short: the position's units when it is a SELL position, else 0. */
    public double getShortUnits() {
        return side == TradingSide.SELL ? units : 0.0d;
    }

    public BigDecimal getEntryPrice() {
        return entryPrice;
    }

    /** Average price of the long units: the entry price of a BUY position, else null. */
    public BigDecimal getLongAvgPrice() {
        return side == TradingSide.BUY ? entryPrice : null;
    }

    /** Average price of the short units: the entry price of a SELL position, else null. */
    public BigDecimal getShortAvgPrice() {
        return side == TradingSide.SELL ? entryPrice : null;
    }

    /** Whether units are held on both sides at once. */
    public boolean isHedgedPosition() {
        return getLongUnits() > 0 && getShortUnits() > 0;
    }

    public boolean isBounded() {
        return lowerBound != null && upperBound != null;
    }

    public BigDecimal getLowerBound() {
        return lowerBound;
    }

    public BigDecimal getUpperBound() {
        return upperBound;
    }

    public double getLowerMultiplier() {
        return lowerMultiplier;
    }

    public double getUpperMultiplier() {
        return upperMultiplier;
    }

    public boolean hasFixedValue() {
        return fixedValue != null;
    }

    public BigDecimal getFixedValue() {
        return fixedValue;
    }

    // CachingFxClient.updatePositions notifies subscribers only when the map of positions differs.
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Position)) {
            return false;
        }
        Position p = (Position) o;
        return units == p.units && lowerMultiplier == p.lowerMultiplier && upperMultiplier == p.upperMultiplier
                && Objects.equals(instrument, p.instrument) && side == p.side
                && Objects.equals(entryPrice, p.entryPrice) && Objects.equals(lowerBound, p.lowerBound)
                && Objects.equals(upperBound, p.upperBound) && Objects.equals(fixedValue, p.fixedValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(instrument, side, units, entryPrice, lowerBound, upperBound, fixedValue);
    }
}
