/*
 * Shows one instrument category as a list of rates, fed from RatesViewModel LiveData through the
 * observer fields. Row actions arrive through ratesListener and tradeCallbacks. Selection changes
 * are posted on EventBus and applied in onInstrumentUpdated by each instance that is registered
 * between onStart and onStop. Quotes are watched only for the fully visible rows, and only while
 * this list's category is the current page; they are unwatched on pause or when another page is
 * shown. Hold-to-trade stores the side, units, price and instrument in fields, builds an
 * OrderRequest from the enabled risk rules, and submits it after positions are fetched.
 */
package com.solnofen.fxtrade.rates

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solnofen.fxtrade.ImageViewActivity
import com.solnofen.fxtrade.MainApplication
import com.solnofen.fxtrade.MarketOrderTicket
import com.solnofen.fxtrade.OpenTradeFragment
import com.solnofen.fxtrade.PriceUnits
import com.solnofen.fxtrade.R
import com.solnofen.fxtrade.RatesAdapter
import com.solnofen.fxtrade.RiskRule
import com.solnofen.fxtrade.SettingsFragment
import com.solnofen.fxtrade.TradingScreen
import com.solnofen.fxtrade.lib.ui.TrackedFieldLayout
import com.solnofen.fxtrade.sdk.Candle
import com.solnofen.fxtrade.sdk.DailyAlignment
import com.solnofen.fxtrade.sdk.FxAccount
import com.solnofen.fxtrade.sdk.Instrument
import com.solnofen.fxtrade.sdk.Price
import com.solnofen.fxtrade.sdk.StopLoss
import com.solnofen.fxtrade.sdk.Trade
import com.solnofen.fxtrade.sdk.TradingSide
import unnamed.Analytics
import unnamed.AccountScreen
import unnamed.ActivityStateChecker
import unnamed.BlockingResult
import unnamed.BoundsDelegate
import unnamed.EditModeHolder
import org.greenrobot.eventbus.EventBus
import unnamed.InjectableFragment
import unnamed.InstrumentCache
import unnamed.InstrumentUpdatedEvent
import unnamed.ListPaddingEvent
import unnamed.Logger
import unnamed.OrderRequest
import unnamed.PageChangedEvent
import unnamed.PreferencesChangedEvent
import unnamed.RateInstrument
import unnamed.RatesListener
import unnamed.RatesViewModelFactory
import unnamed.SearchQueryEvent
import unnamed.StateHolder
import org.greenrobot.eventbus.Subscribe
import unnamed.TopicalInstrumentsRepository
import unnamed.HoldToTradeHandler
import unnamed.TradeFacade
import unnamed.TradeList
import unnamed.categoryName
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The TradingScreen and AccountScreen overrides below expose the active account and the fields
 * that executeHold sets. PriceCallback reads getInstrument from them.
 */
class VerticalRatesFragment : InjectableFragment(), AccountScreen, TradingScreen {

    private lateinit var ratesAdapter: RatesAdapter
    private lateinit var ratesRecyclerView: RecyclerView
    private lateinit var holdToTradeHeader: View
    /**
     * Stays OTHER until onCreateView reads it from the arguments. The lazy viewModel passes this
     * value to its factory on first access, so that access must come after the assignment.
     */
    private var listCategory: Instrument.Category = Instrument.Category.OTHER

    /**
     * Bound to the main looper. It moves watchTrades off the background thread in setHoldToTrade,
     * and it defers setRecyclerDescription until after onCreateView returns.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The last padding received from a ListPaddingEvent.
     */
    private var listBottomPadding: Int = 0
    /**
     * Holds the category from the last PageChangedEvent. It is null until the first one arrives,
     * and isCategorySelected treats null as the favorites page.
     */
    private var pageCategory: Instrument.Category? = null
    private val userPreferences: SharedPreferences by lazy { MainApplication.instance.preferences }
    /**
     * Read once on first access and cached by lazy, including a null result. Every trade fetch
     * below goes through this cached value.
     */
    private val fxClient: TradeFacade? by lazy { MainApplication.instance.activeClient }
    /**
     * Must be assigned before viewModel is first read, because the factory receives it. Reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var topicalInstrumentsRepository: TopicalInstrumentsRepository
    /**
     * Resolved once from the daily-candlestick preference, using the given default key when the
     * preference is unset. It is then passed to the view model factory.
     */
    val dailyAlignment: DailyAlignment by lazy {
        SettingsFragment.findAlignment(userPreferences.getString(getString(R.string.pref_key_daily_candlestick), "new_york_1700"))
    }
    /**
     * Passed as the first argument to MarketOrderTicketFactory in executeHold. It is separate from
     * the Logger object used for debug lines.
     */
    private val logger = StateHolder("VerticalRatesFragment", this)

