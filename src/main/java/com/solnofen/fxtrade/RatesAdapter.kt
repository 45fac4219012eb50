package com.solnofen.fxtrade

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solnofen.fxtrade.lib.ui.TrackedFieldLayout
import com.solnofen.fxtrade.sdk.Candle
import com.solnofen.fxtrade.sdk.Instrument
import com.solnofen.fxtrade.sdk.Price
import com.solnofen.fxtrade.sdk.TradingSide
import unnamed.BoundsDelegate
import unnamed.HoldToTradeHandler
import unnamed.InstrumentQuote
import unnamed.RateInstrument
import unnamed.RatesListener
import unnamed.ReorderCallback
import unnamed.categoryName
import java.util.Collections

/**
 * The rows of one rates list (rates.VerticalRatesFragment): one RateQuotePanel per instrument,
 * showing its latest price and daily candle. The hold-to-trade panel is used while the hold
 * handler allows holding; a tablet's panel trades from its prices (the tablet's rates drawer).
 * Rows show their watchlist toggle in edit mode and on the search page;
 * in edit mode they are dragged by their symbol and reordered on a working copy that commitEdits
 * makes the list's order.
 * (RatesListAdapter.java is the other version: a BaseAdapter of the older grid screens.)
 */
class RatesAdapter private constructor(
    private val context: Context,
    private val ratesListener: RatesListener,
    private val holdHandler: HoldToTradeHandler,
    private var midMarketPrecision: Boolean,
    private val accountCurrency: String?,
    private val category: Instrument.Category,
) : RecyclerView.Adapter<RatesAdapter.RateViewHolder>(), ReorderCallback {

    /** The rows in list order. Outside edit mode these are the rows shown. */
    var rates: ArrayList<RateInstrument> = ArrayList()

    var isEditing: Boolean = false
        private set

    /** The rows as reordered while editing; shown instead of rates until commitEdits. */
    private var editedRates: ArrayList<RateInstrument> = ArrayList()

    private val prices = HashMap<String, Price>()
    private val candles = HashMap<String, Candle>()

    /** Panels bound since the last full rebind: prices and candles are pushed to them directly. */
    private val boundPanels = HashSet<RateQuotePanel>()

    private val shownRates: List<RateInstrument>
        get() = if (isEditing) editedRates else rates

    /** Compact rows (the rates drawer's preference): prices without pippettes. */
    private var compactMode: Boolean = false

    private var recyclerView: RecyclerView? = null

    /** The rows' instruments in list order. */
    fun getInstruments(): List<Instrument> = rates.map { it.instrument }

    /** The row whose instrument has that name, or null. */
    fun findBySymbol(symbol: String): RateInstrument? = rates.find { it.instrument.name == symbol }

    fun setCompactMode(compact: Boolean) {
        compactMode = compact
        refresh()
    }

    /** Stops (false) or restarts (true) the list's scrolling, e.g. while its drawer slides. */
    fun setScrollEnabled(enabled: Boolean) {
        recyclerView?.suppressLayout(!enabled)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    fun updateRates(newRates: ArrayList<RateInstrument>) {
        rates = newRates
        if (isEditing) {
            editedRates = ArrayList(newRates)
        }
    }

    /** Keeps the latest price per symbol; panels showing one of these symbols redraw at once. */
    fun setPrices(newPrices: Map<String, Price>) {
        prices.putAll(newPrices)
        for (panel in boundPanels) {
            val price = newPrices[panel.symbol] ?: continue
            panel.setPrice(price)
        }
    }

    fun setCandles(newCandles: List<Pair<String, Candle>>) {
        for ((symbol, candle) in newCandles) {
            candles[symbol] = candle
        }
        for (panel in boundPanels) {
            val candle = candles[panel.symbol] ?: continue
            panel.setCandle(candle)
        }
    }

    fun setEditMode(editing: Boolean) {
        isEditing = editing
        editedRates = ArrayList(rates)
    }

    /** The order made while editing becomes the list's order. */
    fun commitEdits() {
        if (isEditing) {
            rates = ArrayList(editedRates)
        }
    }

    fun setMidMarketPrecision(useMidMarketPrecision: Boolean) {
        midMarketPrecision = useMidMarketPrecision
        refresh()
    }

    /** Rebinds every row (a display preference changed). */
    @SuppressLint("NotifyDataSetChanged")
    fun refresh() {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = shownRates.size

    /**
     * The panel type, plus HIDE_PIPPETTES when pippettes are hidden (mid-market precision or compact
     * rows): a change of either makes new panels, as a panel hides them at construction.
     */
    override fun getItemViewType(position: Int): Int {
        val panelType = if (holdHandler.canHold()) RateQuotePanel.ViewType.HOLD_TO_TRADE.ordinal
            else if (context.resources.getBoolean(R.bool.is_tablet)) RateQuotePanel.ViewType.TABLET.ordinal
            else RateQuotePanel.ViewType.PHONE.ordinal
        return if (midMarketPrecision || compactMode) panelType + HIDE_PIPPETTES else panelType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RateViewHolder {
        val panel = RateQuotePanel(context, RateQuotePanel.ViewType.values()[viewType % HIDE_PIPPETTES], viewType >= HIDE_PIPPETTES)
        return RateViewHolder(panel)
    }

    override fun onBindViewHolder(holder: RateViewHolder, position: Int) {
        val rate = shownRates[position]
        val panel = holder.panel
        val symbol = rate.instrument.name
        panel.setInstrument(InstrumentQuote(rate.instrument))
        panel.setPosition(position)
        panel.setType(RateQuotePanel.TypeShown.RATE_QUOTE_DISPLAY)
        panel.setPrice(prices[symbol])
        candles[symbol]?.let { panel.setCandle(it) }
        panel.setVisibilityOfRemoveQuoteButton(if (isEditing || category == Instrument.Category.SEARCH) View.VISIBLE else View.GONE)
        panel.setRateItemListener(holder)
        if (holdHandler.canHold()) {
            panel.setUpHoldToTrade(holdHandler)
        }
        boundPanels.add(panel)
    }

    override fun onViewRecycled(holder: RateViewHolder) {
        boundPanels.remove(holder.panel)
        super.onViewRecycled(holder)
    }

    override fun canMove(oldIndex: Int, newIndex: Int): Boolean =
        isEditing && oldIndex in editedRates.indices && newIndex in editedRates.indices

    override fun onItemMoved(atIndex: Int, oldIndex: Int) {
        val moved = editedRates.removeAt(oldIndex)
        editedRates.add(atIndex, moved)
    }

    override fun onItemSwapped(oldIndex: Int, newIndex: Int) {
        Collections.swap(editedRates, oldIndex, newIndex)
        notifyItemMoved(oldIndex, newIndex)
    }

    override fun onItemDropped(newIndex: Int) {
        // The moves are already in editedRates; commitEdits keeps them.
    }

    /** One row: its panel's taps go to the list's listener, its field to the hold handler. */
    @SuppressLint("ClickableViewAccessibility")
    inner class RateViewHolder(val panel: RateQuotePanel) : RecyclerView.ViewHolder(panel),
        RateQuotePanel.RateItemListener, BoundsDelegate {

        init {
            panel.symbolText.setOnTouchListener { _, event ->
                if (isEditing && event.actionMasked == MotionEvent.ACTION_DOWN) {
                    ratesListener.onDragStart(this)
                    true
                } else {
                    false
                }
            }
        }

        private val rate: RateInstrument?
            get() = shownRates.getOrNull(bindingAdapterPosition)

        override fun onSymbolSelected(symbol: String) {
            ratesListener.onChartRequested(symbol, category.categoryName())
        }

        /** The row's watchlist toggle. */
        override fun onQuoteSelected(quote: InstrumentQuote) {
            val rate = rate ?: return
            if (rate.selected) {
                ratesListener.onRateRemove(rate, bindingAdapterPosition)
            } else {
                ratesListener.onRateSelected(rate, bindingAdapterPosition)
            }
        }

        override fun onTradeRequested(symbol: String, side: TradingSide) {
            ratesListener.onTradeRequested(symbol, category.categoryName(), side)
        }

        override fun onFieldFocused(symbol: String, layout: TrackedFieldLayout) {
            holdHandler.onShowField(layout, this)
        }

        override fun onRemoveRequested() {
            ratesListener.onEditToggle()
        }
    }

    companion object {
        private const val HIDE_PIPPETTES = 100

        @JvmStatic
        fun newInstance(
            context: Context,
            ratesListener: RatesListener,
            holdHandler: HoldToTradeHandler,
            midMarketPrecision: Boolean,
            accountCurrency: String?,
            category: Instrument.Category,
        ): RatesAdapter = RatesAdapter(context, ratesListener, holdHandler, midMarketPrecision, accountCurrency, category)
    }
}
