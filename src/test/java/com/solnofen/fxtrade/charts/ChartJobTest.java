package com.solnofen.fxtrade.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.solnofen.fxtrade.ChartCellFragment;
import com.solnofen.fxtrade.ChartFragment;
import com.solnofen.fxtrade.ChartGridDragLayerFragment;
import com.solnofen.fxtrade.GridFragment;
import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.PhoneImageViewActivity;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.SlidingDrawer;
import com.solnofen.fxtrade.TabletImageViewActivity;
import com.solnofen.fxtrade.lib.appdao.ChartIndicator;
import com.solnofen.fxtrade.lib.candlesui.CandlesGraphController;
import com.solnofen.fxtrade.lib.candlesui.ChartPersistence;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.customviews.BadgeToggleButtons;
import com.solnofen.fxtrade.lib.graphs.customviews.CombinedChartComponents;
import com.solnofen.fxtrade.lib.graphs.customviews.ModifyIndicatorSettings;
import com.solnofen.fxtrade.lib.graphs.indicators.OpenOrders;
import com.solnofen.fxtrade.lib.graphs.indicators.OpenTrades;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ChartModel;
import unnamed.HeaderInputMethodProvider;

/**
 * J8: the chart the phone's platform screen opens (in landscape) after sign-in shows the stand-in
 * server's candles of its instrument, changes to hourly candles from the interval row, takes an SMA
 * from the graph options and a trend line, and a new platform screen's chart reads both back from
 * the app's database with the hourly interval; its indicator editor refuses a setting out of range,
 * and unreadable saved indicators give way to the defaults.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w732dp-h412dp-land")
public class ChartJobTest {

    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();

    /** The platform screen as the sign-in starts it. */
    private PhoneImageViewActivity platformScreen() throws Exception {
        return open(signedIn());
    }

    /** Signed in: the intent the sign-in starts the platform screen with. */
    private Intent signedIn() throws Exception {
        Intent main = ServerCalls.signedIn(standIn.server, "demo", "demo1234");
        ServerCalls.waitUntil(() -> MainApplication.instance.getActiveAccount() != null, 15000);
        return main;
    }

    private static PhoneImageViewActivity open(Intent main) {
        return Robolectric.buildActivity(PhoneImageViewActivity.class, main).setup().get();
    }

    /** A finger put down on the view (at a part of its width, half its height), moved by dx, dy, then lifted, through the screen's window. */
    private static void finger(View view, float part, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() * part, y = at[1] + view.getHeight() / 2f;
        long downTime = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        frames();
    }

    /** Three seconds of the screen's time: its layout passes and animations run. */
    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    }

    /** A tap on the chart drawer's handle opens it; the handle dragged up gives the chart the screen's height. */
    private static void openChartDrawer(PhoneImageViewActivity screen) {
        View handle = ((SlidingDrawer) screen.findViewById(R.id.chart_drawer)).getHandle();
        finger(handle, 0.5f, 0, 0);
        finger(handle, 0.5f, 0, -180);
    }

    /** The graph options: Overlays, SMA, "Add overlay"; the new SMA's settings page opens. */
    private static SMA addSma(CombinedChartComponents view) {
        ((BadgeToggleButtons) view.findViewById(com.solnofen.fxtrade.lib.R.id.first_row)).clickButton(1);
        ((BadgeToggleButtons) view.findViewById(com.solnofen.fxtrade.lib.R.id.second_row)).clickButton(6);
        frames();
        view.findViewById(com.solnofen.fxtrade.lib.R.id.big_add_button).performClick();
        frames();
        List<Indicator> indicators = view.getCandlesGraphController().getIndicators();
        return (SMA) indicators.get(indicators.size() - 1);
    }

    private static CandlesGraphController chartOn(PhoneImageViewActivity screen) {
        ChartFragment chart = screen.findChartFragment();
        assertNotNull("the platform screen opens its chart", chart);
        return chart.getChartComponents().getCandlesGraphController();
    }

    /**
     * The tablet's platform screen: the chart its grid opens is active from the start and shows the server's
     * candles in its cell, a quarter of the grid; the chart's expand button gives the cell the whole grid (the
     * cell's GridFragment reports to the screen, which expands it), and a second tap gives it its place back.
     */
    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h720dp-land")
    public void tabletGridChartShowsCandlesInACellThatExpandsAndShrinks() throws Exception {
        TabletImageViewActivity screen = Robolectric.buildActivity(TabletImageViewActivity.class, signedIn()).setup().get();
        ChartGridDragLayerFragment grid = (ChartGridDragLayerFragment)
                screen.getSupportFragmentManager().findFragmentById(R.id.chartGridDragFragmentContainer);
        CombinedChartComponents chart = grid.getChartFragments().get(0).getChartComponents();
        ChartModel model = chart.getCandlesGraphController().chartModel;
        ServerCalls.waitUntil(() -> model.getCandleCount() > 0, 15000);
        frames();
        View cell = (View) grid.getChartFragments().get(0).getView().getParent();
        View cells = grid.getCellLayout();
        assertEquals(cells.getWidth() / 2, cell.getWidth());

        GridFragment cellFragment = (GridFragment) screen.getSupportFragmentManager().findFragmentByTag(ChartCellFragment.TAG);
        View expand = chart.findViewById(com.solnofen.fxtrade.lib.R.id.expand_button);
        expand.performClick();
        ServerCalls.waitUntil(cellFragment::isExpanded, 5000);
        frames();
        assertEquals(cells.getWidth(), cell.getWidth());
        assertEquals(cells.getHeight(), cell.getHeight());

        expand.performClick();
        ServerCalls.waitUntil(() -> cellFragment.state == GridFragment.Animating.SHRUNK, 5000);
        frames();
        assertEquals(cells.getWidth() / 2, cell.getWidth());
    }

    /** The screen's Edit Chart puts the tablet's grid in edit mode: its cells get overlays to be dragged by. */
    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h720dp-land")
    public void editChartPutsTheTabletGridInEditMode() throws Exception {
        TabletImageViewActivity screen = Robolectric.buildActivity(TabletImageViewActivity.class, signedIn()).setup().get();
        ChartGridDragLayerFragment grid = (ChartGridDragLayerFragment)
                screen.getSupportFragmentManager().findFragmentById(R.id.chartGridDragFragmentContainer);
        frames();
        int views = grid.getDragLayer().getChildCount();
        screen.onEditChartChanged(true);
        assertTrue(grid.editMode);
        assertTrue(grid.getDragLayer().getChildCount() > views);
    }

    @Test
    public void candlesByIntervalWithAnIndicatorAndATrendLineKeptAcrossARestart() throws Exception {
        PhoneImageViewActivity screen = platformScreen();
        CandlesGraphController chart = chartOn(screen);
        // The opened drawer makes the chart active: it watches its candles.
        openChartDrawer(screen);
        ChartModel model = chart.chartModel;
        ServerCalls.waitUntil(() -> model.getCandleCount() > 0, 15000);
        String instrument = model.getInstrument().getName();
        CombinedChartComponents view = screen.findChartFragment().getChartComponents();

        view.getButtonRow().getButton(Granularity.H1.ordinal()).performClick();
        ServerCalls.waitUntil(() -> model.getGranularity() == Granularity.H1 && model.getCandleCount() > 1
                && model.getCandleTime(1) - model.getCandleTime(0) == 3600_000L, 15000);

        addSma(view);
        // Its settings page closes; the drawing tools, the trend line, and, on the chart as drawn (it lays its
        // candles out as it draws them), a finger drawn across it: the drawing overlay over the candles.
        view.findViewById(com.solnofen.fxtrade.lib.R.id.back_button).performClick();
        ((BadgeToggleButtons) view.findViewById(com.solnofen.fxtrade.lib.R.id.first_row)).clickButton(3);
        frames();
        ((BadgeToggleButtons) view.findViewById(com.solnofen.fxtrade.lib.R.id.second_row)).clickButton(0);
        frames();
        View window = screen.getWindow().getDecorView();
        window.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        finger(view.getDrawingOverlayLayout(), 0.5f, 40, 0);
        DrawingObject line = chart.getDrawingObjects().get(0);
        assertTrue(line instanceof Trendline);
        assertEquals(2, line.chartPoints.size());
        // The platform screen hears of the drawing (ImageViewActivity.onDrawingAdded, as the app records it).
        assertTrue(unnamed.Analytics.getInstance().getEvents().stream().anyMatch(e -> e.name.equals("Drawing Added")
                && instrument.equals(e.properties.get("Instrument"))));

        // Restart: the chart leaves, and a new platform screen opens its own chart.
        screen.getSupportFragmentManager().beginTransaction().remove(screen.findChartFragment()).commitNow();
        PhoneImageViewActivity again = open(screen.getIntent());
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
        assertEquals(14, kept.settings.getInt(SMA.periodTitle));
        List<DrawingObject> drawings = restored.getDrawingObjects();
        assertEquals(1, drawings.size());
        assertTrue(drawings.get(0) instanceof Trendline);
        assertEquals(line.chartPoints, drawings.get(0).chartPoints);
    }

    /**
     * The chart's indicator editor (GraphOptionControl's ModifyIndicatorSettings) refuses a period
     * typed outside the setting's range: on leaving the field it says the range, and the
     * indicator and the field keep the period it had.
     */
    @Test
    public void aPeriodOutsideItsRangeIsRefusedByTheIndicatorEditor() throws Exception {
        PhoneImageViewActivity screen = platformScreen();
        ModifyIndicatorSettings editor = screen.findChartFragment().getChartComponents()
                .findViewById(com.solnofen.fxtrade.lib.R.id.modify_indicator_settings);
        SMA sma = new SMA();
        sma.settings.addDefaultPeriodSetting(SMA.periodTitle, 20);
        List<EditText> fields = new ArrayList<>();
        editor.setupWithIndicator(sma, screen, fields, new HeaderInputMethodProvider(screen, null), null, null, null);
        EditText period = fields.get(0);

        period.requestFocus();
        period.setText("201");
        period.clearFocus();

        assertEquals("Enter a value between 2 and 200", ShadowToast.getTextOfLatestToast());
        assertEquals(20, sma.settings.getInt(SMA.periodTitle));
        assertEquals("20", period.getText().toString());
    }

    /**
     * A chart whose saved indicators can't be read back (ChartPersistence gives none) opens with the
     * default ones, open trades and open orders, and saves those in their place.
     */
    @Test
    public void unreadableSavedIndicatorsGiveWayToTheDefaults() throws Exception {
        Intent main = signedIn();
        ChartPersistence saved = new ChartPersistence(MainApplication.instance);
        new ChartIndicator(saved.getChartConfigInstance(1).getId(), "not a saved list").save(MainApplication.instance.getAppDb());
        assertNull(saved.getIndicators());

        CandlesGraphController chart = chartOn(open(main));
        List<Class<?>> kinds = new ArrayList<>();
        for (Indicator i : chart.getIndicators()) {
            kinds.add(i.getClass());
        }
        assertEquals(Arrays.asList(OpenTrades.class, OpenOrders.class), kinds);
        assertEquals(2, saved.getIndicators().size());
    }

    /**
     * An order begun on the chart (its quote panel's Buy puts the chart in chart trading) ends when
     * the chart takes another instrument, as a rates row's tap hands it on.
     */
    @Test
    @Config(qualifiers = "w820dp-h480dp-land")
    public void anOrderBegunOnTheChartEndsWhenTheChartTakesAnotherInstrument() throws Exception {
        PhoneImageViewActivity screen = platformScreen();
        CandlesGraphController chart = chartOn(screen);
        openChartDrawer(screen);
        ServerCalls.waitUntil(() -> chart.chartModel.getCandleCount() > 0, 15000);
        CombinedChartComponents view = screen.findChartFragment().getChartComponents();
        view.findViewById(R.id.chart_quote_panel).findViewById(R.id.buy_container).performClick();
        frames();
        assertTrue(view.getCandlesGraphView().isChartTrading());

        view.changeInstrument(null, "USD/JPY");
        frames();
        assertEquals("USD/JPY", chart.getInstrument().getName());
        assertFalse(view.getCandlesGraphView().isChartTrading());
    }
}
