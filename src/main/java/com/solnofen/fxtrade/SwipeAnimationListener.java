package com.solnofen.fxtrade;

import android.view.View;
import android.view.animation.Animation;

import unnamed.ViewAnimationListener;

/**
 * Finishes a settle. It fixes the deck layout, flips panelOpen, tells the screen and resets the
 * chart transform.
 */
public class SwipeAnimationListener extends ViewAnimationListener {
    public final SwipeTouchListener touchListener;
    public final DeckPanelRelativeLayout layout;
    public final ChartGridDragLayerFragment chart;
    public final int startWidth;
    public final boolean settleOpen;
    public final float width;

    public SwipeAnimationListener(final SwipeTouchListener touchListener, final View view, final DeckPanelRelativeLayout layout, final ChartGridDragLayerFragment chart, final int startWidth, final boolean settleOpen, final float width) {
        super(view);
        this.touchListener = touchListener;
        this.layout = layout;
        this.chart = chart;
        this.startWidth = startWidth;
        this.settleOpen = settleOpen;
        this.width = width;
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // Must run before panelOpen flips, because the offset depends on the state from before the
        // animation.
        this.layout.updateDeckLayout(this.chart, (int)(this.startWidth + (this.settleOpen ? 0.0f : this.width) - (this.layout.panelOpen ? this.width : 0.0f)));
        this.layout.panelOpen = !this.settleOpen;
        // The screen keeps the settled state: swiped away, or back in place.
        this.touchListener.activity.onSwipeStateChanged(this.layout.panelOpen, true);
        super.onAnimationEnd(animation);
        // Scale 1 and shift 0 clear the temporary transform the drag and animation applied.
        this.chart.applyChartTransform(1.0f, 0.0f);
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }

    /** The screen whose deck panel is swiped, told how the panel settled. */
    public interface SwipeStateListener {
        void onSwipeStateChanged(boolean swiped, boolean hasDragged);
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }
}
