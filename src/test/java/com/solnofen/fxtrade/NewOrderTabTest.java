package com.solnofen.fxtrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.ServerCalls;
import com.solnofen.fxtrade.sdk.Trade;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;

import unnamed.TradeList;

/**
 * J4 from the start: signed in through the app, on the phone platform screen's "New order" tab
 * (the ticket the platform screen opens) a person picks EUR/USD from the watchlist; a ticket with
 * its units left empty is refused with the ticket's own message on the units field, and no
 * confirmation is asked; a market order and a limit order submitted and confirmed there are held by the
 * stand-in server; Depth of market lists the order book's rungs under the ticket.
 */
@RunWith(RobolectricTestRunner.class)
public class NewOrderTabTest {

    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();

    /** The platform screen with its "New order" tab selected and EUR/USD picked: the ticket's view. */
    private static OpenTradeFragment ticketOnEurUsd(PhoneImageViewActivity phone) throws Exception {
        TabLayout tabs = phone.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("New order".contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        // The tab's ticket, once its scroller lists the watchlist's instruments.
        OpenTradeFragment[] found = new OpenTradeFragment[1];
        ServerCalls.waitUntil(() -> {
            for (Fragment f : phone.getSupportFragmentManager().getFragments()) {
                if (f instanceof OpenTradeFragment && f.getView() != null
                        && tap(f.getView().findViewById(R.id.instrument_scroller_container), "EUR/USD")) {
                    found[0] = (OpenTradeFragment) f;
                    return true;
                }
            }
            return false;
        }, 15000);
        OpenTradeFragment ticket = found[0];
        OpenTradeFragment shown = ticket;
        ServerCalls.waitUntil(() -> shown.getCurrentQuotePrice() != null && "EUR/USD".equals(shown.getCurrentQuotePrice().getInstrumentName().replace('_', '/')), 15000);
        return ticket;
    }

    private static boolean tap(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tap(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aTicketWithUnitsLeftEmptyIsRefusedWithItsMessage() throws Exception {
        PhoneImageViewActivity phone = ServerCalls.platformScreen(standIn.server);
        OpenTradeFragment ticket = ticketOnEurUsd(phone);
        EditText units = ticket.requireView().findViewById(R.id.units_edit_text);
        units.setText("");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ticket.requireView().findViewById(R.id.submit_trade_button).performClick();

        assertEquals(phone.getString(R.string.units_must_be_greater_than_0), String.valueOf(units.getError()));
        assertSame("no confirmation asked", before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aLimitPriceOfOnlyASeparatorIsRefusedWithItsMessage() throws Exception {
        PhoneImageViewActivity phone = ServerCalls.platformScreen(standIn.server);
        OpenTradeFragment ticket = ticketOnEurUsd(phone);
        ticket.requireView().findViewById(R.id.order_tab).performClick();
        EditText quote = ticket.requireView().findViewById(R.id.quote_edit_text);
        quote.setText(".");
        ((EditText) ticket.requireView().findViewById(R.id.units_edit_text)).setText("500");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ticket.requireView().findViewById(R.id.submit_trade_button).performClick();

        assertEquals(phone.getString(R.string.quote_error), String.valueOf(quote.getError()));
        assertSame("no confirmation asked", before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void depthOfMarketListsTheOrderBooksRungsUnderTheTicket() throws Exception {
        PhoneImageViewActivity phone = ServerCalls.platformScreen(standIn.server);
        OpenTradeFragment ticket = ticketOnEurUsd(phone);
        ticket.requireView().findViewById(R.id.depth_button).performClick();
        ViewGroup depth = ticket.requireView().findViewById(R.id.depth_of_market);

        // The title row, then one row per rung of the stand-in's order book (1,000,000 and 5,000,000 a side).
        assertEquals(3, depth.getChildCount());
        assertEquals("1000000", cell(depth, 1, R.id.dom_buy_units));
        assertEquals("5000000", cell(depth, 2, R.id.dom_sell_units));
        // Buy prices rise and sell prices fall away from the spread.
        assertEquals(1, new BigDecimal(cell(depth, 2, R.id.dom_buy_price)).compareTo(new BigDecimal(cell(depth, 1, R.id.dom_buy_price))));
        assertEquals(1, new BigDecimal(cell(depth, 1, R.id.dom_sell_price)).compareTo(new BigDecimal(cell(depth, 2, R.id.dom_sell_price))));
    }

    private static String cell(ViewGroup depth, int row, int id) {
        return String.valueOf(((TextView) depth.getChildAt(row).findViewById(id)).getText());
    }

    /** Types the units (and the limit price, for an order), submits and confirms: the ticket's confirmation dialog. */
    private static void submitAndConfirm(OpenTradeFragment ticket, String units, String price) {
        if (price != null) {
            ((EditText) ticket.requireView().findViewById(R.id.quote_edit_text)).setText(price);
        }
        ((EditText) ticket.requireView().findViewById(R.id.units_edit_text)).setText(units);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ticket.requireView().findViewById(R.id.submit_trade_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame("confirmation asked", before, confirm);
        long progress = progressDialogsShown();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // While the order is submitted the platform screen shows the ticket's progress dialog.
        assertEquals(progress + 1, progressDialogsShown());
    }

    private static long progressDialogsShown() {
        return org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof android.app.ProgressDialog).count();
    }

    @Test
    public void aMarketOrderAndALimitOrderFromTheTicketAreHeldByTheServer() throws Exception {
        PhoneImageViewActivity phone = ServerCalls.platformScreen(standIn.server);
        FxAccount account = MainApplication.instance.getActiveAccount();
        unnamed.ApiService server = MainApplication.instance.getActiveClient().client.getV20Network();
        OpenTradeFragment ticket = ticketOnEurUsd(phone);
        submitAndConfirm(ticket, "1000", null);
        TradeList<Trade> trades = held(cb -> server.fetchTrades(account.accountId(), null, cb));
        // AbstractTrade holds the units in its double (getPrice) and the price in its BigDecimal.
        assertEquals(1000.0, trades.valueAt(0).getPrice(), 0.0);

        ticket = ticketOnEurUsd(phone);
        ticket.requireView().findViewById(R.id.order_tab).performClick();
        BigDecimal below = ticket.getCurrentQuotePrice().getBidPrice().subtract(new BigDecimal("0.0100"));
        submitAndConfirm(ticket, "500", below.toPlainString());
        TradeList<Order> orders = held(cb -> server.fetchOrders(account, null, cb));
        assertEquals(500.0, orders.valueAt(0).getPrice(), 0.0);
        assertEquals(0, below.compareTo(orders.valueAt(0).getAmount()));
    }

    /** What the server holds, asked again until it holds one (15 s). */
    private static <T extends TradeList<?>> T held(java.util.function.Consumer<unnamed.TradeFacade.Callback<T>> ask) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        T answer = ServerCalls.awaitFacade(ask);
        while (answer.size() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
            answer = ServerCalls.awaitFacade(ask);
        }
        assertEquals(1, answer.size());
        return answer;
    }
}
