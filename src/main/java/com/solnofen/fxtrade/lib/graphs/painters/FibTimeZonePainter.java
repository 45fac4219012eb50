/*
 * Draws Fibonacci time zones: starting from the earlier of two chart points, vertical lines are
 * placed at index offsets 1, 2, 3, 5, 8 and onward until one passes the right edge of drawRect. A
 * solid trend line joins the two points, and a dashed vertical marks the start. Every vertical
 * spans between the two points' heights, clipped to the drawing area. The start index comes from
 * findIndexForTime on the earlier point's x, and getX turns each offset index into a screen x.
 */
package com.solnofen.fxtrade.lib.graphs.painters;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solnofen.fxtrade.lib.CandleD;
import com.solnofen.fxtrade.lib.graphs.ChartPoint;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;

import java.util.ArrayList;

public class FibTimeZonePainter extends DrawingPainter {

    private final Paint linePaint;
    private final Paint dashPaint;

    @Override
    public void Paint(Canvas canvas, DrawingObject drawingObject, int first_bar, int num_bar,
            double min, double max, Rect drawRect, ArrayList<CandleD> data, boolean showHandles) {
        ArrayList<ChartPoint> chartPoints = drawingObject.chartPoints;
        if (chartPoints == null || chartPoints.size() <= 0)
            return;
        updatePaintColour(drawingObject, linePaint);
        updatePaintColour(drawingObject, dashPaint);
        setupConversions(first_bar, num_bar, min, max, drawRect, data);
        if (chartPoints.size() >= drawingObject.numPoints) {
            ChartPoint pt1 = chartPoints.get(0);
            ChartPoint pt2 = chartPoints.get(1);
            ChartPoint lowTimePoint = pt1.x < pt2.x ? pt1 : pt2;
            ChartPoint highTimePoint = lowTimePoint == pt1 ? pt2 : pt1;
            float x1 = getX(lowTimePoint);
            // If the earlier point is at or past the right edge, there is no zone to draw, so only
            // handles may follow.
            if (x1 < drawRect.right) {
                float y1 = getY(lowTimePoint);
                float x2 = getX(highTimePoint);
                float y2 = getY(highTimePoint);
                canvas.drawLine(x1, y1, x2, y2, linePaint);
                // Clamping comes after the trend line, so that line keeps its true ends while the
                // verticals stay within drawRect's top and bottom.
                y1 = Math.max(y1, drawRect.top);
                y1 = Math.min(y1, drawRect.bottom);
                y2 = Math.max(y2, drawRect.top);
                y2 = Math.min(y2, drawRect.bottom);
                int startIndex = findIndexForTime(lowTimePoint.x);
                canvas.drawLine(x1, y1, x1, y2, dashPaint);
                // Vertical lines at Fibonacci offsets from the start bar
                int fibNum = 1;
                int previousFibNum = 1;
                float x = getX(startIndex + fibNum);
                // Stops at the first offset whose x lies beyond the right edge.
                while (x <= drawRect.right) {
                    canvas.drawLine(x, y1, x, y2, linePaint);
                    int temp = previousFibNum;
                    previousFibNum = fibNum;
                    // Starting from (1, 1), each sum gives the next offset, so after the first
                    // line at offset 1 the lines fall at 2, 3, 5, 8 and so on.
                    fibNum += temp;
                    x = getX(startIndex + fibNum);
                }
            }
        }
        if (showHandles)
            paintPivotHandles(canvas, chartPoints);
    }

    public FibTimeZonePainter() {
        linePaint = new Paint();
        linePaint.setDither(true);
        linePaint.setARGB(255, 255, 255, 255);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.MITER);
        linePaint.setStrokeCap(Paint.Cap.BUTT);
        linePaint.setStrokeWidth(1.0f);
        dashPaint = new Paint();
        dashPaint.set(linePaint);
        DashPathEffect dashPathEffect = new DashPathEffect(new float[] { 2, 2 }, 0.0f);
        dashPaint.setPathEffect(dashPathEffect);
    }
}
