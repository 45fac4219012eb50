package com.solnofen.fxtrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.ServerCalls;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradingSide;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import unnamed.OrderRequest;
import unnamed.StateHolder;
import unnamed.TradeFacade;
import unnamed.TradeList;

/**
 * J4: the order tickets (TradeOrderStrategy family) refuse units below the instrument's minimum with
 * the ticket's own message. The ticket works for a TradingScreen as the chart and the rates list
 * are; here one on the user's v20 account, with no activity on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTicketsTest {

    private static final String V20_ACCOUNT = "101-004-1000001-001";

    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();
    private TradeFacade facade;
    private Screen screen;

    /** The screen a ticket works for: the account, instrument, side and price it reads. */
    static final class Screen implements TradingScreen {
        FxAccount account;
        Instrument instrument;
        Price price;
        TradingSide side = TradingSide.BUY;
        final List<Boolean> results = new ArrayList<>();

        @Override public Context getAppContext() { return RuntimeEnvironment.getApplication(); }
        @Override public FxAccount getAccount() { return account; }
        @Override public FragmentActivity getActivity() { return null; }
        @Override public Instrument getInstrument() { return instrument; }
        @Override public Price getPrice2() { return price; }
        @Override public TradingSide getTradingSide() { return side; }
        @Override public void clearPendingTrade() { }
        @Override public void finish() { }
        @Override public void reload() { }
        @Override public void showTradeDialog(String action, OpenTradeFragment.TradeType type, boolean succeeded, OrderRequest request) {
            results.add(succeeded);
        }
        @Override public TradeList<Trade> getTradeStream() { return new TradeList<>(); }
        @Override public boolean hasOpenTrade() { return false; }
    }

    @Before
    public void setUp() throws Exception {
        facade = ServerCalls.facade(standIn.server);
        screen = new Screen();
        screen.account = ServerCalls.account(facade, V20_ACCOUNT);
        Map<String, Instrument> instruments = ServerCalls.awaitFacade(cb -> facade.fetchInstrumentMap(V20_ACCOUNT, cb));
        // The client keys instruments by their v20 or legacy name (EUR_USD, EUR/USD).
        screen.instrument = instruments.containsKey("EUR_USD") ? instruments.get("EUR_USD") : instruments.get("EUR/USD");
        String name = screen.instrument.getName();
        Map<String, Price> prices = ServerCalls.awaitFacade(cb -> facade.fetchPricesForList(Collections.singletonList(name), V20_ACCOUNT, cb));
        screen.price = prices.get(name);
        assertNotNull(screen.instrument);
        assertNotNull(screen.price);
    }

    @Test
    public void unitsLeftEmptyAreRefusedWithTheTicketsMessage() {
        TradeOrderStrategy ticket = new MarketOrderTicket.MarketOrderTicketFactory(new StateHolder<>("test", screen), facade, false).create();
        // An empty units field reads as 0 units.
        String error = ticket.validateOrderUnits(0, 1, 100000000, 100000000, 100000000);
        assertEquals("Units must be at least 1", error);
    }
}
