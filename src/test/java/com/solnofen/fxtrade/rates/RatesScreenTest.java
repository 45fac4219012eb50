package com.solnofen.fxtrade.rates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.PhoneImageViewActivity;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.RateQuotePanel;
import com.solnofen.fxtrade.SettingsFragment;
import com.solnofen.fxtrade.TabDefinition;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.ServerCalls;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ChartDataSource;
import unnamed.QuoteInstrument;
import unnamed.QuoteInstrumentSchema;

/**
 * J3 from the start: signed in through the app, the phone platform screen's rates tab shows the
 * favourites with live prices, and the rates search finds an instrument that is not on the
 * watchlist; its row's watchlist toggle adds it, and the favourites page shows it, also after the
 * app starts again; the toggle then removes it from the favourites and from the app's database. The
 * favourites' add-quote row turns edit mode on and off; a row dragged by its symbol in edit mode keeps
 * its new place after a restart. Hold-to-trade switched on in the settings turns the rates to hold-to-trade
 * rows with live prices, the screen still running.
 */
@RunWith(RobolectricTestRunner.class)
public class RatesScreenTest {

    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();

    /** The rates page of this category, as RatesPagerAdapter made it. */
    private static Fragment page(RatesFragment rates, Instrument.Category category) {
        for (Fragment f : rates.getChildFragmentManager().getFragments()) {
            if (f instanceof VerticalRatesFragment && category == f.requireArguments().getSerializable("listType")) {
                return f;
            }
        }
        throw new AssertionError("no page " + category);
    }

