package com.solnofen.fxtrade;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Settles the deck panel after a drag by moving its left margin to 0 or to -width over the
 * animation. Outside the wide layout it also scales and shifts the chart.
 */
public class SwipeAnimation extends Animation {
    public final SwipeTouchListener touchListener;
    public final boolean settleOpen;
    public final int startX;
    public final float width;
    public final boolean skipChartUpdate;
    public final DeckPanelRelativeLayout layout;
    public final int parentWidth;
    public final ChartGridDragLayerFragment chart;

    public SwipeAnimation(final SwipeTouchListener touchListener, final boolean settleOpen, final int startX, final float width, final boolean skipChartUpdate, final DeckPanelRelativeLayout layout, final int parentWidth, final ChartGridDragLayerFragment chart) {
        this.touchListener = touchListener;
        this.settleOpen = settleOpen;
        this.startX = startX;
        this.width = width;
        this.skipChartUpdate = skipChartUpdate;
        this.layout = layout;
        this.parentWidth = parentWidth;
        this.chart = chart;
    }

    @Override
    public void applyTransformation(final float interpolatedTime, final Transformation transformation) {
        // Displacement grows from 0 to its final value as interpolatedTime goes 0 to 1. With startX
        // 300 and width 800, the margin moves from -300 to 0 when settleOpen is true, otherwise from
        // -300 to -800.
        final int displacement = (int)(interpolatedTime * (this.settleOpen ? (-this.startX) : (this.width - this.startX)));
        final int leftMargin = -(displacement + this.startX);
        if (!this.skipChartUpdate) {
            // The chart is scaled by (parentWidth + startX + chartOffset) / parentWidth and shifted
            // by half of (startX + chartOffset).
            final float chartOffset = displacement - (this.layout.panelOpen ? this.width : 0.0f);
            this.chart.applyChartTransform((this.parentWidth + this.startX + chartOffset) / this.parentWidth, (this.startX + chartOffset) / 2.0f);
        }
        SwipeTouchListener.setLeftMargin(this.touchListener, leftMargin, this.layout);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
