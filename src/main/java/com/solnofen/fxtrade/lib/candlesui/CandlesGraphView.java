package com.solnofen.fxtrade.lib.candlesui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.solnofen.fxtrade.lib.CandleD;
import com.solnofen.fxtrade.lib.R;
import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.CanvasClipper;
import com.solnofen.fxtrade.lib.graphs.ChartPoint;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.customviews.CombinedChartComponents;
import com.solnofen.fxtrade.lib.graphs.indicators.OpenOrders;
import com.solnofen.fxtrade.lib.graphs.indicators.OpenTrades;
import com.solnofen.fxtrade.lib.graphs.indicators.OrderBook;
import com.solnofen.fxtrade.lib.graphs.objects.AndrewsPitchfork;
import com.solnofen.fxtrade.lib.graphs.objects.FibonacciArc;
import com.solnofen.fxtrade.lib.graphs.objects.FibonacciFan;
import com.solnofen.fxtrade.lib.graphs.objects.FibonacciRetracement;
import com.solnofen.fxtrade.lib.graphs.objects.FibonacciTimeZone;
import com.solnofen.fxtrade.lib.graphs.objects.HorizontalRay;
import com.solnofen.fxtrade.lib.graphs.objects.HorizontalTrendline;
import com.solnofen.fxtrade.lib.graphs.objects.PivotPointLines;
import com.solnofen.fxtrade.lib.graphs.objects.QuadrantLines;
import com.solnofen.fxtrade.lib.graphs.objects.SpeedLines;
import com.solnofen.fxtrade.lib.graphs.objects.Trendline;
import com.solnofen.fxtrade.lib.graphs.objects.Vector;
import com.solnofen.fxtrade.lib.graphs.objects.VerticalTrendline;
import com.solnofen.fxtrade.lib.graphs.painters.APitchforkPainter;
import com.solnofen.fxtrade.lib.graphs.painters.ArrowPainter;
import com.solnofen.fxtrade.lib.graphs.painters.BarPainter;
import com.solnofen.fxtrade.lib.graphs.painters.CandleStickPainter;
import com.solnofen.fxtrade.lib.graphs.painters.DrawingPainter;
import com.solnofen.fxtrade.lib.graphs.painters.FibArcPainter;
import com.solnofen.fxtrade.lib.graphs.painters.FibFanPainter;
import com.solnofen.fxtrade.lib.graphs.painters.FibRetracementPainter;
import com.solnofen.fxtrade.lib.graphs.painters.FibTimeZonePainter;
import com.solnofen.fxtrade.lib.graphs.painters.FillingPainter;
import com.solnofen.fxtrade.lib.graphs.painters.HistogramPainter;
import com.solnofen.fxtrade.lib.graphs.painters.HorizontalLinePainter;
import com.solnofen.fxtrade.lib.graphs.painters.LinePainter;
import com.solnofen.fxtrade.lib.graphs.painters.Painter;
import com.solnofen.fxtrade.lib.graphs.painters.PivotPointLinePainter;
import com.solnofen.fxtrade.lib.graphs.painters.SpeedLinePainter;
import com.solnofen.fxtrade.lib.graphs.painters.TrendPainter;
import com.solnofen.fxtrade.lib.graphs.painters.VerticalLinePainter;
import com.solnofen.fxtrade.sdk.AbstractTrade;
import com.solnofen.fxtrade.sdk.Candle;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.StopLoss;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradingSide;
import com.solnofen.fxtrade.sdk.TradingType;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.AppContainer;
import unnamed.AttachedInterface;
import unnamed.CandleChartModel;
import unnamed.ChartEventHandler;
import unnamed.ChartModel;
import unnamed.ChartSeries;
import unnamed.ChartTradingCallbacks;
import com.solnofen.fxtrade.lib.graphs.customviews.ColorPickerPopup;
import unnamed.CompactMap;
import unnamed.ContextColors;
import unnamed.DisplayUtils;
import unnamed.OpenTradesRenderer;
import unnamed.ThemeColors;

/**
 * Nearly all state is public and mutable, and the draw path and the touch handlers share it.
 * Fields such as priceHigh, pixelsPerPrice, yOffset and candleWidth are rewritten during onDraw,
 * so a value read in a touch handler reflects the most recent frame.
 */
public class CandlesGraphView extends View {
   /**
    * Default hit result on the tap path when the close-control branch skips the trade hit test;
    * that path only reads its size.
    */
   public static final List<AbstractTrade> EMPTY_TRADES = new ArrayList<>(0);
   /**
    * Box of the selected order or trade as last returned by the trade painter, plus a hit area
    * widened by half a handle on each side. onDraw nulls both before painting trades, so they only
    * hold a value while a selected box was drawn in the latest frame.
    */
   public Rect selectedOrderRect;
   public Rect selectedOrderHitRect;
   /**
    * Bounds of the fifo warning icon drawn on the quote line, with a hit area grown by half a
    * handle size per side; drawQuoteLine clears both while the warning is not visible.
    */
   public Rect fifoIconRect;
   public Rect fifoIconHitRect;
   /**
    * Vertical scale and origin of the main chart: priceToY computes (priceHigh - price) *
    * pixelsPerPrice + yOffset. onDraw and updateLayout reset both on every drawn frame.
    */
   public double pixelsPerPrice;
   public int yOffset;
   /**
    * Horizontal pixels per candle slot. onDraw sets it to the plotting width divided by
    * visibleCount + 1, and indexAt, indexToX and the scroll step (candleWidth - 2) all depend on
    * it.
    */
   public float candleWidth;
   public OnPriceGutterListener priceGutterListener;
   public OnChartModeListener chartModeListener;
   public ChartEventHandler chartEventHandler;
   public OnSubpanelListener subpanelListener;
   public float drawingDownX;
   public CombinedChartComponents.DoneAddingDrawingListener doneAddingDrawingListener;
   public float drawingDownY;
   public OnStartedModifyingDrawingListener startedModifyingListener;
   public OnDoneModifyingDrawingListener doneModifyingListener;
   /**
    * Obtained lazily on the first gesture event and recycled on ACTION_UP and ACTION_POINTER_UP,
    * so it is null between gestures.
    */
   public VelocityTracker velocityTracker;
   /**
    * Which trading level a drag moves. handleTradingTouch reads these to route down and move
    * events, applyZoomLimits exempts the dragged level, and all are cleared together on up or
    * cancel.
    */
   public boolean draggingQuote;
   public boolean draggingTakeProfit;
   public boolean draggingStopLoss;
   public boolean draggingGuaranteed;
   public boolean draggingTrailing;
   public boolean draggingFifoIcon;
   public AbstractTrade selectedTrade;
   /**
    * Chart-trading prices in instrument units. Null means the level is absent, and the drawing,
    * zoom and save code all skip absent levels.
    */
   public Double quotePrice;
   public Double takeProfitPrice;
   public float lastTouchY;
   public Double stopLossPrice;
   public float lastTouchX;
   public Double guaranteedStopPrice;
   public Double trailingStopPrice;
   public Double upperBoundPrice;
   public Double lowerBoundPrice;
   /**
    * Crosshair position and time captured by saveTouchDown when a crosshair drag starts.
    */
   public float pressedX;
   public float pressedY;
   /**
    * Y and time of the armed quote-line tap that isDoubleTap compares against.
    */
   public float quoteTapY;
   public long pressedTime;
   public long quoteTapTime;
   /**
    * Vertical padding factors. The price range is extended above by range * padFactor * zoomTop
    * and below by range * padFactor * zoomBottom. zoomBy changes padFactor, and adjustZoom
    * stretches zoomTop and zoomBottom while a level is dragged toward an edge.
    */
   public double padFactor;
   public double zoomTop;
   public double zoomBottom;
   public final Paint handlePaint = new Paint();
   public final Paint labelPaint = new Paint();
   public final TextPaint priceTextPaint = new TextPaint();
   public final Paint labelBackgroundPaint = new TextPaint();
   public final Paint axisTextPaint = new Paint();
   public final Paint gridPaint = new Paint();
   public final Paint highlightLinePaint = new Paint();
   public final Paint outlinePaint = new Paint();
   public final Paint crosshairPaint = new Paint();
   public final Paint dashedPaintA = new Paint();
   public final Paint dashedPaintB = new Paint();
   public final Paint highlightBoxPaint = new Paint();
   public final Paint overlayHighlightPaint = new Paint();
   public final Paint orderHighlightPaint = new Paint();
   public final Paint gridBackgroundPaint = new Paint();
   public final Paint axisBackgroundPaint = new Paint();
   public final Paint priceLabelBackgroundPaint = new Paint();
   /**
    * Overwritten in the constructor from the measured width of a sample price label.
    */
   public int priceAxisWidth = 60;
   /**
    * Index of the leftmost visible candle and the number of visible candles. Scrolling clamps
    * firstIndex to between 0 and the candle count minus 2.
    */
   public int firstIndex = 0;
   public int visibleCount = 20;
   public double priceHigh = 0.0;
   public double priceLow = 0.0;
   /**
    * When true, scrollToLatest keeps the newest candles in view as data arrives. A manual scroll
    * that leaves the latest window turns it off.
    */
   public boolean followLatest = true;
   /**
    * Touch anchor for scrolling and the candle index under it at touch down. The anchor moves only
    * when a whole candle has been scrolled.
    */
   public float touchX = 0.0F;
   public float touchY = 0.0F;
   public int touchIndex = 0;
   /**
    * Crosshair intersection in view pixels. Saved state stores it as a candle index and a price,
    * so it survives layout changes.
    */
   public float crosshairX = 0.0F;
   public float crosshairY = 0.0F;
   /**
    * Finger spans from the previous pinch event, compared with the current spans to get each zoom
    * step.
    */
   public float pinchSpanX = 0.0F;
   public float pinchSpanY = 0.0F;
   public long lastMoveTime = 0L;
   public float scrollVelocity = 0.0F;
   /**
    * Y of the last close in the latest frame; onPriceGutterTouch compares taps against it.
    */
   public float currentPriceY = 0.0F;
   public final Rect timeLabelBounds = new Rect();
   public final Rect priceLabelBounds = new Rect();
   public final Rect chartRect = new Rect();
   public final Rect wholeChartRect = new Rect();
   public final Rect priceAxisRect = new Rect();
   public final Rect upperOverlayRect = new Rect();
   public final Rect lowerOverlayRect = new Rect();
   public final DecimalFormat priceFormat = new DecimalFormat();
   /**
    * Value labels for LINE buffers. drawIndicator collects them, and drawPendingLabels paints them
    * later in the same frame and then empties the list.
    */
   public final ArrayList<PendingLabel> pendingLabels = new ArrayList<>();
   /**
    * Which indicator panes are laid out. -1 shows every separate-window indicator and -2 shows
    * none. A non-negative value shows only that indicator's pane, and only if it uses a separate
    * window.
    */
   public int indicatorFilter = -1;
   public final Path linePath = new Path();
   public final RectF tempRectF = new RectF();
   /**
    * While highlighting, every indicator except highlightedIndicatorIndex is drawn dimmed, as are
    * the order and trade overlays.
    */
   public boolean highlighting = false;
   public int highlightedIndicatorIndex = -1;
   /**
    * True while a drawing point is being dragged, which makes onDraw show a crosshair at the
    * dragged point.
    */
   public boolean draggingDrawingPoint = false;
   /**
    * Index into the model's drawings of the drawing being edited, or -1 for none.
    */
   public int currentDrawingIndex = -1;
   /**
    * Set when a touch stops a running fling, so that the following up event is not handled as a
    * tap.
    */
   public boolean touchSuppressed = false;
   public boolean orderBookEnabled = true;
   public long lastScrollTime = 0L;
   public final boolean lockedLayout = false;
   /**
    * Working flags of drawOrderBook. The first visible bucket starts the paths, and nothing is
    * painted unless some bucket fell in the visible price range.
    */
   public boolean firstPathPoint = true;
   public boolean orderBookVisible = false;
   public boolean firstDraw = true;
   /**
    * Drawings found under the last tap, and the position in that list of the one being edited. A
    * further tap away from the handles in drawing mode steps to the next candidate.
    */
   public List<DrawingObject> candidateDrawings = new ArrayList<>();
   public int drawingCandidateIndex = 0;
   public final Runnable scrollRunnable;
   public boolean marketMode = false;
   /**
    * updateBounds clears a flag when the padded range is rejected on that side. isZoomBlocked then
    * refuses further zoom in the direction that caused it.
    */
   public boolean lowerOk = true;
   public boolean upperOk = true;
   public ChartMode chartMode = ChartMode.MOTION;
   /**
    * Gesture state shared by the handlers and PointerTracker: 0 is idle or tap, 1 scrolling, 2
    * pinching, 3 a running fling, 5 a crosshair drag, and 6 the step after a pinch ends.
    */
   public int touchState = 0;
   public final PointerTracker pointerTracker = new PointerTracker();
   public final float[] scratchPointer = new float[2];
   public boolean touchedTradeHandle = false;
   /**
    * Axis the crosshair follows during a drag: 0 both, 1 horizontal only, 2 vertical only. With 3
    * it does not move, and moves go to the gesture handler.
    */
   public int dragAxis = 0;
   /**
    * Index of the touched point within the current drawing's points, or -1 when a down on a
    * complete drawing missed every handle.
    */
   public int chartPointIndex = 0;
   public final long doubleTapTimeoutMs = 500L;
   /**
    * Set when a down adds the next point of an incomplete drawing. If the finger lifts near where
    * it went down, that extra point is removed again.
    */
   public boolean pendingPointAdded = false;
   public ChartTradingCallbacks tradingCallbacks = null;
   public TradingSide tradeStageSide = TradingSide.BUY;
   /**
    * Stacking order of the levels, with the most recently touched at the front. drawTradeLevels
    * paints from the back so the front level ends on top, and handleTradingTouch hit-tests from
    * the front so the top level wins overlapping touches.
    */
   public LinkedList<PendingOrder> orderPriority;
   /**
    * Whether each target level is drawn. Setting a level's price shows it; ChartFragment hides a
    * default level it clears, and shows the levels a modify or a touched target brings in.
    */
   public boolean showTakeProfit = false;
   public boolean showStopLoss = false;
   public boolean showGuaranteedStopLoss = false;
   public boolean showTrailingStop = false;
   /** The order panel holds the target (ChartFragment sets these with the target's box). */
   public boolean hasTakeProfit = false;
   public boolean hasStopLoss = false;
   public boolean hasGuaranteedStopLoss = false;
   public boolean hasTrailingStop = false;
   /** The chart is in its trade stage (set by ChartFragment as it enters it; cleared on leaving). */
   public boolean tradeStageActive = false;
   /**
    * A pinned level keeps its price when the quote line moves. Dragging a level pins it.
    */
   public boolean takeProfitPinned = false;
   public boolean stopLossPinned = false;
   public boolean guaranteedPinned = false;
   public boolean trailingPinned = false;
   /**
    * Set on ACTION_DOWN when an open trade is selected and the touch falls inside its box. The
    * close on ACTION_UP requires this flag, so both the down and the up must land in the box.
    */
   public boolean closeArmed = false;
   /**
    * Y of the previous adjustZoom call, used to tell whether a drag is moving up or down.
    */
   public Float lastDragY = null;
   /**
    * The base is the zoom value at which an easing-back pass started. The fallback is the value a
    * renewed stretch continues from. Null means not yet captured.
    */
   public Double topZoomBase = null;
   public Double bottomZoomBase = null;
   public Double topZoomFallback = null;
   public Double bottomZoomFallback = null;
   /**
    * Set when the quote line is grabbed inside the left label column, which turns off double-tap
    * detection for that drag.
    */
   public boolean suppressDoubleTap = false;
   public boolean editingDrawing = false;
   /**
    * State restored by onRestoreInstanceState. It is applied, then cleared, on the next frame that
    * has a layout.
    */
   public SavedState pendingState = null;
   public final Context context;
   public final Painter arrowRenderer;
   public final Painter fillingRenderer;
   public final Painter histogramRenderer;
   public final DrawingPainter trendLineRenderer;
   public final DrawingPainter fibArcRenderer;
   public final DrawingPainter fibFanRenderer;
   public final DrawingPainter fibRetracementRenderer;
   public final DrawingPainter fibTimeZoneRenderer;
   public final DrawingPainter speedLinesRenderer;
   public final DrawingPainter pitchforkRenderer;
   public final DrawingPainter vectorRenderer;
   public final DrawingPainter verticalTrendlineRenderer;
   public final DrawingPainter horizontalTrendlineRenderer;
   public final Painter lineRenderer;
   public final DrawingPainter pivotPointRenderer;
   public final Painter barsRenderer;
   public final Painter candlesRenderer;
   /**
    * Colour value that marks a buffer as invisible. Such buffers are skipped when picking label
    * colours and value text.
    */
   public final int transparentColor;
   public final Scroller scroller;
   public final Handler handler;
   public DisplayUtils displayUtils;
   /**
    * Margins above and below the main chart, rounded to whole pixels.
    */
   public final int topMargin;
   public final int bottomMargin;
   /**
    * Sizes converted from sp through DisplayUtils. The hit tests and handle drawing use them as
    * pixel distances.
    */
   public final float handleSize;
   public final float iconSize;
   public final float fifoIconSize;
   /**
    * Crosshair grab distance, twice the handle size on each axis.
    */
   public final float hitSlop;
   public final int strokeWidthPx;
   public final int handleInset;
   public final int quotePanelHeight;
   public final int quotePanelMarginTop;
   public final int smallGap;
   public final int tinyGap;
   /**
    * Draws orders, trades and price tags, and hit-tests trades against a touch.
    */
   public final OpenTradesRenderer tradePainter;
   public final ChartModel chartModel;
   /**
    * One row per separate indicator pane, holding its rect from updateLayout and its value range
    * from drawIndicator.
    */
   public final ArrayList<GridRow> priceGridRows;

