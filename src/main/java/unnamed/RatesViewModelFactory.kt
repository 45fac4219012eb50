/*
 * Each create call builds a new RatesRepository and a RatesViewModel over it. Both get the same
 * application, category and topical instruments repository.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.solnofen.fxtrade.MainApplication
import com.solnofen.fxtrade.rates.RatesRepository
import com.solnofen.fxtrade.rates.RatesViewModel
import com.solnofen.fxtrade.sdk.DailyAlignment
import com.solnofen.fxtrade.sdk.Instrument

/** Creates a rates list's RatesViewModel over a RatesRepository for its category. */
class RatesViewModelFactory(
    private val mainApplication: MainApplication,
    private val category: Instrument.Category,
    private val dailyAlignment: DailyAlignment,
    private val topicalInstrumentsRepository: TopicalInstrumentsRepository,
) : ViewModelProvider.Factory {

    /**
     * modelClass is never checked, and the cast is unchecked, so a RatesViewModel comes back
     * whatever class was asked for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val repository = RatesRepository(mainApplication, category, dailyAlignment, topicalInstrumentsRepository)
        return RatesViewModel(mainApplication, category, repository, topicalInstrumentsRepository) as T
    }
}
