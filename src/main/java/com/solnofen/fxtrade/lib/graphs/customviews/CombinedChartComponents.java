/*
 * A chart screen built as a RelativeLayout: it inflates the chart layout, creates a
 * CandlesGraphController bound to the inflated CandlesGraphView, and sends the instrument picker,
 * the expand/detach/options buttons and drawing events to ChartTradingCallbacks,
 * ChartRequestsHandler and the controller. The Context passed in must be a FragmentActivity that
 * also implements ChartRequestsHandler. A drawing overlay covers the chart while a drawing is
 * placed or an order is picked. Its fade-in and fade-out are coordinated through the shared
 * animating field, which showOverlay, fadeOut, their animation-end listeners and the overlay touch
 * handler all read and write. The lifecycle methods at the end mostly delegate to the controller.
 */
package com.solnofen.fxtrade.lib.graphs.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solnofen.fxtrade.lib.R;
import com.solnofen.fxtrade.lib.candlesui.CandlesGraphController;
import com.solnofen.fxtrade.lib.candlesui.CandlesGraphView;
import com.solnofen.fxtrade.lib.graphs.GraphOptionControl;
import com.solnofen.fxtrade.sdk.DailyAlignment;
import com.solnofen.fxtrade.sdk.Granularity;
import com.solnofen.fxtrade.sdk.Instrument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import unnamed.AttachedInterface;
import com.solnofen.fxtrade.lib.candlesui.ChartPersistence;
import unnamed.ChartRequestsHandler;
import unnamed.ChartTradingCallbacks;
import unnamed.InputMethodProvider;
import unnamed.PriceSignalInterface;
import unnamed.ThemeColors;

/**
 * This class implements the combined UI components that handles the chart data.
 *
 */
public class CombinedChartComponents extends RelativeLayout {

    /**
     * Fade state of the drawing overlay: IN while fading in, OUT while fading out, NONE when no
     * fade is running.
     */
    public enum Animating {
        NONE, IN, OUT
    }

    public FragmentActivity activity;
    public Animating animating = Animating.NONE;
    public TextView instrumentTextView;
    public RelativeLayout drawingOverlayLayout;
    public CandlesGraphController candlesGraphController;
    public CandlesGraphView candlesGraphView;
    public ChartTradingCallbacks chartContainerHandler;
    public ToggleButton expandButton;
    public ChartPersistence chartPersistence;
    /**
     * Set once from the inflated layout; the drawing start and done listeners are attached to it
     * below.
     */
    public final GraphOptionControl graphOptionControl;
    public ChartRequestsHandler host;

    public CombinedChartComponents(Context context, AttributeSet attrs, ChartTradingCallbacks chartContainerHandler, ChartPersistence persistence,
                                      InputMethodProvider inputMethodProvider, Fragment fragmentHost, PriceSignalInterface priceSignalCallback) {
        this(context, attrs, chartContainerHandler, persistence, inputMethodProvider, fragmentHost, priceSignalCallback, R.layout.chart_fragment, R.layout.chart_fragment);
    }

