/*
 * Each server test runs against a TradingServer that setUp starts fresh and tearDown stops. The
 * practice endpoints are pointed at that server before the FxClient is built and logged in. Server
 * candles are wrapped one by one into CandleD before they reach CandlesGraphDefaultModel. The last
 * test needs no server: it builds 40 one-minute candles in memory and queries CandleChartModel
 * directly.
 */
package com.solnofen.fxtrade.lib.candlesui;

import static com.solnofen.fxtrade.sdk.ServerCalls.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solnofen.fxtrade.EndpointOverride;
import com.solnofen.fxtrade.lib.CandleD;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.indicators.SMA;
import com.solnofen.fxtrade.sdk.Candle;
import com.solnofen.fxtrade.sdk.CandlePrice;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.Granularity;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.server.TradingServer;
import unnamed.CandleChartModel;

/**
 * The chart's candle model fed as the chart screen feeds it: candles of an instrument and
 * granularity fetched through the app's own FxClient from the stand-in trading server, an SMA
 * on them, then a refresh of the latest candles that must replace, not repeat, the stale ones.
 */
@RunWith(RobolectricTestRunner.class)
public class CandlesGraphModelTest {

    private static final String ACCOUNT = "7000001";
    private static final String SYMBOL = "EUR/USD";

    private TradingServer server;
    private FxClient client;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and baseUrl then gives the address the server
        // really listens on.
        server = TradingServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        // Both the legacy and the normal override for the practice environment point at this
        // server, and both are set before the client so that its login below goes there.
        EndpointOverride.createLegacyOverride(context, "practice", server.baseUrl());
        EndpointOverride.createNormalOverride(context, "practice", server.baseUrl());
        client = new FxClient(context, "test-client", 0);
        Session session = await(h -> client.login("demo", "demo1234", h));
        // A non-null session token is the only check that the login succeeded.
        assertTrue(session.sessionToken() != null);
    }

    @After
    public void tearDown() {
        // server is still null when start threw in setUp, so stop is skipped.
        if (server != null) {
            server.stop();
        }
    }

    private static List<CandleD> wrap(List<Candle> candles) {
        List<CandleD> result = new ArrayList<>();
        for (Candle c : candles) {
            result.add(new CandleD(c));
        }
        return result;
    }

    @Test
    public void serverCandlesFillTheModelAndItsIndicator() throws Exception {
        Map<String, Instrument> instruments = await(h -> client.getInstruments(ACCOUNT, h));
        Instrument instrument = instruments.get(SYMBOL);
        List<Candle> candles = await(h -> client.getCandles(SYMBOL, Granularity.H1, 200, h));
        // The SMA check below reads the last 10 closes, so a short answer could not fill its
        // window; the message shows how many candles arrived.
        assertTrue("server sent " + candles.size() + " candles", candles.size() >= 20);

        CandlesGraphDefaultModel model = new CandlesGraphDefaultModel();
        model.setInstrument(instrument);
        model.setGranularity(Granularity.H1, "HH:mm");
        model.setMinPoints(candles.size());
        SMA sma = new SMA();
        sma.settings.addDefaultPeriodSetting(SMA.periodTitle, 10);
        // The test never calls Calculate itself, so the indicator is attached before addCandles
        // and the buffer read at the end must be filled by the model.
        model.setIndicators(Collections.<Indicator>singletonList(sma));
        model.addCandles(wrap(candles));

        int count = candles.size();
        assertEquals(count, model.getNumPricePoints());
        assertTrue(model.getLoadedState());
        assertEquals(candles.get(count - 1).getMidClose(), model.getLastClose(), 1e-9);
        double sum = 0;
        // This is the mean of the last 10 mid closes. With 200 candles that is indexes 190 to 199,
        // and it must equal the SMA's value at the newest index.
        for (int i = count - 10; i < count; i++) {
            sum += candles.get(i).getMidClose();
        }
        assertEquals(sum / 10, sma.buffer[0][count - 1], 1e-9);

        // A refresh of the latest candles replaces the ones at or after its first time.
        List<Candle> latest = await(h -> client.getCandles(SYMBOL, Granularity.H1, 3, h));
        long firstRefreshed = latest.get(0).getDate().getTime();
        // Candles older than the first refreshed one survive the refresh. For example, with 200
        // candles and 3 refreshed ones starting at index 198's time, kept is 198 and the model
        // should then hold 201.
        int kept = 0;
        for (CandleD c : model.getCandles()) {
            if (c.time().getTime() < firstRefreshed) {
                kept++;
            }
        }
        model.addCandles(wrap(latest));
        assertEquals(kept + latest.size(), model.getNumPricePoints());
        List<CandleD> after = model.getCandles();
        // Strictly increasing times show that the refresh left no duplicate or out-of-order
        // candle.
        for (int i = 1; i < after.size(); i++) {
            assertTrue(after.get(i - 1).time().before(after.get(i).time()));
        }
        assertEquals(latest.get(latest.size() - 1).getMidClose(), model.getLastClose(), 1e-9);
    }

    /**
     * The chart's model (CandleChartModel, as the chart view makes it) gives the highest price of the
     * visible window only: zoomed out from candles 10..29 to 5..34, candle 35 (2.0) stays out; asked
     * again for the same window 9..38, candle 39 (3.0) stays out.
     */
    @Test
    public void theWindowsHighestPriceLeavesOutTheCandlesPastItsEnd() {
        List<Candle> candles = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            // Every high is 1.0 except candle 35 at 2.0 and candle 39, the last, at 3.0; the other
            // values, 0.9, 0.8 and 0.9, stay below every high.
            double high = i == 35 ? 2.0 : i == 39 ? 3.0 : 1.0;
            CandlePrice price = new CandlePrice(0.9, high, 0.8, 0.9);
            // Times run one minute apart starting from 60000 ms, and the same price serves all
            // three price arguments.
            candles.add(new Candle(60_000L * (i + 1), price, price, price, 1, true));
        }
        CandleChartModel model = new CandleChartModel();
        model.appendCandles(candles);
        assertEquals(1.0, model.getHighValue(10, 20), 1e-9);
        assertEquals(1.0, model.getHighValue(5, 30), 1e-9);
        assertEquals(2.0, model.getHighValue(9, 30), 1e-9);
        // The same window asked for a second time must still leave candle 39 out.
        assertEquals(2.0, model.getHighValue(9, 30), 1e-9);
    }
}
