package unnamed;

import android.view.View;

import com.solnofen.fxtrade.lib.graphs.DrawingObject;
import com.solnofen.fxtrade.sdk.AbstractTrade;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * The chart screen as its trade panel sees it: the order entry on the chart (quote price, units,
 * targets and their formats), the panel's views, and the chart-trading flow (validate, start the
 * order handler, leave chart trading). ChartFragment implements it (its @Override
 * methods that no other interface of it declares).
 */
public interface TradeInfoListener {
    void onTradeRequested();

    NumberFormat getPipsFormat();

    void resetOverrides();

    View getCloseButton();

    void saveLastTradedSymbol();

    void closeChart();

    boolean isTradeConfirmationEnabled();

    boolean isEditingUnits();

    void showOrderPanel();

    NumberFormat getTwoDecimalFormat();

    BigDecimal getQuotePrice(boolean ignoreMarketPrice);

    void validateInputs();

    void openTradeTicket();

    BigDecimal getInfoAmount();

    void setUnitsFromTrade(AbstractTrade trade);

    NumberFormat getPriceFormat();

    void openSettings();

    void cancelChartTrading();

    boolean isCandleSettingEnabled();

    boolean isReady();

    void startDrag();

    void setEditingUnits(boolean editing);

    void onPanelShown();

    void showStopLossNotReplaceable();

    void onPanelHidden();

    boolean selectDrawingObject(DrawingObject object);

    void syncPriceSignals();

    void updateQuotePanelVisibility();

    boolean canModifyStopLoss();

    View getUnitsRow();

    void stopWatchingPrices();

    void buildOrderHandler();
}
