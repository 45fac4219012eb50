package com.solnofen.fxtrade.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.solnofen.fxtrade.sdk.ServerCalls.await;
import static com.solnofen.fxtrade.sdk.ServerCalls.awaitError;

import android.content.Context;
import android.util.LongSparseArray;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;

import com.solnofen.fxtrade.EndpointOverride;
import com.solnofen.fxtrade.sdk.network.legacy.LegacyNetworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.TradingServer;

/**
 * The app's own FxClient against the stand-in trading server, pointed at it through the app's own
 * endpoint override files: log in, list instruments and prices, open a market order, see the
 * trade, modify and close it, read the transactions; a refused request comes back as the mapped
 * FxClientError.
 */
@RunWith(RobolectricTestRunner.class)
public class FxClientEndToEndTest {

    /** The seed user's legacy account: every request of the legacy manager maps refusals. */
    private static final String ACCOUNT = "7000001";
    /**
     * The instrument key used both to look up instruments and prices and as the instrument of the
     * trades opened.
     */
    private static final String SYMBOL = "EUR/USD";

    private TradingServer server;
    private FxClient client;

    @Before
    public void setUp() throws Exception {
        // Port 0 leaves the choice of a free port to the server; baseUrl() carries the port it
        // took.
        server = TradingServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        EndpointOverride.createLegacyOverride(context, "practice", server.baseUrl());
        EndpointOverride.createNormalOverride(context, "practice", server.baseUrl());
        client = loggedInClient();
    }

    /**
     * Each call makes a new client with its own session; tradeLifecycle uses a second one to read
     * the server's state instead of the first client's cache.
     */
    private FxClient loggedInClient() throws Exception {
        FxClient fx = new FxClient(RuntimeEnvironment.getApplication(), "test-client", 0);
        // await fails the test with an AssertionError if login answers with an error.
        Session session = await(h -> fx.login("demo", "demo1234", h));
        assertNotNull(session.sessionToken());
        return fx;
    }

    @After
    public void tearDown() {
        // If the server did not start, the field is still null, and tearDown then stops nothing.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void legacyTradeLifecycle() throws Exception {
        // The trade's id is matched against each history transaction's id or tradeLink: the open
        // is the transaction carrying the trade's own id, and the modify and close are found among
        // those linked to it.
        long id = tradeLifecycle(ACCOUNT);
        LongSparseArray<Transaction> history = history(ACCOUNT);
        boolean sawOpen = false, sawUpdate = false, sawClose = false;
        for (int i = 0; i < history.size(); i++) {
            Transaction t = history.valueAt(i);
            if (t.tradeLink() == id || t.id() == id) {
                sawOpen |= t.id() == id;
                sawUpdate |= t.type() == TransactionType.TRADE_UPDATE;
                sawClose |= t.type() == TransactionType.TRADE_CLOSE;
            }
        }
        assertTrue("open in history", sawOpen);
        assertTrue("modify in history", sawUpdate);
        assertTrue("close in history", sawClose);
    }

    private LongSparseArray<Transaction> history(String account) throws Exception {
        // The watch's first answer is the history; the watch tagged "test" is cleared right after,
        // so no watch outlives the read.
        LongSparseArray<Transaction> history = await(h -> client.watchTransactionHistory("test", account, h));
        client.clearTransactionHistoryWatch("test");
        return history;
    }

