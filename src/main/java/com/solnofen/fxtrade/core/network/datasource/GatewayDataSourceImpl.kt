package com.solnofen.fxtrade.core.network.datasource

import com.fasterxml.jackson.databind.ObjectMapper
import com.solnofen.fxtrade.core.network.model.gateway.UniversalPlatformUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import unnamed.GatewayApi
import unnamed.GatewayDataSource
import unnamed.pd5
import unnamed.zw2

class GatewayDataSourceImpl(
    private val httpClient: OkHttpClient,
    objectMapper: ObjectMapper
) : GatewayDataSource {
    /**
     * Built once, at construction, on the injected HTTP client.
     */
    private val api = pd5.b()
        .b(zw2.f(objectMapper))
        .g(httpClient)
        .c("https://broker.example")
        .e()
        .b(GatewayApi::class.java)

    /**
     * Runs on the IO dispatcher so a caller on the main thread never blocks on the network.
     */
    override suspend fun getUser(): UniversalPlatformUser = withContext(Dispatchers.IO) {
        api.getUser()
    }

    companion object
}
