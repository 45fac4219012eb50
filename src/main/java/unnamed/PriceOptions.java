package unnamed;

/**
 * Options a caller may hand to Price's long constructor: the units available on each side.
 */
public final class PriceOptions {
    public final Integer askUnitsAvailable;
    public final Integer bidUnitsAvailable;

    public PriceOptions(Integer askUnitsAvailable, Integer bidUnitsAvailable) {
        this.askUnitsAvailable = askUnitsAvailable;
        this.bidUnitsAvailable = bidUnitsAvailable;
    }
}
