package unnamed;

/**
 * A new signal to be created on the server: instrument, signal type (e.g. "SMA"), granularity
 * name and period.
 */
public final class PriceSignalRequest {
    private final String instrument;
    private final String type;
    private final String granularity;
    private final int period;

    public PriceSignalRequest(String instrument, String type, String granularity, int period) {
        this.instrument = instrument;
        this.type = type;
        this.granularity = granularity;
        this.period = period;
    }

    public String getInstrument() {
        return instrument;
    }

    public String getType() {
        return type;
    }

    public String getGranularity() {
        return granularity;
    }

    public int getPeriod() {
        return period;
    }
}
