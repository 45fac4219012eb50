package unnamed;

/**
 * A price signal or alert as the server reports it: identified by its id and ordered against the
 * others (see PriceSignal.compareTo).
 */
public interface ApiResponse extends Comparable<ApiResponse> {
    long getId();
}
