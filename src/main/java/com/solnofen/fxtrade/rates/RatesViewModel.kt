package com.solnofen.fxtrade.rates

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solnofen.fxtrade.MainApplication
import com.solnofen.fxtrade.sdk.Candle
import com.solnofen.fxtrade.sdk.Instrument
import com.solnofen.fxtrade.sdk.Price
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import unnamed.Logger
import unnamed.RateInstrument
import unnamed.TopicalInstrumentsRepository

/**
 * State of one rates list (one category page of RatesFragment) over its RatesRepository: the rows,
 * their daily candles and watched prices, edit mode, the hold-to-trade screen state, the search
 * results (SEARCH page) and the watchlist changes (FAVORITES page).
 */
class RatesViewModel(
    private val mainApplication: MainApplication,
    private val category: Instrument.Category,
    private val repository: RatesRepository,
    private val topicalInstrumentsRepository: TopicalInstrumentsRepository,
) : ViewModel() {

    enum class SCREEN_STATE {
        RATES,
        HOLD_TO_TRADE,
    }

    private val screenStateData = MutableLiveData(SCREEN_STATE.RATES)
    val screenState: LiveData<SCREEN_STATE> = screenStateData

    private val editModeData = MutableLiveData<Boolean>()
    val editMode: LiveData<Boolean> = editModeData

    /** The rows of this page's category (the watchlist for FAVORITES). */
    val rates: LiveData<ArrayList<RateInstrument>?> =
        repository.loadRateInstruments(category, mainApplication.getActiveAccount())

    /** The rows the SEARCH page shows for the last query; other pages get nothing from it. */
    val favorites: LiveData<ArrayList<RateInstrument>?> =
        if (category == Instrument.Category.SEARCH) repository.filteredInstrumentsLiveData else MutableLiveData()

    private var candles: LiveData<List<Pair<String, Candle>>>? = null
    private var watchedRates: List<RateInstrument> = emptyList()
    private var popularUpdates: Job? = null

    fun setScreenState(state: SCREEN_STATE) {
        screenStateData.value = state
        repository.trackOneTapTrading(state == SCREEN_STATE.HOLD_TO_TRADE)
    }

    fun setEditMode(isEditMode: Boolean) {
        editModeData.value = isEditMode
    }

    /** The candles LiveData of these rows (fetched once here; loadCandles fetches again). */
    fun getCandles(rates: List<RateInstrument>): LiveData<List<Pair<String, Candle>>> {
        return candles ?: repository.fetchCandles(rates).also { candles = it }
    }

    fun loadCandles(rates: List<RateInstrument>, accountId: String) {
        Logger.d("Loading candles of $category for $accountId")
        watchedRates = ArrayList(rates)
        candles = repository.fetchCandles(rates)
    }

    /**
     * Watches the prices of the rows between the two positions (inclusive), or of every row when
     * none is laid out yet. One subscription per page: a new call replaces the previous one.
     */
    fun watchPrices(first: Int, last: Int, accountId: String): LiveData<Map<String, Price>> {
        val rows = if (first < 0 || last < first) watchedRates
        else watchedRates.subList(first.coerceAtMost(watchedRates.size), (last + 1).coerceAtMost(watchedRates.size))
        return repository.subscribePrices(PRICES_KEY + category.name, rows.map { it.instrument.name }, accountId)
    }

    fun unwatchPrices() {
        repository.stopPriceStream()
    }

    /** Refreshes the popular instruments of the account's division now and then, until stopped. */
    fun startPopularUpdates() {
        if (popularUpdates?.isActive == true) return
        popularUpdates = viewModelScope.launch {
            while (isActive) {
                val account = mainApplication.getActiveAccount() ?: break
                try {
                    topicalInstrumentsRepository.getLatestPopularInstruments(mainApplication.getInstrumentMap(), account.division)
                    repository.loadInstrumentsForCategory(Instrument.Category.POPULAR)
                } catch (e: Exception) {
                    Logger.e(e, "Couldn't update popular instruments")
                }
                delay(POPULAR_REFRESH_MS)
            }
        }
    }

    fun stopPopularUpdates() {
        popularUpdates?.cancel()
        popularUpdates = null
    }

    fun search(query: String) {
        repository.filterRateInstruments(query)
    }

    fun addFavorite(rateInstrument: RateInstrument) {
        repository.addInstrument(rateInstrument.instrument)
    }

    fun removeFavorite(rateInstrument: RateInstrument?) {
        rateInstrument?.let { repository.removeInstrument(it.instrument) }
    }

    fun updateInstrument(rateInstrument: RateInstrument) {
        repository.updateRateInstrument(rateInstrument)
    }

    fun saveFavoritesOrder(instruments: List<Instrument>) {
        repository.saveSelectedInstruments(instruments)
    }

    override fun onCleared() {
        repository.stopPriceStream()
        super.onCleared()
    }

    companion object {
        private const val PRICES_KEY = "RatesViewModel#"
        private const val POPULAR_REFRESH_MS = 60_000L
    }
}
