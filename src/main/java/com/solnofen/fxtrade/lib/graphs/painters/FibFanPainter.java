/*
 * Draws a Fibonacci fan from the earlier of two chart points, with rays aimed at the 0.382, 0.5
 * and 0.618 levels of the vertical span, measured back from the later point, alongside the trend
 * line. The points are ordered by their x value and converted to screen coordinates. rayToYAxis,
 * using drawRect, gives each ray's end point. Rays are skipped when the earlier point lies right
 * of drawRect.
 */
package com.solnofen.fxtrade.lib.graphs.painters;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.solnofen.fxtrade.lib.CandleD;
import com.solnofen.fxtrade.lib.graphs.ChartPoint;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;

import java.util.ArrayList;

public class FibFanPainter extends DrawingPainter {

    private final Paint linePaint;

    @Override
    public void Paint(Canvas canvas, DrawingObject drawingObject, int first_bar, int num_bar,
            double min, double max, Rect drawRect, ArrayList<CandleD> data, boolean showHandles) {
        ArrayList<ChartPoint> chartPoints = drawingObject.chartPoints;
        if (chartPoints == null || chartPoints.size() <= 0)
            return;
        updatePaintColour(drawingObject, linePaint);
        setupConversions(first_bar, num_bar, min, max, drawRect, data);
        if (chartPoints.size() >= drawingObject.numPoints) {
            ChartPoint pt1 = chartPoints.get(0);
            ChartPoint pt2 = chartPoints.get(1);
            // When the x values are equal, pt2 becomes the earlier point.
            ChartPoint lowTimePoint = pt1.x < pt2.x ? pt1 : pt2;
            ChartPoint highTimePoint = lowTimePoint == pt1 ? pt2 : pt1;
            float x1 = getX(lowTimePoint);
            float y1 = getY(lowTimePoint);
            float x2 = getX(highTimePoint);
            float y2 = getY(highTimePoint);
            // If the later point is beyond the right edge, the trend line goes through the same
            // ray path as the levels, with ratio 0 giving y = y2; otherwise the plain segment is
            // drawn.
            if (x2 > drawRect.right)
                drawRetracement(canvas, drawRect, x1, y1, x2, y2, 0.0f);
            else
                canvas.drawLine(x1, y1, x2, y2, linePaint);
            drawRetracement(canvas, drawRect, x1, y1, x2, y2, 0.382f);
            drawRetracement(canvas, drawRect, x1, y1, x2, y2, 0.5f);
            drawRetracement(canvas, drawRect, x1, y1, x2, y2, 0.618f);
        }
        if (showHandles)
            paintPivotHandles(canvas, chartPoints);
    }

    private void drawRetracement(Canvas canvas, Rect drawRect, float x1, float y1, float x2, float y2,
            float retraceValue) {
        // Rays start at the earlier point, so none is drawn when that point is past the right
        // edge.
        if (x1 <= drawRect.right) {
            // Example: y1 = 200, y2 = 100 and ratio 0.382 give y = 138.2, a target at x2 that is
            // 38.2% of the way back toward y1.
            float y = y2 + retraceValue * (y1 - y2);
            PointF pt2 = rayToYAxis(drawRect, x1, y1, x2, y);
            canvas.drawLine(x1, y1, pt2.x, pt2.y, linePaint);
        }
    }

    public FibFanPainter() {
        linePaint = new Paint();
        linePaint.setDither(true);
        linePaint.setARGB(255, 255, 255, 255);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.MITER);
        linePaint.setStrokeCap(Paint.Cap.BUTT);
        linePaint.setStrokeWidth(2.0f);
    }
}
