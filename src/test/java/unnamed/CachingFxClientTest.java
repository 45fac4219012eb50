/*
 * Tests CachingFxClient against a local TradingServer, reached through a NetworkHolder that
 * carries a session token from a real login call. The clock is injected, so each test moves time
 * by adding to a field rather than by sleeping, and freshness is checked at exact millisecond
 * edges. Every asynchronous call goes through await, which pumps the Robolectric main looper until
 * the callback fires. Subscriber callbacks record each notification in a synchronized list, and
 * the tests assert on its size before and after each fetch, poll or close.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.solnofen.fxtrade.sdk.CloseTradeResponse;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.RequestType;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradingSide;
import com.solnofen.fxtrade.sdk.session.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import stubs.server.TradingServer;

/**
 * CachingFxClient over the app's own network layer (NetworkHolder's v20 network) against the
 * stand-in trading server: accounts and instruments come from the server, a price is served from
 * the cache within its 500 ms window and fetched again after it, and a price subscription hears of
 * each fetch.
 */
@RunWith(RobolectricTestRunner.class)
public class CachingFxClientTest {

    private static final String V20_ACCOUNT = "101-004-1000001-001";

    private TradingServer server;
    /**
     * Starting value for the injected clock. It is volatile so that a change made by the test
     * thread is seen by any other thread that reads the clock, such as the poller's.
     */
    private volatile long now = 1_000_000L;
    private CachingFxClient client;

