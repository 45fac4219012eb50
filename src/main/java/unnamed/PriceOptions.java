package unnamed;

/**
 * Options a caller may hand to Price's long constructor; Price reads none of them.
 */
public final class PriceOptions {
}