    /** Lists instruments and prices, opens, sees, modifies and closes a trade; returns its id. */
    private long tradeLifecycle(String account) throws Exception {
        Map<String, Instrument> instruments = await(h -> client.getInstruments(account, h));
        Instrument eurUsd = instruments.get(SYMBOL);
        assertNotNull(eurUsd);

        Map<String, Price> prices = await(h -> client.getPrices(Collections.singletonList(SYMBOL), account, h));
        Price price = prices.get(SYMBOL);
        assertNotNull(price);
        // A valid quote must have its ask strictly above its bid.
        assertTrue(price.getAskPrice().compareTo(price.getBidPrice()) > 0);

        // openTrade returns a request that is configured with the side and sent by execute(); the
        // handler h answers once.
        OpenTradeResponse opened = await(h -> client.openTrade(SYMBOL, 1000, account, h).side(TradingSide.BUY).execute());
        assertEquals(SYMBOL, opened.getSymbol());
        assertEquals(TradingSide.BUY, opened.getSide());
        assertEquals(1000.0, opened.getUnits(), 0.0);

        LongSparseArray<Trade> trades = await(h -> client.getOpenTrades(account, h));
        Trade trade = trades.get(opened.getId());
        assertNotNull("opened trade is listed", trade);
        assertEquals(SYMBOL, trade.getInstrument());
        // As the listed Trade reports them, getPrice equals the 1000 units ordered and getAmount
        // equals the open's fill price, compared with compareTo so scale does not matter.
        assertEquals(1000.0, trade.getPrice(), 0.0);
        assertEquals(0, opened.getPrice().compareTo(trade.getAmount()));

        // For example, a fill at 1.10035 gives 1.09035, which HALF_EVEN rounds at scale 4 to
        // 1.0904 because the kept digit 3 is odd.
        BigDecimal stopLoss = opened.getPrice().subtract(new BigDecimal("0.0100")).setScale(4, RoundingMode.HALF_EVEN);
        await(h -> client.modifyTrade(account, trade, h).setStopLoss(stopLoss).execute());
        // The client's cache learns of the change by polling; a second client reads the server's trade.
        FxClient other = loggedInClient();
        Trade afterModify = ServerCalls.<LongSparseArray<Trade>>await(h -> other.getOpenTrades(account, h)).get(opened.getId());
        // compareTo ignores scale, so a stop returned as 1.09030 still matches 1.0903.
        assertEquals(0, stopLoss.compareTo(afterModify.getStopLoss().getPrice()));

        CloseTradeResponse closed = await(h -> client.closeTrade(opened.getId(), account, h));
        assertEquals(opened.getId(), closed.getId());
        // Once the trade is closed, its id is absent from the open trades and get returns null.
        assertNull(ServerCalls.<LongSparseArray<Trade>>await(h -> client.getOpenTrades(account, h)).get(opened.getId()));

        return opened.getId();
    }

    @Test
    public void sessionTokenLoginAnswersOnce() throws Exception {
        // Success and error both increment the counter, so the test checks only how many answers
        // arrive, not which kind.
        AtomicInteger answers = new AtomicInteger();
        new FxClient(RuntimeEnvironment.getApplication(), "test-client", 0).loginWithSessionToken("token", "demo",
                new FxClient.CompletionHandler<Session>() {
                    @Override public void onSuccess(Session session) { answers.incrementAndGet(); }
                    @Override public void onError(Exception error) { answers.incrementAndGet(); }
                });
        // The count is read with no looper run, so the single answer must come before
        // loginWithSessionToken returns.
        assertEquals(1, answers.get());
    }

    @Test
    public void legacyHistoryPollAfterAQuietPollBringsOnlyNewTransactions() throws Exception {
        // The open trade gives the account at least one transaction for the first poll to return.
        await(h -> client.openTrade(SYMBOL, 1000, ACCOUNT, h).side(TradingSide.BUY).execute());
        // A separate legacy manager with its own login and a null stack has its own poll state,
        // apart from the shared client.
        LegacyNetworkManager legacy = new LegacyNetworkManager(RuntimeEnvironment.getApplication(), "test-client", 0, null);
        ServerCalls.<Session>await(h -> legacy.login("demo", "demo1234", h));
        // The first poll returns the history, the second returns nothing new, and the third, after
        // that empty poll, must still return nothing rather than the whole history again.
        assertTrue(ServerCalls.<LongSparseArray<Transaction>>await(h -> legacy.pollTransactionHistory(ACCOUNT, h)).size() > 0);
        assertEquals(0, ServerCalls.<LongSparseArray<Transaction>>await(h -> legacy.pollTransactionHistory(ACCOUNT, h)).size());
        assertEquals("a quiet poll keeps the newest id seen", 0,
                ServerCalls.<LongSparseArray<Transaction>>await(h -> legacy.pollTransactionHistory(ACCOUNT, h)).size());
    }

