/*
 * Backs an abstract list screen of open trades whose rows come from a shared adapter. Received
 * trades are sorted into the trades list, and prices are fetched for their distinct instruments
 * and kept in a symbol map that the adapter reads through getPrice. While the list scrolls,
 * adapter refreshes are postponed by two pending flags, and the scroll listener runs them once the
 * list is idle. setActive registers or removes the update subscription and the account listener,
 * onPause always removes them, and onResume restores them if the fragment was active. The adapter
 * is built in onViewCreated or onActivityCreated, whichever runs first.
 */
package com.solnofen.fxtrade

import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import com.solnofen.fxtrade.sdk.AbstractTrade
import com.solnofen.fxtrade.sdk.FxAccount
import com.solnofen.fxtrade.sdk.Instrument
import com.solnofen.fxtrade.sdk.Price
import java.math.BigDecimal
import java.util.Collections
import unnamed.ActiveStateListener
import unnamed.ActivityStateChecker
import unnamed.Analytics
import unnamed.BaseListFragment
import unnamed.Logger
import unnamed.PositionListener
import unnamed.ScrollListener
import unnamed.TradeCache
import unnamed.TradeDataListener
import unnamed.TradeFacade
import unnamed.TradeList
import unnamed.TradesAdapter
import unnamed.WatchKeyFactory

public abstract class AbstractTradeListFragment : BaseListFragment(), TradeDataListener, ScrollListener, ActiveStateListener, PositionListener {

    companion object {

        /**
         * Bundle key under which onSaveInstanceState stores isActive.
         */
        @JvmStatic
        var ACTIVE_STATE_KEY = "ACTIVE_KEY"
    }

    protected lateinit var tradesAdapter: TradesAdapter
    /**
     * Stays null until the first onActivityCreated, which resolves the pricing holder height in
     * pixels once and reuses it afterwards.
     */
    protected var defaultPadding: Int? = null

    /**
     * isScrolling is true while the list is not idle. pendingNotify and pendingRefresh record work
     * that was skipped during a scroll, and the scroll listener replays it on idle.
     */
    private var isScrolling: Boolean = false
    private var pendingNotify: Boolean = false
    private var pendingRefresh: Boolean = false

    /**
     * Holds the last value passed to setActive, so onResume can re-register what onPause removed.
     */
    private var isActive: Boolean = false

    /**
     * Keeps the latest bottom offset from onPositionChanged, even when the fragment is not visible
     * and the padding is not applied.
     */
    protected var listPadding: Int = 0

    internal lateinit var tradeListInterface: AbstractTradeListInterface

    /**
     * If the adapter does not exist yet, the value is still kept in the field and is applied when
     * the adapter is created.
     */
    var rules: TradeCache? = null
        set(value) {
            field = value
            if (::tradesAdapter.isInitialized) {
                tradesAdapter!!.setRules(value)
            } else {
                Logger.warn("tradesAdapter is not initialized yet!")
            }
        }

    /**
     * This same list instance is handed to the adapter, and onTradesReceived clears and refills it
     * in place rather than replacing it.
     */
    protected val trades: MutableList<AbstractTrade> = mutableListOf()

    protected val decimalBuffer = TradeList<BigDecimal>()
    /**
     * Entries are only added or overwritten through putAll, never removed, so prices for
     * instruments that are no longer held stay in the map.
     */
    private val prices: MutableMap<String, Price> = HashMap()

    protected abstract fun getItemLayoutId(): Int

    abstract fun getScreenName(): String?

    private fun getTradeService(): TradeFacade? {
        return MainApplication.instance.activeClient
    }

    // Orders trades by instrument, then by date, then by trade id
    protected val tradeComparator: Comparator<AbstractTrade>
        get() = Comparator { first, second ->
            var result = MainApplication.instance.compareInstruments(first.instrument, second.instrument)
            if (result == 0) {
                result = first.date.compareTo(second.date)
                if (result == 0) {
                    // Example: with equal instruments and dates and ids 7 and 3, signum(4) is 1,
                    // so trade 3 sorts first.
                    result = java.lang.Long.signum(first.tradeId - second.tradeId)
                }
            }
            result
        }

    abstract fun getSubscriptionId(): String?

    abstract fun subscribeTradeUpdates(accountId: String)

    /**
     * Does nothing without an active client. An empty symbol list clears the cache for this watch
     * key instead of fetching. getSubscriptionId must not be null.
     */
    internal fun loadPrices(tradeSymbols: List<String>, accountId: String?) {

        if (getTradeService() == null) return

        var watchKey = WatchKeyFactory.create(this, getSubscriptionId()!!)
        // when there is no open trade, instruments shall be empty
        if (tradeSymbols.isEmpty()) {
            getTradeService()?.clearTradeCache(watchKey)
            return
        }

        getTradeService()?.fetchPrices(watchKey, tradeSymbols, accountId, object : TradeFacade.Callback<Map<String, Price>> {

            override fun onSuccess(stringPriceMap: Map<String, Price>) {
                // Results that arrive after the activity has gone are dropped without touching the
                // map or the adapter.
                if (ActivityStateChecker.isUnavailable(activity)) { return }

                prices.putAll(stringPriceMap)

                // During a scroll the price refresh is only flagged, and the idle callback
                // performs it.
                if (isScrolling) {
                    pendingRefresh = true
                } else {
                    pendingRefresh = false
                    tradesAdapter!!.refreshPrices()
                }
            }

            override fun onError(e: Exception) {
                Logger.error(e, "loadPrices")
            }
        })
    }

