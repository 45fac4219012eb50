package com.solnofen.fxtrade.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.OrdersListFragment;
import com.solnofen.fxtrade.PhoneImageViewActivity;
import com.solnofen.fxtrade.PortfolioFragment;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.TradeRowView;
import com.solnofen.fxtrade.TransactionDetailsBreakdownFragment;
import com.solnofen.fxtrade.sdk.CloseTradeResponse;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.ServerCalls;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradingSide;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.Date;

import unnamed.OpenTradeResult;
import unnamed.PositionsListFragment;
import unnamed.TicketHostFragment;
import unnamed.TradeFacade;
import unnamed.TradeList;

/**
 * J5, J6, J7, J12, J13 from the start: the app signed in on the stand-in server shows its platform
 * screen; the portfolio tab there lists the trades, orders and positions placed on the server, and
 * its rows' buttons modify, close and cancel them through the app's own screens (the stand-in
 * really keeps the changes); the history holds each fill and the breakdown screen shows the close.
 */
@RunWith(RobolectricTestRunner.class)
public class PortfolioJobsTest {

    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();
    @Rule
    public final org.junit.rules.TestName test = new org.junit.rules.TestName();
    private PhoneImageViewActivity screen;
    private TradeFacade facade;
    private FxAccount account;

    @Before
    public void setUp() throws Exception {
        // The FIFO case signs in as the seed user whose account closes trades first-in first-out.
        screen = test.getMethodName().contains("Fifo") ? ServerCalls.platformScreen(standIn.server, "fifo", "fifo1234")
                : ServerCalls.platformScreen(standIn.server);
        facade = MainApplication.instance.getActiveClient();
        account = MainApplication.instance.getActiveAccount();
    }

    private long openTrade(double units) throws Exception {
        OpenTradeResult result = ServerCalls.awaitFacade(cb -> facade.placeMarketOrder(account, "EUR_USD", units, TradingSide.BUY, null, null, cb));
        return result.getTradeId();
    }

    private TradeList<Trade> serverTrades() throws Exception {
        return ServerCalls.awaitFacade(cb -> facade.client.getV20Network().fetchTrades(account.accountId(), null, cb));
    }

    /** The portfolio tab of the platform screen, on its page with this name (PortfolioFragment.selectTab). */
    private PortfolioFragment portfolio(String page) throws Exception {
        screen.selectTabAt(screen.pagerAdapter.findTabDefinitionIndex(com.solnofen.fxtrade.core.model.R.string.portfolio));
        settle();
        PortfolioFragment portfolio = screen.getPortfolioFragment();
        assertNotNull(portfolio);
        portfolio.selectTab(page);
        settle();
        return portfolio;
    }

