package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.solnofen.fxtrade.lib.graphs.DrawingObject;
import com.solnofen.fxtrade.sdk.AbstractTrade;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.TradingSide;

import java.math.BigDecimal;
import java.util.List;

/**
 * What the chart (CandlesGraphView, its controller, CombinedChartComponents and GraphOptionControl)
 * asks of the screen that hosts it for chart trading: the order panel's views, target labels,
 * target changes dragged on the chart, trade selection and the chart's container actions.
 * ChartFragment implements it.
 */
public interface ChartTradingCallbacks {
    View getQuoteView();

    View getOptionsView();

    View getOrderTypeView();

    View getUnitsFieldLayout();

    View getTradeButtons();

    String getTakeProfitLabel(Double price);

    String getStopLossLabel(Double price);

    String getGuaranteedStopLossLabel(Double price);

    String getTrailingStopLabel(Double distance);

    boolean isQuotePanelVisible();

    void onQuotePriceDragged(double price);

    void onTakeProfitChanged(Double price);

    void onStopLossChanged(Double price);

    void onGuaranteedStopLossChanged(Double price);

    void onTrailingStopChanged(Double distance);

    /** View.VISIBLE (0) when the account is under FIFO rules. */
    int getFifoWarningVisibility();

    void showFifoWarning();

    boolean isPanelExpanded();

    void setPanelExpanded(boolean expanded);

    void showTradePicker(List<AbstractTrade> trades);

    /** A target level picked on the chart: 1 take profit, 2 stop loss, 3 trailing stop, 4 guaranteed stop loss. */
    void onTargetSelected(Integer target);

    boolean isStopLossEnabled();

    void enableStopLoss();

    void onLevelDragStarted();

    BigDecimal toPrice(BigDecimal distance, BigDecimal price, Instrument instrument, TradingSide side, boolean above);

    boolean supportsPriceSignals(DrawingObject drawingObject);

    boolean shouldSkipCandlesWarning();

    boolean hasOverrides();

    AlertDialog createDiscardChangesDialog(DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener);

    void enterChartTradingMode();

    void exitChartTrading(boolean immediate);

    void refreshViews();

    void onPanelToggled();

    void setEditing(boolean editing);

    void onInstrumentChanged(Instrument instrument);

    void startModifying(AbstractTrade trade);

    void showTradeDetails(AbstractTrade trade);

    void closeOrCancel(AbstractTrade trade, TradeFacade.Callback callback);

    void clearSelectedTrades();

    void showSelectedTrades();

    void setSelectedOrderId(long orderId);

    void showOrderModification();

    boolean isChartExpanded();

    void expandChart();

    void collapseChart();

    void detachChart();

    void showChartOptions();

    void onChartOptionsLongClick();
}
