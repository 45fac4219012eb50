package com.solnofen.fxtrade.rates;

import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.PhoneImageViewActivity;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.RateQuotePanel;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.ServerCalls;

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
 * app starts again; the toggle then removes it from the favourites and from the app's database.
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
}
