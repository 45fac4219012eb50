package unnamed;

import com.solnofen.fxtrade.sdk.AbstractTrade;

import java.util.List;

/**
 * What the candle chart view reports to its controller (CandlesGraphController implements it):
 * trades touched on the chart and a back press or dismiss.
 */
public interface ChartEventHandler {
    void onModifyTrade(AbstractTrade trade);

    /** True when the press was consumed. */
    boolean onBackPressed();

    void onCloseTrade(AbstractTrade trade);

    void onTradesSelected(List<AbstractTrade> trades);
}
