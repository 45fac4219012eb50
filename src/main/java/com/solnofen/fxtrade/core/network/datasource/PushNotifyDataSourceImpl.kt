package com.solnofen.fxtrade.core.network.datasource

import com.fasterxml.jackson.databind.ObjectMapper
import com.solnofen.fxtrade.core.model.TradingAccount
import com.solnofen.fxtrade.core.network.model.pushnotify.PushNotifyRegisterRequest
import com.solnofen.fxtrade.core.network.model.pushnotify.toPushNotifyAccounts
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import unnamed.DispatchersProvider
import unnamed.Environment
import unnamed.PushNotifyApi
import unnamed.PushNotifyDataSource
import unnamed.pd5
import unnamed.zw2

class PushNotifyDataSourceImpl(
    private val dispatchersProvider: DispatchersProvider,
    private val environment: Environment,
    val httpClient: OkHttpClient,
    objectMapper: ObjectMapper
) : PushNotifyDataSource {
    /**
     * Built on first use, so the demo base URL is read only when a demo account is actually sent.
     */
    private val pushNotifyApiForDemoAccounts by lazy {
        pd5.b()
            .b(zw2.f(objectMapper))
            .g(httpClient)
            .c(environment.demo().baseUrl())
            .e()
            .b(PushNotifyApi::class.java)
    }

    private val pushNotifyApiForLiveAccounts by lazy {
        pd5.b()
            .b(zw2.f(objectMapper))
            .g(httpClient)
            .c(environment.live().baseUrl())
            .e()
            .b(PushNotifyApi::class.java)
    }

    /**
     * Live and demo accounts go to separate hosts, each with its own environment token. Live is
     * sent first, so if that call throws, demo is not attempted. Accounts that are neither live
     * nor demo are dropped.
     */
    override suspend fun unsubscriveDevice(
        accountsToUnsubscribe: List<TradingAccount>,
        fcmToken: String,
        appType: String
    ): Unit = withContext(dispatchersProvider.io()) {
        // Unsubscribe from live
        toPushNotifyAccounts(
            tradingAccounts = accountsToUnsubscribe.filter { it.isLive },
            liveToken = environment.live().token()
        ).takeIf { it.isNotEmpty() }
            ?.run {
                // Here `this` is the non-empty live account list left by takeIf. An empty list
                // sends no request.
                pushNotifyApiForLiveAccounts.unsubscribe(
                    PushNotifyRegisterRequest(
                        appType = PushNotifyRegisterRequest.AppType.byName(name = appType),
                        token = fcmToken,
                        accounts = this
                    )
                )
            }

        // Unsubscribe from demo
        toPushNotifyAccounts(
            tradingAccounts = accountsToUnsubscribe.filter { it.isDemo },
            liveToken = environment.demo().token()
        ).takeIf { it.isNotEmpty() }
            ?.run {
                pushNotifyApiForDemoAccounts.unsubscribe(
                    PushNotifyRegisterRequest(
                        appType = PushNotifyRegisterRequest.AppType.byName(name = appType),
                        token = fcmToken,
                        accounts = this
                    )
                )
            }
    }

    /**
     * Same order and rules as unsubscribing: live first, then demo. A group with no accounts is
     * skipped, and a failure in the live call stops the demo call.
     */
    override suspend fun subscribeDevice(
        accountsToSubscribe: List<TradingAccount>,
        fcmToken: String,
        appType: String
    ): Unit = withContext(dispatchersProvider.io()) {
        // Subscribe to live
        toPushNotifyAccounts(
            tradingAccounts = accountsToSubscribe.filter { it.isLive },
            liveToken = environment.live().token()
        ).takeIf { it.isNotEmpty() }
            ?.run {
                pushNotifyApiForLiveAccounts.subscribe(
                    PushNotifyRegisterRequest(
                        appType = PushNotifyRegisterRequest.AppType.byName(name = appType),
                        token = fcmToken,
                        accounts = this
                    )
                )
            }

        // Subscribe to demo
        toPushNotifyAccounts(
            tradingAccounts = accountsToSubscribe.filter { it.isDemo },
            liveToken = environment.demo().token()
        ).takeIf { it.isNotEmpty() }
            ?.run {
                // Demo accounts carry the demo environment token even though the argument is named
                // liveToken.
                pushNotifyApiForDemoAccounts.subscribe(
                    PushNotifyRegisterRequest(
                        appType = PushNotifyRegisterRequest.AppType.byName(name = appType),
                        token = fcmToken,
                        accounts = this
                    )
                )
            }
    }
}