    override fun onAccountChanged(account: FxAccount) {
        subscribeTradeUpdates(account.accountId())
    }

    override fun getPrice(symbol: String): Price? {
        return prices[symbol]
    }

    override fun onPositionChanged(viewTop: Int) {
        listPadding = viewTop
        // When the fragment is hidden, the offset is only stored in listPadding.
        if (isVisible) {
            listView.setPadding(0, 0, 0, viewTop)
        }
    }

    override fun getInstrument(instrument: String): Instrument {
        return MainApplication.instance.findInstrument(instrument)
    }

    fun keepsScrollPosition(): Boolean {
        return true
    }

    override fun onActivityCreated(savedState: Bundle?) {
        super.onActivityCreated(savedState)

        // Throws ClassCastException if the host activity does not implement
        // AbstractTradeListInterface.
        tradeListInterface = activity as AbstractTradeListInterface

        if (!::tradesAdapter.isInitialized) {
            tradesAdapter = TradesAdapter(activity, getItemLayoutId(), MainApplication.instance.activeAccount, trades, this, listView)

            if (rules != null) {
                tradesAdapter!!.setRules(rules)
            }
        }
        listAdapter = tradesAdapter

        if (defaultPadding == null) {
            defaultPadding = resources.getDimension(R.dimen.pricing_holder_height).toInt()
        }
        with(listView) {
            clipToPadding = false
            cacheColorHint = 0
            divider = null

            // The initial bottom padding is defaultPadding, and onPositionChanged later replaces
            // it.
            setPadding(0, 0, 0, defaultPadding!!)

            // Defer adapter refreshes while the list is scrolling
            setOnScrollListener(object : AbsListView.OnScrollListener {
                override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

                }

                override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

                    if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        isScrolling = true
                    } else {
                        isScrolling = false

                        // refreshIfIdle clears pendingNotify, then notifies the adapter and
                        // refreshes prices.
                        if (pendingNotify) {
                            refreshIfIdle()
                        }
                        if (pendingRefresh) {
                            tradesAdapter!!.refreshPrices()
                        }
                    }
                }
            })
        }
    }

    override fun onPause() {
        // Listeners are removed on every pause, whatever the active state, and resume re-registers
        // them only for an active fragment.
        unregisterListeners()

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        if (isActive) {
            // Because isActive is already true here, setActive re-registers the listeners without
            // tracking the screen again.
            setActive(true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean(ACTIVE_STATE_KEY, isActive)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (!::tradesAdapter.isInitialized) {
            tradesAdapter = TradesAdapter(activity, getItemLayoutId(), MainApplication.instance.activeAccount, trades, this, listView)

            if (rules != null) {
                tradesAdapter!!.setRules(rules)
            }
        }
    }

    fun isActive(): Boolean {
        return isActive
    }

    fun refreshIfIdle() {

        // A detached fragment returns before touching the adapter or the pending flag.
        if (activity == null) return

        if (isScrolling) {
            pendingNotify = true
        } else {
            pendingNotify = false
            tradesAdapter!!.notifyDataSetChanged()
            tradesAdapter!!.refreshPrices()
        }
    }

    fun setActive(active: Boolean) {

        // Without an activity, the call returns early and isActive keeps its old value.
        if (activity == null) return

        if (::tradesAdapter.isInitialized) {

            if (active) {
                if (!isActive) {
                    // The screen is tracked only on a change from inactive to active, and
                    // getScreenName must not be null.
                    Analytics.getInstance().trackScreen(getScreenName()!!)
                }
                registerListeners()
            } else {
                unregisterListeners()
            }

            tradesAdapter!!.notifyDataSetChanged()
        } else {
            Logger.warn("tradesAdapter is not initialized yet!")
        }
        // isActive is updated even when the adapter is missing and nothing was registered.
        isActive = active
    }

    /**
     * Replaces the trades with the response, sorts them, requests prices for their instruments and
     * then refreshes the adapter, or defers the refresh if the list is scrolling.
     */
    open fun onTradesReceived(response: TradeList<out AbstractTrade>, accountId: String?) {
        trades.clear()

        val size = response.size()
        var x = 0
        while (x < size) {
            trades.add(response.valueAt(x))
            x++
        }

        Collections.sort(trades, tradeComparator)

        // A LinkedHashSet removes duplicates and keeps the response order. For example, EUR_USD,
        // GBP_USD and EUR_USD give two symbols. Every trade must have a non-null instrument.
        val instruments = LinkedHashSet<String>()
        x = 0
        while (x < size) {
            instruments.add(response.valueAt(x).instrument!!)
            x++
        }

        loadPrices(ArrayList(instruments), accountId)


        refreshIfIdle()
    }

    /**
     * Clears the trade cache and the trailing-stop candle watch, then drops the account listener.
     * Subclasses may override it to release more.
     */
    protected open fun unregisterListeners() {
        Logger.debug("Unregister listeners")

        val tradeService = getTradeService()
        if (tradeService != null) {
            tradeService.clearTradeCache(WatchKeyFactory.create(tradeService, getSubscriptionId()!!))
            tradeService.clearCandles("AbstractTradesListFragment#WatchTrailingStops")
        }
        MainApplication.instance.removeAccountListener(this)
    }

    protected fun registerListeners() {
        Logger.debug("Register listeners")

        val account = MainApplication.instance.activeAccount

        // The account listener is added even when no subscription could be made, so a later
        // onAccountChanged can subscribe.
        if (getTradeService() != null && account != null) {
            subscribeTradeUpdates(account.accountId())
        }

        MainApplication.instance.addAccountListener(this)
    }
}
