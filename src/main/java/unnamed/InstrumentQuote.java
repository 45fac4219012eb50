package unnamed;

import com.solnofen.fxtrade.sdk.Instrument;

/**
 * The instrument a rate quote panel shows (RateQuotePanel.setInstrument, QuoteSelectedListener).
 */
public class InstrumentQuote {
    private final Instrument instrument;

    public InstrumentQuote(Instrument instrument) {
        this.instrument = instrument;
    }

    public Instrument getInstrument() {
        return instrument;
    }
}
