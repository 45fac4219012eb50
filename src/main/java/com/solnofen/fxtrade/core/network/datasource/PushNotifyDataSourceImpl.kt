/*
 * Registers and unregisters a device's FCM token for push notifications on trading accounts,
 * keeping live and demo traffic apart. Each call splits the accounts by isLive and isDemo and maps
 * each group with its environment's token. It then sends one PushNotifyRegisterRequest per
 * non-empty group to that environment's API client. Both clients share the injected OkHttp client
 * and Jackson mapper and differ only in base URL.
 */
package com.solnofen.fxtrade.core.network.datasource

import com.fasterxml.jackson.databind.ObjectMapper
import com.solnofen.fxtrade.core.model.TradingAccount
import com.solnofen.fxtrade.core.network.model.pushnotify.PushNotifyRegisterRequest
import com.solnofen.fxtrade.core.network.model.pushnotify.toPushNotifyAccounts
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory
import unnamed.DispatchersProvider
import unnamed.Environment
import unnamed.PushNotifyApi
import unnamed.PushNotifyDataSource

class PushNotifyDataSourceImpl(
    private val dispatchersProvider: DispatchersProvider,
    private val environment: Environment,
    val httpClient: OkHttpClient,
    objectMapper: ObjectMapper
) : PushNotifyDataSource {
    /**
     * The client is built lazily on first use, so the demo base URL is read only when a demo
     * account is actually sent.
     */
    private val pushNotifyApiForDemoAccounts by lazy {
        Retrofit.Builder()
            .addConverterFactory(JacksonConverterFactory.create(objectMapper))
            .client(httpClient)
            .baseUrl(environment.demo().baseUrl())
            .build()
            .create(PushNotifyApi::class.java)
    }

    private val pushNotifyApiForLiveAccounts by lazy {
        Retrofit.Builder()
            .addConverterFactory(JacksonConverterFactory.create(objectMapper))
            .client(httpClient)
            .baseUrl(environment.live().baseUrl())
            .build()
            .create(PushNotifyApi::class.java)
    }

    /**
     * The live request is sent before the demo request, one after the other. If the live call
     * throws, the demo call is never made. An account flagged both live and demo goes to both
     * environments, and one with neither flag is sent nowhere.
     */
    override suspend fun unsubscriveDevice(
        accountsToUnsubscribe: List<TradingAccount>,
        fcmToken: String,
        appType: String
    ): Unit = withContext(dispatchersProvider.io()) {
        // Unsubscribe from live
        accountsToUnsubscribe.filter { it.isLive }.toPushNotifyAccounts(
            kafkaId = environment.live().token()
        ).takeIf { it.isNotEmpty() }
            ?.run {
                // takeIf skips this call when the mapped live list is empty, so the live API never
                // receives an empty account list. Inside run, this is that mapped list.
                pushNotifyApiForLiveAccounts.unsubscribe(
                    PushNotifyRegisterRequest(
                        appType = PushNotifyRegisterRequest.AppType.byName(input = appType),
                        token = fcmToken,
                        accounts = this
                    )
                )
            }

        // Unsubscribe from demo
        accountsToUnsubscribe.filter { it.isDemo }.toPushNotifyAccounts(
            kafkaId = environment.demo().token()
        ).takeIf { it.isNotEmpty() }
            ?.run {
                // This builds the same request as the live branch, but sends it through the demo
                // client with accounts mapped using the demo token.
                pushNotifyApiForDemoAccounts.unsubscribe(
                    PushNotifyRegisterRequest(
                        appType = PushNotifyRegisterRequest.AppType.byName(input = appType),
                        token = fcmToken,
                        accounts = this
                    )
                )
            }
    }

    /**
     * Mirrors unsubscriveDevice step by step but calls subscribe. For example, two live accounts
     * and one demo account lead to at most one request per environment, not one per account.
     */
    override suspend fun subscribeDevice(
        accountsToSubscribe: List<TradingAccount>,
        fcmToken: String,
        appType: String
    ): Unit = withContext(dispatchersProvider.io()) {
        // Subscribe to live
        accountsToSubscribe.filter { it.isLive }.toPushNotifyAccounts(
            kafkaId = environment.live().token()
        ).takeIf { it.isNotEmpty() }
            ?.run {
                // The appType string is resolved through AppType.byName separately for each
                // request, so it is parsed once per environment contacted.
                pushNotifyApiForLiveAccounts.subscribe(
                    PushNotifyRegisterRequest(
                        appType = PushNotifyRegisterRequest.AppType.byName(input = appType),
                        token = fcmToken,
                        accounts = this
                    )
                )
            }

        // Subscribe to demo
        accountsToSubscribe.filter { it.isDemo }.toPushNotifyAccounts(
            kafkaId = environment.demo().token()
        ).takeIf { it.isNotEmpty() }
            ?.run {
                // Demo accounts carry the demo environment token even though the argument is named
                // kafkaId.
                pushNotifyApiForDemoAccounts.subscribe(
                    PushNotifyRegisterRequest(
                        appType = PushNotifyRegisterRequest.AppType.byName(input = appType),
                        token = fcmToken,
                        accounts = this
                    )
                )
            }
    }
}
