package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solnofen.fxtrade.EndpointOverride;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.PriceRung;
import com.solnofen.fxtrade.sdk.ServerCalls;
import com.solnofen.fxtrade.sdk.Session;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradingSide;
import com.solnofen.fxtrade.sdk.session.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stubs.server.TradingServer;

/**
 * TradeFacade built as MainApplication.createClients builds it (NetworkHolder.Builder over the
 * signed-in session) against the stand-in trading server: the user's accounts resolve, and a
 * market order opens a trade that the account's trade list then holds.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeFacadeTest {

    private static final String V20_ACCOUNT = "101-004-1000001-001";

    private TradingServer server;
    private TradeFacade facade;

    @Before
    public void setUp() throws Exception {
        server = TradingServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        EndpointOverride.createLegacyOverride(context, "practice", server.baseUrl());
        EndpointOverride.createNormalOverride(context, "practice", server.baseUrl());
        FxClient fx = new FxClient(context, "test-client", 0);
        Session session = ServerCalls.await(h -> fx.login("demo", "demo1234", h));
        String token = session.sessionToken();
        NetworkHolder.Builder builder = new NetworkHolder.Builder(context, new SessionManager(() -> token),
                0, "1.0", false, new NetworkStack());
        builder.setV20Url(server.baseUrl())
                .setV20Token(server.baseUrl())
                .setOpenUrl(server.baseUrl())
                .setLimboAuthToken("test-client")
                .setCandlesNetworkName("V20NetworkManager");
        facade = new TradeFacade(builder.build());
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void accountsResolveAndMarketOrderOpensTrade() throws Exception {
        List<FxAccount> accounts = ServerCalls.awaitFacade(facade::fetchAccounts);
        FxAccount account = null;
        for (FxAccount a : accounts) {
            if (V20_ACCOUNT.equals(a.accountId())) {
                account = a;
            }
        }
        assertNotNull("v20 account listed: " + accounts, account);

        final FxAccount buyer = account;
        OpenTradeResult result = ServerCalls.awaitFacade(cb -> facade.placeMarketOrder(buyer, "EUR_USD", 1000, TradingSide.BUY, null, null, cb));
        assertTrue(result.getTradeId() > 0);
        assertEquals(1000.0, result.getUnits(), 0.0);

        TradeList<Trade> trades = ServerCalls.awaitFacade(cb -> facade.api.getTrades(buyer.accountId(), cb));
        assertNotNull("opened trade listed", trades.get(result.getTradeId()));
    }

    @Test
    public void profitTakesTheSidesPriceAndTheRateBySign() {
        Price price = new Price("EUR/USD", 0L,
                Collections.singletonList(new PriceRung(new BigDecimal("1.1050"), 1000000L)),
                Collections.singletonList(new PriceRung(new BigDecimal("1.1060"), 1000000L)),
                new BigDecimal("1.1050"), new BigDecimal("1.1060"), new BigDecimal("0.9"), new BigDecimal("1.1"), true);
        // BUY closes at the bid: (1.1050 - 1.1000) x 1000 = 5, a gain, at the home-conversion ask 1.1.
        Position buy = new Position("EUR/USD", TradingSide.BUY, 1000, new BigDecimal("1.1000"));
        assertEquals(0, new BigDecimal("5.5").compareTo(TradeFacade.orderProfit(buy, price)));
        // SELL closes at the ask: -(1.1060 - 1.1000) x 1000 = -6, a loss, at the home-conversion bid 0.9.
        Position sell = new Position("EUR/USD", TradingSide.SELL, 1000, new BigDecimal("1.1000"));
        assertEquals(0, new BigDecimal("-5.4").compareTo(TradeFacade.orderProfit(sell, price)));
    }

    @Test
    public void tradeChangeWithNothingSetIsRefusedLocally() {
        AtomicReference<Exception> error = new AtomicReference<>();
        TradeModification nothing = facade.newCloseTradeRequest(null, null, new TradeFacade.Callback<Object>() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onError(Exception exc) {
                error.set(exc);
            }
        });
        nothing.submit();
        assertEquals("Invalid Parameters - nothing to modify", error.get().getMessage());
    }
}
