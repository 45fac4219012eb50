package com.solnofen.fxtrade.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnofen.fxtrade.sdk.PriceSignal;
import com.solnofen.fxtrade.sdk.ServerCalls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

import unnamed.ApiResponse;
import unnamed.TradeFacade;

/**
 * J9 against the stand-in server, through the calls the alert screens make: PriceAlertFragment
 * creates a line alert (fetchTradeSignal), PriceAlertsFragment lists the account's alerts
 * (fetchTradeList) and deletes one (fetchHistory).
 */
@RunWith(RobolectricTestRunner.class)
public class PriceAlertsServerTest {

    private static final String V20_ACCOUNT = "101-004-1000001-001";

    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();

    @Test
    public void alertIsCreatedListedAndDeleted() throws Exception {
        TradeFacade facade = ServerCalls.facade(standIn.server);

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
