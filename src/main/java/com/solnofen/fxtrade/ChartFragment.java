/*
 * Runs one candle chart with on-chart trading. The user opens a market or limit order from the
 * quote panel, or modifies a selected trade or order, by dragging the quote, take-profit,
 * stop-loss, guaranteed-stop and trailing-stop levels and by typing units. Each drag or edit
 * callback stores its level in a field, raises that level's overridden flag and calls
 * validateInputs, which recolours the submit button. submitOrder and submitModification build an
 * OrderRequest from the overridden values, or from RiskRule defaults and the existing trade, check
 * it with validateRequest, and hand it to a TradeOrderStrategy built from the current factory. The
 * inMarketOrderFlow and inModifyingFlow flags decide which strategy getOrderHandler builds and
 * what exitChartTrading tears down. setActive pairs registerListeners with unregisterListeners
 * around pause and resume, and onSaveInstanceState and onActivityCreated carry the flags and
 * levels through recreation under the same bundle keys.
 */
package com.solnofen.fxtrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solnofen.fxtrade.lib.BackPressHandler;
import com.solnofen.fxtrade.lib.candlesui.CandlesGraphView;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;
import com.solnofen.fxtrade.lib.graphs.GraphOptionControl;
import com.solnofen.fxtrade.lib.graphs.customviews.CombinedChartComponents;
import com.solnofen.fxtrade.lib.graphs.indicators.OpenTrades;
import com.solnofen.fxtrade.lib.ui.TrackedFieldLayout;
import com.solnofen.fxtrade.news.AllNewsFragment;
import com.solnofen.fxtrade.sdk.AbstractTrade;
import com.solnofen.fxtrade.sdk.Candle;
import com.solnofen.fxtrade.sdk.CloseTradeResponse;
import com.solnofen.fxtrade.sdk.DailyAlignment;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.GslMode;
import com.solnofen.fxtrade.sdk.GslMutability;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.StopLoss;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradingSide;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import javax.annotation.Nullable;

import unnamed.ActiveStateListener;
import unnamed.ActivityStateChecker;
import unnamed.Analytics;
import unnamed.BaseFragment;
import unnamed.BlockingResult;
import com.solnofen.fxtrade.lib.candlesui.ChartPersistence;
import unnamed.ChartEventListener;
import unnamed.ChartFragmentGeneratedInjector;
import unnamed.ComponentHolder;
import unnamed.ChartRequestsHandler;
import unnamed.ChartTradingCallbacks;
import androidx.core.widget.CompoundButtonCompat;
import unnamed.DecimalInputFilter;
import unnamed.DialogBuilder;
import unnamed.AnalyticsTracker;
import unnamed.InputUtils;
import unnamed.InstrumentCache;
import unnamed.Logger;
import unnamed.NfaTradeRules;
import unnamed.NumberFormatter;
import unnamed.OpenTradesRenderer;
import unnamed.OrderRequest;
import unnamed.OrderValidation;
import unnamed.Position;
import unnamed.ApiResponse;
import unnamed.PriceSignalInterface;
import unnamed.ScrollOffsetCallback;
import unnamed.StateHolder;
import unnamed.ThemeColors;
import unnamed.TradeDialogs;
import unnamed.TradeFacade;
import unnamed.TradeInfoListener;
import unnamed.TradeList;

import unnamed.WarningEvent;
import unnamed.WatchKeyFactory;

/**
 * The fragment is both the screen the chart calls back into (ChartTradingCallbacks, TradingScreen,
 * TradeInfoListener) and a listener that MainApplication notifies. onAttach requires the host
 * activity to also implement PriceSignalInterface, ChartRequestsHandler and ClosingInterface.
 * Several methods also cast the activity to ImageViewActivity to hide the keyboard or attach the
 * keypad.
 */
