/*
 * Fetches the platform user over HTTP through a Retrofit GatewayApi client built once at
 * construction from the injected OkHttp client and Jackson mapper, with getUser as its single
 * call.
 */
package com.solnofen.fxtrade.core.network.datasource

import com.fasterxml.jackson.databind.ObjectMapper
import com.solnofen.fxtrade.core.network.model.gateway.UniversalPlatformUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory
import unnamed.GatewayApi
import unnamed.GatewayDataSource

class GatewayDataSourceImpl(
    private val httpClient: OkHttpClient,
    objectMapper: ObjectMapper
) : GatewayDataSource {
    private val api = Retrofit.Builder()
        .addConverterFactory(JacksonConverterFactory.create(objectMapper))
        .client(httpClient)
        .baseUrl("https://broker.example")
        .build()
        .create(GatewayApi::class.java)

    /**
     * The call runs on Dispatchers.IO, and any exception from the API reaches the caller
     * unchanged, with no retry or fallback.
     */
    override suspend fun getUser(): UniversalPlatformUser = withContext(Dispatchers.IO) {
        api.getUser()
    }

    companion object
}
