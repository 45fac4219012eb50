package unnamed

import com.solnofen.fxtrade.sdk.Division
import com.solnofen.fxtrade.sdk.Instrument

/**
 * The popular instruments of the account's division, loaded by getLatestPopularInstruments and
 * kept for getPopularInstruments.
 */
interface TopicalInstrumentsRepository {
    suspend fun getLatestPopularInstruments(
        allInstrumentsMap: Map<String, Instrument>,
        accountDivision: Division
    ): List<Instrument>

    fun getPopularInstruments(): List<Instrument>
}