    /** The row on that page showing this instrument, or null. */
    private static RateQuotePanel row(Fragment page, String displayName) {
        ViewGroup list = page.requireView().findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof RateQuotePanel && displayName.contentEquals(((RateQuotePanel) child).symbolText.getText())) {
                return (RateQuotePanel) child;
            }
        }
        return null;
    }

    /** Whether the list on that page holds this instrument (also in a row not laid out on screen). */
    private static boolean lists(Fragment page, String displayName) {
        androidx.recyclerview.widget.RecyclerView list = page.requireView().findViewById(R.id.list);
        for (unnamed.RateInstrument rate : ((com.solnofen.fxtrade.RatesAdapter) list.getAdapter()).getRates()) {
            if (displayName.equals(rate.getInstrument().getDisplayName())) return true;
        }
        return false;
    }

    /** The search tab and a query typed: the row of the instrument found, with its watchlist toggle. */
    private static RateQuotePanel found(RatesFragment rates, String displayName) throws Exception {
        ((TabLayout) rates.requireView().findViewById(R.id.tabs)).getTabAt(0).select();
        ((SearchView) rates.requireView().findViewById(R.id.search_view)).getSearchEditText().setText(displayName);
        Fragment search = page(rates, Instrument.Category.SEARCH);
        ServerCalls.waitUntil(() -> row(search, displayName) != null
                && row(search, displayName).removeQuoteButton.getVisibility() == View.VISIBLE, 15000);
        return row(search, displayName);
    }

    /** A tap on the favourites' last row, the add-quote button that turns edit mode on and off; then the list's top shown. */
    private static void toggleEditMode(Fragment favourites) throws Exception {
        RecyclerView list = favourites.requireView().findViewById(R.id.list);
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        ServerCalls.waitUntil(() -> list.findViewHolderForAdapterPosition(last) != null, 15000);
        View add = ((RateQuotePanel) list.findViewHolderForAdapterPosition(last).itemView).addQuoteButtonView;
        assertTrue(add.isShown());
        add.performClick();
        list.scrollToPosition(0);
        ServerCalls.waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 15000);
    }

    @Test
    public void favouritesShowLivePricesAndAnInstrumentFoundIsAddedKeptAfterARestartAndRemoved() throws Exception {
        PhoneImageViewActivity phone = ServerCalls.platformScreen(standIn.server);
        RatesFragment rates = phone.getRatesFragment();
        Fragment favourites = page(rates, Instrument.Category.FAVORITES);
        ServerCalls.waitUntil(() -> row(favourites, "EUR/USD") != null && row(favourites, "EUR/USD").sellRateText.length() > 0, 15000);

        found(rates, "EUR/GBP").removeQuoteButton.performClick();
        ((TabLayout) rates.requireView().findViewById(R.id.tabs)).getTabAt(1).select();
        ServerCalls.waitUntil(() -> lists(favourites, "EUR/GBP"), 15000);

        // The app started again: the favourites come back from its database.
        RatesFragment restarted = ServerCalls.restart().getRatesFragment();
        Fragment kept = page(restarted, Instrument.Category.FAVORITES);
        ServerCalls.waitUntil(() -> lists(kept, "EUR/GBP"), 15000);

        found(restarted, "EUR/GBP").removeQuoteButton.performClick();
        ((TabLayout) restarted.requireView().findViewById(R.id.tabs)).getTabAt(1).select();
        ServerCalls.waitUntil(() -> !lists(kept, "EUR/GBP"), 15000);
        MainApplication app = MainApplication.instance;
        for (QuoteInstrument stored : QuoteInstrumentSchema.Companion.findAll(app.getDatabase(),
                ChartDataSource.getPlatformName(app.isTradeMode()), app.getActiveAccount().accountId())) {
            assertNotEquals("EUR/GBP", stored.getSymbol().replace('_', '/'));
        }
    }

    @Test
    public void aFavouriteDraggedInEditModeKeepsItsPlaceAfterARestart() throws Exception {
        Fragment favourites = page(ServerCalls.platformScreen(standIn.server).getRatesFragment(), Instrument.Category.FAVORITES);
        ServerCalls.waitUntil(() -> row(favourites, "EUR/USD") != null && row(favourites, "USD/JPY") != null, 15000);
        toggleEditMode(favourites);
        ServerCalls.waitUntil(() -> row(favourites, "EUR/USD").removeQuoteButton.getVisibility() == View.VISIBLE, 15000);

        // A finger on EUR/USD's symbol, moved down by one and a half rows (the first move starts the drag, the second moves the row).
        RateQuotePanel first = row(favourites, "EUR/USD");
        int[] at = new int[2];
        first.symbolText.getLocationInWindow(at);
        float x = at[0] + 1, y = at[1] + 1, dy = first.getHeight() * 1.5f;
        long downTime = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            first.getRootView().dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, action, x, action == MotionEvent.ACTION_DOWN ? y : y + dy, 0));
        }
        toggleEditMode(favourites);

        Fragment kept = page(ServerCalls.restart().getRatesFragment(), Instrument.Category.FAVORITES);
        ServerCalls.waitUntil(() -> row(kept, "EUR/USD") != null && row(kept, "USD/JPY") != null, 15000);
        assertTrue(row(kept, "USD/JPY").getTop() < row(kept, "EUR/USD").getTop());
    }

    /**
     * The hold-to-trade case's bound: Robolectric interrupts the main thread at a @Test's timeout, and a wait there for the
     * FIFO flag, freed so, goes on as if answered; the case therefore checks the time too.
     */
    private static final long HOLD_TO_TRADE_TIMEOUT_MS = 120000;

    @Test(timeout = HOLD_TO_TRADE_TIMEOUT_MS)
    public void holdToTradeSwitchedOnInTheSettingsLeavesTheRatesScreenRunning() throws Exception {
        long start = System.currentTimeMillis();
        PhoneImageViewActivity phone = ServerCalls.platformScreen(standIn.server);
        Fragment favourites = page(phone.getRatesFragment(), Instrument.Category.FAVORITES);
        ServerCalls.waitUntil(() -> row(favourites, "EUR/USD") != null, 15000);

        phone.viewPager.setCurrentItem(TabDefinition.SETTINGS.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = (SettingsFragment) phone.pagerAdapter.getCurrentFragment();
        settings.findPreference(settings.getString(R.string.tap_and_hold_trade_key)).performClick();
        // Back by itself, not freed by the timeout's interrupt from a wait for the FIFO flag.
        assertTrue(System.currentTimeMillis() - start < HOLD_TO_TRADE_TIMEOUT_MS);
        phone.viewPager.setCurrentItem(TabDefinition.INSTRUMENTS.ordinal());
        ServerCalls.waitUntil(() -> favourites.requireView().findViewById(R.id.header).isShown() && row(favourites, "EUR/USD") != null
                && row(favourites, "EUR/USD").viewType == RateQuotePanel.ViewType.HOLD_TO_TRADE && row(favourites, "EUR/USD").sellRateText.length() > 0, 15000);

        // The focused field's layout tells the rates list its row's symbol.
        RateQuotePanel eurUsd = row(favourites, "EUR/USD");
        eurUsd.unitsField.getField().requestFocus();
        assertEquals(eurUsd.instrument.getName(), eurUsd.unitsField.getTag());
    }
}