   public CandlesGraphView(Context context, AttributeSet attrs) {
      super(context, attrs);
      // Drives a fling: each posted run steps the scroller through computeScroll and then reposts
      // itself.
      scrollRunnable = new Runnable() {
         @Override
         public void run() {
            CandlesGraphView.this.computeScroll();
            // Reposts every 20 ms while a fling runs. It stops when computeScroll finds the
            // fling over with touchState 3, or when a new touch stops the fling.
            if (CandlesGraphView.this.touchState == 3) {
               CandlesGraphView.this.handler.postDelayed(CandlesGraphView.this.scrollRunnable, 20L);
            }
         }
      };
      // Initial stacking puts take profit on top and the trailing stop at the bottom.
      orderPriority = new LinkedList<>(Arrays.asList(PendingOrder.TAKE_PROFIT, PendingOrder.STOP_LOSS,
            PendingOrder.GUARANTEED_STOP_LOSS, PendingOrder.TRAILING_STOP));
      this.context = context;
      arrowRenderer = new ArrowPainter();
      fillingRenderer = new FillingPainter();
      histogramRenderer = new HistogramPainter();
      trendLineRenderer = new TrendPainter();
      fibArcRenderer = new FibArcPainter();
      fibFanRenderer = new FibFanPainter();
      fibRetracementRenderer = new FibRetracementPainter();
      fibTimeZoneRenderer = new FibTimeZonePainter();
      speedLinesRenderer = new SpeedLinePainter();
      pitchforkRenderer = new APitchforkPainter();
      vectorRenderer = new TrendPainter();
      verticalTrendlineRenderer = new VerticalLinePainter();
      horizontalTrendlineRenderer = new HorizontalLinePainter();
      lineRenderer = new LinePainter();
      pivotPointRenderer = new PivotPointLinePainter();
      barsRenderer = new BarPainter();
      candlesRenderer = new CandleStickPainter();
      // The colour that the colour picker treats as transparent, used to detect hidden buffers.
      transparentColor = ContextColors.getColor(context, ColorPickerPopup.transparentColorId);
      // A decelerating interpolator, so flings slow down toward their end.
      scroller = new Scroller(context, new DecelerateInterpolator());
      handler = new Handler();
      displayUtils = new DisplayUtils(context);
      topMargin = (int) (displayUtils.spToPx(0.0F) + 0.5F);
      bottomMargin = (int) (displayUtils.spToPx(16.0F) + 0.5F);
      handleSize = displayUtils.spToPx(24.0F);
      iconSize = displayUtils.spToPx(18.0F);
      fifoIconSize = displayUtils.spToPx(28.0F);
      hitSlop = handleSize * 2.0F;
      strokeWidthPx = (int) (displayUtils.spToPx(0.75F) + 0.5F);
      handleInset = (int) displayUtils.spToPx(24.0F);
      quotePanelHeight = (int) getResources().getDimension(R.dimen.chart_quote_height);
      quotePanelMarginTop = (int) getResources().getDimension(R.dimen.chart_quote_panel_margin_top);
      smallGap = (int) displayUtils.spToPx(8.0F);
      tinyGap = (int) displayUtils.spToPx(2.0F);
      gridPaint.setDither(true);
      gridPaint.setColor(ThemeColors.resolveColor(context, R.attr.chart_grid_line));
      gridPaint.setStyle(Paint.Style.STROKE);
      gridPaint.setStrokeJoin(Paint.Join.MITER);
      gridPaint.setStrokeCap(Paint.Cap.BUTT);
      gridPaint.setStrokeWidth(2.0F);
      highlightLinePaint.setDither(true);
      highlightLinePaint.setColor(ThemeColors.resolveColor(context, R.attr.primary_text));
      highlightLinePaint.setStyle(Paint.Style.STROKE);
      highlightLinePaint.setStrokeJoin(Paint.Join.MITER);
      highlightLinePaint.setStrokeCap(Paint.Cap.BUTT);
      highlightLinePaint.setStrokeWidth(6.0F);
      crosshairPaint.setDither(true);
      crosshairPaint.setColor(ThemeColors.resolveColor(context, R.attr.secondary_background));
      crosshairPaint.setStyle(Paint.Style.STROKE);
      crosshairPaint.setStrokeJoin(Paint.Join.MITER);
      crosshairPaint.setStrokeCap(Paint.Cap.BUTT);
      crosshairPaint.setStrokeWidth(2.0F);
      // Long dashes for the crosshair. The shorter patterns below are for the quote line (A) and
      // the current-price line (B).
      float dashA = displayUtils.spToPx(10.0F);
      float dashB = displayUtils.spToPx(6.0F);
      crosshairPaint.setPathEffect(new DashPathEffect(new float[]{dashA, dashB}, 0.0F));
      dashedPaintA.setDither(true);
      dashedPaintA.setColor(ThemeColors.resolveColor(context, R.attr.secondary_background));
      dashedPaintA.setStyle(Paint.Style.STROKE);
      dashedPaintA.setStrokeJoin(Paint.Join.MITER);
      dashedPaintA.setStrokeCap(Paint.Cap.BUTT);
      dashedPaintA.setStrokeWidth(2.0F);
      dashedPaintA.setPathEffect(new DashPathEffect(new float[]{displayUtils.spToPx(5.0F), displayUtils.spToPx(3.0F)}, 0.0F));
      dashedPaintB.setDither(true);
      dashedPaintB.setColor(ThemeColors.resolveColor(context, R.attr.secondary_background));
      dashedPaintB.setStyle(Paint.Style.STROKE);
      dashedPaintB.setStrokeJoin(Paint.Join.MITER);
      dashedPaintB.setStrokeCap(Paint.Cap.BUTT);
      dashedPaintB.setStrokeWidth(2.0F);
      dashedPaintB.setPathEffect(new DashPathEffect(new float[]{displayUtils.spToPx(2.5F), displayUtils.spToPx(1.5F)}, 0.0F));
      highlightBoxPaint.setColor(ThemeColors.resolveColor(context, R.attr.chart_highlight_box));
      highlightBoxPaint.setStyle(Paint.Style.FILL);
      highlightBoxPaint.setStrokeJoin(Paint.Join.MITER);
      highlightBoxPaint.setStrokeCap(Paint.Cap.BUTT);
      highlightBoxPaint.setAntiAlias(true);
      overlayHighlightPaint.setColor(ThemeColors.resolveColor(context, R.attr.chart_overlay_highlight_box));
      overlayHighlightPaint.setStyle(Paint.Style.FILL);
      overlayHighlightPaint.setStrokeJoin(Paint.Join.MITER);
      overlayHighlightPaint.setStrokeCap(Paint.Cap.BUTT);
      overlayHighlightPaint.setShadowLayer(6.0F, 4.0F, 4.0F, ThemeColors.resolveColor(context, R.attr.chart_highlight_box_shadow));
      overlayHighlightPaint.setAntiAlias(true);
      orderHighlightPaint.setColor(ThemeColors.resolveColor(context, R.attr.chart_order_highlight_box));
      orderHighlightPaint.setStyle(Paint.Style.FILL);
      orderHighlightPaint.setStrokeJoin(Paint.Join.MITER);
      orderHighlightPaint.setStrokeCap(Paint.Cap.BUTT);
      orderHighlightPaint.setAntiAlias(true);
      handlePaint.setStyle(Paint.Style.FILL);
      handlePaint.setAntiAlias(true);
      handlePaint.setColor(ThemeColors.resolveColor(context, R.attr.chart_handle));
      labelPaint.setDither(true);
      labelPaint.setColor(ThemeColors.resolveColor(context, R.attr.primary_text));
      labelPaint.setStyle(Paint.Style.FILL);
      labelPaint.setStrokeJoin(Paint.Join.MITER);
      labelPaint.setStrokeCap(Paint.Cap.BUTT);
      labelPaint.setStrokeWidth(1.0F);
      labelPaint.setAntiAlias(true);
      labelPaint.setTextSize(displayUtils.spToPx(12.0F));
      labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
      labelPaint.setShadowLayer(6.0F, 4.0F, 4.0F, ThemeColors.resolveColor(context, R.attr.chart_text_shadow));
      // Copies labelPaint's settings as they are now, so later changes to labelPaint do not reach
      // priceTextPaint.
      priceTextPaint.set(labelPaint);
      labelBackgroundPaint.setColor(ThemeColors.resolveColor(context, R.attr.content_background));
      labelBackgroundPaint.setAlpha(128);
      labelBackgroundPaint.setStyle(Paint.Style.FILL);
      labelBackgroundPaint.setStrokeJoin(Paint.Join.MITER);
      labelBackgroundPaint.setStrokeCap(Paint.Cap.BUTT);
      labelBackgroundPaint.setAntiAlias(true);
      axisTextPaint.setDither(true);
      axisTextPaint.setColor(ThemeColors.resolveColor(context, R.attr.primary_text));
      axisTextPaint.setStyle(Paint.Style.FILL);
      axisTextPaint.setStrokeJoin(Paint.Join.MITER);
      axisTextPaint.setStrokeCap(Paint.Cap.BUTT);
      axisTextPaint.setStrokeWidth(1.0F);
      axisTextPaint.setAntiAlias(true);
      axisTextPaint.setTextSize(displayUtils.spToPx(11.0F));
      axisTextPaint.setTextAlign(Paint.Align.CENTER);
      gridBackgroundPaint.setColor(ThemeColors.resolveColor(getContext(), R.attr.chart_grid_background));
      gridBackgroundPaint.setStyle(Paint.Style.FILL);
      axisBackgroundPaint.setColor(ThemeColors.resolveColor(context, R.attr.tertiary_content_background));
      axisBackgroundPaint.setStyle(Paint.Style.FILL);
      priceLabelBackgroundPaint.setColor(ThemeColors.resolveColor(context, R.attr.content_background));
      priceLabelBackgroundPaint.setStyle(Paint.Style.FILL);
      tradePainter = new OpenTradesRenderer(context);
      // The model is then given the application object as its host. getChartApplication casts that
      // object, so construction throws if the application is not an AppContainer.
      chartModel = new CandleChartModel();
      ((CandleChartModel) chartModel).setHost(getChartApplication());
      // The pane count here only pre-sizes priceGridRows; updateLayout adds rows later when more
      // panes are needed.
      int panes = countPanes(chartModel);
      // The axis is one and a half times the measured width of a sample label, so a 60 px sample
      // gives 90 px.
      axisTextPaint.getTextBounds("8,888.8", 0, 7, priceLabelBounds);
      priceAxisWidth = priceLabelBounds.width() * 15 / 10;
      if (!isInEditMode()) {
         DisplayMetrics metrics = getResources().getDisplayMetrics();
         // Integer division: on a 1440 px wide screen at 560 dpi this is 1440 / 560 = 2, times 14
         // = 28, which the floor of 40 below then raises.
         visibleCount = metrics.widthPixels / metrics.densityDpi * 14;
      } else {
         visibleCount = 20;
      }
      visibleCount = Math.max(40, visibleCount);
      chartModel.setVisibleCount(visibleCount);
      priceGridRows = new ArrayList<>(panes);
      for (int i = 0; i < panes; i++) {
         priceGridRows.add(new GridRow());
      }
      // Starts with 15% padding and no edge stretch.
      resetScale();
   }

   // Black or white, whichever reads better on the given fill colour.
   public static int contrastColor(int fillColor) {
      // Weighted luminance on a 0 to 255 scale. Pure yellow gives (255 * 299 + 255 * 587) / 1000 =
      // 225, which is above 186 and so gets black. Pure blue gives 29 and gets white.
      return (Color.red(fillColor) * 299 + Color.green(fillColor) * 587 + Color.blue(fillColor) * 114) / 1000 > 186 ? -16777216 : -1;
   }

   private AppContainer getChartApplication() {
      // The cast throws ClassCastException if the application object is not an AppContainer.
      return (AppContainer) getContext().getApplicationContext();
   }

   private String getCurrentTradingLabel() {
      // Market mode takes precedence over any selection. Otherwise a selected trade is read as an
      // Order and its order type picks the label; with no selection, the stage side picks an entry
      // label.
      if (marketMode) {
         return context.getString(getTradeStageTradingSide() == TradingSide.BUY ? R.string.buy_market : R.string.sell_market);
      }
      if (selectedTrade != null) {
         TradingType type = ((Order) selectedTrade).getTradingType();
         switch (type) {
            case LIMIT:
               return context.getString(selectedTrade.getSide() == TradingSide.BUY ? R.string.buy_limit : R.string.sell_limit);
            case STOP:
               return context.getString(selectedTrade.getSide() == TradingSide.BUY ? R.string.buy_stop : R.string.sell_stop);
            case MARKET_IF_TOUCHED:
               return context.getString(selectedTrade.getSide() == TradingSide.BUY ? R.string.buy_entry : R.string.sell_entry);
            default:
               return context.getString(selectedTrade.getSide() == TradingSide.BUY ? R.string.long_label : R.string.short_label);
         }
      }
      return context.getString(getTradeStageTradingSide() == TradingSide.BUY ? R.string.buy_entry : R.string.sell_entry);
   }

   private int getSelectedUnitsX() {
      // The dashed quote line runs up to the selected box when one was drawn this frame, and
      // otherwise up to the quote view's left edge.
      if (selectedOrderRect != null) {
         return selectedOrderRect.left;
      }
      return (int) tradingCallbacks.getQuoteView().getX();
   }

   /**
    * Returns candle indexes for time labels, newest first. With firstIndex 100, visibleCount 40
    * and a step of 7, the last index 139 rounds up to 140. The list is then 140, 133, 126, 119,
    * 112, 105, plus 98, the first value below firstIndex, kept so a label at the left edge is
    * still drawn.
    */
   private List<Integer> getTimeAxisValues() {
      List<Integer> values = new ArrayList<>();
      // The step is how many candles one label needs. It is at least one, so the loop always
      // advances.
      int timeStep = (int) (timeLabelBounds.width() / candleWidth);
      if (timeStep < 1) {
         timeStep = 1;
      }
      int lastIndex = firstIndex + visibleCount - 1;
      int label;
      for (label = lastIndex - lastIndex % timeStep + timeStep; label >= firstIndex; label -= timeStep) {
         values.add(label);
      }
      values.add(label);
      return values;
   }

   /**
    * Maps the value linearly, with max at graphRect.top and min at graphRect.bottom. With top 100,
    * height 200, min 10 and max 20, a value of 15 maps to 5 * 20 + 100 = 200. A zero range uses a
    * scale of 1 instead of dividing by zero.
    */
   public static float valueToY(Rect graphRect, double min, double max, double value) {
      double range = max - min;
      return (float) ((max - value) * (range != 0.0 ? graphRect.height() / range : 1.0)) + graphRect.top;
   }

   /**
    * Keeps the drawn icon bounds plus a hit rect grown by half a handle size on every side.
    */
   private void setFIFOIconBounds(Rect bounds) {
      fifoIconRect = bounds;
      int halfSlop = (int) (handleSize / 2.0F);
      fifoIconHitRect = new Rect(fifoIconRect.left - halfSlop, fifoIconRect.top - halfSlop, fifoIconRect.right + halfSlop,
            fifoIconRect.bottom + halfSlop);
   }

   /**
    * Setting both limits pins the digit count, so 1.5 with 4 digits prints as 1.5000. The shared
    * priceFormat is changed in place for every later caller.
    */
   private void setFormatterDigits(int digits) {
      priceFormat.setMaximumFractionDigits(digits);
      priceFormat.setMinimumFractionDigits(digits);
   }

   /**
    * Same padding rule as the fifo icon: the hit rect extends half a handle size past the drawn
    * box.
    */
   private void setSelectedOrderBounds(Rect bounds) {
      selectedOrderRect = bounds;
      int halfSlop = (int) (handleSize / 2.0F);
      selectedOrderHitRect = new Rect(selectedOrderRect.left - halfSlop, selectedOrderRect.top - halfSlop,
            selectedOrderRect.right + halfSlop, selectedOrderRect.bottom + halfSlop);
   }

   private void setWholeChartBottom(int bottom) {
      if (wholeChartRect.bottom == bottom) {
         return;
      }
      wholeChartRect.bottom = bottom;
   }

   /**
    * Paints each shown chart-trading level as a full-width line, an axis tag, a handle dot and a
    * text label.
    */
   public final void drawTradeLevels(Canvas canvas, Double takeProfit, Double stopLoss, Double guaranteedStop,
         Double trailingStop, Double upperBound, Double lowerBound) {
      // Hidden levels are not drawn.
      takeProfit = showTakeProfit ? takeProfit : null;
      stopLoss = showStopLoss ? stopLoss : null;
      guaranteedStop = showGuaranteedStopLoss ? guaranteedStop : null;
      trailingStop = showTrailingStop ? trailingStop : null;
      // Theme colours are the defaults. An OpenTrades indicator supplies its own colours instead;
      // with several, the last in the list wins.
      int gainColour = ThemeColors.resolveColor(getContext(), R.attr.value_gain);
      int lossColour = ThemeColors.resolveColor(getContext(), R.attr.value_loss);
      int guaranteedColour = ContextColors.getColor(getContext(), R.color.pink_cp);
      int trailingColour = ThemeColors.resolveColor(getContext(), R.attr.trailing_stop);
      for (Indicator indicator : chartModel.getIndicators()) {
         if (isOpenTrades(indicator)) {
            OpenTrades openTrades = (OpenTrades) indicator;
            gainColour = OpenTradesRenderer.getGainColour(openTrades);
            lossColour = OpenTradesRenderer.getLossColour(openTrades);
            guaranteedColour = OpenTradesRenderer.getPinkColour(openTrades);
            trailingColour = OpenTradesRenderer.getTrailingStopColour(openTrades);
         }
      }
      // gridPaint is shared with the grid drawing, so its colour is saved here and restored after
      // the loop.
      int defaultGridColour = gridPaint.getColor();
      // Draw the lowest priority level first so the most recently touched one ends up on top.
      Iterator<PendingOrder> iterator = orderPriority.descendingIterator();
      while (iterator.hasNext()) {
         // A label is fetched from the callbacks only when its level is present and shown.
         // Otherwise price stays null and the level is skipped.
         String label = "";
         Double price;
         int levelColour;
         switch (iterator.next()) {
            case TAKE_PROFIT:
               if (takeProfit != null) {
                  label = tradingCallbacks.getTakeProfitLabel(takeProfit);
               }
               price = takeProfit;
               levelColour = gainColour;
               break;
            case STOP_LOSS:
               if (stopLoss != null) {
                  label = tradingCallbacks.getStopLossLabel(stopLoss);
               }
               price = stopLoss;
               levelColour = lossColour;
               break;
            case GUARANTEED_STOP_LOSS:
               if (guaranteedStop != null) {
                  label = tradingCallbacks.getGuaranteedStopLossLabel(guaranteedStop);
               }
               price = guaranteedStop;
               levelColour = guaranteedColour;
               break;
            case TRAILING_STOP:
               if (trailingStop != null) {
                  label = tradingCallbacks.getTrailingStopLabel(trailingStop);
               }
               price = trailingStop;
               levelColour = trailingColour;
               break;
            default:
               price = null;
               label = "";
               levelColour = 0;
               break;
         }
         if (price != null) {
            float y = priceToY(price);
            // Only levels whose line falls inside the main chart are drawn; a level scrolled or
            // zoomed out of view is skipped.
            if (y <= chartRect.bottom && y >= chartRect.top) {
               gridPaint.setColor(levelColour);
               canvas.drawLine(0.0F, y, chartRect.right + 3, y, gridPaint);
               // The tag shows the price read back from the line's y rather than the stored value,
               // so it matches the axis scale.
               drawQuoteTag(canvas, y, priceLabelText(y), levelColour, contrastColor(levelColour), false);
               canvas.drawCircle(priceLabelBounds.width() / 2, y, handleSize / 4.0F, handlePaint);
               drawPendingLabel(canvas, label, y);
            }
         }
      }
      gridPaint.setColor(defaultGridColour);
   }

   /**
    * True only for an open Trade. Null and other AbstractTrade kinds, such as orders, give false.
    */
   public final boolean isTradeSelected() {
      return selectedTrade instanceof Trade;
   }

   /**
    * Draws the grid backgrounds and lines for the main chart and every pane. Pane lines sit at
    * each pane's max, min and midpoint, main-chart lines follow the price labels, and time lines
    * cross the main chart and all panes.
    */
   public final void drawGridLines(Canvas canvas, int panes, List<Double> priceLabelValues, List<Integer> timeAxisValues) {
      // priceAxisRect covers the plotting area to the left of the price axis, padded by 5 px above
      // and below; the axis column itself starts at its right edge.
      priceAxisRect.top = topMargin - 5;
      priceAxisRect.bottom = chartRect.height() + chartRect.top + 5;
      priceAxisRect.left = 0;
      priceAxisRect.right = getWidth() - priceAxisWidth;
      canvas.drawRect(priceAxisRect, gridBackgroundPaint);
      Rect timeRect = new Rect();
      // A strip of bottomMargin height below the plotting area holds the time labels.
      timeRect.top = priceAxisRect.bottom;
      timeRect.bottom = timeRect.top + bottomMargin;
      timeRect.left = priceAxisRect.left;
      timeRect.right = priceAxisRect.right;
      canvas.drawRect(timeRect, gridBackgroundPaint);
      for (int i = 0; i < panes; i++) {
         GridRow row = priceGridRows.get(i);
         double min = row.minValue;
         double max = row.maxValue;
         Rect graphRect = row.rect;
         canvas.drawLine(0.0F, valueToY(graphRect, min, max, max), getWidth() - priceAxisWidth, valueToY(graphRect, min, max, max), gridPaint);
         canvas.drawLine(0.0F, valueToY(graphRect, min, max, min), getWidth() - priceAxisWidth, valueToY(graphRect, min, max, min), gridPaint);
         double mid = (min + max) / 2.0;
         canvas.drawLine(0.0F, valueToY(graphRect, min, max, mid), getWidth() - priceAxisWidth, valueToY(graphRect, min, max, mid), gridPaint);
      }
      if (!priceLabelValues.isEmpty()) {
         for (int i = 0; i < priceLabelValues.size(); i++) {
            canvas.drawLine(0.0F, priceToY(priceLabelValues.get(i)), getWidth() - priceAxisWidth, priceToY(priceLabelValues.get(i)), gridPaint);
         }
      }
      if (!timeAxisValues.isEmpty()) {
         for (int i = 0; i < timeAxisValues.size(); i++) {
            float x = indexToX(timeAxisValues.get(i));
            canvas.drawLine(x, topMargin - 5, x, chartRect.height() + chartRect.top + 5, gridPaint);
            for (int pane = 0; pane < panes; pane++) {
               Rect graphRect = priceGridRows.get(pane).rect;
               canvas.drawLine(x, graphRect.top, x, graphRect.bottom, gridPaint);
            }
         }
      }
   }

   public final boolean isOpenOrders(Indicator indicator) {
      return indicator instanceof OpenOrders;
   }

   /**
    * Pane 0 uses the main chart's price range. Other panes compute the indicator's own min and max
    * over the visible candles and store them in the pane's GridRow, where label drawing and
    * priceLabelText read them back.
    */
   public final void drawIndicator(CanvasClipper clipper, Indicator indicator, int paneIndex, int indicatorIndex) {
      if (indicator == null) {
         return;
      }
      Rect graphRect = chartRect;
      double min = priceLow;
      double max = priceHigh;
      if (paneIndex > 0) {
         GridRow row = priceGridRows.get(paneIndex - 1);
         graphRect = row.rect;
         min = indicator.getMin(firstIndex, visibleCount + firstIndex);
         max = indicator.getMax(firstIndex, visibleCount + firstIndex);
         row.minValue = min;
         row.maxValue = max;
         // The first buffer's digits decide how the whole pane's values are formatted.
         row.digits = indicator.bufferConfig[0].digits;
      }
      // Only dimmable indicators fade when shouldDim applies.
      boolean dim = indicator.isDimmable() && shouldDim(indicatorIndex);
      clipper.applyWindow(indicator.window);
      Canvas canvas = clipper.getCanvas();
      // A draw type can span several buffers: CANDLES and BARS use four consecutive buffers and
      // FILLING uses two, so the index skips past the ones already consumed.
      for (int buffer = 0; buffer < indicator.numBuffers; buffer++) {
         switch (indicator.bufferConfig[buffer].drawType) {
            case CANDLES:
               candlesRenderer.Paint(canvas, indicator, buffer, firstIndex, visibleCount, min, max, graphRect);
               buffer += 3;
               break;
            case FILLING:
               fillingRenderer.Paint(canvas, indicator, buffer, firstIndex, visibleCount, min, max, graphRect, dim);
               buffer++;
               break;
            case BARS:
               barsRenderer.Paint(canvas, indicator, buffer, firstIndex, visibleCount, min, max, graphRect, dim);
               buffer += 3;
               break;
            case LINE: {
               lineRenderer.Paint(canvas, indicator, buffer, firstIndex, visibleCount, min, max, graphRect, dim);
               // The label index is the last visible candle, capped to the buffer length. With
               // firstIndex 100, visibleCount 40 and a 120-entry buffer, it is 119.
               int last = Math.max(0, Math.min(firstIndex + visibleCount - 1, indicator.buffer[buffer].length - 1));
               // Boxing the value lets the loop below test for NaN with equals, which is true for
               // NaN where == is not. The walk stops at firstIndex even if that value is NaN as
               // well.
               Double value = indicator.buffer[buffer][last];
               // Step back to the last visible value that is not NaN.
               while (value.equals(Double.NaN) && last > firstIndex) {
                  last--;
                  value = indicator.buffer[buffer][last];
               }
               float valueY;
               String valueLabel;
               // Main-chart values use the instrument's price format; pane values use the buffer's
               // own digit count.
               if (paneIndex == 0) {
                  valueY = priceToY(value);
                  valueLabel = chartModel.formatPrice(value);
               } else {
                  valueY = valueToY(graphRect, min, max, value);
                  valueLabel = formatPrice(value, indicator.bufferConfig[buffer].digits);
               }
               // The label is queued rather than drawn now, so it is painted over the layers drawn
               // later in the frame.
               pendingLabels.add(new PendingLabel(valueY, valueLabel, indicator.bufferConfig[buffer].colour, dim, indicator.window));
               break;
            }
            case ARROW:
               arrowRenderer.Paint(canvas, indicator, buffer, firstIndex, visibleCount, min, max, graphRect, dim);
               break;
            case HISTOGRAM:
               histogramRenderer.Paint(canvas, indicator, buffer, firstIndex, visibleCount, min, max, graphRect, dim);
               break;
            default:
               break;
         }
      }
   }