    @Test
    public void legacyLoginKeepsThePasswordOutOfTheAddress() throws Exception {
        // The list is synchronized because Volley runs the stack's executeRequest on its network
        // threads, not on the test thread.
        List<String> urls = Collections.synchronizedList(new ArrayList<>());
        HurlStack stack = new HurlStack() {
            @Override
            public HttpResponse executeRequest(Request<?> request, Map<String, String> headers)
                    throws IOException, AuthFailureError {
                // Each request's full URL is recorded before super sends it, so any query string
                // is captured too.
                urls.add(request.getUrl());
                return super.executeRequest(request, headers);
            }
        };
        LegacyNetworkManager legacy = new LegacyNetworkManager(RuntimeEnvironment.getApplication(), "test-client", 0, stack);
        assertNotNull(ServerCalls.<Session>await(h -> legacy.login("demo", "demo1234", h)).sessionToken());
        // The failure message lists every URL seen, so a password that leaked into an address can
        // be read there.
        assertFalse(urls.toString(), urls.toString().contains("demo1234"));
    }

    @Test
    public void legacyTradeKeepsItsTrailingStopOfTwelveAndAHalfPips() throws Exception {
        // A BUY trade opened with a trailing stop distance of 12.5 pips.
        OpenTradeResponse opened = await(h -> client.openTrade(SYMBOL, 1000, ACCOUNT, h).side(TradingSide.BUY)
                .trailingStop(new BigDecimal("12.5")).execute());
        Trade trade = ServerCalls.<LongSparseArray<Trade>>await(h -> client.getOpenTrades(ACCOUNT, h)).get(opened.getId());
        BigDecimal pips = trade.getTrailingStop().getDistancePips();
        // compareTo accepts 12.5 at any scale, such as 12.50; the message shows the distance
        // actually returned.
        assertEquals(String.valueOf(pips), 0, new BigDecimal("12.5").compareTo(pips));
    }

    @Test
    public void positionValuedWithoutItsQuoteHomePriceIsAnError() throws Exception {
        // EUR/GBP is used so that valuing the position in the account's USD needs a second,
        // GBP/USD price.
        await(h -> client.openTrade("EUR/GBP", 1000, ACCOUNT, h).side(TradingSide.BUY).execute());
        // This request caches only EUR/GBP's price, so the conversion price stays absent from the
        // cache.
        ServerCalls.<Map<String, Price>>await(h -> client.getPrices(Collections.singletonList("EUR/GBP"), ACCOUNT, h));
        Position position = ServerCalls.<Map<String, Position>>await(h -> client.getPositions(ACCOUNT, h)).get("EUR/GBP");
        // From the cached prices alone: EUR/GBP's is there, the GBP/USD price that converts it to USD is not.
        assertNotNull(awaitError((ServerCalls.Call<BigDecimal>) h -> client.getProfitLossForPosition(ACCOUNT, position, RequestType.CACHE, h)));
    }

    @Test
    public void zeroUnitsIsRefusedAsInvalidArgument() throws Exception {
        // Zero units must be refused before any trade is opened; the message names whatever error
        // came back instead.
        Exception error = awaitError(h -> client.openTrade(SYMBOL, 0, ACCOUNT, h).side(TradingSide.BUY).execute());
        assertTrue(String.valueOf(error), error instanceof FxClientError);
        assertEquals(FxClientError.ErrorCode.INVALID_ARGUMENT, ((FxClientError) error).getCode());
    }
}
