/*
 * A chart options panel built as a vertical LinearLayout. A first row picks a gutter (chart type,
 * overlays, indicators or drawing tools), a second row lists that gutter's classes with badge
 * counts, and a list frame with an editor overlay shows the chart's instances of the chosen class,
 * an add button and per-instance settings. Choices flow from the row listeners through the shared
 * fields gutterOption, selectedIndex and pagerIndex into refreshAdapter, showPage and
 * refreshChartSelection, and out to the ChartObserver that owns the chart model. The panel also
 * colours new indicators and drawings from a rotating palette, posts and cancels price signals for
 * drawings, and saves and replays its visible state through a Bundle. setObserver,
 * setInputMethodProvider, setFragmentTradesHandler and setTrackingCallback must be called before
 * the panel is used, because their objects are called without null checks.
 */
package com.solnofen.fxtrade.lib.graphs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnofen.fxtrade.lib.R;
import com.solnofen.fxtrade.lib.graphs.customviews.BadgeToggleButtons;
import com.solnofen.fxtrade.lib.graphs.customviews.CombinedChartComponents;
import com.solnofen.fxtrade.lib.graphs.customviews.ModifyIndicatorSettings;
import com.solnofen.fxtrade.lib.graphs.indicators.ADX;
import com.solnofen.fxtrade.lib.graphs.indicators.ATR;
import com.solnofen.fxtrade.lib.graphs.indicators.AwesomeOscillator;
import com.solnofen.fxtrade.lib.graphs.indicators.BalanceOfPower;
import com.solnofen.fxtrade.lib.graphs.indicators.BollingerBands;
import com.solnofen.fxtrade.lib.graphs.indicators.CCI;
import com.solnofen.fxtrade.lib.graphs.indicators.EMA;
import com.solnofen.fxtrade.lib.graphs.indicators.FastStochastic;
import com.solnofen.fxtrade.lib.graphs.indicators.Fractals;
import com.solnofen.fxtrade.lib.graphs.indicators.FullStochastic;
import com.solnofen.fxtrade.lib.graphs.indicators.High;
import com.solnofen.fxtrade.lib.graphs.indicators.Ichimoku;
import com.solnofen.fxtrade.lib.graphs.indicators.Low;
import com.solnofen.fxtrade.lib.graphs.indicators.MACD;
import com.solnofen.fxtrade.lib.graphs.indicators.Momentum;
import com.solnofen.fxtrade.lib.graphs.indicators.Open;
import com.solnofen.fxtrade.lib.graphs.indicators.OpenOrders;
import com.solnofen.fxtrade.lib.graphs.indicators.OpenTrades;
import com.solnofen.fxtrade.lib.graphs.indicators.OrderBook;
import com.solnofen.fxtrade.lib.graphs.indicators.ParabolicSAR;
import com.solnofen.fxtrade.lib.graphs.indicators.PivotPoints;
import com.solnofen.fxtrade.lib.graphs.indicators.ROC;
import com.solnofen.fxtrade.lib.graphs.indicators.RSI;
import com.solnofen.fxtrade.lib.graphs.indicators.SMA;
import com.solnofen.fxtrade.lib.graphs.indicators.STARC;
import com.solnofen.fxtrade.lib.graphs.indicators.SlowStochastic;
import com.solnofen.fxtrade.lib.graphs.indicators.StandardDeviation;
import com.solnofen.fxtrade.lib.graphs.indicators.StochasticRSI;
import com.solnofen.fxtrade.lib.graphs.indicators.TickVolume;
import com.solnofen.fxtrade.lib.graphs.indicators.UltimateOscillator;
import com.solnofen.fxtrade.lib.graphs.indicators.WMA;
import com.solnofen.fxtrade.lib.graphs.indicators.Williams;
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
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.FxClientError;
import com.solnofen.fxtrade.sdk.PriceSignal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppContainer;
import unnamed.ApiResponse;
import unnamed.ChartObserver;
import unnamed.ChartTradingCallbacks;
import com.solnofen.fxtrade.lib.graphs.customviews.ColorPickerPopup;
import unnamed.ColorSelectedListener;
import unnamed.ContextColors;
import unnamed.FormatUtils;
import unnamed.HeaderInputMethodProvider;
import unnamed.InputMethodProvider;
import unnamed.Logger;
import unnamed.CheckableRow;
import unnamed.PriceSignalInterface;
import unnamed.ThemeColors;
import unnamed.TradeDialogs;
import unnamed.TradeFacade;

public class GraphOptionControl extends LinearLayout
{
    /**
     * The gutter chosen in the first row. Its index is the position of the first-row button, and
     * NONE (-1) means no gutter; hideSecondRow sets NONE.
     */
    public enum GraphGutterOptionType {
        NONE(-1),CHARTS(0), OVERLAYS(1), INDICATORS(2), DRAWINGTOOLS(3);
        private int index;

        private GraphGutterOptionType(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        /**
         * A linear search over allValues that returns null when no constant has the index, so a
         * stale saved index yields null.
         */
        public static GraphGutterOptionType bestValueFromIndex(int index) {
            for (GraphGutterOptionType option : allValues()) {
                if (option.getIndex() == index) {
                    return option;
                }
            }
            return null;
        }

        public static GraphGutterOptionType[] allValues() {
            return new GraphGutterOptionType[] { NONE,CHARTS, OVERLAYS, INDICATORS, DRAWINGTOOLS };
        }

    }

    /**
     * Which layer of the panel was on top when saveState ran; it is stored under stateToSave and
     * replayed by restoreState. saveState tests these in reverse declaration order, from
     * COLORPICKER down to NONE.
     */
    public enum StateShown {
        NONE(0), FIRSTROW(1), SECONDROW(2), VIEWPAGER(3), COLORPICKER(4);
        private int index;

        private StateShown(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Returns null for an index that no constant has.
         */
        public static StateShown bestValueFromIndex(int index) {
            for (StateShown option : allValues()) {
                if (option.getIndex() == index) {
                    return option;
                }
            }
            return null;
        }

        public static StateShown[] allValues() {
            return new StateShown[] { NONE, FIRSTROW, SECONDROW, VIEWPAGER, COLORPICKER };
        }

    }

    /**
     * Overlay classes in second-row order. setupSecondRow indexes this array with positions taken
     * from overlayShortNames, and selectedIndex indexes it together with the overlay names, so
     * those resource arrays must have the same length and order.
     */
    private static final Class<?>[] overlayClasses = { OrderBook.class,
            BollingerBands.class,
            Ichimoku.class, ParabolicSAR.class,
            EMA.class,
            Fractals.class, SMA.class, WMA.class, STARC.class,
            PivotPoints.class, Open.class, com.solnofen.fxtrade.lib.graphs.indicators.High.class,
            com.solnofen.fxtrade.lib.graphs.indicators.Low.class,
            Close.class, OpenTrades.class, OpenOrders.class };

    /**
     * Indicator classes in second-row order, matched by position to indicatorShortNames,
     * indicatorLongNames and indicatorIcons in the same way as the overlays.
     */
    private static final Class<?>[] indicatorClasses = { ADX.class, ATR.class, AwesomeOscillator.class,
            BalanceOfPower.class, CCI.class, MACD.class, Momentum.class, ROC.class, RSI.class, StandardDeviation.class,
            FastStochastic.class, SlowStochastic.class, FullStochastic.class,
            StochasticRSI.class, TickVolume.class, UltimateOscillator.class, Williams.class };

    /**
     * Chart (candle) types in the order of the CHARTS row, matched by position to chartTypes. The
     * constructor pre-creates one uncoloured instance of each class into indicators[].
     */
    private final static Class<?>[] candleClasses = { AverageCandleStick.class, MinMax.class, OHLCBar.class,
        HeikinAshi.class, CloseAsk.class, CloseAvg.class, CloseBid.class, ClosePrice.class };

    /**
     * Drawing tool classes in second-row order, matched by position to the drawing tool names and
     * icons and used for the badge counts and the bulk deletes.
     */
    private static final Class<?>[] drawingClasses = { Trendline.class,
            Vector.class,
            HorizontalTrendline.class, HorizontalRay.class, VerticalTrendline.class, SpeedLines.class,
            PivotPointLines.class, FibonacciArc.class,
            FibonacciRetracement.class, FibonacciFan.class,
            FibonacciTimeZone.class, AndrewsPitchfork.class, QuadrantLines.class };

    /**
     * Returns candleClasses, the chart-type classes that the CHARTS handler in setupSecondRow
     * indexes by button position.
     */
    public static Class[] getIndicatorClasses() {
        return candleClasses;
    }

    public static Class[] getDrawingClasses() {
        return drawingClasses;
    }

    /**
     * Labels loaded in the constructor. Long names become the list header in selectItem, and short
     * names label the second-row buttons.
     */
    private String[] firstRowTitles;
    private String[] overlayLongNames;
    private String[] overlayShortNames;
    private String[] indicatorLongNames;
    private String[] indicatorShortNames;
    private String[] drawingToolLongNames;
    private String[] drawingToolShortNames;

    private String[] chartTypes;

    /**
     * Icon arrays obtained from resources and handed to the rows when they are populated. In edit
     * mode they stay null.
     */
    private TypedArray firstRowIcons;
    private TypedArray chartTypeIcons;
    private TypedArray overlayIcons;
    private TypedArray indicatorIcons;
    private TypedArray drawingToolIcons;

    private final Context context;
    private BadgeToggleButtons firstRow;