    /** Row {@code i} of a trade or order list once the list holds {@code count} rows with their prices. */
    private TradeRowView row(ListFragment list, int count, int i) throws Exception {
        waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == count
                && (count == 0 || ((unnamed.TradeDataListener) list).getPrice(
                        ((com.solnofen.fxtrade.sdk.AbstractTrade) list.getListAdapter().getItem(0)).getInstrument()) != null));
        return count == 0 ? null : (TradeRowView) list.getListAdapter().getView(i, null, list.getListView());
    }

    /**
     * Runs the main looper, letting its clock move on, so the lists' polls (posted with a delay)
     * run, until the condition holds.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.nanoTime() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The dialog on top (a confirmation, a result, a refusal). */
    private static Dialog dialog() throws Exception {
        ServerCalls.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000);
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    private static void confirm() throws Exception {
        Dialog dialog = dialog();
        View ok = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        settle();
    }

    /** The modify screen that a trade row's modify button opens (TicketHostFragment over the trades list). */
    private TicketHostFragment modifyScreen(PortfolioFragment portfolio) throws Exception {
        return modifyScreen(portfolio, portfolio.tradesFragment);
    }

    /** The modify screen that the modify button of the list's one row opens over the portfolio's page. */
    private TicketHostFragment modifyScreen(PortfolioFragment portfolio, ListFragment list) throws Exception {
        TradeRowView row = row(list, 1, 0);
        row.findViewById(R.id.modifyButton).performClick();
        settle();
        TicketHostFragment ticket = (TicketHostFragment) portfolio.getCurrentFragment().getChildFragmentManager().findFragmentById(R.id._holder);
        assertNotNull("modify screen opened", ticket);
        ServerCalls.waitUntil(() -> ticket.getPrice2() != null, 15000);
        return ticket;
    }

    /** Waits until the server's open trades (as the app's v20 network reads them) satisfy the check. */
    private void waitForServer(java.util.function.Predicate<TradeList<Trade>> check) throws Exception {
        waitFor(() -> {
            try {
                return check.test(serverTrades());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void j5TradeIsListedModifiedAndClosed() throws Exception {
        long id = openTrade(1000);
        PortfolioFragment portfolio = portfolio("TRADES");
        // The row's figures are the trade's on the stand-in: its P/L, (bid - open price) x 1000 USD
        // give or take a few pips' move, and its margin, 2% of 1000 EUR in USD.
        java.util.function.Consumer<TradeRowView> figures = shown -> {
            BigDecimal pl = portfolio.tradesFragment.getPrice(shown.trade.getInstrument()).getBidPrice()
                    .subtract(shown.trade.getAmount()).multiply(new BigDecimal(1000));
            assertEquals(pl.doubleValue(), Double.parseDouble(shown.profitLossText.getText().toString().replace(",", "")), 0.5);
            assertTrue(shown.marginText.getText().toString().matches("Margin: 2\\d\\.\\d\\d USD"));
        };
        figures.accept(row(portfolio.tradesFragment, 1, 0)); // as fetched
        assertFalse(portfolio.tradesFragment.statusText.isShown()); // "no open trades" hidden

        TicketHostFragment ticket = modifyScreen(portfolio);
        BigDecimal stop = ticket.marketPrice().subtract(new BigDecimal("0.0050"));
        ticket.stopLossField.setText(stop.toPlainString());
        ticket.submitButton.performClick();
        confirm();
        waitForServer(trades -> trades.get(id).getStopLoss() != null
                && trades.get(id).getStopLoss().getPrice().compareTo(stop) == 0);
        // The list's row follows the server (the active client's polls).
        waitFor(() -> {
            Trade polled = (Trade) portfolio.tradesFragment.getListAdapter().getItem(0);
            return polled.hasStopLoss() && polled.getStopLoss().getPrice().compareTo(stop) == 0;
        });
        figures.accept(row(portfolio.tradesFragment, 1, 0)); // as polled

        row(portfolio.tradesFragment, 1, 0).findViewById(R.id.cancelButton).performClick();
        confirm();
        waitForServer(trades -> trades.size() == 0);
        assertTrue(texts(dialog().getWindow().getDecorView()).startsWith("Trade closed"));
    }

    @Test
    public void j5StopLossOnTheWrongSideOfThePriceIsRefused() throws Exception {
        long id = openTrade(1000);
        TicketHostFragment ticket = modifyScreen(portfolio("TRADES"));
        BigDecimal above = ticket.marketPrice().add(new BigDecimal("0.0050"));
        ticket.stopLossField.setText(above.toPlainString());
        ticket.submitButton.performClick();

        String refusal = message(dialog());
        assertTrue(refusal, refusal.startsWith("The Buy Trade must be less than the Current price"));
        assertNull("nothing sent", serverTrades().get(id).getStopLoss());
    }

    @Test
    public void j5UnderFifoClosingALaterTradeClosesTheOldestInstead() throws Exception {
        long oldest = openTrade(1000);
        long later = openTrade(1000);
        ListFragment list = portfolio("TRADES").tradesFragment;
        assertEquals(later, row(list, 2, 1).trade.getTradeId());
        // The list learns the account's FIFO rule from its trade polls: the later trade's close button is dimmed.
        TradeRowView[] row = new TradeRowView[1];
        waitFor(() -> (row[0] = (TradeRowView) list.getListAdapter().getView(1, null, list.getListView())).cancelButton.getAlpha() < 1f);

        row[0].cancelButton.performClick();
        String offer = message(dialog());
        assertTrue(offer, offer.contains("Close the oldest Long trade"));
        confirm(); // the oldest trade, offered instead
        waitForServer(trades -> trades.size() == 1 && trades.get(later) != null);
        assertNull(serverTrades().get(oldest));
    }

    @Test
    public void j5TradeIsReducedFromItsRow() throws Exception {
        long id = openTrade(1000);
        PortfolioFragment portfolio = portfolio("TRADES");
        row(portfolio.tradesFragment, 1, 0).findViewById(R.id.closeButton).performClick();
        settle();
        TicketHostFragment ticket = (TicketHostFragment) portfolio.getCurrentFragment().getChildFragmentManager().findFragmentById(R.id._holder);
        assertNotNull("reduce screen opened", ticket);
        ServerCalls.waitUntil(() -> ticket.getPrice2() != null, 15000);
        ticket.unitsField.setText("400");
        ticket.submitButton.performClick();
        confirm();
        waitForServer(trades -> trades.get(id).getPrice() == 600);
        // The list's trade follows the server (the reduce screen opened from its row shows its units).
        waitFor(() -> ((Trade) portfolio.tradesFragment.getListAdapter().getItem(0)).getPrice() == 600);
    }

    @Test
    public void j6OrderIsListedAndCancelled() throws Exception {
        java.util.Map<String, Price> prices = ServerCalls.awaitFacade(cb -> facade.fetchPricesForList(java.util.Collections.singletonList(
                "EUR/USD"), account.accountId(), cb));
        Price price = prices.values().iterator().next();
        BigDecimal below = price.getBidPrice().subtract(new BigDecimal("0.0100"));
        ServerCalls.<Object>awaitFacade(cb -> facade.newCreateOrderRequest(account, "EUR_USD", 500, below,
                new Date(System.currentTimeMillis() + 24L * 3600 * 1000), cb).submit());
        PortfolioFragment portfolio = portfolio("ORDERS");
        OrdersListFragment orders = (OrdersListFragment) portfolio.ordersFragment.getCurrentFragment();

        // Modified from its row (a v20 modify replaces the order): the list shows the new price.
        TicketHostFragment ticket = modifyScreen(portfolio, orders);
        BigDecimal lower = below.subtract(new BigDecimal("0.0010"));
        ticket.priceField.setText(lower.toPlainString());
        ticket.submitButton.performClick();
        confirm();
        waitFor(() -> orders.getListAdapter().getCount() == 1
                && ((com.solnofen.fxtrade.sdk.AbstractTrade) orders.getListAdapter().getItem(0)).getAmount().compareTo(lower) == 0);
        assertEquals("a price change keeps the order's units", 500,
                ((com.solnofen.fxtrade.sdk.AbstractTrade) orders.getListAdapter().getItem(0)).getPrice(), 0);
        assertFalse(orders.requireView().findViewById(R.id.empty_view).isShown()); // "Loading" hidden

        row(orders, 1, 0).findViewById(R.id.cancelButton).performClick();
        confirm();
        row(orders, 0, 0);
        assertTrue(texts(dialog().getWindow().getDecorView()).startsWith("Order cancelled"));
    }

    @Test
    public void j5TradeRowShowsItsCommission() throws Exception {
        openTrade(1000);
        PortfolioFragment portfolio = portfolio("TRADES");
        // A tap on the row opens it: the commission of 1000 units at the stand-in's first EUR/USD
        // tier, 0.00005 USD a unit.
        row(portfolio.tradesFragment, 1, 0).topAccent.performClick();
        java.util.function.Supplier<TradeRowView> shown = () -> (TradeRowView) portfolio.tradesFragment.getListAdapter()
                .getView(0, null, portfolio.tradesFragment.getListView());
        waitFor(() -> shown.get().commissionText.getVisibility() == View.VISIBLE);
        assertEquals("Commission: 0.05 USD", shown.get().commissionText.getText().toString());
    }

    @Test
    public void j4BuyAboveTheMarketWaitsAsAStopOrder() throws Exception {
        java.util.Map<String, Price> prices = ServerCalls.awaitFacade(cb -> facade.fetchPricesForList(java.util.Collections.singletonList(
                "EUR/USD"), account.accountId(), cb));
        BigDecimal above = prices.values().iterator().next().getAskPrice().add(new BigDecimal("0.0100"));
        ServerCalls.<Object>awaitFacade(cb -> facade.newCreateOrderRequest(account, "EUR_USD", 500, above,
                new Date(System.currentTimeMillis() + 24L * 3600 * 1000), cb).setTradingSide(TradingSide.BUY).submit());

        // Listed as a buy stop at its price; nothing filled (a limit there would have filled at once).
        OrdersListFragment orders = (OrdersListFragment) portfolio("ORDERS").ordersFragment.getCurrentFragment();
        TradeRowView row = row(orders, 1, 0);
        assertEquals("Buy stop @", row.typeLabel.getText().toString());
        assertEquals(0, above.compareTo(row.trade.getAmount()));
        assertEquals(0, serverTrades().size());
    }

    @Test
    public void j7PositionIsListedAndClosed() throws Exception {
        openTrade(1000);
        openTrade(2000);
        PositionsListFragment positions = portfolio("POSITIONS").positionsFragment;
        waitFor(() -> positions.adapter != null && positions.adapter.getCount() == 1);

        View row = positions.adapter.getView(0, null, positions.getListView());
        row.findViewById(R.id.position_close_button).performClick();
        confirm();
        waitForServer(trades -> trades.size() == 0);
        assertTrue(texts(dialog().getWindow().getDecorView()).startsWith("Position EUR/USD closed"));
    }

    @Test
    public void j12ClosedTradeShowsInTheTransactionHistory() throws Exception {
        openTrade(1000);
        PortfolioFragment portfolio = portfolio("TRADES");
        Trade trade = (Trade) row(portfolio.tradesFragment, 1, 0).trade;
        CloseTradeResponse closed = ServerCalls.awaitFacade(cb -> screen.closeTrade(trade,
                com.solnofen.fxtrade.ClosingInterface.EnforceOption.SUPPRESS, "Trades", false, cb));

        // The account's history as the breakdown screen reads it: the fill that opened the trade and
        // the one that closed it, with the close's P/L.
        TradeList<unnamed.SolnofenTransaction> history = ServerCalls.awaitFacade(cb ->
                facade.client.getV20Network().fetchTransactions(account.accountId(), cb));
        unnamed.SolnofenTransaction fill = null;
        int fills = 0;
        for (int i = 0; i < history.size(); i++) {
            unnamed.SolnofenTransaction t = history.valueAt(i);
            if ("ORDER_FILLED".equals(String.valueOf(t.type))) {
                fills++;
                fill = fill == null || t.id > fill.id ? t : fill;
            }
        }
        // The close's row on the portfolio's Activity page (the React Transactions screen, which does
        // not run on the JVM) sends its action; the app's ReduxStore opens the breakdown screen.
        final unnamed.SolnofenTransaction close = fill;
        portfolio.selectTab("ACTIVITY");
        ServerCalls.reactNativeAction(screen, "NATIVE_ORDER_FILL_SHOW",
                "transactionID", String.valueOf(close.id), "accountID", account.accountId());
        settle();
        TransactionDetailsBreakdownFragment breakdown = (TransactionDetailsBreakdownFragment)
                screen.getSupportFragmentManager().findFragmentByTag("TransactionBreakdownFragment");
        assertEquals("opening and closing fills", 2, fills);
        ServerCalls.waitUntil(() -> texts(breakdown.rowsView).contains("EUR/USD"), 15000);
        String shown = texts(breakdown.rowsView);
        assertTrue(shown, shown.contains("Units: SELL 1000.0|"));
        assertTrue(shown, shown.contains("Profit/loss: " + closed.getProfit().setScale(2, java.math.RoundingMode.HALF_UP).toPlainString() + "|"));
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                sb.append(texts(g.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void j13SwitchingAccountsShowsEachAccountsFigures() throws Exception {
        // The user's other v20 practice account (its own balance), with a trade of its own.
        FxAccount other = null;
        for (FxAccount a : ServerCalls.<java.util.List<FxAccount>>awaitFacade(facade::fetchAccounts)) {
            if (!a.accountId().equals(account.accountId()) && a.getVersion() == FxAccount.Version.V20) {
                other = a;
            }
        }
        final FxAccount second = other;
        ServerCalls.<OpenTradeResult>awaitFacade(cb -> facade.placeMarketOrder(second, "EUR_USD", 1000, TradingSide.BUY, null, null, cb));

        // The platform screen's header (AccountInfoView) follows the account the screen switches to.
        View header = screen.findAccountInfoView();
        TextView balance = header.findViewById(R.id.account_balance_value);
        TextView marginUsed = header.findViewById(R.id.account_margin_used_value);
        waitFor(() -> "100000.00".equals(balance.getText().toString()));
        assertEquals("100000.00", ((TextView) header.findViewById(R.id.account_nav_value)).getText().toString());
        assertEquals("0.00", marginUsed.getText().toString());

        // The header's profile image toggles the accounts panel (the phone's drawer, which holds the accounts list):
        // the screen is the header's AccountsDisplayInterface, else the tap throws.
        header.findViewById(R.id.account_profile_image).performClick();
        // The accounts list (a React screen) sends the row tapped.
        ServerCalls.reactNativeAction(screen, "NATIVE_SELECT_ACCOUNT", "accountID", second.accountId());
        waitFor(() -> "10000.00".equals(balance.getText().toString()) && !"0.00".equals(marginUsed.getText().toString()));
        assertEquals(second.accountId(), MainApplication.instance.getActiveAccount().accountId());

        ServerCalls.reactNativeAction(screen, "NATIVE_SELECT_ACCOUNT", "accountID", account.accountId());
        waitFor(() -> "100000.00".equals(balance.getText().toString()) && "0.00".equals(marginUsed.getText().toString()));
    }
}
