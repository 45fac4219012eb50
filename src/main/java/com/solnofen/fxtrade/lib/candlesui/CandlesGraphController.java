/*
 * Drives a candlestick chart screen: it binds a chart view and its model to the surrounding
 * controls (interval buttons, an options control, a panel toggle and an options button), and keeps
 * the chart's indicators, drawings, chart type, granularity and instrument in the chart
 * persistence store. It also polls remote candles, orders, trades and price signals for the active
 * account. attachGraphView must run first, because it sets the view and model that nearly every
 * other method reads. restoreState then rebuilds the chart from saved settings, and resumeWatching
 * and pauseWatching start and stop candle polling. The chart model is the shared state, and most
 * reads and writes of it lock on the model.
 */
package com.solnofen.fxtrade.lib.candlesui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.lib.R;
import com.solnofen.fxtrade.lib.graphs.AverageCandleStick;
import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;
import com.solnofen.fxtrade.lib.graphs.GraphOptionControl;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.IndicatorSetting;
import com.solnofen.fxtrade.lib.graphs.IndicatorSettingMap;
import com.solnofen.fxtrade.lib.graphs.customviews.CombinedChartComponents;
import com.solnofen.fxtrade.lib.graphs.customviews.RadioToggleButtons;
import com.solnofen.fxtrade.lib.graphs.indicators.OpenOrders;
import com.solnofen.fxtrade.lib.graphs.indicators.OpenTrades;
import com.solnofen.fxtrade.lib.graphs.indicators.OrderBook;
import com.solnofen.fxtrade.lib.graphs.objects.HorizontalRay;
import com.solnofen.fxtrade.lib.graphs.objects.HorizontalTrendline;
import com.solnofen.fxtrade.sdk.AbstractTrade;
import com.solnofen.fxtrade.sdk.Candle;
import com.solnofen.fxtrade.sdk.DailyAlignment;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.Granularity;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.PriceSignal;
import com.solnofen.fxtrade.sdk.Trade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AppContainer;
import unnamed.ApiResponse;
import unnamed.ChartEventHandler;
import unnamed.ChartInterface;
import unnamed.ChartModel;
import unnamed.ChartRequestsHandler;
import com.solnofen.fxtrade.lib.appdao.ChartInstance;
import unnamed.ChartTradingCallbacks;
import com.solnofen.fxtrade.lib.graphs.customviews.ColorPickerPopup;
import unnamed.ContextColors;
import unnamed.ChartObserver;
import unnamed.Logger;
import unnamed.PriceSignalInterface;
import unnamed.TradeFacade;
import unnamed.TradeList;
import unnamed.ThemeColors;

/**
 * Also serves as the view's ChartEventHandler, receiving trade modify, close and selection events
 * and back presses from the chart.
 */
public class CandlesGraphController implements ChartEventHandler {
    public static final Granularity DEFAULT_GRANULARITY = Granularity.S5;

    /** The category of the chart's instrument, as the instrument picker last gave it (null when not given). */
    public String category;

    public void setCategory(String category) {
        this.category = category;
    }

    /** The chart type of a new chart: average candlesticks, as a new model starts with. */
    public static Indicator getDefaulChartType() {
        return new AverageCandleStick();
    }

    /**
     * Sixteen instrument keys, each two codes joined by an underscore; lookups against this
     * HashSet match exact, case-sensitive strings.
     */
    public static final Set<String> SUPPORTED_INSTRUMENTS = new HashSet<String>(Arrays.asList(
            "AUD_JPY", "AUD_USD",
            "EUR_AUD", "EUR_CHF", "EUR_GBP", "EUR_JPY", "EUR_USD",
            "GBP_CHF", "GBP_JPY", "GBP_USD",
            "NZD_USD",
            "USD_CAD", "USD_CHF", "USD_JPY",
            "XAU_USD",
            "XAG_USD"));

    public final FragmentActivity activity;
    public final CombinedChartComponents chartComponents;
    public final ChartRequestsHandler chartRequestsHandler;
    /**
     * Panel toggle whose activated state stands for an expanded chart panel; it can be null when
     * the layout has no such button, and several methods check for that.
     */
    public View showPanelButton;
    /**
     * Panel state captured by rememberFullscreen before trading mode expands the chart, so
     * syncPanel can restore it later; it round-trips through saved state under
     * PREVIOUS_IS_FULLSCREEN.
     */
    public boolean wasFullscreen;
    public CandlesGraphView candlesGraphView;
    public Button chartOptionsButton;
    public GraphOptionControl graphOptionControl;
    public TextView instrumentTextView;
    /**
     * Taken from the view in attachGraphView and null until then; most methods lock on it, and
     * synchronizing on null throws, so they must not run before attachment.
     */
    public ChartModel chartModel;
    /**
     * Interval buttons: button index i maps to Granularity.values()[i], and restoreState checks a
     * button by ordinal, so the intervalNames array must list intervals in the enum's order.
     */
    public RadioToggleButtons buttonRow;
    public long lastSeenTimestamp = -1;
    /**
     * Gate for candle polling: watchCandles returns at once while this is false; resumeWatching
     * sets it and pauseWatching clears it.
     */
    public AtomicBoolean watching = new AtomicBoolean(false);
    /**
     * Layout flags read from boolean resources in the constructor. Many methods treat "has both
     * pencil and fullscreen buttons" as one layout and anything else as another; only the latter
     * collapses or restores the panel when chart edit ends.
     */
    public boolean autoShowFirstRow;
    public boolean hasFullscreenButton;
    public boolean hasPencilButton;
    public final PriceSignalInterface priceSignalInterface;

    /**
     * Read once from the app preferences under IS_NEW_TRADE_ENABLED, false when the key is absent.
     */
    public boolean isNewTradeEnabled;

    /**
     * Stores the collaborators and reads the preference and layout flags; no view is attached yet,
     * so candlesGraphView and chartModel stay null until attachGraphView.
     */
    public CandlesGraphController(CombinedChartComponents chartComponents,
                                 ChartRequestsHandler chartRequestsHandler,
                                 FragmentActivity activity,
                                 PriceSignalInterface priceSignalInterface){
        this.activity = activity;
        this.chartComponents = chartComponents;
        this.chartRequestsHandler = chartRequestsHandler;
        this.priceSignalInterface = priceSignalInterface;
        isNewTradeEnabled = chartRequestsHandler.getAppContainer().getPreferences().getBoolean
                ("IS_NEW_TRADE_ENABLED", false);
        Resources res = activity.getResources();
        autoShowFirstRow = res.getBoolean(R.bool.auto_show_first_row);
        hasFullscreenButton = res.getBoolean(R.bool.has_fullscreen_button);
        hasPencilButton = res.getBoolean(R.bool.has_pencil_button);
    }

    /**
     * The controller becomes the view's event handler and takes its model before setupControls
     * runs, because setupControls registers a subpanel listener on the view and the drawing
     * listeners need it too. LAYER_TYPE_SOFTWARE makes the view render without hardware
     * acceleration.
     */
    @SuppressLint("NewApi")
    public void attachGraphView(CandlesGraphView candlesGraphView) {
        this.candlesGraphView = candlesGraphView;
        this.candlesGraphView.setChartEventHandler(this);
        this.chartModel = candlesGraphView.getModel();
        candlesGraphView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setupControls();
        setupDrawingListeners();
    }

