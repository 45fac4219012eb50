/*
 * Builds the app's OkHttp clients from shared interceptor lists. buildClient does all of the
 * building. The provider methods pass it the same network and application lists, and each can add
 * its own HostChangeInterceptor or TopicalInstrumentsInterceptor. The debug list pairs a logging
 * interceptor with the NetworkSimulator interceptor, and createClientSet gathers three built
 * clients.
 */
package com.solnofen.fxtrade.core.network.di

import com.solnofen.fxtrade.feature.networksimulator.NetworkSimulator
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import unnamed.HeaderInterceptor
import unnamed.HostChangeInterceptor
import unnamed.NotificationModule
import unnamed.TopicalInstrumentsInterceptor

object NetworkModule {

  fun buildClient(
    networkInterceptors: List<Interceptor>,
    interceptors: List<Interceptor>,
    hostChangeInterceptor: HostChangeInterceptor? = null
  ): OkHttpClient {
    val builder = OkHttpClient.Builder()
    // This is added before the list, so it runs first among the application interceptors on each
    // call.
    hostChangeInterceptor?.let { builder.addInterceptor(hostChangeInterceptor) }
    for (interceptor in interceptors) builder.addInterceptor(interceptor)
    // Network interceptors run below OkHttp's redirect and cache handling, unlike those added with
    // addInterceptor.
    for (interceptor in networkInterceptors) builder.addNetworkInterceptor(interceptor)
    return builder.build()
  }

  /**
   * setOf drops equal clients, so passing one instance twice yields fewer than three elements.
   */
  fun createClientSet(
    gatewayClient: OkHttpClient,
    pushNotifyClient: OkHttpClient,
    topicalInstrumentClient: OkHttpClient
  ): Set<OkHttpClient> = setOf(gatewayClient, pushNotifyClient, topicalInstrumentClient)

  fun createHeaderInterceptors(
    headerInterceptor: HeaderInterceptor
  ): List<Interceptor> = listOf(headerInterceptor)

  fun buildDefaultClient(
    networkInterceptors: List<@JvmSuppressWildcards Interceptor>,
    interceptors: List<@JvmSuppressWildcards Interceptor>
  ): OkHttpClient = buildClient(networkInterceptors, interceptors)

  /**
   * This passes a reference to the module's getter, not a fixed URL string.
   */
  fun provideGatewayHttpClient(
    networkInterceptors: List<@JvmSuppressWildcards Interceptor>,
    interceptors: List<@JvmSuppressWildcards Interceptor>,
    notificationsModule: NotificationModule
  ): OkHttpClient = buildClient(
    networkInterceptors,
    interceptors,
    HostChangeInterceptor(notificationsModule::getGatewayUrl)
  )

  fun provideTopicalInstrumentsHttpClient(
    networkInterceptors: List<@JvmSuppressWildcards Interceptor>,
    interceptors: List<@JvmSuppressWildcards Interceptor>,
    notificationsModule: NotificationModule
  ): OkHttpClient = buildClient(
    networkInterceptors,
    interceptors.toMutableList().apply {
      // toMutableList copies the injected list, so these two are appended after the shared
      // interceptors without altering the list other clients receive.
      add(TopicalInstrumentsInterceptor())
      add(HostChangeInterceptor(notificationsModule::getTopicalInstrumentsApiUrl))
    }
  )

  /**
   * Level NONE makes the logging interceptor write nothing.
   */
  fun createDebugInterceptors(): List<Interceptor> = listOf(
    HttpLoggingInterceptor()
      .setLevel(HttpLoggingInterceptor.Level.NONE),
    NetworkSimulator.interceptor
  )
}