    /**
     * Handles row actions coming from RatesAdapter.
     */
    private val ratesListener: RatesListener = object : RatesListener {

        override fun onDismiss() {
            imageViewActivity.dismissPopup()
        }

        // Deselection is refused while InstrumentCache holds one instrument or fewer. For example,
        // with a size of 1 the error dialog shows and no event is posted. Otherwise
        // onInstrumentUpdated applies the change.
        override fun onRateRemove(rateInstrument: RateInstrument, index: Int) {
            if (InstrumentCache.instruments.size > 1) {
                rateInstrument.isSelected = false
                EventBus.getDefault().post(InstrumentUpdatedEvent(rateInstrument, index))
            } else {
                showCurrencyError()
            }
        }

        // Marks the row selected and lets onInstrumentUpdated update the lists through the event.
        override fun onRateSelected(rateInstrument: RateInstrument, index: Int): Boolean {
            rateInstrument.isSelected = true
            EventBus.getDefault().post(InstrumentUpdatedEvent(rateInstrument, index))
            return false
        }

        override fun onChartRequested(selectedSymbol: String, category: String) {
            notifyCategorySelected(selectedSymbol, category)
        }

        // The first drag creates itemTouchHelper, which needs ratesAdapter to be initialised
        // already.
        override fun onDragStart(viewHolder: RecyclerView.ViewHolder) {
            itemTouchHelper.startDrag(viewHolder)
        }

        // Flips edit mode based on the adapter's current state. The cast requires the parent to be
        // a RatesFragment and throws otherwise, like every parentFragment cast here.
        override fun onEditToggle() {
            val fragment = parentFragment as RatesFragment
            fragment.setEditMode(!ratesAdapter.isEditing)
        }

        // The chart is shown first in both cases. When currency selection is shown, only the
        // chart's side is set. Otherwise the builder gets the side and the order screen opens, so
        // the builder's arguments are used only in that branch.
        override fun onTradeRequested(selectedSymbol: String, category: String, tradingSide: TradingSide) {
            val builder = OpenTradeFragment.OpenTradeArgsBuilder(MainApplication.instance.activeAccount)
            builder.setSymbolKey(selectedSymbol).setSourceKey("Rates List").setCategory(category)

            notifyCategorySelected(selectedSymbol, category)
            if (isCurrencySelectionShown) {
                notifyTradeSide(tradingSide)
            } else {
                builder.setSide(tradingSide)
                imageViewActivity.openOrderScreen(builder.createNewTradeArgs())
            }
        }
    }

    /**
     * Drives hold-to-trade from the rows.
     */
    private val tradeCallbacks: HoldToTradeHandler = object : HoldToTradeHandler {

        // Looks up btn_close in the host activity. The result is null if that layout has no such
        // view.
        override fun getHoldView(): View? = imageViewActivity.findViewById(R.id.btn_close)

        // Read from preferences on each call, defaulting to false. onResume passes the result to
        // setHoldToTrade.
        override fun canHold(): Boolean =
                userPreferences.getBoolean(getString(R.string.pref_key_hold_to_trade), false)

        override fun onShowField(v: TrackedFieldLayout, boundsDelegate: BoundsDelegate) {
            val fragment = parentFragment as RatesFragment
            fragment.showTrackedField(v, boundsDelegate)
        }

        // Stores the arguments in fields first, because buildOrderFields reads instrument, units
        // and tradingSide from fields rather than from its parameters.
        override fun executeHold(instrument: Instrument, tickets: Double, side: TradingSide, price: Price) {
            this@VerticalRatesFragment.tradingSide = side
            this@VerticalRatesFragment.units = tickets
            this@VerticalRatesFragment.quotePrice = price
            this@VerticalRatesFragment.instrument = instrument

            val res = resources
            val fields = buildOrderFields(price)

            if (this@VerticalRatesFragment.getPrice2() == null) {
                Toast.makeText(context, res.getString(com.solnofen.fxtrade.core.model.R.string.no_internet_connection), Toast.LENGTH_SHORT).show()
                return
            }

            // The ticket is built before the fetch, and PriceCallback submits the fields through
            // it once positions arrive. getAccount()!! throws when no account is active.
            val orderTicket = MarketOrderTicket.MarketOrderTicketFactory(logger, fxClient, false).create()
            fxClient!!.fetchPositions(getAccount()!!.accountId(), PriceCallback(orderTicket, fields, this@VerticalRatesFragment))
        }
    }

