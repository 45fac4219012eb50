package unnamed;

import com.solnofen.fxtrade.sdk.Instrument;

import java.util.List;

/**
 * Instruments that the trade and order lists read from their host.
 */
public interface TradeListInterface {
    Instrument findInstrument(String instrument);

    List<Instrument> getActiveInstruments();

    boolean isStandaloneMode();
}
