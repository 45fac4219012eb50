/*
 * Draws a Fibonacci arc drawing object: a line between its first two chart points, plus three
 * half-circle arcs centred on the second point with radii of 0.382, 0.5 and 0.618 times the line's
 * on-screen length. Paint converts both points to screen coordinates. drawArc then reuses the
 * shared arcRectangle and linePaint for each arc. Pivot handles are painted whenever showHandles
 * is set, even when there are too few points to draw the shape.
 */
package com.solnofen.fxtrade.lib.graphs.painters;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solnofen.fxtrade.lib.CandleD;
import com.solnofen.fxtrade.lib.graphs.ChartPoint;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;

import java.util.ArrayList;

public class FibArcPainter extends DrawingPainter {

    private final Paint linePaint;
    /**
     * Reused by drawArc for every arc instead of a new rectangle per call.
     */
    private final RectF arcRectangle;

    @Override
    public void Paint(Canvas canvas, DrawingObject drawingObject, int first_bar, int num_bar,
            double min, double max, Rect drawRect, ArrayList<CandleD> data, boolean showHandles) {
        ArrayList<ChartPoint> chartPoints = drawingObject.chartPoints;
        if (chartPoints == null || chartPoints.size() <= 0)
            return;
        updatePaintColour(drawingObject, linePaint);
        setupConversions(first_bar, num_bar, min, max, drawRect, data);
        // The shape is drawn only once the object has its full point count, and indexes 0 and 1
        // are read.
        if (chartPoints.size() >= drawingObject.numPoints) {
            ChartPoint pt1 = chartPoints.get(0);
            ChartPoint pt2 = chartPoints.get(1);
            float x1 = getX(pt1);
            float y1 = getY(pt1);
            float x2 = getX(pt2);
            float y2 = getY(pt2);
            canvas.drawLine(x1, y1, x2, y2, linePaint);
            float rad = distanceBetween(x1, y1, x2, y2);
            // True when the second point sits above the first on screen, since canvas y grows
            // downward.
            boolean upTop = y2 < y1;
            drawArc(canvas, x2, y2, rad * 0.382f, upTop);
            drawArc(canvas, x2, y2, rad * 0.5f, upTop);
            drawArc(canvas, x2, y2, rad * 0.618f, upTop);
        }
        if (showHandles)
            paintPivotHandles(canvas, chartPoints);
    }

    private void drawArc(Canvas canvas, float x, float y, float rad, boolean upTop) {
        arcRectangle.set(x - rad, y - rad, x + rad, y + rad);
        // Canvas angles run clockwise from the right-hand side, so a sweep of +180 draws the lower
        // half and -180 the upper half; when the points differ in height, the arcs bulge toward
        // the first point.
        canvas.drawArc(arcRectangle, 0.0f, upTop ? 180.0f : -180.0f, false, linePaint);
    }

    public FibArcPainter() {
        linePaint = new Paint();
        linePaint.setDither(true);
        linePaint.setARGB(255, 255, 255, 255);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.MITER);
        linePaint.setStrokeCap(Paint.Cap.BUTT);
        linePaint.setStrokeWidth(2.0f);
        arcRectangle = new RectF();
    }
}