    @Before
    public void setUp() throws Exception {
        server = TradingServer.start(0);
        String token = login(server.baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        SessionManager sessions = new SessionManager(() -> token);
        // The builder's positional arguments are passed as they stand, and the session token is
        // handed to the network stack through setLimboAuthToken.
        NetworkHolder holder = new NetworkHolder.Builder(context, sessions, 0, "test", false, new NetworkStack())
                .setV20Url(server.baseUrl())
                .setV20Token(server.baseUrl())
                .setLimboAuthToken(token)
                .build();
        // The clock simply returns the field, so "now += 500" ages every cached entry by exactly
        // 500 ms.
        client = new CachingFxClient(holder, new CachingFxClient.Clock() {
            @Override
            public long now() {
                return now;
            }
        });
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void pricesComeFromCacheWithinWindowAndAreRefetchedAfter() throws Exception {
        List<FxAccount> accounts = await(h -> client.getAllAccounts(RequestType.STANDARD, h));
        boolean found = false;
        for (FxAccount a : accounts) {
            // The |= keeps found true once any account matches, whatever comes after it.
            found |= V20_ACCOUNT.equals(a.accountId());
        }
        assertTrue("the user's v20 account is listed", found);

        Map<String, Instrument> instruments = await(h -> client.getInstruments(V20_ACCOUNT, h));
        assertFalse(instruments.isEmpty());
        String symbol = null;
        for (String name : instruments.keySet()) {
            // Picks the first name in the map's iteration order that matches, for example
            // "EUR_USD" or "EUR/USD" but not "USD_JPY". The null check stops later matches from
            // replacing it.
            if (symbol == null && name.matches("[A-Z]+[/_]USD")) {
                symbol = name;
            }
        }
        List<String> symbols = Collections.singletonList(symbol);
        // Copied into a variable that is never reassigned, because symbol is reassigned in the
        // loop and so cannot be captured by the lambdas below.
        String instrument = symbol;

        List<Map<String, Price>> heard = Collections.synchronizedList(new ArrayList<>());
        // The subscriber both records the prices and completes await. The result of
        // subscribePrices is therefore the first notification, and it is also counted in heard.
        Map<String, Price> first = await(h -> client.subscribePrices("rates", symbols, V20_ACCOUNT,
                new TradeFacade.Callback<Map<String, Price>>() {
                    @Override
                    public void onSuccess(Map<String, Price> prices) {
                        heard.add(prices);
                        h.onSuccess(prices);
                    }

                    @Override
                    public void onError(Exception error) {
                        h.onError(error);
                    }
                }));
        Price fetched = first.get(instrument);
        assertEquals(instrument, fetched.getInstrumentName());
        // Baseline for the assertions below: only notifications received after this point count.
        int heardAfterSubscribe = heard.size();

        // 500 ms later the price is still fresh: the same cached object, no fetch, no notification.
        now += 500;
        Map<String, Price> cached = await(h -> client.getPrices(symbols, RequestType.STANDARD, V20_ACCOUNT, h));
        assertSame(fetched, cached.get(instrument));
        assertEquals(heardAfterSubscribe, heard.size());

        // One more millisecond and it is stale: fetched again, and the subscriber hears of it.
        now += 1;
        Map<String, Price> refetched = await(h -> client.getPrices(symbols, RequestType.STANDARD, V20_ACCOUNT, h));
        // A different object proves a real fetch happened. An age of exactly 500 ms still counted
        // as fresh, and 501 ms did not.
        assertNotSame(fetched, refetched.get(instrument));
        assertEquals(instrument, refetched.get(instrument).getInstrumentName());
        assertTrue("the subscription is notified of the new fetch", heard.size() > heardAfterSubscribe);
        // The cache now holds the newly fetched object, not the old one.
        assertSame(refetched.get(instrument), client.getCachedPrice(instrument, V20_ACCOUNT));
    }

    @Test
    public void pollerRefetchesStalePricesForItsSubscribers() throws Exception {
        Map<String, Instrument> instruments = await(h -> client.getInstruments(V20_ACCOUNT, h));
        String symbol = null;
        for (String name : instruments.keySet()) {
            if (symbol == null && name.matches("[A-Z]+[/_]USD")) {
                symbol = name;
            }
        }
        List<String> symbols = new ArrayList<>(Collections.singletonList(symbol));
        List<Map<String, Price>> heard = Collections.synchronizedList(new ArrayList<>());
        TradeFacade.Callback<Map<String, Price>> subscriber = new TradeFacade.Callback<Map<String, Price>>() {
            @Override
            public void onSuccess(Map<String, Price> prices) {
                heard.add(prices);
            }

            @Override
            public void onError(Exception error) {
            }
        };
        // Filling the cache first means the poller starts with a price that is still fresh at the
        // current clock value.
        Map<String, Price> initial = await(h -> client.getPrices(symbols, RequestType.STANDARD, V20_ACCOUNT, h));
        assertTrue(initial.containsKey(symbol));
        client.subscribePrices("rates", symbols, V20_ACCOUNT, subscriber);
        // Drops whatever subscribing delivered, so only notifications triggered by the poller are
        // counted.
        heard.clear();

        PollingManager poller = new PollingManager(client);
        poller.registerPrices("rates", symbols, V20_ACCOUNT);
        poller.start();
        try {
            // The cached price is fresh: the poller's ticks answer from the cache, nobody is told.
            waitFor(() -> false, 1500);
            assertTrue(heard.isEmpty());
            // Once it is stale the next tick fetches it, and the subscription hears of it.
            now += 501;
            // waitFor returns quietly if the time runs out. In that case the get(0) on the next
            // line throws and fails the test.
            waitFor(() -> !heard.isEmpty(), 5000);
            assertTrue(heard.get(0).containsKey(symbol));
        } finally {
            // Stopping the poller in finally ends its ticks even when an assertion above has
            // thrown.
            poller.stop();
        }
    }

    @Test
    public void closedTradeLeavesTheCacheAndSubscribersAreTold() throws Exception {
        Map<String, Instrument> instruments = await(h -> client.getInstruments(V20_ACCOUNT, h));
        String symbol = null;
        for (String name : instruments.keySet()) {
            if (symbol == null && name.matches("[A-Z]+[/_]USD")) {
                symbol = name;
            }
        }
        String instrument = symbol;
        MarketOrderFill opened = await(h -> client.openTrade(instrument, V20_ACCOUNT, TradingSide.BUY, 100.0, null, null, h));
        // The id of the opened trade is the key looked up in the trade list, in the cache, and in
        // the notification after closing.
        long tradeId = opened.getTradeId();

        List<TradeList<Trade>> heard = Collections.synchronizedList(new ArrayList<>());
        TradeList<Trade> trades = await(h -> client.subscribeTrades("trades", V20_ACCOUNT, new TradeFacade.Callback<TradeList<Trade>>() {
            @Override
            public void onSuccess(TradeList<Trade> list) {
                heard.add(list);
                h.onSuccess(list);
            }

            @Override
            public void onError(Exception error) {
                h.onError(error);
            }
        }));
        assertEquals(instrument, trades.get(tradeId).getInstrument());
        // Clears the subscription's first delivery so that heard counts only what closeTrade
        // triggers.
        heard.clear();

        CloseTradeResponse closed = await(h -> client.closeTrade(tradeId, null, V20_ACCOUNT, h));
        assertEquals(tradeId, closed.getId());
        assertEquals(null, client.getCachedTrades(V20_ACCOUNT).get(tradeId));
        // Closing produces exactly one notification, and neither that list nor the cache still
        // holds the trade.
        assertEquals(1, heard.size());
        assertEquals(null, heard.get(0).get(tradeId));
    }

    /** Runs the main looper until the condition holds or the time is up. */
    private static void waitFor(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // idle runs the tasks already queued on the main looper. The sleep lets background
            // threads progress between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Signs the seed user in on the stand-in server and returns the session token. */
    private static String login(String baseUrl) throws Exception {
        // A POST with the credentials in the query string. The JSON body is read as UTF-8 and its
        // session_token field is returned.
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/user/login.json?username=demo&password=demo1234").openConnection();
        connection.setRequestMethod("POST");
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("session_token");
        }
    }

    /**
     * Unlike java.util.function.Consumer, run may throw checked exceptions, so each lambda can
     * call the client directly.
     */
    private interface Call<T> {
        void run(TradeFacade.Callback<T> handler) throws Exception;
    }

    /** Runs the call and the main looper (where Volley delivers) until the answer arrives. */
    private static <T> T await(Call<T> call) throws Exception {
        // The type is Object so that a null success can be stored as a placeholder object, which
        // still ends the wait loop.
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        call.run(new TradeFacade.Callback<T>() {
            @Override
            public void onSuccess(T value) {
                // compareAndSet keeps only the first answer. A second onSuccess or onError is
                // ignored.
                result.compareAndSet(null, value == null ? new Object() : value);
            }

            @Override
            public void onError(Exception e) {
                error.compareAndSet(null, e);
            }
        });
        long deadline = System.currentTimeMillis() + 15000;
        while (result.get() == null && error.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // An error is checked before the result. If both arrived, the call is reported as failed.
        if (error.get() != null) {
            throw new AssertionError("request failed: " + error.get(), error.get());
        }
        if (result.get() == null) {
            fail("no answer within 15 s");
        }
        // Unchecked because of erasure. The stored value came from onSuccess(T), unless it was the
        // placeholder for a null result.
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }
}
