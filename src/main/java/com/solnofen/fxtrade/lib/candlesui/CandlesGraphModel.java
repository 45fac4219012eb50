/*
 * Contract a candle chart reads its data through: candle merging and recalculation, price range
 * and labels per window, indicators, drawing objects and trading overlays, as implemented by
 * CandlesGraphDefaultModel.
 */
package com.solnofen.fxtrade.lib.candlesui;

import com.solnofen.fxtrade.sdk.Granularity;
import androidx.collection.LongSparseArray;

import com.solnofen.fxtrade.lib.CandleD;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Candle;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.Trade;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The interface a class must meet in order to be the data provider for a Candle Graph.
 *
 */
public interface CandlesGraphModel {
    /**
     * Merges candles in time order and recalculates from the first changed one.
     */
    void addCandles(List<CandleD> newCandles);

    int getNumPricePoints();

    void reset();

    /**
     * prevCalculated is the number of leading candles whose indicator values stay valid; the
     * default model treats a negative value as 0.
     */
    void calculateState(int prevCalculated);

    /**
     * The first argument is the index of the window's first candle, the second its length; the
     * same holds for getMax.
     */
    double getMin(int numSteps, int numElems);

    double getMax(int numSteps, int numElems);

    Instrument getInstrument();

    Granularity getGranularity();

    int getPoints();

    String formatPrice(double price);

    DecimalFormat formatter();

    /**
     * Returns the vertical span to draw for the given extremes; the default model adds 5%.
     */
    float getAmplitude(double max, double min);

    String getTimeForStep(int step);

    long getTimestampForStep(int step);

    int getMinPoints();

    void setIndicators(List<Indicator> indicators);

    List<Indicator> getIndicators();

    Indicator getBaseChartIndicator();

    Indicator getIndicator(int index);

    int getNumIndicators();

    double getLastClose();

    CandleD getLastCandle();

    ArrayList<CandleD> getCandles();

    void setHideEmptyCandles(boolean value);

    void setGranularity(Granularity granularity, String timeFormat);

    void setInstrument(Instrument instrument);

    void setMinPoints(int minPoints);

    void setBaseChartIndicator(Indicator indicator);

    boolean getLoadedState();

    int getNumDrawingObjects();

    void setDrawingObjects(List<DrawingObject> drawingObjects);

    DrawingObject getDrawingObject(int index);

    List<DrawingObject> getDrawingObjects();

    void addDrawingObject(DrawingObject drawingObject);

    void setOpenTrades(LongSparseArray<Trade> trades);

    void setOpenOrders(LongSparseArray<Order> orders);

    void setTrailingStops(LongSparseArray<BigDecimal> trailingStops);

    LongSparseArray<BigDecimal> getTrailingStops();

    /**
     * Both symbol getters return only entries for the current instrument.
     */
    LongSparseArray<Trade> getOpenTradesForSymbol();

    LongSparseArray<Order> getOpenOrdersForSymbol();

    /**
     * The listener type is nested in the default model, so every implementation depends on that
     * class.
     */
    void setOnInsufficientCandlesListener(CandlesGraphDefaultModel.OnInsufficientCandlesListener listener);
}
