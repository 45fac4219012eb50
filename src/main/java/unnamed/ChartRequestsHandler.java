package unnamed;

import androidx.fragment.app.Fragment;

import com.solnofen.fxtrade.sdk.Instrument;

import java.util.List;

/**
 * What the chart views ask of their host activity: the application and instruments.
 */
public interface ChartRequestsHandler {
    AppContainer getAppContainer();

    Instrument findInstrument(String instrument);

    /** The instruments the chart's instrument picker offers. */
    List<Instrument> getInstruments();

    /** The chart switched from one instrument to another (symbol, display text). */
    void changeInstrument(String instrument, String instrumentText);

    /** The chart entered (true) or left chart trading. */
    void setTradingMode(boolean tradingMode);

    void setGraphExpanded(boolean expanded);

    void onGraphCollapsed();

    /** A trade of the chart closed (its id). */
    void onTradeClosed(String tradeId);

    /** The chart's trade button: the host opens order entry for the chart's instrument. */
    void onTradeRequested(Fragment chart);

    /** The chart asks for the full trade ticket of its instrument and side. */
    void openTradeTicket(Fragment chart);

    /** The chart's settings button: the host shows the chart settings. */
    void openSettings();

    /** Chart trading ended at once: the host puts its panels back as they were before it, without animation. */
    void restoreLayout(boolean expanded);

    /** The same, animated (expanded: whether the chart stays expanded; second flag: whether the order panel stays). */
    void animateLayout(boolean expanded, boolean orderPanelShown);
}
