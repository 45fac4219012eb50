package com.solnofen.fxtrade.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solnofen.fxtrade.ChartFragment;
import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.PhoneImageViewActivity;
import com.solnofen.fxtrade.lib.candlesui.CandlesGraphController;
import com.solnofen.fxtrade.lib.graphs.ChartPoint;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.indicators.SMA;
import com.solnofen.fxtrade.lib.graphs.objects.Trendline;
import com.solnofen.fxtrade.sdk.Granularity;
import com.solnofen.fxtrade.sdk.ServerCalls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import unnamed.ChartModel;

/**
 * J8: the chart the phone's platform screen opens (in landscape) after sign-in shows the stand-in
 * server's candles of its instrument, changes to hourly candles from the interval row, takes an
 * indicator and a trend line, and a new platform screen's chart reads both back from the app's
 * database with the hourly interval.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ChartJobTest {

    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();

    /**
     * The platform screen as the sign-in starts it, created up to resumed; its window is not laid
     * out, so the tab pager makes no pages (the chart is not in a page).
     */
    private PhoneImageViewActivity platformScreen() throws Exception {
        android.content.Intent main = ServerCalls.signedIn(standIn.server, "demo", "demo1234");
        ServerCalls.waitUntil(() -> MainApplication.instance.getActiveAccount() != null, 15000);
        return Robolectric.buildActivity(PhoneImageViewActivity.class, main).create().start().postCreate(null).resume().get();
    }

    private static CandlesGraphController chartOn(PhoneImageViewActivity screen) {
        ChartFragment chart = screen.findChartFragment();
        assertNotNull("the platform screen opens its chart", chart);
        return chart.getChartComponents().getCandlesGraphController();
    }

    @Test
    public void candlesByIntervalWithAnIndicatorAndATrendLineKeptAcrossARestart() throws Exception {
        PhoneImageViewActivity screen = platformScreen();
        CandlesGraphController chart = chartOn(screen);
        // What the chart drawer's opening does (its tab-name tracking needs a pager page): the chart
        // becomes active and watches its candles.
        screen.setChartActive(true);
        ChartModel model = chart.chartModel;
        ServerCalls.waitUntil(() -> model.getCandleCount() > 0, 15000);
        String instrument = model.getInstrument().getName();

        screen.findChartFragment().getChartComponents().getButtonRow().getButton(Granularity.H1.ordinal()).performClick();
        ServerCalls.waitUntil(() -> model.getGranularity() == Granularity.H1 && model.getCandleCount() > 1
                && model.getCandleTime(1) - model.getCandleTime(0) == 3600_000L, 15000);

        SMA sma = new SMA();
        sma.settings.addDefaultPeriodSetting(SMA.periodTitle, 20);
        List<Indicator> indicators = chart.getIndicators();
        indicators.add(sma);
        chart.saveIndicators(indicators);
        int last = model.getCandleCount() - 1;
        Trendline line = new Trendline(new ChartPoint(model.getCandleTime(0), model.getLastClose()));
        line.chartPoints.add(new ChartPoint(model.getCandleTime(last), model.getLastClose()));
        chart.addDrawing(line);

        // Restart: the chart leaves, and a new platform screen opens its own chart.
        screen.getSupportFragmentManager().beginTransaction().remove(screen.findChartFragment()).commitNow();
        PhoneImageViewActivity again = Robolectric.buildActivity(PhoneImageViewActivity.class, screen.getIntent())
                .create().start().postCreate(null).resume().get();
        CandlesGraphController restored = chartOn(again);
        assertEquals(instrument, restored.chartModel.getInstrument().getName());
        assertEquals(Granularity.H1, restored.chartModel.getGranularity());
        Indicator kept = null;
        for (Indicator i : restored.getIndicators()) {
            if (i instanceof SMA) {
                kept = i;
            }
        }
        assertNotNull(restored.getIndicators().toString(), kept);
        assertEquals(20, kept.settings.getInt(SMA.periodTitle));
        List<DrawingObject> drawings = restored.getDrawingObjects();
        assertEquals(1, drawings.size());
        assertTrue(drawings.get(0) instanceof Trendline);
        assertEquals(line.chartPoints, drawings.get(0).chartPoints);
    }
}
