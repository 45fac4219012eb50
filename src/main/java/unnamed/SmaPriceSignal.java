package unnamed;

import com.solnofen.fxtrade.sdk.Granularity;

/**
 * A signal that fires when the price crosses its simple moving average (period candles of the
 * timeframe), as the server reports it beside the price signals.
 */
public class SmaPriceSignal implements ApiResponse {
    private final long id;
    private final String instrument;
    private final Granularity timeframe;
    private final int period;
    private final long expiryTime;

    public SmaPriceSignal(long id, String instrument, Granularity timeframe, int period, long expiryTime) {
        this.id = id;
        this.instrument = instrument;
        this.timeframe = timeframe;
        this.period = period;
        this.expiryTime = expiryTime;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getInstrument() {
        return instrument;
    }

    public Granularity getTimeframe() {
        return timeframe;
    }

    public int getPeriod() {
        return period;
    }

    @Override
    public long getExpiryTime() {
        return expiryTime;
    }

    /** Ordered by id, as the price signals are. */
    @Override
    public int compareTo(ApiResponse other) {
        return Long.compare(id, other.getId());
    }
}
