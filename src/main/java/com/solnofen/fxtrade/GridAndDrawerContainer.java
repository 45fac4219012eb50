/*
 * Hosts the tablet's instrument picker grid and a swipeable rates drawer, and keeps four things in
 * step: the drawer's rows, selectedSymbols, the shared instrument cache and the stored per-account
 * quote rows. On attach it builds the rates adapter, fills the picker from the instrument cache
 * and wires the drawer and filter controls. It then restores the drawer from stored rows, else
 * from the app's calendar items, else from a default set fetched asynchronously. Picking and
 * removing go through rateListener, and each change refetches candles and prices for the drawer's
 * symbols under one watch key. Detaching releases the account and preference listeners and clears
 * that watch, while animateRates resizes the first chart around the drawer.
 */
package com.solnofen.fxtrade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.fxtrade.core.model.R;
import com.solnofen.fxtrade.sdk.Candle;
import com.solnofen.fxtrade.sdk.DailyAlignment;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.TradingSide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import unnamed.ActiveStateListener;
import unnamed.ChartDataSource;
import unnamed.ErrorForwardingHandler;
import unnamed.InstrumentAdapter;
import unnamed.InstrumentCache;
import unnamed.Logger;
import unnamed.QuoteInstrument;
import unnamed.BoundsDelegate;
import unnamed.HoldToTradeHandler;
import unnamed.ItemTouchCallbackBase;
import unnamed.QuoteInstrumentSchema;
import unnamed.RateInstrument;
import unnamed.RatesListener;
import com.solnofen.fxtrade.lib.ui.TrackedFieldLayout;
import unnamed.ThemeColors;
import unnamed.TradeFacade;
import unnamed.WatchKeyFactory;

public class GridAndDrawerContainer extends RelativeLayout implements SharedPreferences.OnSharedPreferenceChangeListener {
    public GridView instrumentGrid;
    public QuotePanelSwipeRelativeLayout ratesDrawer;
    public InstrumentAdapter instrumentAdapter;
    /**
     * Names of the instruments now in the drawer. setupGrid resets it from the instrument cache,
     * onRateSelected and onRateRemove keep it in step, and the picker's click handler reads it to
     * choose between adding and removing. Removal refuses to take it below one entry.
     */
    public final List<String> selectedSymbols = new ArrayList<String>();

    public RecyclerView ratesRecycler;
    public RatesAdapter ratesAdapter;
    /**
     * Found through the activity's fragment manager during attach, after setupGrid has run;
     * animateRates returns early while it is still null.
     */
    public ChartGridDragLayerFragment chartGridFragment;

    public TabletImageViewActivity activity;
    public ItemTouchHelper itemTouchHelper;

