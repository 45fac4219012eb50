/*
 * Builds OkHttp clients through NetworkModule, points them at a TradingServer started for each
 * test, and exercises two data sources over them. setUp starts the server and logs in over a plain
 * HttpURLConnection to get a session token. headers() puts that token in a Bearer Authorization
 * header for the clients, and get() reuses it for direct reads. The popular-instruments test
 * counts requests through an interceptor to show that a repeated fetch is not sent again. The push
 * test registers an account, reads the server's registrations, unregisters it and reads them
 * again. Suspending calls run on a worker thread through awaitSuspend.
 */
package com.solnofen.fxtrade.core.network

import android.content.Context
import com.fasterxml.jackson.databind.ObjectMapper
import com.solnofen.data.topicalinstruments.TopicalInstrumentsRepositoryImpl
import com.solnofen.fxtrade.core.model.TradingAccount
import com.solnofen.fxtrade.core.network.datasource.PushNotifyDataSourceImpl
import com.solnofen.fxtrade.core.network.datasource.TopicalNetworkDataSourceImpl
import com.solnofen.fxtrade.core.network.di.NetworkModule
import com.solnofen.fxtrade.sdk.Division
import com.solnofen.fxtrade.sdk.Instrument
import com.solnofen.fxtrade.sdk.ServerCalls
import com.solnofen.fxtrade.sdk.Utility
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.TradingServer
import unnamed.DispatchersProvider
import unnamed.Environment
import unnamed.HeaderInterceptor
import unnamed.NotificationModule

/**
 * The Retrofit data sources on the OkHttp clients NetworkModule builds, pointed at the stand-in
 * server by their host-change interceptors: popular instruments (answered again from the request
 * cache, without a network call) and push registration.
 */
@RunWith(RobolectricTestRunner::class)
class CoreNetworkDataSourcesTest {

    private lateinit var server: TradingServer
    private lateinit var token: String
    /**
     * Shared by the whole test instance and never reset, so the popular-instruments test's
     * expected count of 1 covers both of its fetches.
     */
    private val networkCalls = AtomicInteger()
    private val counter = Interceptor { chain ->
        networkCalls.incrementAndGet()
        chain.proceed(chain.request())
    }

    @Before
    fun setUp() {
        server = TradingServer.start(0)
        // Must follow the server start, because login() builds its URL from the running server's
        // baseUrl.
        token = login()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Built anew on each call from the current token, so every client in a test carries the same
     * session.
     */
    private fun headers() = NetworkModule.createHeaderInterceptors(HeaderInterceptor(mapOf("Authorization" to "Bearer $token")))

    private fun hosts() = NotificationModule(server.baseUrl(), server.baseUrl())

    @Test
    fun popularInstrumentsComeFromTheServerThenFromTheCache() {
        val client = NetworkModule.provideTopicalInstrumentsHttpClient(listOf(counter), headers(), hosts())
        val context: Context = RuntimeEnvironment.getApplication()
        val repository = TopicalInstrumentsRepositoryImpl(
            TopicalNetworkDataSourceImpl(client, ObjectMapper()),
            context.getSharedPreferences("topical", Context.MODE_PRIVATE))
        val all = instruments()

        val popular = awaitSuspend { repository.getLatestPopularInstruments(all, Division.OEL) }
        assertFalse(popular.isEmpty())
        // Every popular instrument returned must be one of the Instrument objects passed in as
        // `all`, not a new object built from the response.
        assertTrue(popular.all { all.containsValue(it) })
        assertEquals(popular, repository.getPopularInstruments())
        assertEquals(1, networkCalls.get())

        val again = awaitSuspend { repository.getLatestPopularInstruments(all, Division.OEL) }
        assertEquals(popular, again)
        // The counter staying at 1 means the second identical request never passed through the
        // counting interceptor.
        assertEquals("the second answer comes from the request cache", 1, networkCalls.get())
    }

    @Test
    fun pushRegistrationReachesTheServer() {
        val client = NetworkModule.buildDefaultClient(emptyList(), headers())
        // The same target serves as both arguments of Environment, so push calls go to the test
        // server whichever one the data source uses.
        val target = Environment.Target(server.baseUrl(), "kafka-1")
        val source = PushNotifyDataSourceImpl(DispatchersProvider(), Environment(target, target), client, ObjectMapper())
        val account = TradingAccount(V20_ACCOUNT, "USD", TradingAccount.ServerType.V20_DEMO, emptyList())

        awaitSuspend { source.subscribeDevice(listOf(account), "fcm-token", "SOLNOFEN") }
        // A plain substring search of the raw response body, so any occurrence of the account id
        // counts as registered.
        assertTrue(get("/pushnotify/v1/registrations").contains(V20_ACCOUNT))

        awaitSuspend { source.unsubscriveDevice(listOf(account), "fcm-token", "SOLNOFEN") }
        assertFalse(get("/pushnotify/v1/registrations").contains(V20_ACCOUNT))
    }

    // ------------------------------------------------------------------ helpers

    /** Runs a suspending call off the main thread while the main looper runs. */
    private fun <T> awaitSuspend(block: suspend () -> T): T {
        val result = AtomicReference<Result<T>?>()
        // runCatching captures any exception thrown on the worker thread. getOrThrow() then
        // rethrows it on the test thread, so a failing call fails the test there.
        thread { result.set(runCatching { runBlocking { block() } }) }
        // The test thread keeps polling while the worker blocks in runBlocking.
        ServerCalls.waitUntil({ result.get() != null }, 15000)
        return result.get()!!.getOrThrow()
    }

    /** Every instrument the server lists, keyed by its app name (EUR/USD). */
    private fun instruments(): Map<String, Instrument> {
        val list = JSONObject(get("/v1/instruments")).getJSONArray("instruments")
        // associate keeps the last pair when two server names convert to the same app name.
        return (0 until list.length()).associate {
            val name = Utility.convertInstrumentStringV20ToLegacy(list.getJSONObject(it).getString("instrument"))
            name to Instrument.Builder(name).build()
        }
    }

    private fun get(path: String): String {
        val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer $token")
        // Reads the whole body as a string. HttpURLConnection's inputStream throws for an error
        // status, so a failed read fails the calling test.
        return connection.inputStream.use { String(it.readAllBytes()) }
    }

    private fun login(): String {
        val connection = URL(server.baseUrl() + "/v1/user/login.json?username=demo&password=demo1234").openConnection() as HttpURLConnection
        // The credentials travel in the query string of a POST, and the token is read from the
        // JSON field session_token.
        connection.requestMethod = "POST"
        return connection.inputStream.use { JSONObject(String(it.readAllBytes())).getString("session_token") }
    }

    private companion object {
        const val V20_ACCOUNT = "101-004-1000001-001"
    }
}
