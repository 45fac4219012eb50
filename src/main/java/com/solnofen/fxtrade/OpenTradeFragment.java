/*
 * Drives the new-trade and new-order ticket: the user picks an instrument in a symbol scroller, a
 * side by tapping the ask or bid panel, and a mode (market trade or pending order) in a type
 * panel, and the fragment fills units, take profit, stop loss, trailing stop and bounds from the
 * saved trade-default preferences. Each recomputation fetches the instrument's price and its two
 * home-currency conversion prices in one batch, then writes the fields in the async callback. Text
 * watchers on the units and quote fields trigger narrower recomputations; onStart attaches them,
 * and onStop removes them along with the preference and account listeners. An optional
 * depth-of-market table merges the bid and ask ladders into rows and highlights the rows the
 * entered units would reach.
 */
package com.solnofen.fxtrade;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solnofen.fxtrade.lib.utils.PriceUtils;
import com.solnofen.fxtrade.sdk.AbstractTrade;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.PriceRung;
import com.solnofen.fxtrade.sdk.TradingSide;
import com.solnofen.logging.Log;

import unnamed.ActivityStateChecker;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A fragment for creating new trades.
 */
public class OpenTradeFragment extends AbstractTradeFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Distinguishes opening a market trade from placing an order.
     */
    public enum TradeType implements AbstractTradeFragment.AbstractOrderHelper{
        /**
         * Market trade: no quote price or expiry to enter, and units for the rate panel come from
         * the version helper.
         */
        TRADE {
            @Override public void initialize(AbstractTradeFragment tradeFragment, AbstractTrade abstractTrade){
                // Visibility is reset before the submit strategy is swapped, so the form shows
                // this type's field set whenever the strategy changes.
                tradeFragment.resetFieldVisibility();
                // Each call builds a new submit strategy bound to this fragment, its activity and
                // the application's FxClient, replacing whatever the previous type installed.
                tradeFragment.setSubmitStrategy(new NewTradeSubmit((tradeFragment), tradeFragment.getActivity(), tradeFragment.getApplication().getFxClient()));
            }
            // Hides the quote-price and expiry containers, because a market trade fills at the
            // current rate and has no expiry; every other field id stays visible.
            @Override public int getFieldVisibility(int id) {
                switch (id) {
                    case R.id.price_quote_container:
                    case R.id.expiry_container:
                        return View.GONE;
                    default:
                        return View.VISIBLE;
                }
            }
            @Override public boolean hasQuotePrice() { return false; }
            // Delegates to the version helper, so the units shown in the rate panel follow
            // whatever rule that helper applies to the units field.
            @Override public int getUnitsForPrice(AbstractTradeFragment tradeFragment) {
                return tradeFragment.getVersionHelper().getUnitsForPrice(tradeFragment);
            }
            // The analytics event is sent as alternating key/value arguments: each getString key
            // is followed by its value from the submitted fields, ending with the source of the
            // ticket.
            @Override public void trackSubmit(AbstractTradeFragment tradeFragment, String directionText, String source, FieldsObject fieldsObject) {
                tradeFragment.getApplication().track(tradeFragment.getString(R.string.track_submit_new_trade),
                        tradeFragment.getString(R.string.track_pair), tradeFragment.getSymbol(),
                        tradeFragment.getString(R.string.track_direction), directionText,
                        tradeFragment.getString(R.string.track_units), fieldsObject.getUnits(),
                        tradeFragment.getString(R.string.track_take_profit), fieldsObject.getTakeProfit(),
                        tradeFragment.getString(R.string.track_stop_loss), fieldsObject.getStopLoss(),
                        tradeFragment.getString(R.string.track_trailing_stop), fieldsObject.getTrailingStop(),
                        tradeFragment.getString(R.string.track_upper_bound), fieldsObject.getUpperBound(),
                        tradeFragment.getString(R.string.track_lower_bound), fieldsObject.getLowerBound(),
                        tradeFragment.getString(R.string.track_source), source);
            }
        },
        /**
         * Pending order: the user enters a quote price and expiry, and the depth-of-market button
         * is hidden.
         */
        ORDER {
            @Override public void initialize(AbstractTradeFragment tradeFragment, AbstractTrade abstractTrade){
                tradeFragment.resetFieldVisibility();
                tradeFragment.setSubmitStrategy(new NewOrderSubmit(tradeFragment, tradeFragment.getActivity(), tradeFragment.getApplication().getFxClient()));
            }
            // Only the depth button is hidden; quote price and expiry stay visible because an
            // order needs a trigger price and an expiry.
            @Override public int getFieldVisibility(int id) {
                switch (id) {
                    case R.id.depth_button:
                        return View.GONE;
                    default:
                        return View.VISIBLE;
                }
            }
            @Override public boolean hasQuotePrice() { return true; }
            // Orders report zero units to the rate panel, since the order fills at the entered
            // quote rather than at the live ladder.
            @Override public int getUnitsForPrice(AbstractTradeFragment tradeFragment) { return 0;}
            // Same key/value layout as TRADE, with expiry and quote price added after the
            // direction.
            @Override public void trackSubmit(AbstractTradeFragment tradeFragment, String directionText, String source, FieldsObject fieldsObject) {
                tradeFragment.getApplication().track(tradeFragment.getString(R.string.track_submit_new_order),
                        tradeFragment.getString(R.string.track_pair), tradeFragment.getSymbol(),
                        tradeFragment.getString(R.string.track_direction), directionText,
                        tradeFragment.getString(R.string.track_expiry), fieldsObject.getExpiry(),
                        tradeFragment.getString(R.string.track_price), fieldsObject.getQuotePrice(),
                        tradeFragment.getString(R.string.track_units), fieldsObject.getUnits(),
                        tradeFragment.getString(R.string.track_take_profit), fieldsObject.getTakeProfit(),
                        tradeFragment.getString(R.string.track_stop_loss), fieldsObject.getStopLoss(),
                        tradeFragment.getString(R.string.track_trailing_stop), fieldsObject.getTrailingStop(),
                        tradeFragment.getString(R.string.track_upper_bound), fieldsObject.getUpperBound(),
                        tradeFragment.getString(R.string.track_lower_bound), fieldsObject.getLowerBound(),
                        tradeFragment.getString(R.string.track_source), source);
            }
        };
        /**
         * The ordinal is what goes into the "orderType" argument, so TRADE is 0 and ORDER is 1;
         * reordering the constants changes what stored bundles mean.
         */
        @Override public int getType()  {return this.ordinal();}

        /** The order type as analytics names it: "trade" or "order". */
        public String getOrderTypeTrackingString() {
            // Lowercasing uses a fixed locale so the tracking string does not vary with the
            // device's language settings.
            return name().toLowerCase(java.util.Locale.US);
        }
    }

    /** The screen id of the new-order tab that shows this ticket. */
    public String getScreenId() {
        return "com.solnofen.fxtrade.new-order";
    }

    /** Fills the ticket with an instrument and units handed over from another screen. */
    public void prefill(String symbol, String units) {
        // Each part is applied on its own: a null symbol or a scroller not yet built skips only
        // the symbol, and the same holds for units and the units field.
        if (symbol != null && mSymbolsHorizontalScrollView != null) {
            mSymbolsHorizontalScrollView.setSelectedSymbol(symbol);
        }
        if (units != null && mUnitsEditText != null) {
            mUnitsEditText.setText(units);
        }
    }

    /** Recomputes the trade defaults for the account and symbol shown. */
    public void refreshTicket() {
        // mLayout is assigned only in onCreateView, so a call before the view exists does nothing
        // instead of reaching unbuilt fields.
        if (mLayout != null) {
            updateEditTextDefaultValues(mAccount, mActiveSymbol);
        }
    }

    /**
     * Shows a one-button dialog whose OK button only closes it; requireActivity throws
     * IllegalStateException if the fragment is not attached.
     */
    public void showMessage(String title, String message) {
        new android.app.AlertDialog.Builder(requireActivity()).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /***
     * Instantiate a new OpenTradeFragment with the arguments used to initialize it.
     *
     * @param args The arguments used to initialize the fragment.
     * @return a new instance of OpenTradeFragment.
     */
    public static OpenTradeFragment newInstance(final Bundle args) {
        // The bundle is attached as fragment arguments before the fragment is added, so it
        // survives re-creation of the fragment by the framework.
        final OpenTradeFragment tradeFragment = new OpenTradeFragment();
        tradeFragment.setArguments(args);
        return tradeFragment;
    }

    /**
     * After the base class applies its initial values, the scroller is moved to the active symbol
     * and the account-dependent views are refreshed.
     */
    @Override public void updateBasedOnInitialValues() {
        super.updateBasedOnInitialValues();
        mSymbolsHorizontalScrollView.setSelectedSymbol(mActiveSymbol);
        updateForAccount(mAccount);
    }

    /**
     * Each activation rebuilds the trade-default map, so preference edits made while the ticket
     * was inactive are applied on the next recomputation.
     */
    @Override public void setActive(boolean active) {
        super.setActive(active);
        if (active) {
            initTradeDefaultOptions();
        }
    }

    /**
     * Chooses the ticket type from the "orderType" argument before building the default map.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getInt returns 0 for a missing key, which equals TRADE's ordinal, so arguments
        // without "orderType" open a market trade; any value other than 0 opens an order.
        if (mCallerArgs.getInt("orderType")==TradeType.TRADE.getType()) {
            mAbstractType = TradeType.TRADE;
        } else {
            mAbstractType = TradeType.ORDER;
        }
        // The map must exist before any recomputation, since updateEditTextDefaultValues looks up
        // each option in it without a null check.
        initTradeDefaultOptions();
    }

    /**
     * Builds the ticket layout and the dynamic panels; the symbol scroller is created here but
     * attached later in onActivityCreated.
     */
    @Override public View onCreateView(LayoutInflater inflater,
                                       ViewGroup container,
                                       Bundle savedInstanceState) {
        // mLayout is assigned before the base onCreateView runs, so any use of mLayout inside that
        // call sees this inflated layout.
        mLayout = (RelativeLayout)inflater.inflate(R.layout.open_abstract_trade, null);

        super.onCreateView(inflater, container, savedInstanceState);

        Activity activity = getActivity();
        mRateQuotePanelAbstract = new RateQuoteAbstractPanel(activity);
        // The type panel is built with the type chosen in onCreate, so it opens on the same mode
        // as the ticket.
        mOrderTypePanel = new OrderTypePanel(activity,(TradeType) mAbstractType);

        mSymbolsHorizontalScrollView = new SymbolsHorizontalScrollView(activity);

        // These lookups must run before addRatePanel and addOrderTypePanel, which add views into
        // the containers found here.
        mShowDepthButton = mLayout.findViewById(R.id.depth_button);
        mDepthOfMarket = (LinearLayout) mLayout.findViewById(R.id.depth_of_market);

        mAbstractTypeContainer = mLayout.findViewById(R.id.order_type_containers);

        mAbstractTypeContainer = mLayout.findViewById(R.id.order_type_containers);

        mRateQuoteContainer = mLayout.findViewById(R.id.instrument_quote_container);

        // dynamically add the rate panel and the type panel
        addRatePanel();
        // The type panel's listener switches the ticket between trade and order through
        // resetAbstractType.
        addOrderTypePanel();
        return mLayout;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The scroller is attached to its container here, after the activity exists, rather than
        // when the view is created.
        ViewGroup symbolsHorizontalScrollViewContainer = mLayout.findViewById(R.id.instrument_scroller_container);

        symbolsHorizontalScrollViewContainer.addView(mSymbolsHorizontalScrollView);

        // Symbol changes drive the price subscription and, outside initialization, a full reset
        // and recomputation of defaults.
        mSymbolsHorizontalScrollView.setOnSymbolChangedListener(new SymbolsHorizontalScrollView.OnSymbolChangedListener() {
            /**
             * Raised by the SymbolsHorizontalScrollView with the new active symbol.
             *
             * @param symbol       The new active symbol.
             * @param initializing True when called during initialization of the widget.
             */
            public void onSymbolChanged(String symbol, boolean initializing) {
                // The cached maximum units is cleared because it belonged to the previous
                // instrument; it is null until recomputed.
                mActiveSymbol = symbol;
                mMaxUnitsAvailable = null;
                // During the widget's own initialization the fields are left as they are, so
                // prefilled or restored values are not overwritten.
                if (!initializing) {
                    resetFieldData();
                    updateEditTextDefaultValues(mAccount, mActiveSymbol);
                }
                // Runs in both cases, so the newly selected symbol always gets its price watch
                // even when the field reset is skipped.
                watchPriceUpdateTradeDefaults(symbol);
            }
        });

        // The depth button toggles the depth-of-market table open and closed.
        mShowDepthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDepthOfMarket();
            }
        });
    }

    /**
     * The order of steps matters: listeners first, then the field reset, then the type's
     * visibility and submit strategy, then the async default fill.
     */
    @Override public void onStart() {
        registerListeners();
        resetFieldData();

        // initialize the fields for the abstract type
        mAbstractType.initialize(this, mAbstractTrade);

        // Both side panels are made tappable again each time the ticket starts.
        mBuyPanel.setClickable(true);
        mSellPanel.setClickable(true);

        // Uses the init variant, which only fills blank fields, so values already in the form are
        // kept.
        initEditTextDefaultValues(mAccount, mActiveSymbol);
        //remove listener in case it was still running
        unregisterUnitsAndQuoteWatcher();
        // The watchers are off while the base onStart runs, so any text it sets in the units or
        // quote field does not start a recomputation; they are attached right after.
        super.onStart();

        registerUnitsAndQuoteWatcher();
    }

    /**
     * Pairs with unregisterListeners, which onStop calls; the fragment reacts to preference edits
     * and account switches only while started.
     */
    private void registerListeners() {
        mPrefs.registerOnSharedPreferenceChangeListener(this);

        // watch for account change
        mApp.addAccountListener(mAccountChangeHandler);
    }

    /**
     * If the units are changed, then update depth of market rows so that the
     * currently affected rows will be highlighted.
     *
     * @param unitsString The new units text.
     */
    private void onUnitsUpdated(final String unitsString) {
        // Highlighting is done only while the table is shown and the text is not blank, since an
        // empty string would fail to parse.
        if (mDepthOfMarket!=null &&
                mDepthOfMarket.getVisibility()==View.VISIBLE &&
                !"".equals(unitsString)) {
            try {
                // Parsing as long accepts only whole numbers; text such as "1.5" or a value past
                // the long range throws and is logged below.
                long units = Long.parseLong(unitsString);
                // For ladder rows with liquidity 100, 200 and 300, units 250 return 2, so the
                // first two data rows are highlighted.
                int lastEffectiveRung = countEffectiveRungs(units, mDepthOfMarketRungs);

                final int count = mDepthOfMarket.getChildCount();
                // Starts at 1 because child 0 is the title row, so child i shows rung i-1 and rows
                // up to lastEffectiveRung are highlighted, matching refreshDOMRungs.
                for (int i = 1; i < count; ++i) {
                    View child = mDepthOfMarket.getChildAt(i);
                    if (child instanceof ViewGroup) {
                        highlightEffectiveRow((ViewGroup) child, i <= lastEffectiveRung);
                    }
                }
            } catch (NumberFormatException e) {
                Log.e("AbstractTradeFragment", "Unable to parse number of units '" + unitsString + "'", e);
            } catch (Exception e) {
                Log.e("AbstractTradeFragment", "Caught exception updating depth of market rows on new units", e);
            }
        }
        // The rate panel is refreshed even when no depth rows change, since the units it shows may
        // have changed.
        updateRateQuote(mCurrentQuotePrice);
    }

    /**
     * Whenever Units or QuotePrice changed we will update default TP/SL values
     */
    private void registerUnitsAndQuoteWatcher() {
        // Re-initialize text change listeners
        unregisterUnitsAndQuoteWatcher();
        // The unregister call above removes any earlier registration first, so repeated calls
        // leave each field with one instance of its watcher.
        mUnitsEditText.addTextChangedListener(mUnitsChangedListener);
        mQuoteEditText.addTextChangedListener(mQuoteChangedListener);
    }

    /**
     * Both watchers are removed together, which onStop and onStart rely on to silence all
     * recomputation triggers at once.
     */
    private void unregisterUnitsAndQuoteWatcher() {
        mUnitsEditText.removeTextChangedListener(mUnitsChangedListener);
        mQuoteEditText.removeTextChangedListener(mQuoteChangedListener);
    }

    /**
     * Removes exactly what registerListeners added, so no callbacks reach the fragment after
     * onStop.
     */
    protected void unregisterListeners() {
        mPrefs.unregisterOnSharedPreferenceChangeListener(this);
        mApp.removeAccountListener(mAccountChangeHandler);
    }

    /**
     * Adds the depth button, which this subclass owns, to the base class's visibility pass; the
     * current type decides whether it shows.
     */
    protected void resetFieldVisibility() {
        super.resetFieldVisibility();
        mShowDepthButton.setVisibility(getFieldVisibility(R.id.depth_button));
    }

    /**
     * Does nothing when the same type is chosen again, so re-tapping the current mode keeps the
     * submit strategy and field visibility.
     */
    private void resetAbstractType(TradeType type){
        if(mAbstractType != type){
            mAbstractType = type;
            mAbstractType.initialize(this, mAbstractTrade);
            // Optional fields are validated again because the field set changed; false is passed
            // the same way as elsewhere in this class.
            validateOptionalFields(false);
        }
    }

    /**
     * Watchers are removed before the account and preference listeners, undoing onStart's
     * registrations in the opposite order.
     */
    @Override public void onStop() {
        super.onStop();
        unregisterUnitsAndQuoteWatcher();
        unregisterListeners();
    }

    /**
     * Initializes TradeDefaultOptions map
     */
    private void initTradeDefaultOptions() {
        // The map is replaced whole, never edited, so a rebuild drops any option state held by the
        // previous TradeDefaultOption objects.
        mTradeDefaultsOptions = new HashMap<String, TradeDefaultOption>();
        // Each option is built from four resource ids: the enable, type and value preference keys,
        // then the default value.
        mTradeDefaultsOptions.put("sl", new TradeDefaultOption(
                R.string.pref_key_trade_defaults_sl_enable,
                R.string.pref_key_trade_defaults_sl_type,
                R.string.pref_key_trade_defaults_sl_value,
                R.string.stopLossDefaultValue));
        mTradeDefaultsOptions.put("tp", new TradeDefaultOption(
                R.string.pref_key_trade_defaults_tp_enable,
                R.string.pref_key_trade_defaults_tp_type,
                R.string.pref_key_trade_defaults_tp_value,
                R.string.takeProfitDefaultValue));
        mTradeDefaultsOptions.put("ts", new TradeDefaultOption(
                R.string.pref_key_trade_defaults_ts_enable,
                R.string.pref_key_trade_defaults_ts_type,
                R.string.pref_key_trade_defaults_ts_value,
                R.string.trailingStopDefaultValue));
        // upper bound and lower bound always share the same settings
        mTradeDefaultsOptions.put("ub", new TradeDefaultOption(
                R.string.pref_key_trade_defaults_bounds_enable,
                R.string.pref_key_trade_defaults_bounds_type,
                R.string.pref_key_trade_defaults_bounds_value,
                R.string.boundsDefaultValue));
        mTradeDefaultsOptions.put("lb", new TradeDefaultOption(
                R.string.pref_key_trade_defaults_bounds_enable,
                R.string.pref_key_trade_defaults_bounds_type,
                R.string.pref_key_trade_defaults_bounds_value,
                R.string.boundsDefaultValue));
        // The units default uses the same structure, but its type is matched against trade-size
        // resource strings rather than the pips or percent checks.
        mTradeDefaultsOptions.put("units", new TradeDefaultOption(
                R.string.pref_key_trade_defaults_units_enable,
                R.string.pref_key_trade_defaults_units_type,
                R.string.pref_key_trade_defaults_units_value,
                R.string.tradeSizeDefaultValue));
    }

    /**
     * Initialize Default values on start
     *
     * @param account The account the trade will be made under.
     * @param symbol  The trade's symbol.
     */
    protected void initEditTextDefaultValues(final FxAccount account, final String symbol) {
        // Flags: init true fills only blank fields, NAV-only off, units may be refreshed.
        updateEditTextDefaultValues(account, symbol, true, false, true);
    }

    /**
     * Update Default values without initialization
     *
     * @param account The account the trade will be made under.
     * @param symbol  The trade's symbol.
     */
    private void updateEditTextDefaultValues(
            final FxAccount account, final String symbol) {
        // Flags: every field may be refreshed, NAV-only off, units included; used after symbol,
        // side and preference changes.
        updateEditTextDefaultValues(account, symbol, false, false, true);
    }

    /**
     * Update defaults
     *
     * @param account              The account the trade will be made under.
     * @param symbol               The trade's symbol.
     * @param init                 Refresh only blank views
     * @param onlyUpdatePercentNav Refresh only NAV related values
     * @param shouldUpdateUnits    Whether the units value may be refreshed
     */
    private void updateEditTextDefaultValues(
            final FxAccount account, final String symbol,
            final boolean init, final boolean onlyUpdatePercentNav, final boolean shouldUpdateUnits) {
        // Get the current ASK / BID for the current instrument so that
        // if the value for the trade default is in pips then the pips
        // can be converted into standard currency value.
        final Instrument instrument = mApp.findInstrument(symbol);
        // The account currency is the home side of both conversion pairs built below.
        final String accountCurrency = account.accountCurrency();
        final FxClient fxClient = mApp.getFxClient();

        // create the supporting conversion pair for price converter and retrieve quotes
        final String quoteHomeSymbol = fxClient.createSymbol(instrument.getQuoteCurrency(), accountCurrency);
        // For an instrument with base A and quote B and home currency H, the two pairs are B/H and
        // A/H; the first prices percent-of-NAV and balance values, the second sizes units.
        final String baseHomeSymbol = fxClient.createSymbol(instrument.getBaseCurrency(), accountCurrency);

        // batch retrieve the quotes
        List<String> symbols = getVersionHelper().getTradeSymbols(symbol, quoteHomeSymbol, baseHomeSymbol);

        // The fields are written in the callback, after the network round-trip, so the form may
        // change between the call and the result.
        fxClient.getPrices(symbols, account.accountId(), new FxClient.CompletionHandler<Map<String, Price>>() {
            public void onSuccess(Map<String, Price> prices) {
                // Skips the whole update if the activity is already released, since the callback
                // can arrive after the screen is gone.
                if(!ActivityStateChecker.isReleased(getActivity())){
                    Price quotePrice = prices.get(symbol);
                    mCurrentQuotePrice = quotePrice;
                    BigDecimal entryPrice;
                    // A buy enters at the ask and a sell at the bid; that entry price is the base
                    // for every pips-based default below.
                    if(mTradingSide == TradingSide.BUY) {
                        entryPrice = quotePrice.getAskPrice();
                    } else {
                        entryPrice = quotePrice.getBidPrice();
                    }

                    // Use the price entered in the quote for the calculation
                    // instead of using the ask or bid.
                    if(mAbstractType.getType() != TradeType.TRADE.getType()){
                        Editable priceEditable = mQuoteEditText.getText();
                        if( priceEditable != null) {
                            String priceString = priceEditable.toString();
                            if(!priceString.isEmpty()){
                                try {
                                    DecimalFormat decimalFormat = getDecimalFormat();
                                    if(decimalFormat != null) {
                                        // A ParseException is printed and leaves entryPrice at the
                                        // live ask or bid; a null format leaves it the same way.
                                        entryPrice = new BigDecimal(decimalFormat.parse(priceString).doubleValue());
                                    }
                                } catch(ParseException pe){
                                    pe.printStackTrace();
                                }

                            }
                        }
                        // A synthetic price with one bid and one ask rung both set to entryPrice,
                        // so the percent-based calculations below work from the typed quote; for
                        // "1.2500" both rungs are 1.2500.
                        quotePrice = new Price.Builder(symbol, 0L).addBidRung(new PriceRung(entryPrice, 0L)).addAskRung(new PriceRung(entryPrice, 0L)).build();
                    }

                    // check that units text or take profit/stop loss
                    // is blank or this is being called to update
                    // and not init
                    boolean updateUnits = (init && mUnitsEditText.getText().toString().isEmpty())
                            || (!init);
                    boolean updateTP = (init && mTakeProfitEditText.getText().toString().isEmpty())
                            || (!init);
                    boolean updateSL = (init && mStopLossEditText.getText().toString().isEmpty())
                            || (!init);
                    boolean updateTS = (init && mTrailingStopEditText.getText().toString().isEmpty())
                            || (!init);
                    boolean updateUB = (init && mUpperBoundEditText.getText().toString().isEmpty())
                            || (!init);
                    boolean updateLB = (init && mLowerBoundEditText.getText().toString().isEmpty())
                            || (!init);

                    // Used by the percent-of-price calculations and, in the trailing stop, to cap
                    // the rounding scale.
                    final int instrumentPrecision = instrument.getDisplayPrecisionScale();

                    // Stays 0 unless the units default or the field supplies a value; 0 disables
                    // every percent-of-NAV and percent-of-balance branch below.
                    long units = 0;

                    // Quote for the home currency conversion
                    Price quoteHome = prices.get(quoteHomeSymbol);
                    TradeDefaultOption tradeDefault;

                    Resources res = getResources();
                    tradeDefault = mTradeDefaultsOptions.get("units");
                    // Units are computed only when the caller allows it, the field qualifies, the
                    // option is on, its type is supported, and this is not a NAV-only pass.
                    if(shouldUpdateUnits && updateUnits && tradeDefault.isEnabled()
                            && getVersionHelper().isSupportedTradeSizeType(res, tradeDefault.getType())
                            && !onlyUpdatePercentNav) {
                        Price quoteBase = prices.get(baseHomeSymbol);
                        String type = tradeDefault.getType();
                        // Three trade-size types: a fixed unit count, a percent of NAV using the
                        // base/home price, or a home-currency amount; any other type leaves units
                        // at 0.
                        if (type.equals(res.getString(R.string.tradeSizeValuesUnits))) {
                            units = tradeDefault.getValue().longValue();
                        } else if (type.equals(res.getString(R.string.tradeSizeValuesPercentNav))) {
                            units = FxTradeMath.tradeDefaultUnitsPercentNav(account,
                                    instrument,
                                    quoteBase,
                                    mTradingSide,
                                    tradeDefault.getValue());
                        } else if (type.equals(res.getString(R.string.tradeSizeValuesHomeCurrency))) {
                            units = FxTradeMath.tradeDefaultUnitsHomeCurrency(quoteBase,
                                    mTradingSide,
                                    tradeDefault.getValue().longValue());
                        }

                        // If the calculation returned 0 then leave the field unchanged
                        if(units != 0) {
                            // Setting the text fires the units watcher, which runs a NAV-only pass
                            // with units refresh off, so this does not loop back into units.
                            mUnitsEditText.setText(String.valueOf(units));
                        }
                    }

                    // Units could have been set by the field so always grab the value
                    if( mUnitsEditText.getText() != null
                            && !mUnitsEditText.getText().toString().isEmpty()) {
                        // Integer.valueOf throws NumberFormatException for text outside the int
                        // range or not a whole number, which would end the callback before any
                        // later field is set.
                        units = Integer.valueOf(mUnitsEditText.getText().toString());
                    }

                    // One formatter is used for all the price fields written below.
                    DecimalFormat decimalFormatter = getDecimalFormat();

                    // Take profit: pips and percent-of-price cases are skipped on a NAV-only pass;
                    // the NAV and balance cases need non-zero units.
                    tradeDefault = mTradeDefaultsOptions.get("tp");
                    if(updateTP && tradeDefault.isEnabled()
                            && getVersionHelper().isSupportedTakeProfitType(tradeDefault)){
                        BigDecimal tradeDefaultValue = null;
                        if(tradeDefault.isPips() && !onlyUpdatePercentNav) {
                            // The flag is true for a buy and false for a sell; the stop loss
                            // passes the opposite flag.
                            tradeDefaultValue = FxTradeMath.computeTradeDefaultPipsValue(entryPrice, instrument,
                                    tradeDefault.getValue(), (mTradingSide==TradingSide.BUY));
                        } else if(tradeDefault.isPercentPrice() && !onlyUpdatePercentNav) {
                            tradeDefaultValue = FxTradeMath.tradeDefaultPercentPriceTP(quotePrice,
                                    instrumentPrecision,
                                    mTradingSide, tradeDefault.getValue());
                        } else if (units != 0 && tradeDefault.isPercentNav()) {
                            tradeDefaultValue = FxTradeMath.tradeDefaultPercentValueTP(units,
                                    quotePrice,
                                    quoteHome,
                                    instrument,
                                    mTradingSide,
                                    tradeDefault.getValue(),
                                    account.getNav());
                        } else if (units != 0 && tradeDefault.isPercentBalance()) {
                            tradeDefaultValue = FxTradeMath.tradeDefaultPercentValueTP(units,
                                    quotePrice,
                                    quoteHome,
                                    instrument,
                                    mTradingSide,
                                    tradeDefault.getValue(),
                                    account.balance());
                        }

                        if(tradeDefaultValue != null) {
                            // A null result, such as zero units with a NAV type, leaves the
                            // field's current text unchanged.
                            mTakeProfitEditText.setText(decimalFormatter.format(tradeDefaultValue));
                        }
                    }

                    // Stop loss mirrors take profit, with the pips flag true for a sell instead of
                    // a buy.
                    tradeDefault = mTradeDefaultsOptions.get("sl");
                    if(updateSL && tradeDefault.isEnabled()
                            && getVersionHelper().isSupportedStopLossType(tradeDefault)){
                        BigDecimal tradeDefaultValue = null;
                        if(tradeDefault.isPips() && !onlyUpdatePercentNav) {
                            tradeDefaultValue = FxTradeMath.computeTradeDefaultPipsValue(entryPrice, instrument,
                                    tradeDefault.getValue(), (mTradingSide==TradingSide.SELL));
                        } else if(tradeDefault.isPercentPrice() && !onlyUpdatePercentNav) {
                            tradeDefaultValue = FxTradeMath.tradeDefaultPercentPriceSL(quotePrice,
                                    instrumentPrecision,
                                    mTradingSide, tradeDefault.getValue());
                        } else if (units != 0 && tradeDefault.isPercentNav()) {
                            tradeDefaultValue = FxTradeMath.tradeDefaultPercentValueSL(units,
                                    quotePrice,
                                    quoteHome,
                                    instrument,
                                    mTradingSide,
                                    tradeDefault.getValue(),
                                    account.getNav());
                        } else if (units != 0 && tradeDefault.isPercentBalance()) {
                            tradeDefaultValue = FxTradeMath.tradeDefaultPercentValueSL(units,
                                    quotePrice,
                                    quoteHome,
                                    instrument,
                                    mTradingSide,
                                    tradeDefault.getValue(),
                                    account.balance());
                        }

                        if(tradeDefaultValue != null) {
                            mStopLossEditText.setText(decimalFormatter.format(tradeDefaultValue));
                        }
                    }

                    // Upper bound is checked with the trading side as well, since the version
                    // helper may support it for one side only.
                    tradeDefault = mTradeDefaultsOptions.get("ub");
                    if(updateUB && tradeDefault.isEnabled()
                            && getVersionHelper().isSupportedUpperBoundType(tradeDefault, mTradingSide)){
                        BigDecimal tradeDefaultValue = null;
                        if(tradeDefault.isPips() && !onlyUpdatePercentNav) {
                            // The bound flag is fixed at true for the upper bound and false for
                            // the lower, whatever the side.
                            tradeDefaultValue = FxTradeMath.computeTradeDefaultPipsValue(entryPrice, instrument,
                                    tradeDefault.getValue(), true);
                        } else if(tradeDefault.isPercentPrice() && !onlyUpdatePercentNav) {
                            tradeDefaultValue = FxTradeMath.tradeDefaultPercentPriceUB(quotePrice,
                                    instrumentPrecision,
                                    mTradingSide, tradeDefault.getValue());
                        } else if (units != 0 && tradeDefault.isPercentNav()) {
                            tradeDefaultValue = FxTradeMath.tradeDefaultPercentValueUB(units,
                                    quotePrice,
                                    quoteHome,
                                    instrument,
                                    mTradingSide,
                                    tradeDefault.getValue(),
                                    account.getNav());
                        }else if (units != 0 && tradeDefault.isPercentBalance()) {
                            tradeDefaultValue = FxTradeMath.tradeDefaultPercentValueUB(units,
                                    quotePrice,
                                    quoteHome,
                                    instrument,
                                    mTradingSide,
                                    tradeDefault.getValue(),
                                    account.balance());
                        }

                        if(tradeDefaultValue != null) {
                            mUpperBoundEditText.setText(decimalFormatter.format(tradeDefaultValue));
                        }
                    }

                    // Lower bound shares its preference keys with the upper bound, so both follow
                    // the same enable, type and value settings.
                    tradeDefault = mTradeDefaultsOptions.get("lb");
                    if(updateLB && tradeDefault.isEnabled()
                            && getVersionHelper().isSupportedLowerBoundType(tradeDefault, mTradingSide)){
                        BigDecimal tradeDefaultValue = null;
                        if(tradeDefault.isPips() && !onlyUpdatePercentNav) {
                            tradeDefaultValue = FxTradeMath.computeTradeDefaultPipsValue(entryPrice, instrument,
                                    tradeDefault.getValue(), false);
                        } else if(tradeDefault.isPercentPrice() && !onlyUpdatePercentNav) {
                            tradeDefaultValue = FxTradeMath.tradeDefaultPercentPriceLB(quotePrice,
                                    instrumentPrecision,
                                    mTradingSide, tradeDefault.getValue());
                        } else if (units != 0 && tradeDefault.isPercentNav()) {
                            tradeDefaultValue = FxTradeMath.tradeDefaultPercentValueLB(units,
                                    quotePrice,
                                    quoteHome,
                                    instrument,
                                    mTradingSide,
                                    tradeDefault.getValue(),
                                    account.getNav());
                        } else if (units != 0 && tradeDefault.isPercentBalance()){
                            tradeDefaultValue = FxTradeMath.tradeDefaultPercentValueLB(units,
                                    quotePrice,
                                    quoteHome,
                                    instrument,
                                    mTradingSide,
                                    tradeDefault.getValue(),
                                    account.balance());
                        }

                        if(tradeDefaultValue != null) {
                            mLowerBoundEditText.setText(decimalFormatter.format(tradeDefaultValue));
                        }
                    }

                    // Trailing stop: a pips default is used as a distance directly rather than
                    // being converted from the entry price.
                    tradeDefault = mTradeDefaultsOptions.get("ts");
                    if(updateTS && tradeDefault.isEnabled()
                            && getVersionHelper().isSupportedTrailingStopType(tradeDefault)){
                        BigDecimal tradeDefaultValue = null;
                        if(tradeDefault.isPips() && !onlyUpdatePercentNav) {
                            // Rounds the pips value to at most one decimal place: 12.345 becomes
                            // 12.3 at precision 5, and 12 when the instrument's precision is 0.
                            tradeDefaultValue = tradeDefault.getValue().setScale(Math.min(1, instrument.getDisplayPrecisionScale()), RoundingMode.HALF_UP);
                        } else if(tradeDefault.isPercentPrice() && !onlyUpdatePercentNav) {
                            tradeDefaultValue = FxTradeMath.tradeDefaultPercentPriceTS(instrument,
                                    quotePrice,
                                    mTradingSide, tradeDefault.getValue());
                        } else if (units != 0 && tradeDefault.isPercentBalance()) {
                            tradeDefaultValue = FxTradeMath.tradeDefaultPercentValueTS(units,
                                    quotePrice,
                                    quoteHome,
                                    instrument,
                                    mTradingSide,
                                    tradeDefault.getValue(),
                                    account.balance());
                        } else if (units != 0 && tradeDefault.isPercentNav()){
                            tradeDefaultValue = FxTradeMath.tradeDefaultPercentValueTS(units,
                                    quotePrice,
                                    quoteHome,
                                    instrument,
                                    mTradingSide,
                                    tradeDefault.getValue(),
                                    account.getNav());
                        }

                        // Like the other fields, a null result leaves the trailing stop text
                        // unchanged.
                        if(tradeDefaultValue != null) {
                            mTrailingStopEditText.setText(decimalFormatter.format(tradeDefaultValue));
                        }
                    }

                    // set watchers for TP,SL updated when quote/units are changed
                    registerUnitsAndQuoteWatcher();

                }
            }

                // Failures are only logged; the fields keep their current values.
                public void onError(final Exception e) {
                    Log.e("AbstractTradeFragment", "updateUnitsAvailable.getPrices error:", e);
                }
            });
    }

    /**
     * Called from onCreateView after mAbstractTypeContainer has been looked up.
     */
    private void addOrderTypePanel() {
        // The panel must be in the container before its listener can receive the user's type
        // changes.
        mAbstractTypeContainer.addView(mOrderTypePanel);
        mOrderTypePanel.setOnTypeChangedListener(new OrderTypePanel.TypeChangedListener() {
            @Override
            public void onTypeChanged(TradeType type) {
                resetAbstractType(type);
            }
        });
    }

    /**
     * The buy panel is the ask container and the sell panel the bid container, matching the
     * entry-price choice in updateEditTextDefaultValues.
     */
    private void addRatePanel(){
        mRateQuoteContainer.addView(mRateQuotePanelAbstract);

        mBuyPanel = mRateQuotePanelAbstract.findViewById(R.id.rate_quote_item_ask_container);
        mSellPanel = mRateQuotePanelAbstract.findViewById(R.id.rate_quote_item_bid_container);
        mBuyPanel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
               updateBuySellPanels(TradingSide.BUY);
            }
        });
        mSellPanel.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View view){
            updateBuySellPanels(TradingSide.SELL);
        }
        });
    }

    /**
     * Bound visibility depends on the chosen side, so both containers are updated each time it
     * changes.
     */
    protected void onTradingSide(TradingSide tradingSide) {
        // Show or hide the Lower Bound and Upper Bound fields
        mLowerBoundContainer.setVisibility(getBoundVisibility(R.id.lower_bound_container));
        mUpperBoundContainer.setVisibility(getBoundVisibility(R.id.upper_bound_container));

        // Mark the panel of the chosen trading side as selected
        mBuyPanel.setSelected(TradingSide.BUY==tradingSide);
        mSellPanel.setSelected(TradingSide.BUY!=tradingSide);

    }

    /**
     * Stores the side first, since every step after it reads mTradingSide.
     */
    private void updateBuySellPanels(TradingSide side) {
        mTradingSide = side;
        onTradingSide(mTradingSide);
        // Without a quote yet, only the side and panel states change; recomputation waits for the
        // first price.
        if (mCurrentQuotePrice!=null) {
            updateUnitsAvailable(mAccount);
            // Defaults depend on the side (ask or bid entry, pips direction), so they are
            // recomputed in full on every side change.
            updateEditTextDefaultValues(mAccount, mActiveSymbol);
            validateUnits(false, false);
            validateOptionalFields(false);
        }
    }

    /**
     * A NumberFormatException from the units lookup is logged with the current units text, and the
     * panel keeps its previous display.
     */
    private void updateRateQuote(Price price) {
        try {
            mRateQuotePanelAbstract.setPrice(price, getUnitsForPrice());
        } catch (NumberFormatException e) {
            Log.e("AbstractTradeFragment", "Unable to parse trade/order units value '" + mUnitsEditText.getText() + "'", e);
        }
    }

    /**
     * The rate panel is refreshed from mCurrentQuotePrice after the base class has handled the new
     * price.
     */
    @Override protected void onPrice(Price price) {
        super.onPrice(price);
        updateRateQuote(mCurrentQuotePrice);
        // A halted market: the selected instrument's tab marks it and tells why (its popup).
        if (!price.isTradeable()) {
            mSymbolsHorizontalScrollView.highlightSelected(mActiveSymbol);
        }

        // While the table is open every price tick rebuilds its rows.
        if (mIsDepthOfMarketEnabled) {
            refreshDOMRungs();
        }
    }

    /**
     * Closes the numpad if it is open and moves focus to a placeholder view so no field keeps the
     * cursor.
     */
    @Override public boolean onBackPressedFragment() {
        boolean consumedBackPress = false;
        // On a phone the result is true only when the numpad was closed, and the base handler is
        // not consulted.
        if (isNumpadVisible()) {
            mNumpadKeyboard.animateVisibility(View.GONE);
            View currentFocused = getActivity().getCurrentFocus();
            if (currentFocused != null) {
                currentFocused.clearFocus();
                mFocusRemover.requestFocus();
            }
            consumedBackPress = true;
        }
        // on tablets a press that closed the numpad is not reported as consumed
        if (getResources().getBoolean(R.bool.is_tablet)) {
            if (consumedBackPress) {
                consumedBackPress = false;
            } else {
                consumedBackPress = super.onBackPressedFragment();
            }
        }
        return consumedBackPress;
    }

    /**
     * No-op before the scroller exists; otherwise it reloads its symbol list, for example after an
     * account switch.
     */
    public void updateInstrumentScroller() {
        if (mSymbolsHorizontalScrollView != null) {
            mSymbolsHorizontalScrollView.refreshSymbols();
        }
    }

    /**
     * Any preference key triggers a full rebuild of the options map and a recomputation; the key
     * itself is not inspected.
     */
    @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        initTradeDefaultOptions();
        updateEditTextDefaultValues(mAccount, mActiveSymbol);
    }

    /**
     * Button that toggles the depth table; its selected state mirrors mIsDepthOfMarketEnabled.
     */
    private View mShowDepthButton;

    private RelativeLayout mBuyPanel;
    private RelativeLayout mSellPanel;

    private ViewGroup mDepthOfMarket;
    /**
     * When true, each price update rebuilds the depth rows; set by enableDepthOfMarket and cleared
     * by disableDepthOfMarket.
     */
    private boolean mIsDepthOfMarketEnabled = false;

    /**
     * Rows from the last refreshDOMRungs, reused by onUnitsUpdated to re-highlight without
     * rebuilding; null before the first refresh.
     */
    private List<MergedPriceRung> mDepthOfMarketRungs;
    /**
     * Header row inflated once and re-added at index 0 on every refresh.
     */
    private ViewGroup mDepthTitleRow;
    private RateQuoteAbstractPanel mRateQuotePanelAbstract;
    private ViewGroup mAbstractTypeContainer;
    private ViewGroup mRateQuoteContainer;

    private OrderTypePanel mOrderTypePanel;

    private SymbolsHorizontalScrollView mSymbolsHorizontalScrollView;

    /**
     * Keys are "sl", "tp", "ts", "ub", "lb" and "units"; replaced whole by
     * initTradeDefaultOptions.
     */
    private Map<String, TradeDefaultOption> mTradeDefaultsOptions;

    /**
     * Fires on every keystroke in the units field, while registered.
     */
    private TextWatcher mUnitsChangedListener = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Row highlighting runs only for market trades, with a quote present and the V20
            // version helper in use.
            if (mCurrentQuotePrice != null && mAbstractType.getType() == TradeType.TRADE.getType() && getVersionHelper() == VersionHelper.V20) {
                onUnitsUpdated(s.toString());
            }
            // Update if the user changes the unit amount
            updateEditTextDefaultValues(mAccount, mActiveSymbol, false, true, false);
        }

        @Override public void afterTextChanged(Editable s) { }
    };

    /**
     * Reacts to edits of the order's quote price.
     */
    private TextWatcher mQuoteChangedListener = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // A new quote changes the entry price, so every default except units is recomputed.
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Update if the user changes the quote
            updateEditTextDefaultValues(mAccount, mActiveSymbol, false, false, false);
        }

        @Override public void afterTextChanged(Editable s) { }
    };

    /**
     * Account changes may be reported off the UI thread, so the work is posted to it; nothing
     * happens if the fragment is detached.
     */
    private final UpdateOnAccountChange mAccountChangeHandler = new UpdateOnAccountChange() {
        public void onAccountChanged(final FxAccount account) {
            final Activity parent = getActivity();
            if (parent != null) {
                parent.runOnUiThread(new Runnable() {
                    public void run() {
                        resetFieldData();
                        setAccount(account);
                        updateInstrumentScroller();
                        updateForAccount(account);
                        // The init variant fills only blank fields, so values the user has already
                        // entered are kept.
                        initEditTextDefaultValues(mAccount, mActiveSymbol);
                    }
                });
            }
        }
    };

    /**
     * Brings side-dependent and account-dependent views in line with the given account.
     */
    protected void updateForAccount(final FxAccount account) {
        onTradingSide(mTradingSide);

        // The depth table is closed on each account update, so its rows never belong to a previous
        // account.
        disableDepthOfMarket();
        updateUnitsAvailable(account);

        // Show the read only label if the account is read only
        mReadOnlyLabel.setVisibility(
                account.isReadOnly() ? View.VISIBLE : View.GONE);
        // Symbols are reloaded last, after the side, depth and read-only state are set.
        mSymbolsHorizontalScrollView.loadSymbols();
    }


    private void toggleDepthOfMarket() {
        if (mIsDepthOfMarketEnabled) {
            disableDepthOfMarket();
        } else {
            enableDepthOfMarket();
        }
    }

    /**
     * Sets the enabled flag before refreshDOMRungs, which builds rows only while the flag is true.
     */
    private void enableDepthOfMarket() {
        mIsDepthOfMarketEnabled = true;
        mShowDepthButton.setSelected(true);
        // The header is inflated once and kept; later enables reuse it.
        if (mDepthTitleRow == null) {
            mDepthTitleRow = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.depth_of_market_header_item, null);
            ((TextView)mDepthTitleRow.findViewById(R.id.dom_sell_units)).setText(R.string.units);
            ((TextView)mDepthTitleRow.findViewById(R.id.dom_sell_price)).setText(R.string.sell);
            ((TextView)mDepthTitleRow.findViewById(R.id.dom_buy_price)).setText(R.string.buy);
            ((TextView)mDepthTitleRow.findViewById(R.id.dom_buy_units)).setText(R.string.units);
        }

        // Rows are built before the grow animation starts, so the table shows its content as it
        // appears.
        refreshDOMRungs();
        showDepthOfMarket();
    }

    /**
     * Clears the flag so later price ticks stop rebuilding rows, then hides the table.
     */
    private void disableDepthOfMarket() {
        // update the depth of market button state
        mShowDepthButton.setSelected(false);

        mIsDepthOfMarketEnabled = false;
        hideDepthOfMarket();
    }

    /**
     * One depth row: a liquidity level with the bid price, the ask price, or both; a missing side
     * is null.
     */
    private class MergedPriceRung {

        private final long mLiquidity;
        private final BigDecimal mBidPrice;
        private final BigDecimal mAskPrice;

        public MergedPriceRung(long liquidity, BigDecimal bidPrice, BigDecimal askPrice) {
            mLiquidity = liquidity;
            mBidPrice = bidPrice;
            mAskPrice = askPrice;
        }

        public long getLiquidity() {
            return mLiquidity;
        }

        public BigDecimal getBidPrice() {
            return mBidPrice;
        }

        public BigDecimal getAskPrice() {
            return mAskPrice;
        }

    }

    /**
     * The view is made visible before the animation so the grow effect can be drawn.
     */
    private void showDepthOfMarket() {
        mDepthOfMarket.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_view);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
            }

            @Override public void onAnimationEnd(Animation animation) {
                mDepthOfMarket.clearAnimation();

                // When growth ends the page scrolls to the bottom so the new table is in view.
                ScrollView scrollView = mLayout.findViewById(R.id.scrollview_container);
                scrollView.scrollTo(0, scrollView.getBottom());
            }

            @Override public void onAnimationRepeat(Animation animation) {
            }
        });
        mDepthOfMarket.startAnimation(animation);
    }

    private void hideDepthOfMarket() {
        // Only a shown table is animated, so hiding an already hidden table does nothing.
        if (mDepthOfMarket.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_view);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                }

                @Override public void onAnimationEnd(Animation animation) {
                    mDepthOfMarket.clearAnimation();
                    // GONE is set only when the shrink ends, so the animation plays on a visible
                    // view.
                    mDepthOfMarket.setVisibility(View.GONE);
                }

                @Override public void onAnimationRepeat(Animation animation) {
                }
            });
            mDepthOfMarket.startAnimation(animation);
        }
    }

    /**
     * Counts rungs until cumulative liquidity covers units; if all rungs together fall short it
     * returns the total count, and an empty list returns 0.
     */
    private int countEffectiveRungs(long units, List<MergedPriceRung> iteration) {
        long remainingUnits = units;
        int rungIndex = 0;
        for (MergedPriceRung rung : iteration) {
            rungIndex += 1;
            long liquidity = rung.getLiquidity();
            remainingUnits -= liquidity;
            // Zero units stop at the first rung, so one row is still highlighted whenever the
            // ladder is not empty.
            if (remainingUnits <= 0) {
                break;
            }
        }
        return rungIndex;
    }

    /**
     * Applies the highlight or normal style to every text cell of the row, leaving other child
     * types alone.
     */
    private void highlightEffectiveRow(ViewGroup row, boolean highlight) {
        final int childCount = row.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = row.getChildAt(i);
            if (child instanceof TextView) {
                if (highlight) {
                    ((TextView)child).setTextAppearance(getActivity(), R.style.HighlightCell);
                } else {
                    ((TextView)child).setTextAppearance(getActivity(), R.style.NormalCell);
                }
            }
        }
    }

    /**
     * Walks both ladders with one index each, compares the current liquidity, and emits a row for
     * the smaller side or a shared row when they are equal.
     */
    private List<MergedPriceRung> mergeLadders(PriceRung[] bidRungs, PriceRung[] askRungs) {
        // The list is sized to the longer ladder, but the result can hold more rows: up to the sum
        // of both lengths.
        List<MergedPriceRung> mergedRungs = new ArrayList<MergedPriceRung>(Math.max(bidRungs.length, askRungs.length));

        int bidRungsIndex = 0;
        final int bidRungsCount = bidRungs.length;
        int askRungsIndex = 0;
        final int askRungsCount = askRungs.length;

        while (askRungsIndex < askRungsCount || bidRungsIndex < bidRungsCount) {
            // Once one ladder runs out, the rest of the other is appended as one-sided rows and
            // its index jumps to the end to stop the loop.
            if (askRungsIndex >= askRungsCount) {
                appendRemaining(bidRungs, bidRungsIndex, true, mergedRungs);
                bidRungsIndex = bidRungsCount;
                continue;
            }

            if (bidRungsIndex >= bidRungsCount) {
                appendRemaining(askRungs, askRungsIndex, false, mergedRungs);
                askRungsIndex = askRungsCount;
                continue;
            }

            final PriceRung askRung = askRungs[askRungsIndex];
            final long askLiquidity = askRung.getLiquidity();
            final PriceRung bidRung = bidRungs[bidRungsIndex];
            final long bidLiquidity = bidRung.getLiquidity();

            // Example: bids 1M, 5M and asks 1M, 3M, 10M give rows 1M both sides, 3M ask only, 5M
            // bid only, then 10M ask only.
            if (askLiquidity == bidLiquidity) {
                ++bidRungsIndex;
                ++askRungsIndex;

                mergedRungs.add(new MergedPriceRung(askLiquidity,
                    bidRung.getPrice(),
                    askRung.getPrice()));
            } else if (askLiquidity < bidLiquidity) {
                ++askRungsIndex;
                mergedRungs.add(new MergedPriceRung(askLiquidity,
                    null,
                    askRung.getPrice()));
            } else {
                ++bidRungsIndex;
                mergedRungs.add(new MergedPriceRung(bidLiquidity,
                    bidRung.getPrice(),
                    null));
            }
        }

        return mergedRungs;
    }

    /**
     * Despite the parameter names this serves both ladders; isBidValue decides which column of
     * each row gets the price.
     */
    private void appendRemaining(PriceRung[] bidRungs, int bidRungsIndex, boolean isBidValue, List<MergedPriceRung> mergedRungs) {
        int bidRungsCount = bidRungs.length;
        while (bidRungsIndex < bidRungsCount) {
            PriceRung bidRung = bidRungs[bidRungsIndex];
            ++bidRungsIndex;
            if (isBidValue) {
                mergedRungs.add(new MergedPriceRung(bidRung.getLiquidity(), bidRung.getPrice(), null));
            } else {
                mergedRungs.add(new MergedPriceRung(bidRung.getLiquidity(), null, bidRung.getPrice()));
            }
        }
    }

    /**
     * Fills only the columns whose price is present; a one-sided row leaves the other column as
     * the layout inflates it.
     */
    private void populateDepthOfMarketRow(ViewGroup itemView, MergedPriceRung rung, Instrument instrument) {

        // Set the ask column To the Quantity and price if present.
        BigDecimal askPrice = rung.getAskPrice();
        if (askPrice != null) {
            TextView unitsTextView = itemView.findViewById(R.id.dom_buy_units);
            // Both columns show the row's single liquidity, since the merged row has one level for
            // both sides.
            unitsTextView.setText(Long.toString(rung.getLiquidity()));

            TextView priceTextView = itemView.findViewById(R.id.dom_buy_price);
            priceTextView.setText(PriceUtils.formatPrice(instrument, askPrice, RoundingMode.HALF_UP));
        }

        // Set the bid column To the Quantity and price if present.
        BigDecimal bidPrice = rung.getBidPrice();
        if (bidPrice != null) {
            TextView unitsTextView = itemView.findViewById(R.id.dom_sell_units);
            unitsTextView.setText(Long.toString(rung.getLiquidity()));

            TextView priceTextView = itemView.findViewById(R.id.dom_sell_price);
            priceTextView.setText(PriceUtils.formatPrice(instrument, bidPrice, RoundingMode.HALF_UP));
        }

    }

    /**
     * Rows are rebuilt only while the table is enabled and the current quote is non-null and
     * accepted by the version helper; otherwise the old rows stay.
     */
    private void refreshDOMRungs() {
        if (mIsDepthOfMarketEnabled &&
                mCurrentQuotePrice != null &&
                getVersionHelper().isValidPrice(mCurrentQuotePrice)) {
            final LayoutInflater inflater = getActivity().getLayoutInflater();

            // removeAllViews detaches the cached header, which lets it be added again as child 0.
            mDepthOfMarket.removeAllViews();
            mDepthOfMarket.addView(mDepthTitleRow);

            PriceRung[] buyRungs = mCurrentQuotePrice.getAskRungs();
            PriceRung[] sellRungs = mCurrentQuotePrice.getBidRungs();

            // The bid ladder is passed as the first argument, matching mergeLadders' bid-then-ask
            // order.
            mDepthOfMarketRungs = mergeLadders(sellRungs, buyRungs);
            final int lastEffectiveRung = countEffectiveRungs(getUnitsForPrice(), mDepthOfMarketRungs);

            int rungsIndex = 0;
            Instrument instrument = getInstrument();
            for (MergedPriceRung rung : mDepthOfMarketRungs) {
                ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.depth_of_market_line_item, null);

                populateDepthOfMarketRow(itemView, rung, instrument);

                // set highlight
                highlightEffectiveRow(itemView, rungsIndex < lastEffectiveRung);
                mDepthOfMarket.addView(itemView);
                rungsIndex += 1;
            }
        }
    }

    /**
     * Collects the ticket's inputs and writes them into an arguments bundle for a new trade or a
     * new order.
     */
    public static class OpenTradeArgsBuilder {
        private String symbolKey;
        private String sourceKey;
        private TradingSide side;
        private Double price;

        private FxAccount account;
        private String category;
        /**
         * Expanded and persistent default to true and confirmEnabled to false unless set.
         */
        private boolean expanded = true;
        private boolean persistent = true;
        private boolean confirmEnabled;

        /**
         * The account is required at construction; setAccount can replace it later.
         */
        public OpenTradeArgsBuilder(FxAccount account){
            this.account = account;
        }

        public OpenTradeArgsBuilder setAccount(FxAccount account){
            this.account = account;
            return this;
        }

        public OpenTradeArgsBuilder setSymbolKey(String symbolKey){
            this.symbolKey = symbolKey;
            return this;
        }

        public OpenTradeArgsBuilder setSourceKey(String sourceKey){
            this.sourceKey = sourceKey;
            return this;
        }

        public OpenTradeArgsBuilder setSide(TradingSide side){
            this.side = side;
            return this;
        }

        public OpenTradeArgsBuilder setPrice(Double price){
            this.price = price;
            return this;
        }

        /** The price as a rate row shows it; null leaves it unset. */
        public OpenTradeArgsBuilder setPrice(String price){
            // Double.valueOf throws NumberFormatException for text that is not a number.
            return setPrice(price == null ? null : Double.valueOf(price));
        }

        public OpenTradeArgsBuilder setCategory(String category){
            this.category = category;
            return this;
        }

        public OpenTradeArgsBuilder setExpanded(boolean expanded){
            this.expanded = expanded;
            return this;
        }

        public OpenTradeArgsBuilder setPersistent(boolean persistent){
            this.persistent = persistent;
            return this;
        }

        public OpenTradeArgsBuilder setConfirmEnabled(boolean confirmEnabled){
            this.confirmEnabled = confirmEnabled;
            return this;
        }

        /** The ticket's display options, carried in both argument bundles. */
        private Bundle withOptions(Bundle args){
            args.putString("category", category);
            args.putBoolean("expanded", expanded);
            args.putBoolean("persistent", persistent);
            args.putBoolean("confirmEnabled", confirmEnabled);
            return args;
        }

        /**
         * Market-trade bundle: account, symbol, source and orderType 0; the price is not included.
         */
        public Bundle createNewTradeArgs(){

            Bundle newTradeArgs = new Bundle();

            newTradeArgs.putParcelable("activeAccount", account);
            newTradeArgs.putString("symbol", symbolKey);
            newTradeArgs.putString("source", sourceKey);
            newTradeArgs.putInt("orderType", TradeType.TRADE.getType());
            // The side is stored under "directionIsBuy" only when set, so a missing key means no
            // side was chosen.
            if(side != null) {
                newTradeArgs.putParcelable("directionIsBuy", side);
            }
            return withOptions(newTradeArgs);
        }

        /**
         * Order bundle: same keys as the trade bundle with orderType 1, plus "quoteValue" when a
         * price was set.
         */
        public Bundle createNewOrderArgs(){

            Bundle newOrderArgs = new Bundle();

            newOrderArgs.putParcelable("activeAccount", account);
            newOrderArgs.putString("symbol", symbolKey);
            newOrderArgs.putString("source", sourceKey);
            newOrderArgs.putInt("orderType", TradeType.ORDER.getType());

            if(side != null) {
                newOrderArgs.putParcelable("directionIsBuy", side);
            }

            // Without a price the "quoteValue" key is absent, not zero.
            if(price != null) {
                newOrderArgs.putDouble("quoteValue", price);
            }

            return withOptions(newOrderArgs);
        }

    }
}
