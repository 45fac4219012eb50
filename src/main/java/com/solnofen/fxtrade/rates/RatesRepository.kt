/*
 * Backs a rates screen with instrument lists, selection state, candles and streamed prices, all
 * delivered through LiveData. Loading methods push raw instrument lists into
 * `instrumentsLiveData`. `rateInstrumentsLiveData` then flags each instrument as selected when it
 * is in `InstrumentCache.instruments`. Selected instruments are saved as `QuoteInstrumentSchema`
 * rows keyed by platform code and account id, and each change is mirrored into `InstrumentCache`.
 * Only one price subscription key is held at a time, and starting a new one clears the previous
 * one first.
 */
package com.solnofen.fxtrade.rates

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.solnofen.fxtrade.MainApplication
import com.solnofen.fxtrade.sdk.Candle
import com.solnofen.fxtrade.sdk.DailyAlignment
import com.solnofen.fxtrade.sdk.FxAccount
import com.solnofen.fxtrade.sdk.Instrument
import com.solnofen.fxtrade.sdk.Instrument.Category.FAVORITES
import com.solnofen.fxtrade.sdk.Instrument.Category.POPULAR
import com.solnofen.fxtrade.sdk.Price
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import unnamed.Analytics
import unnamed.ChartDataSource
import unnamed.ErrorForwardingHandler
import unnamed.InstrumentCache
import unnamed.Logger
import unnamed.QuoteInstrument
import unnamed.QuoteInstrumentSchema
import unnamed.RateInstrument
import unnamed.TopicalInstrumentsRepository
import unnamed.TradeFacade

