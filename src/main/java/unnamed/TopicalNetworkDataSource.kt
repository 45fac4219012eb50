package unnamed

import com.solnofen.fxtrade.core.network.model.RequestCacher
import com.solnofen.fxtrade.core.network.model.topicalinstruments.TopicalInstrumentsResponse

/**
 * Fetches a ranked list of instruments (type: POPULAR, ...) for a division.
 */
interface TopicalNetworkDataSource {
    suspend fun getTopicalInstrumentsList(
        type: String,
        division: String,
        limit: Int,
        requestCacher: RequestCacher
    ): TopicalInstrumentsResponse
}
