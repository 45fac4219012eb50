/*
 * Fetches a list of topical instruments by building a query string in GraphQL-like syntax and
 * sending it through a Retrofit TopicalInstrumentsApi client built at construction. The sort type,
 * division and limit are inserted into the query, which selects name, displayName, assetClass and
 * updatedAt for each instrument. The requestCacher is handed to the API unchanged.
 */
package com.solnofen.fxtrade.core.network.datasource

import com.fasterxml.jackson.databind.ObjectMapper
import com.solnofen.fxtrade.core.network.model.RequestCacher
import com.solnofen.fxtrade.core.network.model.topicalinstruments.TopicalInstrumentTypes
import com.solnofen.fxtrade.core.network.model.topicalinstruments.TopicalInstrumentsRequest
import com.solnofen.fxtrade.core.network.model.topicalinstruments.TopicalInstrumentsResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory
import unnamed.TopicalInstrumentsApi
import unnamed.TopicalNetworkDataSource

class TopicalNetworkDataSourceImpl(
    private val httpClient: OkHttpClient,
    objectMapper: ObjectMapper
) : TopicalNetworkDataSource {
    private val api = Retrofit.Builder()
        .addConverterFactory(JacksonConverterFactory.create(objectMapper))
        .client(httpClient)
        .baseUrl("https://broker.example")
        .build()
        .create(TopicalInstrumentsApi::class.java)

    override suspend fun getTopicalInstrumentsList(
        @TopicalInstrumentTypes type: String,
        division: String,
        limit: Int,
        requestCacher: RequestCacher
    ): TopicalInstrumentsResponse = withContext(Dispatchers.IO) {
        // Values are inserted without escaping, so type and division must already be plain tokens.
        // For example, type popular, division fx and limit 5 give
        // {topicalInstruments(sort:popular,division:fx,count:5){name,displayName,assetClass,updatedAt}}.
        api.getTopicalInstrumentsList(
            TopicalInstrumentsRequest(
                query = "{topicalInstruments(sort:${type},division:${division},count:$limit){name,displayName,assetClass,updatedAt}}"
            ),
            requestCacher
        )
    }

    companion object
}
