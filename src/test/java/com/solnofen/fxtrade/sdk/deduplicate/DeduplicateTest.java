/*
 * Checks that Deduplicate collapses overlapping requests into one network call. setUp logs in a
 * LegacyNetworkManager against a local TradingServer and wraps it in a dynamic Proxy. The proxy
 * counts each call by method name before forwarding it, and that proxy is what Deduplicate wraps.
 * Each test sends two requests without waiting, then checks that the counter shows a single
 * underlying call and that both handlers got the same object. A later awaited request must raise
 * the count to two. The calls map is shared between the proxy handler, which can run on any
 * thread, and count().
 */
package com.solnofen.fxtrade.sdk.deduplicate;

import static com.solnofen.fxtrade.sdk.ServerCalls.await;
import static com.solnofen.fxtrade.sdk.ServerCalls.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.solnofen.fxtrade.EndpointOverride;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.Position;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.ServerCalls;
import com.solnofen.fxtrade.sdk.Session;
import com.solnofen.fxtrade.sdk.network.FxNetworkManager;
import com.solnofen.fxtrade.sdk.network.legacy.LegacyNetworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.TradingServer;

/**
 * Deduplicate over the app's legacy network manager, against the stand-in server: requests that
 * overlap share one network call and every caller gets its answer; a request after the answer
 * makes a new call.
 */
@RunWith(RobolectricTestRunner.class)
public class DeduplicateTest {

    /**
     * Both requests of a pair use the same account, so only the instruments or the method could
     * set them apart.
     */
    private static final String ACCOUNT = "7000001";

    private TradingServer server;
    /**
     * The map is keyed by method name, and computeIfAbsent on a ConcurrentHashMap gives one
     * counter per name even when calls come from different threads.
     */
    private final Map<String, AtomicInteger> calls = new java.util.concurrent.ConcurrentHashMap<>();
    private Deduplicate dedup;

    @Before
    public void setUp() throws Exception {
        server = TradingServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        // The legacy practice endpoint is pointed at the local server before any manager is built
        // or logs in.
        EndpointOverride.createLegacyOverride(context, "practice", server.baseUrl());
        LegacyNetworkManager legacy = new LegacyNetworkManager(context, "test-client", 0, null);
        // The login goes to the real manager, not the proxy, so it never shows in the counts.
        ServerCalls.<Session>await(h -> legacy.login("demo", "demo1234", h));
        // Counts the calls that reach the network manager, then passes them on.
        FxNetworkManager counting = (FxNetworkManager) Proxy.newProxyInstance(
                FxNetworkManager.class.getClassLoader(), new Class<?>[]{FxNetworkManager.class},
                (proxy, method, args) -> {
                    // The call is counted before it is forwarded, so a call that then fails still
                    // counts.
                    calls.computeIfAbsent(method.getName(), k -> new AtomicInteger()).incrementAndGet();
                    try {
                        return method.invoke(legacy, args);
                    } catch (InvocationTargetException e) {
                        // Unwrapping means the caller sees the manager's own exception instead of
                        // the reflective wrapper.
                        throw e.getCause();
                    }
                });
        dedup = new Deduplicate(counting);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A method that was never called has no key yet, so this returns 0 rather than failing on
     * null.
     */
    private int count(String method) {
        AtomicInteger counter = calls.get(method);
        return counter == null ? 0 : counter.get();
    }

    @Test
    public void overlappingPriceRequestsShareOneCall() throws Exception {
        AtomicReference<List<Price>> first = new AtomicReference<>();
        AtomicReference<List<Price>> second = new AtomicReference<>();
        // This request is not awaited, so it is still pending when the second one is sent.
        dedup.getPrices(new ArrayList<>(Arrays.asList("USD/JPY", "EUR/USD")), ACCOUNT, handler(first));
        // Same instruments in another order: joins the pending call.
        dedup.getPrices(new ArrayList<>(Arrays.asList("EUR/USD", "USD/JPY")), ACCOUNT, handler(second));
        // Both handlers must have fired within the limit of 15000.
        waitUntil(() -> first.get() != null && second.get() != null, 15000);

        assertEquals(1, count("getPrices"));
        // assertSame proves the second caller was handed the first call's answer rather than a
        // copy from a call of its own.
        assertSame(first.get(), second.get());
        assertEquals(2, first.get().size());

        // Once answered, the next request goes to the network again.
        List<Price> third = await(h -> dedup.getPrices(new ArrayList<>(Arrays.asList("EUR/USD", "USD/JPY")), ACCOUNT, h));
        assertEquals(2, count("getPrices"));
        assertEquals(2, third.size());
    }

    @Test
    public void overlappingPositionRequestsShareOneCall() throws Exception {
        AtomicReference<Map<String, Position>> first = new AtomicReference<>();
        AtomicReference<Map<String, Position>> second = new AtomicReference<>();
        dedup.getPositions(ACCOUNT, handler(first));
        dedup.getPositions(ACCOUNT, handler(second));
        waitUntil(() -> first.get() != null && second.get() != null, 15000);

        assertEquals(1, count("getPositions"));
        assertSame(first.get(), second.get());

        // Both earlier requests have been answered here, so this one must go to the network again.
        ServerCalls.<Map<String, Position>>await(h -> dedup.getPositions(ACCOUNT, h));
        assertEquals(2, count("getPositions"));
    }

    /**
     * An error throws AssertionError, which leaves the reference null, so waitUntil never sees
     * both answers.
     */
    private static <T> FxClient.CompletionHandler<T> handler(AtomicReference<T> into) {
        return new FxClient.CompletionHandler<T>() {
            @Override public void onSuccess(T response) {
                into.set(response);
            }
            @Override public void onError(Exception error) {
                throw new AssertionError(error);
            }
        };
    }
}
