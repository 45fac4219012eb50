package com.solnofen.fxtrade.lib.graphs.painters;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.solnofen.fxtrade.lib.graphs.Indicator;

import java.text.DecimalFormat;

/**
 * Base class for indicator painters. setupConversions must run before getX or getY, because they
 * read the fields it sets.
 */
public abstract class Painter {
    protected int minX = 0;
    protected int firstBar = 0;
    protected double yFactor = 0;
    protected double maxV = 0;
    /**
     * This default of 20 holds only until setupConversions replaces it with drawRect.top.
     */
    protected int yOffset = 20;
    protected float xIncrement = 0;

    protected float getX(int barIndex) {
        // Bars fill slots 1 to numBars of numBars + 1 equal steps. E.g. left 0, width 1010 and 100
        // bars give a 10 px step, with the first bar at x 10 rather than on the edge.
        return minX + (barIndex + 1 - firstBar) * xIncrement;
    }

    protected float getY(double value) {
        // Screen y grows downward, so maxV maps to the top.
        return (float) ((maxV - value) * yFactor) + yOffset;
    }

    protected void setupConversions(int first_bar, int numBars, double minValue, double maxValue,
            Rect drawRect) {
        firstBar = first_bar;
        minX = drawRect.left;
        xIncrement = ((float) drawRect.width()) / (numBars + 1);
        double yRange = maxValue - minValue;
        // Values use 1/1.05 of the height, which leaves about 5% empty at the bottom. E.g. height
        // 210 and range 2 give yFactor 100, so minValue lands at top + 200.
        double amplification = 1.05f;
        // A flat range would divide by zero, so the factor 1 is used instead.
        yFactor = yRange != 0 ? drawRect.height() / (amplification * yRange) : 1;
        maxV = maxValue;
        yOffset = drawRect.top;
    }

    /**
     * Paint the given indicator
     *
     * @param canvas    The canvas to draw on
     * @param indicator The indicator to paint
     * @param bufnum    The buffer to draw
     * @param first_bar The index of the first bar to draw
     * @param numBars   The number of bars to draw
     * @param minValue  The lowest value to draw
     * @param maxValue  The highest value to draw
     * @param drawRect  The rectangle to draw to
     * @param fade      Whether to draw faded
     */
    public void Paint(Canvas canvas, Indicator indicator, int bufnum, int first_bar, int numBars,
            double minValue, double maxValue, Rect drawRect, boolean fade) {
        // By default fade is ignored.
        Paint(canvas, indicator, bufnum, first_bar, numBars, minValue, maxValue, drawRect);
    }

    /**
     * @return the formatted value of the buffer at the given bar
     */
    public abstract String GetValue(Indicator indicator, int bufnum, int bar, DecimalFormat formatter);

    /**
     * Paint the given indicator
     *
     * @param canvas    The canvas to draw on
     * @param indicator The indicator to paint
     * @param bufnum    The buffer to draw
     * @param first_bar The index of the first bar to draw
     * @param numBars   The number of bars to draw
     * @param minValue  The lowest value to draw
     * @param maxValue  The highest value to draw
     * @param drawRect  The rectangle to draw to
     */
    public abstract void Paint(Canvas canvas, Indicator indicator, int bufnum, int first_bar,
            int numBars, double minValue, double maxValue, Rect drawRect);
}
