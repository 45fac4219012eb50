/*
 * Checks that FxClient's polling brings a watcher news of a trade change that another client made.
 * A local TradingServer serves both endpoint kinds, and each test logs in fresh clients against
 * it. The watcher opens a SELL trade of 2000 units, registers watchOpenTrades with a handler that
 * keeps the latest map, and starts its service. A second client then sets a take profit 0.0200
 * below the open price. The watcher makes no call of its own, so only its polling can bring the
 * change into seen; tearDown stops that service before stopping the server.
 */
package com.solnofen.fxtrade.sdk.polling;

import static com.solnofen.fxtrade.sdk.ServerCalls.await;
import static com.solnofen.fxtrade.sdk.ServerCalls.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.LongSparseArray;

import com.solnofen.fxtrade.EndpointOverride;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.OpenTradeResponse;
import com.solnofen.fxtrade.sdk.ServerCalls;
import com.solnofen.fxtrade.sdk.Session;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradingSide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.TradingServer;

/**
 * The FxClient's polling: a watcher of open trades learns of a change made by another client to
 * the server's trade, with no call of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class SimplePollingManagerTest {

    /**
     * Both clients trade on this one account.
     */
    private static final String ACCOUNT = "7000001";

    private TradingServer server;
    private FxClient watcher;

    @Before
    public void setUp() {
        server = TradingServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        EndpointOverride.createLegacyOverride(context, "practice", server.baseUrl());
        // Both the legacy and the normal endpoints are overridden, so either kind of request
        // reaches this server.
        EndpointOverride.createNormalOverride(context, "practice", server.baseUrl());
    }

    @After
    public void tearDown() {
        if (watcher != null) {
            // The watcher is null if the test failed before creating it, and its polling is
            // stopped before the server goes away.
            watcher.onServiceStop();
        }
        server.stop();
    }

    /**
     * Each call builds and logs in a separate client, so the two clients hold separate sessions.
     */
    private static FxClient loggedIn() throws Exception {
        FxClient fx = new FxClient(RuntimeEnvironment.getApplication(), "test-client", 0);
        ServerCalls.<Session>await(h -> fx.login("demo", "demo1234", h));
        return fx;
    }

    @Test
    public void watchedTradesFollowChangesMadeElsewhere() throws Exception {
        watcher = loggedIn();
        // execute() sends the order that openTrade built, with its side set to SELL.
        OpenTradeResponse opened = await(h -> watcher.openTrade("EUR/USD", 2000, ACCOUNT, h).side(TradingSide.SELL).execute());

        AtomicReference<LongSparseArray<Trade>> seen = new AtomicReference<>();
        watcher.watchOpenTrades("test", ACCOUNT, new FxClient.CompletionHandler<LongSparseArray<Trade>>() {
            @Override public void onSuccess(LongSparseArray<Trade> trades) {
                seen.set(trades);
            }
            // Errors are ignored: a failed poll leaves seen as it was, and waitUntil then runs
            // out.
            @Override public void onError(Exception error) {
            }
        });
        // Polling starts only after the watch is registered.
        watcher.onServiceStart();

        FxClient other = loggedIn();
        // The other client reads the trade from its own open trades, so modifyTrade gets a Trade
        // fetched by that client.
        Trade trade = openTrade(other, opened.getId());
        // A SELL take profit must be below the price; for example, an open price of 1.1000 gives
        // 1.0800 at scale 4.
        BigDecimal takeProfit = opened.getPrice().subtract(new BigDecimal("0.0200")).setScale(4, RoundingMode.HALF_EVEN);
        await(h -> other.modifyTrade(ACCOUNT, trade, h).setTakeProfit(takeProfit).execute());

        waitUntil(() -> {
            LongSparseArray<Trade> trades = seen.get();
            Trade t = trades == null ? null : trades.get(opened.getId());
            // compareTo is used instead of equals, so a scale difference such as 1.08 against
            // 1.0800 still matches.
            return t != null && t.hasTakeProfit() && t.getTakeProfit().compareTo(takeProfit) == 0;
        }, 20000);
        // getPrice still equals 2000.0, the amount passed to openTrade, so the modify changed only
        // the take profit.
        assertEquals(2000.0, seen.get().get(opened.getId()).getPrice(), 0.0);
    }

    private static Trade openTrade(FxClient client, long id) throws Exception {
        // The map is keyed by trade id, and get returns null for an id that is not open.
        LongSparseArray<Trade> trades = await(h -> client.getOpenTrades(ACCOUNT, h));
        return trades.get(id);
    }
}
