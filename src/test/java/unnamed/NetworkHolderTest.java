/*
 * Tests the NetworkHolder that holder() assembles against a TradingServer started fresh for each
 * test, through its v20 ApiService. The holder's session token comes from a real HTTP login, made
 * before the holder is built. One test polls trade history around opening and closing a trade and
 * checks what each poll reports. The other checks that a refused order arrives as an
 * FxClientError. The static helpers make callback calls blocking: run hands over a callback that
 * keeps the first answer, then waits up to 15 seconds. await and awaitError then treat that answer
 * as a value or a failure. RequestCoalescingNetworkManagerTest reuses holder and V20_ACCOUNT.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solnofen.fxtrade.sdk.CloseTradeResponse;
import com.solnofen.fxtrade.sdk.FxClientError;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradingSide;
import com.solnofen.fxtrade.sdk.ServerCalls;
import com.solnofen.fxtrade.sdk.session.SessionManager;

import org.json.JSONObject;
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
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stubs.server.TradingServer;

/**
 * NetworkHolder as MainApplication builds it, against the stand-in trading server: the v20 network's
 * trade polls (request coalescing over LimboV20NetworkManager) report a trade opened and closed; a
 * refused request comes back as the FxClientError that ApiClient maps.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkHolderTest {

    /**
     * Package-visible so RequestCoalescingNetworkManagerTest queries the same account as these
     * tests.
     */
    static final String V20_ACCOUNT = "101-004-1000001-001";
    static final String SYMBOL = "EUR/USD";

    private TradingServer server;
    private NetworkHolder holder;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed, and every URL below is read back from server.baseUrl(), so the test
        // fixes no port itself.
        server = TradingServer.start(0);
        // A new holder for each test, over a default NetworkStack.
        // RequestCoalescingNetworkManagerTest passes its own stack to the same helper.
        holder = holder(server, new NetworkStack());
    }

    @After
    public void tearDown() {
        // JUnit 4 runs @After methods even when @Before throws, so server can still be null here
        // if start failed.
        if (server != null) {
            server.stop();
        }
    }

    /** The holder MainApplication.createClients builds, pointed at the stand-in server. */
    static NetworkHolder holder(TradingServer server, NetworkStack stack) throws Exception {
        // The login happens once, before the holder exists. The SessionManager's supplier then
        // hands back this same token on every request.
        String token = login(server.baseUrl());
        SessionManager sessions = new SessionManager(() -> token);
        return new NetworkHolder.Builder(RuntimeEnvironment.getApplication(), sessions, 0, "test", false, stack)
                .setV20Url(server.baseUrl())
                .setV20Token(server.baseUrl())
                .setOpenUrl(server.baseUrl())
                .setLimboAuthToken("test-client")
                .setCandlesNetworkName("V20NetworkManager")
                .build();
    }

    @Test
    public void tradePollsReportOpenedAndClosedTrades() throws Exception {
        ApiService v20 = holder.getV20Network();
        PollResponse<Trade> first = await(h -> v20.fetchTradeHistory(V20_ACCOUNT, h));
        // This holds only if the first poll sets the baseline that later polls are compared
        // against, rather than listing existing trades as added.
        assertEquals("the first poll is a snapshot", 0, first.added().size());

        // The new trade's id is the key the next poll's added() and profitLosses() maps are
        // checked under.
        MarketOrderFill opened = await(h -> v20.openTrade(SYMBOL, V20_ACCOUNT, TradingSide.BUY, 50, null, null, h));
        PollResponse<Trade> second = await(h -> v20.fetchTradeHistory(V20_ACCOUNT, h));
        assertEquals(1, second.added().size());
        assertNotNull(second.added().get(opened.getTradeId()));
        assertNotNull("P/L of the open trade", second.profitLosses().get(opened.getTradeId()));

        Trade trade = second.added().get(opened.getTradeId());
        // closeTrade takes the Trade object as the poll returned it, not just its id.
        CloseTradeResponse closed = await(h -> v20.closeTrade(trade, V20_ACCOUNT, null, h));
        assertEquals(opened.getTradeId(), closed.getId());
        PollResponse<Trade> third = await(h -> v20.fetchTradeHistory(V20_ACCOUNT, h));
        // The poll after the close must list exactly the closed id as removed, and nothing as
        // newly added.
        assertEquals(Collections.singletonList(opened.getTradeId()), third.removedIds());
        assertEquals(0, third.added().size());
    }

    @Test
    public void refusedRequestIsMappedToFxClientError() throws Exception {
        // A zero-unit order is the refused request here. awaitError fails the test if the order
        // succeeds instead.
        Exception error = awaitError(h -> holder.getV20Network().openTrade(SYMBOL, V20_ACCOUNT, TradingSide.BUY, 0, null, null, h));
        assertTrue("an FxClientError, not " + error, error instanceof FxClientError);
        assertEquals(FxClientError.ErrorCode.INVALID_ARGUMENT, ((FxClientError) error).getCode());
    }

    // ------------------------------------------------------------------ helpers

    private static final Object NOTHING = new Object();

    /**
     * Blocks on run and returns the success value. An Exception delivered to onError becomes an
     * AssertionError that wraps it. A success value that is itself an Exception would be treated
     * the same way.
     */
    static <T> T await(Consumer<TradeFacade.Callback<T>> call) throws Exception {
        Object result = run(call);
        if (result instanceof Exception) {
            throw new AssertionError("request failed: " + result, (Exception) result);
        }
        // The cast is unchecked because of erasure. A wrong type surfaces as a ClassCastException
        // where the caller uses the value, not here.
        @SuppressWarnings("unchecked") T value = (T) result;
        return value;
    }

    @SuppressWarnings("rawtypes")
    static Exception awaitError(Consumer<TradeFacade.Callback> call) throws Exception {
        Object result = run(call);
        if (!(result instanceof Exception)) {
            // fail throws AssertionError, so the cast below is reached only when an Exception came
            // back.
            fail("expected an error, got " + result);
        }
        return (Exception) result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object run(Consumer call) throws Exception {
        // NOTHING marks "no answer yet", so a success that delivers null still counts as an answer
        // and ends the wait.
        AtomicReference<Object> result = new AtomicReference<>(NOTHING);
        call.accept(new TradeFacade.Callback<Object>() {
            @Override
            public void onSuccess(Object response) {
                // compareAndSet keeps only the first answer. A later onSuccess or onError cannot
                // overwrite it.
                result.compareAndSet(NOTHING, response);
            }

            @Override
            public void onError(Exception error) {
                result.compareAndSet(NOTHING, error);
            }
        });
        // Waits at most 15000 ms for either callback to have stored something.
        ServerCalls.waitUntil(() -> result.get() != NOTHING, 15000);
        return result.get();
    }

    /** Signs the seed user in on the stand-in server and returns the session token. */
    static String login(String baseUrl) throws Exception {
        // The credentials travel in the query string. The POST is sent with no body.
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/v1/user/login.json?username=demo&password=demo1234").openConnection();
        connection.setRequestMethod("POST");
        try (InputStream in = connection.getInputStream()) {
            // HttpURLConnection throws an IOException from getInputStream for an error status.
            // Otherwise the whole body is read as UTF-8 JSON and its session_token field is
            // returned.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("session_token");
        }
    }
}
