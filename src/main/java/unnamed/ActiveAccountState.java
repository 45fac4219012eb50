/*
 * Pairs the active trading account with its tradable instruments and offers null-tolerant lookups.
 * A null instrument map is treated as empty by both lookups.
 */
package unnamed;

import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.Instrument;

import java.util.Map;

/**
 * The active trading account with the instruments it can trade, keyed by symbol. Immutable:
 * {@link #withAccount} makes the next state.
 */
public final class ActiveAccountState {
    private final FxAccount account;
    private final Map<String, Instrument> instruments;

    public ActiveAccountState(FxAccount account, Map<String, Instrument> instruments) {
        this.account = account;
        // The map is kept by reference, not copied.
        this.instruments = instruments;
    }

    public FxAccount getAccount() {
        return account;
    }

    public Map<String, Instrument> getInstruments() {
        return instruments;
    }

    public Instrument getInstrument(String symbol) {
        // A null map gives null, the same result as an unknown symbol.
        return instruments == null ? null : instruments.get(symbol);
    }

    public Instrument[] getInstrumentArray() {
        // A null map gives a zero-length array; otherwise the order follows the map's iteration
        // order.
        return instruments == null ? new Instrument[0] : instruments.values().toArray(new Instrument[0]);
    }

    /**
     * Reads no field of this instance, so the result depends only on its arguments.
     */
    public ActiveAccountState withAccount(FxAccount account, Map<String, Instrument> instruments) {
        return new ActiveAccountState(account, instruments);
    }
}