    /**
     * Outside layout preview the context must be a TabletImageViewActivity, or the cast throws. In
     * edit mode activity stays null and onAttachedToWindow returns at once.
     */
    public GridAndDrawerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            this.activity = (TabletImageViewActivity) context;
        }
    }

    /**
     * Resolves the symbol among the app's instruments and routes it through
     * rateListener.onRateSelected. That call returns false for a symbol already selected, so
     * repeated calls add each symbol once.
     */
    public final void addInstrument(final String symbol) {
        RateInstrument item = new RateInstrument(MainApplication.instance.findInstrument(symbol), true);
        if (rateListener.onRateSelected(item, -1)) {
            refreshAdapters();
        }
    }

    /**
     * Gives the chart grid's drag layer the top offset and its cell layout the bottom offset, then
     * makes the chart fill its parent. animateRates calls it either before or after its scale
     * animation.
     */
    public final void applyLayout(RelativeLayout chart, int topOffset, int bottomOffset) {
        chartGridFragment.getDragLayer().setPadding(0, topOffset, 0, 0);
        chartGridFragment.getCellLayout().setBottomOffset(bottomOffset);
        chart.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Raised by onRateRemove when the last selected symbol would go. The OK button only dismisses
     * the dialog, so the selection stays as it was.
     */
    public final void showSelectionError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.currency_selection_error)
                .setMessage(R.string.select_at_least_one_currency)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * On an account switch, a drawer in any state other than NONE is collapsed without animation.
     * setupGrid then rebuilds the picker and the drawer rows from the instrument cache. start
     * registers this listener and unregisterListeners removes it.
     */
    public final ActiveStateListener activeStateListener = new ActiveStateListener() {
        @Override
        public void onAccountChanged(FxAccount account) {
            if (getRatesDrawer().getQuotePanelStatus() != QuotePanelSwipeRelativeLayout.Showing.NONE) {
                getRatesDrawer().collapsePanel(false);
            }
            setupGrid();
        }
    };

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Layout preview has no application state to read, so nothing gets wired.
        if (isInEditMode()) {
            return;
        }
        SharedPreferences prefs = MainApplication.instance.getPreferences();
        prefs.registerOnSharedPreferenceChangeListener(this);
        boolean useCompactAccount = prefs
                .getBoolean(getContext().getString(R.string.pref_compact_rates_drawer), false);

        instrumentGrid = findViewById(R.id.stream_grid);
        // The adapter has to exist before setupGrid, which replaces its rows and reads its
        // instruments for the price fetch.
        ratesAdapter = RatesAdapter.newInstance(this.getContext(), rateListener, holdHandler, false,
                MainApplication.instance.getActiveAccount().accountCurrency(), Instrument.Category.FAVORITES);
        ratesAdapter.setCompactMode(useCompactAccount);

        // setupGrid seeds selectedSymbols from the instrument cache, so the restore loop below
        // skips any symbol the cache already holds.
        setupGrid();
        setupListeners();
        chartGridFragment = (ChartGridDragLayerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.chartGridDragFragmentContainer);

        ratesRecycler = findViewById(R.id.rates_grid);
        // Turns off item animations, so rows redraw in place whenever the adapter is notified.
        ratesRecycler.setItemAnimator(null);

        ratesRecycler.setAdapter(ratesAdapter);
        // A span count of 2 with horizontal orientation lays the rates out in two rows that scroll
        // sideways.
        ratesRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.HORIZONTAL, false));

        // Drag-to-reorder for the drawer. clearView runs when a dragged row is released, and the
        // adapter's new order is then written to the stored positions.
        ItemTouchCallbackBase callback = new ItemTouchCallbackBase(ratesAdapter, false, false) {
            @Override
            public void clearView(RecyclerView view, RecyclerView.ViewHolder target) {
                super.clearView(view, target);

                updatePositions(ratesAdapter.getInstruments());
            }
        };

        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(ratesRecycler);

        // initialize the instrument list with positions.  If the list is empty, then use the
        // default set instead.
        String platformName = ChartDataSource.getPlatformName(MainApplication.instance.isTradeMode());
        QuoteInstrument[] storedInstruments = QuoteInstrumentSchema.Companion.findAll(MainApplication.instance.getDatabase(),
                                                                  platformName,
                                                                  MainApplication.instance.getActiveAccount().accountId());
        if (storedInstruments.length > 0) {
            for (QuoteInstrument storedInstrument : storedInstruments) {
                addInstrument(storedInstrument.getSymbol());
            }
        } else {

            // Second fallback: the app's calendar items for the active account, tried before the
            // asynchronous default fetch.
            MainApplication app = MainApplication.instance;
            QuoteInstrument[] quoteInstruments = app.loadCalendarItems(app.getActiveAccount());
            if (quoteInstruments.length > 0) {
                for (QuoteInstrument quoteInstrument : quoteInstruments) {
                    addInstrument(quoteInstrument.getSymbol());
                }
            } else {
                addDefaultInstruments();
            }
        }
        // start runs last, so its price fetch covers the symbols just restored. Defaults that
        // arrive later trigger their own fetch through onRateSelected.
        start();
    }

    /**
     * Stores each instrument's index in the given list as its position, finding the row by name
     * under the current platform and account. A name with no stored row is skipped but still uses
     * up its index. For example, with EUR_USD, GBP_USD, USD_JPY and no row for GBP_USD, EUR_USD
     * gets 0 and USD_JPY gets 2.
     */
    public void updatePositions(List<Instrument> instruments) {
        String platformName = ChartDataSource.getPlatformName(MainApplication.instance.isTradeMode());
        String accountId = MainApplication.instance.getActiveAccount().accountId();

        int i = 0;
        for (Instrument instrument : instruments) {
            QuoteInstrument quoteInstrument = QuoteInstrumentSchema.Companion.findBySymbol(MainApplication.instance.getDatabase(), platformName, accountId,
                    instrument.getName());
            if (quoteInstrument != null) {
                quoteInstrument.updatePosition(MainApplication.instance.getDatabase(), i);
            }
            ++i;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterListeners();
        MainApplication.instance.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Rebuilds the picker adapter from the instrument cache and the app's full instrument list. It
     * replaces the drawer's rows and selectedSymbols with the cached instruments, so all three
     * start out matching. It then refetches prices, shows a radio button for each instrument type
     * present and reapplies the checked button's filter.
     */
    public final void setupGrid() {
        this.instrumentAdapter = new InstrumentAdapter(activity,
                                                       InstrumentCache.getInstruments(),
                                                       MainApplication.instance.getInstruments());
        this.instrumentGrid.setAdapter(this.instrumentAdapter);

        final List<Instrument> defaultInstruments = InstrumentCache.getInstruments();
        final List<String> defaultSymbols = new ArrayList<String>(defaultInstruments.size());

        for (int i = 0; i < defaultInstruments.size(); ++i) {
            defaultSymbols.add(defaultInstruments.get(i).getName());
        }
        final ArrayList<RateInstrument> rateItems = new ArrayList<RateInstrument>();

        for (final Instrument instrument : defaultInstruments) {
            RateInstrument item = new RateInstrument(instrument, true);
            rateItems.add(item);
        }
        ratesAdapter.updateRates(rateItems);
        // Both lists come from the same cached list, so the drawer rows and selectedSymbols share
        // one order.
        selectedSymbols.clear();
        selectedSymbols.addAll(defaultSymbols);

        ratesAdapter.notifyDataSetChanged();

        this.instrumentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap builds a fresh RateInstrument. A selected name is toggled off through
                // onRateRemove, any other name is added, and the activity refreshes its UI either
                // way.
                RateInstrument item = new RateInstrument((Instrument) instrumentAdapter.getItem(position), true);

                Instrument instrument = item.getInstrument();
                if (selectedSymbols.contains(instrument.getName())) {
                    // remove the instrument if already selected
                    rateListener.onRateRemove(item, -1);
                } else {
                    rateListener.onRateSelected(item, -1);
                }
                activity.refreshUi();
            }

        });

        refreshPrices();

        //determine which radio buttons to include
        int numTypesPresent = 0;
        boolean hasCurrency = false;
        boolean hasCFD = false;
        boolean hasCommodity = false;
        boolean hasMetal = false;

        for (Instrument instr : MainApplication.instance.getInstruments()) {
            switch (instr.getType()) {
                case CURRENCY:
                    hasCurrency = true;
                    break;
                case CFD:
                    hasCFD = true;
                    break;
                case COMMODITY:
                    hasCommodity = true;
                    break;
                case METAL:
                    hasMetal = true;
                    break;
            }
        }

        if (hasCurrency) {
            numTypesPresent++;
            findViewById(R.id.currencies_rate_type).setVisibility(View.VISIBLE);
        }
        if (hasCFD) {
            numTypesPresent++;
            findViewById(R.id.cfds_rate_type).setVisibility(View.VISIBLE);
        }
        if (hasCommodity) {
            numTypesPresent++;
            findViewById(R.id.commodities_rate_type).setVisibility(View.VISIBLE);
        }
        if (hasMetal) {
            numTypesPresent++;
            findViewById(R.id.metals_rate_type).setVisibility(View.VISIBLE);
        }

        RadioButton all = findViewById(R.id.all_rate_type);
        RadioButton currencies = findViewById(R.id.currencies_rate_type);
        RadioButton cfds = findViewById(R.id.cfds_rate_type);
        RadioButton commodities = findViewById(R.id.commodities_rate_type);
        RadioButton metals = findViewById(R.id.metals_rate_type);

        // Applies the checked button's filter to the new adapter. The "all" case filters with a
        // null query and leaves the adapter's type as it was.
        if (all.isChecked()) {
            instrumentAdapter.getFilter().filter(null);
        } else if (currencies.isChecked()) {
            filterByType(Instrument.Type.CURRENCY);
        } else if (cfds.isChecked()) {
            filterByType(Instrument.Type.CFD);
        } else if (commodities.isChecked()) {
            filterByType(Instrument.Type.COMMODITY);
        } else if (metals.isChecked()) {
            filterByType(Instrument.Type.METAL);
        }

        // With at most one type there is nothing to choose between. INVISIBLE keeps the group's
        // space in the layout.
        if (numTypesPresent <= 1) {
            findViewById(R.id.rate_group_container).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The one route for drawer selection changes and row actions. The picker grid and
     * addInstrument call it, and it is handed to RatesAdapter for the drawer rows.
     */
    public final RatesListener rateListener = new RatesListener() {

        public void onSelectionStart() {
        }

        public void onSymbolsChanged(String previousMD5, String newMD5) {
        }

        @Override
        public boolean onRateSelected(RateInstrument item, int position) {
            if (item == null) {
                return false;
            }
            Instrument instrument = item.getInstrument();
            if (selectedSymbols.contains(instrument.getName())) {
                return false;
            }
            selectedSymbols.add(instrument.getName());

            if (ratesAdapter.findBySymbol(instrument.getName()) == null) {
                ratesAdapter.getRates().add(item);
                ratesAdapter.notifyDataSetChanged();

                QuoteInstrument quoteInstrument = new QuoteInstrument(
                        ChartDataSource.getPlatformName(MainApplication.instance.isTradeMode()),
                        MainApplication.instance.getActiveAccount().accountId(),
                        instrument.getName(),
                        Integer.MAX_VALUE);
                quoteInstrument.save(MainApplication.instance.getDatabase());
            }
            InstrumentCache.setInstruments(ratesAdapter.getInstruments());
            refreshPrices();

            refreshAdapters();
            return true;
        }

        @Override
        public void onRateRemove(RateInstrument item, int position) {
            Instrument instrument = item.getInstrument();
            if (!selectedSymbols.contains(instrument.getName())) {
                return;
            }
            if (selectedSymbols.size() == 1) {
                showSelectionError();
                return;
            }
            ratesAdapter.getRates().remove(item);

            selectedSymbols.remove(instrument.getName());

            InstrumentCache.setInstruments(ratesAdapter.getInstruments());

            refreshAdapters();
            QuoteInstrument quoteInstrument = new QuoteInstrument(
                    ChartDataSource.getPlatformName(MainApplication.instance.isTradeMode()),
                    MainApplication.instance.getActiveAccount().accountId(),
                    instrument.getName(),
                    Integer.MAX_VALUE);
            try {
                QuoteInstrumentSchema.Companion.delete(MainApplication.instance.getDatabase(), quoteInstrument);
            } catch (Exception e) {
                Logger.error(e, "Caught exception removing selected rate %s", quoteInstrument.getSymbol());
            }
        }

        /** A row's trade button: the order screen opens with the row's price for that side (ask to buy, bid to sell). */
        @Override
        public void onTradeRequested(String symbol, String category, TradingSide side) {
            // With no price known for the symbol, the order screen opens with a null price.
            Price quote = MainApplication.instance.getActiveClient().getPrice(symbol,
                    MainApplication.instance.getActiveAccount().accountId());
            openOrder(symbol, quote == null ? null
                    : (side == TradingSide.BUY ? quote.getAskPrice() : quote.getBidPrice()).toPlainString(), side);
        }

        // Builds new-trade arguments for the active account, tagged with the source "Rates List"
        // and not persistent, and hands them to the activity's order screen.
        public void openOrder(String symbol, String price, TradingSide side) {
            OpenTradeFragment.OpenTradeArgsBuilder builder = new OpenTradeFragment.OpenTradeArgsBuilder(
                    MainApplication.instance.getActiveAccount());
            builder.setSymbolKey(symbol)
                    .setSourceKey("Rates List")
                    .setPersistent(false);

            builder.setSide(side);
            builder.setPrice(price);

            activity.openOrderScreen(builder.createNewTradeArgs());
        }

        /** A row's symbol was tapped: the grid's charts show that instrument. */
        @Override
        public void onChartRequested(String symbol, String category) {
            // Every chart in the grid switches to the symbol, not just the first.
            for (ChartFragment chart : chartGridFragment.getChartFragments()) {
                chart.getChartComponents().changeInstrument(null, symbol, category);
            }
        }

        /** A row's remove button: the drawer's edit mode flips (the reordered rows are kept on leaving it). */
        @Override
        public void onEditToggle() {
            // Edits are committed before the mode flips, in both directions; refresh then redraws
            // the rows.
            ratesAdapter.commitEdits();
            ratesAdapter.setEditMode(!ratesAdapter.isEditing());
            ratesAdapter.refresh();
        }

        @Override
        public void onDragStart(RecyclerView.ViewHolder holder) {
            // The drag is run by itemTouchHelper and ends in the clearView override that stores
            // positions.
            itemTouchHelper.startDrag(holder);
        }

        @Override
        public void onDismiss() {
            // Collapses without animation. The rate belt container's click also lands here.
            getRatesDrawer().collapsePanel(false);
        }
    };

    /**
     * Removes the account listener and clears the price watch that refreshPrices registers under
     * this view's watch key. The clear is skipped when no client is active.
     */
    public final void unregisterListeners() {
        MainApplication.instance.removeAccountListener(activeStateListener);
        TradeFacade facade = MainApplication.instance.getActiveClient();
        if (facade != null) {
            facade.clearTradeCache(WatchKeyFactory.create(this, WATCH_KEY));
        }
    }

    /**
     * Pushes the instrument cache into the picker adapter and redraws both adapters, so callers
     * set the cache first.
     */
    public final void refreshAdapters() {
        instrumentAdapter.updateList(InstrumentCache.getInstruments());
        instrumentAdapter.notifyDataSetChanged();
        ratesAdapter.notifyDataSetChanged();
    }

    /**
     * Receives the price maps for the fetchPrices watch in refreshPrices and passes them to the
     * drawer's rows.
     */
    public final TradeFacade.Callback<Map<String, Price>> priceCallback = new ErrorForwardingHandler<Map<String, Price>>() {

        @Override
        public void onSuccess(Map<String, Price> result) {
            Logger.debug("mRatesInstrumentWatcher setPrices");
            ratesAdapter.setPrices(result);
        }

    };

    /**
     * Fetches daily candles and current prices for the drawer's symbols, in drawer order. Candles
     * use the daily alignment chosen in settings, defaulting to the new_york_1700 option, and
     * candle errors are ignored. Prices go to priceCallback under the watch key that
     * unregisterListeners clears. An empty drawer sends an empty symbol list.
     */
    public final void refreshPrices() {
        String trueAlignmentOption = MainApplication.instance.getPreferences()
                .getString(getResources().getString(R.string.trueAlignmentPreference), "new_york_1700");
        final DailyAlignment alignment = SettingsFragment.findAlignment(trueAlignmentOption);

        final List<String> symbols = new ArrayList<String>();
        for (Instrument instrument : ratesAdapter.getInstruments()) {
            symbols.add(instrument.getName());
        }

        MainApplication.instance.getActiveClient().fetchCandleSeries(MainApplication.instance.getActiveAccount(),
                symbols, alignment,
                new TradeFacade.Callback<List<Pair<String, Candle>>>() {

                    @Override
                    public void onSuccess(List<Pair<String, Candle>> result) {
                        ratesAdapter.setCandles(result);
                    }

                    @Override
                    public void onError(Exception exception) {
                    }


                });
        MainApplication.instance.getActiveClient().fetchPrices(
                WatchKeyFactory.create(this, WATCH_KEY),
                symbols,
                MainApplication.instance.getActiveAccount().accountId(),
                priceCallback);
    }

    /**
     * Found on first use and then cached in ratesDrawer.
     */
    public QuotePanelSwipeRelativeLayout getRatesDrawer() {
        if (ratesDrawer == null) {
            ratesDrawer = findViewById(R.id.rates_drawer);
        }
        return ratesDrawer;
    }

    /**
     * WatchKeyFactory combines this tag with the view into the key that refreshPrices fetches
     * under and unregisterListeners clears.
     */
    private static final String WATCH_KEY = "GridAndDrawerContainer#WatchPrices";

    /** Opens the collapsed rates drawer, or collapses the open one. */
    public final void toggleRatesDrawer() {
        QuotePanelSwipeRelativeLayout drawer = getRatesDrawer();
        if (drawer.getQuotePanelStatus() == QuotePanelSwipeRelativeLayout.Showing.NONE) {
            drawer.expandPanel(false);
        } else {
            drawer.collapsePanel(false);
        }
    }

    /**
     * The drawer's rows offer no hold-to-trade: their trade buttons open the order screen
     * (onTradeRequested), and a row's units field shows on the activity's floating field surface.
     */
    public final HoldToTradeHandler holdHandler = new HoldToTradeHandler() {
        @Override
        public View getHoldView() {
            return null;
        }

        @Override
        public boolean canHold() {
            return false;
        }

        @Override
        public void executeHold(Instrument instrument, double units, TradingSide side, Price price) {
        }

        @Override
        public void onShowField(TrackedFieldLayout field, BoundsDelegate boundsDelegate) {
            // Passes the row's units field and its bounds delegate to the activity, together with
            // the chart grid fragment.
            activity.attachFragment(chartGridFragment, field, boundsDelegate);
        }
    };

    /**
     * Asynchronous last fallback when nothing is stored and there are no calendar items. Each
     * returned instrument goes through addInstrument, so symbols selected in the meantime are
     * skipped, and each new one is stored and triggers a price fetch. On failure the error is only
     * logged and the drawer keeps its current rows.
     */
    public final void addDefaultInstruments() {
        Logger.debug("adding default instruments");
        MainApplication.instance.fetchDefaultInstruments(new TradeFacade.Callback<List<Instrument>>() {
            @Override
            public void onSuccess(List<Instrument> result) {
                for (Instrument instrument : result) {
                    addInstrument(instrument.getName());
                }
            }

            @Override
            public void onError(Exception exception) {
                Logger.error(exception, "Couldn't retrieve default instruments");
            }
        });
    }

    /**
     * Sets the picker's type, where null comes from the "all" button, and refilters with the
     * search box's current query so type and text apply together.
     */
    public void filterByType(Instrument.Type type) {
        instrumentAdapter.setType(type);
        instrumentAdapter.getFilter().filter(((SearchView) findViewById(R.id.rate_search)).getQuery());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {

            if (key.equals(getContext().getString(R.string.pref_compact_rates_drawer))) {
                ratesAdapter.setCompactMode(sharedPreferences.getBoolean(key, false));
            } else if (key.equals(getContext().getString(R.string.trueAlignmentPreference))) {
                refreshPrices();
            }
        } catch (Exception e) {
            Logger.error(e, "onSharedPreferenceChanged exception");
        }
    }

    public final void setupListeners() {

        // Rate belt wiring: a tap on the container collapses the drawer, touches on the
        // transparent space go to the drawer's own handling, and both arrows toggle it.
        final View rateBeltContainer = this.findViewById(R.id.rate_belt_container);
        final View rateBeltTransparentSpace = this.findViewById(R.id.rate_belt_transparent_space);

        rateBeltContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateListener.onDismiss();
            }
        });

        rateBeltTransparentSpace.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // intercept the panel's touch event
                return getRatesDrawer().handleTouch(event);
            }
        });

        findViewById(R.id.rate_belt_left_arrow)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleRatesDrawer();
                    }
                });

        findViewById(R.id.rate_belt_right_arrow)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleRatesDrawer();
                    }
                });

        final View allType = findViewById(R.id.all_rate_type);
        final View currenciesType = findViewById(R.id.currencies_rate_type);
        final View cfdsType = findViewById(R.id.cfds_rate_type);
        final View commoditiesType = findViewById(R.id.commodities_rate_type);
        final View metalsType = findViewById(R.id.metals_rate_type);

        // One listener serves all five type buttons, and selectFilter tells them apart.
        final OnClickListener filterListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFilter(metalsType, commoditiesType, cfdsType, currenciesType, allType, v);
            }
        };
        allType.setOnClickListener(filterListener);
        currenciesType.setOnClickListener(filterListener);
        cfdsType.setOnClickListener(filterListener);
        commoditiesType.setOnClickListener(filterListener);
        metalsType.setOnClickListener(filterListener);

        final SearchView searchView = findViewById(R.id.rate_search);
        // The SearchView's inner text field is found by its appcompat id, so its text and hint can
        // take the theme's primary font color.
        final EditText search = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        int textColor = ThemeColors.resolveColor(getContext(), R.attr.font_color_primary);
        search.setTextColor(textColor);
        search.setHintTextColor(textColor);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing refilters the picker with the new text and keeps the type set by the last
                // filterByType.
                instrumentAdapter.getFilter().filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves a submitted query to the SearchView's default handling.
                return false;
            }
        });
    }

    /**
     * Compares view references, not ids. The "all" button passes a null type to the adapter.
     */
    public final void selectFilter(View metalsType, View commoditiesType, View cfdsType, View currenciesType, View allType, View view) {
        if (metalsType == view) {
            filterByType(Instrument.Type.METAL);
        } else if (commoditiesType == view) {
            filterByType(Instrument.Type.COMMODITY);
        } else if (cfdsType == view) {
            filterByType(Instrument.Type.CFD);
        } else if (currenciesType == view) {
            filterByType(Instrument.Type.CURRENCY);
        } else if (allType == view) {
            filterByType(null);
        }
    }

    public void disableScroll() {
        ratesAdapter.setScrollEnabled(false);
    }

    public void enableScroll() {
        ratesAdapter.setScrollEnabled(true);
    }

    public void onPanelHidden() {
    }

    /**
     * Scales the first chart vertically for 300 ms about the point (0, this container's height)
     * while the chart grid's offsets change. collapseHeight is the rate list height when the
     * drawer is OFFSET and the expanded panel height otherwise. Compact mode adds the rate list
     * height as top padding. With adjust, the new layout goes in first and the chart grows back to
     * full size; without it, the chart shrinks and the layout is applied only at the end.
     */
    public final void animateRates(final boolean adjust, boolean isCompact) {
        int topPadding = (isCompact ? (int) getResources().getDimension(R.dimen.rate_list_height) : 0);

        // Nothing to animate until attach has found the chart grid fragment.
        if (chartGridFragment == null) {
            return;
        }
        int collapseHeight;

        float fromYScale, toYScale;

        final RelativeLayout chart =
                chartGridFragment.getChartFragments().get(0).getChartComponents();

        // height of the collapsed rate panel
        collapseHeight = (int) (getRatesDrawer().getQuotePanelStatus() == QuotePanelSwipeRelativeLayout.Showing.OFFSET
                ? getResources().getDimension(R.dimen.rate_list_height)
                : getResources().getDimension(R.dimen.expanded_rate_panel_height));

        final int fullTopPadding;
        final int fullBottomPadding;
        float pivotY = getHeight();

        if (adjust) {
            fullTopPadding = topPadding;
            // Reduces to getHeight() - topPadding. Example: height 1000, collapse 200, not compact
            // gives a bottom offset of 1000 and a scale from 0.8 to 1.
            fullBottomPadding = (getHeight() - collapseHeight) + collapseHeight - topPadding;

            applyLayout(chart, fullTopPadding, fullBottomPadding);

            fromYScale = (float) (getHeight() - collapseHeight) / fullBottomPadding;
            toYScale = 1;
        } else {
            // Example: height 1000, collapse 200, not compact gives top padding 200, bottom offset
            // 800 and a scale from 1 to 0.8. In compact mode the rate list height takes
            // collapseHeight's place in all three values.
            fullBottomPadding = isCompact ? getHeight() - topPadding : getHeight() - collapseHeight;
            fullTopPadding = isCompact ? topPadding : collapseHeight;
            fromYScale = 1;
            // verify this
            toYScale = isCompact ? (float) (getHeight() - topPadding) / getHeight()
                    : (float) (getHeight() - collapseHeight) / getHeight();
        }

        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1,
                fromYScale, toYScale, 0, pivotY);

        // The collapse layout is applied only once the animation ends, while the expand layout was
        // set before it started.
        scaleAnimation.setAnimationListener(new NoFlickerAnimationListener(chart) {

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!adjust) {
                    applyLayout(chart, fullTopPadding, fullBottomPadding);
                }
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

        });
        scaleAnimation.setDuration(300);
        chart.startAnimation(scaleAnimation);
    }

    public void expandRates(final boolean isCompact) {
        animateRates(true, isCompact);
    }

    /**
     * Sets the drag layer's top padding and uses the full container height as the cell layout's
     * bottom offset, with no animation; chartGridFragment must already be set.
     */
    public void setTopPadding(int topPadding) {
        chartGridFragment.getDragLayer().setPadding(0, topPadding, 0, 0);
        chartGridFragment.getCellLayout().setBottomOffset(getHeight());
    }

    public void collapseRates(boolean isCompact) {
        animateRates(false, isCompact);
    }

    public void onRefresh() {
        if (ratesAdapter != null) {
            refreshPrices();
        }
    }

    /**
     * Runs at the end of onAttachedToWindow. The account listener it adds is removed again on
     * detach through unregisterListeners.
     */
    public final void start() {
        // The activity's onResume comes before the first attach, when ratesAdapter is not set yet.
        onRefresh();

        MainApplication.instance.addAccountListener(activeStateListener);
    }
}