    /**
     * Looks up each control from the chart components and wires its listener. Optional controls
     * (options control, panel toggle, options button) are skipped when absent, and the subpanel
     * listener needs both the panel toggle and the options control.
     */
    public final void setupControls() {

        this.instrumentTextView = chartComponents.getInstrumentTextView();
        this.buttonRow = chartComponents.getButtonRow();
        this.buttonRow.setTitles(this.activity.getResources().getStringArray(R.array.intervalNames));
        this.buttonRow.setListener(new RadioToggleButtons.SelectionListener() {
            @Override
            public void onIndexSelected(int idx) {
                // idx must be below the number of Granularity values, since it indexes the enum
                // array directly.
                Granularity[] allValues = Granularity.values();
                setGranularity(allValues[idx]);
            }
        });

        this.graphOptionControl = chartComponents.getGraphOptionControl();
        if (this.graphOptionControl != null) {
            // The options control reads and edits chart state through this observer. Edits follow
            // one pattern: fetch the current list from the model, change it, write it back with
            // saveIndicators or saveDrawings so both the model and persistence see it, then
            // request a redraw.
            this.graphOptionControl.setObserver(new ChartObserver() {
                @Override
                public void onIndicatorRemoved(Indicator indicator) {
                    List<Indicator> indicators = getIndicators();
                    indicators.remove(indicator);
                    saveIndicators(indicators);
                    candlesGraphView.postInvalidate();
                }

                @Override
                public void onIndicatorSettingChanged(final Indicator indicator, final String setting, final Object value) {
                    // The setting update runs on a background thread and onPostExecute redraws
                    // afterwards on the UI thread. If the indicator is no longer in the model's
                    // list (indexOf gives -1), nothing is saved but the redraw still happens.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            List<Indicator> indicators = getIndicators();
                            int idx = indicators.indexOf(indicator);
                            if (idx < 0) {
                                return null;
                            }
                            IndicatorSettingMap settings = indicator.settings;
                            // The value must be an IndicatorSetting, or this cast throws.
                            settings.put(setting, (IndicatorSetting) value);
                            indicator.saveNewSettings(settings);
                            indicators.set(idx, indicator);
                            saveIndicators(indicators);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            candlesGraphView.postInvalidate();
                        }
                    }.execute();
                }

                @Override
                public List<Integer> getDrawingObjectIndices(Class<?> klass) {
                    // Positions in the model's drawing list of drawings whose runtime class is
                    // exactly klass; equals on the class means subclasses do not match.
                    List<Integer> results = new ArrayList<Integer>();
                    List<DrawingObject> objects = getDrawingObjects();
                    for (int i = 0; i < objects.size(); ++i) {
                        if (objects.get(i).getClass().equals(klass)) {
                            results.add(i);
                        }
                    }
                    return results;
                }

                @Override
                public void onChartIndicatorChanged(Indicator indicator) {
                    // The new chart type goes to the model under its lock and then to persistence,
                    // so the next restore brings it back.
                    synchronized (chartModel) {
                        chartModel.setMainIndicator(indicator);
                    }
                    getChartDataSource().setChartType(1, indicator);
                }

                @Override
                public Instrument getInstrument() {
                    return chartModel.getInstrument();
                }

                @Override
                public double getCurrentPrice() {
                    // The model's last close is reported as the current price.
                    return chartModel.getLastClose();
                }

                @Override
                public void onDrawingObjectAdded(DrawingObject object) {
                    addDrawing(object);
                }

                @Override
                public void setCurrentDrawingObject(int index) {
                    candlesGraphView.setCurrentDrawingObject(index);
                }

                @Override
                public Indicator getChartIndicator() {
                    return chartModel.getMainIndicator();
                }

                @Override
                public void onDrawingObjectRemoved(DrawingObject object) {
                    List<DrawingObject> objects = getDrawingObjects();
                    objects.remove(object);
                    saveDrawings(objects);
                    candlesGraphView.setMotionMode();
                    candlesGraphView.postInvalidate();
                }

                @Override
                public void onDismissed() {

                }

                @Override
                public void onIndicatorAdded(Indicator indicator) {
                    List<Indicator> indicators = getIndicators();
                    // An added OrderBook indicator needs data at once, so the order book is
                    // refreshed right after the list is saved.
                    indicators.add(indicator);
                    saveIndicators(indicators);
                    candlesGraphView.postInvalidate();
                    if (indicator instanceof OrderBook) {
                        refreshOrderBook();
                    }
                }

                @Override
                public int getChartTypeIndex() {
                    String className;
                    // Finds the main indicator's simple class name in the chartTypeClasses
                    // resource array: with the array [A, B, C] and a main indicator of class B it
                    // returns 1. A name not in the array falls back to 0.
                    String[] classNames = activity.getResources().getStringArray(R.array.chartTypeClasses);
                    synchronized (chartModel) {
                        className = chartModel.getMainIndicator().getClass().getSimpleName();
                    }
                    for (int i = 0; i < classNames.length; i++) {
                        if (className.equals(classNames[i])) {
                            return i;
                        }
                    }
                    return 0;
                }

                @Override
                public void onDrawingObjectColourChanged(DrawingObject object, int buffer, int color) {
                    List<DrawingObject> objects = getDrawingObjects();
                    int index = objects.indexOf(object);
                    // The colour goes into the drawing's own style entry for that buffer before
                    // the drawing is put back at its position and the list persisted.
                    object.styleConfig[buffer].colour = color;
                    objects.set(index, object);
                    saveDrawings(objects);
                    candlesGraphView.postInvalidate();
                }

                @Override
                public List<Integer> getIndicatorIndices(Class<?> klass) {
                    List<Integer> results = new ArrayList<Integer>();
                    List<Indicator> objects = getIndicators();
                    for (int i = 0; i < objects.size(); ++i) {
                        if (objects.get(i).getClass().equals(klass)) {
                            results.add(i);
                        }
                    }
                    return results;
                }

                @Override
                public void onChartColourChanged(int buffer, int color) {
                    // The main indicator is changed in place and passed to setIndicator, which
                    // updates both the model and the saved chart type.
                    Indicator indicator = chartModel.getMainIndicator();
                    indicator.bufferConfig[buffer].colour = color;
                    setIndicator(indicator);
                    candlesGraphView.postInvalidate();
                }

                @Override
                public boolean isModelReady() {
                    return chartModel.isReady();
                }

                @Override
                public List<Indicator> getIndicatorsOfClass(Class<?> klass) {
                    ArrayList<Indicator> results = new ArrayList<Indicator>();
                    List<Indicator> indicators = getIndicators();
                    // Like the index lookups above, only exact class matches are collected, in
                    // list order.
                    for (Indicator indicator : indicators) {
                        if (indicator.getClass().equals(klass)) {
                            results.add(indicator);
                        }
                    }
                    return results;
                }

                @Override
                public void onIndicatorHighlighted(boolean selected, int position) {
                    candlesGraphView.setHighlightedIndicator(selected, position);
                }

                @Override
                public List<DrawingObject> getDrawingObjectsOfClass(Class<?> klass) {
                    ArrayList<DrawingObject> results = new ArrayList<DrawingObject>();
                    List<DrawingObject> objects = getDrawingObjects();
                    for (DrawingObject object : objects) {
                        if (object.getClass().equals(klass)) {
                            results.add(object);
                        }
                    }
                    return results;
                }

                @Override
                public void onIndicatorFilterChanged(int filter) {
                    // The filter value is passed straight to the view; collapseGraph later resets
                    // it to -1.
                    candlesGraphView.setIndicatorFilter(filter);
                    candlesGraphView.postInvalidate();
                }

                @Override
                public void onIndicatorColourChanged(Indicator indicator, final int idx, final int color) {
                    List<Indicator> indicators = getIndicators();
                    // An indicator missing from the model's list is ignored, so no colour is
                    // stored for it.
                    int position = indicators.indexOf(indicator);
                    if (position < 0) {
                        return;
                    }
                    int newColor = color;
                    BufferConfig.DrawType drawType = indicator.bufferConfig[idx].drawType;
                    // Filled areas are drawn semi-transparent unless the transparent colour was picked
                    if (drawType == BufferConfig.DrawType.FILLING || drawType == null) {
                        if (color != ContextColors.getColor(activity, ColorPickerPopup.transparentColorId)) {
                            // A null draw type is treated like FILLING. Alpha 85 out of 255 keeps
                            // roughly a third of the opacity.
                            newColor = withAlpha(color, 85);
                        }
                    }
                    indicator.bufferConfig[idx].colour = newColor;
                    indicators.set(position, indicator);
                    saveIndicators(indicators);
                    candlesGraphView.postInvalidate();
                }

                @Override
                public View getButtonContainer() {
                    return chartComponents.getButtonContainer();
                }

                @Override
                public void onSelectionCleared() {
                    // Any drawing still being placed is dropped before the view's selection is
                    // cleared.
                    chartModel.removePendingDrawing();
                    candlesGraphView.clearDrawingSelection();
                }
            });
        }

        this.showPanelButton = this.chartComponents.getShowPanelButton();
        if (this.showPanelButton != null) {
            ThemeColors.applyTint(this.showPanelButton, R.attr.primary_text);
            this.showPanelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // With unsaved trading overrides the toggle first asks to discard them;
                    // confirming collapses an activated panel, or activates it and returns to
                    // motion mode, which expands it. Without overrides it simply toggles between
                    // expand and collapse.
                    if (chartComponents.getChartContainerHandler().hasOverrides()) {

                        chartComponents.getChartContainerHandler().createDiscardChangesDialog(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (view.isActivated()) {
                                    // Only layouts lacking the pencil or the fullscreen button
                                    // leave chart edit when the panel collapses.
                                    if (!hasPencilButton || !hasFullscreenButton) {
                                        endChartEdit();
                                    }
                                    view.setActivated(false);
                                    collapseGraph();
                                } else {
                                    view.setActivated(true);
                                    resetToMotionMode();
                                }

                            }
                        }, null).show();

                    } else{
                        if (view.isActivated()) {
                            view.setActivated(false);
                            if (!hasPencilButton || !hasFullscreenButton) {
                                endChartEdit();
                            }
                            collapseGraph();
                        } else {
                            view.setActivated(true);
                            expandGraph();
                        }
                    }
                }
            });
        }
        if (this.showPanelButton != null && graphOptionControl != null) {
            // Taps inside the chart: an indicator opens its editor only while the options first
            // row is visible, and returning false otherwise lets the view handle the tap. A
            // selected drawing always opens its editor, and the drawing list is saved.
            candlesGraphView.setOnSubpanelListener(new CandlesGraphView.OnSubpanelListener() {
                @Override
                public boolean onIndicatorClicked(Indicator indicator, int preferredSettings) {
                    if (chartComponents.getGraphOptionControl().isFirstRowVisible()) {
                        graphOptionControl.showIndicatorEditor(indicator, preferredSettings);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onDrawingSelected(DrawingObject object) {
                    graphOptionControl.showDrawingEditor(object);
                    saveDrawings(getDrawingObjects());
                    return true;
                }
            });
        }
        this.chartOptionsButton = chartComponents.getChartOptionsButton();
        if (this.chartOptionsButton != null) {
            ThemeColors.applyTint(this.chartOptionsButton, R.attr.primary_text);
            this.chartOptionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Same discard prompt as the panel toggle, except that confirming always ends
                    // chart edit when collapsing.
                    if (chartComponents.getChartContainerHandler().hasOverrides()) {
                        chartComponents.getChartContainerHandler().createDiscardChangesDialog(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (view.isActivated()) {
                                    endChartEdit();
                                    view.setActivated(false);
                                    collapseGraph();
                                } else {
                                    view.setActivated(true);
                                    resetToMotionMode();
                                }

                            }
                        }, null).show();
                    } else{
                        // Without overrides there are three outcomes. Active and in chart edit:
                        // leave chart edit and keep the button active. Active otherwise:
                        // deactivate and hide the first row. Inactive: activate and either return
                        // to motion mode from chart edit or show the default first row.
                        if (view.isActivated() && isInChartEdit()) {
                            endChartEdit();
                        } else if (view.isActivated()) {
                            view.setActivated(false);
                            chartComponents.getGraphOptionControl().hideFirstRow();
                        } else {
                            view.setActivated(true);
                            if (isInChartEdit()) {
                                resetToMotionMode();
                            } else {
                                chartComponents.getGraphOptionControl().showFirstRowDefault();
                            }
                        }
                    }
                }
            });
        }
    }

    public final void setupDrawingListeners() {
        // Starting to drag a drawing linked to a price signal (nonzero id) deletes that signal on
        // the server for the active account. priceSignalCanceling is set first, so another drag
        // start before the drag ends sends no second delete. On success the price signal listener
        // hears of it with the current instrument name; errors are only logged.
        candlesGraphView.setOnStartedModifyingDrawingListener(new CandlesGraphView.OnStartedModifyingDrawingListener() {
            @Override
            public void onStartedModifying(final DrawingObject object) {
                if (!object.priceSignalCanceling && object.priceSignalID != 0) {
                    object.priceSignalCanceling = true;
                    AppContainer appContainer = chartRequestsHandler.getAppContainer();
                    appContainer.getActiveClient().deletePriceSignal(appContainer.getActiveAccount().accountId(),
                            object.priceSignalID, new TradeFacade.Callback<List<ApiResponse>>() {
                                @Override
                                public void onSuccess(List<ApiResponse> apiResponses) {
                                    priceSignalInterface.onPriceSignalCanceled(object, getInstrument().getName());
                                }

                                @Override
                                public void onError(Exception exception) {
                                    Logger.e(exception, "Caught exception canceling price signal");
                                }
                            });
                }
            }
        });
        // When a drag ends the drawings are saved and the price-signal control is updated.
        candlesGraphView.setOnDoneModifyingDrawingListener(new CandlesGraphView.OnDoneModifyingDrawingListener() {
            @Override
            public void onDoneModifying(DrawingObject object) {
                if (graphOptionControl.isDrawingGutter() && graphOptionControl.isPagerVisible()) {
                    graphOptionControl.refreshSelectedIndex();
                }
                saveDrawings(getDrawingObjects());
                boolean didShowPriceSignal = false;
                // didShowPriceSignal is true only with an active account, a drawing type that
                // supports signals, signals already loaded and a drawing the options control can
                // track.
                if (graphOptionControl.getChartApplication().getActiveAccount() != null &&
                        object.supportsPriceSignal()
                        && graphOptionControl.getPriceSignalsLoaded()
                        && graphOptionControl.canTrackTrade(object)) {
                    didShowPriceSignal = true;
                }
                // A drawing whose signal was deleted at drag start either gets a new signal at its
                // new place or, if it can no longer be tracked, loses its id and hides the
                // control. Either way the flag is reset for the next drag.
                if (object.priceSignalCanceling) {
                    if (graphOptionControl.canTrackTrade(object)) {
                        graphOptionControl.postPriceSignal(object);
                    } else {
                        graphOptionControl.getRootView().findViewById(R.id.price_signal).setSelected(false);
                        graphOptionControl.getRootView().findViewById(R.id.price_signal).setVisibility(View.GONE);
                        object.priceSignalID = 0;
                    }
                    object.priceSignalCanceling = false;
                } else if (didShowPriceSignal && object.priceSignalID == 0){
                    graphOptionControl.getRootView().findViewById(R.id.price_signal).setSelected(false);
                    graphOptionControl.getRootView().findViewById(R.id.price_signal).setVisibility(View.VISIBLE);

                }else if (!didShowPriceSignal){
                    graphOptionControl.getRootView().findViewById(R.id.price_signal).setSelected(false);
                    graphOptionControl.getRootView().findViewById(R.id.price_signal).setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Rebuilds the chart from persisted settings, then applies the saved UI state if there is any.
     * The saved symbol name serves both as the instrument key and as the model title.
     */
    public void restoreState(Bundle savedState) {
        ChartInstance saved = this.getChartDataSource().getChartConfigInstance(1);
        String instrument = saved.getSymbolName();
        String modelString = saved.getSymbolName();
        ChartPersistence data = this.chartComponents.getChartPersistence();
        List<Indicator> indicators = data.getIndicators();
        if (indicators == null) {
            // With nothing persisted, the options control's default indicators are used and
            // written back, so the next restore finds them.
            indicators = this.graphOptionControl.getDefaultIndicators();
            data.setIndicators(indicators);
        }
        Indicator monitor = saved.getChartType();
        // A saved chart type whose first buffer colour is 0 is handed the activity through
        // passInContext before use.
        if (monitor != null && saved.getChartType().bufferConfig[0].colour == 0) {
            saved.getChartType().passInContext(activity);
        }
        this.setIndicators(indicators);
        this.applyInstrument(instrument);
        this.applyModelString(modelString);
        Granularity granularity = saved.getGranularity();
        // All interval buttons are unchecked before the saved granularity's ordinal is checked, so
        // only one stays checked. applyGranularity then refetches only if the model's granularity
        // differs.
        this.buttonRow.clearChecked();
        this.buttonRow.check(granularity.ordinal());
        this.applyGranularity(granularity);
        // saveIndicator only sets the model; the chart type is not written back to persistence
        // here.
        this.saveIndicator(saved.getChartType());
        synchronized (this.chartModel) {
            Instrument inst = this.chartModel.getInstrument();
            if (null != inst) {
                // Drawings are loaded for whatever instrument the model now holds, and skipped
                // while it has none.
                this.chartModel.setDrawings(data.getDrawingObjects(inst.getName()));
            }
        }
        boolean isEditing = false;
        if (savedState != null) {
            // Chart trading mode is restored by setting the view's mode directly and telling the
            // container to enter trading mode. isEditing then keeps the options button from being
            // activated at the end.
            if (savedState.containsKey("isInChartEdit") && savedState.getBoolean("isInChartEdit", false)) {
                this.candlesGraphView.chartMode = CandlesGraphView.ChartMode.CHART_TRADING;
                this.chartComponents.getChartContainerHandler().enterChartTradingMode();
                isEditing = true;
            }
            if (savedState.containsKey("isGraphFullScreen") && savedState.getBoolean("isGraphFullScreen", false)) {
                this.expandGraph();
            }
            // isInChartEdit reads the view mode set just above, so in chart edit the options are
            // deactivated and the options control hidden.
            if (isInChartEdit()) {
                deactivateChartOptions();
                graphOptionControl.setVisibility(View.GONE);
            }
            if (savedState.containsKey("PREVIOUS_IS_FULLSCREEN")) {
                wasFullscreen = savedState.getBoolean("PREVIOUS_IS_FULLSCREEN");
            }
        }
        // The options control restores its own state even when savedState is null.
        graphOptionControl.restoreState(savedState);
        // The options button lights up only in the two-button layout, outside edit, and with the
        // first row showing.
        if (graphOptionControl.isFirstRowVisible() && !isEditing && hasPencilButton && hasFullscreenButton) {
            chartOptionsButton.setActivated(true);
        }
    }

    /**
     * Clears the active look of whichever button opens the options: the options button in the
     * two-button layout, or the panel toggle when only the pencil button exists. With no pencil
     * button nothing changes.
     */
    public final void deactivateChartOptions(){
        if (hasPencilButton && hasFullscreenButton) {
            chartOptionsButton.setActivated(false);
        } else if (hasPencilButton) {
            showPanelButton.setActivated(false);
        }
    }

    /**
     * The isGraphFullScreen value written last is the one the bundle keeps. It is true while the
     * panel is active, and also when the panel is inactive but the chart is in edit within a
     * layout lacking the pencil or the fullscreen button.
     */
    public void saveState(Bundle outState) {
        try {
            outState.putBoolean("isGraphFullScreen", showPanelButton.isActivated());
            if (isInChartEdit()) {
                outState.putBoolean("isInChartEdit", true);
            }
            boolean isGraphFullScreen = true;
            if (!isPanelActive()) {
                if (isInChartEdit() && !(hasPencilButton && hasFullscreenButton)) {
                    isGraphFullScreen = true;
                } else {
                    isGraphFullScreen = false;
                }
            }
            outState.putBoolean("isGraphFullScreen", isGraphFullScreen);
            outState.putBoolean("PREVIOUS_IS_FULLSCREEN", wasFullscreen);
            graphOptionControl.saveState(outState);
        } catch (Exception e) {
            Logger.e(e,"Caught exception saving state");
        }
    }

    /**
     * Re-applying the model's own indicators restarts order and trade fetches for any OpenOrders
     * or OpenTrades indicators.
     */
    public final void refreshIndicators() {
        List<Indicator> indicators = getIndicators();
        setIndicators(indicators);
    }

    /**
     * Returns the model's drawing list read under its lock, or a new empty list when there is no
     * model or the model has none. Callers change this list and hand it back through saveDrawings.
     */
    public List<DrawingObject> getDrawingObjects() {
        List<DrawingObject> drawingObjects = null;
        if (null != chartModel) {
            synchronized (chartModel) {
                drawingObjects = chartModel.getDrawings();
            }
        }
        if (drawingObjects == null) {
            drawingObjects = new ArrayList<DrawingObject>();
        }
        return drawingObjects;
    }

    /**
     * Intervals of at least Granularity.D's seconds show the date with year, those of at least
     * Granularity.M1's seconds drop the seconds, and shorter ones keep seconds.
     */
    public final String getDateFormat(Granularity granularity) {
        int value = granularity.getSeconds();
        String dateFormat = "MMM d HH:mm:ss";
        if (value >= Granularity.D.getSeconds()) {
            dateFormat = "MMM d, yyyy";
        } else if (value >= Granularity.M1.getSeconds()) {
            dateFormat = "MMM d HH:mm";
        }
        return dateFormat;
    }

    /**
     * Replaces the top byte of an ARGB colour with alpha, keeping only alpha's low 8 bits.
     * Example: withAlpha(0xFF3366CC, 85) shifts 85 (0x55) to 0x55000000, keeps 0x003366CC and
     * returns 0x553366CC.
     */
    public static int withAlpha(int color, int alpha) {
        return (alpha << 24 & 0xFF000000) | (color & 0x00FFFFFF);
    }

    /**
     * Sets the title under the model lock only; saveModelString is the variant that also persists
     * it.
     */
    public final void applyModelString(String modelString) {
        synchronized (chartModel) {
            chartModel.setTitle(modelString);
        }
    }

    /**
     * Records the granularity as last used every time, but updates the model, refetches candles
     * and refreshes the order book only when it differs from the model's. The calls inside lock
     * the model again, which Java allows because monitors are reentrant.
     */
    public final void applyGranularity(Granularity gran) {
        chartComponents.setLastUsedGraphGranularity(gran);
        String dateFormat = getDateFormat(gran);
        synchronized (chartModel) {
            if (chartModel.getGranularity() != gran) {
                updateGranularity(gran, dateFormat);
                refreshOrderBook();
            }
        }
    }

    /**
     * Does nothing when the key names no known instrument. If drawings are saved for it and an
     * account is active, the account's quotes are fetched in the background to link saved drawings
     * to existing price signals. Separately, under the model lock, the chart switches instrument
     * when the name differs.
     */
    public final void applyInstrument(final String instrumentKey) {
        final Instrument instrument = chartRequestsHandler.findInstrument(instrumentKey);
        if (instrument == null) {
            return;
        }
        final List<DrawingObject> savedDrawings = this.getChartDataSource().getDrawingObjects(instrument.getName());
        if (savedDrawings != null && savedDrawings.size() != 0) {
            if(graphOptionControl.getChartApplication().getActiveAccount() != null) {
                graphOptionControl.getChartApplication().getActiveClient().fetchQuotes
                        (graphOptionControl.getChartApplication().getActiveAccount().accountId(),
                                new TradeFacade.Callback<List<ApiResponse>>() {
                                    @Override
                                    public void onSuccess(List<ApiResponse> apiResponses) {
                                        // An empty response leaves every saved drawing unlinked.
                                        if (apiResponses.size() == 0){
                                            return;
                                        }
                                        // Link saved drawings to existing price signals whose levels match the drawing's points
                                        for (DrawingObject savedObject : savedDrawings) {
                                            // Horizontal drawings: a signal matches when its
                                            // levels hold keys at the first point's x divided by
                                            // 1000 and one more, both priced at the point's y. For
                                            // example, a point at x = 7000 and y = 1.25 needs
                                            // levels {7: 1.25, 8: 1.25}.
                                            if (savedObject instanceof HorizontalRay ||
                                                    savedObject instanceof HorizontalTrendline) {
                                                for (int i = 0; i < apiResponses.size(); i++) {
                                                    if (apiResponses.get(i) instanceof PriceSignal) {
                                                        PriceSignal priceSignal = (PriceSignal)
                                                                apiResponses.get(i);
                                                        if (priceSignal.getLevels().indexOfKey(savedObject
                                                                .chartPoints.get(0).getX()/1000) >= 0 &&
                                                                priceSignal.getLevels()
                                                                        .indexOfKey(savedObject.chartPoints
                                                                                .get(0).getX() / 1000
                                                                                + 1) >= 0) {
                                                            long firstTimex = savedObject
                                                                    .chartPoints.get(0).getX() / 1000;
                                                            long secondTimex = savedObject
                                                                    .chartPoints.get(0).getX() / 1000
                                                                    + 1;
                                                            double firstPricey = savedObject.
                                                                    chartPoints.get(0).getY();
                                                            double secondPricey = savedObject.
                                                                    chartPoints.get(0).getY();
                                                            double firstPrice = priceSignal
                                                                    .getLevels()
                                                                    .get(firstTimex).doubleValue();
                                                            double secondPrice =
                                                                    priceSignal.getLevels()
                                                                    .get(secondTimex).doubleValue();
                                                            if (firstPricey == firstPrice &&
                                                                    secondPricey == secondPrice) {
                                                                // On a match the drawing takes the signal's id and
                                                                // the chart is switched again with the saved list,
                                                                // so the linked drawings replace the model's. The
                                                                // break keeps only the first matching signal for
                                                                // this drawing.
                                                                savedObject.priceSignalID =
                                                                        apiResponses.get(i).getId();
                                                                Instrument oldInstrument =
                                                                        chartModel.getInstrument();
                                                                List<DrawingObject> oldObjects =
                                                                        chartModel.getDrawings();
                                                                switchInstrument(oldInstrument,
                                                                        instrument, oldObjects,
                                                                        savedDrawings);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Other drawings: levels must hold keys at both
                                                // points' x divided by 1000. The smaller key is
                                                // compared with its own point's y and the larger
                                                // with the other's; points (9000, 1.30) and (4000,
                                                // 1.10) give keys 4 and 9, matched against 1.10 and
                                                // 1.30.
                                                for (int i = 0; i < apiResponses.size(); i++) {
                                                    if (apiResponses.get(i) instanceof PriceSignal) {
                                                        PriceSignal responseObject = (PriceSignal)
                                                                apiResponses.get(i);
                                                        if (responseObject.getLevels()
                                                                .indexOfKey(savedObject.chartPoints
                                                                        .get(0).getX() / 1000) >= 0 &&
                                                                responseObject.getLevels()
                                                                        .indexOfKey(savedObject
                                                                                .chartPoints.get(1)
                                                                                .getX() / 1000) >= 0) {
                                                            long firstXValue;
                                                            long secondXValue;
                                                            double firstYValue;
                                                            double secondYValue;
                                                            double firstPrice;
                                                            double secondPrice;
                                                            if (savedObject.chartPoints.get(0).getX()
                                                                    / 1000 <
                                                                    savedObject.chartPoints
                                                                            .get(1).getX() / 1000) {
                                                                firstXValue = savedObject.
                                                                        chartPoints.get(0).getX()
                                                                        / 1000;
                                                                secondXValue = savedObject.
                                                                        chartPoints.get(1).getX()
                                                                        / 1000;
                                                                firstYValue = savedObject.
                                                                        chartPoints.get(0).getY();
                                                                secondYValue = savedObject.
                                                                        chartPoints.get(1).getY();
                                                                firstPrice = responseObject.
                                                                        getLevels()
                                                                        .get(firstXValue)
                                                                        .doubleValue();
                                                                secondPrice = responseObject.
                                                                        getLevels()
                                                                        .get(secondXValue)
                                                                        .doubleValue();
                                                            } else {
                                                                firstXValue =
                                                                        savedObject.chartPoints.
                                                                                get(1).getX() /
                                                                                1000;
                                                                secondXValue =
                                                                        savedObject.chartPoints
                                                                                .get(0).getX() /
                                                                        1000;
                                                                firstYValue =
                                                                        savedObject.chartPoints.get(1).getY();
                                                                secondYValue = savedObject.
                                                                        chartPoints.get(0).getY();
                                                                firstPrice = responseObject.
                                                                        getLevels()
                                                                        .get(firstXValue)
                                                                        .doubleValue();
                                                                secondPrice = responseObject
                                                                        .getLevels()
                                                                        .get(secondXValue)
                                                                        .doubleValue();
                                                            }
                                                            if (firstYValue == firstPrice &&
                                                                    secondYValue == secondPrice) {
                                                                savedObject.priceSignalID =
                                                                        apiResponses.get(i).getId();
                                                                Instrument oldInstrument =
                                                                        chartModel.getInstrument();
                                                                List<DrawingObject> oldObjects =
                                                                        chartModel.getDrawings();
                                                                switchInstrument(oldInstrument,
                                                                        instrument, oldObjects,
                                                                        savedDrawings);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(final Exception e) {
                                        // Failing to load signals hides the price-signal control
                                        // and marks signals as not loaded, which keeps
                                        // onDoneModifying from offering it.
                                        Logger.e(e, "Caught exception getting price signals");
                                        graphOptionControl.getRootView().findViewById
                                                (R.id.price_signal).setVisibility(View.GONE);
                                        graphOptionControl.setPriceSignalsLoaded(false);
                                    }
                                });
            }
        }
        // Names are compared ignoring case, so a key differing only in case causes no switch.
        // Chart edit ends before the switch; with overrides this waits for the discard dialog, and
        // only its confirming button switches.
        synchronized (chartModel) {
            final Instrument currentInstrument = this.chartModel.getInstrument();
            final List<DrawingObject> currentDrawings = this.chartModel.getDrawings();
            if (currentInstrument == null || !currentInstrument.getName().equalsIgnoreCase
                    (instrument.getName())) {
                if (this.chartComponents.getChartContainerHandler().hasOverrides()) {

                    this.chartComponents.getChartContainerHandler()
                            .createDiscardChangesDialog(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    endChartEdit();
                                    switchInstrument(currentInstrument, instrument,
                                            currentDrawings, savedDrawings);

                                }
                            }, null).show();
                } else {
                    endChartEdit();
                    switchInstrument(currentInstrument, instrument, currentDrawings, savedDrawings);
                }
            }
            // The order book is refreshed whether or not the instrument changed.
            refreshOrderBook();
        }
    }

    /**
     * Captures whether the panel is expanded, for syncPanel to restore after trading mode ends.
     */
    public final void rememberFullscreen() {
        wasFullscreen = isPanelActive();
    }

    /**
     * Brings the panel back to the remembered state, acting only when the current state differs.
     */
    public final void syncPanel() {
        if (wasFullscreen) {
            if (!isPanelActive()) {
                expandGraph();
            }
        } else if (isPanelActive()) {
            collapseGraph();
        }
    }

    /**
     * In layouts lacking the pencil or the fullscreen button, the panel state is remembered and
     * the chart expanded first. The options control is hidden and its button deactivated before
     * the handler switches to trading mode and refreshes.
     */
    public void openTradingMode() {
        if (!hasPencilButton || !hasFullscreenButton) {
            rememberFullscreen();
            expandGraph();
        }
        graphOptionControl.setVisibility(View.GONE);
        deactivateChartOptions();
        chartRequestsHandler.setTradingMode(true);
        chartComponents.getChartContainerHandler().refreshViews();
    }

    /**
     * Reads the panel toggle from the chart components, so the layout must have one.
     */
    public boolean isPanelActive() {
        return chartComponents.getShowPanelButton().isActivated();
    }

    /**
     * With autoShowFirstRow the options first row opens unless in chart edit; otherwise the
     * options button is animated into view. The handler is then told and the panel toggle
     * activated.
     */
    public final void expandGraph() {
        if (autoShowFirstRow) {
            if (!isInChartEdit()) {
                graphOptionControl.showFirstRowPanel(true);
            }
        } else {
            animateView(this.activity, this.chartComponents.getChartOptionsButton(),
                    R.anim.scale_show, View.VISIBLE);
        }
        chartRequestsHandler.setGraphExpanded(true);
        showPanelButton.setActivated(true);
        chartComponents.getChartContainerHandler().onPanelToggled();

    }

    /**
     * The visibility in viewAction is applied only when the animation ends, so a view being hidden
     * stays visible while the animation plays.
     */
    public final void animateView(final Context context, final View view,
                             final int anim, final int viewAction) {
        final Animation animation = AnimationUtils.loadAnimation(context, anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(viewAction);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Ends any drawing in progress and the selection, hides the options, resets the indicator
     * filter to -1, and saves the current drawings under the instrument's name before the handler
     * hears that the graph collapsed.
     */
    public final void collapseGraph() {
        chartModel.removePendingDrawing();
        candlesGraphView.clearDrawingSelection();
        if (graphOptionControl.isDrawingGutter()) {
            graphOptionControl.refreshSelectedIndex();
        }
        if (chartOptionsButton != null) {
            chartOptionsButton.setActivated(false);
        }
        showPanelButton.setActivated(false);
        graphOptionControl.hideFirstRow();
        if (!autoShowFirstRow) {
            animateView(activity, chartComponents.getChartOptionsButton(),
                            R.anim.scale_hide, View.GONE);
        }
        chartRequestsHandler.setGraphExpanded(false);
        chartComponents.getCandlesGraphView().setIndicatorFilter(-1);
        chartComponents.getShowPanelButton().setActivated(false);
        if (chartModel.getInstrument() != null && chartModel.getInstrument().getName() != null) {
            chartComponents.getChartPersistence().setDrawingObjects(chartModel.getInstrument().getName(), 
                chartModel.getDrawings());
        }
        chartRequestsHandler.onGraphCollapsed();
        chartComponents.getChartContainerHandler().onPanelToggled();
    }

    /**
     * Sets the main indicator in the model and persists it as the chart type; saveIndicator alone
     * only touches the model.
     */
    public void setIndicator(Indicator indicator) {
        saveIndicator(indicator);
        getChartDataSource().setChartType(1, indicator);
    }

    public void saveIndicator(Indicator indicator) {
        synchronized (chartModel) {
            chartModel.setMainIndicator(indicator);
        }
    }

    /**
     * Same fallback as getDrawingObjects: the model's list, or a new empty one.
     */
    public List<Indicator> getIndicators() {
        List<Indicator> indicators = null;
        if (null != chartModel) {
            synchronized (chartModel) {
                indicators = chartModel.getIndicators();
            }
        }
        if (indicators == null) {
            indicators = new ArrayList<Indicator>();
        }
        return indicators;
    }

    /**
     * Uses the current time and no candles, so refreshOrderBookAt prefetches rather than asking
     * for a snapshot.
     */
    public final void refreshOrderBook() {
        long timestamp = new Date().getTime();
        refreshOrderBookAt(timestamp, null, null);
    }

    /**
     * Does nothing without an instrument. The view's order book drawing is enabled exactly when
     * some indicator is an OrderBook, and only then is data requested: a snapshot for the given
     * candles and granularity when candles are passed, else a prefetch for the instrument at
     * timestamp.
     */
    public final void refreshOrderBookAt(long timestamp, Granularity granularity,
                                    ArrayList<Candle> candles) {
        Instrument instrument = getInstrument();
        if (instrument == null) {
            return;
        }
        boolean enabled = false;
        List<Indicator> indicators = chartModel.getIndicators();
        for (Indicator indicator : indicators) {
            if (indicator instanceof OrderBook) {
                enabled = true;
            }
        }
        this.candlesGraphView.setOrderBookEnabled(enabled);
        if (!enabled) {
            return;
        }
        if (null != candles) {
            ((MainApplication) this.graphOptionControl.getChartApplication()).getNotificationManager().requestSnapshotAsync(instrument.getName(), timestamp, granularity, candles);
        } else {
            ((MainApplication) this.graphOptionControl.getChartApplication()).getNotificationManager().prefetch(instrument.getName(), timestamp);
        }
    }

    /**
     * Applies the granularity and persists it; the interval buttons call this.
     */
    public final void setGranularity(Granularity granularity) {
        applyGranularity(granularity);
        getChartDataSource().setGranularity(1, granularity);
    }


    /**
     * Updates the model's drawings and persists them under the current instrument's name in one
     * locked step, so the model must already have an instrument.
     */
    public void saveDrawings(List<DrawingObject> drawings) {
        synchronized (chartModel) {
            chartModel.setDrawings(drawings);
            getChartDataSource().setDrawingObjects(chartModel.getInstrument().getName(), drawings);
        }
    }


    /**
     * The model is updated first, which restarts order and trade fetches as needed, then the list
     * is persisted.
     */
    public void saveIndicators(List<Indicator> indicators) {
        setIndicators(indicators);
        getChartDataSource().setIndicators(indicators);
    }


    /**
     * Sets the title and persists the same string as the chart's instrument entry.
     */
    public void saveModelString(String modelString) {
        applyModelString(modelString);
        getChartDataSource().setInstrument(1, modelString);
    }

    /**
     * When the view enters crosshair mode the model gets the timestamp of the current candle;
     * other modes are ignored.
     */
    public CandlesGraphView.OnChartModeListener chartModeListener = new CandlesGraphView.OnChartModeListener() {
        @Override
        public void onChartModeChanged(CandlesGraphView.ChartMode mode) {
            if (CandlesGraphView.ChartMode.CROSSHAIR == mode) {
                long timestamp = candlesGraphView.getCurrentCandleTimestamp();
                chartModel.setCrosshairTimestamp(timestamp);
            }
        }
    };

    /**
     * A no-op outside chart edit. The handler exits trading, the view returns to motion mode,
     * layouts lacking either button restore the remembered panel state, and the options button is
     * reactivated if the first row is still showing.
     */
    public void endChartEdit() {
        if (!isInChartEdit()) {
            return;
        }
        ChartTradingCallbacks tradingHandler = this.chartComponents.getChartContainerHandler();
        tradingHandler.exitChartTrading(false);
        candlesGraphView.setMotionMode();
        if (!hasPencilButton || !hasFullscreenButton) {
            syncPanel();
        }
        if (chartComponents.getGraphOptionControl().isFirstRowVisible()) {
            if (chartOptionsButton != null) {
                chartOptionsButton.setActivated(true);
            }
        }
        tradingHandler.refreshViews();
    }

    /**
     * Requests candles only while watching and when the model has an instrument, granularity and
     * alignment. The request parameters are copied under the lock so the network call runs without
     * holding it.
     */
    public void watchCandles() {
        if (!watching.get()) {
            return;
        }
        if (chartModel == null) {
            return;
        }
        final Granularity granularity;
        final String instrumentName;
        final int candles;
        final boolean disregardCurrentCandle;
        final DailyAlignment alignment;
        synchronized (chartModel) {
            if (chartModel.getInstrument() == null) {
                return;
            }
            instrumentName = chartModel.getInstrument().getName();
            granularity = chartModel.getGranularity();
            candles = chartModel.getMaxCandles();
            alignment = chartModel.getAlignment();
            disregardCurrentCandle = !chartModel.includesCurrentCandle();
        }
        if (instrumentName == null || granularity == null || alignment == null) {
            return;
        }
        chartRequestsHandler.getAppContainer().getActiveClient().fetchCandles(chartRequestsHandler.getAppContainer().getActiveAccount().accountId(),
                "CandlesGraphController#WatchCandles",
                instrumentName,
                granularity,
                alignment,
                candles, disregardCurrentCandle,
                new TradeFacade.Callback<List<Candle>>() {
                    @Override
                    public void onSuccess(List<Candle> candles) {
                        // Results are dropped once the activity is finishing or destroyed, and
                        // also when the instrument has changed since the request, so late candles
                        // never land on another chart.
                        if (isActivityGone(activity)) {
                            return;
                        }
                        if (instrumentName.equals(getInstrument().getName()) && null != candles) {
                            int historySizedCandles = 0;
                            boolean hasHistoricCandles = false;
                            synchronized (chartModel) {
                                chartModel.appendCandles(candles);
                                historySizedCandles = chartModel.getCandleCount();
                                hasHistoricCandles = chartModel.hasHistoricCandles();
                            }
                            candlesGraphView.postInvalidate();

                            // Once more than 20 candles are present, some of them historic, the
                            // options control is marked as having prices, but only while its pager
                            // is visible, and its badge counts refresh.
                            if (graphOptionControl != null
                                    && historySizedCandles > 20
                                    && hasHistoricCandles
                                    && !graphOptionControl.getPricesLoaded()
                                    && graphOptionControl.isPagerVisible()) {
                                graphOptionControl.setPricesLoaded(true);
                                graphOptionControl.refreshBadgeCounts();
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A failure is only logged, with the instrument, granularity and candle
                        // count read from the model at that moment.
                        String dialogInstrumentName = null;
                        String gran = null;
                        int candleCount = 0;
                        synchronized (chartModel) {
                            dialogInstrumentName = chartModel.getInstrument().getName();
                            gran = chartModel.getGranularity().toString();
                            candleCount = chartModel.getMaxCandles();
                        }
                        Logger.warn("no bars for %s, %s, %s", dialogInstrumentName,
                                gran, candleCount);
                    }
                });
    }

    /**
     * Chart edit means the view is in CHART_TRADING mode.
     */
    public boolean isInChartEdit() {
        return (this.candlesGraphView.getChartMode() == CandlesGraphView.ChartMode.CHART_TRADING);
    }

    public Instrument getInstrument() {
        synchronized (this.chartModel) {
            return this.chartModel.getInstrument();
        }
    }

    /** The chart's instrument name, or null before one is set. */
    public String getSymbol() {
        Instrument instrument = getInstrument();
        return instrument == null ? null : instrument.getName();
    }

    /**
     * Fetches orders for the active account, ignoring the response if the active account changed
     * meanwhile. If the view's selected trade is an order missing from the new list, chart edit
     * ends and the handler hears that it closed.
     */
    public final void watchOrders() {
        final String accountId = this.chartRequestsHandler.getAppContainer().getActiveAccount().accountId();
        this.chartRequestsHandler.getAppContainer().getActiveClient().fetchOrders("CandlesGraphController#WatchOrders",
                accountId, new TradeFacade.Callback<TradeList<Order>>() {
                    @Override
                    public void onSuccess(TradeList<Order> orders) {
                        if (accountId.equals(chartRequestsHandler.getAppContainer().getActiveAccount().accountId())) {
                            chartModel.setOrders(orders);
                            AbstractTrade chartTrade =
                                    candlesGraphView.getSelectedTrade();
                            if (chartTrade instanceof Order) {
                                TradeList<Order> updatedOrders = orders;
                                Order refreshed = updatedOrders.get(chartTrade.getTradeId());
                                if (refreshed == null) {
                                    endChartEdit();
                                    chartRequestsHandler.onTradeClosed(String.valueOf(chartTrade.getTradeId()));
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        Logger.e(exception, "Error callback from watchOrders");
                    }
                });
    }

    /**
     * Same flow as watchOrders for open trades: the model takes the new list, and a selected trade
     * missing from it ends chart edit and is reported closed.
     */
    public final void watchTrades() {
        final FxAccount currentAccount =
                chartRequestsHandler.getAppContainer().getActiveAccount();
        final String accountId = currentAccount.accountId();
        this.chartRequestsHandler.getAppContainer().getActiveClient().fetchTrades("CandlesGraphController#WatchTrades", accountId,
                new TradeFacade.Callback<TradeList<Trade>>() {
                    @Override
                    public void onSuccess(TradeList<Trade> trades) {
                        if (accountId.equals(chartRequestsHandler.getAppContainer().getActiveAccount().accountId())) {
                            chartModel.setTrades(trades);
                            AbstractTrade chartTrade =
                                    candlesGraphView.getSelectedTrade();
                            if (chartTrade instanceof Trade) {
                                TradeList<Trade> updatedTrades = trades;
                                Trade refreshed =
                                        updatedTrades.get(chartTrade.getTradeId());
                                if (refreshed == null) {
                                    endChartEdit();
                                    chartRequestsHandler.onTradeClosed(String.valueOf(chartTrade.getTradeId()));
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.e(e, "Error callback from watchTrades");
                    }
                });
    }

    public ChartPersistence getChartDataSource() {
        return this.chartComponents.getChartPersistence();
    }

    /**
     * Clears the fetches by the same tag strings that watchCandles, watchTrades and watchOrders
     * pass, so the tags must stay in step. Does nothing without an active client.
     */
    public void stopWatching() {
        TradeFacade facade = this.chartRequestsHandler.getAppContainer().getActiveClient();
        if (facade == null) {
            return;
        }
        facade.clearCache("CandlesGraphController#WatchCandles");
        facade.clearInstrumentCache("CandlesGraphController#WatchTrades");
        facade.clearOrders("CandlesGraphController#WatchOrders");
    }

    /**
     * Stores both alignment values under the lock, then refetches candles, which only happens
     * while watching.
     */
    public void setAlignment(boolean alignFirst, DailyAlignment alignMent) {
        synchronized (this.chartModel) {
            chartModel.setAlignFirst(alignFirst);
            chartModel.setAlignment(alignMent);
        }
        this.watchCandles();
        this.candlesGraphView .postInvalidate();
    }

    /**
     * Stores the list, then starts one order or trade fetch per OpenOrders or OpenTrades
     * indicator, so two OpenOrders indicators fetch twice. A null list is still stored in the
     * model.
     */
    public void setIndicators(List<Indicator> indicators) {
        synchronized (chartModel) {
            chartModel.setIndicators(indicators);
        }
        if (null != indicators) {
            for (Indicator indicator : indicators) {
                if (indicator instanceof OpenOrders) {
                    watchOrders();
                } else if (indicator instanceof OpenTrades) {
                    watchTrades();
                }
            }
        }
    }

    /**
     * The flag is set before fetching, because watchCandles returns early while it is false.
     */
    public void resumeWatching() {
        this.watching.set(true);
        watchCandles();
        refreshIndicators();
    }

    /**
     * Clears the flag, drops the tagged fetches and hides the options pager; the pager step is
     * skipped when there is no panel toggle.
     */
    public void pauseWatching() {
        this.watching.set(false);
        stopWatching();
        if (showPanelButton != null) {
            graphOptionControl.hidePager(false);
        }
    }

    /**
     * The view mode is set to MOTION before expandGraph, which checks chart edit, so the first row
     * can open when autoShowFirstRow is set.
     */
    public final void resetToMotionMode() {
        ChartTradingCallbacks tradingHandler = this.chartComponents.getChartContainerHandler();
        if (isInChartEdit()) {
            tradingHandler.setEditing(false);
        }
        this.chartComponents.getGraphOptionControl().showFirstRowPanel(false);
        this.candlesGraphView.chartMode = CandlesGraphView.ChartMode.MOTION;
        expandGraph();
        this.candlesGraphView.invalidate();
    }

    /**
     * The model gets the granularity first, so watchCandles reads the new value.
     */
    public final void updateGranularity(Granularity gran, String dateFormat) {
        chartModel.setGranularity(gran, dateFormat);
        candlesGraphView.postInvalidate();
        watchCandles();
    }

    /**
     * Puts the new instrument and drawings into the model, persists the previous drawings under
     * the previous name when both exist, refetches candles and resets the view. Trade painter
     * precision is the scale of the display precision without trailing zeros: 0.00010 becomes
     * 0.0001, scale 4.
     */
    public final void switchInstrument(final Instrument oldInstrument, final Instrument instrument, final List<DrawingObject> oldObjects, final List<DrawingObject> newObjects) {
        chartModel.setInstrument(instrument);
        chartModel.setDrawings(newObjects);
        if (oldInstrument != null && oldObjects != null) {
            this.getChartDataSource().setDrawingObjects(oldInstrument.getName(), oldObjects);
        }
        this.chartComponents.getChartContainerHandler().onInstrumentChanged(instrument);
        watchCandles();
        instrumentTextView.setText(instrument.getDisplayName());
        candlesGraphView.setTradePainterPrecision(instrument.
                getDisplayPrecision().stripTrailingZeros().scale());
        candlesGraphView.clearDrawingSelection();
        candlesGraphView.resetScale();
        candlesGraphView.postInvalidate();
        graphOptionControl.refreshChartSelection();
    }

    /**
     * The options control builds whichever drawing type is selected, and addDrawing adds and
     * selects it.
     */
    public void addNewDrawing() {
        addDrawing(graphOptionControl.createSelectedDrawing());
    }

    /**
     * A drawing placed through the drawing overlay: it is added to the chart, and the activity,
     * when it listens to the chart (ChartInterface), hears of it with the chart's instrument.
     */
    public void onDrawingAdded() {
        addNewDrawing();
        List<DrawingObject> drawings = getDrawingObjects();
        if (activity instanceof ChartInterface) {
            ((ChartInterface) activity).onDrawingAdded(drawings.get(drawings.size() - 1), getInstrument().getName());
        }
    }

    /**
     * Appends the drawing and selects it: with three drawings it lands at index 3, which the view
     * takes as its current object before entering drawing mode.
     */
    public final void addDrawing(DrawingObject drawing) {
        List<DrawingObject> drawings = getDrawingObjects();
        drawings.add(drawing);
        int selectedIndex = drawings.size() - 1;
        saveDrawings(drawings);
        candlesGraphView.setDrawingObject(selectedIndex);
        candlesGraphView.setDrawingMode();
        candlesGraphView.postInvalidate();
    }

    /**
     * Builds an AverageCandleStick by reflection, printing the stack trace and returning null if
     * it cannot be created.
     */
    public static Indicator createDefaultChartIndicator() {
        try {
            return AverageCandleStick.class.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Treats a null activity the same as a finishing or destroyed one, so late callbacks can bail
     * out.
     */
    public static boolean isActivityGone(FragmentActivity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Applies the instrument and persists the key, even when applyInstrument found no instrument
     * for it.
     */
    public void saveInstrument(String instrumentKey) {
        applyInstrument(instrumentKey);
        getChartDataSource().setInstrument(1, instrumentKey);
    }

    /**
     * The handler starts modifying before the view takes the trade's values for the active
     * account, then shows the trade's details and refreshes.
     */
    @Override
    public void onModifyTrade(AbstractTrade trade) {
        ChartTradingCallbacks tradingHandler = this.chartComponents.getChartContainerHandler();
        tradingHandler.startModifying(trade);
        candlesGraphView.setModifyState(true);
        candlesGraphView.setChartTradingValues(trade, chartRequestsHandler.getAppContainer().getActiveAccount());
        tradingHandler.showTradeDetails(trade);
        tradingHandler.refreshViews();
    }

    /**
     * Back is consumed in chart edit (discard prompt with overrides, else closing a visible
     * drawing overlay, else leaving edit) or when the panel is expanded (collapse). Otherwise
     * false lets the caller handle it.
     */
    @Override
    public boolean onBackPressed() {
        if (isInChartEdit()) {
            if (chartComponents.getChartContainerHandler().hasOverrides()) {
                chartComponents.getChartContainerHandler().createDiscardChangesDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endChartEdit();
                    }
                }, null).show();
            } else if (chartComponents.getDrawingOverlayLayout().getVisibility() == View.VISIBLE) {
                chartComponents.hideOverlayQuickly();
            } else {
                endChartEdit();
            }
            return true;
        }
        if (isPanelActive()) {
            collapseGraph();
            return true;
        }
        return false;
    }

    /**
     * The handler closes or cancels the trade; chart edit ends only on success, and errors are
     * ignored here.
     */
    @Override
    public void onCloseTrade(AbstractTrade trade) {
        chartComponents.getChartContainerHandler().closeOrCancel(trade, new TradeFacade.Callback() {
            @Override
            public void onSuccess(Object result) {
                endChartEdit();
            }

            @Override
            public void onError(Exception exception) {
            }
        });
    }

    /**
     * With overrides, the tapped trades replace the selection only after the discard prompt is
     * confirmed, and the selection is then shown. Without overrides the selection is replaced
     * directly.
     */
    @Override
    public void onTradesSelected(final List<AbstractTrade> trades) {
        if (chartComponents.getChartContainerHandler().hasOverrides()) {
            chartComponents.getChartContainerHandler().createDiscardChangesDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    chartComponents.getChartContainerHandler().clearSelectedTrades();
                    candlesGraphView.onTradesTapped(trades);
                    chartComponents.getChartContainerHandler().showSelectedTrades();
                }
            }, null).show();
        } else {
            chartComponents.getChartContainerHandler().clearSelectedTrades();
            candlesGraphView.onTradesTapped(trades);
        }
    }
}
