/*
 * Draws a drawing object as one horizontal line across the full width of the draw rectangle, at
 * the price of its first chart point; any further points are ignored. Paint sets the colour and
 * the conversions before mapping that price to y, and can add one drag handle a third of the way
 * across. closestChartPoint measures from a touch to a point one third of the way from minX to
 * maxX at the line's height.
 */
package com.solnofen.fxtrade.lib.graphs.painters;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solnofen.fxtrade.lib.CandleD;
import com.solnofen.fxtrade.lib.graphs.ChartPoint;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;

import java.util.ArrayList;

public class HorizontalLinePainter extends DrawingPainter {
    private final Paint linePaint;

    public HorizontalLinePainter() {

        linePaint = new Paint();
        linePaint.setDither(true);

        linePaint.setARGB(255, 255, 255, 255);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.MITER);
        linePaint.setStrokeCap(Paint.Cap.BUTT);
        linePaint.setStrokeWidth(2);
    }

    @Override
    public void Paint(Canvas canvas, DrawingObject drawingObj, int firstBar, int numBar, double lowY,
            double highY, Rect drawRect, ArrayList<CandleD> bars, boolean paintHandles) {
        ArrayList<ChartPoint> chartPoints = drawingObj.chartPoints;

        // With no points there is no price to map, so nothing is drawn, not even a handle.
        if (chartPoints == null || chartPoints.size() <= 0) {
            return;
        }
        // Colour and conversions must be set before getY is called below.
        updatePaintColour(drawingObj, linePaint);
        setupConversions(firstBar, numBar, lowY, highY, drawRect, bars);
        ChartPoint point1 = chartPoints.get(0);

        float y = getY(point1);
        canvas.drawLine(drawRect.left, y, drawRect.right, y, linePaint);

        if (paintHandles) {
            paintPivotHandle(canvas, drawRect.left + (drawRect.width() / 3), y);
        }
    }

    @Override
    public ChartPointInfo closestChartPoint(DrawingObject drawingObj, float x, float y) {
        ArrayList<ChartPoint> chartPoints = drawingObj.chartPoints;

        if (chartPoints == null || chartPoints.isEmpty()) {
            // Null tells the caller there is nothing to pick.
            return null;
        }

        ChartPoint cp = chartPoints.get(0);
        float dist = distanceBetween(x, y, minX + (maxX - minX) / 3, getY(cp));
        // Index 0 is the only point this painter uses, so it is always the one reported.
        return new ChartPointInfo(cp, 0, dist);
    }
}
