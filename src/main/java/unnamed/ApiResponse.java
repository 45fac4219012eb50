package unnamed;

/**
 * A price signal or alert as the server reports it: identified by its id and ordered against the
 * others (see PriceSignal.compareTo).
 */
public interface ApiResponse extends Comparable<ApiResponse> {
    long getId();

    /** The instrument the signal watches, e.g. "EUR_USD". */
    String getInstrument();

    /** When the signal expires (milliseconds since the epoch), or 0 or less when it does not. */
    long getExpiryTime();
}