public class ChartFragment extends BaseFragment implements BackPressHandler, ChartTradingCallbacks,
        SharedPreferences.OnSharedPreferenceChangeListener, ActiveStateListener, TradingScreen, TradeInfoListener,
        AbstractQuotePanel.PanelClickListener, ChartEventListener {
    /**
     * Tint states for the four target checkboxes, matched by index to colour arrays of the form
     * {disabled, unchecked, checked}. ColorStateList uses the first entry whose states match, so a
     * disabled box takes the disabled colour whether or not it is checked. showOrderPanel and
     * enterChartTradingMode give the unchecked and checked entries the same colour.
     */
    public static final int[][] CHECKBOX_STATES = {{-android.R.attr.state_enabled}, {-android.R.attr.state_checked},
            {android.R.attr.state_checked}};
    /**
     * Each *Overridden flag marks a value the user set by hand in the current flow. While a flag
     * is false, the request builders and applyDefaultTargets take that value from the trade being
     * modified or from the RiskRule defaults. resetOverrides and resetTargets clear all the flags
     * together.
     */
    public boolean stopLossOverridden;
    public boolean guaranteedStopLossOverridden;
    public boolean trailingStopOverridden;
    public View drawingToolsView;
    public View drawingToolsHeader;
    public ViewGroup drawingToolsContainer;
    public AppCompatCheckBox takeProfitCheckBox;
    public AppCompatCheckBox stopLossCheckBox;
    public AppCompatCheckBox guaranteedStopLossCheckBox;
    public AppCompatCheckBox trailingStopCheckBox;
    public TextView stopLossShortLabel;
    public TextView stopLossLabel;
    public ChartQuotePanel quotePanel;
    public CandlesGraphView candlesGraphView;
    /**
     * The trade or order the chart acts on. It is set by setUnitsFromTrade, setSelectedOrderId and
     * the trade picker, and cleared by clearSelectedTrades. createModifyHandler expects it to hold
     * either a Trade or an Order.
     */
    public AbstractTrade selectedTrade;
    public ChartRequestsHandler chartRequestsHandler;
    public ClosingInterface closingInterface;
    public boolean quotePanelEnabled;
    public AnalyticsTracker eventTracker;
    public Locale locale;
    public EditText unitsField;
    public View liveIndicator;
    public TrackedFieldLayout unitsLayout;
    public View unitsRow;
    /**
     * Factory for the strategy of the current flow. buildOrderHandler turns it into orderHandler,
     * and clearOrderHandler drops both, after which getOrderHandler builds a new one on demand.
     */
    public TradeOrderStrategy.Factory orderHandlerFactory;
    public View closeButton;
    public TradeOrderStrategy orderHandler;
    public View tradeButtons;
    public Vibrator vibrator;
    public Button tradeButton;
    public Instrument instrument;
    public View optionsView;
    /**
     * Key of the price watch that startMarketOrderFlow opens for a market flow; stopWatchingPrices
     * clears it. chartPriceWatchKey is a separate watch that feeds the quote panel while the
     * fragment is active.
     */
    public String pricesWatchKey;
    public View unitsSuffixView;
    public String chartPriceWatchKey;
    public TextWatcher unitsWatcher;
    public Toast toast;
    public View orderPanel;
    public View orderPanelBackground;
    public Button submitButton;
    public CombinedChartComponents chartComponents;
    public View drawingToolbar;
    public NumberFormat twoDecimalFormat;
    public PriceSignalInterface priceSignalInterface;
    /** The grid that holds this chart as a cell (set by ChartGridDragLayerFragment); null on a phone. */
    public ChartHost chartHost;
    /** A view two levels below the chart's cell, from which the host's long press finds the cell. */
    public View hostView;
    public NumberFormat oneDecimalFormat;
    /**
     * Units from the UnitsRisk default, or null when that default is off. applyDefaultUnits shows
     * an empty field both for null and for 0.
     */
    public Double defaultUnits;
    public Position position;
    public boolean quotePriceOverridden;
    public boolean takeProfitOverridden;
    /**
     * Whether the listeners and the quote-panel watch are registered; setActive acts only when
     * this value changes. activeOnResume keeps the value across onPause so that onResume can
     * restore it.
     */
    public boolean active = false;
    public boolean activeOnResume = false;
    /**
     * Cleared once the user types units or a trade's units are loaded, so that later flows stop
     * overwriting the field with the default units. exitChartTrading sets it back to true.
     */
    public boolean useDefaultUnits = true;
    /**
     * True only inside setUnitsText, so the units watcher can tell text set by code apart from
     * typing.
     */
    public boolean settingUnitsText = false;
    public boolean inMarketOrderFlow = false;
    public boolean inModifyingFlow = false;
    /**
     * Mirrors the last value passed to setSubmitEnabled and is saved in the bundle. resetOverrides
     * clears this field without recolouring the button.
     */
    public boolean submitEnabled = false;
    public boolean unitsOverridden = false;
    /**
     * True from onActivityCreated until onResume. While it is set, text restored into the units
     * field does not mark the units as overridden, and startMarketOrderFlow keeps the restored
     * unitsOverridden value.
     */
    public boolean restoringState = false;
    /**
     * Entry price as a double. applyDefaultTargets reads it from the chart, and
     * onQuotePriceDragged takes it from the drag. buildNewOrderRequest unboxes it, so it must be
     * set before that method runs.
     */
    public Double quotePrice = null;
    public BigDecimal takeProfit = null;
    public BigDecimal stopLoss = null;
    public BigDecimal guaranteedStopLoss = null;
    /**
     * Unlike the other levels, this holds a distance in pips, converted in onTrailingStopChanged,
     * rather than a price.
     */
    public BigDecimal trailingStop = null;
    /**
     * Last price delivered by the market-flow price watch.
     */
    public Price latestPrice = null;
    /**
     * Set while a vertical drag on the units controls moves the quote line, so the focus listener
     * does not open the keypad for that touch. Each ACTION_DOWN clears it.
     */
    public boolean draggingUnits = false;
    public boolean editingUnits = false;
    /**
     * Handed to every order-strategy factory. It is registered with the app's state registry in
     * onActivityCreated and unregistered in onDestroy.
     */
    public final StateHolder<? extends TradingScreen> stateHolder = new StateHolder<>("ChartFragment", this);
    /**
     * Redraws the candles view whenever the tracked field layout reports that its position has
     * changed.
     */
    public final TrackedFieldLayout.PositionListener fieldLayoutListener = new TrackedFieldLayout.PositionListener() {
        @Override
        public void onPositionChanged() {
            chartComponents.getCandlesGraphView().invalidate();
        }
    };
    /**
     * Observes the hide-empty-candles setting and ignores any value that is not a Boolean.
     * registerListeners adds it and unregisterListeners removes it.
     */
    public final Observer candleSettingObserver = new Observer() {
        @Override
        public void update(Observable observable, Object value) {
            if (value instanceof Boolean) {
                onCandleSettingChanged((Boolean) value);
            }
        }
    };
    /**
     * Receives the quote-panel price watch opened by registerListeners and onInstrumentChanged.
     * Each price goes to the panel, together with the current units, and to the trade-info model.
     * The live indicator is shown only while a non-null price is tradeable.
     */
    public final TradeFacade.Callback<Price> priceCallback = new TradeFacade.Callback<Price>() {
        @Override
        public void onSuccess(Price price) {
            quotePanel.setPrice(price, ChartFragment.this.getUnits());
            ChartFragment.this.getTradeInfoModel().getPrice().setValue(price);
            if (quotePanel != null && price != null && price.isTradeable()) {
                liveIndicator.setVisibility(View.VISIBLE);
            } else {
                liveIndicator.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError(Exception e) {}
    };
    /**
     * Restored from the bundle. It is true when the units field had no focus while a flow was
     * saved, so the next startMarketOrderFlow does not take focus; that method then clears it.
     */
    public boolean blockFocus = false;
    /** The activity the chart was last created in (its price-gutter taps go there). */
    public FragmentActivity hostActivity;
    /**
     * Text from the last FIFO check in validateInputs, shown by showFifoWarning. resetTargets
     * empties it.
     */
    public String fifoMessage = "";
    /**
     * Holds a View visibility constant. View.GONE is also the value resetTargets
     * restores.
     */
    public int fifoWarningVisibility = View.GONE;

    /**
     * Returns null when there is no active client, and canCloseTrade treats null as no restriction
     * on closing.
     */
    @Nullable
    private NfaTradeRules getNfaRules() {
        TradeFacade facade = MainApplication.instance.getActiveClient();
        if (facade == null) {
            return null;
        }
        return facade.getNfaRules(MainApplication.instance.getActiveAccount().accountId());
    }

    private ImageViewActivity getHostActivity() {
        return (ImageViewActivity) getActivity();
    }

    /**
     * Signed pip move from open to current, negated for a sell so that a gain is always positive,
     * and rounded to one decimal with HALF_EVEN. Example: open 1.1000, current 1.1025, pip 0.0001
     * gives 0.0025 / 0.0001 = 25.0 for a buy and -25.0 for a sell.
     */
    private BigDecimal getPipDifference(BigDecimal openPrice, BigDecimal currentPrice, TradingSide side,
            BigDecimal pipSize) {
        BigDecimal difference = currentPrice.subtract(openPrice);
        return (side != TradingSide.BUY ? difference.negate() : difference).divide(pipSize, 1, RoundingMode.HALF_EVEN);
    }

    /**
     * Parses the units field with the default-locale NumberFormat, so in a locale with a decimal
     * comma "1,5" reads as 1.5. parse reads the longest leading number, so "12x" gives 12. Empty
     * text gives 0, and text that fails to parse also gives 0.
     */
    private double getUnits() {
        String text = unitsField.getText().toString();
        NumberFormat format = NumberFormat.getInstance();
        double units = 0.0;
        try {
            if (!text.equals("")) {
                units = format.parse(text).doubleValue();
            }
        } catch (Exception e) {
            // unparsable input counts as zero units
        }
        return units;
    }

    /**
     * Builds the request for the trade or order in selectedTrade. Each value comes from the user's
     * override when its flag is set, and otherwise from the existing trade, so an untouched target
     * is sent back unchanged. An override to null removes that target from the request.
     */
    private OrderRequest buildModifyRequest() {
        AbstractTrade trade = selectedTrade;
        int precision = getInstrument().getDisplayPrecisionScale();
        double units;
        // Units are read from the field only while its layout is visible; startModifying makes it
        // invisible for filled trades. In that case, or when parsing throws, trade.getPrice() is
        // used, which is the same value setUnitsFromTrade writes into the field. Empty text gives
        // 0.
        if (getUnitsFieldLayout().getVisibility() == View.VISIBLE) {
            String text = unitsField.getText().toString();
            NumberFormat format = NumberFormat.getInstance();
            try {
                units = text.equals("") ? 0.0 : format.parse(text).doubleValue();
            } catch (Exception e) {
                units = trade.getPrice();
            }
        } else {
            units = trade.getPrice();
        }
        // A dragged quote is rounded to the instrument's display scale. Otherwise
        // getQuotePrice(false) supplies the price, which in market mode is computed from the live
        // price.
        BigDecimal price = quotePriceOverridden
                ? BigDecimal.valueOf(quotePrice.doubleValue()).setScale(precision, RoundingMode.HALF_EVEN)
                : getQuotePrice(false);
        BigDecimal takeProfitPrice;
        if (takeProfitOverridden) {
            BigDecimal takeProfit = this.takeProfit;
            if (takeProfit != null) {
                takeProfitPrice = takeProfit.setScale(precision, RoundingMode.HALF_EVEN);
            } else {
                takeProfitPrice = null;
            }
        } else if (trade.hasTakeProfit()) {
            takeProfitPrice = trade.getTakeProfit();
        } else {
            takeProfitPrice = null;
        }
        StopLoss stopLossOrder;
        // A plain stop-loss override counts only while no guaranteed stop is stored. Otherwise a
        // guaranteed override wins, and with neither override the trade's existing stop,
        // guaranteed or not, is kept.
        if (stopLossOverridden && guaranteedStopLoss == null) {
            BigDecimal stopLossPrice = stopLoss;
            if (stopLossPrice != null) {
                stopLossOrder = StopLoss.ofPrice(precision, stopLossPrice, getAccount());
            } else {
                stopLossOrder = null;
            }
        } else if (guaranteedStopLossOverridden) {
            BigDecimal stopLossPrice = guaranteedStopLoss;
            if (stopLossPrice != null) {
                stopLossOrder = StopLoss.ofPriceGuaranteed(precision, stopLossPrice, true);
            } else {
                stopLossOrder = null;
            }
        } else if (trade.hasStopLoss()) {
            stopLossOrder = trade.getStopLoss();
        } else {
            stopLossOrder = null;
        }
        // The trailing-stop override is already a pip distance, which is the same form as the
        // existing trade's getDistance().
        BigDecimal trailingStopDistance = trailingStopOverridden ? trailingStop
                : trade.hasTrailingStop() ? trade.getTrailingStop().getDistance() : null;
        long expiry;
        // When modifying an Order, its own expiry date is kept, and a filled trade gets time 0.
        // Outside the modifying flow the request uses the 30-day expiry below.
        if (inModifyingFlow) {
            AbstractTrade currentTrade = (AbstractTrade) getTradeInfoModel().getTrade().getValue();
            expiry = currentTrade instanceof Order ? ((Order) currentTrade).getExpiryDate().getTime() : 0L;
        } else {
            // 30 days from now
            expiry = new Date().getTime() + 2592000000L;
        }
        Date date = new Date(expiry);
        return new OrderRequest(units, price, takeProfitPrice, stopLossOrder, trailingStopDistance, null, null, date,
                null);
    }

    /**
     * The sequence goes into the arguments under "chart_sequence", so it survives recreation of
     * the fragment.
     */
    public static final ChartFragment newInstance(int sequence) {
        ChartFragment fragment = new ChartFragment();
        Bundle bundle = new Bundle(1);
        bundle.putInt("chart_sequence", sequence);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Called by setActive(true). It resumes the chart, then subscribes to preference, instrument,
     * account and hide-empty-candles changes. The quote-panel price watch starts only when an
     * active client and an instrument exist. unregisterListeners undoes each of these steps.
     */
    private void registerListeners() {
        Logger.debug("Register listeners");
        chartComponents.resumeChart();
        MainApplication application = MainApplication.instance;
        application.getPreferences().registerOnSharedPreferenceChangeListener(this);
        application.addInstrumentListener(this);
        application.addAccountListener(this);
        application.getUserSettings().getHideEmptyCandles().addObserver(candleSettingObserver);
        TradeFacade facade = application.getActiveClient();
        if (facade != null) {
            Instrument instrument = this.instrument;
            if (instrument != null) {
                facade.fetchPrice(chartPriceWatchKey, instrument.getName(), getAccountId(), priceCallback);
            }
        }
    }

    /**
     * True when the side panel holds the news feed. In that case price-gutter taps are ignored and
     * getTradeSource reports "AlertsFeed".
     */
    private boolean isAlertsFeedShown() {
        return getFragmentManager().findFragmentById(R.id.side_panel_container) instanceof AllNewsFragment;
    }

    /**
     * Counterpart of registerListeners, called by setActive(false). It pauses candle watching and
     * drops the quote-panel price cache under chartPriceWatchKey when both a client and a key
     * exist.
     */
    private void unregisterListeners() {
        Logger.debug("Unregister listeners");
        chartComponents.getCandlesGraphController().pauseWatching();
        MainApplication application = MainApplication.instance;
        application.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        application.removeInstrumentListener(this);
        application.removeAccountListener(this);
        application.getUserSettings().getHideEmptyCandles().deleteObserver(candleSettingObserver);
        TradeFacade facade = application.getActiveClient();
        if (facade != null) {
            String key = chartPriceWatchKey;
            if (key != null) {
                facade.clearTradeCache(key);
            }
        }
    }

    /**
     * Label for the dragged guaranteed level. The price is validated as guaranteed against the
     * minimum GSL distance, with the last price's tradeable state and the selected trade. A
     * validation error is returned as the label itself; with no error the label is the GSL short
     * name plus the formatted price.
     */
    @Override
    public String getGuaranteedStopLossLabel(Double price) {
        BigDecimal currentPrice = getQuotePrice(false);
        String error = getOrderHandler().validateOrderPrice(BigDecimal.valueOf(price.doubleValue()), getTradingSide(),
                currentPrice, true, getGslDistance(), !getPrice2().isTradeable(), selectedTrade);
        return error == null ? formatTargetLabel(getString(com.solnofen.fxtrade.core.model.R.string.gsl_short_name), price)
                : error;
    }

    @Override
    public void onTradeRequested() {
        chartRequestsHandler.onTradeRequested(this);
    }

    /**
     * Unchecks the edit toggle as well as hiding the toolbar, so the toggle and the toolbar stay
     * in step.
     */
    public void hideDrawingToolbar() {
        ((ToggleButton) chartComponents.findViewById(R.id.edit_button)).setChecked(false);
        drawingToolbar.setVisibility(View.GONE);
    }

    /**
     * An existing limit-order handler is kept. Otherwise a new handler is chosen by the chart's
     * current marketMode.
     */
    public final void refreshOrderHandler() {
        if (orderHandler instanceof NewLimitOrderFragment) {
            return;
        }
        createNewOrderHandler();
    }

    /**
     * Built once and cached: exactly one decimal and no grouping, in the default locale. In an
     * English locale 12 becomes "12.0" and 1234.56 becomes "1234.6".
     */
    @Override
    public NumberFormat getPipsFormat() {
        if (oneDecimalFormat == null) {
            (oneDecimalFormat = NumberFormat.getInstance()).setMaximumFractionDigits(1);
            oneDecimalFormat.setMinimumFractionDigits(1);
            oneDecimalFormat.setGroupingUsed(false);
        }
        return oneDecimalFormat;
    }

    /**
     * Returns null when the chart model no longer holds the id. closeTrade and cancelOrder use
     * this to choose between the "doesn't exist" message and the generic error.
     */
    public Trade findTrade(long id) {
        return chartComponents.getCandlesGraphView().getModel().getTrade(id);
    }

    /**
     * The units suffix is shown only while the field holds some text.
     */
    public final void updateUnitsSuffixVisibility() {
        unitsSuffixView.setVisibility(unitsField.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Reconfigures the units field for the new instrument: a precision filter, the locale's
     * decimal separator, and a minimum-size hint. It then moves the quote-panel watch to the new
     * instrument. The first call creates the watch key; later calls clear the old cache under the
     * same key before fetching again. Without an active client it returns before the trade-info
     * model learns the new instrument.
     */
    @Override
    public void onInstrumentChanged(Instrument instrument) {
        this.instrument = instrument;
        DecimalInputFilter.apply(unitsField, instrument.getUnitsPrecision());
        InputUtils.setDecimalSeparator(unitsField, DecimalFormatSymbols.getInstance().getDecimalSeparator());
        unitsField.setHint(getString(com.solnofen.fxtrade.core.model.R.string.min_x_label,
                NumberFormatter.format(instrument.getMinimumTradeSize().doubleValue(), locale)));
        quotePanel.setSymbol(instrument.getDisplayName());
        TradeFacade facade = MainApplication.instance.getActiveClient();
        if (facade == null) {
            return;
        }
        String key = chartPriceWatchKey;
        if (key == null) {
            chartPriceWatchKey = WatchKeyFactory.create(this, "ChartFragment#WatchChartPrice");
        } else {
            facade.clearTradeCache(key);
        }
        facade.fetchPrice(chartPriceWatchKey, instrument.getName(), getAccountId(), priceCallback);
        getTradeInfoModel().getInstrument().setValue(instrument);
    }

    /**
     * Reads from MainApplication's active account on each call.
     */
    public String getAccountId() {
        return getAccount().accountId();
    }

    @Override
    public int getFifoWarningVisibility() {
        return fifoWarningVisibility;
    }

    /**
     * A take-profit validation error is returned in place of the label. With no error the label is
     * "TP" plus the price formatted by formatTargetLabel.
     */
    @Override
    public String getTakeProfitLabel(Double price) {
        BigDecimal currentPrice = getQuotePrice(false);
        String error = getOrderHandler().validateMarketPrice(BigDecimal.valueOf(price.doubleValue()), getTradingSide(),
                currentPrice);
        return error == null ? formatTargetLabel(getString(com.solnofen.fxtrade.core.model.R.string.tp), price) : error;
    }

    /**
     * Maps the stored daily-alignment key to a DailyAlignment, using the key "new_york_1700" when
     * the preference is unset.
     */
    public final DailyAlignment getDailyAlignment(SharedPreferences preferences) {
        return SettingsFragment.findAlignment(preferences.getString(getString(R.string.pref_key_daily_alignment), "new_york_1700"));
    }

    /**
     * Clears only the flags and the submitEnabled field. Stored levels, the button's look and the
     * order handler stay as they are, unlike in resetTargets.
     */
    @Override
    public void resetOverrides() {
        trailingStopOverridden = false;
        guaranteedStopLossOverridden = false;
        stopLossOverridden = false;
        takeProfitOverridden = false;
        quotePriceOverridden = false;
        unitsOverridden = false;
        submitEnabled = false;
    }

    /**
     * Leaves chart trading from either flow. With immediate=true the layout is restored and the
     * panel hidden at once. Otherwise both are animated, and the panel is hidden only when the
     * fade-out ends. The flow flags are cleared near the end because the watch teardown reads
     * inMarketOrderFlow. Targets, overrides, the order handler and the drawing tool selection are
     * all reset, so the next flow starts clean.
     */
    @Override
    public void exitChartTrading(boolean immediate) {
        editingUnits = false;
        getTradeInfoModel().getMode().setValue(TradeInfoModel.ChartTradingMode.OFF);
        stopWatchingPips();
        quotePanel.clearSelection();
        getGraphOptionControl().setVisibility(View.VISIBLE);
        if (immediate) {
            chartRequestsHandler.restoreLayout(false);
        } else {
            chartRequestsHandler.animateLayout(false, false);
        }
        if (immediate) {
            orderPanel.setVisibility(View.GONE);
            orderPanelBackground.setVisibility(View.GONE);
        } else {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_slide_out_up);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    orderPanel.setVisibility(View.GONE);
                    orderPanelBackground.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationStart(Animation animation) {}
            });
            orderPanel.startAnimation(animation);
        }
        ViewGroup.LayoutParams layoutParams = getUnitsRow().getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getUnitsRow().setLayoutParams(layoutParams);
        getUnitsFieldLayout().setVisibility(View.GONE);
        ((ImageViewActivity) getActivity()).hideKeyboard();
        // The next market flow fills the units field with the default units again.
        useDefaultUnits = true;
        chartComponents.getShowPanelButton().setEnabled(true);
        resetTargets();
        chartComponents.getCandlesGraphView().setSelectedTrade(null);
        chartComponents.getCandlesGraphView().setModifyState(false);
        setSubmitEnabled(false);
        quotePanel.setQuoteEnabled(true);
        // The price and positions watches are started only in the market flow, so they are
        // stopped only there.
        if (inMarketOrderFlow) {
            stopWatchingPrices();
            MainApplication.instance.getActiveClient().clearTrades("ChartFragment#WatchPositions");
        }
        inMarketOrderFlow = false;
        inModifyingFlow = false;
        clearOrderHandler();
        clearDrawingSelection();
        resetOverrides();
        unitsField.clearFocus();
    }

    /**
     * Enum name of the chart's granularity, sent with order analytics.
     */
    public String getChartGranularity() {
        return chartComponents.getCandlesGraphView().getModel().getGranularity().name();
    }

    @Override
    public View getCloseButton() {
        return closeButton;
    }

    /**
     * A change of account cancels any chart trade in progress, clears the component state and
     * reloads candles. The new account may not offer the chart's symbol; then the chart switches
     * to the first cached instrument, or stays as it is when the cache is empty. Candle watching
     * restarts last.
     */
    @Override
    public void onAccountChanged(FxAccount account) {
        if (isChartTrading()) {
            cancelChartTrading();
        }
        CombinedChartComponents components = chartComponents;
        if (components != null) {
            components.restoreState(null);
        }
        chartComponents.reloadChart();
        if (!MainApplication.instance.getInstrumentMap().keySet()
                .contains(chartComponents.getCandlesGraphController().getSymbol())) {
            List<Instrument> instruments = InstrumentCache.getInstruments();
            if (!instruments.isEmpty()) {
                chartComponents.changeInstrument(null, instruments.get(0).getName(),
                        instruments.get(0).getCategory().name());
            }
        }
        chartComponents.getCandlesGraphController().watchCandles();
    }

    public CombinedChartComponents getChartComponents() {
        return chartComponents;
    }

    @Override
    public boolean isQuotePanelVisible() {
        return quotePanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Builds the label, a space, then the price. The price is rounded to display precision and
     * formatted by TradeInfoTargetHelper in price units with the account currency. The helper's
     * last flag is true only for the GSL label, found by comparing the localized string.
     */
    public String formatTargetLabel(String label, Double price) {
        TradeInfoTargetHelper helper = TradeInfoTargetHelper.forUnits(PriceUnits.PRICE);
        return label.concat(" ")
                .concat(helper.format(this,
                        BigDecimal.valueOf(price.doubleValue()).setScale(getInstrument().getDisplayPrecisionScale(),
                                RoundingMode.HALF_EVEN),
                        getInstrument(), MainApplication.instance.getActiveAccount().accountCurrency(),
                        label.equals(getString(com.solnofen.fxtrade.core.model.R.string.gsl_short_name))));
    }

    /**
     * A null price removes the stop. When the chart is not in market mode, the trade-info model
     * receives the level as a pip distance from the quote price. In market mode, or for null, it
     * receives a price. The stop-loss labels are refreshed because their wording depends on
     * stopLossOverridden.
     */
    @Override
    public void onStopLossChanged(Double price) {
        stopLossOverridden = true;
        BigDecimal value;
        if (price == null) {
            value = null;
        } else {
            value = BigDecimal.valueOf(price.doubleValue());
        }
        stopLoss = value;
        if (!candlesGraphView.marketMode && value != null) {
            BigDecimal currentPrice = getQuotePrice(false);
            getTradeInfoModel().getStopLoss().setValue(StopLoss.ofPriceAndDistance(getInstrument().getDisplayPrecisionScale(), null,
                    PriceUnits.PIPS.toPips(stopLoss, currentPrice, getInstrument(), getTradingSide()), getAccount()));
        } else {
            getTradeInfoModel().getStopLoss()
                    .setValue(StopLoss.ofPrice(getInstrument().getDisplayPrecisionScale(), stopLoss, getAccount()));
        }
        updateStopLossLabels();
        validateInputs();
    }

    public final GraphOptionControl getGraphOptionControl() {
        return chartComponents.getGraphOptionControl();
    }

    /**
     * Written with apply(), so the preference is saved in the background.
     */
    @Override
    public void saveLastTradedSymbol() {
        SharedPreferences.Editor editor = MainApplication.instance.getPreferences().edit();
        editor.putString("lastTradedSymbol", getSymbol());
        editor.apply();
    }

    /**
     * Same as onStopLossChanged for the guaranteed level: a null price removes it, and outside
     * market mode the model gets a pip distance. The stop-loss labels are not refreshed here.
     */
    @Override
    public void onGuaranteedStopLossChanged(Double price) {
        guaranteedStopLossOverridden = true;
        BigDecimal value;
        if (price == null) {
            value = null;
        } else {
            value = BigDecimal.valueOf(price.doubleValue());
        }
        guaranteedStopLoss = value;
        if (!candlesGraphView.marketMode && value != null) {
            BigDecimal currentPrice = getQuotePrice(false);
            getTradeInfoModel().getStopLoss().setValue(StopLoss.ofPriceDistanceGuaranteed(
                    getInstrument().getDisplayPrecisionScale(), null,
                    PriceUnits.PIPS.toPips(guaranteedStopLoss, currentPrice, getInstrument(), getTradingSide()), true));
        } else {
            getTradeInfoModel().getStopLoss().setValue(
                    StopLoss.ofPriceGuaranteed(getInstrument().getDisplayPrecisionScale(), guaranteedStopLoss, true));
        }
        validateInputs();
    }

    /**
     * Window y of the order panel's top edge.
     */
    public int getOrderPanelTop() {
        int[] location = new int[2];
        orderPanel.getLocationInWindow(location);
        return location[1];
    }

    /**
     * Only a grid sets chartHost, so this relies on the chart being hosted in one.
     */
    @Override
    public void closeChart() {
        chartHost.closeChart();
    }

    @Override
    public boolean isTradeConfirmationEnabled() {
        // Follows the app's close-confirmation setting; submitModification reads the same setting.
        return MainApplication.instance.isCloseConfirmationEnabled();
    }

    /**
     * Uses the trade-info model's minimum distance when it has one, and otherwise the instrument's
     * minimum GSL distance.
     */
    public final BigDecimal getGslDistance() {
        BigDecimal value = (BigDecimal) getTradeInfoModel().getMinimumDistance().getValue();
        return value == null ? getInstrument().getMinimumGslDistance() : value;
    }

    /**
     * The distance is converted to pips before validation, but the label shows the distance as it
     * was passed in.
     */
    @Override
    public String getTrailingStopLabel(Double distance) {
        BigDecimal currentPrice = getQuotePrice(false);
        String error = getOrderHandler().validateTrailingDistance(PriceUnits.PIPS
                .toPips(BigDecimal.valueOf(distance.doubleValue()), currentPrice, getInstrument(), getTradingSide()));
        return error == null ? formatTargetLabel(getString(com.solnofen.fxtrade.core.model.R.string.ts), distance) : error;
    }

    /**
     * A null negative listener is replaced by a no-op, so the cancel button still shows and simply
     * closes the dialog. The dialog cannot be cancelled by back or an outside tap, so one of the
     * two buttons must be chosen.
     */
    @Override
    public AlertDialog createDiscardChangesDialog(DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        DialogInterface.OnClickListener cancelListener = negativeListener == null
                ? new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                }
                : negativeListener;
        DialogBuilder dialogBuilder = new DialogBuilder(getContext());
        AbstractTrade trade = selectedTrade;
        return dialogBuilder.forTrade(trade == null ? null : String.valueOf(trade.getTradeId()))
                .setTitle(com.solnofen.fxtrade.core.model.R.string.discard_changes).setCancelable(false)
                .setPositiveButton(com.solnofen.fxtrade.core.model.R.string.ok, positiveListener)
                .setNegativeButton(com.solnofen.fxtrade.core.model.R.string.cancel, cancelListener).create();
    }

    /**
     * Analytics source label. The news feed takes precedence. A "New" trade is reported as "Chart
     * Trading from Rates List" when the quote-panel preference is on, and as "Quote Box"
     * otherwise. Any other source is reported as "Chart".
     */
    public String getTradeSource(String source) {
        if (isAlertsFeedShown()) {
            return "AlertsFeed";
        }
        if (source.equals("New")) {
            return quotePanelEnabled ? "Chart Trading from Rates List" : "Quote Box";
        }
        return "Chart";
    }

    @Override
    public boolean isEditingUnits() {
        return editingUnits;
    }

    /**
     * Blocks the calling thread until the FIFO flag arrives. With FIFO on it returns the chart's
     * trades for the instrument, with FIFO off an empty list, and if the wait fails the trades.
     * Without an active client it returns an empty list.
     */
    @Override
    public TradeList<Trade> getTradeStream() {
        BlockingResult<Boolean> result = new BlockingResult<>();
        TradeFacade facade = MainApplication.instance.getActiveClient();
        if (facade != null) {
            facade.fetchFifoFlag(result);
            try {
                if (result.get().booleanValue()) {
                    return chartComponents.getCandlesGraphView().getModel().getTradesForInstrument();
                }
                return new TradeList<>();
            } catch (Exception e) {
                e.printStackTrace();
                return chartComponents.getCandlesGraphView().getModel().getTradesForInstrument();
            }
        }
        return new TradeList<>();
    }

    /**
     * Builds the handler on demand from the current flow. Outside both flows it returns whatever
     * handler is held, which may be null.
     */
    public final TradeOrderStrategy getOrderHandler() {
        if (orderHandler == null) {
            if (inMarketOrderFlow) {
                createNewOrderHandler();
            } else if (inModifyingFlow) {
                createModifyHandler();
            }
        }
        return orderHandler;
    }

    /**
     * Tints each checkbox with its target's colour from the open-trades indicator. The tint is
     * skipped when the indicator is absent, but the panel is shown either way.
     */
    @Override
    public void showOrderPanel() {
        OpenTrades tradeIndicator = (OpenTrades) getGraphOptionControl().getTradeIndicator();
        if (tradeIndicator != null) {
            int disabledColor = ThemeColors.getColor(getContext(), R.attr.secondary_disabled_text);
            int takeProfitColor = OpenTradesRenderer.getGainColour(tradeIndicator);
            int[] takeProfitColors = {disabledColor, takeProfitColor, takeProfitColor};
            int[][] states = ChartFragment.CHECKBOX_STATES;
            CompoundButtonCompat.setButtonTintList(takeProfitCheckBox, new ColorStateList(states, takeProfitColors));
            int stopLossColor = OpenTradesRenderer.getLossColour(tradeIndicator);
            int[] stopLossColors = {disabledColor, stopLossColor, stopLossColor};
            CompoundButtonCompat.setButtonTintList(stopLossCheckBox, new ColorStateList(states, stopLossColors));
            int guaranteedStopLossColor = OpenTradesRenderer.getPinkColour(tradeIndicator);
            int[] guaranteedStopLossColors = {disabledColor, guaranteedStopLossColor, guaranteedStopLossColor};
            CompoundButtonCompat.setButtonTintList(guaranteedStopLossCheckBox, new ColorStateList(states, guaranteedStopLossColors));
            int trailingStopColor = OpenTradesRenderer.getTrailingStopColour(tradeIndicator);
            int[] trailingStopColors = {disabledColor, trailingStopColor, trailingStopColor};
            CompoundButtonCompat.setButtonTintList(trailingStopCheckBox, new ColorStateList(states, trailingStopColors));
        }
        orderPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null while the chart model has no instrument.
     */
    public String getSymbol() {
        Instrument instrument = chartComponents.getCandlesGraphView().getModel().getInstrument();
        return instrument == null ? null : instrument.getName();
    }

    @Override
    public View getOptionsView() {
        return optionsView;
    }

    /**
     * Looked up through the view tree on every call, so it works only after onCreateView has built
     * chartComponents.
     */
    public TradeInfoModel getTradeInfoModel() {
        return ((ChartTradeInfo) chartComponents.findViewById(R.id.chart_trade_info)).getTradeInfoModel();
    }

    /**
     * Built once and cached: exactly two decimals in the default locale, with grouping left at the
     * format's default.
     */
    @Override
    public NumberFormat getTwoDecimalFormat() {
        if (twoDecimalFormat == null) {
            (twoDecimalFormat = NumberFormat.getInstance()).setMaximumFractionDigits(2);
            twoDecimalFormat.setMinimumFractionDigits(2);
        }
        return twoDecimalFormat;
    }

    /**
     * unitsLayout is assigned in onCreateView, so this is null before then.
     */
    @Override
    public View getUnitsFieldLayout() {
        return unitsLayout;
    }

    /**
     * Switches to the modifying flow for the trade. The flags are set before createModifyHandler,
     * so getOrderHandler and the labels see the modifying flow. The checkboxes mirror the trade's
     * targets: a guaranteed stop ticks the GSL box and leaves the stop-loss box clear.
     */
    @Override
    public void startModifying(AbstractTrade trade) {
        getTradeInfoModel().getTrade().setValue(trade);
        inMarketOrderFlow = false;
        inModifyingFlow = true;
        createModifyHandler();
        updateUnitsSuffixVisibility();
        enterChartTradingMode();
        quotePanel.setQuoteEnabled(false);
        takeProfitCheckBox.setChecked(trade.hasTakeProfit());
        stopLossCheckBox.setChecked(trade.hasStopLoss() && !trade.getStopLoss().getGuaranteed());
        guaranteedStopLossCheckBox.setChecked(trade.hasStopLoss() && trade.getStopLoss().getGuaranteed());
        trailingStopCheckBox.setChecked(trade.hasTrailingStop());
        updateTargetButtons();
        CandlesGraphView graphView = chartComponents.getCandlesGraphView();
        graphView.showTakeProfit = true;
        graphView.showStopLoss = true;
        graphView.showTrailingStop = true;
        // Units cannot be edited for a filled trade. INVISIBLE keeps the row's layout space, and
        // buildModifyRequest then takes the units from the trade because the layout is not
        // VISIBLE.
        if (trade instanceof Trade) {
            unitsLayout.setVisibility(View.INVISIBLE);
        } else {
            unitsLayout.setVisibility(View.VISIBLE);
        }
        showOrderPanel();
    }

    /**
     * In market mode, unless the caller asks to ignore it, the price is computed from the live
     * price, the units and the trade-stage side. Otherwise it is the chart's quote line rounded to
     * display scale.
     */
    @Override
    public BigDecimal getQuotePrice(boolean ignoreMarketPrice) {
        if (chartComponents.getCandlesGraphView().marketMode && !ignoreMarketPrice) {
            return PriceCalculator.computeTradePrice(getPrice2(), getUnits(),
                    AbstractTradeFragment.OrderType.TRADE, chartComponents.getCandlesGraphView().tradeStageSide,
                    !inModifyingFlow);
        }
        return BigDecimal.valueOf(chartComponents.getCandlesGraphView().getQuotePrice())
                .setScale(getInstrument().getDisplayPrecisionScale(), RoundingMode.HALF_EVEN);
    }

    /**
     * Runs only once the user has changed something, so until then the submit button keeps its
     * current look. It sets the button's validity from units and targets, then starts an
     * asynchronous FIFO check.
     */
    @Override
    public void validateInputs() {
        if (unitsOverridden || quotePriceOverridden || takeProfitOverridden || stopLossOverridden
                || guaranteedStopLossOverridden || trailingStopOverridden) {
            // Units are capped by the units available only for a new order in market mode. Every
            // other case uses Long.MAX_VALUE as the cap.
            double unitsAvailable = !inModifyingFlow && chartComponents.getCandlesGraphView().marketMode
                    ? ((Double) getTradeInfoModel().getUnitsAvailable().getValue()).doubleValue()
                    : Long.MAX_VALUE;
            boolean valid = OrderValidation.isUnitsWithinRange(getUnits(), getInstrument().getMinimumTradeSize().doubleValue(),
                    unitsAvailable);
            // Double.equals treats NaN as equal to itself, so the target checks are skipped while
            // the chart has no quote price.
            if (!Double.valueOf(chartComponents.getCandlesGraphView().getQuotePrice()).equals(Double.NaN)) {
                BigDecimal price = getQuotePrice(false);
                if (price != null) {
                    boolean takeProfitValid;
                    boolean stopLossValid;
                    // The trading side picks which pair of OrderValidation checks runs. The stop
                    // check also takes the limited-risk and modifiable flag and the minimum GSL
                    // distance.
                    if (getTradingSide() == TradingSide.BUY) {
                        takeProfitValid = valid & OrderValidation.isTakeProfitValidForSell(takeProfit, price);
                        stopLossValid = OrderValidation.isStopLossValidForSell(isLimitedRiskAccount() && canModifyStopLoss(),
                                stopLoss, price, getGslDistance());
                    } else {
                        takeProfitValid = valid & OrderValidation.isTakeProfitValidForBuy(takeProfit, price);
                        stopLossValid = OrderValidation.isStopLossValidForBuy(
                                isLimitedRiskAccount() && canModifyStopLoss(), stopLoss, price, getGslDistance());
                    }
                    valid = takeProfitValid & stopLossValid;
                }
                setSubmitEnabled(valid & OrderValidation.isTrailingStopValid(trailingStop, true));
            }
            // The FIFO result arrives later, so fifoMessage and fifoWarningVisibility change after
            // this method has returned. Nothing changes when FIFO is off or the fetch fails.
            TradeFacade facade = MainApplication.instance.getActiveClient();
            if (facade != null) {
                facade.fetchFifoFlag(new TradeFacade.Callback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean fifo) {
                        if (fifo) {
                            // The list is cloned so that removing the trade under modification
                            // does not touch the chart model's own list.
                            TradeList<Trade> trades = chartComponents.getCandlesGraphView().getModel().getTradesForInstrument()
                                    .clone();
                            // When a trade is modified in market mode, that trade is taken out of
                            // the list, so it is not counted against itself.
                            if (inModifyingFlow && chartComponents.getCandlesGraphView().marketMode) {
                                trades.remove(selectedTrade.getTradeId());
                            }
                            AbstractTradeFragment.OrderEntryHint result = ChartFragment.this.getOrderHandler()
                                    .buildFifoViolation(trades, (long) ChartFragment.this.getUnits(),
                                            ChartFragment.this.getTradingSide(), stopLoss, takeProfit, trailingStop,
                                            inModifyingFlow && chartComponents.getCandlesGraphView().marketMode);
                            fifoMessage = result.text;
                            // Status 2 shows the warning. Any other status
                            // hides it.
                            fifoWarningVisibility = result.status != 2 ? View.GONE : View.VISIBLE;
                        }
                    }

                    @Override
                    public void onError(Exception e) {}
                });
            }
        }
    }

    /**
     * Builds a new order from the units field, the quotePrice field and the RiskRule defaults.
     * Each target uses the override when its flag is set, otherwise the enabled default, and
     * otherwise null. The parsed units are also written to the trade-info model. quotePrice must
     * be non-null.
     */
    public final OrderRequest buildNewOrderRequest(Price price) {
        Resources resources = getResources();
        SharedPreferences preferences = MainApplication.instance.getPreferences();
        String text = unitsField.getText().toString();
        NumberFormat format = NumberFormat.getInstance();
        // Empty text gives 0 units. Only text that fails to parse falls back to the saved units
        // when remember-units is on, and to 0 otherwise.
        try {
            getTradeInfoModel().getUnits().setValue(text.equals("") ? 0.0 : format.parse(text).doubleValue());
        } catch (Exception e) {
            if (getBooleanPreference(preferences, R.string.pref_key_remember_units, false)) {
                String savedUnits = preferences.getString(getContext().getResources().getString(R.string.pref_key_saved_units), "0");
                try {
                    getTradeInfoModel().getUnits()
                            .setValue(savedUnits.equals("") ? 0.0 : format.parse(savedUnits).doubleValue());
                } catch (Exception e2) {
                    getTradeInfoModel().getUnits().setValue(0.0);
                }
            } else {
                getTradeInfoModel().getUnits().setValue(0.0);
            }
        }
        int precision = getInstrument().getDisplayPrecisionScale();
        BigDecimal quote = BigDecimal.valueOf(quotePrice.doubleValue());
        RoundingMode mode = RoundingMode.HALF_EVEN;
        BigDecimal orderPrice = quote.setScale(precision, mode);
        // The defaults are rebuilt from preferences on every call, so a settings change takes
        // effect on the next request.
        RiskRule takeProfitDefault = new RiskRule.PercentageRisk(resources, preferences);
        RiskRule.GuaranteedStopRisk stopLossDefault = new RiskRule.GuaranteedStopRisk(resources, preferences);
        RiskRule trailingStopDefault = new RiskRule.TrailingStopRisk(resources, preferences);
        RiskRule upperBoundDefault = new RiskRule.BoundsRisk(resources, preferences);
        RiskRule lowerBoundDefault = new RiskRule.DistanceRisk(resources, preferences);
        double units = (Double) getTradeInfoModel().getUnits().getValue();
        Instrument currentInstrument = getInstrument();
        TradingSide side = getTradingSide();
        FxAccount account = MainApplication.instance.getActiveAccount();
        BigDecimal takeProfitPrice;
        if (takeProfitOverridden) {
            BigDecimal takeProfit = this.takeProfit;
            if (takeProfit != null) {
                takeProfitPrice = takeProfit.setScale(precision, mode);
            } else {
                takeProfitPrice = null;
            }
        } else if (takeProfitDefault.getEnabled()) {
            BigDecimal value = takeProfitDefault.computeAmount(units, price, currentInstrument, precision, side, account);
            // A default measured in pips becomes a price on the profit side: the above flag is
            // true for a buy and false for a sell. A null result is logged and leaves the request
            // without a take profit.
            if (takeProfitDefault.isPips()) {
                value = PriceUnits.PRICE.toPrice(value, BigDecimal.valueOf(quotePrice.doubleValue()), currentInstrument,
                        side, side == TradingSide.BUY);
            }
            if (value != null) {
                takeProfitPrice = value.setScale(precision, mode);
            } else {
                Logger.tag("__CRASHLYTICS__").log(
                        "Take Profit value is NULL:  definition: %s; quotePrice %s, mQuotePrice %s", takeProfitDefault,
                        price, quotePrice);
                takeProfitPrice = null;
            }
        } else {
            takeProfitPrice = null;
        }
        StopLoss stopLossOrder;
        // The same precedence as buildModifyRequest. Without any override, the stop default
        // applies. That default becomes a guaranteed stop only when it asks for one and GSL is
        // allowed for both the account and the instrument; otherwise it is a plain stop.
        if (stopLossOverridden && guaranteedStopLoss == null) {
            BigDecimal stopLossPrice = stopLoss;
            if (stopLossPrice == null) {
                stopLossOrder = null;
            } else {
                stopLossOrder = StopLoss.ofPrice(precision, stopLossPrice, account);
            }
        } else if (!guaranteedStopLossOverridden) {
            if (stopLossDefault.getEnabled()) {
                BigDecimal value = stopLossDefault.computeAmount(units, price, currentInstrument, precision, side, account);
                // A pip default is placed below the quote for a buy and above it for a sell, the
                // opposite of the take profit.
                BigDecimal stopLossPrice = stopLossDefault.isPips()
                        ? PriceUnits.PRICE.toPrice(value, BigDecimal.valueOf(quotePrice.doubleValue()),
                                currentInstrument, side, side == TradingSide.SELL)
                        : value;
                if (stopLossPrice != null) {
                    stopLossOrder = stopLossDefault.isGuaranteed() && isGslAllowed()
                            ? StopLoss.ofPriceGuaranteed(precision, stopLossPrice, true)
                            : StopLoss.ofPrice(precision, stopLossPrice, account);
                } else {
                    Logger.tag("__CRASHLYTICS__").log(
                            "Stop Loss value is NULL:  definition: %s; quotePrice %s, mQuotePrice %s", stopLossDefault,
                            price, quotePrice);
                    stopLossOrder = null;
                }
            } else {
                stopLossOrder = null;
            }
        } else {
            BigDecimal stopLossPrice = guaranteedStopLoss;
            if (stopLossPrice == null) {
                stopLossOrder = null;
            } else {
                stopLossOrder = StopLoss.ofPriceGuaranteed(precision, stopLossPrice, true);
            }
        }
        // The trailing default stays in the units computeAmount returns and is not converted to a
        // price.
        BigDecimal trailingStopDistance = trailingStopOverridden ? trailingStop
                : trailingStopDefault.getEnabled()
                        ? trailingStopDefault.computeAmount(units, price, currentInstrument, precision, side, account)
                        : null;
        // The bounds use the opposite side. The upper bound is placed above the quote and the
        // lower bound below it. Each is rounded to display precision, or left null when its
        // default is off or its computation returns null.
        BigDecimal upperBound;
        if (upperBoundDefault.getEnabled()) {
            BigDecimal value = upperBoundDefault.computeAmount(units, price, currentInstrument, precision, side, account);
            BigDecimal boundPrice = upperBoundDefault.isPips()
                    ? PriceUnits.PRICE.toPrice(value, BigDecimal.valueOf(quotePrice.doubleValue()), currentInstrument,
                            side.opposite(), true)
                    : value;
            if (boundPrice != null) {
                upperBound = boundPrice.setScale(precision, mode);
            } else {
                Logger.tag("__CRASHLYTICS__").log(
                        "Upper Bound value is NULL:  definition: %s; quotePrice %s, mQuotePrice %s", upperBoundDefault,
                        price, quotePrice);
                upperBound = null;
            }
        } else {
            upperBound = null;
        }
        BigDecimal lowerBound;
        if (lowerBoundDefault.getEnabled()) {
            BigDecimal value = lowerBoundDefault.computeAmount(units, price, currentInstrument, precision, side, account);
            BigDecimal boundPrice = lowerBoundDefault.isPips()
                    ? PriceUnits.PRICE.toPrice(value, BigDecimal.valueOf(quotePrice.doubleValue()), currentInstrument,
                            side.opposite(), false)
                    : value;
            if (boundPrice != null) {
                lowerBound = boundPrice.setScale(precision, mode);
            } else {
                Logger.tag("__CRASHLYTICS__").log(
                        "Lower Bound value is NULL:  definition: %s; quotePrice %s, mQuotePrice %s", lowerBoundDefault,
                        price, quotePrice);
                lowerBound = null;
            }
        } else {
            lowerBound = null;
        }
        // 30 days from now
        long expiry = new Date().getTime() + 2592000000L;
        Date date = new Date(expiry);
        return new OrderRequest(units, orderPrice, takeProfitPrice, stopLossOrder, trailingStopDistance, upperBound,
                lowerBound, date, null);
    }

    /**
     * Falls back to the application context once the activity is unavailable, for example after it
     * has been destroyed.
     */
    @Override
    public Context getAppContext() {
        FragmentActivity activity = getActivity();
        return ActivityStateChecker.isUnavailable(activity) ? MainApplication.instance : activity;
    }

    /**
     * Both the account's GSL mode and the instrument's GSL mode must be ALLOWED.
     */
    public final boolean isGslAllowed() {
        return isGslAllowedForAccount() && getInstrument().getGslMode().equals(GslMode.ALLOWED);
    }

    public final boolean isGslAllowedForAccount() {
        return getAccount().guaranteedStopLossOrder().getMode().equals(GslMode.ALLOWED);
    }

    /**
     * An open graph panel is closed first by clicking its toggle button, and then the host opens
     * the ticket.
     */
    @Override
    public void openTradeTicket() {
        if (chartComponents.getCandlesGraphController().isPanelActive()) {
            chartComponents.getShowPanelButton().performClick();
        }
        chartRequestsHandler.openTradeTicket(this);
    }

    public final boolean getBooleanPreference(SharedPreferences preferences, int keyId, boolean defaultValue) {
        return preferences.getBoolean(getContext().getResources().getString(keyId), defaultValue);
    }

    @Override
    public BigDecimal getInfoAmount() {
        return (BigDecimal) getTradeInfoModel().getPipValue().getValue();
    }

    /**
     * Delegates to the candles view, which holds the trading state.
     */
    public boolean isChartTrading() {
        return chartComponents.getCandlesGraphView().isChartTrading();
    }

    /*
     * The chart's calls into its screen (ChartTradingCallbacks) that this version names otherwise or
     * not at all: the quote and order-type views, the order panel, the stop-loss target, the trade
     * info panel, and the chart container's buttons.
     */
    /** Whether the chart is shown expanded (its expand button). */
    public boolean chartExpanded;

    @Override
    public View getQuoteView() {
        return quotePanel;
    }

    @Override
    public View getOrderTypeView() {
        return optionsView;
    }

    /**
     * Reports false before onCreateView has assigned the panel.
     */
    @Override
    public boolean isPanelExpanded() {
        return orderPanel != null && orderPanel.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setPanelExpanded(boolean expanded) {
        if (expanded) {
            showOrderPanel();
        } else if (orderPanel != null) {
            orderPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isStopLossEnabled() {
        return stopLossCheckBox.isChecked();
    }

    @Override
    public void enableStopLoss() {
        stopLossCheckBox.setChecked(true);
    }

    /** A short buzz as a target level starts to move, as the submit button gives. */
    @Override
    public void onLevelDragStarted() {
        if (vibrator != null) {
            vibrator.vibrate(15L);
        }
    }

    @Override
    public boolean supportsPriceSignals(DrawingObject drawingObject) {
        return drawingObject.supportsPriceSignal();
    }

    /**
     * This screen always answers false.
     */
    @Override
    public boolean shouldSkipCandlesWarning() {
        return false;
    }

    @Override
    public void refreshViews() {
        // Refreshes the enabled state of the target tool buttons as well as the quote panel.
        updateTargetButtons();
        updateQuotePanelVisibility();
    }

    @Override
    public void onPanelToggled() {
        updateQuotePanelVisibility();
    }

    @Override
    public void setEditing(boolean editing) {
        setEditingUnits(editing);
    }

    /** The trade-info panel shows the trade. */
    @Override
    public void showTradeDetails(AbstractTrade trade) {
        getTradeInfoModel().getTrade().setValue(trade);
    }

    @Override
    public void clearSelectedTrades() {
        selectedTrade = null;
        // Clears both this fragment's selection and the chart's highlight.
        chartComponents.getCandlesGraphView().setSelectedTrade(null);
    }

    /** The chart shows the trades just selected on it. */
    @Override
    public void showSelectedTrades() {
        chartComponents.getCandlesGraphView().invalidate();
    }

    /** The order with that id (an order of the chart's instrument) becomes the selected trade. */
    @Override
    public void setSelectedOrderId(long orderId) {
        Order order = chartComponents.getCandlesGraphView().getModel().getOrdersForInstrument().get(orderId);
        // An id that is not among the instrument's orders leaves selectedTrade unchanged.
        if (order != null) {
            selectedTrade = order;
        }
    }

    @Override
    public void showOrderModification() {
        // Does nothing while no trade is selected.
        if (selectedTrade != null) {
            startModifying(selectedTrade);
        }
    }

    @Override
    public boolean isChartExpanded() {
        return chartExpanded;
    }

    @Override
    public void expandChart() {
        // The flag records what was last requested; the host does the layout change.
        chartExpanded = true;
        chartRequestsHandler.setGraphExpanded(true);
    }

    @Override
    public void collapseChart() {
        chartExpanded = false;
        chartRequestsHandler.setGraphExpanded(false);
    }

    /** The chart in a screen of its own: the host's chart mode. */
    @Override
    public void detachChart() {
        chartRequestsHandler.setTradingMode(true);
    }

    @Override
    public void showChartOptions() {
        chartComponents.getGraphOptionControl().showFirstRowDefault();
    }

    /** A long press on the options button picks the chart up (the grid moves its cell). */
    @Override
    public void onChartOptionsLongClick() {
        startDrag();
    }

    /** The order being entered on the chart is dropped. */
    @Override
    public void clearPendingTrade() {
        cancelChartTrading();
    }

    /** The chart's candles are fetched again. */
    @Override
    public void reload() {
        chartComponents.reloadChart();
    }

    /** A filled trade (not an order) is selected on the chart. */
    @Override
    public boolean hasOpenTrade() {
        return selectedTrade instanceof Trade;
    }

    /** True while the user is moving the chart (scrolling, pinching or a fling still running). */
    public boolean isInteractive() {
        return chartComponents != null && chartComponents.getCandlesGraphView().touchState != 0;
    }

    @Override
    public void setUnitsFromTrade(AbstractTrade trade) {
        // useDefaultUnits is cleared, so later flows keep these units instead of the defaults. The
        // value is formatted to the instrument's units precision before it goes into the field.
        selectedTrade = trade;
        useDefaultUnits = false;
        NumberFormat numberInstance = NumberFormat.getNumberInstance();
        numberInstance.setMaximumFractionDigits(instrument.getUnitsPrecision());
        setUnitsText(numberInstance.format(trade.getPrice()));
    }

    /**
     * Closing is allowed when no NFA rules apply or when the rules permit closing this trade.
     */
    public final boolean canCloseTrade(Trade trade) {
        NfaTradeRules rules = getNfaRules();
        return rules == null || rules.canClose(trade);
    }

    @Override
    public View getTradeButtons() {
        return tradeButtons;
    }

    /**
     * Builds the same checks as validateInputs into a result that carries messages. Each failed
     * target check appends the handler's message, separated by newlines. valid is true only when
     * all targets pass and the units rule for the flow passes too.
     */
    public ValidationResult validateRequest(TradeOrderStrategy handler, OrderRequest request, TradingSide side,
            BigDecimal price, double unitsAvailable) {
        StringBuilder errors = new StringBuilder();
        BigDecimal takeProfitPrice = request.getTakeProfit();
        BigDecimal stopLossPrice;
        if (request.getStopLoss() == null) {
            stopLossPrice = null;
        } else {
            stopLossPrice = request.getStopLoss().getPrice();
        }
        BigDecimal trailingStopDistance = request.getTrailingStop();
        StopLoss stopLossOrder = request.getStopLoss();
        boolean valid = false;
        boolean guaranteed = stopLossOrder != null && request.getStopLoss().getGuaranteed();
        boolean targetsValid;
        if (side == TradingSide.BUY) {
            if (!OrderValidation.isTakeProfitValidForSell(takeProfitPrice, price)) {
                errors.append(handler.validateMarketPrice(takeProfitPrice, side, price));
                targetsValid = false;
            } else {
                targetsValid = true;
            }
            // The stop is checked as guaranteed when the request's stop is guaranteed, or on a
            // limited-risk account whose stop may be changed. In both cases it is checked against
            // the minimum GSL distance.
            if (!OrderValidation.isStopLossValidForSell(guaranteed || isLimitedRiskAccount() && canModifyStopLoss(),
                    stopLossPrice, price, getGslDistance())) {
                if (errors.length() != 0) {
                    errors.append("\n");
                }
                errors.append(handler.validateOrderPrice(stopLossPrice, side, price,
                        guaranteed || isLimitedRiskAccount() && canModifyStopLoss(), getGslDistance(),
                        !getPrice2().isTradeable(), selectedTrade));
                targetsValid = false;
            }
        } else {
            if (!OrderValidation.isTakeProfitValidForBuy(takeProfitPrice, price)) {
                errors.append(handler.validateMarketPrice(takeProfitPrice, side, price));
                targetsValid = false;
            } else {
                targetsValid = true;
            }
            if (!OrderValidation.isStopLossValidForBuy(guaranteed || isLimitedRiskAccount() && canModifyStopLoss(),
                    stopLossPrice, price, getGslDistance())) {
                if (errors.length() != 0) {
                    errors.append("\n");
                }
                errors.append(handler.validateOrderPrice(stopLossPrice, side, price,
                        guaranteed || isLimitedRiskAccount() && canModifyStopLoss(), getGslDistance(),
                        !getPrice2().isTradeable(), selectedTrade));
                targetsValid = false;
            }
        }
        if (!OrderValidation.isTrailingStopValid(trailingStopDistance, true)) {
            if (errors.length() != 0) {
                errors.append("\n");
            }
            errors.append(handler.validateTrailingDistance(trailingStopDistance));
            targetsValid = false;
        }
        double minimumUnits = getInstrument().getMinimumTradeSize().doubleValue();
        double units = request.getUnits();
        // maxUnits is the price's available units for the side, and maximumUnits is the
        // instrument's limit. Both go into the handler's units message.
        long maxUnits = getPrice2().getAvailableUnits(side);
        double maximumUnits = getInstrument().getMaxTradeUnits();
        // A new order in market mode must lie between the minimum and the units available. Outside
        // market mode the range is the minimum to the instrument's maximum. A modification in
        // market mode has no units check, so only the targets decide.
        if (!inModifyingFlow && chartComponents.getCandlesGraphView().marketMode) {
            if (!OrderValidation.isUnitsWithinRange(units, minimumUnits, unitsAvailable)) {
                // When OrderValidation.isUnitsInRange accepts the units against the available and
                // maximum units, a WarningEvent is tracked before the error is added.
                if (OrderValidation.isUnitsInRange(units, unitsAvailable, maxUnits)) {
                    eventTracker.track(new WarningEvent(units, unitsAvailable));
                }
                errors.append(handler.validateOrderUnits(units, minimumUnits, maximumUnits, unitsAvailable, maxUnits));
            } else {
                valid = targetsValid;
            }
        } else if (!chartComponents.getCandlesGraphView().marketMode
                && !OrderValidation.isUnitsWithinRange(units, minimumUnits, getInstrument().getMaxTradeUnits())) {
            errors.append(handler.validateOrderUnits(units, minimumUnits, maximumUnits, getInstrument().getMaxTradeUnits(),
                    maxUnits));
        } else {
            valid = targetsValid;
        }
        return new ValidationResult(valid, errors.toString());
    }

    /**
     * Opens the FIFO help page from a string resource in whatever app handles ACTION_VIEW.
     */
    public final void openFifoLearnMore(DialogInterface dialog, int which) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(com.solnofen.fxtrade.core.model.R.string.fifo_learn_more_url))));
    }

    /**
     * The first radio button takes pair.first and the other takes pair.second. The value goes in
     * through setText("") and append, outside setUnitsText, so the units watcher treats it like
     * typing. The toast shows the new units and the old units.
     */
    public final void applyFifoUnits(RadioButton firstOption, Pair pair, DialogInterface dialog, int which) {
        Long units = (Long) (firstOption.isChecked() ? pair.first : pair.second);
        long value = units;
        String message = getString(com.solnofen.fxtrade.core.model.R.string.fifo_changed_units, units,
                Long.valueOf((long) getUnits()));
        unitsField.setText("");
        unitsField.append("" + value);
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        Analytics.getInstance().logEvent("FIFO Units Fixed");
    }

    /**
     * Starts a new order from a quote-panel tap. Fresh defaults replace the last ones, the quote
     * line is seeded from the ask for a buy and the bid for a sell, and market mode is set before
     * createNewOrderHandler so a market ticket is built.
     */
    @Override
    public void onPanelClick(TradingSide side) {
        clearDefaultTargets();
        Price price = getPrice2();
        if (price != null) {
            candlesGraphView.setQuotePrice(side == TradingSide.BUY ? price.getAskPrice() : price.getBidPrice());
        }
        candlesGraphView.marketMode = true;
        startChartTrading(side);
        createNewOrderHandler();
    }

    /**
     * With no overrides there is nothing to send, so the graph simply collapses. Otherwise the
     * request is validated and then either confirmed in a dialog, when confirmation is enabled, or
     * submitted at once after saving the symbol. An invalid request shows the handler's error
     * dialog.
     */
    public void submitModification() {
        if (!hasOverrides()) {
            chartComponents.getCandlesGraphController().collapseGraph();
            return;
        }
        OrderRequest request = buildModifyRequest();
        FragmentActivity activity = getActivity();
        TradeOrderStrategy handler = getOrderHandler();
        ValidationResult result;
        // A filled trade is validated against the current quote price, and an order against the
        // price in its own request.
        if (selectedTrade instanceof Trade) {
            result = validateRequest(handler, request, getTradingSide(), getQuotePrice(false),
                    (Double) getTradeInfoModel().getUnitsAvailable().getValue());
        } else {
            result = validateRequest(handler, request, getTradingSide(), request.getPrice(),
                    (Double) getTradeInfoModel().getUnitsAvailable().getValue());
        }
        if (result.valid) {
            if (MainApplication.instance.isCloseConfirmationEnabled()) {
                handler.createConfirmDialog(activity, request).show();
            } else {
                saveLastTradedSymbol();
                handler.submitTrade(request);
            }
        } else {
            handler.createErrorDialog(getContext(), result.message).show();
        }
    }

    /**
     * Fraction digits come from the display precision with trailing zeros stripped: 0.00001 gives
     * scale 5, so 1.2345 shows as 1.23450, and 0.010 gives scale 2. Returns null while there is no
     * instrument.
     */
    @Override
    public NumberFormat getPriceFormat() {
        Instrument instrument = getInstrument();
        if (instrument != null) {
            DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(getResources().getConfiguration().locale);
            format.setGroupingUsed(true);
            format.setRoundingMode(RoundingMode.HALF_EVEN);
            int scale = instrument.getDisplayPrecision().stripTrailingZeros().scale();
            format.setMinimumFractionDigits(scale);
            format.setMaximumFractionDigits(scale);
            return format;
        }
        return null;
    }

    @Override
    public Instrument getInstrument() {
        return chartComponents.getCandlesGraphView().getModel().getInstrument();
    }

    /**
     * Deselects all four target tools and hides both the drawing overlay and the drawing-tools
     * view.
     */
    public void clearDrawingSelection() {
        chartComponents.findViewById(R.id.modify_take_profit).setSelected(false);
        chartComponents.findViewById(R.id.modify_stop_loss).setSelected(false);
        chartComponents.findViewById(R.id.modify_guaranteed_stop_loss).setSelected(false);
        chartComponents.findViewById(R.id.modify_trailing_stop).setSelected(false);
        chartComponents.getDrawingOverlayLayout().setVisibility(View.GONE);
        drawingToolsView.setVisibility(View.GONE);
    }

    @Override
    public void openSettings() {
        chartRequestsHandler.openSettings();
    }

    /**
     * Returns whatever the graph controller's back handling returns.
     */
    public boolean cancelPendingAction() {
        return chartComponents.getCandlesGraphController().onBackPressed();
    }

    @Override
    public void finish() {
        // Clears the flags but keeps the stored levels, then collapses the graph.
        resetOverrides();
        chartComponents.getCandlesGraphController().collapseGraph();
    }

    @Override
    public TradingSide getTradingSide() {
        return chartComponents.getCandlesGraphView().getTradeStageTradingSide();
    }

    /**
     * Always exits without animation.
     */
    @Override
    public void cancelChartTrading() {
        exitChartTrading(true);
    }

    public final void onCandleSettingChanged(boolean enabled) {
        setCandleConfig(enabled, getDailyAlignment(MainApplication.instance.getPreferences()));
    }

    @Override
    public FxAccount getAccount() {
        return MainApplication.instance.getActiveAccount();
    }

    @Override
    public String getBackStackTag() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean isCandleSettingEnabled() {
        return MainApplication.instance.getUserSettings().getHideEmptyCandles().getValue();
    }

    /**
     * Enters the graph's trade stage only if it is not in it yet, and fixes the side before
     * starting the market flow. Default units are resolved afterwards because UnitsRisk depends on
     * the side.
     */
    public void startChartTrading(TradingSide side) {
        if (!candlesGraphView.isInTradeStage()) {
            CandlesGraphView graphView = candlesGraphView;
            graphView.tradeStageActive = true;
            graphView.enterTradeStage();
        }
        candlesGraphView.tradeStageSide = side;
        startMarketOrderFlow();
        updateDefaultUnits();
        candlesGraphView.invalidate();
        getTradeInfoModel().getSide().setValue(side);
    }

    @Override
    public boolean isReady() {
        return super.isReady();
    }

    @Override
    public void startDrag() {
        // Only a grid (ChartGridDragLayerFragment) hosts the chart as a cell to pick up; on a phone
        // the chart stands alone in the screen's chart container and there is nothing to drag.
        if (chartHost != null) {
            chartHost.onLongClick(hostView);
        }
    }

    /**
     * Clears only targets whose default is enabled, so the next flow starts from freshly computed
     * defaults. A target whose default is off keeps its value. The guaranteed branch is taken
     * under the same rule buildNewOrderRequest uses for a default stop.
     */
    public void clearDefaultTargets() {
        CandlesGraphView graphView = chartComponents.getCandlesGraphView();
        Resources resources = getResources();
        SharedPreferences preferences = MainApplication.instance.getPreferences();
        RiskRule takeProfitDefault = new RiskRule.PercentageRisk(resources, preferences);
        RiskRule.GuaranteedStopRisk stopLossDefault = new RiskRule.GuaranteedStopRisk(resources, preferences);
        RiskRule trailingStopDefault = new RiskRule.TrailingStopRisk(resources, preferences);
        if (takeProfitDefault.getEnabled()) {
            takeProfitOverridden = false;
            takeProfit = null;
            graphView.showTakeProfit = false;
            graphView.setTakeProfit(null);
        }
        if (stopLossDefault.getEnabled()) {
            if (stopLossDefault.isGuaranteed() && isGslAllowed()) {
                guaranteedStopLossOverridden = false;
                guaranteedStopLoss = null;
                getTradeInfoModel().getStopLoss().setValue(null);
                graphView.showGuaranteedStopLoss = false;
                graphView.setGuaranteedStopLoss(null);
            } else {
                stopLossOverridden = false;
                stopLoss = null;
                getTradeInfoModel().getStopLoss().setValue(null);
                graphView.showStopLoss = false;
                graphView.setStopLoss(null);
            }
        }
        if (trailingStopDefault.getEnabled()) {
            trailingStopOverridden = false;
            trailingStop = null;
            getTradeInfoModel().getTrailingStop().setValue(null);
            graphView.showTrailingStop = false;
            graphView.setTrailingStop(null);
        }
    }

    /**
     * In a market flow, dragging the quote turns the order into an entry order.
     * refreshOrderHandler rebuilds the handler from the current marketMode unless it is already a
     * limit handler, and the mode becomes IN_ENTRY_ORDER_FLOW. A stored stop is sent to the model
     * again as a pip distance, because that distance is measured from the moved quote.
     */
    @Override
    public void onQuotePriceDragged(double price) {
        quotePriceOverridden = true;
        quotePrice = price;
        if (inMarketOrderFlow) {
            refreshOrderHandler();
            getTradeInfoModel().getMode().setValue(TradeInfoModel.ChartTradingMode.IN_ENTRY_ORDER_FLOW);
        }
        if (guaranteedStopLoss != null) {
            BigDecimal currentPrice = getQuotePrice(false);
            getTradeInfoModel().getStopLoss().setValue(StopLoss.ofPriceDistanceGuaranteed(
                    getInstrument().getDisplayPrecisionScale(), null,
                    PriceUnits.PIPS.toPips(guaranteedStopLoss, currentPrice, getInstrument(), getTradingSide()), true));
        } else if (stopLoss != null) {
            BigDecimal currentPrice = getQuotePrice(false);
            getTradeInfoModel().getStopLoss().setValue(StopLoss.ofPriceAndDistance(getInstrument().getDisplayPrecisionScale(), null,
                    PriceUnits.PIPS.toPips(stopLoss, currentPrice, getInstrument(), getTradingSide()), getAccount()));
        }
        validateInputs();
    }

    @Override
    public void setEditingUnits(boolean editing) {
        // Ending an edit also drops focus and hides the keyboard, so the field does not stay
        // active.
        editingUnits = editing;
        if (!editing) {
            unitsField.clearFocus();
            ((ImageViewActivity) getActivity()).hideKeyboard();
        }
    }

    /**
     * Fuller than resetOverrides: it clears the graph's edit state, the order handler, every
     * stored level, the model's stop and trailing values, and the FIFO message and visibility.
     */
    public void resetTargets() {
        chartComponents.getCandlesGraphView().resetEditState();
        clearOrderHandler();
        quotePriceOverridden = false;
        takeProfitOverridden = false;
        stopLossOverridden = false;
        guaranteedStopLossOverridden = false;
        trailingStopOverridden = false;
        quotePrice = null;
        takeProfit = null;
        stopLoss = null;
        guaranteedStopLoss = null;
        getTradeInfoModel().getStopLoss().setValue(null);
        trailingStop = null;
        fifoMessage = "";
        fifoWarningVisibility = View.GONE;
        getTradeInfoModel().getTrailingStop().setValue(null);
    }

    /**
     * Shows the FIFO message. For a new order it also offers the two unit amounts returned by
     * findFifoBounds. Those amounts come from the instrument's trades grouped by units.
     */
    @Override
    public void showFifoWarning() {
        Analytics.getInstance().logEvent("FIFO Violation Warning Shown");
        TradeList<Trade> trades = chartComponents.getCandlesGraphView().getModel().getTradesForInstrument();
        TradeList tradesByUnits = new TradeList<>();
        // The trades are grouped by units. The first trade with a given units value is kept, and a
        // later one with the same units replaces it only if it has a take profit, stop loss or
        // trailing stop.
        for (int i = 0; i < trades.size(); i++) {
            AbstractTrade trade = trades.valueAt(i);
            if (tradesByUnits.containsKey((long) trade.getPrice())) {
                if (trade.hasTakeProfit() || trade.hasStopLoss() || trade.hasTrailingStop()) {
                    tradesByUnits.put((long) trade.getPrice(), trade);
                }
            } else {
                tradesByUnits.append((long) trade.getPrice(), trade);
            }
        }
        Pair pair = orderHandler.findFifoBounds(tradesByUnits, getTradingSide(), (long) getUnits());
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(com.solnofen.fxtrade.core.model.R.string.fifo_warning)
                .setNegativeButton(com.solnofen.fxtrade.core.model.R.string.ok, null)
                .setNeutralButton(com.solnofen.fxtrade.core.model.R.string.learn_more,
                        (dialog, which) -> openFifoLearnMore(dialog, which))
                .setMessage(fifoMessage);
        // Only outside the modifying flow does the dialog get the units choice. The OK button then
        // applies the chosen units, and the negative button becomes Cancel.
        if (!inModifyingFlow) {
            View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_units_choice, null);
            RadioButton firstOption = view.findViewById(R.id.basic_units_option);
            TextView secondOption = (RadioButton) view.findViewById(R.id.advanced_units_option);
            firstOption.setText(getString(com.solnofen.fxtrade.core.model.R.string.x_units, String.valueOf(pair.first)));
            secondOption.setText(getString(com.solnofen.fxtrade.core.model.R.string.x_units, String.valueOf(pair.second)));
            builder.setView(view).setNegativeButton(com.solnofen.fxtrade.core.model.R.string.cancel, null)
                    .setPositiveButton(com.solnofen.fxtrade.core.model.R.string.ok,
                            (dialog, which) -> applyFifoUnits(firstOption, pair, dialog, which));
        }
        builder.show();
    }

    public void setCandleConfig(boolean enabled, DailyAlignment alignment) {
        chartComponents.setCandleConfig(enabled, alignment);
    }

    /**
     * On a limited-risk account the label is GSL. The exception is modifying a trade whose stop
     * has not been overridden, where the trade's own stop decides. A validation error replaces the
     * label.
     */
    @Override
    public String getStopLossLabel(Double price) {
        BigDecimal currentPrice = getQuotePrice(false);
        boolean guaranteed = isLimitedRiskAccount();
        if (guaranteed && inModifyingFlow && !stopLossOverridden) {
            guaranteed = selectedTrade.hasStopLoss() && selectedTrade.getStopLoss().getGuaranteed();
        }
        int labelId = guaranteed ? com.solnofen.fxtrade.core.model.R.string.gsl_short_name
                : com.solnofen.fxtrade.core.model.R.string.sl;
        String error = getOrderHandler().validateOrderPrice(BigDecimal.valueOf(price.doubleValue()), getTradingSide(),
                currentPrice, isLimitedRiskAccount() && canModifyStopLoss(), getGslDistance(),
                !getPrice2().isTradeable(), selectedTrade);
        return error == null ? formatTargetLabel(getString(labelId), price) : error;
    }

    @Override
    public void onPanelShown() {}

    /**
     * Formats the default with the instrument's units precision and the default locale. With
     * precision 0, 1000.4 becomes "1,000" in English. Null or 0 leaves the field empty.
     */
    public final void applyDefaultUnits() {
        NumberFormat numberInstance = NumberFormat.getNumberInstance();
        numberInstance.setMaximumFractionDigits(instrument.getUnitsPrecision());
        Double units = defaultUnits;
        setUnitsText(units != null && units.doubleValue() != 0.0 ? numberInstance.format(defaultUnits) : "");
    }

    /**
     * The previous toast is cancelled first, so repeated taps show one message instead of a queue.
     */
    @Override
    public void showStopLossNotReplaceable() {
        Toast current = toast;
        if (current != null) {
            current.cancel();
        }
        (toast = Toast.makeText(getContext(),
                com.solnofen.fxtrade.core.model.R.string.stop_loss_order_not_replaceable_explanation, Toast.LENGTH_LONG))
                .show();
    }

    /**
     * A filled trade is closed and an order is cancelled, both with REQUIRE enforcement. Any other
     * type is ignored.
     */
    @Override
    public void closeOrCancel(AbstractTrade trade, TradeFacade.Callback callback) {
        if (trade instanceof Trade) {
            closeTrade((Trade) trade, ClosingInterface.EnforceOption.REQUIRE, callback);
        } else if (trade instanceof Order) {
            cancelOrder((Order) trade, ClosingInterface.EnforceOption.REQUIRE, callback);
        }
    }

    @Override
    public void onPanelHidden() {}

    /**
     * Uses the same guaranteed-or-plain rule as getStopLossLabel. The GSL tool is shown only when
     * the account allows GSL, and enabled only when no plain stop is ticked and the instrument
     * allows GSL too.
     */
    public final void updateStopLossLabels() {
        boolean guaranteed = isLimitedRiskAccount();
        if (guaranteed && inModifyingFlow && !stopLossOverridden) {
            guaranteed = selectedTrade.hasStopLoss() && selectedTrade.getStopLoss().getGuaranteed();
        }
        stopLossShortLabel.setText(guaranteed ? com.solnofen.fxtrade.core.model.R.string.gsl_short_name
                : com.solnofen.fxtrade.core.model.R.string.sl);
        stopLossLabel.setText(guaranteed ? com.solnofen.fxtrade.core.model.R.string.guaranteed_stop
                : com.solnofen.fxtrade.core.model.R.string.stop_loss);
        chartComponents.findViewById(R.id.modify_guaranteed_stop_loss).setVisibility(isGslAllowedForAccount() ? View.VISIBLE : View.GONE);
        chartComponents.findViewById(R.id.modify_guaranteed_stop_loss).setEnabled(!stopLossCheckBox.isChecked() && isGslAllowed());
    }

    @Override
    public void onTakeProfitChanged(Double price) {
        // A null price removes the take profit.
        takeProfitOverridden = true;
        takeProfit = price == null ? null : BigDecimal.valueOf(price.doubleValue());
        validateInputs();
    }

    @Override
    public boolean hasOverrides() {
        // Same six flags that validateInputs checks before it does any work.
        return unitsOverridden || quotePriceOverridden || takeProfitOverridden || stopLossOverridden
                || guaranteedStopLossOverridden || trailingStopOverridden;
    }

    public final boolean isLimitedRiskAccount() {
        FxAccount account = getAccount();
        // A missing account counts as not limited-risk.
        return account != null && account.isLimitedRiskAccount();
    }

    public void setOrderHandlerFactory(TradeOrderStrategy.Factory factory) {
        orderHandlerFactory = factory;
        // The handler is rebuilt at once, so changing the factory replaces the current strategy.
        buildOrderHandler();
    }

    /**
     * Restores the flow flags, overrides and levels from the bundle, adds this chart to a grid
     * host's list, and takes the vibrator if the device has one. Finally it activates the fragment
     * in dual-pane layouts.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Logger.debug("onActivityCreated");
        // A null quotePanel means onCreateView returned no view, so there is nothing to restore.
        if (quotePanel == null) {
            return;
        }
        MainApplication.instance.getStateRegistry().register(stateHolder);
        CombinedChartComponents components = chartComponents;
        if (components != null) {
            components.restoreState(bundle);
        }
        restoringState = true;
        if (bundle != null) {
            selectedTrade = bundle.getParcelable("SELECTED_TRADE");
            inMarketOrderFlow = bundle.getBoolean("IN_MARKET_ORDER_FLOW");
            boolean modifying = bundle.getBoolean("IN_MODIFYING_FLOW");
            inModifyingFlow = modifying;
            boolean marketFlow = inMarketOrderFlow;
            // The trade-info mode is rebuilt from the flags. In a market flow it is entry-order
            // when the quote had been dragged, and market-order otherwise. When modifying, it is
            // MODIFYING_TRADE for a filled trade and MODIFYING_ORDER for an order.
            if (marketFlow || modifying) {
                if (marketFlow) {
                    if (bundle.getBoolean("QP_OVERRIDEN")) {
                        getTradeInfoModel().getMode().setValue(TradeInfoModel.ChartTradingMode.IN_ENTRY_ORDER_FLOW);
                    } else {
                        getTradeInfoModel().getMode().setValue(TradeInfoModel.ChartTradingMode.IN_MARKET_ORDER_FLOW);
                    }
                } else if (modifying && selectedTrade instanceof Trade) {
                    getTradeInfoModel().getMode().setValue(TradeInfoModel.ChartTradingMode.MODIFYING_TRADE);
                } else {
                    getTradeInfoModel().getMode().setValue(TradeInfoModel.ChartTradingMode.MODIFYING_ORDER);
                }
            }
            quotePanel.setQuoteEnabled(!inModifyingFlow);
            // getDouble returns 0 when the key is absent, as onSaveInstanceState omits it for a
            // null value.
            getTradeInfoModel().getUnitsAvailable().setValue(bundle.getDouble("UNITS_AVAILABLE"));
            setSubmitEnabled(bundle.getBoolean("SUBMIT_ENABLED"));
            unitsOverridden = bundle.getBoolean("UNITS_OVERRIDDEN");
            quotePriceOverridden = bundle.getBoolean("QP_OVERRIDEN");
            takeProfitOverridden = bundle.getBoolean("TP_OVERRIDEN");
            stopLossOverridden = bundle.getBoolean("SL_OVERRIDEN");
            guaranteedStopLossOverridden = bundle.getBoolean("GSL_OVERRIDEN");
            trailingStopOverridden = bundle.getBoolean("TS_OVERRIDEN");
            if (bundle.containsKey("QUOTE_PRICE")) {
                quotePrice = bundle.getDouble("QUOTE_PRICE");
            }
            takeProfit = (BigDecimal) bundle.getSerializable("TAKE_PROFIT");
            stopLoss = (BigDecimal) bundle.getSerializable("STOP_LOSS");
            guaranteedStopLoss = (BigDecimal) bundle.getSerializable("GUARANTEED_STOP_LOSS");
            trailingStop = (BigDecimal) bundle.getSerializable("TRAILING_STOP");
            blockFocus = bundle.getBoolean("BLOCK_FOCUS");
            // The labels are refreshed after stopLossOverridden is restored, because their wording
            // depends on that flag.
            updateStopLossLabels();
        }
        ChartHost host = chartHost;
        if (host != null && host instanceof ChartGridDragLayerFragment) {
            List<ChartFragment> fragments = ((ChartGridDragLayerFragment) host).getChartFragments();
            if (fragments != null) {
                fragments.add(this);
            }
        }
        Vibrator deviceVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        if (deviceVibrator.hasVibrator()) {
            vibrator = deviceVibrator;
        }
        // Both active and activeOnResume become true only in dual-pane layouts. On other layouts
        // the fragment waits for setActive(true).
        setActive(activeOnResume = getResources().getBoolean(R.bool.dual_pane));
    }

    /**
     * Injects dependencies, then requires the activity to implement three interfaces. Each failed
     * cast is rethrown with a message that names the missing interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        ((ChartFragmentGeneratedInjector) ((ComponentHolder) activity).getComponent()).injectChartFragment(this);
        try {
            priceSignalInterface = (PriceSignalInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement PriceSignalInterface");
        }
        try {
            chartRequestsHandler = (ChartRequestsHandler) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement ChartRequestsHandler");
        }
        try {
            closingInterface = (ClosingInterface) activity;
            return;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement ClosingInterface");
        }
    }

    /**
     * Without a container no view is built, and onActivityCreated then skips all restoring. The
     * rest of the method finds each control in chartComponents and wires its listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        if (group == null) {
            return null;
        }
        super.onCreateView(inflater, group, bundle);
        hostActivity = getActivity();
        ChartPersistence dataSource = new ChartPersistence(MainApplication.instance);
        ImageViewActivity activity = (ImageViewActivity) getActivity();
        chartComponents = new CombinedChartComponents(activity, null, this, dataSource, activity, this,
                priceSignalInterface);
        // The first child of the components sits below the grid cell, so a long press can find the
        // cell from it.
        hostView = chartComponents.getChildAt(0);
        ((ChartTradeInfo) chartComponents.findViewById(R.id.chart_trade_info)).setTradeInfoListener(this);
        applyCandleSettings(MainApplication.instance.getPreferences());
        drawingToolbar = chartComponents.findViewById(R.id.dragging_view);
        // Price-gutter taps open a price order in the activity the chart was created in, unless
        // the news feed is shown.
        chartComponents.getCandlesGraphView().setOnPriceGutterListener(new CandlesGraphView.OnPriceGutterListener() {
            @Override
            public void onPriceGutterClick(double price, boolean nearCurrentPrice) {
                if (!isAlertsFeedShown()) {
                    String symbol = chartComponents.getCandlesGraphView().getModel().getInstrument().getName();
                    ((ImageViewActivity) ChartFragment.this.hostActivity).openPriceOrder(price, nearCurrentPrice, symbol);
                }
            }
        });
        // The system keyboard is disabled because units are entered through the app's own keypad,
        // which the focus listener opens.
        InputUtils.disableSoftKeyboard(unitsField = chartComponents.findViewById(R.id.chart_units_edit_text));
        unitsField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && !draggingUnits) {
                    showUnitsKeypad(unitsLayout);
                    editingUnits = true;
                }
            }
        });
        // Reacts to units text only while the chart is trading. Any change refreshes the panel and
        // marks the units as overridden, except during restore. Text that does not come from
        // setUnitsText also stops default units, recomputes default targets in a market flow and
        // revalidates.
        unitsWatcher = new NumberFormatter.UnitsTextWatcher(unitsField) {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                if (ChartFragment.this.isChartTrading()) {
                    ChartFragment.this.getTradeInfoModel().refreshTradeState();
                    ChartFragment.this.refreshQuotePanelUnits();
                    ChartFragment.this.updateUnitsSuffixVisibility();
                    if (!ChartFragment.this.restoringState) {
                        ChartFragment.this.unitsOverridden = true;
                    }
                    if (!ChartFragment.this.settingUnitsText) {
                        ChartFragment.this.useDefaultUnits = false;
                        if (ChartFragment.this.inMarketOrderFlow) {
                            ChartFragment.this.applyDefaultTargets(ChartFragment.this.getSymbol());
                        }
                        ChartFragment.this.validateInputs();
                    }
                    ChartFragment.this.chartComponents.getCandlesGraphView().invalidate();
                    ChartFragment.this.getTradeInfoModel().getUnits().setValue(ChartFragment.this.getUnits());
                }
            }
        };
        InputUtils.lockCursorToEnd(unitsField);
        unitsField.addTextChangedListener(unitsWatcher);
        View incrementButton = chartComponents.findViewById(R.id.units_step_increase);
        View decrementButton = chartComponents.findViewById(R.id.units_step_decrease);
        // String.valueOf of a double writes text such as "3.0".
        incrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unitsField.setText(String.valueOf(getUnits() + 1.0));
            }
        });
        decrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decrements only above 1, so 1 or less stays unchanged.
                if (getUnits() > 1.0) {
                    unitsField.setText(String.valueOf(getUnits() - 1.0));
                }
            }
        });
        unitsLayout = chartComponents.findViewById(R.id.units_container);
        unitsRow = chartComponents.findViewById(R.id.units_bar);
        tradeButtons = chartComponents.findViewById(R.id.cancel_button_container);
        tradeButton = chartComponents.findViewById(R.id.cancel);
        optionsView = chartComponents.findViewById(R.id.divider);
        unitsSuffixView = chartComponents.findViewById(R.id.units_label);
        liveIndicator = chartComponents.findViewById(R.id.live_indicator);
        (closeButton = chartComponents.findViewById(R.id.cancel_button_click_area)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes whatever trade the candles view has selected.
                chartComponents.getCandlesGraphController().onCloseTrade(candlesGraphView.getSelectedTrade());
            }
        });
        unitsSuffixView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unitsField.requestFocus();
            }
        });
        unitsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unitsField.requestFocus();
            }
        });
        stopLossShortLabel = chartComponents.findViewById(R.id.sl_shortform);
        stopLossLabel = chartComponents.findViewById(R.id.sl_fulltext);
        // Vertical drags on the units controls move the units line on the chart
        View.OnTouchListener unitsDragListener = new View.OnTouchListener() {
            public float lastY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                CandlesGraphView graphView = chartComponents.getCandlesGraphView();
                boolean handled = graphView.isChartTrading();
                if (unitsField.isEnabled()) {
                    int[] viewLocation = new int[2];
                    int[] graphLocation = new int[2];
                    view.getLocationInWindow(viewLocation);
                    graphView.getLocationInWindow(graphLocation);
                    // The touch y is moved into the candles view's coordinates. With the view's
                    // top at window y 900, the graph's top at 100 and a touch at 20 within the
                    // view, y is 820.
                    float y = event.getY() + viewLocation[1] - graphLocation[1];
                    int actionMasked = event.getActionMasked();
                    // ACTION_DOWN only records the starting y and resets the drag state. Later
                    // moves shift the quote by the change since the last event, and moving up
                    // gives a positive delta.
                    if (actionMasked != MotionEvent.ACTION_DOWN) {
                        if (actionMasked == MotionEvent.ACTION_MOVE) {
                            float delta = lastY - y;
                            lastY = y;
                            // Only moves within the chart's vertical range drag the quote. Outside
                            // chart trading those moves return false at once.
                            if (!(graphView.isAboveChart(y) || graphView.isBelowChart(y))) {
                                if (!handled) {
                                    return false;
                                }
                                draggingUnits = true;
                                graphView.moveQuoteBy(delta);
                                validateInputs();
                                unitsField.clearFocus();
                                ((ImageViewActivity) getActivity()).hideKeyboard();
                            }
                        }
                    } else {
                        lastY = y;
                        draggingUnits = false;
                        graphView.lastDragY = null;
                    }
                }
                // Always returns false, so the view's own touch handling, such as focus and
                // clicks, still runs.
                return false;
            }
        };
        unitsSuffixView.setOnTouchListener(unitsDragListener);
        unitsField.setOnTouchListener(unitsDragListener);
        unitsLayout.setOnTouchListener(unitsDragListener);
        orderPanel = chartComponents.findViewById(R.id.modify_container);
        orderPanelBackground = chartComponents.findViewById(R.id.ocan_trade_disclaimer);
        submitButton = chartComponents.findViewById(R.id.modify_submit_button);
        setSubmitEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until buildOrderHandler enables it again, so double
                // taps do not submit twice.
                submitButton.setEnabled(false);
                if (vibrator != null) {
                    vibrator.vibrate(80L);
                }
                if (inMarketOrderFlow) {
                    submitOrder();
                } else {
                    submitModification();
                }
            }
        });
        // Tags: 1 take profit, 2 stop loss, 3 trailing stop, 4 guaranteed stop loss
        View.OnClickListener targetToolListener = new View.OnClickListener() {
            public final void selectTool(View view) {
                chartComponents.getDrawingOverlayLayout().setTag(view.getTag());
                chartComponents.showOverlay();
                setEditingUnits(false);
                chartComponents.findViewById(R.id.modify_take_profit).setSelected(false);
                chartComponents.findViewById(R.id.modify_stop_loss).setSelected(false);
                chartComponents.findViewById(R.id.modify_guaranteed_stop_loss).setSelected(false);
                chartComponents.findViewById(R.id.modify_trailing_stop).setSelected(false);
                view.setSelected(true);
                unitsField.clearFocus();
                getHostActivity().hideKeyboard();
            }

            public final void toggleTool(View view, CandlesGraphView graphView) {
                if (view.isSelected()) {
                    deselectTool(view, graphView);
                } else {
                    selectTool(view);
                }
            }

            public final void deselectTool(View view, CandlesGraphView graphView) {
                view.setSelected(false);
                clearDrawingSelection();
                validateInputs();
                graphView.invalidate();
            }

            // A tool whose checkbox is ticked removes its target: the box is cleared, the level
            // set to null and the tool deselected. Otherwise a tap toggles the tool's placement
            // overlay. The stop-loss tool does neither when canModifyStopLoss is false and
            // explains why instead.
            @Override
            public void onClick(View view) {
                CandlesGraphView graphView = chartComponents.getCandlesGraphView();
                int tool = Integer.parseInt((String) view.getTag());
                if (tool != 1) {
                    if (tool != 2) {
                        if (tool != 3) {
                            if (tool == 4) {
                                if (guaranteedStopLossCheckBox.isChecked()) {
                                    guaranteedStopLossCheckBox.setChecked(false);
                                    graphView.hasGuaranteedStopLoss = false;
                                    graphView.setGuaranteedStopLoss(null);
                                    onGuaranteedStopLossChanged(null);
                                    deselectTool(view, graphView);
                                } else {
                                    toggleTool(view, graphView);
                                }
                            }
                        } else if (trailingStopCheckBox.isChecked()) {
                            trailingStopCheckBox.setChecked(false);
                            graphView.hasTrailingStop = false;
                            graphView.setTrailingStop(null);
                            onTrailingStopChanged(null);
                            deselectTool(view, graphView);
                        } else {
                            toggleTool(view, graphView);
                        }
                    } else if (canModifyStopLoss()) {
                        if (stopLossCheckBox.isChecked()) {
                            stopLossCheckBox.setChecked(false);
                            graphView.hasStopLoss = false;
                            graphView.setStopLoss(null);
                            onStopLossChanged(null);
                            deselectTool(view, graphView);
                        } else {
                            toggleTool(view, graphView);
                        }
                    } else {
                        showStopLossNotReplaceable();
                    }
                } else if (takeProfitCheckBox.isChecked()) {
                    graphView.hasTakeProfit = false;
                    graphView.setTakeProfit(null);
                    onTakeProfitChanged(null);
                    takeProfitCheckBox.setChecked(false);
                    deselectTool(view, graphView);
                } else {
                    toggleTool(view, graphView);
                }
            }
        };
        chartComponents.findViewById(R.id.modify_take_profit).setOnClickListener(targetToolListener);
        chartComponents.findViewById(R.id.modify_stop_loss).setOnClickListener(targetToolListener);
        chartComponents.findViewById(R.id.modify_guaranteed_stop_loss).setOnClickListener(targetToolListener);
        chartComponents.findViewById(R.id.modify_trailing_stop).setOnClickListener(targetToolListener);
        drawingToolsHeader = (drawingToolsView = chartComponents.findViewById(R.id.edit_drawing_object)).findViewById(R.id.trashcan);
        drawingToolsContainer = drawingToolsView.findViewById(R.id.color_wells_container);
        takeProfitCheckBox = orderPanel.findViewById(R.id.tp_checkbox);
        stopLossCheckBox = orderPanel.findViewById(R.id.sl_checkbox);
        guaranteedStopLossCheckBox = orderPanel.findViewById(R.id.gsl_checkbox);
        trailingStopCheckBox = orderPanel.findViewById(R.id.ts_checkbox);
        // A guaranteed stop excludes a plain stop and a trailing stop, so ticking it disables
        // those two tools. The stop-loss box disables the GSL tool in turn.
        guaranteedStopLossCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                chartComponents.findViewById(R.id.modify_stop_loss).setEnabled(!checked);
                chartComponents.findViewById(R.id.modify_trailing_stop).setEnabled(!checked);
            }
        });
        stopLossCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                chartComponents.findViewById(R.id.modify_guaranteed_stop_loss).setEnabled(!checked && isGslAllowed());
            }
        });
        candlesGraphView = chartComponents.getCandlesGraphView();
        (quotePanel = chartComponents.findViewById(R.id.chart_quote_panel)).setOnPanelClickListener(this);
        // The locale is captured once at view creation and used for units hints and picker labels.
        locale = getResources().getConfiguration().locale;
        candlesGraphView.updateRightMargin();
        return chartComponents;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the layout's position listener and leaves the app's screen list. The current
        // active state is remembered for onResume before the fragment is deactivated.
        unitsLayout.clearPositionListener();
        MainApplication.instance.removeScreen(this);
        activeOnResume = active;
        setActive(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        restoringState = false;
        // The units field may still have focus after a recreation, so the keypad is reopened for
        // it.
        if (getActivity().getCurrentFocus() == unitsField) {
            showUnitsKeypad(unitsLayout);
        }
        // The symbol may have disappeared while the app was paused; then the chart switches to the
        // first cached instrument.
        if (!MainApplication.instance.getInstrumentMap().keySet()
                .contains(chartComponents.getCandlesGraphController().getSymbol())) {
            List<Instrument> instruments = InstrumentCache.getInstruments();
            if (!instruments.isEmpty()) {
                chartComponents.changeInstrument(null, instruments.get(0).getName(),
                        instruments.get(0).getCategory().name());
            }
        }
        MainApplication.instance.addScreen(this);
        setActive(activeOnResume);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainApplication.instance.getStateRegistry().unregister(stateHolder);
    }

    /**
     * Saves the flow flags, overrides and levels under the keys onActivityCreated reads. A null
     * units-available value or a null quote price is left out instead of being written.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        CombinedChartComponents components = chartComponents;
        if (components != null) {
            components.saveState(bundle);
        }
        bundle.putParcelable("SELECTED_TRADE", selectedTrade);
        bundle.putBoolean("IN_MARKET_ORDER_FLOW", inMarketOrderFlow);
        bundle.putBoolean("IN_MODIFYING_FLOW", inModifyingFlow);
        Double unitsAvailable = (Double) getTradeInfoModel().getUnitsAvailable().getValue();
        if (unitsAvailable != null) {
            bundle.putDouble("UNITS_AVAILABLE", unitsAvailable);
        }
        bundle.putBoolean("SUBMIT_ENABLED", submitEnabled);
        bundle.putBoolean("UNITS_OVERRIDDEN", unitsOverridden);
        // Records that the field was not focused during a flow, so the next flow does not take
        // focus.
        bundle.putBoolean("BLOCK_FOCUS", !unitsField.hasFocus() && (inMarketOrderFlow || inModifyingFlow));
        bundle.putBoolean("QP_OVERRIDEN", quotePriceOverridden);
        bundle.putBoolean("TP_OVERRIDEN", takeProfitOverridden);
        bundle.putBoolean("SL_OVERRIDEN", stopLossOverridden);
        bundle.putBoolean("GSL_OVERRIDEN", guaranteedStopLossOverridden);
        bundle.putBoolean("TS_OVERRIDEN", trailingStopOverridden);
        Double quotePrice = this.quotePrice;
        if (quotePrice != null) {
            bundle.putDouble("QUOTE_PRICE", quotePrice);
        }
        bundle.putSerializable("TAKE_PROFIT", takeProfit);
        bundle.putSerializable("STOP_LOSS", stopLoss);
        bundle.putSerializable("GUARANTEED_STOP_LOSS", guaranteedStopLoss);
        bundle.putSerializable("TRAILING_STOP", trailingStop);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // A change to daily alignment reapplies the candle settings. Any preference change
        // resolves the default units again, and exceptions are only logged.
        try {
            if (key.equals(getString(R.string.pref_key_daily_alignment))) {
                applyCandleSettings(preferences);
            }
            updateDefaultUnits();
        } catch (Exception e) {
            Logger.error(e, "onSharedPreferenceChanged exception");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The keyboard is hidden only when the units field is the focused view.
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus instanceof EditText && currentFocus == unitsField) {
            ((ImageViewActivity) getActivity()).hideKeyboard();
        }
    }

    @Override
    public BigDecimal toPrice(BigDecimal distance, BigDecimal price, Instrument instrument, TradingSide side,
            boolean above) {
        // Delegates to PriceUnits.PRICE; above selects which side of the price the distance is
        // placed on.
        return PriceUnits.PRICE.toPrice(distance, price, instrument, side, above);
    }

    /**
     * A filled trade gets a modify-trade factory and any other selection an order factory. Either
     * way the handler is built at once through setOrderHandlerFactory.
     */
    public final void createModifyHandler() {
        AbstractTrade trade = selectedTrade;
        if (trade instanceof Trade) {
            Trade openTrade = (Trade) trade;
            setOrderHandlerFactory(new ModifyTradeFragment.ModifyTradeFactory(stateHolder,
                    chartRequestsHandler.getAppContainer().getActiveClient(), openTrade, true));
        } else {
            Order order = (Order) trade;
            setOrderHandlerFactory(new ModifyOrderFragment.ModifyOrderFactory(stateHolder,
                    chartRequestsHandler.getAppContainer().getActiveClient(), order, true));
        }
    }

    /**
     * Clearing and then appending leaves the cursor at the end, which lockCursorToEnd expects. The
     * watcher runs twice with settingUnitsText true, so this text is not treated as user input.
     */
    public final void setUnitsText(CharSequence text) {
        settingUnitsText = true;
        unitsField.setText("");
        unitsField.append(text);
        settingUnitsText = false;
    }

    @Override
    public boolean selectDrawingObject(DrawingObject object) {
        return chartComponents.getCandlesGraphView().selectDrawingObject(object);
    }

    /**
     * An earlier picker with the same tag is removed in the same transaction, so at most one
     * picker is shown.
     */
    @Override
    public void showTradePicker(List<AbstractTrade> trades) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        Fragment previous = childFragmentManager.findFragmentByTag("chartTapMultipleOpenOT");
        if (previous != null) {
            transaction.remove(previous);
        }
        TradePickerDialog dialog = new TradePickerDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("TRADES", new AbstractTradeList(trades));
        dialog.setArguments(bundle);
        dialog.show(transaction, "chartTapMultipleOpenOT");
    }

    public final void createNewOrderHandler() {
        // Market mode gets a market ticket and any other mode a limit-order factory, both built at
        // once.
        if (chartComponents.getCandlesGraphView().marketMode) {
            setOrderHandlerFactory(new MarketOrderTicket.MarketOrderTicketFactory(stateHolder,
                    chartRequestsHandler.getAppContainer().getActiveClient(), true));
        } else {
            setOrderHandlerFactory(new NewLimitOrderFragment.NewLimitOrderFactory(stateHolder,
                    chartRequestsHandler.getAppContainer().getActiveClient(), true));
        }
    }

    public final void applyCandleSettings(SharedPreferences preferences) {
        setCandleConfig(isCandleSettingEnabled(), getDailyAlignment(preferences));
    }

    /**
     * Drops the price cache under the pips watch key.
     */
    public final void stopWatchingPips() {
        MainApplication.instance.getActiveClient().clearTradeCache("ChartFragment#WatchPips");
    }

    public final void applyQuotePanelSetting(SharedPreferences preferences) {
        quotePanelEnabled = preferences.getBoolean(getString(R.string.pref_key_quote_panel_enabled), false);
        // The panel's visibility is recomputed at once from the new preference value.
        updateQuotePanelVisibility();
    }

    /**
     * The distance is stored in pips, measured from the current quote, and the same value goes to
     * the trade-info model. A null distance removes the trailing stop.
     */
    @Override
    public void onTrailingStopChanged(Double distance) {
        BigDecimal currentPrice = getQuotePrice(false);
        trailingStopOverridden = true;
        trailingStop = distance == null ? null
                : PriceUnits.PIPS.toPips(BigDecimal.valueOf(distance.doubleValue()), currentPrice, getInstrument(),
                        getTradingSide());
        getTradeInfoModel().getTrailingStop().setValue(trailingStop);
        validateInputs();
    }

    /**
     * getOrderHandler rebuilds the handler on its next call if a flow is active.
     */
    public final void clearOrderHandler() {
        orderHandlerFactory = null;
        orderHandler = null;
    }

    /**
     * Before the chart is laid out its width is 0, so opening the keypad is posted to run once
     * after layout.
     */
    public void showUnitsKeypad(TrackedFieldLayout layout) {
        CandlesGraphView graphView = chartComponents.getCandlesGraphView();
        if (graphView.getEffectiveWidth() <= 0) {
            // Wait until the chart has been laid out
            graphView.post(new Runnable() {
                @Override
                public void run() {
                    openKeypad(layout, graphView);
                }
            });
            return;
        }
        openKeypad(layout, graphView);
    }

    /**
     * Repeated calls with the same value do nothing. Without views only the flag changes.
     * Activation reapplies the candle and quote-panel settings because they may have changed while
     * inactive.
     */
    @Override
    public void setActive(boolean active) {
        if (this.active == active) {
            return;
        }
        this.active = active;
        if (chartComponents == null) {
            return;
        }
        if (active) {
            registerListeners();
            SharedPreferences preferences = MainApplication.instance.getPreferences();
            applyCandleSettings(preferences);
            applyQuotePanelSetting(preferences);
        } else {
            unregisterListeners();
        }
    }

    /**
     * Reports the placed order to analytics. A stop loss is sent as a pip distance, converted from
     * its price when it has one, or taken as its distance otherwise.
     */
    @Override
    public void showTradeDialog(String source, OpenTradeFragment.TradeType type, boolean succeeded, OrderRequest request) {
        String result = succeeded ? "Succeeded" : "Failed";
        String direction = getTradingSide() == TradingSide.BUY ? "Long" : "Short";
        double units = request.getUnits();
        Map extraParams = new HashMap<>();
        StopLoss stopLossOrder = request.getStopLoss();
        if (stopLossOrder != null) {
            if (stopLossOrder.getPrice() != null) {
                extraParams.put("Stop Loss Distance", PriceUnits.PIPS
                        .toPips(stopLossOrder.getPrice(), getQuotePrice(false), getInstrument(), getTradingSide())
                        .toPlainString());
            } else if (stopLossOrder.getDistance() != null) {
                extraParams.put("Stop Loss Distance", stopLossOrder.getDistance().toPlainString());
            }
        }
        Analytics.getInstance().trackOrderPlaced(getInstrument().getType(), getAccount(), type.getOrderTypeTrackingString(),
                getChartGranularity(), getTradeSource(source), true, source, getSymbol(), units, direction,
                request.getTakeProfit(), result, request.getTrailingStop(), extraParams);
    }

    /**
     * A trade that may be closed is closed through the host, which reports success or failure in a
     * dialog before passing the result to the callback. A trade blocked by NFA rules instead gets
     * a dialog that offers to close the oldest matching trade.
     */
    public final void closeTrade(Trade trade, ClosingInterface.EnforceOption option, TradeFacade.Callback callback) {
        if (canCloseTrade(trade)) {
            FragmentActivity activity = getActivity();
            closingInterface.closeTrade(trade, option, "Chart", true, new TradeFacade.Callback<CloseTradeResponse>() {
                @Override
                public void onSuccess(CloseTradeResponse response) {
                    FragmentActivity currentActivity = activity;
                    if (currentActivity != null) {
                        TradeDialogs.createTradeClosedDialog(currentActivity, trade.getInstrument(), response).show();
                    }
                    TradeFacade.Callback resultCallback = callback;
                    if (resultCallback != null) {
                        resultCallback.onSuccess(response);
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (activity != null) {
                        int messageId = ChartFragment.this.findTrade(trade.getTradeId()) == null
                                ? com.solnofen.fxtrade.core.model.R.string.trade_doesnt_exist_explanation
                                : com.solnofen.fxtrade.core.model.R.string.error_closing_trade;
                        TradeDialogs.createAlert(ChartFragment.this.getActivity(),
                                com.solnofen.fxtrade.core.model.R.string.trade_close_error, messageId).show();
                    }
                    TradeFacade.Callback resultCallback = callback;
                    if (resultCallback != null) {
                        resultCallback.onError(e);
                    }
                }
            });
        } else {
            // NFA rules only allow closing the oldest matching trade
            NfaTradeRules rules = getNfaRules();
            Objects.requireNonNull(rules);
            Trade oldestTrade = rules.findOldestTrade(trade.getInstrument(), trade.getSide(), trade.getPrice());
            Price price = quotePanel.getPrice();
            Resources resources = getResources();
            Instrument tradeInstrument = MainApplication.instance.findInstrument(oldestTrade.getInstrument());
            if (tradeInstrument == null) {
                Logger.errorf("Could not retrieve Instrument for symbol '%s'", oldestTrade.getInstrument());
                return;
            }
            TradingSide side = oldestTrade.getSide();
            TradingSide buy = TradingSide.BUY;
            // The oldest trade is valued at the price it would close at: the bid for a buy and the
            // ask for a sell.
            BigDecimal closePrice = side == buy ? price.getBidPrice() : price.getAskPrice();
            int scale = tradeInstrument.getDisplayPrecision().stripTrailingZeros().scale();
            String pips = NumberFormatter.format(getPipDifference(oldestTrade.getAveragePrice(), closePrice,
                    oldestTrade.getSide(), tradeInstrument.getPip()), resources.getConfiguration().locale, 1, 6);
            String direction = oldestTrade.getSide() == buy ? "Long" : "Short";
            String openPrice = NumberFormatter.format(oldestTrade.getAveragePrice(), resources.getConfiguration().locale,
                    scale, 6);
            new AlertDialog.Builder(getActivity())
                    .setTitle(com.solnofen.fxtrade.core.model.R.string.nfa_close_oldest_trade_instead)
                    .setMessage(resources.getString(com.solnofen.fxtrade.core.model.R.string.nfa_cannot_close_trade,
                            direction, openPrice, pips,
                            resources.getString(com.solnofen.fxtrade.core.model.R.string.pips)))
                    .setPositiveButton(com.solnofen.fxtrade.core.model.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The oldest trade is closed with DEFAULT enforcement and no
                                    // callback, so the callback of the original request is not
                                    // called on this path.
                                    closeTrade(oldestTrade, ClosingInterface.EnforceOption.DEFAULT, null);
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(com.solnofen.fxtrade.core.model.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setCancelable(true).create().show();
        }
    }

    /** A price signal arrived (MainApplication tells its ChartEventListeners): the drawings' links are synced. */
    @Override
    public void onPriceSignal() {
        syncPriceSignals();
    }

    /**
     * Fetches the account's price signals and collects each drawing whose nonzero priceSignalID is
     * missing from that list. The option control is told those ids before the drawings' ids are
     * set to 0.
     */
    @Override
    public void syncPriceSignals() {
        FxAccount account = MainApplication.instance.getActiveAccount();
        if (account == null) {
            return;
        }
        MainApplication.instance.getActiveClient().fetchQuotes(account.accountId(),
                new TradeFacade.Callback<List<ApiResponse>>() {
                    @Override
                    public void onSuccess(List<ApiResponse> signals) {
                        List<Long> removedIds = new ArrayList<>();
                        List<DrawingObject> objects = candlesGraphView.getModel().getDrawings();
                        List removedObjects = new ArrayList<>();
                        // Collect drawing objects whose price signal no longer exists on the server
                        outer: for (DrawingObject object : objects) {
                            if (object.priceSignalID != 0L) {
                                for (ApiResponse signal : signals) {
                                    if (signal.getId() == object.priceSignalID) {
                                        continue outer;
                                    }
                                }
                                removedIds.add(Long.valueOf(object.priceSignalID));
                                removedObjects.add(object);
                            }
                        }
                        candlesGraphView.getModel().setDrawings(objects);
                        ChartFragment.this.getGraphOptionControl().onPriceSignalsCanceled(removedIds);
                        Iterator iterator = removedObjects.iterator();
                        while (iterator.hasNext()) {
                            ((DrawingObject) iterator.next()).priceSignalID = 0L;
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.error(e, "getPriceSignals:");
                    }
                });
    }

    /**
     * Cancels the order through the host. An error message shows "doesn't exist" when the chart no
     * longer has the order, and a generic cancel error otherwise. The outcome is then passed to
     * the callback.
     */
    public final void cancelOrder(Order order, ClosingInterface.EnforceOption option, TradeFacade.Callback callback) {
        FragmentActivity activity = getActivity();
        closingInterface.closeOrder(order, option, "Chart", true, new TradeFacade.Callback() {
            @Override
            public void onError(Exception e) {
                if (activity != null) {
                    int messageId = ChartFragment.this.findTrade(order.getTradeId()) == null
                            ? com.solnofen.fxtrade.core.model.R.string.order_doesnt_exist_explanation
                            : com.solnofen.fxtrade.core.model.R.string.error_cancelling_order;
                    TradeDialogs.createAlert(ChartFragment.this.getActivity(),
                            com.solnofen.fxtrade.core.model.R.string.cancel_order, messageId).show();
                }
                TradeFacade.Callback resultCallback = callback;
                if (resultCallback != null) {
                    resultCallback.onError(e);
                }
            }

            @Override
            public void onSuccess(Object result) {
                FragmentActivity currentActivity = activity;
                if (currentActivity != null) {
                    TradeDialogs.createOrderCancelledDialog(currentActivity, order).show();
                }
                TradeFacade.Callback resultCallback = callback;
                if (resultCallback != null) {
                    resultCallback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Needs a live or candle price. Without one it shows the no-connection toast. A valid request
     * is submitted with the position from the positions watch, which may be null.
     */
    public void submitOrder() {
        Resources resources = getResources();
        Price price = getPrice2();
        FragmentActivity activity = getActivity();
        if (price == null) {
            Toast.makeText(activity, resources.getString(com.solnofen.fxtrade.core.model.R.string.no_internet_connection),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        OrderRequest request = buildNewOrderRequest(price);
        TradeOrderStrategy handler = getOrderHandler();
        ValidationResult result = validateRequest(handler, request, getTradingSide(), request.getPrice(),
                (Double) getTradeInfoModel().getUnitsAvailable().getValue());
        if (result.valid) {
            handler.submit(request, position);
        } else {
            Dialog dialog = handler.createErrorDialog(getContext(), result.message);
            // buildOrderHandler runs when the error is dismissed, which enables the submit button
            // again after its click disabled it.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    ChartFragment.this.buildOrderHandler();
                }
            });
            dialog.show();
        }
    }

    /**
     * Uses the same tags as the target tools: 1 take profit, 2 stop loss, 3 trailing stop, 4
     * guaranteed stop. A stop loss is always marked present, but it is shown and ticked only when
     * canModifyStopLoss is true.
     */
    @Override
    public void onTargetSelected(Integer target) {
        CandlesGraphView graphView = chartComponents.getCandlesGraphView();
        int value = target;
        if (value != 1) {
            if (value != 2) {
                if (value != 3) {
                    if (value == 4) {
                        graphView.hasGuaranteedStopLoss = true;
                        graphView.showGuaranteedStopLoss = true;
                        guaranteedStopLossCheckBox.setChecked(true);
                    }
                } else {
                    graphView.hasTrailingStop = true;
                    graphView.showTrailingStop = true;
                    trailingStopCheckBox.setChecked(true);
                }
            } else {
                graphView.hasStopLoss = true;
                if (canModifyStopLoss()) {
                    graphView.showStopLoss = true;
                    stopLossCheckBox.setChecked(true);
                }
            }
        } else {
            graphView.hasTakeProfit = true;
            graphView.showTakeProfit = true;
            takeProfitCheckBox.setChecked(true);
        }
    }

    /**
     * The keypad is attached beside the chart, with the chart's right edge in window coordinates
     * as the offset.
     */
    public final void openKeypad(TrackedFieldLayout layout, CandlesGraphView graphView) {
        int[] location = new int[2];
        graphView.getLocationInWindow(location);
        int chartRight = location[0] + graphView.getEffectiveWidth();
        getHostActivity().attachFragment(this, layout, new ScrollOffsetCallback(this, chartRight));
    }

    @Override
    public void updateQuotePanelVisibility() {
        // The quote panel is hidden only when the graph panel is inactive, the device is not in
        // landscape, and the quote-panel preference is on.
        boolean hidden = !chartComponents.getCandlesGraphController().isPanelActive()
                && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE
                && quotePanelEnabled;
        quotePanel.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Validity is shown by the background only. buildOrderHandler enables the button whenever a
     * factory is set, and submitting still runs validateRequest.
     */
    public void setSubmitEnabled(boolean enabled) {
        this.submitEnabled = enabled;
        View button = submitButton;
        button.setBackground(ThemeColors.getDrawable(button.getContext(), enabled ? R.attr.chart_submit_button_valid : R.attr.chart_submit_button_invalid));
        buildOrderHandler();
    }

    public final void refreshQuotePanelUnits() {
        AbstractQuotePanel panel = quotePanel;
        // Refreshes the panel with its own last price and the current units.
        panel.setPrice(panel.getPrice(), getUnits());
    }

    /**
     * Returns false only when a limited-risk account is modifying a filled trade that has a
     * guaranteed stop and the account's GSL mutability is FIXED.
     */
    @Override
    public boolean canModifyStopLoss() {
        if (isLimitedRiskAccount() && inModifyingFlow) {
            AbstractTrade trade = selectedTrade;
            if (trade instanceof Trade && trade.hasStopLoss() && selectedTrade.getStopLoss().getGuaranteed()
                    && getAccount().guaranteedStopLossOrder().getMutability() == GslMutability.FIXED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The GSL tool and the labels are refreshed on every call. The trading mode, the units field,
     * the checkbox tints and the analytics event apply only on the first entry, while the chart is
     * not yet in CHART_TRADING mode.
     */
    public final void enterChartTradingMode() {
        chartComponents.findViewById(R.id.modify_guaranteed_stop_loss).setVisibility(isGslAllowedForAccount() ? View.VISIBLE : View.GONE);
        chartComponents.findViewById(R.id.modify_guaranteed_stop_loss).setEnabled(isGslAllowed());
        updateStopLossLabels();
        CandlesGraphView.ChartMode mode = chartComponents.getCandlesGraphView().chartMode;
        CandlesGraphView.ChartMode chartTrading = CandlesGraphView.ChartMode.CHART_TRADING;
        if (mode != chartTrading) {
            if (chartComponents.getGraphOptionControl().isPagerVisible()) {
                chartComponents.getGraphOptionControl().hidePager(false);
            }
            chartComponents.getCandlesGraphView().chartMode = chartTrading;
            chartComponents.getCandlesGraphController().openTradingMode();
            getUnitsFieldLayout().setVisibility(View.VISIBLE);
            OpenTrades tradeIndicator = (OpenTrades) getGraphOptionControl().getTradeIndicator();
            if (tradeIndicator != null) {
                int disabledColor = ThemeColors.getColor(getContext(), R.attr.secondary_disabled_text);
                int takeProfitColor = OpenTradesRenderer.getGainColour(tradeIndicator);
                int[] takeProfitColors = {disabledColor, takeProfitColor, takeProfitColor};
                int[][] states = ChartFragment.CHECKBOX_STATES;
                CompoundButtonCompat.setButtonTintList(takeProfitCheckBox, new ColorStateList(states, takeProfitColors));
                int stopLossColor = OpenTradesRenderer.getLossColour(tradeIndicator);
                int[] stopLossColors = {disabledColor, stopLossColor, stopLossColor};
                CompoundButtonCompat.setButtonTintList(stopLossCheckBox, new ColorStateList(states, stopLossColors));
                int guaranteedStopLossColor = OpenTradesRenderer.getPinkColour(tradeIndicator);
                int[] guaranteedStopLossColors = {disabledColor, guaranteedStopLossColor, guaranteedStopLossColor};
                CompoundButtonCompat.setButtonTintList(guaranteedStopLossCheckBox,
                        new ColorStateList(states, guaranteedStopLossColors));
                int trailingStopColor = OpenTradesRenderer.getTrailingStopColour(tradeIndicator);
                int[] trailingStopColors = {disabledColor, trailingStopColor, trailingStopColor};
                CompoundButtonCompat.setButtonTintList(trailingStopCheckBox, new ColorStateList(states, trailingStopColors));
            }
            Analytics.getInstance().logEvent("Discovered Chart Trading");
        }
    }

    /**
     * Returns early once the activity is unavailable. When the units default is on and both an
     * instrument and an account exist, it resolves the default for the current side and price and
     * writes it to the field. When the default is off, defaultUnits becomes null and the field is
     * left untouched.
     */
    public void updateDefaultUnits() {
        if (ActivityStateChecker.isUnavailable(getActivity())) {
            return;
        }
        SharedPreferences preferences = MainApplication.instance.getPreferences();
        Resources resources = getResources();
        RiskRule.UnitsRisk unitsDefault = new RiskRule.UnitsRisk(resources, preferences);
        if (unitsDefault.getEnabled()) {
            if (getInstrument() != null & MainApplication.instance.getActiveAccount() != null) {
                defaultUnits = unitsDefault.resolveUnitsValue(getInstrument(), getTradingSide(),
                        MainApplication.instance.getActiveAccount(), getPrice2());
                applyDefaultUnits();
            }
        } else {
            defaultUnits = null;
        }
    }

    @Override
    public View getUnitsRow() {
        return unitsRow;
    }

    @Override
    public void stopWatchingPrices() {
        TradeFacade facade = MainApplication.instance.getActiveClient();
        if (facade != null) {
            String key = pricesWatchKey;
            if (key != null) {
                facade.clearTradeCache(key);
            }
        }
    }

    public void showDrawingToolbar() {
        // Drawing and chart trading share the chart, so a trade in progress is cancelled first.
        if (isChartTrading()) {
            cancelChartTrading();
        }
        ((ToggleButton) chartComponents.findViewById(R.id.edit_button)).setChecked(true);
        drawingToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the default targets onto the chart for any value the user has not overridden. The
     * bounds are always replaced.
     */
    public final void applyDefaultTargets(String symbol) {
        if (symbol == null) {
            return;
        }
        // Also stores the chart's quote into quotePrice, which buildNewOrderRequest needs. The
        // method returns early while the chart shows no quote.
        if (Double.isNaN((quotePrice = Double.valueOf(chartComponents.getCandlesGraphView().getQuotePrice()))
                .doubleValue())) {
            return;
        }
        OrderRequest request = buildNewOrderRequest(getPrice2());
        if (!quotePriceOverridden) {
            chartComponents.getCandlesGraphView().setQuotePrice(request.getPrice());
        }
        if (!takeProfitOverridden) {
            chartComponents.getCandlesGraphView().setTakeProfit(request.getTakeProfit());
        }
        // A default stop goes either to the guaranteed line or to the plain line, depending on
        // whether it is guaranteed, and only when that kind has not been overridden.
        if (request.getStopLoss() != null) {
            if (request.getStopLoss().getGuaranteed()) {
                if (!guaranteedStopLossOverridden) {
                    chartComponents.getCandlesGraphView().setGuaranteedStopLoss(request.getStopLoss());
                    getTradeInfoModel().getStopLoss().setValue(request.getStopLoss());
                }
            } else if (!stopLossOverridden) {
                chartComponents.getCandlesGraphView().setStopLoss(request.getStopLoss());
                getTradeInfoModel().getStopLoss().setValue(request.getStopLoss());
            }
        }
        // The chart draws the trailing stop as a price level, so the pip distance is placed below
        // the quote for a buy and above it for a sell.
        if (!trailingStopOverridden) {
            chartComponents.getCandlesGraphView()
                    .setTrailingStop(PriceUnits.PRICE.toPrice(request.getTrailingStop(),
                            BigDecimal.valueOf(quotePrice.doubleValue()), getInstrument(), getTradingSide(),
                            getTradingSide() == TradingSide.SELL));
            getTradeInfoModel().getTrailingStop().setValue(request.getTrailingStop());
        }
        chartComponents.getCandlesGraphView().setUpperBound(request.getUpperBound());
        chartComponents.getCandlesGraphView().setLowerBound(request.getLowerBound());
    }

    /**
     * A cached live price is used first. Otherwise a price is built from the last candle's bid and
     * ask close and timestamp. Returns null when there are no candles either.
     */
    @Override
    public Price getPrice2() {
        Price price = MainApplication.instance.getActiveClient().getPrice(getSymbol(), getAccountId());
        if (price == null) {
            // Fall back to the last candle when no live price is cached
            List candles = chartComponents.getCandlesGraphView().getModel().getCandlesCopy();
            if (candles != null && !candles.isEmpty()) {
                Candle candle = (Candle) candles.get(candles.size() - 1);
                double bid = candle.getBidClose();
                double ask = candle.getAskClose();
                price = new Price.Builder(getSymbol(), candle.getTimestamp(), BigDecimal.valueOf(bid),
                        BigDecimal.valueOf(ask)).build();
            } else {
                price = null;
            }
        }
        return price;
    }

    @Override
    public void buildOrderHandler() {
        // Without a factory the current handler and the button stay as they are.
        TradeOrderStrategy.Factory factory = orderHandlerFactory;
        if (factory == null) {
            return;
        }
        orderHandler = factory.create();
        submitButton.setEnabled(true);
    }

    /**
     * Starts a new market order: sets the mode, resets the handler, fills the default units, and
     * opens the price and positions watches. The target checkboxes are ticked from stored values
     * or from the enabled defaults, and then the panel is shown.
     */
    public void startMarketOrderFlow() {
        getTradeInfoModel().getMode().setValue(TradeInfoModel.ChartTradingMode.IN_MARKET_ORDER_FLOW);
        inMarketOrderFlow = true;
        inModifyingFlow = false;
        clearOrderHandler();
        enterChartTradingMode();
        if (useDefaultUnits) {
            applyDefaultUnits();
        }
        // Focus is taken only when the field would be empty and focus has not been blocked by a
        // restored state.
        if (!blockFocus && (defaultUnits == null || defaultUnits.doubleValue() == 0.0)) {
            // Focus the empty units field once the layout has settled
            unitsField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public int layoutCount = 0;

                @Override
                public void onGlobalLayout() {
                    // Waits for the second layout pass, when the panel has settled, and then
                    // removes itself. Focus is cleared and requested again so that the keypad
                    // opens even if the field already had focus.
                    if (++this.layoutCount == 2) {
                        if (unitsField.getText().toString().isEmpty()) {
                            if (unitsField.hasFocus()) {
                                unitsField.clearFocus();
                            }
                            unitsField.requestFocus();
                        }
                        unitsField.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        blockFocus = false;
                    }
                }
            });
        } else if (blockFocus) {
            blockFocus = false;
        }
        validateInputs();
        if (!restoringState) {
            unitsOverridden = false;
        }
        TradeFacade facade = MainApplication.instance.getActiveClient();
        FxAccount account = MainApplication.instance.getActiveAccount();
        String symbol = getSymbol();
        CandlesGraphView graphView = chartComponents.getCandlesGraphView();
        // Each start creates a fresh key, which stopWatchingPrices later clears. Every price moves
        // the quote line in market mode, using the ask for a buy and the bid for a sell, and
        // recomputes the default targets.
        facade.fetchPrice(this.pricesWatchKey = WatchKeyFactory.create(this, "ChartFragment#WatchPrices"), symbol,
                account.accountId(), new TradeFacade.Callback<Price>() {
                    @Override
                    public void onSuccess(Price price) {
                        latestPrice = price;
                        CandlesGraphView view = graphView;
                        if (view.marketMode) {
                            view.setQuotePrice(view.tradeStageSide == TradingSide.BUY ? latestPrice.getAskPrice()
                                    : latestPrice.getBidPrice());
                        }
                        ChartFragment.this.applyDefaultTargets(symbol);
                        graphView.invalidate();
                    }

                    @Override
                    public void onError(Exception e) {}
                });
        // Positions use a fixed key, which exitChartTrading clears. A result is kept only if the
        // account is still the active one.
        facade.fetchAccountPositions("ChartFragment#WatchPositions", account.accountId(),
                new TradeFacade.Callback<Map<String, Position>>() {
                    @Override
                    public void onSuccess(Map<String, Position> positions) {
                        if (account.accountId().equals(MainApplication.instance.getActiveAccount().accountId())) {
                            position = positions.get(ChartFragment.this.getSymbol());
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.error(e, "watchTrades:");
                    }
                });
        Resources resources = getResources();
        SharedPreferences preferences = MainApplication.instance.getPreferences();
        RiskRule takeProfitDefault = new RiskRule.PercentageRisk(resources, preferences);
        RiskRule.GuaranteedStopRisk stopLossDefault = new RiskRule.GuaranteedStopRisk(resources, preferences);
        RiskRule trailingStopDefault = new RiskRule.TrailingStopRisk(resources, preferences);
        // A stored value or an enabled default ticks a box. A default stop ticks exactly one of
        // the stop-loss and GSL boxes, following the same guaranteed-and-allowed rule as
        // buildNewOrderRequest.
        takeProfitCheckBox.setChecked(takeProfit != null || takeProfitDefault.getEnabled());
        stopLossCheckBox.setChecked(stopLoss != null
                || stopLossDefault.getEnabled() && (!stopLossDefault.isGuaranteed() || !isGslAllowed()));
        guaranteedStopLossCheckBox.setChecked(guaranteedStopLoss != null
                || stopLossDefault.getEnabled() && stopLossDefault.isGuaranteed() && isGslAllowed());
        trailingStopCheckBox.setChecked(trailingStop != null || trailingStopDefault.getEnabled());
        showOrderPanel();
    }

    public final void updateTargetButtons() {
        // Applies the same exclusions as the checkbox listeners: no GSL tool with a plain stop
        // ticked, and no plain-stop or trailing tool with GSL ticked.
        chartComponents.findViewById(R.id.modify_guaranteed_stop_loss).setEnabled(!stopLossCheckBox.isChecked() && isGslAllowed());
        chartComponents.findViewById(R.id.modify_stop_loss).setEnabled(!guaranteedStopLossCheckBox.isChecked());
        chartComponents.findViewById(R.id.modify_trailing_stop).setEnabled(!guaranteedStopLossCheckBox.isChecked());
    }

    @Override
    public boolean onBackPressedFragment() {
        // Always returns false, so back presses go to the default handling.
        return false;
    }

    /**
     * Lists several trades or orders found at a tap and selects the one chosen. Cancelling it also
     * cancels a chart action in progress.
     */
    public static class TradePickerDialog extends DialogFragment {
        public ChartFragment chartFragment = null;

        /**
         * Returns an empty list when the arguments or the parcelled list are missing, so
         * onCreateDialog always gets a list.
         */
        public final List<AbstractTrade> readTrades(Bundle bundle) {
            AbstractTradeList tradeList;
            List list;
            if (bundle != null && (tradeList = bundle.getParcelable("TRADES")) != null) {
                list = tradeList.getTrades();
            } else {
                list = null;
            }
            return list == null ? new ArrayList<>(0) : list;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (chartFragment.isChartTrading()) {
                chartFragment.cancelPendingAction();
            }
            dialog.cancel();
        }

        @Override
        public Dialog onCreateDialog(Bundle bundle) {
            // The parent fragment is read here, so onCancel and the item clicks work only after
            // the dialog has been created.
            chartFragment = (ChartFragment) getParentFragment();
            List trades = readTrades(getArguments());
            CharSequence[] items = new CharSequence[trades.size()];
            for (int i = 0; i < trades.size(); i++) {
                AbstractTrade trade = (AbstractTrade) trades.get(i);
                items[i] = getString(com.solnofen.fxtrade.core.model.R.string.unit_trade_at_price,
                        NumberFormatter.format(trade.getPrice(), chartFragment.locale),
                        trade.getClass().getSimpleName(), NumberFormatter.formatDecimal(trade.getAmount()));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(com.solnofen.fxtrade.core.model.R.string.select_open_trade_or_order));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Selects the trade on the chart and redraws it, without starting a
                    // modification.
                    chartFragment.selectedTrade = (AbstractTrade) trades.get(which);
                    CandlesGraphView graphView = chartFragment.chartComponents.getCandlesGraphView();
                    graphView.setSelectedTrade(chartFragment.selectedTrade);
                    graphView.notifyTradeChanged(chartFragment.selectedTrade);
                }
            });
            builder.setNegativeButton(getString(com.solnofen.fxtrade.core.model.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    });
            return builder.create();
        }
    }

    /**
     * Parcels a list of trades for the picker's arguments through AbstractTrade's own list read
     * and write methods.
     */
    public static class AbstractTradeList implements Parcelable {
        public static final Parcelable.Creator<AbstractTradeList> CREATOR = new Parcelable.Creator<AbstractTradeList>() {
            @Override
            public AbstractTradeList createFromParcel(Parcel parcel) {
                return new AbstractTradeList(parcel);
            }

            @Override
            public AbstractTradeList[] newArray(int size) {
                return new AbstractTradeList[size];
            }
        };
        public final List<AbstractTrade> trades;

        public AbstractTradeList(List<AbstractTrade> trades) {
            this.trades = trades;
        }

        public final List<AbstractTrade> getTrades() {
            return trades;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            AbstractTrade.writeList(parcel, trades, flags);
        }

        public AbstractTradeList(Parcel parcel) {
            trades = AbstractTrade.readList(parcel);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Result of validateRequest: the validity flag plus newline-joined messages, empty when no
     * check failed.
     */
    public class ValidationResult {
        public boolean valid;
        public String message;

        public ValidationResult(boolean valid, String message) {
            this.valid = valid;
            this.message = message;
        }
    }
}
