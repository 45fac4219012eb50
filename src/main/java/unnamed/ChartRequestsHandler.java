package unnamed;

import com.solnofen.fxtrade.sdk.Instrument;

/**
 * What the chart views ask of their host activity: the application and instruments.
 */
public interface ChartRequestsHandler {
    AppContainer getAppContainer();

    Instrument findInstrument(String instrument);
}
