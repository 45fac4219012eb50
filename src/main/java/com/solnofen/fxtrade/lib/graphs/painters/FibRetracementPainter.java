/*
 * Draws Fibonacci retracement levels between two chart points. These are a solid trend line, solid
 * horizontals at both points' heights, and dashed horizontals at 0.236, 0.382, 0.5 and 0.618 of
 * the span, all running from the earlier point to the right edge of drawRect. Both paints take the
 * object's colour on each call before the points are converted to screen coordinates. The dashed
 * paint is a copy of the solid one with a dash effect added, so line-style changes must be made
 * before the copy in the constructor.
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

public class FibRetracementPainter extends DrawingPainter {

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
            float y1 = getY(lowTimePoint);
            float x2 = getX(highTimePoint);
            float y2 = getY(highTimePoint);
            canvas.drawLine(x1, y1, x2, y2, linePaint);
            // These are the end levels: horizontals at each point's height, running from the
            // earlier point's x to the right edge.
            canvas.drawLine(x1, y1, drawRect.right, y1, linePaint);
            canvas.drawLine(x1, y2, drawRect.right, y2, linePaint);
            drawRetracement(canvas, x1, y1, drawRect.right, y2, 0.236f);
            drawRetracement(canvas, x1, y1, drawRect.right, y2, 0.382f);
            drawRetracement(canvas, x1, y1, drawRect.right, y2, 0.5f);
            drawRetracement(canvas, x1, y1, drawRect.right, y2, 0.618f);
        }
        if (showHandles)
            paintPivotHandles(canvas, chartPoints);
    }

    /**
     * Takes the right edge in place of the later point's x, so every level reaches the chart's
     * right side.
     */
    private void drawRetracement(Canvas canvas, float x1, float y1, float right, float y2,
            float retraceValue) {
        // Levels are measured from the earlier point toward the later one; for example, y1 = 300
        // and y2 = 100 give 252.8 for 0.236 and 200 for 0.5.
        float y = y1 - retraceValue * (y1 - y2);
        canvas.drawLine(x1, y, right, y, dashPaint);
    }

    public FibRetracementPainter() {
        linePaint = new Paint();
        linePaint.setDither(true);
        linePaint.setARGB(255, 255, 255, 255);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.MITER);
        linePaint.setStrokeCap(Paint.Cap.BUTT);
        linePaint.setStrokeWidth(1.0f);
        dashPaint = new Paint();
        dashPaint.set(linePaint);
        // Alternates 2 px drawn with 2 px skipped, starting at phase 0.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[] { 2, 2 }, 0.0f);
        dashPaint.setPathEffect(dashPathEffect);
    }
}