   public final boolean isOpenTrades(Indicator indicator) {
      return indicator instanceof OpenTrades;
   }

   /**
    * Called twice per frame. With drawIndicators true it paints the indicators themselves. With
    * false it paints their name labels and, in crosshair mode, their values and the main candle's
    * values. Both passes walk the indicators in the same order, so the k-th shown separate
    * indicator always maps to the k-th pane row.
    */
   public final void drawIndicatorLabels(CanvasClipper clipper, boolean showPanes, boolean drawIndicators) {
      if (firstIndex < 0) {
         return;
      }
      // Candle under the crosshair, used for the value readouts.
      int labelIndex = indexAt(crosshairX);
      int mainLabelCount = 0;
      int paneIndex = 0;
      for (int index = 0; index < chartModel.getIndicatorCount(); index++) {
         Indicator indicator = chartModel.getIndicator(index);
         Indicator.IndicatorWindow window = indicator.window;
         // Main-window indicators always pass. Separate ones pass when the filter is -1 or names
         // this index, so with filter -2 only main-window indicators get through.
         if (window == Indicator.IndicatorWindow.MAIN || indicatorFilter == -1 || indicatorFilter >= 0 && index == indicatorFilter) {
            boolean isMain = window == Indicator.IndicatorWindow.MAIN;
            if (drawIndicators) {
               if (isMain) {
                  drawIndicator(clipper, indicator, 0, index);
               } else if (showPanes) {
                  // The row remembers which indicator it shows, so a tap in the pane can be mapped
                  // back to it.
                  priceGridRows.get(paneIndex).indicatorIndex = index;
                  paneIndex++;
                  drawIndicator(clipper, indicator, paneIndex, index);
               }
            } else if (!isOpenOrders(indicator) && !isOpenTrades(indicator)) {
               // Open orders and open trades draw their own boxes, so they get no name label here.
               int colour = ThemeColors.resolveColor(getContext(), R.attr.primary_text);
               for (BufferConfig config : indicator.bufferConfig) {
                  // The label takes the colour of the first buffer that is drawn and has a real
                  // colour, with primary text as the fallback.
                  if (config.drawType != BufferConfig.DrawType.NONE && config.colour != transparentColor && config.colour != 0) {
                     colour = config.colour;
                     break;
                  }
               }
               String name = indicator.toString(getResources());
               // An order book whose overview has not arrived yet is marked as loading.
               if (isOrderBook(indicator) && getModel().getOverview() == null) {
                  name = name + " (" + getContext().getString(R.string.loading) + ")";
               }
               if (chartMode == ChartMode.CROSSHAIR) {
                  // Main indicators use the instrument's price format; pane indicators use the
                  // shared formatter, which indicatorValueText sets per buffer.
                  String values = indicatorValueText(indicator, isMain ? chartModel.getPriceFormat() : priceFormat, labelIndex, isMain);
                  if (!values.isEmpty()) {
                     name = name + " ~ " + values;
                  }
               }
               if (isMain) {
                  clipper.clip();
                  // Main labels stack downward one row each, starting below the quote panel when
                  // it is visible.
                  drawHighlightedLabel(clipper.getCanvas(), tradingCallbacks.isQuotePanelVisible() ? upperOverlayRect : lowerOverlayRect,
                        name, mainLabelCount, colour, true);
                  mainLabelCount++;
               } else if (showPanes) {
                  clipper.clip();
                  Rect paneRect = priceGridRows.get(paneIndex).rect;
                  drawHighlightedLabel(clipper.getCanvas(), paneRect, name, 0, colour, true);
                  paneIndex++;
               }
            }
         }
      }
      // In crosshair mode, the main candle's values are drawn one character at a time along the
      // bottom row of the chart.
      if (!drawIndicators && chartMode == ChartMode.CROSSHAIR) {
         Indicator candleIndicator = chartModel.getMainIndicator();
         String rowText = indicatorValueText(candleIndicator, chartModel.getPriceFormat(), labelIndex, true);
         clipper.restore();
         int indicatorColour = candleIndicator.getColour(labelIndex);
         // When getColour returns -1, the value characters fall back to primary text.
         int valueColour = indicatorColour == -1 ? ThemeColors.resolveColor(getContext(), R.attr.primary_text) : indicatorColour;
         // Digits take the candle colour, every other character the plain text colour.
         for (int i = 0; i < rowText.length(); i++) {
            String letter = String.valueOf(rowText.charAt(i));
            // Each character's x is the measured width of the text before it, so the separately
            // coloured characters line up as one string.
            int xOffset = (int) labelPaint.measureText(rowText.substring(0, i));
            char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
            char groupingSeparator = DecimalFormatSymbols.getInstance().getGroupingSeparator();
            // Digits and the locale's decimal and grouping separators take the value colour, so
            // numbers read in one colour and the other text in another.
            int letterColour = !Character.isDigit(rowText.charAt(i)) && rowText.charAt(i) != decimalSeparator
                  && rowText.charAt(i) != groupingSeparator ? ThemeColors.resolveColor(getContext(), R.attr.primary_text) : valueColour;
            drawTextBox(clipper.getCanvas(), chartRect, letter, xOffset, i, 1, letterColour, false);
         }
      }
   }

   public final boolean isOrderBook(Indicator indicator) {
      return indicator instanceof OrderBook;
   }

   public final void drawCenteredMessage(Canvas canvas, int message) {
      if (!isInEditMode()) {
         // The 50 and 5 px offsets only approximate centring; the text width is not measured.
         canvas.drawText(context.getResources().getString(message), getWidth() / 2 - 50, getHeight() / 2 - 5, labelPaint);
      } else {
         canvas.drawText("Message", 70.0F, 100.0F, labelPaint);
      }
   }

   public final boolean isNearCrosshair(float x, float y) {
      // Both axes must be within hitSlop, twice the handle size. With a 72 px handle, a touch 100
      // px from the crosshair in each direction still counts.
      return Math.abs(x - crosshairX) < hitSlop && Math.abs(y - crosshairY) < hitSlop;
   }

   public final void drawPendingLabel(Canvas canvas, String label, float y) {
      // Wraps the label to the chart width minus the label column, and it starts right of that
      // column.
      StaticLayout layout = new StaticLayout(label, priceTextPaint, chartRect.width() - priceLabelBounds.width(),
            Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
      canvas.save();
      Rect textBounds = new Rect();
      priceTextPaint.getTextBounds(label, 0, label.length(), textBounds);
      float textHeight = textBounds.height();
      int lineCount = layout.getLineCount();
      // Moves the text up so its baseline sits above the level line by the text height, the paint
      // descent and the line width.
      float translateY = y - textHeight - labelPaint.descent() - gridPaint.getStrokeWidth();
      canvas.translate(priceLabelBounds.width(), translateY);
      for (int i = 0; i < lineCount; i++) {
         Rect lineRect = new Rect();
         layout.getLineBounds(i, lineRect);
         // Each line's background ends at that line's actual right edge, not at the layout width.
         lineRect.right = (int) layout.getLineRight(i);
         canvas.drawRect(lineRect, labelBackgroundPaint);
      }
      layout.draw(canvas);
      canvas.restore();
   }

   public boolean hasCandleAt(float x) {
      // Only the upper bound is tested: any index up to the last candle passes.
      return indexAt(x) <= chartModel.getCandlesCopy().size() - 1;
   }

   /**
    * Draws one character of a row at xOffset from rect.left. row counts box heights from the top,
    * or from the bottom when fromTop is false.
    */
   public final void drawTextBox(Canvas canvas, Rect rect, String text, int xOffset, int index, int row, int fillColor, boolean fromTop) {
      float padding = (float) (priceLabelBounds.width() * 0.05);
      float textHeight = priceLabelBounds.height();
      float margin = (float) (textHeight * 0.15);
      float boxHeight = margin * 2.0F + textHeight;
      float rectLeft = rect.left;
      float textX = xOffset + rectLeft;
      float rectRight = textX + padding * 2.0F;
      float rectTop;
      if (fromTop) {
         rectTop = rect.top + row * boxHeight;
      } else {
         rectTop = rect.bottom - row * boxHeight;
      }
      float rectBottom = rectTop + boxHeight;
      highlightBoxPaint.setColor(ThemeColors.resolveColor(getContext(), R.attr.chart_highlight_box_faded));
      // Only the call with index 0 paints the background box; later characters are drawn as text
      // only.
      if (index == 0) {
         canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, highlightBoxPaint);
      }
      // labelPaint is shared, so its colour is restored afterwards. The alpha is forced opaque
      // even when fillColor carries transparency.
      int originalColour = labelPaint.getColor();
      labelPaint.setColor(fillColor);
      labelPaint.setAlpha(255);
      canvas.drawText(text, textX, rectTop + margin + textHeight, labelPaint);
      labelPaint.setColor(originalColour);
   }

   public void moveQuoteBy(float dy) {
      // A positive dy moves the line up the screen and raises the price. In trading mode the new y
      // is clamped to the chart.
      moveQuoteTo(clampToChart(priceToY(quotePrice) - dy));
   }

