package unnamed;

import com.solnofen.fxtrade.lib.graphs.DrawingObject;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Candle;
import com.solnofen.fxtrade.sdk.DailyAlignment;
import com.solnofen.fxtrade.sdk.Granularity;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.Trade;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The data behind a candle chart: candles of one instrument and granularity, the main (chart
 * type) indicator and the added indicators, drawing objects, and the open trades and orders of
 * the instrument. CandleChartModel implements it; CandlesGraphView and its controller use it.
 */
public interface ChartModel {
    int getMaxCandles();

    void setMainIndicator(Indicator indicator);

    Indicator getMainIndicator();

    String getTitle();

    void setTitle(String title);

    float diff(double high, double low);

    Indicator getIndicator(int index);

    List<Indicator> getIndicators();

    void setIndicators(List<Indicator> indicators);

    int getIndicatorCount();

    String getTimeLabel(int offset);

    boolean isConnected();

    /** True once the model holds candles to draw. */
    boolean isReady();

    void setTrades(TradeList<Trade> trades);

    TradeList<Trade> getTradesForInstrument();

    Trade getTrade(long tradeId);

    void setOrders(TradeList<Order> orders);

    TradeList<Order> getOrdersForInstrument();

    TradeList<BigDecimal> getAmounts();

    DailyAlignment getAlignment();

    void setAlignment(DailyAlignment alignment);

    /** Whether the daily candles start at the alignment hour (true) or end there. */
    void setAlignFirst(boolean alignFirst);

    void setGranularity(Granularity granularity, String format);

    Granularity getGranularity();

    void setInstrument(Instrument instrument);

    Instrument getInstrument();

    List<DrawingObject> getDrawings();

    void setDrawings(List<DrawingObject> drawings);

    DrawingObject getDrawing(int index);

    int getDrawingCount();

    void addDrawing(DrawingObject drawing);

    boolean hasPendingDrawing();

    void removePendingDrawing();

    int getCandleCount();

    long getCandleTime(int offset);

    double getLastClose();

    void appendCandles(List<Candle> candles);

    ArrayList<Candle> getCandlesCopy();

    /** Whether the last candle is the current, still forming one. */
    boolean includesCurrentCandle();

    /** Whether any completed candle is held. */
    boolean hasHistoricCandles();

    double getHighValue(int start, int count);

    double getLowValue(int start, int count);

    boolean isPaused();

    void setPaused(boolean pause);

    boolean isFull();

    void setExtraBars(int barCount);

    /** The time of the candle under the crosshair (0 when the crosshair is off). */
    void setCrosshairTimestamp(long timestamp);

    /** The number of candles the view shows at once. */
    void setVisibleCount(int count);

    DecimalFormat getPriceFormat();

    String formatPrice(double price);

    ChartSeries getChartData(long startTime);

    ChartSeries getOverview();
}