    /**
     * Inflates resourceFile into this view. The casts of context to ChartRequestsHandler and
     * FragmentActivity throw ClassCastException if the context is not both.
     */
    public CombinedChartComponents(Context context,
                                      AttributeSet attrs,
                                      ChartTradingCallbacks chartContainerHandler,
                                      ChartPersistence persistence,
                                      InputMethodProvider inputMethodProvider,
                                      Fragment fragmentHost,
                                      PriceSignalInterface priceSignalCallback,
                                      int resourceFile, int resourceFileVert) {

        super(context, attrs);

        // add background color here
        this.setWillNotDraw(false);
        final int candlesGridBackground = ThemeColors.resolveColor(context, R.attr.chart_grid_background);
        this.setBackgroundColor(candlesGridBackground);

        host = (ChartRequestsHandler) context;
        this.chartContainerHandler = chartContainerHandler;
        this.chartPersistence = persistence;
        this.activity = (FragmentActivity) context;
        // Must come before the findViewById calls below, because they only find views that have
        // been inflated into this layout.
        View.inflate(context, resourceFile, this);

        this.graphOptionControl = this.findViewById(R.id.graph_option_control);

        this.drawingOverlayLayout = this.findViewById(R.id.drawing_overlay_layout);
        // The overlay starts hidden and is shown only through showOverlay.
        this.drawingOverlayLayout.setVisibility(View.INVISIBLE);

        this.candlesGraphView = this.findViewById(R.id.candles_graphview);
        this.instrumentTextView = this.findViewById(R.id.symbol_name);

        // Builds the dialog each time it is clicked. The candlesGraphController it reads is
        // assigned later in the constructor, which has finished by the time a click can arrive.
        this.instrumentTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sorts a copy, so the host's collection keeps its own order. symbolStrings and
                // displayStrings stay parallel, so index j refers to the same instrument in both.
                final List<Instrument> instruments = new ArrayList<Instrument>(host.getInstruments());
                Collections.sort(instruments);
                final String[] symbolStrings = new String[instruments.size()];
                final String[] displayStrings = new String[instruments.size()];
                for (int j = 0; j < instruments.size(); j++) {
                    symbolStrings[j] = instruments.get(j).getName();
                    displayStrings[j] = instruments.get(j).getDisplayName();
                }

                final String currentInstrument = candlesGraphController.getInstrument() == null ? null :
                                                    candlesGraphController.getInstrument().getName();

                final AlertDialog alertDialog =
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.select_currency)
                                .setSingleChoiceItems(displayStrings,
                                        Arrays.asList(symbolStrings).indexOf(currentInstrument), (dialogInterface, i) ->
                                                 {
                                                    onInstrumentChosen(currentInstrument, symbolStrings, dialogInterface, i);
                                                })
                                .setNegativeButton(R.string.cancel, (dialogInterface, i) ->
                                        {
                                            ignore(dialogInterface, i);
                                        }
                                ).create();

                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
            }

            // Cancel needs no handling of its own, because an AlertDialog button dismisses the
            // dialog after its listener runs.
            private void ignore(DialogInterface dialogInterface, int i) {
                // don't care
            }

            // Passes the current instrument's name as the first argument and the picked symbol as
            // the text. The category is fixed to FAVORITES.
            private void onInstrumentChosen(String anInstrument, String[] theSymbolStrings, DialogInterface dialogInterface, int i) {
                changeInstrument(anInstrument, theSymbolStrings[i], Instrument.Category.FAVORITES.name());
                dialogInterface.dismiss();
            }
        });

        // Created only after the views exist, then bound to the graph view that was found in the
        // inflated layout.
        candlesGraphController = new CandlesGraphController(this, host, activity, priceSignalCallback);
        candlesGraphController.attachGraphView(this.candlesGraphView);


        // Handles only ACTION_DOWN. While a fade-out is running, the touch is ignored. Otherwise
        // the behaviour depends on whether the graph view is in chart-trading mode.
        this.drawingOverlayLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    switch (animating) {
                        case NONE:
                        case IN: {
                            if (!getCandlesGraphView().isChartTrading()) {
                                final float touchX = event.getX();
                                // Adds the overlay's left edge to turn the overlay-local x into
                                // the parent coordinate the graph view is asked about.
                                final float absoluteXPosition = drawingOverlayLayout.getLeft() + touchX;
                                final boolean drawingAdded =
                                        candlesGraphView.hasCandleAt(absoluteXPosition);
                                if (!drawingAdded) {
                                    Toast.makeText(activity, R.string.padding_error_message, Toast.LENGTH_SHORT)
                                            .show();
                                    // Consumes the touch so nothing beneath reacts when there is
                                    // no candle under the finger.
                                    return true;
                                } else {
                                    hideOverlayQuickly();
                                    candlesGraphController.onDrawingAdded();
                                    // Stops ancestors, such as a scrolling container, from taking
                                    // over the rest of this gesture.
                                    getParent().requestDisallowInterceptTouchEvent(true);
                                }
                            } else {
                                // In trading mode, the overlay's tag must hold the order id as a
                                // numeric String. Any other tag makes the cast or the parse throw.
                                final Integer orderId = Integer.parseInt((String) drawingOverlayLayout.getTag());
                                hideOverlayQuickly();
                                chartContainerHandler.setSelectedOrderId(orderId);
                                chartContainerHandler.showOrderModification();
                                getParent().requestDisallowInterceptTouchEvent(true);
                                // Same four deselections as deselectModifyButtons, without a
                                // second hide call.
                                CombinedChartComponents.this.findViewById(R.id.modify_take_profit).setSelected(false);
                                CombinedChartComponents.this.findViewById(R.id.modify_stop_loss).setSelected(
                                        false);
                                CombinedChartComponents.this.findViewById(R.id.modify_guaranteed_stop_loss)
                                        .setSelected(false);
                                CombinedChartComponents.this.findViewById(R.id.modify_trailing_stop).setSelected(
                                        false);
                            }
                        }
                        // NONE and IN fall through to here after their handling. A fade-out in
                        // progress skips handling entirely.
                        case OUT:
                            break;
                    }
                }

                // The touch is not consumed, so views under the overlay can still receive it.
                return false;
            }
        });

        this.candlesGraphView.setFragmentTradesHandler(chartContainerHandler);
        // A drawing finished on the graph view hides the overlay in 100 ms. The option control's
        // done event below uses the 400 ms fade.
        this.candlesGraphView.setOnDoneAddingDrawingListener(new DoneAddingDrawingListener() {
            @Override
            public void onDoneAddingDrawing() {
                hideOverlayQuickly();
            }
        });

        graphOptionControl.setOnStartAddingDrawingListener(new StartAddingDrawingListener() {
            @Override
            public void onStartAddingDrawing() {
                candlesGraphView.setCurrentDrawingObject(-1);
                showOverlay();
            }
        });
        graphOptionControl.setOnDoneAddingDrawingListener(new DoneAddingDrawingListener() {
            @Override
            public void onDoneAddingDrawing() {
                hideOverlaySlowly();
            }
        });
        graphOptionControl.setInputMethodProvider(inputMethodProvider);
        graphOptionControl.setTrackingCallback(priceSignalCallback);
        graphOptionControl.setFragmentTradesHandler(chartContainerHandler);

        this.expandButton = this.findViewById(R.id.expand_button);
        // Set before the listener is attached, so restoring the saved state does not call
        // expandChart or collapseChart.
        this.expandButton.setChecked(chartContainerHandler.isChartExpanded());

        expandButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // expand
                    expandButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ch_exitfull));
                    chartContainerHandler.expandChart();
                } else {
                    // contract
                    expandButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ch_fullscreen));
                    chartContainerHandler.collapseChart();
                }
            }
        });

        final View detachChartButton = this.findViewById(R.id.detach_button);
        detachChartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chartContainerHandler.detachChart();
            }
        });

        final View showChartOptionsButton = this.findViewById(R.id.edit_button);
        showChartOptionsButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                chartContainerHandler.showChartOptions();
            }
        });

        showChartOptionsButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                chartContainerHandler.onChartOptionsLongClick();
                // Returning false leaves the long press unconsumed, so the regular click on
                // release can still reach showChartOptions.
                return false;
            }
        });
    }

    public View getButtonContainer() {
        return this.findViewById(R.id.button_container);
    }

    public RadioToggleButtons getButtonRow() {
        return this.findViewById(R.id.radioToggleButtons);
    }

    public CandlesGraphController getCandlesGraphController() {
        return this.candlesGraphController;
    }

    public CandlesGraphView getCandlesGraphView() {
        return this.candlesGraphView;
    }

    public ChartTradingCallbacks getChartContainerHandler() {
        return chartContainerHandler;
    }

    /**
     * Looks up a different id from the edit_button that opens the chart options.
     */
    public Button getChartOptionsButton() {
        return this.findViewById(R.id.show_chart_options);
    }

    public ChartPersistence getChartPersistence() {
        return this.chartPersistence;
    }

    public RelativeLayout getDrawingOverlayLayout() {
        return drawingOverlayLayout;
    }

    public ToggleButton getExpandButton() {
        return expandButton;
    }

    public GraphOptionControl getGraphOptionControl() {
        return graphOptionControl;
    }

    /**
     * Looks the view up again instead of returning the cached instrumentTextView field; both use
     * the same id.
     */
    public TextView getInstrumentTextView() {
        return this.findViewById(R.id.symbol_name);
    }

    public View getShowPanelButton() {
        return this.findViewById(R.id.show_panel);
    }

    /**
     * Clears all four order-modification buttons, then fades the overlay out over 100 ms.
     */
    public void deselectModifyButtons() {
        this.findViewById(R.id.modify_take_profit).setSelected(false);
        this.findViewById(R.id.modify_stop_loss).setSelected(false);
        this.findViewById(R.id.modify_guaranteed_stop_loss).setSelected(false);
        this.findViewById(R.id.modify_trailing_stop).setSelected(false);

        hideOverlayQuickly();
    }

    /**
     * Resizes the overlay on every call, even when it returns early. In trading mode it covers the
     * main chart rectangle; otherwise it covers the whole chart.
     */
    public void showOverlay() {
        final Rect mainChartRect;
        if (getCandlesGraphView().isChartTrading()) {
            mainChartRect = getCandlesGraphView().getMainChartRect();
        } else {
            mainChartRect = getCandlesGraphView().getWholeChartRect();
        }
        final ViewGroup.LayoutParams drawingOverlayLayoutParams = getDrawingOverlayLayout().getLayoutParams();
        drawingOverlayLayoutParams.height = mainChartRect.bottom - mainChartRect.top;
        getDrawingOverlayLayout().setLayoutParams(drawingOverlayLayoutParams);

        switch (animating) {
            case NONE: break;
            // A fade-in is already running, so it is left to finish.
            case IN: return;
            // Cancels a running fade-out so the overlay can fade back in.
            case OUT: animating = Animating.NONE;
                drawingOverlayLayout.clearAnimation(); break;
        }
        // After the switch, animating can only be NONE here.
        if (animating != Animating.IN) {
            if (drawingOverlayLayout.getVisibility() !=  View.VISIBLE) {
                drawingOverlayLayout.setVisibility(View.VISIBLE);
            } else {
                // Already visible with no fade running, so nothing needs to be animated.
                return;
            }
            Animation fadeInAnimation = AnimationUtils.loadAnimation(activity,
                    R.anim.drawing_overlay_fade_in);
            if (fadeInAnimation == null) {
                return;
            }
            fadeInAnimation.setDuration(400);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Marks the fade-in as finished so later show or hide calls start from NONE.
                    animating = Animating.NONE;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            // Set before startAnimation so that calls arriving during the fade see the IN state.
            animating = Animating.IN;
            drawingOverlayLayout.startAnimation(fadeInAnimation);
        }
    }

    public final void hideOverlaySlowly() {
        fadeOut(400);
    }

    public final void hideOverlayQuickly() {
        fadeOut(100);
    }

    /**
     * Either cancels a running fade-in or keeps a running fade-out, which finishes with its own
     * duration. An overlay that is not visible is left as it is.
     */
    public final void fadeOut(long durationInMillis) {
        switch (animating) {
            case NONE: break;
            case IN: animating = Animating.NONE;
                drawingOverlayLayout.clearAnimation(); break;
            case OUT: return;
        }
        if (animating != Animating.OUT) {
            if (drawingOverlayLayout.getVisibility() != View.VISIBLE) {
                return;
            }
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(activity,
                    R.anim.drawing_overlay_fade_out);
            if (fadeOutAnimation == null) {
                return;
            }
            // 400 ms from hideOverlaySlowly or 100 ms from hideOverlayQuickly.
            fadeOutAnimation.setDuration(durationInMillis);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // If a fade-in has taken over (IN), the overlay stays visible. Otherwise it is
                    // hidden and the state returns to NONE.
                    switch (animating) {
                        case NONE:
                        case OUT:
                            drawingOverlayLayout.setVisibility(View.INVISIBLE);
                            animating = Animating.NONE;
                            break;
                        case IN: break;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            animating = Animating.OUT;
            drawingOverlayLayout.startAnimation(fadeOutAnimation);
        }
    }

    /**
     * Asks ancestors not to intercept this gesture. Returning false leaves the event unconsumed,
     * so this view receives no further events of a gesture whose ACTION_DOWN it declined.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        requestDisallowInterceptTouchEvent(true);
        return false;
    }

    public void saveState(Bundle outState) {
        candlesGraphController.saveState(outState);
    }

    public boolean isGraphReady() {
        // Reads readiness directly from the controller's chart model.
        return candlesGraphController.chartModel.isReady();
    }

    public void changeInstrument(String instrument, String instrumentText) {
        changeInstrument(instrument, instrumentText, null);
    }

    /**
     * A null instrument falls back to the controller's current instrument name, which may itself
     * be null. The category is null when the two-argument overload is used.
     */
    public void changeInstrument(String instrument, String instrumentText, @Nullable String category) {
        final String selectedInstrument = instrument != null ? instrument
                : (candlesGraphController.getInstrument() != null ? candlesGraphController.getInstrument().getName() : null);
        // Refreshes the option control's selection before the host and the controller switch
        // instruments.
        graphOptionControl.refreshSelectedIndex();

        host.changeInstrument(selectedInstrument, instrumentText);
        candlesGraphController.applyInstrument(instrumentText);
        candlesGraphController.setCategory(category);

    }

    public void setCandleConfig(boolean couldUseCandleConfig, DailyAlignment dailyAlignment) {
        candlesGraphController.setAlignment(couldUseCandleConfig, dailyAlignment);
    }

    public void setLastUsedGraphGranularity(Granularity lastUsedGraphGranularity) {
    }

    public void setOnAttachListener(AttachedInterface onAttachListener) {
        candlesGraphView.setCGVAttachedInterface(onAttachListener);
    }

    public void reloadChart() {
        candlesGraphController.watchCandles();
    }

    public void refreshCandles() {
        // Sets the controller's granularity again to the value its chart model already holds.
        candlesGraphController.setGranularity(candlesGraphController.chartModel.getGranularity());
    }

    public void restoreState(Bundle savedInstanceState) {
        candlesGraphController.restoreState(savedInstanceState);
    }

    public void resumeChart() {
        candlesGraphController.resumeWatching();
    }

    /**
     * Called by both the graph view and the graph option control; this class hides the overlay in
     * response.
     */
    public interface DoneAddingDrawingListener {
        void onDoneAddingDrawing();
    }

    /**
     * Fired by the graph option control before a drawing is placed; this class responds by showing
     * the overlay.
     */
    public interface StartAddingDrawingListener {
        void onStartAddingDrawing();
    }
}
