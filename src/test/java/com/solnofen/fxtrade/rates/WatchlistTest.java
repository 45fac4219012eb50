package com.solnofen.fxtrade.rates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.sdk.DailyAlignment;
import com.solnofen.fxtrade.sdk.Division;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.ServerCalls;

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
import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.Continuation;
import unnamed.ChartDataSource;
import unnamed.InstrumentCache;
import unnamed.QuoteInstrument;
import unnamed.QuoteInstrumentSchema;
import unnamed.TopicalInstrumentsRepository;
import unnamed.TradeFacade;

/**
 * J3: the rates watchlist of the signed-in v20 account, through the app's RatesRepository over
 * MainApplication's active client (pointed at the stand-in server): an instrument added is stored
 * under the account, comes back on the favourites page after a restart (the stored quotes are
 * what the application loads into InstrumentCache), is removed again, and its live price arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchlistTest {

    private static final String V20_ACCOUNT = "101-004-1000001-001";

    /** The popular list is not shown here. */
    private static final TopicalInstrumentsRepository NO_POPULAR = new TopicalInstrumentsRepository() {
        @Override
        public Object getLatestPopularInstruments(Map<String, Instrument> all, Division division, Continuation<? super List<Instrument>> c) {
            return Collections.emptyList();
        }

        @Override
        public List<Instrument> getPopularInstruments() {
            return Collections.emptyList();
        }
    };

    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();
    private MainApplication app;
    private FxAccount account;
    private Map<String, Instrument> instruments;

    @Before
    public void setUp() throws Exception {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        TradeFacade facade = ServerCalls.facade(standIn.server);
        // The signed-in state the platform screen leaves: the account's client and the account.
        app.primaryClient = facade;
        app.secondaryClient = facade;
        account = ServerCalls.account(facade, V20_ACCOUNT);
        instruments = ServerCalls.awaitFacade(cb -> facade.fetchInstrumentMap(V20_ACCOUNT, cb));
        app.applyActiveAccount(account, instruments);
        InstrumentCache.setInstruments(new ArrayList<>(Collections.singletonList(instrument("EUR", "USD"))));
    }

    /** The client keys instruments by their v20 or legacy name (EUR_USD, EUR/USD). */
    private Instrument instrument(String base, String quote) {
        Instrument v20 = instruments.get(base + "_" + quote);
        return v20 != null ? v20 : instruments.get(base + "/" + quote);
    }

    private List<String> storedSymbols() {
        List<String> symbols = new ArrayList<>();
        for (QuoteInstrument q : QuoteInstrumentSchema.Companion.findAll(app.getDatabase(),
                ChartDataSource.getPlatformName(app.isTradeMode()), V20_ACCOUNT)) {
            symbols.add(q.getSymbol());
        }
        return symbols;
    }

    private static <T> T valueOf(LiveData<T> data) throws Exception {
        AtomicReference<T> seen = new AtomicReference<>();
        data.observeForever(seen::set);
        ServerCalls.waitUntil(() -> seen.get() != null, 15000);
        return seen.get();
    }

    @Test
    public void addedInstrumentIsKeptAcrossRestartAndRemovedAgain() throws Exception {
        Instrument gbpUsd = instrument("GBP", "USD");
        RatesRepository rates = new RatesRepository(app, Instrument.Category.FAVORITES, DailyAlignment.NEW_YORK_17H, NO_POPULAR);
        assertTrue(rates.addInstrument(gbpUsd));
        assertTrue(storedSymbols().contains(gbpUsd.getName()));

        // Restart: the application loads the stored quotes of the account into the cache.
        InstrumentCache.replaceWithQuotes(instruments, QuoteInstrumentSchema.Companion.findAll(app.getDatabase(),
                ChartDataSource.getPlatformName(app.isTradeMode()), V20_ACCOUNT));
        RatesRepository afterRestart = new RatesRepository(app, Instrument.Category.FAVORITES, DailyAlignment.NEW_YORK_17H, NO_POPULAR);
        List<String> favourites = new ArrayList<>();
        for (unnamed.RateInstrument r : valueOf(afterRestart.loadRateInstruments(Instrument.Category.FAVORITES, account))) {
            favourites.add(r.getInstrument().getName());
        }
        assertTrue(favourites.toString(), favourites.contains(gbpUsd.getName()));

        assertTrue(afterRestart.removeInstrument(gbpUsd));
        assertFalse(storedSymbols().contains(gbpUsd.getName()));
    }

    @Test
    public void watchedInstrumentGetsItsLivePrice() throws Exception {
        RatesRepository rates = new RatesRepository(app, Instrument.Category.FAVORITES, DailyAlignment.NEW_YORK_17H, NO_POPULAR);
        String name = instrument("EUR", "USD").getName();
        Map<String, Price> prices = valueOf(rates.subscribePrices("WatchlistTest", Collections.singletonList(name), V20_ACCOUNT));
        Price price = prices.get(name);
        assertNotNull(prices.toString(), price);
        assertTrue(price.getAskPrice().compareTo(price.getBidPrice()) >= 0);
        rates.stopPriceStream();
        assertEquals(1, prices.size());
    }
}
