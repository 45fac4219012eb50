package com.solnofen.fxtrade.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solnofen.fxtrade.EndpointOverride;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.PriceSignal;
import com.solnofen.fxtrade.sdk.ServerCalls;
import com.solnofen.fxtrade.sdk.Session;
import com.solnofen.fxtrade.sdk.session.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.List;

import stubs.server.TradingServer;
import unnamed.ApiResponse;
import unnamed.NetworkHolder;
import unnamed.NetworkStack;
import unnamed.TradeFacade;

/**
 * J9 against the stand-in server, through the calls the alert screens make: PriceAlertFragment
 * creates a line alert (fetchTradeSignal), PriceAlertsFragment lists the account's alerts
 * (fetchTradeList) and deletes one (fetchHistory).
 */
@RunWith(RobolectricTestRunner.class)
public class PriceAlertsServerTest {

    private static final String V20_ACCOUNT = "101-004-1000001-001";

    private TradingServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void alertIsCreatedListedAndDeleted() throws Exception {
        server = TradingServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        EndpointOverride.createLegacyOverride(context, "practice", server.baseUrl());
        EndpointOverride.createNormalOverride(context, "practice", server.baseUrl());
        FxClient fx = new FxClient(context, "test-client", 0);
        Session session = ServerCalls.await(h -> fx.login("demo", "demo1234", h));
        String token = session.sessionToken();
        NetworkHolder.Builder builder = new NetworkHolder.Builder(context, new SessionManager(() -> token),
                0, "1.0", false, new NetworkStack());
        builder.setV20Url(server.baseUrl()).setV20Token(server.baseUrl()).setOpenUrl(server.baseUrl())
                .setLimboAuthToken("test-client").setCandlesNetworkName("V20NetworkManager");
        TradeFacade facade = new TradeFacade(builder.build());

        // As PriceAlertFragment builds it: the symbol as label, the typed price as the level.
        PriceSignal signal = new PriceSignal.Builder().withLabel("EUR/USD").withPrice(new BigDecimal("1.1"))
                .withObjectType(PriceSignal.SignalObjectType.LINE)
                .withLevel(System.currentTimeMillis(), new BigDecimal("1.2345"))
                .withLevel(PriceSignal.defaultKey, new BigDecimal("1.2345")).build();
        ApiResponse created = ServerCalls.awaitFacade(cb -> facade.fetchTradeSignal(V20_ACCOUNT, signal, cb));
        assertEquals("EUR/USD", created.getInstrument());

        List<ApiResponse> listed = ServerCalls.awaitFacade(cb -> facade.fetchTradeList("test#signals", V20_ACCOUNT, cb));
        assertEquals(1, listed.size());
        PriceSignal shown = (PriceSignal) listed.get(0);
        assertTrue(shown.isActive());
        assertEquals(0, new BigDecimal("1.2345").compareTo(shown.getLevels().get(PriceSignal.defaultKey)));

        List<ApiResponse> left = ServerCalls.awaitFacade(cb -> facade.fetchHistory(V20_ACCOUNT, created.getId(), cb));
        assertTrue(left.isEmpty());
    }
}