   /**
    * The box is the label height plus 15% above and below, and the padding is 5% of the sample
    * label width. For a 100 by 20 px sample, the box is 26 px tall, and at row 2 it starts 52 px
    * below rect.top.
    */
   public final void drawHighlightedLabel(Canvas canvas, Rect rect, String text, int row, int fillColor, boolean fromTop) {
      float textWidth = labelPaint.measureText(text);
      float padding = (float) (priceLabelBounds.width() * 0.05);
      float textHeight = priceLabelBounds.height();
      float margin = (float) (textHeight * 0.15);
      float boxHeight = margin * 2.0F + textHeight;
      float rectLeft = rect.left;
      float rectRight = textWidth + rectLeft + 2.0F * padding;
      float rectTop;
      if (fromTop) {
         rectTop = rect.top + row * boxHeight;
      } else {
         rectTop = rect.bottom - row * boxHeight;
      }
      float rectBottom = rectTop + boxHeight;
      highlightBoxPaint.setColor(ThemeColors.resolveColor(getContext(), R.attr.chart_highlight_box_faded));
      canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, highlightBoxPaint);
      int originalColour = labelPaint.getColor();
      labelPaint.setColor(fillColor);
      labelPaint.setAlpha(255);
      canvas.drawText(text, rectLeft + padding, rectTop + margin + textHeight, labelPaint);
      labelPaint.setColor(originalColour);
   }

   // Moves the quote line and shifts the levels that have not been pinned along with it.
   public final void moveQuoteTo(float y) {
      // adjustZoom may change the scale, so every conversion below uses the scale it leaves
      // behind.
      adjustZoom(y);
      marketMode = false;
      // The callback sees the new price before any field changes.
      tradingCallbacks.onQuotePriceDragged(yToPrice(y));
      // The move as a price difference: dragging from 1.1000 to 1.1010 gives 0.0010, so an
      // unpinned take profit at 1.1050 moves to 1.1060.
      double delta = yToPrice(y) - quotePrice;
      quotePrice = yToPrice(y);
      // A trailing stop reports its price even when pinned and unchanged; the other levels report
      // only when they move.
      if (trailingStopPrice != null) {
         if (!trailingPinned) {
            trailingStopPrice = trailingStopPrice + delta;
         }
         tradingCallbacks.onTrailingStopChanged(trailingStopPrice);
      }
      if (takeProfitPrice != null && !takeProfitPinned) {
         takeProfitPrice = takeProfitPrice + delta;
         tradingCallbacks.onTakeProfitChanged(takeProfitPrice);
      }
      if (stopLossPrice != null && !stopLossPinned) {
         stopLossPrice = stopLossPrice + delta;
         tradingCallbacks.onStopLossChanged(stopLossPrice);
      }
      if (guaranteedStopPrice != null && !guaranteedPinned) {
         guaranteedStopPrice = guaranteedStopPrice + delta;
         tradingCallbacks.onGuaranteedStopLossChanged(guaranteedStopPrice);
      }
      invalidate();
   }

   public final void drawDrawingObject(Canvas canvas, DrawingObject object, ArrayList<Candle> candles, boolean selected) {
      // Drawing types with no renderer are skipped.
      DrawingPainter renderer = rendererFor(object);
      boolean dimmed = highlighting || editingDrawing && !object.equals(chartModel.getDrawing(currentDrawingIndex))
            || chartMode == ChartMode.CHART_TRADING;
      if (renderer != null) {
         renderer.Paint(canvas, object, firstIndex, visibleCount, priceLow, priceHigh, chartRect, CandleD.wrap(candles), selected);
      }
   }

   public void notifyTradeChanged(AbstractTrade trade) {
      // Nothing happens until trading callbacks are set; the change itself goes to
      // chartEventHandler.
      if (tradingCallbacks == null) {
         return;
      }
      chartEventHandler.onModifyTrade(trade);
      invalidate();
   }

   /**
    * Paints each OpenOrders indicator through the trade painter and keeps the selected order's box
    * as the hit target.
    */
   public final void drawOrders(Canvas canvas) {
      List<Indicator> indicators = chartModel.getIndicators();
      for (Indicator indicator : indicators) {
         if (isOpenOrders(indicator)) {
            // Orders fade when another indicator is highlighted, a drawing is being edited or the
            // chart is in trading mode.
            boolean dimmed = highlighting && highlightedIndicatorIndex != indicators.indexOf(indicator) || editingDrawing
                  || chartMode == ChartMode.CHART_TRADING;
            Rect rect = tradePainter.drawIndicatorTrades(canvas, chartModel.getOrdersForInstrument(), selectedTrade, chartModel.getAmounts(),
                  chartModel.getCandlesCopy(), firstIndex, visibleCount, priceLow, priceHigh, chartRect, indicator, dimmed,
                  getContext(), false);
            if (rect != null) {
               setSelectedOrderBounds(rect);
            }
         }
      }
   }

   public final boolean isBelowChart(float y) {
      return y > chartRect.bottom;
   }

   public final void drawOpenTrades(Canvas canvas) {
      List<Indicator> indicators = chartModel.getIndicators();
      for (Indicator indicator : indicators) {
         if (isOpenTrades(indicator)) {
            boolean dimmed = highlighting && highlightedIndicatorIndex != indicators.indexOf(indicator) || editingDrawing
                  || chartMode == ChartMode.CHART_TRADING;
            // The fifo flag is on when the warning's visibility equals 0, the value of
            // View.VISIBLE.
            Rect rect = tradePainter.drawIndicatorTrades(canvas, chartModel.getTradesForInstrument(), selectedTrade, chartModel.getAmounts(),
                  chartModel.getCandlesCopy(), firstIndex, visibleCount, priceLow, priceHigh, chartRect, indicator, dimmed,
                  getContext(), tradingCallbacks.getFifoWarningVisibility() == 0);
            if (rect != null) {
               setSelectedOrderBounds(rect);
            }
         }
      }
   }

   public final boolean isAboveChart(float y) {
      return y < chartRect.top;
   }

   // Draws the order book depth as two stepped areas either side of the chart centre.
   public final void drawOrderBook(Canvas canvas) {
      // The visible price range spans y 0 to the chart height, and only buckets inside it are
      // drawn.
      List<Indicator> indicators = chartModel.getIndicators();
      float centerX = getMainChartRect().width() / 2;
      Path leftPath = new Path();
      Path rightPath = new Path();
      // Both flags are reset on every call, so a disabled or out-of-range order book reports
      // nothing visible.
      firstPathPoint = true;
      orderBookVisible = false;
      if (!orderBookEnabled) {
         return;
      }
      Indicator orderBook = null;
      ChartSeries series = null;
      for (Indicator indicator : indicators) {
         if (isOrderBook(indicator)) {
            orderBook = indicator;
            // The series follows the crosshair candle in crosshair mode and the overview
            // otherwise.
            series = getCursorSeries();
            break;
         }
      }
      if (series == null) {
         return;
      }
      double topPrice = yToPrice(0.0F);
      double bottomPrice = yToPrice(getMainChartRect().height() + 0.0F);
      double maxValue = series.getMaxVolume();
      float leftLast = 0.0F;
      float rightLast = 0.0F;
      float leftStart = 0.0F;
      float rightStart = 0.0F;
      double leftX = 0.0;
      double rightX = 0.0;
      float startY = 0.0F;
      // A bucket's long share extends the left area out from the centre and its short share the
      // right area, scaled so that maxValue reaches the edge. With centre 300, maxValue 4 and a
      // long share of 2, the left edge is at 300 - 150 = 150.
      for (ChartSeries.Bucket level : series.getBuckets()) {
         double price = level.getPrice();
         if (price >= bottomPrice && price <= topPrice) {
            orderBookVisible = true;
            double leftValue = level.getLongCountPercent();
            double rightValue = level.getShortCountPercent();
            // The first visible bucket opens the paths. The base y is bucket 0's y, or the chart
            // bottom when bucket 0 lies below the chart.
            if (firstPathPoint) {
               double halfWidth = centerX;
               leftStart = centerX - (float) (leftValue / maxValue * halfWidth);
               rightStart = (float) (rightValue / maxValue * halfWidth) + centerX;
               if (priceToY(series.getBuckets().get(0).getPrice()) < getMainChartRect().height()) {
                  startY = priceToY(series.getBuckets().get(0).getPrice());
               } else {
                  startY = getMainChartRect().height() + 0.0F;
               }
               // If the first visible bucket is not bucket 0, the path starts at the previous
               // bucket's widths on the base line and then steps to this bucket's width at its y.
               if (series.getBuckets().indexOf(level) == 0) {
                  leftPath.moveTo(leftStart, startY);
                  rightPath.moveTo(rightStart, startY);
                  leftX = leftStart;
                  rightX = rightStart;
               } else {
                  int index = series.getBuckets().indexOf(level);
                  ChartSeries.Bucket previous = series.getBuckets().get(index - 1);
                  double previousLeft = previous.getLongCountPercent();
                  double previousRight = previous.getShortCountPercent();
                  float previousLeftX = centerX - (float) (previousLeft / maxValue * halfWidth);
                  float previousRightX = (float) (halfWidth * (previousRight / maxValue)) + centerX;
                  leftPath.moveTo(previousLeftX, startY);
                  rightPath.moveTo(previousRightX, startY);
                  float y = priceToY(price);
                  leftPath.lineTo(previousLeftX, y);
                  rightPath.lineTo(previousRightX, y);
                  leftX = leftStart;
                  rightX = rightStart;
                  leftLast = (float) leftX;
                  leftPath.lineTo(leftLast, y);
                  rightLast = (float) rightX;
                  rightPath.lineTo(rightLast, y);
                  leftStart = previousLeftX;
                  rightStart = previousRightX;
               }
               firstPathPoint = false;
            } else {
               // Later buckets go straight up or down at the previous width to this bucket's
               // price, then across to the new width, which gives the stepped outline.
               float y = priceToY(price);
               leftPath.lineTo((float) leftX, y);
               rightPath.lineTo((float) rightX, y);
               double halfWidth = centerX;
               leftX = centerX - (float) (leftValue / maxValue * halfWidth);
               rightX = (float) (halfWidth * (rightValue / maxValue)) + centerX;
               leftLast = (float) leftX;
               leftPath.lineTo(leftLast, y);
               rightLast = (float) rightX;
               rightPath.lineTo(rightLast, y);
            }
         }
      }
      if (!orderBookVisible) {
         return;
      }
      leftPath.offset(0.0F, -0.0F);
      rightPath.offset(0.0F, -0.0F);
      Paint leftPaint = new Paint();
      // Buffer 0 colours the long side and buffer 1 the short side.
      leftPaint.setColor(orderBook.bufferConfig[0].colour);
      Paint rightPaint = new Paint();
      rightPaint.setColor(orderBook.bufferConfig[1].colour);
      // Filled at half alpha, then stroked again at full alpha for a solid outline.
      rightPaint.setAlpha(128);
      leftPaint.setAlpha(128);
      leftPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      rightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      float endY;
      // Closing edge: the top of the chart when bucket 0 is below it, and the last bucket's price
      // otherwise. The path then runs to the centre and back along the base line.
      if (!(priceToY(series.getBuckets().get(0).getPrice()) < getMainChartRect().height() + 0.0F)) {
         leftPath.lineTo(leftLast, 0.0F);
         leftPath.lineTo(centerX, 0.0F);
         rightPath.lineTo(rightLast, 0.0F);
         rightPath.lineTo(centerX, 0.0F);
         endY = 0.0F;
      } else {
         endY = priceToY(series.getBuckets().get(series.getBuckets().size() - 1).getPrice());
         leftPath.lineTo(leftLast, endY);
         leftPath.lineTo(centerX, endY);
         rightPath.lineTo(rightLast, endY);
         rightPath.lineTo(centerX, endY);
      }
      float baseY = startY - 0.0F;
      leftPath.lineTo(centerX, baseY);
      leftPath.lineTo(leftStart, baseY);
      rightPath.lineTo(centerX, baseY);
      rightPath.lineTo(rightStart, baseY);
      canvas.drawPath(leftPath, leftPaint);
      canvas.drawPath(rightPath, rightPaint);
      rightPaint.setAlpha(255);
      leftPaint.setAlpha(255);
      leftPaint.setStyle(Paint.Style.STROKE);
      rightPaint.setStyle(Paint.Style.STROKE);
      canvas.drawPath(leftPath, leftPaint);
      canvas.drawPath(rightPath, rightPaint);
      Paint dividerPaint = new Paint();
      // A divider at the centre separates the two areas.
      dividerPaint.setColor(ContextColors.getColor(getContext(), R.color.solnofen_dark_gray));
      canvas.drawLine(centerX, endY, centerX,
            priceToY(series.getBuckets().get(0).getPrice()) < getMainChartRect().height() ? priceToY(series.getBuckets().get(0).getPrice())
                  : getMainChartRect().height(), dividerPaint);
   }

   /**
    * A tap on the price axis reports the tapped price and whether it fell within one label height
    * of the last close. Chart trading ignores these taps.
    */
   public final void onPriceGutterTouch(int y) {
      if (chartMode == ChartMode.CHART_TRADING) {
         return;
      }
      float touchY = y;
      boolean nearCurrentPrice = Math.abs(touchY - currentPriceY) < priceLabelBounds.height();
      if (priceGutterListener != null) {
         priceGutterListener.onPriceGutterClick(yToPrice(touchY), nearCurrentPrice);
      }
   }

   public final void drawQuoteTag(Canvas canvas, float y, String text, int fillColor, int textColor, boolean tradeSelected) {
      // Both paints are shared, so their colours are set for this tag and then restored.
      int savedFillColor = overlayHighlightPaint.getColor();
      overlayHighlightPaint.setColor(fillColor);
      int savedTextColor = axisTextPaint.getColor();
      axisTextPaint.setColor(textColor);
      tradePainter.drawPriceTag(canvas, y, text, priceLabelBounds, priceAxisWidth, getWidth(), overlayHighlightPaint, axisTextPaint, tradeSelected);
      overlayHighlightPaint.setColor(savedFillColor);
      axisTextPaint.setColor(savedTextColor);
   }

   /**
    * Keeps the chart on the newest candles while followLatest is set: with 500 candles and 40
    * visible, firstIndex becomes 460. The count is read under the model's lock, as onDraw also
    * does.
    */
   public void scrollToLatest() {
      int numCandles;
      synchronized (chartModel) {
         numCandles = chartModel.getCandleCount();
      }
      if (followLatest) {
         int latestFirstIndex = numCandles - visibleCount;
         if (latestFirstIndex > 0) {
            firstIndex = latestFirstIndex;
         }
      }
      int first = firstIndex;
      int visible = visibleCount;
      // Reaching the latest window by any route turns following back on.
      if (first == numCandles - visible) {
         followLatest = true;
      }
      // firstIndex is held at or below the candle count minus 2, so 10 candles and a firstIndex of
      // 30 give 8.
      if (numCandles > 0) {
         numCandles -= 2;
         if (first > numCandles) {
            firstIndex = numCandles;
         }
      }
      chartModel.setVisibleCount(visible);
      invalidate();
   }

   /**
    * The axis column spans the plotting height plus the time strip. Labels are drawn with fill 0,
    * so they get no tag shape.
    */
   public final void drawPriceGridLabels(CanvasClipper clipper, List<Double> priceLabelValues) {
      Rect axisRect = new Rect();
      axisRect.top = priceAxisRect.top;
      axisRect.bottom = priceAxisRect.bottom + bottomMargin;
      axisRect.left = priceAxisRect.right;
      axisRect.right = axisRect.left + priceAxisWidth;
      clipper.getCanvas().drawRect(axisRect, axisBackgroundPaint);
      if (!priceLabelValues.isEmpty()) {
         for (int i = 0; i < priceLabelValues.size(); i++) {
            double price = priceLabelValues.get(i);
            drawAxisLabel(clipper, priceToY(price), chartModel.formatPrice(price), 0,
                  ThemeColors.resolveColor(context, R.attr.chart_grid_price_labels));
         }
      }
   }

   public final void refreshBounds() {
      // Order matters: updateBounds sets priceHigh and priceLow, which updateLayout needs for
      // pixelsPerPrice.
      updateBounds();
      updateLayout();
   }

   public final void drawAxisLabel(CanvasClipper clipper, float y, String text, int fillColor, int textColor) {
      drawAxisLabelAt(clipper, y, text, fillColor, textColor, Indicator.IndicatorWindow.SEPARATE);
   }

   /**
    * Clears every chart-trading level and pin; the show flags are left as they are.
    */
   public void resetEditState() {
      marketMode = false;
      quotePrice = null;
      takeProfitPrice = null;
      stopLossPrice = null;
      guaranteedStopPrice = null;
      trailingStopPrice = null;
      upperBoundPrice = null;
      lowerBoundPrice = null;
      takeProfitPinned = false;
      stopLossPinned = false;
      guaranteedPinned = false;
      trailingPinned = false;
   }

   public final void drawAxisLabelAt(CanvasClipper clipper, float y, String text, int fillColor, int textColor,
         Indicator.IndicatorWindow window) {
      // Returns without drawing when the fill colour's top byte matches the tested bit pattern.
      // Other colours, including 0, continue.
      if ((~0xffffff & fillColor) == 16777216) {
         return;
      }
      clipper.applyWindow(window);
      // The tag is twice the label height, centred on y, with a point one label height left of the
      // axis so that it points into the chart.
      float labelHeight = priceLabelBounds.height();
      float top = y - labelHeight;
      float right = getWidth() - priceAxisWidth + 7 + priceLabelBounds.width() * 4 / 3;
      float bottom = y + labelHeight;
      float left = getWidth() - priceAxisWidth + 3;
      // A fill of 0 or empty text skips the tag and draws only the text.
      if (fillColor != 0 && !text.isEmpty()) {
         int originalFillColor = overlayHighlightPaint.getColor();
         overlayHighlightPaint.setColor(fillColor);
         linePath.reset();
         linePath.setFillType(Path.FillType.EVEN_ODD);
         linePath.moveTo(left, top);
         linePath.lineTo(left - labelHeight, y);
         linePath.lineTo(left, bottom);
         linePath.lineTo(right, bottom);
         linePath.lineTo(right, top);
         linePath.close();
         clipper.getCanvas().drawPath(linePath, overlayHighlightPaint);
         overlayHighlightPaint.setColor(originalFillColor);
      }
      int originalTextColor = axisTextPaint.getColor();
      axisTextPaint.setColor(textColor);
      // The text is centred horizontally in the axis column and vertically on y.
      clipper.getCanvas().drawText(text, getWidth() - priceAxisWidth / 2, y + priceLabelBounds.height() / 2 - strokeWidthPx, axisTextPaint);
      axisTextPaint.setColor(originalTextColor);
   }

   public void resetScale() {
      // With a range of 1.1000 to 1.1100, the default pads 0.0015 above and below.
      padFactor = 0.15;
      zoomTop = 1.0;
      zoomBottom = 1.0;
   }

   public final void drawPendingLabelAt(CanvasClipper clipper, float y, String text, int colour, boolean dimmed,
         Indicator.IndicatorWindow window) {
      int mask;
      // Dimming ANDs the same mask into both the fill and the text colour; -1 keeps every bit.
      if (dimmed) {
         mask = 1090519039;
      } else {
         mask = -1;
      }
      drawAxisLabelAt(clipper, y, text, colour & mask, contrastColor(colour) & mask, window);
   }

   /**
    * A positive pixel count, from fingers closing in a vertical pinch, adds padding and so shows a
    * wider price range.
    */
   public final void zoomBy(double pixels) {
      if (isZoomBlocked(pixels)) {
         return;
      }
      // Converts pixels to a padding change: 30 px on a 600 px chart with both zooms at 1 adds
      // 0.1. Above a factor of 1 the step is scaled by the factor, so 2.0 becomes 2.2 rather than
      // 2.1.
      double delta = pixels * 2.0 / (chartRect.height() * zoomBottom * zoomTop);
      double pad = padFactor;
      padFactor = pad + (pad > 1.0 ? delta * pad : delta);
   }

   public final void drawTimeCursor(Canvas canvas, int index, int panes, int backgroundColour) {
      float x = indexToX(index);
      // Keeps the label from being cut off at the left edge.
      if (x < timeLabelBounds.width() / 2) {
         x = timeLabelBounds.width() / 2;
      }
      // Without a background colour the cursor is a grid line with subtle text. With one, it is a
      // filled box in the time strip with content-coloured text.
      if (backgroundColour == 0) {
         canvas.drawLine(x, topMargin - 5, x, chartRect.height() + chartRect.top + 5, gridPaint);
      }
      int originalTextColour = axisTextPaint.getColor();
      if (backgroundColour != 0) {
         int originalBoxColour = highlightBoxPaint.getColor();
         highlightBoxPaint.setColor(backgroundColour);
         float labelHeight = timeLabelBounds.height();
         float rectLeft = x - timeLabelBounds.width() / 2;
         float rectTop = chartRect.height() + chartRect.top;
         canvas.drawRect(rectLeft, rectTop, x + timeLabelBounds.width() / 2, rectTop + labelHeight * 2.0F, highlightBoxPaint);
         highlightBoxPaint.setColor(originalBoxColour);
         axisTextPaint.setColor(ThemeColors.resolveColor(context, R.attr.content_background));
      } else {
         axisTextPaint.setColor(ThemeColors.resolveColor(context, R.attr.subtle_text));
      }
      canvas.drawText(chartModel.getTimeLabel(index), x, chartRect.height() + chartRect.top + timeLabelBounds.height() + 5, axisTextPaint);
      axisTextPaint.setColor(originalTextColour);
      for (int i = 0; i < panes; i++) {
         Rect paneRect = priceGridRows.get(i).rect;
         canvas.drawLine(x, paneRect.top, x, paneRect.bottom, gridPaint);
      }
   }

   public final ChartSeries getCursorSeries() {
      long timestamp = getCurrentCandleTimestamp();
      // A zero timestamp means there is no candle under the crosshair, so the overview is used.
      if (chartMode == ChartMode.CROSSHAIR && timestamp != 0L) {
         return getModel().getChartData(timestamp);
      }
      return getModel().getOverview();
   }

   public final void drawTimeAxis(Canvas canvas, List<Integer> timeAxisValues) {
      if (!timeAxisValues.isEmpty()) {
         for (int i = 0; i < timeAxisValues.size(); i++) {
            drawTimeLabel(canvas, timeAxisValues.get(i));
         }
      }
   }

   public final void setPointFromTouch(ChartPoint point, float x, float y) {
      int candleIndex = indexAt(x);
      long time = chartModel.getCandleTime(candleIndex);
      // A point past the data keeps its previous time and only takes the new price.
      if (time > 0L) {
         point.x = time;
      }
      point.y = yToPrice(y);
   }

   /**
    * Centred on the candle's x in the strip below the chart, since axisTextPaint is
    * centre-aligned.
    */
   public final void drawTimeLabel(Canvas canvas, int index) {
      float x = indexToX(index);
      canvas.drawText(chartModel.getTimeLabel(index), x, chartRect.height() + chartRect.top + timeLabelBounds.height() + 5, axisTextPaint);
   }

   /**
    * Keeps wholeChartRect equal to chartRect whenever chartRect changes. When chartRect is
    * unchanged the early return leaves any pane extension of wholeChartRect from updateLayout in
    * place.
    */
   public final void setChartRect(int left, int top, int right, int bottom) {
      if (chartRect.left == left && chartRect.top == top && chartRect.right == right && chartRect.bottom == bottom) {
         return;
      }
      chartRect.set(left, top, right, bottom);
      wholeChartRect.set(chartRect);
   }

   /**
    * Needs at least one entry in candidateDrawings. In trading mode it goes back instead, and
    * while highlighting it toggles the crosshair instead.
    */
   public final void startDrawing() {
      if (chartMode == ChartMode.CHART_TRADING) {
         chartEventHandler.onBackPressed();
      } else if (highlighting) {
         toggleCrosshair();
      } else {
         editingDrawing = true;
         chartMode = ChartMode.DRAWING;
         drawingCandidateIndex = 0;
         // The edited drawing is found by its position in the model's list.
         setCurrentDrawingObject(currentDrawingIndex = chartModel.getDrawings().indexOf(candidateDrawings.get(drawingCandidateIndex)));
         if (subpanelListener != null) {
            subpanelListener.onDrawingSelected(candidateDrawings.get(drawingCandidateIndex));
         }
      }
   }

   public boolean isScrolledToEnd() {
      // Converts the scroller position to a candle index using the same step as scrolling (at
      // least 1) and compares it with the latest first index.
      int currX = scroller.getCurrX();
      int step = (int) (candleWidth - 2.0F);
      return currX / (step <= 0 ? 1 : step) > chartModel.getCandleCount() - visibleCount;
   }

   /**
    * Does nothing outside chart trading. Leaving chart trading restores the default zoom and
    * padding.
    */
   public void exitChartTrading() {
      switch (chartMode) {
         case CHART_TRADING:
            zoomTop = 1.0;
            zoomBottom = 1.0;
            tradeStageActive = false;
            chartMode = ChartMode.MOTION;
            resetScale();
            invalidate();
            break;
         default:
            break;
      }
   }

   public void toggleCrosshair() {
      boolean handled = false;
      // In trading mode a tap first collapses the panel, then tries back. The mode toggles only
      // when neither was done, and any mode other than CROSSHAIR toggles to CROSSHAIR.
      if (chartMode == ChartMode.CHART_TRADING) {
         if (tradingCallbacks.isPanelExpanded()) {
            tradingCallbacks.setPanelExpanded(false);
            handled = true;
         }
         if (!handled) {
            if (chartEventHandler != null) {
               handled = chartEventHandler.onBackPressed();
            }
         }
      }
      if (!handled) {
         chartMode = chartMode == ChartMode.CROSSHAIR ? ChartMode.MOTION : ChartMode.CROSSHAIR;
      }
      // The listener hears about every call, even when the mode did not change.
      if (chartModeListener != null) {
         chartModeListener.onChartModeChanged(chartMode);
      }
      invalidate();
   }

   public final List<AbstractTrade> findTradesAtTouch(float x, float y) {
      // Orders come first in the result, then trades.
      List<AbstractTrade> trades = tradePainter.findTradesAt(x, y, chartModel.getOrdersForInstrument(), chartModel.getCandlesCopy(), chartRect, getContext());
      trades.addAll(tradePainter.findTradesAt(x, y, chartModel.getTradesForInstrument(), chartModel.getCandlesCopy(), chartRect, getContext()));
      return trades;
   }

   /**
    * Works out the visible price range: the high and low of the visible candles, widened to
    * include the selected trade's entry and targets, then padded. With max 1.2, min 1.0 and
    * padding 0.15, the range becomes 0.97 to 1.23.
    */
   public final void updateBounds() {
      double maxPrice = chartModel.getHighValue(firstIndex, visibleCount);
      double minPrice = chartModel.getLowValue(firstIndex, visibleCount);
      AbstractTrade trade = selectedTrade;
      if (trade != null) {
         maxPrice = Math.max(maxPrice, trade.getAmount().doubleValue());
         minPrice = Math.min(minPrice, selectedTrade.getAmount().doubleValue());
         if (selectedTrade.hasTakeProfit()) {
            maxPrice = Math.max(maxPrice, selectedTrade.getTakeProfit().doubleValue());
            minPrice = Math.min(minPrice, selectedTrade.getTakeProfit().doubleValue());
         }
         if (selectedTrade.hasStopLoss()) {
            maxPrice = Math.max(maxPrice, selectedTrade.getStopLoss().getPrice().doubleValue());
            minPrice = Math.min(minPrice, selectedTrade.getStopLoss().getPrice().doubleValue());
         }
         if (selectedTrade.hasTrailingStop()) {
            double trailingPrice;
            if (selectedTrade.getTrailingStop().getCurrentPrice() != null) {
               trailingPrice = selectedTrade.getTrailingStop().getCurrentPrice().doubleValue();
            } else {
               // A trailing stop with no stored price is looked up by trade id in the model's prices
               // (the quote provider); its trigger price stands in when none is listed.
               trailingPrice = ((BigDecimal) chartModel.getAmounts().get(selectedTrade.getTradeId(),
                     selectedTrade.getTrailingStop().getTriggerPrice())).doubleValue();
            }
            maxPrice = Math.max(maxPrice, trailingPrice);
            minPrice = Math.min(minPrice, trailingPrice);
         }
      }
      double topPadding = paddedRange(maxPrice, minPrice, true);
      double bottomPadding = paddedRange(maxPrice, minPrice, false);
      double top = maxPrice + topPadding;
      double bottom = minPrice - bottomPadding;
      // The new range is taken only if it stays non-negative and ordered. Otherwise the previous
      // range stays and the failing side's flag is cleared, so zoomBy stops pushing that way.
      if (bottom >= 0.0 && bottom < top) {
         priceLow = bottom;
         priceHigh = top;
         upperOk = true;
         lowerOk = true;
      } else if (bottom < 0.0) {
         lowerOk = false;
      } else {
         upperOk = false;
      }
   }

   public final String formatPrice(double price, int digits) {
      setFormatterDigits(digits);
      return priceFormat.format(price);
   }

   // Stretches the padding above or below the prices while a level is dragged near the chart edges.
   public final void adjustZoom(float y) {
      Double one = 1.0;
      // Dragging down past the 85% mark stretches the bottom padding. With top 0 and bottom 600
      // the mark is at 510; at y 555 the factor is 0.5, so zoomBottom becomes 1 + 0.25 * 20 = 6.
      if (isBelowMark85(y) && (lastDragY == null || lastDragY < y)) {
         double factor = computeTopZoom(y);
         if (bottomZoomFallback == null) {
            bottomZoomFallback = one;
         }
         zoomBottom = bottomZoomFallback + Math.pow(factor, 2.0) * 20.0;
         bottomZoomBase = null;
      } else if (lastDragY != null && lastDragY > y) {
         // When the drag turns back up, the current stretch is kept as the fallback, so a later
         // downward drag continues from it instead of from 1.
         bottomZoomFallback = zoomBottom;
      }
      // The top works the same way: above the 15% mark (90 px on a 0 to 600 chart), y 45 gives a
      // factor of 0.5 and a zoomTop of 6.
      if (isAboveMark15(y) && (lastDragY == null || lastDragY > y)) {
         double factor = computeBottomZoom(y);
         if (topZoomFallback == null) {
            topZoomFallback = one;
         }
         zoomTop = topZoomFallback + Math.pow(factor, 2.0) * 20.0;
         topZoomBase = null;
      } else if (lastDragY != null && lastDragY < y) {
         topZoomFallback = zoomTop;
      }
      // The zooms before easing are handed to applyZoomLimits so they can be put back.
      double previousZoomBottom = zoomBottom;
      double previousZoomTop = zoomTop;
      // Between the 35% and 50% marks, and with no level in the top 15%, the top stretch eases
      // back toward 1. With a base of 6 on a 0 to 600 chart, y 255 is halfway through the band,
      // giving 6 - 5 * 0.5 = 3.5; min keeps it from growing.
      if (isBelowMark35(y) && isAboveMark50(y)
            && (quotePrice == null || !isAboveMark15(priceToY(quotePrice)))
            && (takeProfitPrice == null || !isAboveMark15(priceToY(takeProfitPrice)))
            && (stopLossPrice == null || !isAboveMark15(priceToY(stopLossPrice)))
            && (guaranteedStopPrice == null || !isAboveMark15(priceToY(guaranteedStopPrice)))
            && (trailingStopPrice == null || !isAboveMark15(priceToY(trailingStopPrice)))) {
         double currentTop = zoomTop;
         if (currentTop != 1.0) {
            if (topZoomBase == null) {
               topZoomBase = currentTop;
            }
            double extra = topZoomBase - 1.0;
            int bottom = chartRect.bottom;
            int top = chartRect.top;
            zoomTop = Math.min(topZoomBase.doubleValue() - extra
                  * ((y - (bottom + top) * 0.35) / ((bottom + top) * 0.15000000000000002)), zoomTop);
         }
      }
      // Mirror of the step above for the bottom stretch, between the 50% and 65% marks, when no
      // level is below the 85% mark.
      if (isAboveMark65(y) && isBelowMark50(y)
            && (quotePrice == null || !isBelowMark85(priceToY(quotePrice)))
            && (takeProfitPrice == null || !isBelowMark85(priceToY(takeProfitPrice)))
            && (stopLossPrice == null || !isBelowMark85(priceToY(stopLossPrice)))
            && (guaranteedStopPrice == null || !isBelowMark85(priceToY(guaranteedStopPrice)))
            && (trailingStopPrice == null || !isBelowMark85(priceToY(trailingStopPrice)))) {
         double currentBottom = zoomBottom;
         if (currentBottom != 1.0) {
            if (bottomZoomBase == null) {
               bottomZoomBase = currentBottom;
            }
            double extra = bottomZoomBase - 1.0;
            int bottom = chartRect.bottom;
            int top = chartRect.top;
            zoomBottom = Math.min(bottomZoomBase.doubleValue() - extra
                  * (((bottom + top) * 0.65 - y) / ((bottom + top) * 0.15000000000000002)), zoomBottom);
         }
      }
      // When the drag and every level are in the lower half, the top stretch ends at once; the
      // next block does the same for the bottom stretch in the upper half.
      if (isBelowMark50(y)
            && (quotePrice == null || isBelowMark50(priceToY(quotePrice)))
            && (takeProfitPrice == null || isBelowMark50(priceToY(takeProfitPrice)))
            && (stopLossPrice == null || isBelowMark50(priceToY(stopLossPrice)))
            && (guaranteedStopPrice == null || isBelowMark50(priceToY(guaranteedStopPrice)))
            && (trailingStopPrice == null || isBelowMark50(priceToY(trailingStopPrice)))) {
         zoomTop = 1.0;
      }
      if (isAboveMark50(y)
            && (quotePrice == null || isAboveMark50(priceToY(quotePrice)))
            && (takeProfitPrice == null || isAboveMark50(priceToY(takeProfitPrice)))
            && (stopLossPrice == null || isAboveMark50(priceToY(stopLossPrice)))
            && (guaranteedStopPrice == null || isAboveMark50(priceToY(guaranteedStopPrice)))
            && (trailingStopPrice == null || isAboveMark50(priceToY(trailingStopPrice)))) {
         zoomBottom = 1.0;
      }
      // The range is recomputed with the new zooms before applyZoomLimits checks which levels they
      // pushed out of view.
      refreshBounds();
      applyZoomLimits(previousZoomBottom, previousZoomTop);
      lastDragY = y;
   }

   /**
    * Rounds to the nearest candle centre, since indexToX puts candle i at (i + 1 - firstIndex) *
    * candleWidth. With width 10 and firstIndex 100, x 10 gives 15 / 10 + 99 = 100, and x 4 gives
    * 99.
    */
   public final int indexAt(float x) {
      float width = candleWidth;
      return (int) ((x + width / 2.0F) / width) + firstIndex - 1;
   }

   /**
    * Keeps the quote view clear of the price axis plus 48 sp.
    */
   public void updateRightMargin() {
      ((RelativeLayout.LayoutParams) tradingCallbacks.getQuoteView().getLayoutParams()).rightMargin =
            (int) (priceAxisWidth + displayUtils.spToPx(48.0F));
   }

   /**
    * Callers pass marketMode as chartTrading, so an open-trades indicator colours market trades
    * and an open-orders indicator colours entries. The first matching indicator wins, and theme
    * buy or sell colours apply otherwise.
    */
   public int defaultLabelColor(boolean chartTrading, TradingSide side) {
      for (Indicator indicator : chartModel.getIndicators()) {
         if (chartTrading && isOpenTrades(indicator)) {
            return OpenTradesRenderer.getSideColour(indicator, side);
         }
         if (!chartTrading && isOpenOrders(indicator)) {
            return OpenTradesRenderer.getSideColour(indicator, side);
         }
      }
      int colourAttr;
      if (side == TradingSide.BUY) {
         colourAttr = R.attr.default_buy;
      } else {
         colourAttr = R.attr.default_sell;
      }
      return ThemeColors.resolveColor(context, colourAttr);
   }

   public void updateQuoteView() {
      // Only an INVISIBLE view is made visible, and only a non-GONE view is hidden, so a view that
      // drawQuoteLine set GONE stays GONE. The view is centred on the line unless an open trade is
      // selected.
      if (quotePrice != null) {
         View quoteView = tradingCallbacks.getQuoteView();
         float y = priceToY(quotePrice);
         if (!(y > chartRect.bottom) && !(y < chartRect.top)) {
            if (quoteView.getVisibility() == View.INVISIBLE) {
               quoteView.setVisibility(View.VISIBLE);
            }
            if (!(selectedTrade instanceof Trade)) {
               quoteView.setY(y - quoteView.getHeight() / 2);
            }
         } else if (quoteView.getVisibility() != View.GONE) {
            quoteView.setVisibility(View.INVISIBLE);
         }
      }
   }

   /**
    * Returns every drawing with some point within handleSize pixels of the touch, in model order,
    * so startDrawing edits the first one.
    */
   public final List<DrawingObject> getDrawingsAt(int x, int y) {
      List<DrawingObject> candidates = new ArrayList<>();
      List<DrawingObject> drawingObjects = chartModel.getDrawings();
      if (drawingObjects != null) {
         for (DrawingObject drawingObject : drawingObjects) {
            DrawingPainter.ChartPointInfo hit = rendererFor(drawingObject).closestChartPoint(drawingObject, x, y);
            if (hit != null && hit.chartPointDistance <= handleSize) {
               candidates.add(drawingObject);
            }
         }
      }
      return candidates;
   }

   public boolean isDoubleTap(float y) {
      // True only within half a handle of the armed tap's y and within 500 ms of it. Drag moves in
      // that window leave the quote line where it is.
      return !suppressDoubleTap && Math.abs(y - quoteTapY) < handleSize / 2.0F && System.currentTimeMillis() - quoteTapTime < 500L;
   }

   /**
    * The marks multiply (top + bottom) by a fraction. The 0.5 mark is always the true centre,
    * while the others equal the chart's 65%, 85%, 35% and 15% only when top is 0. With top 20 and
    * bottom 620, the 0.65 mark is 416, not 410.
    */
   public final boolean isAboveMark65(float y) {
      return (chartRect.bottom + chartRect.top) * 0.65 - y > 0.0;
   }

   /**
    * Joins each buffer's value at index with single spaces. Buffers are grouped and skipped as in
    * drawIndicator, and a LINE with the transparent colour adds nothing.
    */
   public String indicatorValueText(Indicator indicator, DecimalFormat formatter, int index, boolean isMainFormat) {
      if (index < 0) {
         index = 0;
      }
      boolean lastEmpty = true;
      String text = "";
      String value = "";
      String separator = "";
      for (int buffer = 0; buffer < indicator.numBuffers; buffer++) {
         // Once any value is written the separator stays a space, so an empty value in between
         // does not double it.
         if (!lastEmpty) {
            separator = " ";
         }
         // For non-main formats the passed formatter is reset to each buffer's digits, which also
         // changes it for later callers.
         if (!isMainFormat) {
            formatter.setMaximumFractionDigits(indicator.bufferConfig[buffer].digits);
            formatter.setMinimumFractionDigits(indicator.bufferConfig[buffer].digits);
         }
         switch (indicator.bufferConfig[buffer].drawType) {
            case CANDLES:
               value = candlesRenderer.GetValue(indicator, buffer, index, formatter);
               buffer += 3;
               break;
            case FILLING:
               value = fillingRenderer.GetValue(indicator, buffer, index, formatter);
               buffer++;
               break;
            case BARS:
               value = barsRenderer.GetValue(indicator, buffer, index, formatter);
               buffer += 3;
               break;
            case LINE:
               if (indicator.bufferConfig[buffer].colour != transparentColor) {
                  value = lineRenderer.GetValue(indicator, buffer, index, formatter);
                  break;
               }
               value = "";
               break;
            case ARROW:
               value = arrowRenderer.GetValue(indicator, buffer, index, formatter);
               break;
            case HISTOGRAM:
               value = histogramRenderer.GetValue(indicator, buffer, index, formatter);
               break;
            default:
               value = "";
               break;
         }
         if (!value.isEmpty()) {
            text = text + separator + value;
            lastEmpty = false;
         } else {
            lastEmpty = true;
         }
      }
      return text;
   }

   /**
    * Advances a running fling at most once per 10 ms by dividing the scroller x by the scroll step
    * to get firstIndex. Reaching the last allowed index stops the fling. When the scroller is done
    * and the state is still 3, the state returns to idle and the reposting stops.
    */
   @Override
   public void computeScroll() {
      super.computeScroll();
      if (scroller.computeScrollOffset()) {
         long currentTime = System.currentTimeMillis();
         if (currentTime - lastScrollTime < 10L) {
            return;
         }
         lastScrollTime = currentTime;
         int currX = scroller.getCurrX();
         int step = (int) (candleWidth - 2.0F);
         // The step matches the one handleGestureTouch used when it started the fling.
         int newIndex = currX / (step <= 0 ? 1 : step);
         int lastAllowed = chartModel.getCandleCount() - 2;
         int latestFirstIndex = chartModel.getCandleCount() - visibleCount;
         if (newIndex < 0) {
            newIndex = 0;
         } else if (newIndex >= lastAllowed) {
            scroller.forceFinished(true);
            newIndex = lastAllowed;
         }
         firstIndex = newIndex;
         // Following stays on once on, and landing on the latest window turns it on.
         followLatest = followLatest || newIndex == latestFirstIndex;
         invalidate();
      } else if (touchState == 3) {
         touchState = 0;
         handler.removeCallbacks(scrollRunnable);
      }
   }

   public final boolean isAboveMark50(float y) {
      return (chartRect.bottom + chartRect.top) * 0.5 - y > 0.0;
   }

   /**
    * Counts separate-window indicators, skipping null entries.
    */
   public final int countPanes(ChartModel model) {
      int indicatorCount = model.getIndicatorCount();
      int count = 0;
      for (int i = 0; i < indicatorCount; i++) {
         Indicator indicator = model.getIndicator(i);
         if (indicator != null && indicator.window == Indicator.IndicatorWindow.SEPARATE) {
            count++;
         }
      }
      return count;
   }

   public final boolean isBelowMark50(float y) {
      return (chartRect.bottom + chartRect.top) * 0.5 - y < 0.0;
   }

   /**
    * Maps each drawing type to its painter. Horizontal trendlines and rays share one painter,
    * pivot point and quadrant lines share another, and vectors use their own TrendPainter
    * instance. Other types give null.
    */
   public final DrawingPainter rendererFor(DrawingObject object) {
      if (object instanceof Trendline) {
         return trendLineRenderer;
      }
      if (object instanceof VerticalTrendline) {
         return verticalTrendlineRenderer;
      }
      if (!(object instanceof HorizontalTrendline) && !(object instanceof HorizontalRay)) {
         if (object instanceof FibonacciArc) {
            return fibArcRenderer;
         }
         if (object instanceof FibonacciFan) {
            return fibFanRenderer;
         }
         if (object instanceof FibonacciRetracement) {
            return fibRetracementRenderer;
         }
         if (object instanceof FibonacciTimeZone) {
            return fibTimeZoneRenderer;
         }
         if (!(object instanceof PivotPointLines) && !(object instanceof QuadrantLines)) {
            if (object instanceof SpeedLines) {
               return speedLinesRenderer;
            }
            if (object instanceof AndrewsPitchfork) {
               return pitchforkRenderer;
            }
            if (object instanceof Vector) {
               return vectorRenderer;
            }
            return null;
         }
         return pivotPointRenderer;
      }
      return horizontalTrendlineRenderer;
   }

   public final boolean isBelowMark35(float y) {
      return (chartRect.bottom + chartRect.top) * 0.35 - y < 0.0;
   }

   /**
    * Padding for one side only; the other side's zoom is not used.
    */
   public final double paddedRange(double maxPrice, double minPrice, boolean top) {
      return (maxPrice - minPrice) * padFactor * (top ? zoomTop : zoomBottom);
   }

   /**
    * A blocked side refuses zooms in its direction. A zoom the other way, or of zero, clears the
    * flag and goes ahead.
    */
   public final boolean isZoomBlocked(double direction) {
      if (!lowerOk) {
         if (direction > 0.0) {
            return true;
         }
         lowerOk = true;
      }
      if (!upperOk) {
         if (direction < 0.0) {
            return true;
         }
         upperOk = true;
      }
      return false;
   }

   /**
    * Picks round price steps for the horizontal grid. lineCount allows about one line per two
    * label heights, and the exponent picks a power of ten close to range / lineCount.
    */
   public final List<Double> buildGridLines(int height, int labelHeight) {
      List<Double> gridLines = new ArrayList<>();
      double lineCount = height / (labelHeight * 2.0);
      if (lineCount == 0.0) {
         return gridLines;
      }
      // With a range of 0.02 on a 600 px chart and 20 px labels, lineCount is 15 and range / 15 is
      // 0.00133. -log10 of that is 2.875, ceil gives 3, and minus 1 gives exponent 2, so the step
      // is 0.01 and the scale 100.
      int exponent = (int) Math.ceil(-Math.log10((priceHigh - priceLow) / lineCount)) - 1;
      double scale = Math.pow(10.0, exponent);
      double step = Math.pow(10.0, -exponent);
      float zeroY = priceToY(0.0);
      float spacing = zeroY - priceToY(step);
      // The step is halved up to twice while lines would be more than four label heights apart,
      // then doubled up to twice while they would be closer than three. In the example, 0.01 spans
      // about 300 px, so it halves twice to 0.0025 at about 75 px.
      float maxSpacing = labelHeight * 4;
      if (spacing > maxSpacing) {
         step /= 2.0;
         spacing = zeroY - priceToY(step);
      }
      if (spacing > maxSpacing) {
         step /= 2.0;
         spacing = zeroY - priceToY(step);
      }
      float minSpacing = labelHeight * 3;
      if (spacing < minSpacing) {
         step *= 2.0;
         spacing = zeroY - priceToY(step);
      }
      if (spacing < minSpacing) {
         step *= 2.0;
      }
      // The first line is priceLow rounded to the scale, moved up one step if that value fell
      // below the range.
      double price = Math.round(priceLow * scale) / scale;
      double low = priceLow;
      if (price < low) {
         price += step;
      }
      // A zero step would never advance the loop, so only the two ends of the range are listed.
      if (step == 0.0) {
         gridLines.add(low);
         gridLines.add(priceHigh);
      } else {
         for (; price < priceHigh; price += step) {
            gridLines.add(price);
         }
      }
      return gridLines;
   }

   public ChartMode getChartMode() {
      return chartMode;
   }

   public long getCurrentCandleTimestamp() {
      return chartModel.getCandleTime(indexAt(crosshairX));
   }

   public int getEffectiveWidth() {
      return getWidth() - priceAxisWidth;
   }

   public Rect getMainChartRect() {
      return chartRect;
   }

   public ChartModel getModel() {
      return chartModel;
   }

   public double getQuotePrice() {
      // Without a quote line the crosshair's price is used instead, and NaN maps to 0.
      Double price = quotePrice;
      if (price == null) {
         price = yToPrice(crosshairY);
      }
      if (Double.isNaN(price.doubleValue())) {
         return 0.0;
      }
      return price;
   }

   public AbstractTrade getSelectedTrade() {
      return selectedTrade;
   }

   public TradingSide getTradeStageTradingSide() {
      return tradeStageSide;
   }

   public Rect getWholeChartRect() {
      return wholeChartRect;
   }

   // Restores the previous zoom when a level that is not being dragged would leave the chart.
   public final void applyZoomLimits(double previousZoomBottom, double previousZoomTop) {
      // On each side only the first off-screen level triggers a revert, checked in the order
      // quote, take profit, stop loss, guaranteed, trailing. The level being dragged is exempt.
      boolean topRestored = true;
      if (!draggingQuote && quotePrice != null && isAboveChart(priceToY(quotePrice))) {
         zoomTop = previousZoomTop;
      } else if (!draggingTakeProfit && takeProfitPrice != null && isAboveChart(priceToY(takeProfitPrice))) {
         zoomTop = previousZoomTop;
      } else if (!draggingStopLoss && stopLossPrice != null && isAboveChart(priceToY(stopLossPrice))) {
         zoomTop = previousZoomTop;
      } else if (!draggingGuaranteed && guaranteedStopPrice != null && isAboveChart(priceToY(guaranteedStopPrice))) {
         zoomTop = previousZoomTop;
      } else if (!draggingTrailing && trailingStopPrice != null && isAboveChart(priceToY(trailingStopPrice))) {
         zoomTop = previousZoomTop;
      } else {
         topRestored = false;
      }
      boolean restored = true;
      if (!draggingQuote && quotePrice != null && isBelowChart(priceToY(quotePrice))) {
         zoomBottom = previousZoomBottom;
      } else if (!draggingTakeProfit && takeProfitPrice != null && isBelowChart(priceToY(takeProfitPrice))) {
         zoomBottom = previousZoomBottom;
      } else if (!draggingStopLoss && stopLossPrice != null && isBelowChart(priceToY(stopLossPrice))) {
         zoomBottom = previousZoomBottom;
      } else if (!draggingGuaranteed && guaranteedStopPrice != null && isBelowChart(priceToY(guaranteedStopPrice))) {
         zoomBottom = previousZoomBottom;
      } else if (!draggingTrailing && trailingStopPrice != null && isBelowChart(priceToY(trailingStopPrice))) {
         zoomBottom = previousZoomBottom;
      } else {
         // The range is recomputed only if either side was put back.
         restored = topRestored;
      }
      if (restored) {
         refreshBounds();
      }
   }

   public final String priceLabelText(float y) {
      // Below the main chart the value comes from the pane under y. A pane with top 700, height
      // 100 and range 0 to 100 gives 100 - 25 = 75 at y 725. A y between panes gives an empty
      // string.
      if ((int) y > chartRect.bottom) {
         for (GridRow row : priceGridRows) {
            Rect rect = row.rect;
            if (y <= rect.bottom) {
               int top = rect.top;
               if (y >= top) {
                  double max = row.maxValue;
                  return formatPrice(max - (y - top) * (max - row.minValue) / rect.height(), row.digits);
               }
            }
         }
         return "";
      }
      return chartModel.formatPrice(yToPrice(y));
   }

   public final float clampToChart(float y) {
      // Only chart trading clamps; other modes pass y through unchanged.
      if (chartMode == ChartMode.CHART_TRADING) {
         int bottom = chartRect.bottom;
         if (y > bottom || y < chartRect.top) {
            if (y > bottom) {
               y = bottom;
            } else {
               y = chartRect.top;
            }
         }
      }
      return y;
   }

   public final BigDecimal getTrailingStopPrice(AbstractTrade trade, FxAccount account) {
      return trade.getTrailingStop() != null ? trade.getTrailingStop().getCurrentPrice() : null;
   }

   /**
    * Lays out the main chart and panes and returns the pane count. The height splits into panes +
    * 2 equal parts and the main chart takes two. So 1200 px with 2 panes gives 300 px parts, with
    * the chart on 0 to 600 and panes on 600 to 900 and 900 to 1200, each less bottomMargin.
    */
   public final int updateLayout() {
      int height = getHeight();
      int filter = indicatorFilter;
      int panes;
      if (filter != -2) {
         if (filter == -1) {
            panes = countPanes(chartModel);
         } else {
            Indicator indicator = chartModel.getIndicator(filter);
            if (indicator != null && indicator.window == Indicator.IndicatorWindow.SEPARATE) {
               panes = 1;
            } else {
               panes = 0;
            }
         }
      } else {
         panes = 0;
      }
      int paneHeight = height / (panes + 2);
      int chartHeight = paneHeight * 2;
      // A main chart under 200 px drops every pane and keeps the full height.
      if (chartHeight < 200) {
         panes = 0;
      } else {
         height = chartHeight;
      }
      float priceSpan = chartModel.diff(priceHigh, priceLow);
      // A zero span gives a flat scale of 1 with the origin at mid-height. Otherwise the height
      // less both margins covers the span.
      if (priceSpan == 0.0F) {
         yOffset = height / 2;
         pixelsPerPrice = 1.0;
      } else {
         pixelsPerPrice = (height - (topMargin + bottomMargin)) / priceSpan;
      }
      // chartRect starts at yOffset, which onDraw sets before calling this.
      setChartRect(0, yOffset, getWidth() - priceAxisWidth, height - bottomMargin);
      upperOverlayRect.set(chartRect.left, chartRect.top + quotePanelHeight + quotePanelMarginTop, chartRect.right, chartRect.bottom);
      lowerOverlayRect.set(chartRect.left, chartRect.top + quotePanelMarginTop, chartRect.right, chartRect.bottom);
      for (int pane = 1; pane <= panes; pane++) {
         // Grows priceGridRows when the model has more panes than it had at construction.
         while (priceGridRows.size() < pane) {
            priceGridRows.add(new GridRow());
         }
         int rowIndex = pane - 1;
         priceGridRows.get(rowIndex).rect.set(0, rowIndex * paneHeight + height, getWidth() - priceAxisWidth,
               pane * paneHeight + height - bottomMargin);
      }
      if (panes > 0) {
         // wholeChartRect extends down to the last pane's bottom, so crosshair drags can reach
         // into the panes.
         setWholeChartBottom(priceGridRows.get(panes - 1).rect.bottom);
      }
      return panes;
   }

   public final double yToPrice(float y) {
      // Inverse of priceToY: with priceHigh 1.2, 2000 px per unit and yOffset 0, y 200 is 1.1.
      return priceHigh - (y - yOffset) / pixelsPerPrice;
   }

   public boolean handlePointerEvent(MotionEvent event) {
      // Runs the event through the tracker and reports whether the gesture is now idle.
      return (touchState = pointerTracker.track(event, touchState)) == 0;
   }

   public final float indexToX(int index) {
      return (index + 1 - firstIndex) * candleWidth;
   }

   public final void beginTouch(float x, float y) {
      // Toggles the crosshair after a tap.
      toggleCrosshair();
      indexAt(x);
      yToPrice(y);
   }

   public final float priceToY(double price) {
      return (float) ((priceHigh - price) * pixelsPerPrice) + yOffset;
   }

   public final void clearSelectedOrderBounds() {
      selectedOrderRect = null;
      selectedOrderHitRect = null;
   }

   public final boolean isBelowMark85(float y) {
      return (chartRect.bottom + chartRect.top) * 0.85 - y < 0.0;
   }

   /**
    * Handles scroll, fling, pinch and tap in motion mode, and also receives events that the other
    * handlers pass on. touchState decides what ACTION_UP means: state 0 is a tap, and state 1 may
    * become a fling.
    */
   public final boolean handleGestureTouch(MotionEvent event) {
      if (velocityTracker == null) {
         velocityTracker = VelocityTracker.obtain();
      }
      velocityTracker.addMovement(event);
      switch (event.getActionMasked()) {
         case MotionEvent.ACTION_DOWN: {
            // A new touch stops a running fling, and the tap that stopped it is suppressed.
            if (touchState == 3) {
               scroller.forceFinished(true);
               handler.removeCallbacks(scrollRunnable);
               touchSuppressed = true;
            }
            touchX = event.getX();
            touchY = event.getY();
            closeArmed = selectedTrade instanceof Trade && isInside(selectedOrderHitRect, (int) touchX, (int) touchY);
            touchIndex = indexAt(touchX);
            touchState = 0;
            lastMoveTime = System.currentTimeMillis();
            break;
         }
         case MotionEvent.ACTION_UP: {
            int state = touchState;
            // A tap. The open trade's close control is checked first, then trades, drawings and
            // panes under the finger.
            if (state == 0 && !touchSuppressed && chartRect != null) {
               int x = (int) event.getX();
               int y = (int) event.getY();
               List<AbstractTrade> trades = EMPTY_TRADES;
               boolean consumed;
               if (selectedTrade instanceof Trade && isInside(selectedOrderHitRect, x, y) && closeArmed) {
                  Rect rect = selectedOrderRect;
                  // Only the leftmost square of the trade's box closes it: a box at left 100 and
                  // 40 px tall closes for x 100 to 139. A tap elsewhere in the box is consumed
                  // without action.
                  if (x - rect.left < rect.height()) {
                     chartEventHandler.onCloseTrade(getSelectedTrade());
                  }
                  consumed = true;
               } else {
                  trades = findTradesAtTouch(x, y);
                  consumed = false;
               }
               // Outside the chart with no trade hit, the axis column reports a gutter tap, and
               // elsewhere a pane tap is resolved.
               if (!chartRect.contains(x, y) && trades.size() <= 0) {
                  if (x > getWidth() - priceAxisWidth) {
                     onPriceGutterTouch(y);
                  } else {
                     int indicatorIndex = -1;
                     // In chart trading, a tap outside the chart goes back instead of selecting a
                     // pane.
                     if (chartMode != ChartMode.CHART_TRADING) {
                        for (int i = 0; i < priceGridRows.size(); i++) {
                           if (priceGridRows.get(i).rect.contains(x, y)) {
                              indicatorIndex = priceGridRows.get(i).indicatorIndex;
                              break;
                           }
                        }
                     } else {
                        chartEventHandler.onBackPressed();
                     }
                     if (indicatorIndex >= 0) {
                        List<Indicator> indicators = getModel().getIndicators();
                        Indicator indicator = indicators.get(indicatorIndex);
                        // Counts earlier indicators of the same class, so with [A, B, A] a tap on
                        // the third gives occurrence 1.
                        int occurrence = 0;
                        for (int i = 0; i < indicatorIndex; i++) {
                           if (indicators.get(i).getClass() == indicator.getClass()) {
                              occurrence++;
                           }
                        }
                        // A drawing under the finger takes precedence over the indicator click.
                        if (!(candidateDrawings = getDrawingsAt(x, y)).isEmpty()) {
                           startDrawing();
                           consumed = true;
                        }
                        if (!consumed) {
                           // The crosshair opens only when a listener exists and declines the
                           // click.
                           if (subpanelListener != null && !subpanelListener.onIndicatorClicked(indicator, occurrence)) {
                              crosshairX = x;
                              crosshairY = y;
                              beginTouch(crosshairX, crosshairY);
                           }
                        }
                     }
                  }
               } else {
                  // Trades are selected outside chart trading; in chart trading the tap falls
                  // through to drawings and the crosshair.
                  if (trades.size() > 0 && !isChartTrading()) {
                     chartEventHandler.onTradesSelected(trades);
                     consumed = true;
                  }
                  List<DrawingObject> drawings = candidateDrawings = getDrawingsAt(x, y);
                  if (!consumed) {
                     if (!drawings.isEmpty()) {
                        startDrawing();
                        consumed = true;
                     }
                     // The crosshair jumps to the tap unless it is already showing.
                     if (chartMode != ChartMode.CROSSHAIR) {
                        crosshairX = x;
                        crosshairY = y;
                     }
                     if (!consumed) {
                        beginTouch(x, y);
                     }
                  }
               }
            } else if (state == 1) {
               // End of a scroll: a horizontal velocity above the system's minimum fling velocity
               // starts a fling. The velocity is negated because dragging left moves to later
               // candles. The scroller works in pixels of firstIndex * step, with 1000 px of slack
               // at each end.
               int step = (int) (candleWidth - 2.0F);
               velocityTracker.computeCurrentVelocity(1000);
               if (Math.abs(scrollVelocity = velocityTracker.getXVelocity() * -1.0F)
                     > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
                  int candleCount = chartModel.getCandleCount();
                  int startX = firstIndex * step;
                  lastScrollTime = System.currentTimeMillis();
                  scroller.fling(startX, (int) event.getY(), (int) scrollVelocity, 0, -1000, candleCount * step + 1000, 0, 0);
                  handler.postDelayed(scrollRunnable, 20L);
                  touchState = 3;
               }
            }
            // Any state but a running fling returns to idle.
            if (touchState != 3) {
               touchState = 0;
            }
            touchSuppressed = false;
            velocityTracker.recycle();
            velocityTracker = null;
            break;
         }
         case MotionEvent.ACTION_MOVE: {
            long elapsed = System.currentTimeMillis() - lastMoveTime;
            lastMoveTime = System.currentTimeMillis();
            int x = (int) event.getX();
            int y = (int) event.getY();
            // measureSpan gives -1 when there is no second pointer, which is taken as no span.
            pointerTracker.measureSpan(event, scratchPointer);
            float spanX = scratchPointer[0];
            float spanY = 0.0F;
            if (spanX >= 0.0F) {
               spanY = scratchPointer[1];
            } else {
               spanX = 0.0F;
            }
            // dx becomes whole candles with a step of candleWidth - 2, truncated toward zero.
            // candleWidth 12 and dx -35 give -3, so firstIndex rises by 3.
            int dx = x - (int) touchX;
            int step = (int) (candleWidth - 2.0F);
            int candles = dx / (step <= 0 ? 1 : step);
            boolean refresh;
            if (candles != 0) {
               // A move counts as a scroll unless a pinch is running.
               if (touchState != 2) {
                  touchState = 1;
                  touchSuppressed = false;
               }
               int newIndex = firstIndex - candles;
               int lastAllowed = chartModel.getCandleCount() - 2;
               int latestFirstIndex = chartModel.getCandleCount() - visibleCount;
               if (newIndex < 0) {
                  newIndex = 0;
               } else if (newIndex > lastAllowed) {
                  newIndex = lastAllowed;
               }
               // The anchor moves only when whole candles were consumed, so the remainder carries
               // into the next move.
               firstIndex = newIndex;
               followLatest = newIndex == latestFirstIndex;
               touchX = x;
               touchY = y;
               refresh = true;
            } else {
               refresh = false;
            }
            if (elapsed > 0L) {
               // Pixels per second since the last move.
               scrollVelocity = dx * 1000L / elapsed;
            }
            // A pinch step needs a span over 10 px on at least one axis.
            if (touchState == 2 && (spanX > 10.0F || spanY > 10.0F)) {
               // A mostly vertical pinch rescales the prices, otherwise the number of visible candles changes.
               if (spanY / spanX > 3.0F) {
                  // Fingers closing vertically give a positive count, which adds padding.
                  zoomBy(pinchSpanY - spanY);
               } else {
                  // Ratio of old to new span: spreading from 200 to 250 px gives 0.8, so 50
                  // visible candles become 40. The count is kept between 20 and the number of
                  // candles, and 20 wins when there are fewer candles.
                  float zoom = pinchSpanX / spanX;
                  int count = visibleCount;
                  if ((int) (count * zoom) != count) {
                     visibleCount = (int) (count * zoom);
                     visibleCount = Math.min(chartModel.getCandleCount(), visibleCount);
                     visibleCount = Math.max(20, visibleCount);
                     // firstIndex moves back by the drift between the candle now under the anchor
                     // and the one recorded at touch down, then is clamped as in a scroll.
                     int shift = indexAt(touchX) - touchIndex;
                     int newIndex = firstIndex - shift;
                     int lastAllowed = chartModel.getCandleCount() - 2;
                     int latestFirstIndex = chartModel.getCandleCount() - visibleCount;
                     if (newIndex < 0) {
                        newIndex = 0;
                     } else if (newIndex > lastAllowed) {
                        newIndex = lastAllowed;
                     }
                     firstIndex = newIndex;
                     followLatest = newIndex == latestFirstIndex;
                  }
               }
               // The spans are kept for the next move.
               pinchSpanX = spanX;
               pinchSpanY = spanY;
               refresh = true;
            }
            if (refresh) {
               invalidate();
            }
            break;
         }
         case MotionEvent.ACTION_POINTER_DOWN: {
            // A second finger also stops a fling. If the tracker now reports a pinch, the current
            // spans become the baseline.
            if (touchState == 3) {
               scroller.forceFinished(true);
               handler.removeCallbacks(scrollRunnable);
               touchSuppressed = true;
               touchState = 0;
            }
            if (pointerTracker.isPinching()) {
               pointerTracker.measureSpan(event, scratchPointer);
               pinchSpanX = scratchPointer[0];
               pinchSpanY = scratchPointer[1];
               touchState = 2;
            }
            break;
         }
         case MotionEvent.ACTION_POINTER_UP: {
            // After a finger lifts, scrolling continues from the remaining finger. The zero
            // lastMoveTime makes the next velocity reading tiny instead of a jump.
            lastMoveTime = 0L;
            touchState = 1;
            touchSuppressed = false;
            velocityTracker.recycle();
            velocityTracker = null;
            // With two pointers, the remaining one is at the other index.
            int remainingPointer = event.getActionIndex() == 0 ? 1 : 0;
            touchX = (int) event.getX(remainingPointer);
            touchY = (int) event.getY(remainingPointer);
            break;
         }
         default:
            break;
      }
      return true;
   }

   public final boolean isAboveMark15(float y) {
      return (chartRect.bottom + chartRect.top) * 0.15 - y > 0.0;
   }

   /**
    * Crosshair mode uses the trading-touch handler with crosshair dragging allowed.
    */
   public final boolean handleCrosshairTouch(MotionEvent event) {
      return handleChartTradingTouch(event, true);
   }

   @Override
   public void onDetachedFromWindow() {
      super.onDetachedFromWindow();
   }

   /**
    * Draws one frame in fixed layers while holding the model's lock. With 20 or fewer candles it
    * shows a loading or insufficient-data message instead.
    */
   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      CanvasClipper clipper = new CanvasClipper(canvas, chartRect);
      // A negative firstIndex draws nothing at all.
      if (firstIndex < 0) {
         return;
      }
      // isFull is read before the lock and chooses which of the two messages to show.
      boolean endOfData = chartModel.isFull();
      boolean showMessage;
      if (chartModel.getCandleCount() > 0) {
         synchronized (chartModel) {
            if (chartModel.getCandleCount() > 20) {
               // yOffset is reset before layout, because updateLayout moves it to mid-height for a
               // flat range.
               yOffset = topMargin;
               float width = getWidth() - priceAxisWidth;
               int count = visibleCount;
               // One slot more than the visible count: 800 px and 39 candles give 20 px slots.
               candleWidth = width / (count + 1);
               chartModel.setVisibleCount(count);
               updateBounds();
               int panes = updateLayout();
               // A time label plus padding characters sizes the time-label spacing, the
               // time-cursor box and the label height used for grid lines.
               String sample = chartModel.getTimeLabel(firstIndex) + "PAD";
               axisTextPaint.getTextBounds(sample, 0, sample.length(), timeLabelBounds);
               List<Double> priceLabelValues = buildGridLines(chartRect.height(), timeLabelBounds.height());
               List<Integer> timeAxisValues = getTimeAxisValues();
               drawGridLines(canvas, panes, priceLabelValues, timeAxisValues);
               // The main indicator passes -1 as its index, so while another indicator is
               // highlighted it dims if dimmable.
               drawIndicator(clipper, chartModel.getMainIndicator(), 0, -1);
               // The clip is set before the order book so that it stays within the chart.
               clipper.clip();
               drawOrderBook(canvas);
               drawIndicatorLabels(clipper, panes > 0, true);
               double currentPrice = chartModel.getLastClose();
               currentPriceY = priceToY(currentPrice);
               int drawingCount = chartModel.getDrawingCount();
               if (drawingCount > 0) {
                  ArrayList<Candle> candles = chartModel.getCandlesCopy();
                  for (int i = 0; i < drawingCount; i++) {
                     drawDrawingObject(canvas, chartModel.getDrawing(i), candles, i == currentDrawingIndex);
                  }
               }
               // The second pass puts names and values above the drawings.
               drawIndicatorLabels(clipper, panes > 0, false);
               drawPriceGridLabels(clipper, priceLabelValues);
               drawPriceLabels(clipper, panes);
               drawTimeAxis(canvas, timeAxisValues);
               drawPriceBackground(clipper);
               drawPendingLabels(clipper);
               // Bounds are cleared before trades are drawn, so only this frame's selected box is
               // hit-tested.
               clearSelectedOrderBounds();
               drawOrders(canvas);
               // Open trades go under the current-price line unless an open trade is selected, in
               // which case they are drawn over it.
               if (!(selectedTrade instanceof Trade)) {
                  drawOpenTrades(canvas);
               }
               float chartTop = chartRect.top;
               float priceY = currentPriceY;
               if (chartTop < priceY && priceY < chartRect.bottom) {
                  drawCurrentPrice(clipper, currentPrice);
               }
               if (selectedTrade instanceof Trade) {
                  drawOpenTrades(canvas);
               }
               clipper.clip();
               // Restored state is applied here because converting its index and price needs this
               // frame's layout.
               SavedState state = pendingState;
               if (state != null) {
                  crosshairX = indexToX(state.crosshairIndex);
                  crosshairY = priceToY(pendingState.crosshairPrice);
                  // Levels are restored only in chart trading, each one shown and with its pin.
                  if (chartMode == ChartMode.CHART_TRADING) {
                     quotePrice = state.quotePrice;
                     if (state.takeProfit != null) {
                        takeProfitPrice = state.takeProfit;
                        showTakeProfit = true;
                        takeProfitPinned = state.takeProfitPinned;
                     }
                     if (state.stopLoss != null) {
                        stopLossPrice = state.stopLoss;
                        showStopLoss = true;
                        stopLossPinned = state.stopLossPinned;
                     }
                     if (state.guaranteedStop != null) {
                        guaranteedStopPrice = state.guaranteedStop;
                        showGuaranteedStopLoss = true;
                        guaranteedPinned = state.guaranteedPinned;
                     }
                     if (state.trailingStop != null) {
                        trailingStopPrice = state.trailingStop;
                        showTrailingStop = true;
                        trailingPinned = state.trailingPinned;
                     }
                     if (!(selectedTrade instanceof Trade)) {
                        tradingCallbacks.getQuoteView().setVisibility(View.VISIBLE);
                     }
                  }
                  pendingState = null;
               }
               // The mode's overlay is drawn last, on top of everything else.
               ChartMode mode = chartMode;
               if (mode == ChartMode.CROSSHAIR) {
                  drawCrosshair(clipper, crosshairX, crosshairY);
               } else if (mode == ChartMode.DRAWING && draggingDrawingPoint) {
                  drawCrosshair(clipper, indexToX(touchIndex), touchY);
               } else if (mode == ChartMode.CHART_TRADING) {
                  drawTradeLevels(canvas, takeProfitPrice, stopLossPrice, guaranteedStopPrice, trailingStopPrice, upperBoundPrice,
                        lowerBoundPrice);
                  if (quotePrice != null) {
                     updateQuoteView();
                     drawQuoteLine(canvas, priceToY(quotePrice));
                  }
               }
               showMessage = false;
            } else {
               showMessage = true;
            }
         }
      } else {
         showMessage = true;
      }
      if (showMessage) {
         drawCenteredMessage(canvas, endOfData ? R.string.insufficient_data : R.string.loading);
      }
      if (firstDraw) {
         firstDraw = false;
      }
   }

   @Override
   public void onRestoreInstanceState(Parcelable parcelable) {
      if (parcelable instanceof SavedState) {
         SavedState state = (SavedState) parcelable;
         super.onRestoreInstanceState(state.getSuperState());
         chartMode = state.chartMode;
         visibleCount = state.visibleCount;
         padFactor = state.padFactor;
         quotePrice = state.quotePrice;
         pendingState = state;
         tradeStageSide = state.tradeStageSide;
         marketMode = state.marketMode;
         selectedTrade = state.selectedTrade;
         return;
      }
      super.onRestoreInstanceState(parcelable);
   }

   @Override
   public Parcelable onSaveInstanceState() {
      Parcelable superState = super.onSaveInstanceState();
      SavedState state = new SavedState(superState);
      state.chartMode = chartMode;
      state.crosshairIndex = indexAt(crosshairX);
      state.crosshairPrice = yToPrice(crosshairY);
      if (quotePrice != null) {
         state.quotePrice = quotePrice;
      }
      if (takeProfitPrice != null) {
         state.takeProfit = takeProfitPrice;
         state.takeProfitPinned = takeProfitPinned;
      }
      if (stopLossPrice != null) {
         state.stopLoss = stopLossPrice;
         state.stopLossPinned = stopLossPinned;
      }
      if (guaranteedStopPrice != null) {
         state.guaranteedStop = guaranteedStopPrice;
         state.guaranteedPinned = guaranteedPinned;
      }
      if (trailingStopPrice != null) {
         state.trailingStop = trailingStopPrice;
         state.trailingPinned = trailingPinned;
      }
      state.tradeStageSide = tradeStageSide;
      state.marketMode = marketMode;
      state.selectedTrade = selectedTrade;
      state.visibleCount = visibleCount;
      state.padFactor = padFactor;
      return state;
   }

   @Override
   public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
      if (height != oldHeight) {
         double crosshairPrice = yToPrice(crosshairY);
         double quote = quotePrice != null ? quotePrice.doubleValue() : 0.0;
         double takeProfit = takeProfitPrice != null ? takeProfitPrice.doubleValue() : 0.0;
         double stopLoss = stopLossPrice != null ? stopLossPrice.doubleValue() : 0.0;
         double trailingStop = trailingStopPrice != null ? trailingStopPrice.doubleValue() : 0.0;
         double lowerBound = lowerBoundPrice != null ? lowerBoundPrice.doubleValue() : 0.0;
         double upperBound = 0.0;
         if (upperBoundPrice != null) {
            upperBound = upperBoundPrice;
         }
         updateLayout();
         crosshairY = priceToY(crosshairPrice);
         if (quotePrice != null) {
            quotePrice = quote;
         }
         if (takeProfitPrice != null) {
            takeProfitPrice = takeProfit;
         }
         if (stopLossPrice != null) {
            stopLossPrice = stopLoss;
         }
         if (trailingStopPrice != null) {
            trailingStopPrice = trailingStop;
         }
         if (lowerBoundPrice != null) {
            lowerBoundPrice = lowerBound;
         }
         if (upperBoundPrice != null) {
            upperBoundPrice = upperBound;
         }
         invalidate();
      }
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      touchState = pointerTracker.track(event, touchState);
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
         getParent().requestDisallowInterceptTouchEvent(true);
      }
      switch (chartMode) {
         case CHART_TRADING:
            if (handleTradingTouch(event)) {
               return true;
            }
            break;
         case CROSSHAIR:
            return handleCrosshairTouch(event);
         case DRAWING:
            return handleDrawingTouch(event);
         default:
            break;
      }
      return handleGestureTouch(event);
   }

   /**
    * Tap tolerance of 8 dp in each direction, which is 24 px at density 3.
    */
   public final boolean isNearPoint(float x1, float y1, float x2, float y2) {
      float sensitivity = getResources().getDisplayMetrics().density * 8.0F;
      return Math.abs(x1 - x2) <= sensitivity && Math.abs(y1 - y2) <= sensitivity;
   }

   /**
    * On down, the touch position decides the drag: near the intersection both axes move, near the
    * horizontal line only y, near the vertical line only x, and elsewhere the gesture handler
    * takes over. Later moves shift the crosshair by the finger's movement.
    */
   public final boolean handleChartTradingTouch(MotionEvent event, boolean allowCrosshairDrag) {
      float x = event.getX();
      float y = event.getY();
      int actionMasked = event.getActionMasked();
      if (actionMasked == MotionEvent.ACTION_DOWN) {
         lastTouchY = y;
         lastTouchX = x;
         touchedTradeHandle = false;
         if (allowCrosshairDrag && isNearCrosshair(x, y)) {
            saveTouchDown();
            touchState = 5;
            dragAxis = 0;
         } else if (Math.abs(y - crosshairY) < handleSize / 2.0F) {
            touchedTradeHandle = findTradesAtTouch(x, y).size() > 0;
            touchState = 5;
            dragAxis = 2;
         } else if (allowCrosshairDrag && Math.abs(x - crosshairX) < handleSize / 2.0F) {
            touchedTradeHandle = findTradesAtTouch(x, y).size() > 0;
            touchState = 5;
            dragAxis = 1;
         } else {
            touchedTradeHandle = findTradesAtTouch(x, y).size() > 0;
            dragAxis = 3;
            touchState = 0;
            touchX = x;
            touchY = y;
         }
         invalidate();
      } else if (actionMasked == MotionEvent.ACTION_UP) {
         // A down and an up both on a trade end the crosshair and pass the up to the gesture
         // handler as a tap, so the trade gets selected.
         if (touchedTradeHandle && findTradesAtTouch(x, y).size() > 0) {
            toggleCrosshair();
            touchState = 0;
            handleGestureTouch(event);
         } else if (touchState == 0 && event.getPointerCount() == 1) {
            // A plain tap on the axis reports a gutter tap, and a tap elsewhere ends the
            // crosshair.
            if (x > getWidth() - priceAxisWidth) {
               onPriceGutterTouch((int) y);
            } else if (dragAxis == 3) {
               toggleCrosshair();
            }
         } else if (touchState == 1) {
            handleGestureTouch(event);
         }
      } else if (actionMasked == MotionEvent.ACTION_MOVE) {
         // Deltas since the last event. The crosshair is capped only at wholeChartRect's right and
         // bottom edges.
         float dy = lastTouchY - y;
         lastTouchY = y;
         float dx = lastTouchX - x;
         lastTouchX = x;
         if (dragAxis != 3) {
            if (dragAxis != 2) {
               crosshairX -= dx;
               crosshairX = Math.min(crosshairX, wholeChartRect.right);
            }
            if (dragAxis != 1) {
               crosshairY -= dy;
               crosshairY = Math.min(crosshairY, wholeChartRect.bottom);
            }
         } else {
            handleGestureTouch(event);
         }
         invalidate();
      } else if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
         handleGestureTouch(event);
      }
      return true;
   }

   /**
    * A single trade is selected and reported; several trades open a picker.
    */
   public void onTradesTapped(List<AbstractTrade> trades) {
      if (trades.size() == 1) {
         setSelectedTrade(trades.get(0));
         notifyTradeChanged(getSelectedTrade());
      } else {
         tradingCallbacks.showTradePicker(trades);
      }
   }

   /**
    * Adds and moves drawing points. A down adds the next point of an incomplete drawing or picks
    * the nearest handle of a complete one, moves drag that point, and the up finishes or cycles
    * the selection.
    */
   public final boolean handleDrawingTouch(MotionEvent event) {
      float x = event.getX();
      float y = event.getY();
      int actionMasked = event.getActionMasked();
      if (actionMasked == MotionEvent.ACTION_DOWN) {
         drawingDownX = x;
         drawingDownY = y;
         touchY = Math.min(y, chartRect.bottom);
         touchX = Math.min(x, chartRect.right);
         DrawingObject drawingObject;
         // With nothing selected, a new Trendline is added and becomes the edited drawing.
         if (currentDrawingIndex < 0) {
            drawingObject = new Trendline();
            chartModel.addDrawing(drawingObject);
            currentDrawingIndex = chartModel.getDrawingCount() - 1;
         } else {
            drawingObject = chartModel.getDrawing(currentDrawingIndex);
         }
         ArrayList<ChartPoint> chartPoints = drawingObject.chartPoints;
         // On a complete drawing, a down away from every handle sets the index to -1, which the up
         // handles.
         if (chartPoints.size() >= drawingObject.numPoints) {
            if (!(hitDrawingHandle(x, y) <= handleSize)) {
               chartPointIndex = -1;
               invalidate();
               return true;
            }
            ChartPoint touchedPoint = chartPoints.get(chartPointIndex);
         } else {
            ChartPoint point = new ChartPoint();
            setPointFromTouch(point, x, y);
            chartPoints.add(point);
            chartPointIndex = chartPoints.size() - 1;
         }
         // A new drawing gets its next point right away so it can be dragged out.
         if (drawingObject.numPoints > chartPoints.size()) {
            chartPointIndex++;
            ChartPoint point = new ChartPoint();
            setPointFromTouch(point, x, y);
            drawingObject.chartPoints.add(point);
            pendingPointAdded = true;
         }
         if (startedModifyingListener != null) {
            startedModifyingListener.onStartedModifying(drawingObject);
         }
      } else if (actionMasked == MotionEvent.ACTION_UP) {
         if (doneAddingDrawingListener != null) {
            doneAddingDrawingListener.onDoneAddingDrawing();
         }
         DrawingObject drawingObject = chartModel.getDrawing(currentDrawingIndex);
         ArrayList<ChartPoint> chartPoints = drawingObject.chartPoints;
         // A tap that did not move removes the point added on down, so one tap places exactly one
         // point.
         if (pendingPointAdded && chartPoints.size() > 1 && isNearPoint(x, y, drawingDownX, drawingDownY)) {
            chartPoints.remove(chartPoints.size() - 1);
         }
         pendingPointAdded = false;
         draggingDrawingPoint = false;
         // A complete drawing is selected for editing if it is not already, then reported as
         // modified.
         if (chartPoints.size() >= drawingObject.numPoints && doneModifyingListener != null) {
            if (!editingDrawing) {
               if (subpanelListener != null) {
                  subpanelListener.onDrawingSelected(drawingObject);
               }
               editingDrawing = true;
            }
            doneModifyingListener.onDoneModifying(drawingObject);
         }
         // A tap off the handles moves to the next drawing under the finger, or clears the
         // selection when none is left.
         if (chartPointIndex == -1) {
            int size = (candidateDrawings = getDrawingsAt((int) x, (int) y)).size();
            int candidateIndex = drawingCandidateIndex;
            if (size > candidateIndex + 1) {
               editingDrawing = true;
               chartMode = ChartMode.DRAWING;
               drawingCandidateIndex = candidateIndex + 1;
               setCurrentDrawingObject(currentDrawingIndex = chartModel.getDrawings().indexOf(candidateDrawings.get(drawingCandidateIndex)));
               if (subpanelListener != null) {
                  subpanelListener.onDrawingSelected(candidateDrawings.get(drawingCandidateIndex));
               }
            } else {
               clearDrawingSelection();
            }
         }
      } else if (actionMasked == MotionEvent.ACTION_MOVE) {
         if (doneAddingDrawingListener != null) {
            doneAddingDrawingListener.onDoneAddingDrawing();
         }
         int drawingIndex = currentDrawingIndex;
         if (drawingIndex >= 0 && chartPointIndex >= 0) {
            DrawingObject drawingObject = chartModel.getDrawing(drawingIndex);
            if (startedModifyingListener != null) {
               startedModifyingListener.onStartedModifying(drawingObject);
            }
            ChartPoint point = drawingObject.chartPoints.get(chartPointIndex);
            // A horizontal ray anchored left of the chart only changes its price and keeps its
            // time.
            if (drawingObject instanceof HorizontalRay) {
               DrawingPainter renderer = rendererFor(drawingObject);
               if (renderer.getX(point) < chartRect.left) {
                  point.y = yToPrice(y);
               } else {
                  setPointFromTouch(point, x, y);
               }
            } else {
               setPointFromTouch(point, x, y);
            }
            drawingObject.notifyChartPointChanged(point, chartPointIndex);
            touchY = Math.min(y, chartRect.bottom);
            touchIndex = indexAt(touchX = Math.min(x, chartRect.right));
            draggingDrawingPoint = true;
            // Once the finger moves away from the down point, the added point is kept.
            if (pendingPointAdded && !isNearPoint(x, y, drawingDownX, drawingDownY)) {
               pendingPointAdded = false;
            }
         }
      }
      invalidate();
      return true;
   }

   // Distance to the nearest point of the current drawing; selects that point when it is close enough.
   public final float hitDrawingHandle(float x, float y) {
      // Starts at handleSize + 1 so that "no drawing" fails the callers' <= handleSize test.
      float distance = handleSize + 1.0F;
      if (currentDrawingIndex >= 0) {
         DrawingObject drawingObject = chartModel.getDrawing(currentDrawingIndex);
         DrawingPainter.ChartPointInfo hit = rendererFor(drawingObject).closestChartPoint(drawingObject, x, y);
         if (hit != null) {
            distance = hit.chartPointDistance;
            if (distance <= handleSize) {
               chartPointIndex = hit.chartPointIndex;
            }
         }
      }
      return distance;
   }

   /**
    * Returns true when the event is used; false passes it on to the gesture handler.
    */
   public final boolean handleTradingTouch(MotionEvent event) {
      float y = event.getY();
      float x = event.getX();
      int actionMasked = event.getActionMasked();
      if (actionMasked == MotionEvent.ACTION_DOWN) {
         Rect fifoRect = fifoIconHitRect;
         // A down on the fifo icon is tracked, so that an up on the icon shows the warning.
         if (fifoRect != null && fifoRect.contains((int) x, (int) y)) {
            draggingFifoIcon = true;
            return true;
         }
         lastTouchY = y;
         // With no quote line yet, it starts at the touched price.
         if (quotePrice == null) {
            quotePrice = yToPrice(y);
         }
         double price = yToPrice(y);
         PendingOrder changedOrder;
         // If a level drag flag is already set, the down puts that level at the touched price and
         // moves it to the front of the stack.
         if (draggingTakeProfit) {
            tradingCallbacks.onTakeProfitChanged(price);
            takeProfitPrice = price;
            changedOrder = PendingOrder.TAKE_PROFIT;
         } else if (draggingStopLoss) {
            tradingCallbacks.onStopLossChanged(price);
            stopLossPrice = price;
            changedOrder = PendingOrder.STOP_LOSS;
         } else if (draggingGuaranteed) {
            tradingCallbacks.onGuaranteedStopLossChanged(price);
            guaranteedStopPrice = price;
            changedOrder = PendingOrder.GUARANTEED_STOP_LOSS;
         } else if (draggingTrailing) {
            tradingCallbacks.onTrailingStopChanged(price);
            trailingStopPrice = price;
            changedOrder = PendingOrder.TRAILING_STOP;
         } else {
            changedOrder = null;
         }
         if (changedOrder != null) {
            orderPriority.remove(changedOrder);
            orderPriority.addFirst(changedOrder);
            invalidate();
            tradingCallbacks.setPanelExpanded(false);
            return true;
         }
         if (!isInside(selectedOrderHitRect, (int) x, (int) y)) {
            // The quote line is grabbed within one handle of it, except while an open trade is
            // selected. A grab right of the label column arms a double tap, and a grab inside it
            // turns double taps off.
            if (!(selectedTrade instanceof Trade) && Math.abs(y - priceToY(quotePrice.doubleValue())) < handleSize) {
               if (x > priceLabelBounds.width()) {
                  armDoubleTap(y);
               } else {
                  suppressDoubleTap = true;
               }
               draggingQuote = true;
               return true;
            }
            // Levels are tried from the front, so of overlapping levels the one on top is taken,
            // and the hit level moves to the front. Each reports its selection code through
            // onTargetSelected, and a stop-loss hit also enables stop loss.
            for (PendingOrder pendingOrder : orderPriority) {
               boolean hit;
               switch (pendingOrder) {
                  case TAKE_PROFIT:
                     hit = takeProfitPrice != null && Math.abs(y - priceToY(takeProfitPrice.doubleValue())) < handleSize;
                     if (hit) {
                        tradingCallbacks.onTargetSelected(1);
                     }
                     break;
                  case STOP_LOSS:
                     hit = stopLossPrice != null && Math.abs(y - priceToY(stopLossPrice.doubleValue())) < handleSize;
                     if (hit) {
                        tradingCallbacks.onTargetSelected(2);
                        if (!tradingCallbacks.isStopLossEnabled()) {
                           tradingCallbacks.enableStopLoss();
                        }
                     }
                     break;
                  case GUARANTEED_STOP_LOSS:
                     hit = guaranteedStopPrice != null && Math.abs(y - priceToY(guaranteedStopPrice.doubleValue())) < handleSize;
                     if (hit) {
                        tradingCallbacks.onTargetSelected(4);
                     }
                     break;
                  case TRAILING_STOP:
                     hit = trailingStopPrice != null && Math.abs(y - priceToY(trailingStopPrice.doubleValue())) < handleSize;
                     if (hit) {
                        tradingCallbacks.onTargetSelected(3);
                     }
                     break;
                  default:
                     hit = false;
                     break;
               }
               if (hit) {
                  orderPriority.remove(pendingOrder);
                  orderPriority.addFirst(pendingOrder);
                  tradingCallbacks.setPanelExpanded(false);
                  return true;
               }
            }
         }
         // With no hit, the down goes to the gesture handler.
         return false;
      }
      if (actionMasked == MotionEvent.ACTION_MOVE) {
         // Pinches are passed to the gesture handler.
         if (pointerTracker.isPinching()) {
            return false;
         }
         if (draggingFifoIcon) {
            Rect fifoRect = fifoIconHitRect;
            if (fifoRect != null && fifoRect.contains((int) x, (int) y)) {
               return true;
            }
         }
         float dy = lastTouchY - y;
         lastTouchY = y;
         // The quote line of an open trade cannot be dragged.
         if (draggingQuote && isTradeSelected()) {
            return true;
         }
         if (draggingQuote || draggingTakeProfit || draggingStopLoss || draggingGuaranteed || draggingTrailing) {
            tradingCallbacks.onLevelDragStarted();
         }
         if (draggingQuote) {
            // Moves inside the double-tap window do not move the line.
            if (!isDoubleTap(y)) {
               moveQuoteTo(clampToChart(priceToY(quotePrice) - dy));
            }
            return true;
         }
         // Dragging a level pins it, so the level stays put when the quote moves later. The new y
         // is then clamped, the zoom stretched and the new price reported.
         if (draggingTakeProfit && takeProfitPrice != null) {
            takeProfitPinned = true;
            float newY = clampToChart(priceToY(takeProfitPrice) - dy);
            adjustZoom(newY);
            tradingCallbacks.onTakeProfitChanged(yToPrice(newY));
            takeProfitPrice = yToPrice(newY);
            invalidate();
            return true;
         }
         if (draggingStopLoss && stopLossPrice != null) {
            // A stop-loss drag is consumed, but the level only moves while stop loss is enabled.
            if (tradingCallbacks.isStopLossEnabled()) {
               stopLossPinned = true;
               float newY = clampToChart(priceToY(stopLossPrice) - dy);
               adjustZoom(newY);
               tradingCallbacks.onStopLossChanged(yToPrice(newY));
               stopLossPrice = yToPrice(newY);
               invalidate();
            }
            return true;
         }
         if (draggingGuaranteed && guaranteedStopPrice != null) {
            guaranteedPinned = true;
            float newY = clampToChart(priceToY(guaranteedStopPrice) - dy);
            adjustZoom(newY);
            tradingCallbacks.onGuaranteedStopLossChanged(yToPrice(newY));
            guaranteedStopPrice = yToPrice(newY);
            invalidate();
            return true;
         }
         if (draggingTrailing && trailingStopPrice != null) {
            trailingPinned = true;
            float newY = clampToChart(priceToY(trailingStopPrice) - dy);
            adjustZoom(newY);
            trailingStopPrice = yToPrice(newY);
            tradingCallbacks.onTrailingStopChanged(yToPrice(newY));
            invalidate();
            return true;
         }
         return false;
      }
      if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
         if (draggingFifoIcon) {
            Rect fifoRect = fifoIconHitRect;
            if (fifoRect != null && fifoRect.contains((int) x, (int) y)) {
               tradingCallbacks.showFifoWarning();
            }
         }
         // Ends any drag, clearing every flag at once.
         if (draggingFifoIcon || draggingQuote || draggingTakeProfit || draggingTrailing || draggingStopLoss || draggingGuaranteed) {
            draggingQuote = false;
            draggingTakeProfit = false;
            draggingGuaranteed = false;
            draggingStopLoss = false;
            draggingTrailing = false;
            draggingFifoIcon = false;
            return true;
         }
      }
      return false;
   }

   public void clearDrawingSelection() {
      // Hides the edit control found through the root view and leaves drawing mode.
      getRootView().findViewById(R.id.edit_drawing_object).setVisibility(View.GONE);
      if (chartMode == ChartMode.DRAWING) {
         chartMode = ChartMode.MOTION;
      }
      currentDrawingIndex = -1;
      editingDrawing = false;
   }

   /**
    * 0 at the 0.85 mark and 1 at top + bottom, so on a 0 to 600 chart it is 0 at y 510 and 1 at y
    * 600.
    */
   public final double computeTopZoom(float y) {
      int bottom = chartRect.bottom;
      int top = chartRect.top;
      return (y - (bottom + top) * 0.85) / ((bottom + top) * 0.15000000000000002);
   }

   public void setCGVAttachedInterface(AttachedInterface attachedInterface) {}

   public void setChartEventHandler(ChartEventHandler eventHandler) {
      chartEventHandler = eventHandler;
   }

   /**
    * Loads a trade or order into chart trading: its side, market mode for an open trade, the
    * crosshair and quote at its price, and its targets.
    */
   public void setChartTradingValues(AbstractTrade trade, FxAccount fxAccount) {
      tradeStageSide = trade.getSide();
      marketMode = trade instanceof Trade;
      setCrosshairToPrice(trade.getAmount());
      setQuotePrice(trade.getAmount());
      setTakeProfit(trade.hasTakeProfit() ? trade.getTakeProfit() : null);
      if (trade.hasStopLoss()) {
         // A guaranteed stop goes to the guaranteed level only, and a plain stop to the stop-loss
         // level.
         if (trade.getStopLoss().getGuaranteed()) {
            setStopLoss(null);
            setGuaranteedStopLoss(trade.getStopLoss());
         } else {
            setStopLoss(trade.getStopLoss());
            setGuaranteedStopLoss(null);
         }
      } else {
         setStopLoss(null);
         setGuaranteedStopLoss(null);
      }
      // An open trade's trailing stop is its current price. An order's trailing stop is its
      // distance converted to a price from the entry through the callbacks, with the last flag
      // true for sells.
      if (marketMode) {
         setTrailingStop(getTrailingStopPrice(trade, fxAccount));
      } else if (trade.hasTrailingStop()) {
         setTrailingStop(tradingCallbacks.toPrice(trade.getTrailingStop().getDistance(),
               BigDecimal.valueOf(trade.getAmount().doubleValue()), getModel().getInstrument(), trade.getSide(),
               trade.getSide() == TradingSide.SELL));
      } else {
         setTrailingStop(null);
      }
      invalidate();
   }

   /**
    * A null price leaves the crosshair where it is; the conversion uses the current scale.
    */
   public void setCrosshairToPrice(BigDecimal price) {
      if (price == null) {
         return;
      }
      crosshairY = priceToY(price.doubleValue());
   }

   /** Selects the drawing for editing (drawing mode on it); false when the model does not hold it. */
   public boolean selectDrawingObject(DrawingObject object) {
      // A drawing not in the model gives -1, which leaves drawing mode.
      int index = chartModel.getDrawings().indexOf(object);
      setCurrentDrawingObject(index);
      return index >= 0;
   }

   /**
    * A negative index drops any pending drawing and returns to motion mode. Otherwise drawing mode
    * begins with the last point selected, and an incomplete drawing reports that modifying has
    * started.
    */
   public void setCurrentDrawingObject(int drawingIndex) {
      currentDrawingIndex = drawingIndex;
      if (drawingIndex < 0) {
         chartModel.removePendingDrawing();
         editingDrawing = false;
         setMotionMode();
      } else {
         setDrawingMode();
         DrawingObject drawingObject = chartModel.getDrawing(currentDrawingIndex);
         chartPointIndex = drawingObject.chartPoints.size() - 1;
         if (drawingObject.chartPoints.size() < drawingObject.numPoints) {
            if (startedModifyingListener != null) {
               startedModifyingListener.onStartedModifying(drawingObject);
            }
         }
      }
   }

   /**
    * The trade stage begins (ChartFragment sets tradeStageActive first): the order being entered is
    * drawn from now on; ChartFragment then puts the chart in chart trading (chartMode).
    */
   public void enterTradeStage() {
      invalidate();
   }

   public boolean isInTradeStage() {
      return tradeStageActive;
   }

   public void setDrawingMode() {
      // Sets drawing mode, notifies the listener and redraws.
      ChartMode mode = chartMode = ChartMode.DRAWING;
      if (chartModeListener != null) {
         chartModeListener.onChartModeChanged(mode);
      }
      invalidate();
   }

   public void setDrawingObject(int drawingIndex) {
      currentDrawingIndex = drawingIndex;
   }

   public void setFragmentTradesHandler(ChartTradingCallbacks fragmentTrades) {
      tradingCallbacks = fragmentTrades;
   }

   public void setGuaranteedStopLoss(StopLoss stopLoss) {
      guaranteedStopPrice = stopLoss != null ? Double.valueOf(stopLoss.getPrice().doubleValue()) : null;
      showGuaranteedStopLoss = guaranteedStopPrice != null;
   }

   /**
    * Turns highlighting on or off; the index names the indicator left undimmed.
    */
   public void setHighlightedIndicator(boolean modifyState, int indicatorIndex) {
      highlighting = modifyState;
      highlightedIndicatorIndex = indicatorIndex;
      invalidate();
   }

   public void setIndicatorFilter(int indicatorIndex) {
      // Takes effect at the next layout; no redraw is requested.
      indicatorFilter = indicatorIndex;
   }

   public void setLowerBound(BigDecimal lowerBound) {
      if (lowerBound == null) {
         lowerBoundPrice = null;
         return;
      }
      lowerBoundPrice = lowerBound.doubleValue();
   }

   public void setModifyState(boolean modifyState) {
      // Unlike setHighlightedIndicator, this requests no redraw.
      highlighting = modifyState;
   }

   public void setMotionMode() {
      // Also drops the drawing selection.
      chartMode = ChartMode.MOTION;
      currentDrawingIndex = -1;
      editingDrawing = false;
      invalidate();
   }

   public void setOnChartModeListener(OnChartModeListener listener) {
      chartModeListener = listener;
   }

   public void setOnDoneAddingDrawingListener(CombinedChartComponents.DoneAddingDrawingListener listener) {
      doneAddingDrawingListener = listener;
   }

   public void setOnDoneModifyingDrawingListener(OnDoneModifyingDrawingListener listener) {
      doneModifyingListener = listener;
   }

   public void setOnPriceGutterListener(OnPriceGutterListener listener) {
      priceGutterListener = listener;
   }

   public void setOnStartedModifyingDrawingListener(OnStartedModifyingDrawingListener listener) {
      startedModifyingListener = listener;
   }

   public void setOnSubpanelListener(OnSubpanelListener listener) {
      subpanelListener = listener;
   }

   public void setOrderBookEnabled(boolean enabled) {
      orderBookEnabled = enabled;
   }

   public void setQuotePrice(BigDecimal price) {
      quotePrice = price != null ? Double.valueOf(price.doubleValue()) : null;
   }

   public void setSelectedTrade(AbstractTrade trade) {
      selectedTrade = trade;
   }

   public void setStopLoss(StopLoss stopLoss) {
      stopLossPrice = stopLoss != null ? Double.valueOf(stopLoss.getPrice().doubleValue()) : null;
      showStopLoss = stopLossPrice != null;
   }

   public void setTakeProfit(BigDecimal takeProfit) {
      takeProfitPrice = takeProfit != null ? Double.valueOf(takeProfit.doubleValue()) : null;
      showTakeProfit = takeProfitPrice != null;
   }

   public void setTradePainterPrecision(int decimals) {
      tradePainter.setPriceDecimals(decimals);
   }

   public void setTrailingStop(BigDecimal trailingStop) {
      trailingStopPrice = trailingStop != null ? Double.valueOf(trailingStop.doubleValue()) : null;
      showTrailingStop = trailingStopPrice != null;
   }

   public void setUpperBound(BigDecimal upperBound) {
      if (upperBound == null) {
         upperBoundPrice = null;
         return;
      }
      upperBoundPrice = upperBound.doubleValue();
   }

   /**
    * Fills the corner under the price axis, next to the time strip.
    */
   public final void drawPriceBackground(CanvasClipper clipper) {
      Rect axisRect = new Rect();
      axisRect.top = priceAxisRect.bottom;
      axisRect.bottom = axisRect.top + bottomMargin;
      axisRect.left = priceAxisRect.right;
      axisRect.right = axisRect.left + priceAxisWidth;
      clipper.getCanvas().drawRect(axisRect, axisBackgroundPaint);
   }

   /**
    * 0 at the 0.15 mark and 1 at y 0, so on a 0 to 600 chart it is 0 at y 90 and 1 at y 0.
    */
   public final double computeBottomZoom(float y) {
      int bottom = chartRect.bottom;
      int top = chartRect.top;
      return ((bottom + top) * 0.15 - y) / ((bottom + top) * 0.15);
   }

   /**
    * Draws the quote line and colours the order controls to match. Nothing is drawn while the line
    * is outside the chart.
    */
   public final void drawQuoteLine(Canvas canvas, float y) {
      if (!(y > chartRect.bottom) && !(y < chartRect.top)) {
         int colour = defaultLabelColor(marketMode, tradeStageSide);
         dashedPaintA.setColor(colour);
         orderHighlightPaint.setColor(colour);
         drawQuoteTag(canvas, y, priceLabelText(y), colour, contrastColor(colour), selectedTrade instanceof Trade);
         View quoteView = tradingCallbacks.getQuoteView();
         canvas.drawLine(quoteView.getRight(), y, chartRect.right, y, dashedPaintA);
         // While the fifo warning shows, its icon sits midway along the line and becomes tappable;
         // otherwise the hit rect is cleared.
         if (tradingCallbacks.getFifoWarningVisibility() == 0) {
            Drawable warning = ContextColors.getDrawable(getContext(), R.drawable.ic_warning);
            float lineSpan = quoteView.getRight() + chartRect.right;
            float size = fifoIconSize;
            int iconLeft = (int) ((lineSpan - size) / 2.0F);
            int halfSize = (int) (size / 2.0F);
            int iconY = (int) y;
            warning.setBounds(iconLeft, iconY - halfSize, (int) (iconLeft + size), iconY + halfSize);
            warning.draw(canvas);
            setFIFOIconBounds(warning.getBounds());
         } else {
            fifoIconHitRect = null;
            fifoIconRect = null;
         }
         View orderOptionsView = tradingCallbacks.getOptionsView();
         AbstractTrade trade = selectedTrade;
         // An open trade hides the quote view and skips the rest.
         if (trade instanceof Trade) {
            quoteView.setVisibility(View.GONE);
            return;
         }
         if (trade instanceof Order) {
            orderOptionsView.setVisibility(View.VISIBLE);
            tradingCallbacks.getOrderTypeView().setBackgroundColor(colour);
            tradingCallbacks.getUnitsFieldLayout().setBackgroundColor(colour);
         } else {
            orderOptionsView.setVisibility(View.GONE);
         }
         tradingCallbacks.getTradeButtons().setBackgroundColor(colour);
         // The units field turns orange while the fifo warning shows.
         tradingCallbacks.getUnitsFieldLayout().setBackgroundColor(tradingCallbacks.getFifoWarningVisibility() == 0
               ? ContextColors.getColor(getContext(), R.color.orange_cp) : colour);
         tradingCallbacks.getUnitsFieldLayout().setVisibility(View.VISIBLE);
         float labelStart = handleInset * 1.5F;
         int gap = tinyGap;
         // The label is drawn only if it starts far enough right. At 3x density, handleInset 72,
         // handleSize 72, iconSize 54 and tinyGap 6 give a minLabelX of 198 and a labelX of 225,
         // so it is drawn.
         int minLabelX = (int) (labelStart + gap + handleSize + gap * 2);
         String tradingLabel = getCurrentTradingLabel();
         drawQuoteTag(canvas, y, priceLabelText(y), colour, contrastColor(colour), selectedTrade instanceof Trade);
         // Market mode shows a buy or sell icon and other modes an entry icon, tinted with the
         // text colour.
         Drawable icon = marketMode
               ? ContextColors.getDrawable(getContext(),
               tradeStageSide == TradingSide.BUY ? R.drawable.buy_no_background : R.drawable.sell_no_background)
               : ContextColors.getDrawable(getContext(), R.drawable.entry_order_icon);
         ThemeColors.tintDrawable(icon, context, R.attr.primary_text);
         int inset = handleInset;
         int iconLeft = (int) (inset + handleSize);
         float iconLeftX = iconLeft;
         canvas.drawLine(inset, y, iconLeftX, y, dashedPaintA);
         float iconHeight = iconSize;
         int halfIcon = (int) (iconHeight / 2.0F);
         int iconY = (int) y;
         icon.setBounds(iconLeft, iconY - halfIcon, (int) (iconHeight + iconLeftX), iconY + halfIcon);
         icon.draw(canvas);
         float labelX = iconLeftX + iconSize + iconSize / 2.0F;
         canvas.drawLine(labelX, y, getSelectedUnitsX(), y, dashedPaintA);
         if (minLabelX <= labelX) {
            // Subtracting half of ascent plus descent centres the text vertically on y.
            canvas.drawText(tradingLabel, labelX, y - (labelPaint.descent() + labelPaint.ascent()) / 2.0F, labelPaint);
         }
         drawDragHandles(canvas, 0.0F, y, true);
      }
   }

   public final void saveTouchDown() {
      // Records where the crosshair was and when the drag began.
      pressedX = crosshairX;
      pressedY = crosshairY;
      pressedTime = System.currentTimeMillis();
   }

   /**
    * Draws the crosshair lines, the candle highlights, the time cursor, the handles and the axis
    * tag.
    */
   public final void drawCrosshair(CanvasClipper clipper, float x, float y) {
      Canvas canvas = clipper.getCanvas();
      canvas.drawLine(0.0F, y, getWidth() - priceAxisWidth, y, crosshairPaint);
      float width = candleWidth;
      if (x < width / 2.0F) {
         x = width / 2.0F;
      }
      // Finds the candle slot around x: width 20 and x 35 give an offset of 5 and a slot from 30
      // to 50, which is the slot of the candle centred at 40.
      float leftOffset = (width / 2.0F + x) % width;
      float rightOffset = width - leftOffset;
      int index = indexAt(x);
      ArrayList<Candle> candles = chartModel.getCandlesCopy();
      float lowY;
      float highY;
      // On a candle, the vertical line stops at its ask high and bid low, leaving the candle
      // clear, with a marker at each.
      if (index < candles.size()) {
         Candle candle = candles.get(index);
         highY = priceToY(candle.getAskHigh());
         lowY = priceToY(candle.getBidLow());
         canvas.drawLine(x - leftOffset, lowY, x + rightOffset, lowY, highlightLinePaint);
         canvas.drawLine(x - leftOffset, highY, x + rightOffset, highY, highlightLinePaint);
      } else {
         highY = y;
         lowY = highY;
      }
      canvas.drawLine(x, 0.0F, x, highY, crosshairPaint);
      canvas.drawLine(x, getHeight(), x, lowY, crosshairPaint);
      drawTimeCursor(canvas, index, 0, ThemeColors.resolveColor(getContext(), R.attr.secondary_background));
      drawDragHandles(canvas, x, y, false);
      // Below the main chart, the tag shows the value of the pane under y.
      drawAxisLabel(clipper, y, priceLabelText(y), ThemeColors.resolveColor(getContext(), R.attr.secondary_background),
            ThemeColors.resolveColor(getContext(), R.attr.content_background));
   }

   /**
    * Records a tap for double-tap detection and collapses the panel.
    */
   public void armDoubleTap(float y) {
      suppressDoubleTap = false;
      quoteTapY = y;
      quoteTapTime = System.currentTimeMillis();
      tradingCallbacks.setPanelExpanded(false);
   }

   public final void drawCurrentPrice(CanvasClipper clipper, double price) {
      // A dashed line and an axis tag at the last close.
      float y = priceToY(price);
      clipper.getCanvas().drawLine(0.0F, y, getWidth() - priceAxisWidth, y, dashedPaintB);
      drawAxisLabel(clipper, y, chartModel.formatPrice(price), ThemeColors.resolveColor(context, R.attr.chart_grid_current_price_background),
            ThemeColors.resolveColor(context, R.attr.label_text));
   }

   /**
    * A null rect counts as no hit.
    */
   public final boolean isInside(Rect rect, int x, int y) {
      return rect != null && rect.contains(x, y);
   }

   /**
    * Draws a rounded tab on the left at y with a handle icon, and for the crosshair a matching tab
    * at x along the top. Trading uses the order highlight colour; the crosshair uses the secondary
    * background, which is restored afterwards.
    */
   public final void drawDragHandles(Canvas canvas, float x, float y, boolean tradeMode) {
      int originalColour = highlightBoxPaint.getColor();
      highlightBoxPaint.setColor(ThemeColors.resolveColor(getContext(), R.attr.secondary_background));
      linePath.reset();
      float size = handleSize;
      float gap = size / 20.0F;
      float inset = handleInset;
      float handleRight = inset + size;
      tempRectF.set(inset, y + gap, handleRight, y + size);
      float handleTop = y - gap;
      linePath.moveTo(handleInset + handleSize / 2.0F, handleTop);
      linePath.arcTo(tempRectF, 270.0F, -90.0F);
      tempRectF.set(inset, y - handleSize, handleRight, handleTop);
      linePath.arcTo(tempRectF, 180.0F, -90.0F);
      linePath.close();
      canvas.drawPath(linePath, tradeMode ? orderHighlightPaint : highlightBoxPaint);
      canvas.drawRect(0.0F, y - handleSize / 2.0F, inset, y + handleSize / 2.0F, tradeMode ? orderHighlightPaint : highlightBoxPaint);
      if (!tradeMode) {
         float top = handleInset;
         float bottom = handleSize + top;
         linePath.reset();
         tempRectF.set(x - handleSize, top, x - gap, bottom);
         float rightX = x + gap;
         linePath.moveTo(rightX, handleInset + handleSize / 2.0F);
         linePath.arcTo(tempRectF, 0.0F, -90.0F);
         tempRectF.set(rightX, top, handleSize + x, bottom);
         linePath.arcTo(tempRectF, 270.0F, -90.0F);
         linePath.close();
         canvas.drawPath(linePath, highlightBoxPaint);
         canvas.drawRect(x - handleSize / 2.0F, 0.0F, x + handleSize / 2.0F, top, highlightBoxPaint);
      }
      Drawable handleDrawable = ContextColors.getDrawable(getContext(), R.drawable.drag_handles);
      float iconHalf = (int) (handleSize / 4.0F);
      handleDrawable.setBounds((int) (handleInset - handleSize / 2.0F - iconHalf), (int) (y - iconHalf),
            (int) (handleInset - handleSize / 2.0F + iconHalf), (int) (y + iconHalf));
      handleDrawable.draw(canvas);
      if (!tradeMode) {
         Drawable horizontalDrawable = ContextColors.getDrawable(getContext(), R.drawable.drag_handles_horizontal);
         horizontalDrawable.setBounds((int) (x - iconHalf), (int) (handleInset - handleSize / 2.0F - iconHalf), (int) (x + iconHalf),
               (int) (handleInset - handleSize / 2.0F + iconHalf));
         horizontalDrawable.draw(canvas);
      }
      highlightBoxPaint.setColor(originalColour);
   }

   public boolean isChartTrading() {
      return chartMode == ChartMode.CHART_TRADING;
   }

   /**
    * Each pane gets labels at its max, min and midpoint, formatted with the pane's digits, on an
    * opaque column.
    */
   public final void drawPriceLabels(CanvasClipper clipper, int panes) {
      for (int i = 0; i < panes; i++) {
         GridRow row = priceGridRows.get(i);
         double min = row.minValue;
         double max = row.maxValue;
         Rect graphRect = row.rect;
         int digits = row.digits;
         Rect axisRect = new Rect();
         axisRect.top = graphRect.top;
         axisRect.bottom = graphRect.bottom + bottomMargin;
         axisRect.left = priceAxisRect.right;
         axisRect.right = axisRect.left + priceAxisWidth;
         clipper.getCanvas().drawRect(axisRect, priceLabelBackgroundPaint);
         drawAxisLabel(clipper, valueToY(graphRect, min, max, max), formatPrice(max, digits), 0,
               ThemeColors.resolveColor(context, R.attr.chart_grid_price_labels));
         drawAxisLabel(clipper, valueToY(graphRect, min, max, min), formatPrice(min, digits), 0,
               ThemeColors.resolveColor(context, R.attr.chart_grid_price_labels));
         double mid = (min + max) / 2.0;
         drawAxisLabel(clipper, valueToY(graphRect, min, max, mid), formatPrice(mid, digits), 0,
               ThemeColors.resolveColor(context, R.attr.chart_grid_price_labels));
      }
   }

   public final boolean shouldDim(int indicatorIndex) {
      // Highlighting dims every indicator except the highlighted one; editing a drawing or chart
      // trading dims them all.
      return highlighting && indicatorIndex != highlightedIndicatorIndex || editingDrawing || chartMode == ChartMode.CHART_TRADING;
   }

   public final void drawPendingLabels(CanvasClipper clipper) {
      // Drawn after the grid labels and then cleared, so each frame starts empty.
      for (PendingLabel label : pendingLabels) {
         drawPendingLabelAt(clipper, label.y, label.text, label.colour, label.dimmed, label.window);
      }
      pendingLabels.clear();
   }

   /**
    * Only the bottom edge is checked, and a drawing without points counts as inside.
    */
   public boolean isInsideChart(DrawingObject drawingObject) {
      for (ChartPoint point : drawingObject.chartPoints) {
         if (priceToY(point.getY()) > getMainChartRect().bottom) {
            return false;
         }
      }
      return true;
   }

   public void setOnChartListener(OnChartListener chartListener) {}

   /**
    * Selects the touch handler in onTouchEvent and the overlay in onDraw.
    */
   public enum ChartMode {
      MOTION,
      CROSSHAIR,
      DRAWING,
      CHART_TRADING
   }

   /**
    * Tracks pointers by id with their raw start positions, to detect pinches and measure spans. A
    * pinch starts once more than one pointer is tracked and ends only when all have lifted.
    */
   public class PointerTracker {
      public final Map<Integer, Pointer> pointers = new CompactMap<>();
      public boolean pinching = false;

      public final void addPointer(MotionEvent event, int pointerId) {
         pointers.put(pointerId, new Pointer(pointerId, event));
      }

      /**
       * Defined only while exactly two pointers are tracked.
       */
      public final Pointer otherPointer(int pointerId) {
         if (pointers.size() != 2) {
            return null;
         }
         for (Pointer pointer : pointers.values()) {
            if (pointer.id != pointerId) {
               return pointer;
            }
         }
         return null;
      }

      /**
       * With two or more pointers in the event, gives the span between the first two. Otherwise it
       * gives the distance from the other tracked pointer's start to this event, or -1 on both
       * axes when there is no such pointer.
       */
      public void measureSpan(MotionEvent event, float[] span) {
         if (event.getPointerCount() > 1) {
            span[0] = Math.abs(event.getX(1) - event.getX(0));
            span[1] = Math.abs(event.getY(1) - event.getY(0));
            return;
         }
         Pointer pointer = otherPointer(event.getPointerId(event.getActionIndex()));
         if (pointer == null) {
            span[1] = -1.0F;
            span[0] = -1.0F;
            return;
         }
         pointer.computeDelta(event, span);
      }

      public boolean isPinching() {
         return pinching;
      }

      /**
       * Replaces the pointer, resetting its start to the current position.
       */
      public final void updatePointer(int pointerId, MotionEvent event) {
         pointers.put(pointerId, new Pointer(pointerId, event));
      }

      /**
       * Updates the pointer map from the event and returns the next gesture state.
       */
      public int track(MotionEvent event, int touchState) {
         int actionMasked = event.getActionMasked();
         if (actionMasked == MotionEvent.ACTION_DOWN) {
            addPointer(event, event.getPointerId(0));
         } else if (actionMasked == MotionEvent.ACTION_UP) {
            pointers.remove(Integer.valueOf(event.getPointerId(0)));
         } else if (actionMasked == MotionEvent.ACTION_MOVE) {
            if (pointers.size() == 2) {
               // MOVE updates the pointer at the action index, and only while two pointers are
               // tracked.
               updatePointer(event.getPointerId(event.getActionIndex()), event);
            }
         } else if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            addPointer(event, event.getPointerId(event.getActionIndex()));
         } else if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
            pointers.remove(Integer.valueOf(event.getPointerId(event.getActionIndex())));
         }
         return nextState(touchState, updatePinchState());
      }

      public final boolean updatePinchState() {
         if (pinching) {
            if (pointers.size() == 0) {
               pinching = false;
            }
         } else if (pointers.size() > 1) {
            pinching = true;
         }
         return pinching;
      }

      /**
       * A pinch gives 2 from any state. 2 without a pinch gives 6, and 6 gives 0, or 2 again if
       * the pinch resumed. Other states stay as they are.
       */
      public final int nextState(int current, boolean pinching) {
         if (2 == current) {
            if (!pinching) {
               return 6;
            }
         } else {
            if (6 == current) {
               return !pinching ? 0 : 2;
            }
            if (pinching) {
               return 2;
            }
         }
         return current;
      }
   }

   public interface OnPriceGutterListener {
      void onPriceGutterClick(double price, boolean nearCurrentPrice);
   }

   public interface OnSubpanelListener {
      boolean onIndicatorClicked(Indicator indicator, int occurrenceIndex);

      boolean onDrawingSelected(DrawingObject drawingObject);
   }

   public interface OnChartListener {}

   public interface OnChartModeListener {
      void onChartModeChanged(ChartMode chartMode);
   }

   public interface OnStartedModifyingDrawingListener {
      void onStartedModifying(DrawingObject drawingObject);
   }

   public interface OnDoneModifyingDrawingListener {
      void onDoneModifying(DrawingObject drawingObject);
   }

   public enum PendingOrder {
      TAKE_PROFIT,
      STOP_LOSS,
      GUARANTEED_STOP_LOSS,
      TRAILING_STOP
   }

   /**
    * Carries the chart's mode, zoom, crosshair and chart-trading levels across recreation. Fields
    * are written and read in the same order, with guaranteedPinned last in both.
    */
   public static class SavedState extends View.BaseSavedState {
      public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
         @Override
         public SavedState createFromParcel(Parcel parcel) {
            return new SavedState(parcel);
         }

         @Override
         public SavedState[] newArray(int size) {
            return new SavedState[size];
         }
      };
      public boolean guaranteedPinned;
      public ChartMode chartMode;
      public int crosshairIndex;
      public double crosshairPrice;
      public Double quotePrice;
      public Double takeProfit;
      public Double stopLoss;
      public Double guaranteedStop;
      public Double trailingStop;
      public TradingSide tradeStageSide;
      public boolean takeProfitPinned;
      public boolean stopLossPinned;
      public boolean trailingPinned;
      public AbstractTrade selectedTrade;
      public int visibleCount;
      public double padFactor;
      public boolean marketMode;

      @Override
      public void writeToParcel(Parcel parcel, int flags) {
         super.writeToParcel(parcel, flags);
         // The mode is saved by ordinal, so reordering ChartMode changes which mode is restored.
         parcel.writeInt(chartMode.ordinal());
         parcel.writeInt(crosshairIndex);
         parcel.writeDouble(crosshairPrice);
         // writeValue keeps nulls, so absent levels are restored as null.
         parcel.writeValue(quotePrice);
         parcel.writeValue(takeProfit);
         parcel.writeValue(stopLoss);
         parcel.writeValue(guaranteedStop);
         parcel.writeValue(trailingStop);
         parcel.writeParcelable(tradeStageSide, flags);
         parcel.writeInt(takeProfitPinned ? 1 : 0);
         parcel.writeInt(stopLossPinned ? 1 : 0);
         parcel.writeInt(trailingPinned ? 1 : 0);
         parcel.writeParcelable(selectedTrade, flags);
         parcel.writeInt(visibleCount);
         parcel.writeDouble(padFactor);
         parcel.writeInt(marketMode ? 1 : 0);
         parcel.writeInt(guaranteedPinned ? 1 : 0);
      }

      public SavedState(Parcelable superState) {
         super(superState);
      }

      public SavedState(Parcel parcel) {
         super(parcel);
         chartMode = ChartMode.values()[parcel.readInt()];
         crosshairIndex = parcel.readInt();
         crosshairPrice = parcel.readDouble();
         quotePrice = (Double) parcel.readValue(Double.class.getClassLoader());
         takeProfit = (Double) parcel.readValue(Double.class.getClassLoader());
         stopLoss = (Double) parcel.readValue(Double.class.getClassLoader());
         guaranteedStop = (Double) parcel.readValue(Double.class.getClassLoader());
         trailingStop = (Double) parcel.readValue(Double.class.getClassLoader());
         tradeStageSide = (TradingSide) parcel.readParcelable(TradingSide.class.getClassLoader());
         takeProfitPinned = parcel.readInt() == 1;
         stopLossPinned = parcel.readInt() == 1;
         trailingPinned = parcel.readInt() == 1;
         selectedTrade = (AbstractTrade) parcel.readParcelable(AbstractTrade.class.getClassLoader());
         visibleCount = parcel.readInt();
         padFactor = parcel.readDouble();
         marketMode = parcel.readInt() == 1;
         guaranteedPinned = parcel.readInt() == 1;
      }
   }

   /**
    * A pane's rect, its visible range and digits, and the indicator it shows, which stays -1 until
    * drawIndicatorLabels assigns one.
    */
   public class GridRow {
      public Rect rect = new Rect();
      public double minValue = 0.0;
      public double maxValue = 0.0;
      public int digits = 0;
      public int indicatorIndex = -1;
   }

   /**
    * A value label queued while indicators are drawn and painted later in the frame.
    */
   public class PendingLabel {
      public final float y;
      public final String text;
      public final int colour;
      public final boolean dimmed;
      public final Indicator.IndicatorWindow window;

      public PendingLabel(float y, String text, int colour, boolean dimmed, Indicator.IndicatorWindow window) {
         this.y = y;
         this.text = text;
         this.colour = colour;
         this.dimmed = dimmed;
         this.window = window;
      }
   }

   /**
    * A pointer and its raw screen position when it was added or last updated.
    */
   public class Pointer {
      public final int id;
      public final float startX;
      public final float startY;

      public Pointer(int id, MotionEvent event) {
         this.id = id;
         startX = event.getRawX();
         startY = event.getRawY();
      }

      public final void computeDelta(MotionEvent event, float[] delta) {
         delta[0] = Math.abs(event.getRawX() - startX);
         delta[1] = Math.abs(event.getRawY() - startY);
      }
   }
}
