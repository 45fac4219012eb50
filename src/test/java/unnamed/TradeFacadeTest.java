/*
 * Tests three TradeFacade behaviours. The first is orderProfit, computed from a hand-built Price
 * with no server involved. The second is a close request built with both values null, which must
 * report its error through the callback on submit. The third is the fill price placeMarketOrder
 * reports for each side. The ServerCalls.StandIn rule supplies a server for each test, and setUp
 * builds the default facade from it. The market-order test builds its own facade over an OkHttp
 * client that rewrites /orders responses to carry a fullPrice quote.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.PriceRung;
import com.solnofen.fxtrade.sdk.ServerCalls;
import com.solnofen.fxtrade.sdk.TradingSide;
import com.solnofen.fxtrade.sdk.session.SessionManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * TradeFacade built as MainApplication.createClients builds it (NetworkHolder.Builder over the
 * signed-in session) against the stand-in trading server: a position's profit by side, a trade
 * change with nothing set refused before any request, and a market order's price by side.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeFacadeTest {

    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();
    private TradeFacade facade;

    @Before
    public void setUp() throws Exception {
        facade = ServerCalls.facade(standIn.server);
    }

    @Test
    public void profitTakesTheSidesPriceAndTheRateBySign() {
        Price price = new Price("EUR/USD", 0L,
                Collections.singletonList(new PriceRung(new BigDecimal("1.1050"), 1000000L)),
                Collections.singletonList(new PriceRung(new BigDecimal("1.1060"), 1000000L)),
                new BigDecimal("1.1050"), new BigDecimal("1.1060"), new BigDecimal("0.9"), new BigDecimal("1.1"), true);
        // BUY closes at the bid: (1.1050 - 1.1000) x 1000 = 5, a gain, at the home-conversion ask 1.1.
        Position buy = new Position("EUR/USD", TradingSide.BUY, 1000, new BigDecimal("1.1000"));
        // The gain of 5 converts at 1.1: 5 x 1.1 = 5.5. compareTo is used because
        // BigDecimal.equals also compares scale, so 5.5 and 5.50 would differ.
        assertEquals(0, new BigDecimal("5.5").compareTo(TradeFacade.orderProfit(buy, price)));
        // SELL closes at the ask: -(1.1060 - 1.1000) x 1000 = -6, a loss, at the home-conversion bid 0.9.
        Position sell = new Position("EUR/USD", TradingSide.SELL, 1000, new BigDecimal("1.1000"));
        // The loss of -6 converts at 0.9: -6 x 0.9 = -5.4.
        assertEquals(0, new BigDecimal("-5.4").compareTo(TradeFacade.orderProfit(sell, price)));
    }

    @Test
    public void tradeChangeWithNothingSetIsRefusedLocally() {
        AtomicReference<Exception> error = new AtomicReference<>();
        TradeModification nothing = facade.newCloseTradeRequest(null, null, new TradeFacade.Callback<Object>() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onError(Exception exc) {
                error.set(exc);
            }
        });
        // The error is read right after submit with no wait, so the refusal must reach the
        // callback on this thread before submit returns.
        nothing.submit();
        assertEquals("Invalid Parameters - nothing to modify", error.get().getMessage());
    }

    @Test
    public void marketOrderReportsTheAskForABuyAndTheBidForASell() throws Exception {
        // The fill as the v20 API sends it, with the quote it filled against: bid 1.1000, ask 1.1002.
        OkHttpClient withQuote = new OkHttpClient.Builder().addInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            // Responses from any other path pass through untouched.
            if (!chain.request().url().encodedPath().endsWith("/orders")) {
                return response;
            }
            // body().string() consumes the stream, so a new body has to be built. The replace puts
            // fullPrice first inside orderFillTransaction. If the server wrote that key with
            // different spacing, nothing would match and the body would pass through unchanged.
            String body = response.body().string().replace("\"orderFillTransaction\":{", "\"orderFillTransaction\":{"
                    + "\"fullPrice\":{\"bids\":[{\"price\":\"1.1000\"}],\"asks\":[{\"price\":\"1.1002\"}]},");
            // The rebuilt body keeps the original content type.
            return response.newBuilder().body(ResponseBody.create(body, response.body().contentType())).build();
        }).build();
        // This test builds its own facade, so it signs in again to get a token for its
        // SessionManager.
        String token = ServerCalls.signIn(standIn.server);
        NetworkHolder.Builder builder = new NetworkHolder.Builder(RuntimeEnvironment.getApplication(),
                new SessionManager(() -> token), 0, "1.0", false, new NetworkStack(withQuote));
        builder.setV20Url(standIn.server.baseUrl()).setV20Token(standIn.server.baseUrl()).setOpenUrl(standIn.server.baseUrl())
                .setLimboAuthToken("test-client").setCandlesNetworkName("V20NetworkManager");
        // Same builder chain as NetworkHolderTest.holder, but over the quote-adding client.
        TradeFacade quoted = new TradeFacade(builder.build());
        FxAccount account = ServerCalls.account(quoted, "101-004-1000001-001");
        OpenTradeResult buy = ServerCalls.awaitFacade(cb -> quoted.placeMarketOrder(account, "EUR_USD", 1000, TradingSide.BUY, null, null, cb));
        // A BUY reports the ask, 1.1002. A delta of 0 demands exact double equality, which holds
        // when the price is parsed from the same decimal text as the literal.
        assertEquals(1.1002, buy.getPrice(), 0);
        OpenTradeResult sell = ServerCalls.awaitFacade(cb -> quoted.placeMarketOrder(account, "EUR_USD", 1000, TradingSide.SELL, null, null, cb));
        // A SELL reports the bid, 1.1000.
        assertEquals(1.1000, sell.getPrice(), 0);
    }
}