class RatesRepository(
    private val mainApplication: MainApplication,
    private val category: Instrument.Category?,
    private val dailyAlignment: DailyAlignment,
    private val topicalInstrumentsRepository: TopicalInstrumentsRepository,
) {
    private val dbHelper = mainApplication.getDatabase()
    private val platformCode = ChartDataSource.getPlatformName(mainApplication.isTradeMode())
    /**
     * Read once at construction, so a later account switch is not seen. When it is null, add,
     * remove and save do nothing.
     */
    private val accountId = mainApplication.getActiveAccount()?.accountId()
    /**
     * Each fetch method returns the same LiveData object, so every result replaces the previous
     * one for all observers.
     */
    private val candlesLiveData = MutableLiveData<List<Pair<String, Candle>>>()
    private val pricesLiveData = MutableLiveData<Map<String, Price>>()
    private val instrumentsLiveData = MutableLiveData<ArrayList<Instrument>>()
    val filteredInstrumentsLiveData = MutableLiveData<ArrayList<RateInstrument>>()
    val rateInstruments: ArrayList<RateInstrument> = arrayListOf()
    /**
     * Recomputed whenever a new list is set, using the cache contents at that moment. A null list
     * maps to null.
     */
    val rateInstrumentsLiveData: LiveData<ArrayList<RateInstrument>?> =
        instrumentsLiveData.map {
            instrumentsLiveData.value?.let { instruments ->
                buildRateInstruments(category, instruments)
            }
        }

    /**
     * A copy of the cache taken at construction. `addInstrument` and `removeInstrument` edit this
     * copy and then write all of it back to the cache.
     */
    val selectedInstruments = ArrayList(InstrumentCache.instruments)
    private val apiClient: TradeFacade? = mainApplication.getActiveClient()
    private val platform = ChartDataSource.getPlatformName(mainApplication.isTradeMode())
    private var subscriptionKey: String? = null

    /**
     * Shared by every subscription; a null result is ignored, so observers keep the last prices.
     */
    private val priceCallback = object : ErrorForwardingHandler<Map<String, Price>>() {
        override fun onSuccess(priceResult: Map<String, Price>?) {
            priceResult?.let {
                pricesLiveData.setValue(it)
            }
        }
    }

    /**
     * Builds the row with the same key fields that `addInstrument` saves. If the delete throws,
     * the list and the cache stay unchanged and false is returned.
     */
    fun removeInstrument(instrument: Instrument): Boolean {
        accountId ?: return false
        val instrumentToRemove =
            QuoteInstrument(0, platformCode, accountId, instrument.name, Int.MAX_VALUE)
        var didRemove = true
        try {
            QuoteInstrumentSchema.delete(dbHelper, instrumentToRemove)
            selectedInstruments.remove(instrument)
            InstrumentCache.instruments = selectedInstruments
        } catch (e: Exception) {
            Logger.e(e,
                "Caught exception removing selected instrument %s",
                instrumentToRemove.symbol)
            didRemove = false
        }
        return didRemove
    }

    /**
     * New rows get position Int.MAX_VALUE until `saveSelectedInstruments` rewrites positions.
     * Exceptions from `save` are not caught.
     */
    fun addInstrument(instrument: Instrument): Boolean {
        accountId ?: return false
        val instrumentToDb =
            QuoteInstrument(0, platformCode, accountId, instrument.name, Int.MAX_VALUE)
        instrumentToDb.save(dbHelper)
        selectedInstruments.add(instrument)
        InstrumentCache.instruments = selectedInstruments
        return true
    }

    /**
     * Returns at once; the value arrives later through the callback. The `!!` throws if there was
     * no active client at construction.
     */
    fun fetchCandles(rateInstruments: List<RateInstrument>): LiveData<List<Pair<String, Candle>>> {
        val callback = object : ErrorForwardingHandler<List<Pair<String, Candle>>>() {
            override fun onSuccess(candleResult: List<Pair<String, Candle>>?) {
                candleResult?.let {
                    candlesLiveData.setValue(it)
                }
            }
        }
        apiClient!!.fetchCandleSeries(mainApplication.getActiveAccount(),
            rateInstruments.map { it.instrument.name }, dailyAlignment, callback)
        return candlesLiveData
    }

    fun subscribePrices(
        key: String,
        instruments: List<String>,
        accountId: String,
    ): LiveData<Map<String, Price>> {
        // Ends the old stream before the new key replaces it; otherwise the old key would be lost
        // and never cleared.
        if (subscriptionKey != null) stopPriceStream()
        subscriptionKey = key
        // With no client the key is still recorded, and the returned LiveData just gets no values.
        apiClient?.fetchPrices(key, instruments, accountId, priceCallback)
        return pricesLiveData
    }


    /**
     * Clearing the key makes a second call do nothing.
     */
    fun stopPriceStream() {
        subscriptionKey?.let {
            apiClient?.clearTradeCache(it)
        }
        subscriptionKey = null
    }

    fun loadDefaultInstruments() {
        mainApplication.fetchDefaultInstruments(object : TradeFacade.Callback<List<Instrument>> {
            override fun onSuccess(result: List<Instrument>) {
                instrumentsLiveData.value = ArrayList(result)
            }

            // On failure `instrumentsLiveData` keeps its previous value.
            override fun onError(exception: Exception) {
                Logger.e(exception, "Couldn't retrieve default instruments")
            }
        })
    }

    /**
     * With a cached selection this loads the category list. Otherwise defaults are loaded only
     * when the account has no saved rows and no calendar items. When saved rows exist, nothing is
     * pushed into the LiveData here.
     */
    fun loadRateInstruments(
        category: Instrument.Category?,
        account: FxAccount?,
    ): LiveData<ArrayList<RateInstrument>?> {
        if (InstrumentCache.instruments != null) {
            loadInstrumentsForCategory(category)
        } else if (account != null) {
            val instrumentsToAdd =
                QuoteInstrumentSchema.findAll(mainApplication.getDatabase(), platform, account.accountId())
            if (instrumentsToAdd.isEmpty()) {
                // The `!!` throws if `loadCalendarItems` returns null.
                val calendarItems = mainApplication.loadCalendarItems(account)!!
                if (calendarItems.isEmpty()) {
                    loadDefaultInstruments()
                }
            }
        }
        return rateInstrumentsLiveData
    }

    fun loadInstrumentsForCategory(category: Instrument.Category?) {
        Logger.d("Getting new Data for Category")
        // null means every instrument; FAVORITES means the cached selection; POPULAR comes from
        // the topical repository; any other category filters all instruments by category.
        val instruments = when (category) {
            null -> mainApplication.getInstruments().toList()
            POPULAR -> topicalInstrumentsRepository.getPopularInstruments()
            FAVORITES -> InstrumentCache.instruments
            else -> mainApplication.getInstruments()
                .filter { instrument -> instrument.category == category }
        }
        instrumentsLiveData.value = ArrayList(instruments)
    }

    fun filterRateInstruments(query: String?): LiveData<ArrayList<RateInstrument>> {
        // Built once, on the first call, from all instruments flagged against the cache at that
        // time. Afterwards only `updateRateInstrument` changes the flags.
        if (rateInstruments.isEmpty()) {
            val selectedMap = InstrumentCache.instruments.map {
                it to RateInstrument(it, true)
            }.toMap()
            rateInstruments.addAll(mainApplication.getInstruments().map {
                val selected = selectedMap.containsKey(it)
                RateInstrument(it, selected)
            })
        }

        val filtered = arrayListOf<RateInstrument>()
        // A null or empty query yields an empty list. Candidates are uppercased; the query comes
        // uppercased from SearchView.
        query?.takeIf { it.isNotEmpty() }?.let { _ ->
            filtered.addAll(rateInstruments.filter {
                // For example, the query "EUR" matches when either the uppercased display name or
                // the uppercased name contains "EUR". The default locale is used for uppercasing.
                it.instrument.displayName.uppercase(Locale.getDefault())
                    .contains(query) || it.instrument.name.uppercase(Locale.getDefault()).contains(query)
            })
        }
        filteredInstrumentsLiveData.value = filtered
        return filteredInstrumentsLiveData
    }


    /**
     * Matches on display name and takes the first hit; only the `selected` flag is copied, and no
     * match does nothing.
     */
    fun updateRateInstrument(rateInstrument: RateInstrument) {
        val originalInstrument =
            rateInstruments.find { it.instrument.displayName == rateInstrument.instrument.displayName }
        originalInstrument?.selected = rateInstrument.selected
    }

    fun trackOneTapTrading(isHoldToTrade: Boolean) {
        try {
            val userProperties = JSONObject()
            userProperties.put("One Tap Trading enabled", isHoldToTrade)
            // A JSONException is logged and not rethrown, so no property is sent.
            Analytics.getInstance().setUserProperties(userProperties)
        } catch (e: JSONException) {
            Logger.e(e,
                "Caught exception setting userProperties for tracking")
        }
    }

    fun saveSelectedInstruments(instruments: List<Instrument>) {
        accountId ?: return

        // The cache takes this list and its order as given; `selectedInstruments` is left as it
        // was.
        InstrumentCache.instruments = instruments

        // Each stored row's position becomes its list index, so [A, B] gives A 0 and B 1.
        // Instruments without a row are skipped, and no rows are created or deleted.
        instruments.forEachIndexed { index, instrument ->
            QuoteInstrumentSchema.findBySymbol(dbHelper, platformCode,
                accountId, instrument.name)?.apply {
                updatePosition(dbHelper, index)
            }

        }
    }

    /**
     * The output keeps the input order. For example, with cache {A} and input [A, B], FAVORITES
     * gives [A selected] and any other category gives [A selected, B not selected].
     */
    private fun buildRateInstruments(
        category: Instrument.Category?,
        instruments: ArrayList<Instrument>,
    ): ArrayList<RateInstrument> {
        val rateInstruments = arrayListOf<RateInstrument>()
        val selectedMap = InstrumentCache.instruments.map {
            it to RateInstrument(it, true)
        }.toMap()
        if (category == FAVORITES) {
            instruments.forEach {
                if (selectedMap[it] != null) {
                    rateInstruments.add(selectedMap[it]!!)
                }
            }
        } else {
            instruments.forEach {
                if (selectedMap.containsKey(it)) {
                    rateInstruments.add(selectedMap[it]!!)
                } else {
                    rateInstruments.add(RateInstrument(it, false))
                }
            }
        }
        return rateInstruments
    }


}
