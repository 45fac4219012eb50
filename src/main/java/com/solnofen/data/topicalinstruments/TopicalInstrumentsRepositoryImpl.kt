/*
 * Supplies the list of popular instruments for an account division. It fetches topical symbols
 * through a network source backed by a preferences-based request cache. It then matches them
 * against the caller's instrument map and keeps the result in a holder, which serves as the
 * fallback when a later fetch throws. The cache expiry is reset from the server's timestamp after
 * each non-null list arrives.
 */
package com.solnofen.data.topicalinstruments

import android.content.SharedPreferences
import com.solnofen.fxtrade.core.network.model.RequestCacher
import com.solnofen.fxtrade.core.network.model.topicalinstruments.TopicalInstrument
import com.solnofen.fxtrade.core.network.model.topicalinstruments.TopicalInstrumentTypes
import com.solnofen.fxtrade.sdk.Division
import com.solnofen.fxtrade.sdk.Instrument
import java.util.concurrent.TimeUnit.DAYS
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.MINUTES
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.TopicalNetworkDataSource
import unnamed.TopicalInstrumentsRepository
import unnamed.MutableBox

class TopicalInstrumentsRepositoryImpl(
    private val networkDataSource: TopicalNetworkDataSource,
    private val sharedPreferences: SharedPreferences
) : TopicalInstrumentsRepository {

    private val popularInstrumentsHolder = MutableBox<List<Instrument>>()

    override suspend fun getLatestPopularInstruments(
        allInstrumentsMap: Map<String, Instrument>,
        accountDivision: Division
    ): List<Instrument> {

        // Slashes in the keys become underscores to match the service's symbol names, so "EUR/USD"
        // is looked up as "EUR_USD".
        val normalizedInstrumentMap = allInstrumentsMap
            .mapKeys { entry -> entry.key.replace("/", "_") }

        val popularInstrumentsSymbols = try {
            getTopicalInstrumentsList(
                "POPULAR", accountDivision
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return getPopularInstruments()
        }

        // Symbols with no matching instrument in the map are silently dropped.
        val popularInstruments =
            popularInstrumentsSymbols.mapNotNull { symbol ->
                normalizedInstrumentMap[symbol.name]
            }

        // The stored value is only set on the main thread
        withContext(Dispatchers.Main) {
            popularInstrumentsHolder.value = popularInstruments
        }

        return popularInstruments
    }

    override fun getPopularInstruments(): List<Instrument> = popularInstrumentsHolder.value ?: emptyList()

    private suspend fun getTopicalInstrumentsList(
        @TopicalInstrumentTypes type: String,
        division: Division
    ): List<TopicalInstrument> {

        // Both cache keys combine the request type and the division name with the fixed count 15
        // that is also sent in the request.
        val cacher = RequestCacher(
            "${type}_instruments",
            "${division.name}15", sharedPreferences
        )

        // Any request failure is passed to the caller, which keeps the previous value in the
        // holder.
        val response = networkDataSource.getTopicalInstrumentsList(
            type, division.name, 15, cacher
        )

        // A null response, null data or null list each give an empty list, and that empty list
        // still replaces the stored value.
        return response?.let { networkResponse ->
            networkResponse.data?.let {
                val topicalInstruments = it.topicalInstruments

                val updatedAt = topicalInstruments?.let { topicalInstruments ->
                    updateCacheExpireDate(topicalInstruments, cacher)
                    topicalInstruments
                }

                updatedAt
            } ?: emptyList()
        } ?: emptyList()
    }

    private fun updateCacheExpireDate(
        instruments: List<TopicalInstrument>, requestCacher: RequestCacher
    ) {
        if (instruments.isEmpty()) {
            return
        }
        // Only the first element's timestamp is used, so the expiry is based on when the list was
        // last updated.
        val updatedAt = instruments[0].updatedAt

        // The lifetime is 86,400,000 plus 300,000, giving 86,700,000 ms: one day and five minutes.
        requestCacher.setExpireDate(
            updatedAt,
            MILLISECONDS.convert(1, DAYS) + MILLISECONDS.convert(5, MINUTES)
        )
    }
}