    private FrameLayout secondRowScroll;
    private BadgeToggleButtons secondRow;

    private ListView indicatorsList;
    private RelativeLayout indicatorsFrame;
    private ViewGroup editorOverlay;
    private ModifyIndicatorSettings indicatorSettings;
    private View backButton;

    /**
     * True when the resource flag marks a tablet or when the screen is portrait. It selects the
     * sliding-down animations and horizontal second-row scrolling, instead of the phone slides and
     * vertical scrolling.
     */
    private boolean isTablet;
    private ColorSelectedListener colorPickerListener;
    private int screenHeight;

    /**
     * Both are set to a third of the screen height. animateIn compares them to decide whether a
     * visible list frame fades or slides.
     */
    private int expandedHeight;
    private int collapsedHeight;

    private int screenWidth;

    /**
     * The bridge to the chart model, set by setObserver. It is package-visible so the signal
     * callback classes can read the instrument and remove drawings.
     */
    ChartObserver chartObserver;
    private CombinedChartComponents.DoneAddingDrawingListener doneDrawingListener;

    private CombinedChartComponents.StartAddingDrawingListener startDrawingListener;

    /**
     * The shared animation whose duration disableAnimation sets to zero. The animations that
     * actually run are created locally in animateIn and animateOut.
     */
    private Animation animation;
    /**
     * The view most recently animated in or out. animateIn clears its animation before starting a
     * new one.
     */
    private View currentView;
    /**
     * The drawing whose edit panel is open. Drawing colour changes are applied to it, and price
     * signal cancellations update it.
     */
    private DrawingObject pendingDrawing;

    private LinearLayout drawingToolClearButton;

    /**
     * Cleared while restoreState and showIndicatorEditor replay button clicks, so animateIn only
     * makes views visible instead of animating them.
     */
    private boolean animationsEnabled = true;
    private boolean pricesLoaded = false;
    /**
     * Starts true. It is one of the conditions of the hasPriceSignal test in showDrawingEditor and
     * in deleteDrawings.
     */
    private boolean priceSignalsLoaded = true;
    /**
     * Second-row position of the chosen class within the current gutter, or -1 for none. It
     * indexes the class and name arrays that belong to gutterOption.
     */
    private int selectedIndex = -1;
    /**
     * Next palette position for new indicators and drawings. advanceColorIndex moves it forward,
     * and saveState and restoreState carry it across restarts.
     */
    private int colorIndex = 0;
    /**
     * Receives events for posted and cancelled signals. It is package-visible so the callback
     * classes can report cancellations.
     */
    PriceSignalInterface trackingCallback;
    ChartTradingCallbacks tradesHandler = null;
    /**
     * Positions of HeikinAshi and AverageCandleStick in candleClasses, found by the constructor so
     * that each of these chart types can copy its candle colours to the other.
     */
    private int heikinAshiIndex;

    private int averageCandleIndex;

    /**
     * Hides the keyboard when the editor closes and is passed to the settings editor; set by
     * setInputMethodProvider.
     */
    private InputMethodProvider inputMethodProvider;

    private ColorPickerPopup colorPicker;

    /**
     * Theme colours resolved once in the constructor and used as the panel background when the
     * second row or the list frame fades in.
     */
    final private int quaternaryBackground;

    final private int contentBackground;


    public GraphOptionControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The panel is focusable and clickable, so touches on it are consumed by the panel rather
        // than passed on to views below.
        setOrientation(LinearLayout.VERTICAL);
        setFocusable(true);
        setClickable(true);
        setFocusableInTouchMode(true);
        setWillNotDraw(false);

        this.context = context;
        Resources res = getResources();
        quaternaryBackground = ThemeColors.resolveColor(context, R.attr.quaternary_content_background);
        contentBackground = ThemeColors.resolveColor(context, R.attr.content_background);
        animation = new TranslateAnimation(0, 0, 0, 0);
        // The layout editor's preview skips these resource lookups, leaving the label and icon
        // fields null.
        if( !isInEditMode() ) {
            firstRowTitles = res.getStringArray(R.array.first_row_titles);
            chartTypes = res.getStringArray(R.array.chartTypes);
            overlayLongNames = res.getStringArray(R.array.overlay_long_names);
            overlayShortNames = res.getStringArray(R.array.overlay_short_names);
            indicatorLongNames = res.getStringArray(R.array.indicator_long_names);
            indicatorShortNames = res.getStringArray(R.array.indicator_short_names);
            drawingToolLongNames = res.getStringArray(R.array.drawing_tool_long_names);
            drawingToolShortNames = res.getStringArray(R.array.drawing_tool_short_names);
            firstRowIcons = res.obtainTypedArray(R.array.first_row_icon_ids);
            chartTypeIcons = res.obtainTypedArray(R.array.chart_type_icon_ids);
            overlayIcons = res.obtainTypedArray(R.array.overlay_icon_ids);
            indicatorIcons = res.obtainTypedArray(R.array.indicator_icon_ids);
            drawingToolIcons = res.obtainTypedArray(R.array.drawing_tool_icon_ids);
        }

        // Sets isTablet and the panel heights before any view is built or any listener can run.
        computeLayoutMetrics(context);
        inflate(context, R.layout.graph_option, this);

        // The inflated layout provides one of two scroll containers for the second row, and
        // whichever id exists is used.
        secondRowScroll = findViewById(R.id.second_row_scroll_view);
        if (secondRowScroll == null) {
            secondRowScroll = findViewById(R.id.second_row_vertical_scroll_view);
        }
        drawingToolClearButton = findViewById(R.id.drawing_tool_clear_button);
        firstRow = findViewById(R.id.first_row);
        secondRow = findViewById(R.id.second_row);
        indicatorsList = findViewById(R.id.indicators_or_overlays_list);
        indicatorsFrame = findViewById(R.id.indicators_or_overlays_frame);
        editorOverlay = findViewById(R.id.editor_overlay_scroll_view);

        indicatorSettings = findViewById(R.id.modify_indicator_settings);

        backButton = findViewById(R.id.back_button);

