package unnamed

import com.solnofen.fxtrade.core.network.model.RequestCacher
import com.solnofen.fxtrade.core.network.model.topicalinstruments.TopicalInstrumentsRequest
import com.solnofen.fxtrade.core.network.model.topicalinstruments.TopicalInstrumentsResponse
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Tag

/**
 * The topical instruments query (Retrofit, GraphQL body). The RequestCacher rides on the request
 * as its tag, for TopicalInstrumentsInterceptor.
 */
interface TopicalInstrumentsApi {
    @POST("graphql")
    suspend fun getTopicalInstrumentsList(
        @Body request: TopicalInstrumentsRequest,
        @Tag requestCacher: RequestCacher
    ): TopicalInstrumentsResponse
}
