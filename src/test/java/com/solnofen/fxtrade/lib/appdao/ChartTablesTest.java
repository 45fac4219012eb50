package com.solnofen.fxtrade.lib.appdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.solnofen.fxtrade.lib.graphs.ChartPoint;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.OHLCBar;
import com.solnofen.fxtrade.lib.graphs.indicators.SMA;
import com.solnofen.fxtrade.lib.graphs.objects.Trendline;
import com.solnofen.fxtrade.lib.util.ObjectSerializer;
import com.solnofen.fxtrade.sdk.Granularity;
import com.solnofen.fxtrade.sdk.dao.FxDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A chart's indicators and drawings, saved to the app's database, come back after the helper restarts. */
@RunWith(RobolectricTestRunner.class)
public class ChartTablesTest {
    private static final String DB = "fxtrade_app.db";

    @Test
    @SuppressWarnings("unchecked")
    public void indicatorsAndDrawingsSurviveRestart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ObjectMapper mapper = new ObjectMapper();

        FxDatabaseHelper db = new FxDatabaseHelper(new FxTradeDBOpenHelper(context, DB));
        ChartInstance chart = new ChartInstance("P", "demo", 1, "EUR/USD", new OHLCBar(), Granularity.H1).save(db);
        SMA sma = new SMA();
        sma.settings.addDefaultPeriodSetting(SMA.periodTitle, 30);
        List<Indicator> indicators = new ArrayList<>();
        indicators.add(sma);
        new ChartIndicator(chart.getId(), ObjectSerializer.serialize((ArrayList<Indicator>) indicators)).save(db);
        Trendline line = new Trendline(new ChartPoint(1_000L, 1.10));
        line.chartPoints.add(new ChartPoint(2_000L, 1.20));
        new ChartDrawingObject(chart.getId(), "EUR/USD",
                mapper.writeValueAsString(new DrawingObject[]{line})).save(db);
        db.stop();

        FxDatabaseHelper reopened = new FxDatabaseHelper(new FxTradeDBOpenHelper(context, DB));
        ChartInstance[] charts = ChartInstance.getChartsByUser(reopened, "P", "demo");
        assertEquals(1, charts.length);
        assertEquals("EUR/USD", charts[0].getSymbolName());
        assertEquals(Granularity.H1, charts[0].getGranularity());
        assertTrue(charts[0].getChartType() instanceof OHLCBar);

        List<Indicator> restored = (List<Indicator>) ObjectSerializer.deserialize(
                ChartIndicator.load(reopened, charts[0].getId()).getEncodedValue());
        assertEquals(1, restored.size());
        assertEquals(30, restored.get(0).settings.getInt(SMA.periodTitle));

        DrawingObject[] drawings = mapper.readValue(
                ChartDrawingObject.load(reopened, charts[0].getId(), "EUR/USD").getEncodedValue(),
                DrawingObject[].class);
        assertEquals(1, drawings.length);
        assertTrue(drawings[0] instanceof Trendline);
        assertEquals(new ChartPoint(2_000L, 1.20), drawings[0].chartPoints.get(1));
        reopened.stop();
    }
}