        // The back button closes the settings editor and returns to the list of instances.
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideEditor();
            }
        });

        // The colour picker and its listener must exist before the rows are set up, because the
        // editors opened later pass both on.
        initColorPicker();
        setupFirstRow();

        // The indicators array is created by its field initializer before this body runs, even
        // though it is declared further down. Every chart type gets an uncoloured cached instance,
        // so switching chart types can reuse one.
        for (int i = 0; i < candleClasses.length; i++) {
            if (indicators[i] == null) {
                indicators[i] = createIndicator(candleClasses[i], false);
            }
            if (candleClasses[i] == AverageCandleStick.class)
                averageCandleIndex = i;
            else if (candleClasses[i] == HeikinAshi.class)
                heikinAshiIndex = i;
        }
    }

    /**
     * Account id used for signal requests, or null when no account is active. Callers pass it on
     * without checking it.
     */
    String getPriceSignalAccountId() {
        FxAccount mainAccount = getChartApplication().getActiveAccount();
        if(mainAccount == null) {
            return null;
        } else {
            return mainAccount.accountId();
        }
    }

    /**
     * Creates a coloured instance of the selected class for the current gutter and adds it first
     * to the chart and then to the list adapter. CHARTS and NONE add nothing, and a null result
     * from a failed reflective creation is skipped. selectedIndex must be a valid position for the
     * gutter.
     */
    private void addSelectedItem() {
        Indicator indicator = null;
        DrawingObject drawing = null;

        switch (gutterOption) {
            case OVERLAYS:
                indicator = createIndicator(overlayClasses[selectedIndex], true);
                break;

            case INDICATORS:
                indicator = createIndicator(indicatorClasses[selectedIndex], true);
                break;

            case DRAWINGTOOLS:
                drawing = createDrawing(drawingClasses[selectedIndex], true);
                break;
            default:
                break;
        }
        if (indicator != null) {
            chartObserver.onIndicatorAdded(indicator);
            pagerAdapter.add(indicator);
        }
        if (drawing != null) {
            chartObserver.onDrawingObjectAdded(drawing);
            pagerAdapter.add(drawing);
        }
    }

    /**
     * Builds a price signal from the drawing and the current price and sends it through the active
     * client. The request is asynchronous: the drawing keeps priceSignalID 0 until onSuccess
     * stores the server's id, which later cancel requests send back.
     */
    public void postPriceSignal(final DrawingObject drawing) {
        final String chartDate = FormatUtils.format(chartObserver.getInstrument().getName());
        PriceSignal.Builder builder = new PriceSignal.Builder();
        // The timestamp is in seconds, matching the division by 1000 applied to the chart point x
        // values below.
        builder.withLabel(chartDate)
                .withTimestamp(System.currentTimeMillis() / 1000L)
                .withPrice(BigDecimal.valueOf(chartObserver.getCurrentPrice()));
        // Vector and the two horizontal drawings are sent as LINE objects. Other drawings leave
        // the object type at the builder's default.
        if (drawing instanceof Vector || drawing instanceof HorizontalRay
                || drawing instanceof HorizontalTrendline) {
            builder.withObjectType(PriceSignal.SignalObjectType.LINE);
        }
        // The first level is the first chart point, with its x divided by 1000 like the timestamp.
        builder.withLevel(drawing.chartPoints.get(0).getX() / 1000L,
                BigDecimal.valueOf(drawing.chartPoints.get(0).getY()));
        // A horizontal drawing gives one meaningful point, so the second level repeats its price
        // one second later and forms a flat segment. For example, a point with x 5000 and price
        // 1.1 gives the levels (5, 1.1) and (6, 1.1). Other drawings use their second chart point
        // and so need at least two points.
        if (drawing instanceof HorizontalRay || drawing instanceof HorizontalTrendline) {
            builder.withLevel(drawing.chartPoints.get(0).getX() / 1000L + 1,
                    BigDecimal.valueOf(drawing.chartPoints.get(0).getY()));
        } else {
            builder.withLevel(drawing.chartPoints.get(1).getX() / 1000L,
                    BigDecimal.valueOf(drawing.chartPoints.get(1).getY()));
        }
        PriceSignal signal = builder.build();
        getChartApplication().getActiveClient().fetchTradeSignal(getPriceSignalAccountId(),
                signal, new TradeFacade.Callback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                // The stored id lets the trash button and the signal toggle cancel this signal
                // later.
                drawing.priceSignalID = response.getId();
                trackingCallback.onPriceSignalPosted(drawing, response);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e, "Caught exception posting price signal");

                // FORBIDDEN and SIGNAL_QUANTITY_EXCEEDED_LIMIT each get their own limit message.
                // Any other failure, including exceptions that are not FxClientError, gets the
                // generic creation-failed message.
                if (e instanceof FxClientError &&
                        ((FxClientError) e).getCode() == FxClientError.ErrorCode.FORBIDDEN) {
                    TradeDialogs.createAlert(getContext(),
                            R.string.error,
                            R.string.price_signal_limit_exceeded).show();
                } else if(e instanceof FxClientError &&
                        ((FxClientError) e).getCode() == FxClientError.ErrorCode.SIGNAL_QUANTITY_EXCEEDED_LIMIT) {
                    TradeDialogs.createAlert(getContext(),
                            R.string.error,
                            R.string.price_signal_limit_reached).show();
                } else { //Some unknown error
                    TradeDialogs.createAlert(getContext(),
                            R.string.error,
                            R.string.price_signal_creation_failed).show();
                }
                // The toggle was selected before the post was sent, so it is turned back off
                // because no signal was created.
                getRootView().findViewById(R.id.price_signal).setSelected(false);
            }
        });
    }

    /**
     * Instantiates the drawing through its no-argument constructor; any reflective failure is
     * logged and returns null. With init, each style slot takes the next palette colour in turn,
     * so a drawing with three slots uses three palette positions starting at colorIndex.
     */
    private DrawingObject createDrawing(Class<?> cls, boolean init) {
        DrawingObject drawing = null;
        try {
            drawing = (DrawingObject) cls.newInstance();

        } catch (Exception e) {
            Logger.e(e, "[Drawing Object] Cannot create new drawing");
            return null;
        }
        drawing.passInContext(getContext());
        if (init) {

            // Guards the palette lookup below against a negative index.
            if (colorIndex < 0) {
                colorIndex = 0;
            }
            int colorArrayId = ThemeColors.resolveResourceId(context, R.attr.color_picker_colors);
            int[] colors = context.getResources().getIntArray(colorArrayId);
            for (StyleConfig config : drawing.styleConfig) {
                config.colour = colors[colorIndex % colors.length];
                advanceColorIndex(colors);
            }
        }
        return drawing;
    }

    /**
     * Instantiates and configures the indicator, then gives it a context. With init, it fills in
     * buffer colours according to the rules traced below.
     */
    private Indicator createIndicator(Class<?> cls, boolean init) {
        Indicator indicator = null;
        try {
            indicator = (Indicator) cls.newInstance();
        } catch (Exception e) {
            Logger.e(e, "[Indicator instantiation] Cannot create new indicator");
            return null;
        }
        indicator.configure();
        indicator.passInContext(getContext());
        if (init) {

            if (colorIndex < 0) {
                colorIndex = 0;
            }
            int colorArrayId = ThemeColors.resolveResourceId(context, R.attr.color_picker_colors);
            int[] colors = context.getResources().getIntArray(colorArrayId);
            boolean changedColor = false;
            // Colour rules for each buffer. A LINE or ARROW buffer with colour 0 takes the next
            // palette colour. A HISTOGRAM buffer with colour 0 alternates the candle colours
            // without using the palette. A FILLING buffer, or one with a null draw type, takes the
            // current palette colour at alpha 85 and advances the index, even if it had a colour
            // already. Any other buffer keeps its colour, even 0. For example, a line, a line and
            // a filling, starting at colorIndex 0, get palette entries 0, 1 and 2, the last at
            // alpha 85.
            for (BufferConfig config : indicator.bufferConfig) {
                if( (config.drawType != BufferConfig.DrawType.LINE &&
                        config.drawType != BufferConfig.DrawType.ARROW) ||
                        config.colour != 0) {
                    if( config.drawType == BufferConfig.DrawType.HISTOGRAM &&
                            config.colour == 0) {
                        config.colour = ContextColors.getColor(context,
                                (changedColor ? R.color.candle_rise : R.color.candle_fall) );
                        // changedColor starts false, so the first zero-colour histogram gets
                        // candle_fall, the next candle_rise, and so on.
                        changedColor = !changedColor;
                        continue;
                    } else if (isFillBuffer(config.drawType)) {
                        config.colour = com.solnofen.fxtrade.lib.candlesui.CandlesGraphController.withAlpha( colors[colorIndex % colors.length], 85);
                        advanceColorIndex(colors);
                    }
                } else {
                    config.colour = colors[colorIndex % colors.length];
                    advanceColorIndex(colors);
                }
            }
        }
        return indicator;
    }

    /**
     * colors stays null in edit mode. The listener indexes it with the picker row, so colour
     * selection only works on a device.
     */
    private void initColorPicker() {
        final int[] colors = isInEditMode() ? null : context.getResources().getIntArray(
                ThemeColors.resolveResourceId(context, R.attr.color_picker_colors));

        colorPicker = new ColorPickerPopup(context);

        colorPickerListener = new ColorSelectedListener() {

            @Override
            public void onColorSelected(int row, int column, boolean isDrawingVisible) {
                // The drawing flag from the picker overrides the gutter, so a drawing being edited
                // while another gutter is open still gets the colour. Otherwise CHARTS recolours
                // the chart, and any other gutter recolours the selected list item, which must be
                // an Indicator. row picks the palette entry, and column is passed through
                // unchanged.
                switch (resolveGutterOption(isDrawingVisible)) {
                    case DRAWINGTOOLS:
                        chartObserver
                                .onDrawingObjectColourChanged(pendingDrawing, column, colors[row]);
                        break;
                    case CHARTS:
                        chartObserver
                                .onChartColourChanged(column, colors[row]);
                        break;
                    default:
                        chartObserver
                                .onIndicatorColourChanged((Indicator) pagerAdapter.getSelectedItem(),
                                        column, colors[row]);
                        break;
                }
            }
        };
    }

    /**
     * Creates a coloured drawing of the selected tool. selectedIndex must not be -1.
     */
    public DrawingObject createSelectedDrawing() {
        return createDrawing(drawingClasses[selectedIndex], true);
    }

    /**
     * A null draw type counts as a filling, so createIndicator gives such buffers the translucent
     * palette colour.
     */
    public boolean isFillBuffer(BufferConfig.DrawType drawType) {
        return drawType == BufferConfig.DrawType.FILLING || drawType == null;
    }

    /**
     * Visibility of the editor overlay, not of the list frame, is what counts as the pager being
     * visible.
     */
    public boolean isPagerVisible() {
        return editorOverlay.getVisibility() == View.VISIBLE;
    }

    private Indicator[] indicators = new Indicator[candleClasses.length];

    public GraphGutterOptionType resolveGutterOption(boolean isDrawingsVisible) {
        GraphGutterOptionType currentOption;
        if (isDrawingsVisible) {
            currentOption = GraphGutterOptionType.DRAWINGTOOLS;
        } else {
            currentOption = gutterOption;
        }
        return currentOption;
    }

    /**
     * Position, in the list adapter, of the instance whose settings are shown. It is -1 until
     * showPage first runs.
     */
    private int pagerIndex = -1;

    private void onFirstRowShown() {
    }

    /**
     * Rebuilds the adapter before hiding the overlay so the list reflects edited settings. It then
     * drops the settings views and recomputes the chart highlighting now that the editor is
     * hidden.
     */
    private void hideEditor() {
        inputMethodProvider.hideInputMethod();
        refreshAdapter();
        editorOverlay.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        indicatorSettings.removeAllViews();
        refreshChartSelection();
    }

    /**
     * Unchecks the first row even when it is already hidden. The animation, and the cascade that
     * hides the second row and the list, only happen when the row was visible.
     */
    public void hideFirstRow() {
        onFirstRowHiding();
        firstRow.clearChecked();

        if (firstRow.getVisibility() != View.VISIBLE) {
            return;
        }

        animateOut(firstRow);
        if (secondRowScroll.getVisibility() == View.VISIBLE) {
            hideSecondRow();
        }
        if (doneDrawingListener != null) {
            doneDrawingListener.onDoneAddingDrawing();
        }
    }

    /**
     * Leaves the list frame and clears the selection: it dismisses the colour picker, removes the
     * indicator filter (-1) and the highlight, ends drawing mode and unchecks the second row.
     * isDrawingVisible only chooses between an animated hide and an immediate one.
     */
    public void hidePager(boolean isDrawingVisible) {
        inputMethodProvider.hideInputMethod();
        firstRow.setPadding(0, 0, 0, 0);

        colorPicker.dismiss();

        chartObserver.onIndicatorFilterChanged(-1);
        if (doneDrawingListener != null) {
            doneDrawingListener.onDoneAddingDrawing();
        }
        if (isDrawingVisible) {
            animateOut(indicatorsFrame);
        } else {
            indicatorsFrame.setVisibility(View.GONE);

        }
        chartObserver.onIndicatorHighlighted(false, -1);
        secondRow.clearChecked();
        selectedIndex = -1;
    }

    /**
     * gutterOption becomes NONE before the pager is hidden, so later listeners see no gutter.
     */
    private void hideSecondRow() {
        gutterOption = GraphGutterOptionType.NONE;
        animateOut(secondRowScroll);
        drawingToolClearButton.setVisibility(View.GONE);

        if (indicatorsFrame.getVisibility() == View.VISIBLE) {
            hidePager(true);
        }
    }

    /**
     * On tablets the view slides down by its own height (for the list frame) or by the first row's
     * height, over 200 ms. On phones the move_right resource is used. The list frame always takes
     * twice as long, so a tablet frame slide lasts 400 ms. The view is set to GONE only when the
     * animation ends.
     */
    private void animateOut(final View view) {
        Animation animation;

        if (isTablet) {

            if (view == indicatorsFrame) {
                animation = new TranslateAnimation(0, 0, 0, indicatorsFrame.getHeight());
            } else {
                animation = new TranslateAnimation(0, 0, 0, firstRow.getHeight());
            }
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(200);

        } else {
            animation = AnimationUtils.loadAnimation(context, R.anim.move_right);
        }

        if (view == indicatorsFrame) {
            animation.setDuration(animation.getDuration() * 2);
        }

        currentView = view;
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isTablet) {
                    disableAnimation(animation);
                }
                view.setVisibility(View.GONE);
            }
        });
        
        // Resets the panel background to the chart grid colour; animateIn may later switch it to a
        // fade background.
        setBackgroundColor(ThemeColors.resolveColor(context, R.attr.chart_grid_background));
        final View container = chartObserver.getButtonContainer();

        view.clearAnimation();
        view.startAnimation(animation);

        // On tablets the observer's button container gets the same animation, so it moves together
        // with the panel.
        if (isTablet) {
            container.bringToFront();
            container.clearAnimation();
            container.startAnimation(animation);
        }
    }

    /**
     * Tells the chart what to highlight for the current gutter and editor state. With no page
     * opened yet, it returns unless drawing tools are active or the editor is visible. Drawing
     * tools clear the current drawing and start drawing mode, with no highlighting. INDICATORS set
     * the filter to the shown indicator's chart index, or to -2 while the editor is hidden.
     * OVERLAYS only highlight, and CHARTS and NONE return.
     */
    public void refreshChartSelection() {
        if (pagerIndex == -1) {
            if (gutterOption != GraphGutterOptionType.DRAWINGTOOLS && !isPagerVisible()) {
                return;
            }
        } 
            switch (gutterOption) {
                case DRAWINGTOOLS:               
                    chartObserver.setCurrentDrawingObject(-1);
                    if (startDrawingListener != null)
                        startDrawingListener.onStartAddingDrawing();
                    return;

                case OVERLAYS:
                    break;

                case INDICATORS:
                    if (isPagerVisible()) {
                        chartObserver.onIndicatorFilterChanged(getCurrentIndicatorIndex());
                    } else {
                        chartObserver.onIndicatorFilterChanged(-2);
                    }
                    break;
                default:
                    return;
            }
        // Highlights the chart index of the open page while the editor is visible; otherwise it
        // clears the highlighting.
        if (isPagerVisible()) {
                chartObserver.onIndicatorHighlighted(true, getCurrentIndicatorIndex());
            } else {
                chartObserver.onIndicatorHighlighted(false, -1);
            }
    }

    // Steps through the palette, wrapping before the last two entries and skipping two at length - 4.
    private void advanceColorIndex(int[] colors) {
        // With 10 colours and a start at 0, the sequence is 0, 1, 2, 3, 4, 5, 6, 8, 0. Advancing
        // never produces 7 or 9.
        if (colorIndex == colors.length - 2) {
            colorIndex = 0;
        } else {
            if (colorIndex == colors.length - 4) {
                colorIndex += 2;
            } else {
                colorIndex++;
            }
        }
    }

    /**
     * Fills the first row with the gutter buttons. Its listener turns a button press into a gutter
     * change and builds or hides the second row.
     */
    private void setupFirstRow() {
        firstRow.populate(firstRowTitles, true, firstRowIcons,
                R.layout.graph_option_badge_toggle_item_first_row, false);
        firstRow.setListener(new CheckableRow() {

            @Override
            public void setChecked(int checkedIndex, boolean checked) {
                // Any drawing in progress is ended before the gutter changes.
                if (doneDrawingListener != null) {
                    doneDrawingListener.onDoneAddingDrawing();
                }
                // A different gutter invalidates the remembered class position.
                // refreshSelectedIndex below therefore only acts when the same gutter is chosen
                // again.
                if (gutterOption != GraphGutterOptionType.bestValueFromIndex(checkedIndex)) {
                    selectedIndex = -1;
                }
                gutterOption = GraphGutterOptionType.bestValueFromIndex(checkedIndex);
                chartObserver.onSelectionCleared();
                if (checked) {
                    if (isDrawingGutter()) {
                        refreshSelectedIndex();
                    }
                    setupSecondRow();
                } else {
                    hideSecondRow();
                }
            }

            @Override
            public boolean isChecked(int checkedIndex) {
                return false;
            }
        });
    }

    /**
     * Reads the default display size. For example, 1080 x 1920 sets both heights to 640 and, being
     * portrait, makes isTablet true. A landscape phone without the tablet resource flag gets
     * false.
     */
    private void computeLayoutMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        screenHeight = display.getHeight();
        expandedHeight = collapsedHeight = screenHeight / 3;
        screenWidth = display.getWidth();

        boolean resourceTablet = getResources().getBoolean(R.bool.is_tablet);
        if ( resourceTablet ) {
            isTablet = true;
        } else {
            isTablet = ( screenWidth < screenHeight ) ? true : false;
        }
    }

    public boolean isDrawingGutter() {
        return gutterOption == GraphGutterOptionType.DRAWINGTOOLS;
    }

    /**
     * Brackets the drawing of the children with a canvas save and restore, so canvas changes made
     * during it do not carry over.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        canvas.save();
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    /**
     * tradesHandler must have been set by setFragmentTradesHandler, because it starts null.
     */
    public boolean canTrackTrade(DrawingObject drawingObject) {
        return tradesHandler.supportsPriceSignals(drawingObject);
    }

    public boolean hasSelection() {
        return selectedIndex != -1;
    }

    /**
     * Brings the checked second-row button's container into view: horizontally by its left edge on
     * tablets, vertically by its top otherwise.
     */
    private void scrollToChecked() {
        final View checked = secondRow.getCheckedButton();
        if (checked != null) {
            final View parent = (View) checked.getParent();
            if (parent != null) {
                if (isTablet) {
                    secondRowScroll.scrollTo(parent.getLeft(), 0);
                } else {
                    secondRowScroll.scrollTo(0, parent.getTop());
                }
            }
        }
    }

    /**
     * The context must be an Activity whose Application is an AppContainer, or the casts fail.
     */
    public AppContainer getChartApplication() {
        return (AppContainer) ((Activity) context).getApplication();
    }

    /**
     * Converts pagerIndex, a position among the instances of the selected class, into the
     * chart-wide index. For example, if the chart holds RSI at indices 3 and 7 and the second page
     * is open, pagerIndex 1 returns 7. CHARTS and NONE fall to the default branch, which uses
     * indicatorClasses.
     */
    public int getCurrentIndicatorIndex() {
        if (pagerIndex == -1) {
            return -1;
        } else {
            List<Integer> indexes;
            switch (gutterOption) {
                case OVERLAYS:
                    indexes = chartObserver.getIndicatorIndices(overlayClasses[selectedIndex]);
                    break;
                case DRAWINGTOOLS:
                    indexes = chartObserver.getDrawingObjectIndices(drawingClasses[selectedIndex]);
                    break;
                default:
                    indexes = chartObserver.getIndicatorIndices(indicatorClasses[selectedIndex]);
                    break;
            }
            return indexes.get(pagerIndex);
        }
    }

    /**
     * Returns coloured OpenTrades and OpenOrders instances. Creating them advances the palette
     * index.
     */
    public List<Indicator> getDefaultIndicators() {
            Indicator openTrades = createIndicator(OpenTrades.class, true);
            Indicator openOrders = createIndicator(OpenOrders.class, true);
            List<Indicator> indicators = new ArrayList<Indicator>();
            indicators.add(openTrades);
            indicators.add(openOrders);
        return indicators;
    }

    public boolean getPriceSignalsLoaded() {
        return priceSignalsLoaded;
    }

    public boolean getPricesLoaded() {
        return pricesLoaded;
    }

    /**
     * Returns the first OpenTrades indicator on the chart, or null if there is none.
     */
    public Indicator getTradeIndicator() {
        List<Indicator> indicators = chartObserver.getIndicatorsOfClass(OpenTrades.class);
        if (indicators.size() > 0) {
            return indicators.get(0);
        }
        return null;
    }

    /**
     * Restores the fields first and then replays button clicks, so the views rebuild through the
     * normal listeners. Keys missing from the bundle leave the defaults in place, and a null
     * bundle does nothing.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("colorIndex")) {
                colorIndex = (Integer) savedInstanceState.get("colorIndex");
            }
            if (savedInstanceState.containsKey("firstRowIndex")) {
                gutterOption = GraphGutterOptionType.bestValueFromIndex((Integer) savedInstanceState
                        .get("firstRowIndex"));
            }
            if (savedInstanceState.containsKey("secondRowIndex")) {
                selectedIndex = (Integer) savedInstanceState.get("secondRowIndex");
            }
            if (savedInstanceState.containsKey("stateToSave")) {
                StateShown stateToShow = StateShown.bestValueFromIndex((Integer) savedInstanceState
                        .get("stateToSave"));
                switch (stateToShow) {
                    case FIRSTROW:
                        showFirstRowDefault();
                        break;
                    case SECONDROW:
                        // Animations are off only for showing the first row, so the second row
                        // still slides in on the replayed click.
                        animationsEnabled = false;
                        showFirstRowDefault();
                        animationsEnabled = true;
                        firstRow.clickButton(gutterOption.getIndex());
                        break;
                    // The colour picker is not reopened. Both states rebuild up to the list and,
                    // when one was saved, the open page.
                    case VIEWPAGER:
                    case COLORPICKER:
                        animationsEnabled = false;
                        showFirstRowDefault();
                        firstRow.clickButton(gutterOption.getIndex());
                        animationsEnabled = true;
                        secondRow.clickButton(selectedIndex);
                        if (savedInstanceState.containsKey("pagerIndex")) {
                            showPage(savedInstanceState.getInt("pagerIndex"));
                        }
                        // The scroll is posted so that it runs after the rebuilt row has been laid
                        // out.
                        secondRowScroll.post(new Runnable() {

                            @Override
                            public void run() {
                                scrollToChecked();
                            }
                        });
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Opens the drawing edit panel: it refreshes the drawing badges, remembers the drawing for
     * colour and cancellation updates, and rewires the trash button, the signal toggle and the
     * colour wells for this drawing.
     */
    public void showDrawingEditor(DrawingObject drawing) {
        if (gutterOption == GraphGutterOptionType.DRAWINGTOOLS) {
            refreshBadgeCounts();
        }
        pendingDrawing = drawing;
        final View container = getRootView().findViewById(R.id.edit_drawing_object);
        container.setVisibility(View.VISIBLE);
        final boolean hasAccount = getChartApplication().getActiveAccount() != null;
        // The signal toggle is offered only with an active account, a drawing that supports
        // signals, loaded signals and a trades handler that accepts the drawing. The same flag
        // tells the trash handler whether to delete a signal.
        final boolean hasPriceSignal = hasAccount && drawing.supportsPriceSignal()
                && getPriceSignalsLoaded() && canTrackTrade(drawing);
        final View trashcan = getRootView().findViewById(R.id.trashcan);
        trashcan.setOnClickListener(new DeleteDrawingListener(this, drawing, hasPriceSignal));

        final View signalButton = getRootView()
                .findViewById(R.id.price_signal);
        if (hasPriceSignal) {
            signalButton.setVisibility(View.VISIBLE);
        } else {
            signalButton.setVisibility(View.GONE);
        }
        // The click listener is attached even when the toggle is hidden. The toggle's selected
        // state shows whether the drawing holds a server id.
        signalButton.setOnClickListener(new PriceSignalClickListener(this, signalButton, drawing));
        if (hasPriceSignal) {
            signalButton.setSelected(drawing.priceSignalID == 0 ? false : true);
        }
        ModifyIndicatorSettings colorWellsContainer = getRootView()
                .findViewById(R.id.color_wells_container);
        // Old colour wells are removed before wells for this drawing are wired.
        colorWellsContainer.removeAllViews();
        colorWellsContainer.setupWithDrawingObject(drawing, colorPicker, colorPickerListener);
    }

    /**
     * Acts only while the list frame is hidden. It selects the INDICATORS gutter and the
     * indicator's class by replaying button clicks with animations off, then opens page index. If
     * the class is not in indicatorClasses, selectedIndex keeps its previous value.
     */
    public void showIndicatorEditor(Indicator indicator, int index) {
        if (indicatorsFrame.getVisibility() == View.GONE) {
            animationsEnabled = false;
            if (!gutterOption.equals(GraphGutterOptionType.INDICATORS)) {
                gutterOption = GraphGutterOptionType.INDICATORS;
                firstRow.clickButton(gutterOption.getIndex());
            }
            for (int i = 0; i < indicatorClasses.length; i++) {
                if (indicatorClasses[i] == indicator.getClass()) {
                    selectedIndex = i;
                    break;
                }
            }
            secondRow.clickButton(selectedIndex);
            animationsEnabled = true;
            showPage(index);
        }
    }

    /**
     * Clears the open drawing's signal state when its id is among the cancelled ids and the toggle
     * is shown. Nothing happens when no drawing editor has been opened.
     */
    public void onPriceSignalsCanceled(List<Long> cancelledIds) {
        if (pendingDrawing == null) {
            return;
        }
        final View signalButton = getRootView().findViewById(R.id.price_signal);
        if (signalButton.getVisibility() == View.VISIBLE
                && cancelledIds.contains(pendingDrawing.priceSignalID)) {
            signalButton.setSelected(false);
            pendingDrawing.priceSignalID = 0;
        }
    }

    /**
     * Adapter for the list frame; refreshAdapter replaces it each time it runs, and it is
     * package-visible.
     */
    OptionPagerAdapter pagerAdapter;

    public boolean isFirstRowVisible() {
        return firstRow.getVisibility() == View.VISIBLE;
    }

    /**
     * Builds a new adapter over the chart's instances of the selected class, or over the single
     * chart indicator for CHARTS, and attaches it. It returns getCount() - 1, which equals the
     * number of instances because the last row is the add button; with two RSIs on the chart it
     * returns 2. NONE keeps the old adapter. Outside CHARTS, selectedIndex must be valid.
     */
    private int refreshAdapter() {
        switch (gutterOption) {
            case OVERLAYS:
                pagerAdapter = new OptionPagerAdapter(
                        chartObserver.getIndicatorsOfClass(overlayClasses[selectedIndex]));
                indicatorsList.setAdapter(pagerAdapter);
                break;
            case INDICATORS:
                pagerAdapter = new OptionPagerAdapter(
                        chartObserver.getIndicatorsOfClass(indicatorClasses[selectedIndex]));
                indicatorsList.setAdapter(pagerAdapter);
                break;
            case DRAWINGTOOLS:
                pagerAdapter = new OptionPagerAdapter(
                        chartObserver.getDrawingObjectsOfClass(drawingClasses[selectedIndex]));
                indicatorsList.setAdapter(pagerAdapter);
                break;

            case CHARTS:
                List<Indicator> indicatorList = new ArrayList<Indicator>();
                indicatorList.add(chartObserver.getChartIndicator());
                pagerAdapter = new OptionPagerAdapter(indicatorList);
                indicatorsList.setAdapter(pagerAdapter);
            default:
                break;
        }
        notifyAdapter();
        return pagerAdapter.getCount() - 1;
    }

    /**
     * Notifies once on the calling thread and once more through runOnUiThread, which runs at once
     * when the caller is already on the UI thread.
     */
    private void notifyAdapter() {
        if (pagerAdapter != null) {
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    pagerAdapter.notifyDataSetChanged();
                }
            });
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes each drawing from the chart. For drawings that hold a signal id and meet the same
     * conditions as in showDrawingEditor, it also asks the server to cancel the signal; success is
     * reported to trackingCallback and failure is only logged. The edit panel is hidden first
     * because its drawing may be among those removed.
     */
    private void deleteDrawings(List<DrawingObject> drawings) {
        getRootView().findViewById(R.id.edit_drawing_object).setVisibility(View.GONE);
        for (final DrawingObject drawing : drawings) {
            chartObserver.onDrawingObjectRemoved(drawing);
            if (getChartApplication().getActiveAccount() != null
                    && drawing.supportsPriceSignal() && getPriceSignalsLoaded()
                    && canTrackTrade(drawing) && drawing.priceSignalID != 0) {
                getChartApplication().getActiveClient().deletePriceSignal(getPriceSignalAccountId(),
                        drawing.priceSignalID, new TradeFacade.Callback<List<ApiResponse>>() {
                    @Override
                    public void onSuccess(List<ApiResponse> response) {
                        trackingCallback.onPriceSignalCanceled(drawing,
                                chartObserver.getInstrument().getName());
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.e(e, "Caught exception canceling price signal");
                    }
                });
            }
        }
        if (gutterOption == GraphGutterOptionType.DRAWINGTOOLS) {
            refreshBadgeCounts();
        }
    }

    // Shortens the shared animation field, whichever animation has ended.
    public void disableAnimation(Animation animation) {
        this.animation.setDuration(0);

    }

    /**
     * Stops the parent from intercepting the gesture, so scrolls inside the panel are not taken by
     * an enclosing view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }

    /**
     * Records the topmost visible layer, testing the colour picker, list frame, second row and
     * first row in that order. It also saves the gutter, the selection and the palette index.
     */
    public void saveState(Bundle outState) {
        StateShown stateToShown;
        if (colorPicker.isShowing()) {
            stateToShown = StateShown.COLORPICKER;
        } else if (indicatorsFrame.getVisibility() == View.VISIBLE) {
            stateToShown = StateShown.VIEWPAGER;
        } else if (secondRowScroll.getVisibility() == View.VISIBLE) {
            stateToShown = StateShown.SECONDROW;
        } else if (firstRow.getVisibility() == View.VISIBLE) {
            stateToShown = StateShown.FIRSTROW;
        } else {
            stateToShown = StateShown.NONE;
        }
        outState.putInt("stateToSave", stateToShown.getIndex());
        outState.putInt("firstRowIndex", gutterOption.getIndex());
        outState.putInt("secondRowIndex", selectedIndex);
        // pagerIndex is saved only while the editor is visible, so restoreState reopens a page
        // only in that case.
        if (isPagerVisible()) {
            outState.putInt("pagerIndex", pagerIndex);
        }
        outState.putInt("colorIndex", colorIndex);
    }

    private void onFirstRowHiding() {
    }

    /**
     * Opens the settings editor for list item index. It shows the overlay, clears the previous
     * settings views and the collected edit texts, and hands the item, which must be an Indicator,
     * to ModifyIndicatorSettings along with the keyboard providers and the colour picker.
     * pagerIndex is set before refreshChartSelection so that the chart highlights this item.
     */
    private void showPage(int index) {
        editorOverlay.setVisibility(View.VISIBLE);
        indicatorSettings.removeAllViews();
        pagerAdapter.clearEditTexts();
        HeaderInputMethodProvider indicatorInputMethodProvider = new HeaderInputMethodProvider(
                context, findViewById(R.id.list_view_header));

        indicatorSettings.setupWithIndicator((Indicator) pagerAdapter.getItem(index),
                inputMethodProvider, pagerAdapter.editTexts,
                indicatorInputMethodProvider, colorPicker,
                colorPickerListener, chartObserver);
        backButton.setVisibility(View.VISIBLE);
        pagerIndex = index;
        refreshChartSelection();
    }

    public void showFirstRowDefault() {
        showFirstRowPanel(true);
    }

    public void setFragmentTradesHandler(ChartTradingCallbacks handler) {
        tradesHandler = handler;
    }

    public void setInputMethodProvider(InputMethodProvider inputMethodProvider) {
        this.inputMethodProvider = inputMethodProvider;
    }

    public void setObserver(ChartObserver observer) {
        chartObserver = observer;
    }

    public void setOnDoneAddingDrawingListener(CombinedChartComponents.DoneAddingDrawingListener listener) {
        doneDrawingListener = listener;
    }

    public void setOnStartAddingDrawingListener(CombinedChartComponents.StartAddingDrawingListener listener) {
        startDrawingListener = listener;
    }

    public void setPriceSignalsLoaded(boolean prices) {
        priceSignalsLoaded = prices;
    }

    public void setPricesLoaded(boolean prices) {
        pricesLoaded = prices;
    }

    public void setTrackingCallback(PriceSignalInterface callback) {
        trackingCallback = callback;
    }

    /**
     * Posts a task delayed by 1 ms. The task animates the list frame in only when animate is true,
     * so a call with false schedules a task that does nothing.
     */
    public void setViewPagerHeightWithNoFlickerWithAnimation(final boolean animate) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (animate) {
                    animateIn(indicatorsFrame);
                }
            }
        }, 1);
    }

    /**
     * Only a GONE or INVISIBLE first row is shown; a row that is already visible is left as it is.
     */
    public void showFirstRowPanel(boolean shouldAnimate) {
        if (firstRow.getVisibility() == View.GONE || firstRow.getVisibility() == View.INVISIBLE) {
            if (shouldAnimate) {
                animateIn(firstRow);
            } else {
                firstRow.setVisibility(View.VISIBLE);
            }
            onFirstRowShown();
        }
    }

    /**
     * Shows the list for the chosen class. It closes the editor, rebuilds the adapter, sets the
     * header to the class's long name and reveals the frame. Callers set selectedIndex before
     * calling, because hideEditor and refreshAdapter index arrays with it; the assignment below
     * repeats that value.
     */
    private void selectItem(int index) {
        hideEditor();
        refreshAdapter();
        String title = "";

        switch (gutterOption) {
            case CHARTS:
                title = chartTypes[selectedIndex];
                break;
            case INDICATORS:
                title = indicatorLongNames[selectedIndex];
                break;
            case DRAWINGTOOLS:
                title = drawingToolLongNames[selectedIndex];
                break;
            case OVERLAYS:
                title = overlayLongNames[selectedIndex];
                break;
            default:
                break;
        }

        final TextView textView = findViewById(R.id.list_view_header);
        textView.setText(title);

        // Tablets show the frame directly, while phones animate it in, which also refreshes the
        // adapter again.
        if (isTablet) {
            if (indicatorsFrame.getVisibility() != View.VISIBLE) {
                indicatorsFrame.setVisibility(View.VISIBLE);
            }
        } else {
            animateIn(indicatorsFrame);
        }

        selectedIndex = index;
        if (gutterOption != GraphGutterOptionType.DRAWINGTOOLS || !isTablet) {
            notifyAdapter();
        }
    }

    /**
     * Reveals a view, refreshing the list adapter first when the view is the list frame. The
     * second row fades when it is already visible. A list frame that is already visible also
     * fades, because computeLayoutMetrics makes the two heights equal; otherwise it slides by the
     * height difference. A hidden view slides up from below on tablets or plays move_left on
     * phones. With animations disabled, the view is simply made visible.
     */
    private void animateIn(final View view) {
        if (view == indicatorsFrame) {
            refreshAdapter();
        }
        if (animationsEnabled) {

            final boolean pagerVisible = view == indicatorsFrame
                    && indicatorsFrame.getVisibility() == View.VISIBLE;
            final boolean fading = (secondRowScroll.getVisibility() == View.VISIBLE && view == secondRowScroll)
                    || (pagerVisible && expandedHeight == collapsedHeight);

            Animation viewAnimation, containerAnimation = null;
            if (fading) {
                viewAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);

            } else if (pagerVisible) {
                // For expandedHeight 500 and collapsedHeight 600 the difference is -100, so the
                // slide runs from 100 down to 0. A positive difference slides from 0 to that
                // value.
                float pixelDiff = expandedHeight - collapsedHeight;
                float offsetBefore = 0;
                if (pixelDiff < 0) {
                    offsetBefore = -pixelDiff;
                    pixelDiff = 0;
                }
                viewAnimation = new TranslateAnimation(0, 0, offsetBefore, pixelDiff);
                containerAnimation = new TranslateAnimation(0, 0, offsetBefore, pixelDiff);
                viewAnimation.setInterpolator(new DecelerateInterpolator());
                containerAnimation.setInterpolator(new DecelerateInterpolator());
                viewAnimation.setDuration(200);
                containerAnimation.setDuration(200);
            } else {
                if (isTablet) {

                    if (view == indicatorsFrame) {
                        viewAnimation = new TranslateAnimation(0, 0, collapsedHeight, 0);
                        containerAnimation = new TranslateAnimation(0, 0, collapsedHeight, 0);
                    } else {
                        viewAnimation = new TranslateAnimation(0, 0, firstRow.getHeight(), 0);
                        containerAnimation = new TranslateAnimation(0, 0, firstRow.getHeight(), 0);
                    }
                    viewAnimation.setInterpolator(new DecelerateInterpolator());
                    containerAnimation.setInterpolator(new DecelerateInterpolator());
                    viewAnimation.setDuration(200);
                    containerAnimation.setDuration(200);
                } else {
                    viewAnimation = AnimationUtils.loadAnimation(context, R.anim.move_left);
                }
                // The list frame animates for twice as long, for example 400 ms instead of 200 ms
                // on tablets.
                if (view == indicatorsFrame) {
                    viewAnimation.setDuration(viewAnimation.getDuration() * 2);
                    if (containerAnimation != null) {
                        containerAnimation.setDuration(containerAnimation.getDuration() * 2);
                    }
                }
            }

            // The view is made visible before the animation starts so that it is drawn during it.
            view.setVisibility(View.VISIBLE);

            if (currentView != null) {
                currentView.clearAnimation();
            }

            currentView = view;
            final View container = chartObserver.getButtonContainer();
            viewAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Once the list frame has arrived, the second row is made visible as well.
                    if (view == indicatorsFrame) {
                        secondRowScroll.setVisibility(View.VISIBLE);
                    }
                    view.setVisibility(View.VISIBLE);
                    if (pagerVisible && expandedHeight > collapsedHeight) {
                        setViewPagerHeightWithNoFlickerWithAnimation(false);
                    }
                    if (fading && isTablet) {
                        disableAnimation(animation);
                    }
                }
            });
            
            setBackgroundColor(ThemeColors.resolveColor(context, R.attr.chart_grid_background));

            // On tablets the observer's button container moves together with the view. When
            // fading, the background switches to the quaternary colour for the second row or to
            // the content colour for the list frame.
            if (!fading && isTablet) {
                view.clearAnimation();
                container.clearAnimation();
                container.startAnimation(containerAnimation);
                view.startAnimation(viewAnimation);
            } else if (!isTablet && !fading) {
                view.clearAnimation();
                view.startAnimation(viewAnimation);
            } else if (fading) {
                if (view == secondRowScroll) {
                    setBackgroundColor(quaternaryBackground);
                } else if (view == indicatorsFrame) {
                    setBackgroundColor(contentBackground);
                }
                view.clearAnimation();
                view.startAnimation(viewAnimation);
            }
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clicks the remembered second-row button again, which runs its listener once more.
     */
    public void refreshSelectedIndex() {
        if (secondRow != null && hasSelection()) {
            secondRow.clickButton(selectedIndex);
        }
    }

    /**
     * Sets each second-row badge to the number of instances of that class the chart holds. CHARTS
     * and NONE have no badges.
     */
    public void refreshBadgeCounts() {
        switch (gutterOption) {
            case OVERLAYS:
                for (int i = 0; i < overlayClasses.length; i++) {
                    int count = chartObserver.getIndicatorIndices(overlayClasses[i]).size();
                    secondRow.setBadgeCount(i, count);
                }
                break;
            case INDICATORS:
                for (int i = 0; i < indicatorClasses.length; i++) {
                    int count = chartObserver.getIndicatorIndices(indicatorClasses[i]).size();
                    secondRow.setBadgeCount(i, count);
                }
                break;
            case DRAWINGTOOLS:
                for (int i = 0; i < drawingClasses.length; i++) {
                    int count = chartObserver.getDrawingObjectIndices(drawingClasses[i]).size();
                    secondRow.setBadgeCount(i, count);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The active gutter, NONE until a first-row button is chosen. It is assigned from
     * bestValueFromIndex, which returns null for an unknown index.
     */
    GraphGutterOptionType gutterOption = GraphGutterOptionType.NONE;

    /**
     * Rebuilds the second row for gutterOption: labels, icons and badge counts, listeners for the
     * class buttons and the clear-all button, then a slide or fade in. For CHARTS it checks the
     * current chart type and scrolls to that button after layout.
     */
    private void setupSecondRow() {
        secondRow.removeAllViews();
        int[] counts = null;
        String[] labels = null;
        final boolean hasSelectedIndex;
        TypedArray icons = null;
        switch (gutterOption) {
        case CHARTS:
            labels = getResources().getStringArray(R.array.chartTypesShortNames);
            icons = chartTypeIcons;
            hasSelectedIndex = false;
            break;
        case OVERLAYS:
            labels = overlayShortNames;
            // counts is filled only for overlays, indicators and drawing tools, which are the
            // gutters that read it below.
            counts = new int[labels.length];
            for (int i = 0; i < labels.length; i++) {
                counts[i] = chartObserver.getIndicatorIndices(
                        overlayClasses[i]).size();
            }
            icons = overlayIcons;
            hasSelectedIndex = true;
            break;
        case INDICATORS:
            labels = indicatorShortNames;
            counts = new int[labels.length];
            for (int i = 0; i < labels.length; i++) {
                counts[i] = chartObserver.getIndicatorIndices(
                        indicatorClasses[i]).size();
            }
            icons = indicatorIcons;
            hasSelectedIndex = true;
            break;
        case DRAWINGTOOLS:
            labels = drawingToolShortNames;
            counts = new int[labels.length];
            for (int i = 0; i < labels.length; i++) {
                counts[i] = chartObserver.getDrawingObjectIndices(
                        drawingClasses[i]).size();
            }
            icons = drawingToolIcons;
            hasSelectedIndex = true;
            break;
        // Any other gutter gets the overlay labels with no icons and no counts.
        default:
            labels = overlayShortNames;
            hasSelectedIndex = true;
            break;
        }
        // The last argument is true only for drawing tools.
        secondRow.populate(labels, hasSelectedIndex, icons,
                R.layout.graph_option_badge_toggle_item, gutterOption == GraphGutterOptionType.DRAWINGTOOLS);
        secondRow.setListener(new CheckableRow() {

            @Override
            public void setChecked(int index, boolean checked) {
                if (checked) {
                    // On tablets, a checked button whose right edge lies beyond the visible width
                    // is scrolled into view. With scrollX 0, a panel width of 800 and a button
                    // right edge at 1000, the row scrolls to 200.
                    if (isTablet && secondRow.getCheckedButton() != null) {
                        if (secondRowScroll.getScrollX() + GraphOptionControl.this.getWidth() < ((View) secondRow.getCheckedButton().getParent()).getRight()) {
                            secondRowScroll.scrollTo(((View) secondRow.getCheckedButton()
                                    .getParent()).getRight()
                                    - GraphOptionControl.this.getWidth(), 0);
                        }
                    }
                    switch (gutterOption) {
                    case CHARTS:
                        // Tapping the chart type already shown while the list is open closes the
                        // list instead.
                        if (indicatorsFrame.getVisibility() == View.VISIBLE && index == selectedIndex) {
                            hidePager(true);
                            break;
                        }

                        // The outgoing chart indicator is cached under its position, keeping any
                        // colour edits. AverageCandleStick and HeikinAshi copy their first two
                        // buffer colours to each other, so switching between them keeps the candle
                        // colours.
                        Indicator tempIndicator = chartObserver.getChartIndicator();
                        if (selectedIndex != -1) {
                            indicators[selectedIndex] = tempIndicator;
                            if (getIndicatorClasses()[selectedIndex] == AverageCandleStick.class) {
                                if (indicators[heikinAshiIndex] != null) {
                                    indicators[heikinAshiIndex].bufferConfig[0].colour = indicators[selectedIndex].bufferConfig[0].colour;
                                    indicators[heikinAshiIndex].bufferConfig[1].colour = indicators[selectedIndex].bufferConfig[1].colour;
                                }
                            } else if (getIndicatorClasses()[selectedIndex] == HeikinAshi.class) {
                                if (indicators[averageCandleIndex] != null) {
                                    indicators[averageCandleIndex].bufferConfig[0].colour = indicators[selectedIndex].bufferConfig[0].colour;
                                    indicators[averageCandleIndex].bufferConfig[1].colour = indicators[selectedIndex].bufferConfig[1].colour;
                                }
                            }
                        }
                        selectedIndex = index;
                        // Chooses the incoming chart indicator. If the outgoing one's first buffer
                        // is not FILLING and has colour 0, a fresh uncoloured instance is used. If
                        // the outgoing one is already of the chosen class, nothing changes.
                        // Otherwise the cached instance is used when one exists.
                        if ((tempIndicator.bufferConfig[0].colour) == 0 && tempIndicator.bufferConfig[0].drawType != BufferConfig.DrawType.FILLING) {
                            chartObserver.onChartIndicatorChanged(createIndicator(getIndicatorClasses()[index], false));
                        } else if (tempIndicator.getClass() == getIndicatorClasses()[index]) {
                        } else if (indicators[index] != null) {
                            chartObserver.onChartIndicatorChanged(indicators[index]);
                        }
                        // The CHARTS list has a single row, so page 0 holds the chart indicator's
                        // settings.
                        selectItem(index);
                        showPage(0);
                        break;
                    case OVERLAYS:
                    case INDICATORS:
                        // selectedIndex is set before selectItem because selectItem indexes the
                        // class and name arrays with it.
                        selectedIndex = index;
                        selectItem(index);
                        refreshChartSelection();
                        break;

                    case DRAWINGTOOLS:
                        // Choosing a tool closes the drawing edit panel and, when another tool was
                        // selected, dismisses its state. refreshChartSelection then starts drawing
                        // mode for the new tool.
                        getRootView().findViewById(R.id.edit_drawing_object).setVisibility(
                                View.GONE);
                        if (selectedIndex != -1) {
                            chartObserver.onDismissed();
                        }
                        selectedIndex = index;
                        refreshChartSelection();
                        break;
                    default:
                        break;
                    }
                } else {
                    // Unchecking the selected class closes the list: animated for overlays and
                    // indicators, immediately for drawing tools.
                    switch (gutterOption) {
                    case OVERLAYS:
                    case INDICATORS:
                        if (index == selectedIndex) {
                            hidePager(true);
                        }
                        break;

                    case DRAWINGTOOLS:
                        if (index == selectedIndex) {
                            hidePager(false);
                        }
                        break;
                    default:
                        break;
                    }
                }
            }

            // Takes a drawing-tool position. When the chart holds drawings of that tool and its
            // model is ready, it asks whether to delete all of them and returns true; otherwise it
            // returns false. The list of drawings is captured now and deleted on confirmation.
            @Override
            public boolean isChecked(int checkedIndex) {
                List<DrawingObject> drawings = chartObserver.getDrawingObjectsOfClass(drawingClasses[checkedIndex]);
                if (!drawings.isEmpty() && chartObserver.isModelReady()) {
                    new AlertDialog.Builder(context)
                                            .setTitle(null)
                                            .setMessage(String.format(context.getResources()
                                            				.getString(R.string.delete_all_drawtool_of_type_x),
                                            		drawingToolLongNames[checkedIndex]))
                                    .setPositiveButton(R.string.yes,
                                                    (dialog, id) -> deleteDrawings(drawings))
                                    .setNegativeButton(R.string.no,
                                                    (dialog, id) -> dialog.dismiss()).create()
                                    .show();
                    return true;
                }
                return false;
            }
        });
        // Clear-all checks whether any drawing exists. With the model ready, it asks once and, on
        // yes, collects the drawings of every tool at that moment and deletes them. When drawings
        // exist but the model is not ready, the loop breaks and the same toast as for no drawings
        // is shown.
        drawingToolClearButton.setOnClickListener(new OnClickListener() {

            @SuppressWarnings("CodeBlock2Expr")
            @Override
            public void onClick(View v) {
                for (Class<?> cls : getDrawingClasses()) {
                    List<DrawingObject> drawings = chartObserver
                            .getDrawingObjectsOfClass(cls);
                    if ( !drawings.isEmpty() ){
                        if ( chartObserver.isModelReady() ){
                            new AlertDialog.Builder(context)
                                            .setTitle(null)
                                            .setMessage(
                                                    String.format(
                                                    context.getResources()
                                                    		.getString(R.string.delete_all_drawtool_of_type_x),
                    												getResources().getString(R.string.drawings)))
                                    .setPositiveButton(
                                                    R.string.yes,
                                                    (dialog, id) -> {
                                                        List<DrawingObject> allDrawings = new ArrayList<DrawingObject>();
                                                            for (Class<?> c :
                                                                    getDrawingClasses()) {
                                                                allDrawings.addAll(chartObserver
                                                                        .getDrawingObjectsOfClass(c));
                                                            }
                                                            deleteDrawings(allDrawings);
                                                    })
                                    .setNegativeButton(R.string.no,
                                            (dialog, id) -> dialog.dismiss()).create()
                                            .show();
                            return;
                        } 
                        break;
                    }
                }
                Toast.makeText(context, getResources().getString(R.string.no_drawing_to_delete), Toast.LENGTH_SHORT).show();
            }
        });
        // A list left open from the previous gutter is closed without animation. This also resets
        // selectedIndex to -1.
        if (indicatorsFrame.getVisibility() == View.VISIBLE) {
            hidePager(false);
        }
        switch (gutterOption) {
        case OVERLAYS:
        case INDICATORS:
        case DRAWINGTOOLS:
            for (int i = 0; i < counts.length; i++) {
                secondRow.setBadgeCount(i, counts[i]);
            }
            break;

        case CHARTS:
            // The current chart type is checked and becomes selectedIndex, so a later tap on it is
            // recognised as the type already shown.
            secondRow.check(chartObserver.getChartTypeIndex());
            selectedIndex = chartObserver.getChartTypeIndex();

            // The scroll waits for the next layout, when the buttons have positions, and the
            // listener removes itself so it runs only once.
            secondRowScroll.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            secondRowScroll.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                            if (isTablet) {
                                secondRowScroll.scrollTo(((View) secondRow.getCheckedButton()
                                        .getParent()).getLeft(), 0);
                            } else {
                                secondRowScroll.scrollTo(0,
                                        ((View) secondRow.getCheckedButton().getParent()).getTop());
                            }
                        }
                    });
            break;
        default:
            break;
        }
        animateIn(secondRowScroll);
        // The clear-all button appears only in the drawing tools gutter.
        drawingToolClearButton.setVisibility(
                gutterOption == GraphGutterOptionType.DRAWINGTOOLS ? View.VISIBLE : View.GONE);
    }


    /**
     * List adapter over the chart's instances of the selected class, with one extra trailing row
     * for the add button; CHARTS shows a single blank page. Rows are inflated anew on every
     * getView call.
     */
    class OptionPagerAdapter extends ArrayAdapter<Object> {

        /**
         * Edit texts collected by the settings editor for the open page; showPage clears them.
         */
        List<EditText> editTexts = new ArrayList<EditText>();

        public OptionPagerAdapter(List items){
            super(context, R.layout.chart_fragment, items);
        }


        /**
         * Adds the add-button page. The button is disabled when the first listed item is
         * OpenOrders or OpenTrades, or, outside drawing tools, when an existing first item has no
         * settings. The label names the gutter.
         */
        private void addAddButton(ViewGroup parent){
            final View view = inflate(context, R.layout.add_indicator_page, parent);
            String label = getResources().getString(R.string.add);
            final TextView textView = view.findViewById(R.id.big_add_button);
            boolean hasItems = getCount() > 1;

            Indicator firstItem = hasItems ? (Indicator) getItem(0) : null;
            boolean hasNoSettings = firstItem != null && firstItem.settings.size() == 0;
            boolean isNotDrawing = gutterOption != GraphGutterOptionType.DRAWINGTOOLS;
            boolean hasAddButton = !( hasItems && getItem(0) instanceof OpenOrders
                || hasItems && getItem(0) instanceof OpenTrades
            );

            textView.setEnabled((!isNotDrawing || !hasNoSettings) && hasAddButton);

            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Adds an instance, rebuilds the adapter, refreshes the badges and opens the
                    // new item, which is last. With two existing instances, refreshAdapter returns
                    // 3 and page 2 is shown.
                    if (selectedIndex == -1) {
                        return;
                    }
                    addSelectedItem();
                    int index = refreshAdapter();
                    refreshBadgeCounts();
                    showPage(index - 1);
                }
            });

            switch (gutterOption) {
                case DRAWINGTOOLS:
                    label = getResources().getString(R.string.add_drawing);
                    break;
                case INDICATORS:
                    label = getResources().getString(R.string.add_indicator);
                    break;
                case OVERLAYS:
                    label = getResources().getString(R.string.add_overlay);
                    break;
                default:
                    break;
            }
            textView.setText(label);
        }

        /**
         * Binds one instance row: a name label, a remove button that takes the instance off the
         * chart and the list and refreshes the counts, and a row click that opens its settings
         * page.
         */
        private void bindRow(final int index, RelativeLayout parent) {
            View view = inflate(context, R.layout.modify_row, parent);
            TextView label = view.findViewById(R.id.indicator_label);
            switch (gutterOption) {

                case DRAWINGTOOLS:
                    final DrawingObject drawing = (DrawingObject) getItem(index);
                    label.setText(DrawingObject.getDrawingName(drawing));
                    view.findViewById(R.id.remove_indicator).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            chartObserver.onDrawingObjectRemoved(drawing);
                            pagerAdapter.remove(drawing);
                            refreshAdapter();
                            refreshBadgeCounts();
                        }
                    });
                    break;
                case OVERLAYS:
                case INDICATORS:
                    final Indicator indicator = (Indicator) getItem(index);
                    label.setText(indicator.toString(getResources()));
                    // Overlay positions 1 to 4 and 6 to 8 are BollingerBands, Ichimoku,
                    // ParabolicSAR, EMA, SMA, WMA and STARC; only their rows show a colour swatch.
                    if (gutterOption == GraphGutterOptionType.OVERLAYS && hasSelection() &&
                                (selectedIndex == 1 || selectedIndex == 2 || selectedIndex == 3 ||
                                        selectedIndex == 4 || selectedIndex == 6 || selectedIndex == 7 ||
                                        selectedIndex ==8)){
                        view.findViewById(R.id.color_indicator).setVisibility(View.VISIBLE);
                    }

                    else{
                        view.findViewById(R.id.color_indicator).setVisibility(View.GONE);
                    }
                    // The swatch colour comes from getColour called with the row's list position.
                    view.findViewById(R.id.color_indicator).setBackgroundColor(
                            indicator.getColour(index)
                    );
                    view.findViewById(R.id.remove_indicator).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            chartObserver.onIndicatorRemoved(indicator);
                            pagerAdapter.remove(indicator);
                            refreshAdapter();
                            refreshBadgeCounts();
                        }
                    });
                    break;
                default:
                    break;
            }

            // Because isEnabled returns false for every row, this listener on the row view is the
            // path that opens the page.
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPage(index);
                }
            });
        }

        /**
         * Returns the open page's item, or null while the editor is hidden.
         */
        public Object getSelectedItem() {
            return isPagerVisible() ? getItem(pagerIndex) : null;
        }

        public void clearEditTexts() {
            editTexts.clear();
        }

        /**
         * CHARTS has exactly one page. Other gutters have their instances plus the add row, so an
         * empty list still shows the add button.
         */
        @Override
        public int getCount() {
            return gutterOption == GraphGutterOptionType.CHARTS ? 1 : super.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return (View) createPageView(parent, position);
        }

        /**
         * Returns a blank page for CHARTS and when no class is selected. Otherwise the last
         * position gets the add button and earlier positions get an instance row.
         */
        private Object createPageView(View collection, final int position) {
            View view = inflate(context, R.layout.graph_view_pager, null);
            RelativeLayout parent = (RelativeLayout) view;
            if (gutterOption == GraphGutterOptionType.CHARTS) {
                return view;
            }
            if (selectedIndex >= 0) {

                if (position == getCount() - 1) {
                    switch (gutterOption) {
                        case DRAWINGTOOLS:
                        case INDICATORS:
                        case OVERLAYS:
                            addAddButton(parent);
                        break;
                        default:
                            break;
                    }
                } else {
                    bindRow(position, parent);
                }
                // The touch listener goes on the list passed in as parent and stops the panel's
                // parent from intercepting while the list scrolls.
                collection.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });
            }
            return view;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are never enabled as list items, so clicks reach only the listeners set on the row
         * views.
         */
        @Override
        public boolean areAllItemsEnabled () {
            return false;
        }

        @Override
        public boolean isEnabled (int position) {
            return false;
        }

        @Override
        public boolean hasStableIds () {
            return false;
        }

        @Override
        public int getViewTypeCount () {
            return 1;
        }

        @Override
        public int getItemViewType (int position) {
            return 0;
        }

        /**
         * Reported as non-empty so the list does not treat the adapter as empty.
         */
        @Override
        public boolean isEmpty () {
            return false;
        }

        /**
         * Registration is ignored, so notifyDataSetChanged reaches no list. New data appears
         * through setAdapter in refreshAdapter.
         */
        @Override
        public void registerDataSetObserver (DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver (DataSetObserver observer) {

        }

    }
}
