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
 * in edit mode they are dragged by their symbol, which reorders the list's rows themselves.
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

    /** The rows in list order, as shown; in edit mode the moves reorder them in place. */
    var rates: ArrayList<RateInstrument> = ArrayList()

    var isEditing: Boolean = false
        private set

    private val prices = HashMap<String, Price>()
    private val candles = HashMap<String, Candle>()

    /** Panels bound since the last full rebind: prices and candles are pushed to them directly. */
    private val boundPanels = HashSet<RateQuotePanel>()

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
    }

    /**
     * Nothing is left to apply: the moves made while editing reorder rates itself, so that the rows
     * the screen removes or adds meanwhile (by their index in rates) are the ones shown.
     */
    fun commitEdits() {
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

    /** The favourites end with the add-quote row: its button turns edit mode on and off. */
    override fun getItemCount(): Int = rates.size + if (category == Instrument.Category.FAVORITES) 1 else 0

    /**
     * The panel type, plus HIDE_PIPPETTES when pippettes are hidden (mid-market precision or compact
     * rows): a change of either makes new panels, as a panel hides them at construction.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == rates.size) return ADD_QUOTE_ROW
        val panelType = if (holdHandler.canHold()) RateQuotePanel.ViewType.HOLD_TO_TRADE.ordinal
            else if (context.resources.getBoolean(R.bool.is_tablet)) RateQuotePanel.ViewType.TABLET.ordinal
            else RateQuotePanel.ViewType.PHONE.ordinal
        return if (midMarketPrecision || compactMode) panelType + HIDE_PIPPETTES else panelType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RateViewHolder {
        if (viewType == ADD_QUOTE_ROW) {
            // The grid's panel type: its card, hidden for the add button, is a view of its own.
            val panel = RateQuotePanel(context, RateQuotePanel.ViewType.TABLET, false)
            panel.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            panel.setType(RateQuotePanel.TypeShown.ADD_QUOTE_BUTTON)
            return RateViewHolder(panel)
        }
        val panel = RateQuotePanel(context, RateQuotePanel.ViewType.values()[viewType % HIDE_PIPPETTES], viewType >= HIDE_PIPPETTES)
        return RateViewHolder(panel)
    }

    override fun onBindViewHolder(holder: RateViewHolder, position: Int) {
        if (position == rates.size) {
            holder.panel.setRateItemListener(holder)
            return
        }
        val rate = rates[position]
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
        isEditing && oldIndex in rates.indices && newIndex in rates.indices

    override fun onItemMoved(atIndex: Int, oldIndex: Int) {
        val moved = rates.removeAt(oldIndex)
        rates.add(atIndex, moved)
        notifyItemMoved(oldIndex, atIndex)
    }

    override fun onItemSwapped(oldIndex: Int, newIndex: Int) {
        Collections.swap(rates, oldIndex, newIndex)
        notifyItemMoved(oldIndex, newIndex)
    }

    override fun onItemDropped(newIndex: Int) {
        // The moves are already in rates.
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
            get() = rates.getOrNull(bindingAdapterPosition)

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

        override fun onAddQuoteRequested() {
            ratesListener.onEditToggle()
        }
    }

    companion object {
        private const val HIDE_PIPPETTES = 100
        private const val ADD_QUOTE_ROW = -1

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