    /**
     * Created on first use. onCreateView touches it only after ratesAdapter is assigned.
     */
    val itemTouchHelper: ItemTouchHelper by lazy {
        ItemTouchHelper(RatesItemTouchCallback(ratesAdapter))
    }
    /**
     * Scoped to this fragment. The factory receives listCategory, dailyAlignment and the
     * repository only when the provider creates a new instance.
     */
    val viewModel: RatesViewModel by lazy {
        ViewModelProvider(this, RatesViewModelFactory(MainApplication.instance, listCategory, dailyAlignment, topicalInstrumentsRepository)).get(RatesViewModel::class.java)
    }
    /**
     * Needs an attached context on first access. watchPrices reads the visible range from it.
     */
    val linearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(context)
    }
    /**
     * Re-registers price watching when scrolling stops, because the watched range depends on which
     * rows are fully visible.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                watchPrices()
            }
        }
    }
    /**
     * Replaced by successful watchTrades responses; getTradeStream filters it.
     */
    private var tradesList: TradeList<Trade> = TradeList()

    /**
     * The cast throws when the fragment is detached, since activity is then null, or when the host
     * is another activity type.
     */
    private val imageViewActivity: ImageViewActivity
        get() = activity as ImageViewActivity

    /**
     * Recomputed on each read from the active account. When it is null, the let blocks below skip
     * loading and watching.
     */
    private val accountId: String?
        get() {
            return getAccount()?.accountId()
        }
    /**
     * While this is null, onQuotesChanged drops incoming quotes.
     */
    val accountCurrency: String?
        get() {
            return getAccount()?.accountCurrency()
        }

    /**
     * Set only by executeHold and read by buildOrderFields.
     */
    var units: Double = 0.toDouble()
        private set
    private var tradingSide: TradingSide? = null
    private var quotePrice: Price? = null
    private var instrument: Instrument? = null

    /**
     * Each observer forwards to one handler. All of them are registered with the fragment as
     * lifecycle owner, so LiveData delivers only while it is started.
     */
    private val pricesObserver = Observer { ratesWithPriceData: List<Pair<String, Candle>> ->
        onPricesChanged(ratesWithPriceData)
    }
    private val quotesObserver = Observer { quotes: Map<String, Price> ->
        onQuotesChanged(quotes)
    }
    private val screenStateObserver = Observer { screenState: RatesViewModel.SCREEN_STATE ->
        onScreenStateChanged(screenState)
    }
    private val ratesObserver = Observer { rates: ArrayList<RateInstrument>? ->
        onRatesLoaded(rates)
    }
    private val editModeObserver = Observer { isEditMode: Boolean ->
        refreshRatesView(isEditMode)
    }
    private val favoritesObserver = Observer { favorites: ArrayList<RateInstrument>? ->
        onFavoritesLoaded(favorites)
    }

    private fun onPricesChanged(ratesWithPriceData: List<Pair<String, Candle>>) {
        ratesAdapter.setCandles(ratesWithPriceData)
    }

    /**
     * Quotes are ignored without an account currency, or when ActivityStateChecker reports the
     * activity finishing.
     */
    private fun onQuotesChanged(quotes: Map<String, Price>) {
        if (accountCurrency != null && !ActivityStateChecker.isFinishing(activity)) {
            ratesAdapter.setPrices(quotes)
        }
    }

    /**
     * A null list is ignored. Rows are replaced and candles are observed for the new rows even
     * without an account. Candles are loaded and prices watched only when an account exists and
     * the parent's current category is this list's category.
     */
    private fun onRatesLoaded(rates: ArrayList<RateInstrument>?) {
        if (rates != null) {
            ratesAdapter.updateRates(rates)
            ratesAdapter.notifyDataSetChanged()
            viewModel.getCandles(ratesAdapter.rates).observe(this, pricesObserver)
            accountId?.let {
                val fragment = parentFragment as RatesFragment
                if (fragment.getCurrentCategory() === listCategory) {
                    viewModel.loadCandles(ratesAdapter.rates, it)
                    watchPrices()
                }
            }
        }
    }

    /**
     * Unlike onRatesLoaded, nothing changes without an account, not even the rows. An empty
     * favorites list stops price watching instead of starting it.
     */
    private fun onFavoritesLoaded(favorites: ArrayList<RateInstrument>?) {
        if (favorites != null) {
            accountId?.let {
                ratesAdapter.updateRates(favorites)
                ratesAdapter.notifyDataSetChanged()
                viewModel.getCandles(ratesAdapter.rates).observe(this, pricesObserver)
                val fragment = parentFragment as RatesFragment
                if (fragment.getCurrentCategory() === listCategory) {
                    viewModel.loadCandles(ratesAdapter.rates, it)
                    if (ratesAdapter.rates.isEmpty()) {
                        unwatchPrices()
                    } else {
                        watchPrices()
                    }
                }
            }
        }
    }

    /**
     * Asks the parent to show the chart for the given instrument symbol and category.
     */
    private fun notifyCategorySelected(instrument: String, category: String) {
        val fragment = parentFragment as RatesFragment
        fragment.showInstrumentChart(instrument, category)
    }

    /**
     * Passes the side to the parent's chart.
     */
    private fun notifyTradeSide(tradeSide: TradingSide) {
        val fragment = parentFragment as RatesFragment
        fragment.setChartTradingSide(tradeSide)
    }

    /**
     * The header is visible for HOLD_TO_TRADE and hidden for RATES. Any other state leaves its
     * visibility as it is but still rebinds the list.
     */
    private fun onScreenStateChanged(screenState: RatesViewModel.SCREEN_STATE) {
        when (screenState) {
            RatesViewModel.SCREEN_STATE.HOLD_TO_TRADE -> {
                holdToTradeHeader.visibility = View.VISIBLE
            }
            RatesViewModel.SCREEN_STATE.RATES -> {
                holdToTradeHeader.visibility = View.GONE
            }
            else -> {
            }
        }

        // Reattach the adapter to force a full rebind
        ratesRecyclerView.adapter = null
        ratesRecyclerView.adapter = ratesAdapter
        ratesAdapter.notifyDataSetChanged()
    }

    /**
     * Watches only fully visible rows. For example, if rows 3 to 9 are fully visible, the call is
     * watchPrices(3, 9, accountId). With no fully visible row, both positions are
     * RecyclerView.NO_POSITION (-1). Each call observes the returned LiveData with quotesObserver.
     */
    private fun watchPrices() {
        Logger.debug("Register watch prices for $pageCategory")
        accountId?.let {
            val firstCompletelyVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
            val lastCompletelyVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition()
            viewModel.watchPrices(firstCompletelyVisibleItemPosition, lastCompletelyVisibleItemPosition, it)
                    .observe(this@VerticalRatesFragment, quotesObserver)
        }
    }

    /**
     * Unlike watchPrices, this needs no account.
     */
    private fun unwatchPrices() {
        Logger.debug("Unregister watch prices")
        viewModel.unwatchPrices()
    }

    /**
     * Driven by the editMode LiveData. Without an account it returns before touching the adapter,
     * so the adapter's edit mode stays unchanged.
     */
    private fun refreshRatesView(isEditMode: Boolean) {
        val accountId = accountId ?: return

        // Leaving edit mode commits adapter edits first, so saveFavoritesOrder reads the edited
        // row order. For example, after dragging in FAVORITES, the new instrument order is saved.
        if (!isEditMode) {
            ratesAdapter.commitEdits()
        if (listCategory == Instrument.Category.FAVORITES) {
            viewModel.saveFavoritesOrder(ratesAdapter.rates.map { it.instrument })
        }

        val fragment = parentFragment as RatesFragment
        if (fragment.getCurrentCategory() === listCategory) {
            viewModel.loadCandles(ratesAdapter.rates, accountId)
            watchPrices()
        }

        // The header follows the screen state only outside edit mode and is hidden while editing.
        holdToTradeHeader.visibility = if (viewModel.screenState.value === RatesViewModel.SCREEN_STATE.HOLD_TO_TRADE) View.VISIBLE else View.GONE
        } else {
            holdToTradeHeader.visibility = View.GONE
        }

        ratesAdapter.setEditMode(isEditMode)

        // Reattach the adapter to force a full rebind
        ratesRecyclerView.adapter = null
        ratesRecyclerView.adapter = ratesAdapter
        ratesAdapter.notifyDataSetChanged()
    }

    /**
     * Throws while instrument is null, that is, before executeHold has run.
     */
    private val symbol: String
        get() = instrument!!.name

    /**
     * Sets the list's accessibility description to the category enum name.
     */
    private fun setRecyclerDescription() {
        ratesRecyclerView.contentDescription = "${listCategory.name}"
    }

    override fun getAccount(): FxAccount? {
        return MainApplication.instance.activeAccount
    }

    override fun getSourceTab(): String {
        return "Rates List"
    }

    /**
     * Shown when the last instrument would be deselected. OK only dismisses the dialog.
     */
    fun showCurrencyError() {
        AlertDialog.Builder(activity)
                .setTitle(com.solnofen.fxtrade.core.model.R.string.currency_selection_error)
                .setMessage(com.solnofen.fxtrade.core.model.R.string.select_at_least_one_currency)
                .setPositiveButton(com.solnofen.fxtrade.core.model.R.string.ok) { dialog, _ -> dialog.dismiss() }
                .show()
    }

    /**
     * Both sides must be POPULAR. For example, with listCategory POPULAR and an event category of
     * FAVORITES, the result is false.
     */
    fun isPopularCategory(categoryEvent: Instrument.Category?): Boolean =
            listCategory == Instrument.Category.POPULAR && categoryEvent === listCategory

    /**
     * True when the shown page is this list's category, or before any page event for the FAVORITES
     * list. For example, with pageCategory null and listCategory POPULAR, the result is false.
     */
    val isCategorySelected: Boolean
        get() = (pageCategory === null && listCategory === Instrument.Category.FAVORITES) || pageCategory === listCategory

    /**
     * Read from preferences on every access, defaulting to false.
     */
    val isCurrencySelectionShown: Boolean
        get() = userPreferences.getBoolean(getString(R.string.pref_key_is_currency_selection_shown), false)

    /**
     * When enabling, this waits on a background thread for the FIFO flag, and nothing is fetched
     * without an active client. Trades are watched on the main thread when the flag is true, and
     * also when awaiting fails, including a null result that throws at !!. Disabling only changes
     * the screen state.
     */
    fun setHoldToTrade(isHoldToTradeEnabled: Boolean) {
        if (isHoldToTradeEnabled) {
            viewModel.setScreenState(RatesViewModel.SCREEN_STATE.HOLD_TO_TRADE)
            val fifoResult = BlockingResult<Boolean>()
            val client = fxClient ?: return
            client.fetchFifoFlag(fifoResult)
            Thread {
                var isFifo: Boolean
                try {
                    isFifo = fifoResult.get()!!
                    if (isFifo) {
                        handler.post { watchTrades() }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    handler.post { watchTrades() }
                }
            }.start()
        } else {
            viewModel.setScreenState(RatesViewModel.SCREEN_STATE.RATES)
        }
    }

    /**
     * Fetches under WATCH_TRADE_ID, the same key onPause passes to clearInstrumentCache. A
     * successful response replaces tradesList for getTradeStream.
     */
    fun watchTrades() {
        fxClient?.fetchTrades(WATCH_TRADE_ID, accountId, object : TradeFacade.Callback<TradeList<Trade>> {
            override fun onSuccess(response: TradeList<Trade>) {
                val currentAccountId = accountId
                val currentAccount = MainApplication.instance.activeAccount!!
                if (currentAccountId == currentAccount.accountId()) {
                    tradesList = response
                }
            }

            override fun onError(error: Exception) {
            }
        })
    }

    override fun getAppContext(): Context? {
        return context
    }

    /**
     * Delegates to onBackPressedFragment.
     */
    override fun finish() {
        onBackPressedFragment()
    }

    override fun getInstrument(): Instrument? {
        return instrument
    }

    override fun getTradingSide(): TradingSide? {
        return tradingSide
    }

    /**
     * Returns the price stored by the last executeHold.
     */
    override fun getPrice2(): Price? {
        return quotePrice
    }

    /**
     * Builds a new list keyed by tradeId with only the trades whose instrument equals symbol. For
     * example, with 3 stored trades of which 2 are EUR_USD, and instrument EUR_USD, the result
     * holds 2 trades. symbol is evaluated only inside the loop, so an empty tradesList never reads
     * instrument.
     */
    override fun getTradeStream(): TradeList<Trade> {
        val tradeList = TradeList<Trade>()
        var i = 0
        val count = tradesList.size()
        while (i < count) {
            val trade = tradesList.valueAt(i)
            if (trade.getInstrument() == symbol) {
                tradeList.put(trade.tradeId, trade)
            }
            ++i
        }
        return tradeList
    }

    /**
     * Returns true regardless of the stored trades.
     */
    override fun hasOpenTrade(): Boolean = true

    override fun reload() {}

    override fun clearPendingTrade() {}

    /**
     * Order matters here. listCategory is set before viewModel is first read, and ratesAdapter
     * before itemTouchHelper. The cast of the arguments throws unless the fragment was built with
     * newInstance. Inflating with a null parent means the root's layout parameters are not taken
     * from the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        val view = inflater.inflate(R.layout.fragment_rates_vertical, null)
        listCategory = getArguments()?.getSerializable(LIST_TYPE) as Instrument.Category

        viewModel.screenState.observe(this, screenStateObserver)
        // SEARCH lists skip the rates LiveData. Favorites are observed for every category.
        if (listCategory !== Instrument.Category.SEARCH) {
            viewModel.rates.observe(this, ratesObserver)
        }
        // Starts popular updates only when this list is POPULAR.
        if (isPopularCategory(listCategory)) {
            viewModel.startPopularUpdates()
        }

        viewModel.editMode.observe(this, editModeObserver)
        viewModel.favorites.observe(this, favoritesObserver)

        ratesRecyclerView = view.findViewById<RecyclerView>(R.id.list)!!
        // Without an item animator, the notify calls redraw rows without change animations.
        ratesRecyclerView.itemAnimator = null

        ratesRecyclerView.layoutManager = linearLayoutManager
        // Read once here. Later changes reach the adapter through onPreferencesChanged.
        val shouldUseMidMarketPrecision:Boolean = userPreferences.getBoolean(requireContext().getString(R.string.pref_key_should_use_mid_market_precision),false)
        ratesAdapter = RatesAdapter.newInstance(requireContext(), ratesListener, tradeCallbacks, shouldUseMidMarketPrecision, accountCurrency, listCategory)
        itemTouchHelper.attachToRecyclerView(ratesRecyclerView)
        ratesRecyclerView.adapter = ratesAdapter
        ratesRecyclerView.addOnScrollListener(scrollListener)

        holdToTradeHeader = view.findViewById<View>(com.plaid.R.id.header)!!

        // Joins the instruments and units strings with a comma and a space for the column header.
        var unitsDescription = getString(com.solnofen.fxtrade.core.model.R.string.instruments) + ", " + getString(com.solnofen.fxtrade.core.model.R.string.units)
        val unitsHeaderLabel = view.findViewById<TextView>(R.id.units_header)!!
        unitsHeaderLabel.text = unitsDescription

        // Runs on a later main-loop pass, after this method has returned.
        handler.post { setRecyclerDescription() }

        return view
    }

    /**
     * Received only while registered, between onStart and onStop. The view model's editMode
     * LiveData then calls refreshRatesView.
     */
    @Subscribe
    internal fun onEditModeChanged(event: EditModeHolder) {
        viewModel.setEditMode(event.editMode)
    }

    /**
     * Both loops keep the last row whose display name matches the event's instrument; if there is
     * no match, position stays -1. FAVORITES adds the instrument at the top or removes the
     * matching row. Other lists only replace an existing row: SEARCH also updates the view model,
     * and other lists replace the row only when the instrument's category equals listCategory. The
     * selected and deselected branches differ only in the FAVORITES case.
     */
    @Subscribe
    fun onInstrumentUpdated(instrumentUpdatedEvent: InstrumentUpdatedEvent) {
        Logger.info("onInstrumentUpdated $instrumentUpdatedEvent")
        val rateInstrument = instrumentUpdatedEvent.rateInstrument
        var position = -1
        if (rateInstrument.isSelected) {
            for ((i, rate) in ratesAdapter.rates.withIndex()) {
                if (rate.instrument.displayName == rateInstrument.instrument.displayName) {
                    position = i
                }
            }

            if (Instrument.Category.FAVORITES === listCategory) {
                viewModel.addFavorite(rateInstrument)
                ratesAdapter.rates.add(0, rateInstrument)
                ratesAdapter.notifyItemInserted(0)
                ratesRecyclerView.scrollToPosition(0)
            } else if (position >= 0) {
                if (listCategory === Instrument.Category.SEARCH) {
                    viewModel.updateInstrument(rateInstrument)
                    ratesAdapter.rates[position] = rateInstrument
                    ratesAdapter.notifyItemChanged(position)
                } else if (listCategory === rateInstrument.instrument.category) {
                    ratesAdapter.rates[position] = rateInstrument
                    ratesAdapter.notifyItemChanged(position)
                }
            }
        } else {
            var removedRate: RateInstrument? = null
            for ((i, rate) in ratesAdapter.rates.withIndex()) {
                if (rate.instrument.displayName == rateInstrument.instrument.displayName) {
                    removedRate = rate
                    position = i
                }
            }

            if (Instrument.Category.FAVORITES === listCategory) {
                ratesAdapter.rates.remove(removedRate)
                ratesAdapter.notifyItemRemoved(position)

                val recyclerLayoutManager = ratesRecyclerView.layoutManager as LinearLayoutManager
                val first = recyclerLayoutManager.findFirstCompletelyVisibleItemPosition()
                val last = recyclerLayoutManager.findLastCompletelyVisibleItemPosition()
                // Rebinds the fully visible rows after the removal. For example, if rows 2 to 7
                // are fully visible, the call is notifyItemRangeChanged(2, 6).
                ratesAdapter.notifyItemRangeChanged(first, last - first + 1)

                viewModel.removeFavorite(removedRate)
            } else if (position >= 0) {
                if (listCategory === Instrument.Category.SEARCH) {
                    viewModel.updateInstrument(rateInstrument)
                    ratesAdapter.rates[position] = rateInstrument
                    ratesAdapter.notifyItemChanged(position)
                } else if (listCategory === rateInstrument.instrument.category) {
                    ratesAdapter.rates[position] = rateInstrument
                    ratesAdapter.notifyItemChanged(position)
                }
            }
        }

        // Lets the host rebuild its menu after any selection change.
        imageViewActivity.invalidateOptionsMenu()
    }

    /**
     * Popular updates run only when both this list and the page are POPULAR; any other page stops
     * them. pageCategory is recorded even without an account. With an account, a matching page
     * sets the analytics source tab, reloads candles and watches prices, and any other page
     * unwatches them.
     */
    @Subscribe
    fun onPageChanged(event: PageChangedEvent) {
        if (isPopularCategory(event.category)) {
            viewModel.startPopularUpdates()
        } else {
            viewModel.stopPopularUpdates()
        }

        pageCategory = event.category

        accountId?.let {
            if (pageCategory != null && pageCategory === listCategory) {
                Analytics.getInstance().sourceTab = listCategory.name
                Logger.info("Source Tab set to ${Analytics.getInstance().sourceTab}")
                viewModel.loadCandles(ratesAdapter.rates, it)

                watchPrices()
            } else {
                unwatchPrices()
            }
        }
    }

    /**
     * Stops quote watching and clears the client's cache for the same key that watchTrades used.
     */
    override fun onPause() {
        Logger.debug("onPause")
        unwatchPrices()
        fxClient?.clearInstrumentCache(WATCH_TRADE_ID)
        super.onPause()
    }

    /**
     * The hold-to-trade key toggles the mode and returns. The unit, colour and rate-type keys
     * refresh the adapter. The mid-market key updates precision. Any other key is ignored.
     */
    @Subscribe
    fun onPreferencesChanged(eventPreferencesChangedEvent: PreferencesChangedEvent) {
        val key = eventPreferencesChangedEvent.key
        val preferences = eventPreferencesChangedEvent.preferences

        if (key == getString(R.string.pref_key_hold_to_trade)) {
            val isHoldToTradeEnabled = preferences.getBoolean(key, false)

            setHoldToTrade(isHoldToTradeEnabled)
            return
        }

        val shouldForceRefresh = key == getString(R.string.pref_key_currency_unit) || key == getString(R.string.pref_key_rate_color) || key == getString(R.string.pref_key_rate_type)
        if (shouldForceRefresh) {
            ratesAdapter.refresh()
            return
        }
        if (key == requireContext().getString(R.string.pref_key_should_use_mid_market_precision)) {
            ratesAdapter.setMidMarketPrecision(preferences.getBoolean(key,false))
        }
    }

    /**
     * onPause unwatches prices, so a selected list replays its page change here to resume
     * watching. Hold-to-trade is then reapplied from the preference.
     */
    override fun onResume() {
        super.onResume()

        Logger.debug("onResume, selected $isCategorySelected, category $listCategory")

        if (isCategorySelected) {
            onPageChanged(PageChangedEvent(listCategory))
        }
        setHoldToTrade(tradeCallbacks.canHold())
    }

    /**
     * Only SEARCH lists react. The query!! throws if the event carries a null query.
     */
    @Subscribe
    fun onSearchQueryChanged(event: SearchQueryEvent) {
        if (listCategory === Instrument.Category.SEARCH) {
            viewModel.search(event.query!!)
        }
    }

    /**
     * EventBus subscriptions are active only from here until onStop.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * The padding is stored in every case but applied to the list only while the fragment is
     * visible.
     */
    @Subscribe
    fun setListBottomPadding(event: ListPaddingEvent) {
        listBottomPadding = event.padding
        if (isVisible) {
            ratesRecyclerView.setPadding(0, 0, 0, listBottomPadding)
        }
    }

    /**
     * Records an order-placed analytics event instead of opening a dialog. Direction is Long for
     * BUY and Short for anything else, including a null side. The Stop Loss Distance entry is a
     * pip conversion of the stop price against the order price when a price is set. Otherwise it
     * is the plain distance, and it is left out when there is no stop loss.
     */
    override fun showTradeDialog(action: String, orderType: OpenTradeFragment.TradeType, succeeded: Boolean, fieldsObject: OrderRequest) {
        val resultValue = if (succeeded) "Succeeded" else "Failed"
        val dirValue = if (tradingSide == TradingSide.BUY) "Long" else "Short"
        val orderUnits = fieldsObject.units

        // Create custom dimensions
        val map = LinkedHashMap<String, String>()
        val stopLoss = fieldsObject.stopLoss
        if (stopLoss != null) {
            if (stopLoss.price != null) {
                val stopLossDist = PriceUnits.PIPS.toPips(stopLoss.price, fieldsObject.price, instrument, tradingSide).toPlainString()
                map.put("Stop Loss Distance", stopLossDist)
            } else if (stopLoss.distance != null) {
                val stopLossDist = stopLoss.distance!!.toPlainString()
                map.put("Stop Loss Distance", stopLossDist)
            }
        }

        Analytics.getInstance().trackOrderPlaced(
                instrument!!.type,
                getAccount()!!,
                orderType.orderTypeTrackingString,
                listCategory.categoryName(),
                "One Tap Trading",
                true,
                action,
                symbol,
                orderUnits,
                dirValue,
                fieldsObject.takeProfit,
                resultValue,
                fieldsObject.trailingStop,
                map)
    }

    /**
     * Needs instrument set before the call; instrument!! throws otherwise. Each enabled rule
     * computes its amount only when the instrument and side are known. Pip-based amounts are
     * converted to prices around mQuotePrice, and null results are logged and left null. Without
     * an account, every value is null.
     */
    private fun buildOrderFields(quotePrice: Price): OrderRequest {
        val res = resources

        val displayPrecision: Int = instrument!!.displayPrecisionScale
        // Uses the bid for SELL and the ask for BUY or a null side, each priced for the current
        // units.
        val mQuotePrice: BigDecimal = if (tradingSide == TradingSide.SELL) quotePrice.getBidPriceFor(units) else quotePrice.getAskPriceFor(units)

        val percentageRisk = RiskRule.PercentageRisk(res, userPreferences)
        val guaranteedStopLossRisk = RiskRule.GuaranteedStopRisk(res, userPreferences)
        val trailingStopLossRisk = RiskRule.TrailingStopRisk(res, userPreferences)
        val upperBoundRisk = RiskRule.BoundsRisk(res, userPreferences)
        val lowerBoundRisk = RiskRule.DistanceRisk(res, userPreferences)

        // Local copies let Kotlin smart-cast the nullable fields in the checks below, which it
        // cannot do for mutable properties.
        val baseUnits = units
        val instrument = instrument
        val tradingSide = tradingSide
        val account = getAccount()

        val takeProfit: BigDecimal?
        val stopLoss: StopLoss?
        val trailingStopLoss: BigDecimal?
        val upperBound: BigDecimal?
        val lowerBound: BigDecimal?

        if (account != null) {
            if (percentageRisk.enabled && instrument != null && tradingSide != null) {
                var takeProfitValue: BigDecimal? = percentageRisk.computeAmount(baseUnits, quotePrice, instrument, displayPrecision, tradingSide, account)
                if (percentageRisk.isPips) {
                    val isBuy = tradingSide == TradingSide.BUY
                    takeProfitValue = PriceUnits.PRICE.toPrice(takeProfitValue, mQuotePrice, instrument, tradingSide, isBuy)
                }

                if (takeProfitValue != null) {
                    // HALF_EVEN rounds ties to the even digit. For example, at scale 5, 1.234565
                    // becomes 1.23456 and 1.234575 becomes 1.23458.
                    takeProfit = takeProfitValue.setScale(displayPrecision, RoundingMode.HALF_EVEN)
                } else {
                    Logger.tag("__CRASHLYTICS__").warn("Take Profit value is NULL: " + " definition: " + " %s;"
                            + " quotePrice %s, mQuotePrice %s", percentageRisk, quotePrice, mQuotePrice)

                    takeProfit = null
                }
            } else {
                takeProfit = null
            }

            if (guaranteedStopLossRisk.enabled && instrument != null && tradingSide != null) {
                var stopLossValue: BigDecimal? = guaranteedStopLossRisk.computeAmount(baseUnits, quotePrice, instrument, displayPrecision, tradingSide, account)
                if (guaranteedStopLossRisk.isPips) {
                    val isSell = tradingSide == TradingSide.SELL
                    stopLossValue = PriceUnits.PRICE.toPrice(stopLossValue, mQuotePrice, instrument, tradingSide, isSell)
                }

                if (stopLossValue != null) {
                    val isGuaranteed = guaranteedStopLossRisk.isGuaranteed
                    // A guaranteed stop uses ofPriceGuaranteed, and any other stop uses ofPrice
                    // with the account. Display precision goes to the factory rather than to
                    // setScale.
                    stopLoss = if (isGuaranteed) StopLoss.ofPriceGuaranteed(displayPrecision, stopLossValue, true) else StopLoss.ofPrice(displayPrecision, stopLossValue, getAccount())
                } else {
                    Logger.tag("__CRASHLYTICS__").warn("Stop Loss value is NULL:  definition:  %s;"
                            + " quotePrice %s, mQuotePrice %s", guaranteedStopLossRisk, quotePrice, mQuotePrice)

                    stopLoss = null
                }
            } else {
                stopLoss = null
            }

            // The trailing stop is used exactly as computed, with no pip conversion and no
            // rounding.
            trailingStopLoss = if (trailingStopLossRisk.enabled && instrument != null && tradingSide != null)
                trailingStopLossRisk.computeAmount(baseUnits, quotePrice, instrument, displayPrecision, tradingSide, account)
            else
                null

            // Both bounds convert pips using the opposite side. The final flag is true for the
            // upper bound and false for the lower bound.
            if (upperBoundRisk.enabled && instrument != null && tradingSide != null) {
                var upperBoundValue: BigDecimal? = upperBoundRisk.computeAmount(baseUnits, quotePrice, instrument, displayPrecision, tradingSide, account)
                if (upperBoundRisk.isPips) {
                    upperBoundValue = PriceUnits.PRICE.toPrice(upperBoundValue, mQuotePrice, instrument, tradingSide.opposite(), true)
                }

                if (upperBoundValue != null) {
                    upperBound = upperBoundValue.setScale(displayPrecision, RoundingMode.HALF_EVEN)
                } else {
                    Logger.tag("__CRASHLYTICS__").warn("Upper Bound value is NULL:  definition:  %s;"
                            + " quotePrice %s, mQuotePrice %s", upperBoundRisk, quotePrice, mQuotePrice)

                    upperBound = null
                }
            } else {
                upperBound = null
            }

            if (lowerBoundRisk.enabled && instrument != null && tradingSide != null) {
                var lowerBoundValue: BigDecimal? = lowerBoundRisk.computeAmount(baseUnits, quotePrice, instrument, displayPrecision, tradingSide, account)
                if (lowerBoundRisk.isPips) {
                    lowerBoundValue = PriceUnits.PRICE.toPrice(lowerBoundValue, mQuotePrice, instrument, tradingSide.opposite(), false)
                }

                if (lowerBoundValue != null) {
                    lowerBound = lowerBoundValue.setScale(displayPrecision, RoundingMode.HALF_EVEN)
                } else {
                    Logger.tag("__CRASHLYTICS__").warn("Lower Bound value is NULL:  definition:  %s;"
                            + " quotePrice %s, mQuotePrice %s", lowerBoundRisk, quotePrice, mQuotePrice)

                    lowerBound = null
                }
            } else {
                lowerBound = null
            }
        } else {
            takeProfit = null
            stopLoss = null
            trailingStopLoss = null
            upperBound = null
            lowerBound = null
        }

        return OrderRequest(baseUnits, mQuotePrice, takeProfit, stopLoss, trailingStopLoss, upperBound, lowerBound, null)
    }

    companion object {

        /**
         * The shared key for fetchTrades and clearInstrumentCache.
         */
        private const val WATCH_TRADE_ID: String = "VERTICAL_RATES_FRAGMENT_WATCH_TRADES"
        /**
         * The argument key that stores the list's category.
         */
        private const val LIST_TYPE: String = "listType"

        /**
         * The way to create this fragment: onCreateView casts this argument to a non-null Category
         * and throws if it is missing.
         */
        @JvmStatic
        fun newInstance(category: Instrument.Category): VerticalRatesFragment {
            val fragment = VerticalRatesFragment()

            val args = Bundle()
            args.putSerializable(LIST_TYPE, category)
            fragment.arguments = args

            return fragment
        }
    }
}
