/*
 * Checks request coalescing in the v20 network by counting the requests whose path ends in
 * /pricing. The counting is done by an OkHttp interceptor. The holder comes from
 * NetworkHolderTest.holder with a NetworkStack over that counting client, so every v20 request
 * passes the counter. One test has two identical requests share a single call and receive the same
 * list instance, then shows that a later request is sent again. The other shows that a caller who
 * joined is still answered when the first caller's onSuccess throws.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;


import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.ServerCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import stubs.server.TradingServer;

/**
 * The coalescing rule of NetworkHolder's v20 network, against the stand-in server: two identical
 * price requests in flight make one network call and both callers are answered; once answered,
 * the next request goes out again.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestCoalescingNetworkManagerTest {

    private TradingServer server;
    /**
     * JUnit builds a new instance per test, so each test counts from zero. The counter is atomic
     * because the interceptor runs on OkHttp's call thread while the test reads it on its own.
     */
    private final AtomicInteger pricingCalls = new AtomicInteger();
    private ApiService v20;

    @Before
    public void setUp() throws Exception {
        server = TradingServer.start(0);
        OkHttpClient counting = new OkHttpClient.Builder().addInterceptor(chain -> {
            // Only the path suffix is matched, so query parameters make no difference and other
            // endpoints are never counted.
            if (chain.request().url().encodedPath().endsWith("/pricing")) {
                pricingCalls.incrementAndGet();
            }
            // The request goes on unchanged; the interceptor only counts.
            return chain.proceed(chain.request());
        }).build();
        v20 = NetworkHolderTest.holder(server, new NetworkStack(counting)).getV20Network();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void identicalPriceRequestsInFlightShareOneCall() throws Exception {
        AtomicReference<List<Price>> first = new AtomicReference<>();
        AtomicReference<List<Price>> second = new AtomicReference<>();
        // Answers are delivered on the main looper, which does not run until waitUntil: the second
        // request is made while the first is still in flight. [A, A] has the same key as [A].
        v20.fetchPrices(Collections.singletonList("EUR/USD"), NetworkHolderTest.V20_ACCOUNT, callback(first));
        v20.fetchPrices(Arrays.asList("EUR/USD", "EUR/USD"), NetworkHolderTest.V20_ACCOUNT, callback(second));
        // Both callers must be answered before the count is read; otherwise a late second call
        // could be missed.
        ServerCalls.waitUntil(() -> first.get() != null && second.get() != null, 15000);

        assertEquals(1, pricingCalls.get());
        // assertSame, not assertEquals: both callers get the very same list object, so one
        // response was handed to both.
        assertSame(first.get(), second.get());
        assertEquals("EUR/USD", first.get().get(0).getInstrumentName());

        AtomicReference<List<Price>> third = new AtomicReference<>();
        // Sent only after both earlier callers were answered. The count rising to 2 shows the
        // finished request is no longer there to join.
        v20.fetchPrices(Collections.singletonList("EUR/USD"), NetworkHolderTest.V20_ACCOUNT, callback(third));
        ServerCalls.waitUntil(() -> third.get() != null, 15000);
        assertEquals("an answered request is not joined again", 2, pricingCalls.get());
    }

    @Test
    public void aJoinedCallerIsAnsweredWhenAnEarlierCallerThrows() throws Exception {
        AtomicReference<List<Price>> second = new AtomicReference<>();
        v20.fetchPrices(Collections.singletonList("EUR/USD"), NetworkHolderTest.V20_ACCOUNT, new TradeFacade.Callback<List<Price>>() {
            @Override
            public void onSuccess(List<Price> prices) {
                // Throwing from the first caller's success callback. The test passes only if this
                // does not stop delivery to the caller who joined.
                throw new IllegalStateException("the first caller's own failure");
            }

            @Override
            public void onError(Exception error) {
            }
        });
        // Same instrument and account while the first request is in flight, so it joins that
        // request.
        v20.fetchPrices(Collections.singletonList("EUR/USD"), NetworkHolderTest.V20_ACCOUNT, callback(second));
        ServerCalls.waitUntil(() -> second.get() != null, 15000);
        // Still one call: the second caller got the shared answer rather than a second request.
        assertEquals(1, pricingCalls.get());
    }

    private static TradeFacade.Callback<List<Price>> callback(AtomicReference<List<Price>> into) {
        return new TradeFacade.Callback<List<Price>>() {
            @Override
            public void onSuccess(List<Price> prices) {
                into.set(prices);
            }

            @Override
            public void onError(Exception error) {
                // This throws on whichever thread delivers the callback. The reference then stays
                // null, so the test's wait condition is never met.
                throw new AssertionError("request failed", error);
            }
        };
    }
}
