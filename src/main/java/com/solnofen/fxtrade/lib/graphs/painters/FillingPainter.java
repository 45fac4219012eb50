/*
 * Paints two adjacent indicator buffers, bufnum and bufnum + 1, as two lines with a fill between
 * them, one bar-to-bar segment at a time. The public Paint picks the colours, then calls drawFill
 * and drawLine for each pair of neighbouring bars; both build shapes in the shared shapePath. When
 * the lines cross within a segment, setLineLineIntersection stores the crossing in intersectX and
 * intersectY. drawFill reads them straight away to split the fill into two differently coloured
 * triangles. Fading halves a paint's alpha for one draw call and then restores it.
 */
package com.solnofen.fxtrade.lib.graphs.painters;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.solnofen.fxtrade.lib.graphs.ClosePrice;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.MinMax;

import java.text.DecimalFormat;

/**
 * Paints a buffer of an indicator with two lines and a filling between them.
 */
public class FillingPainter extends Painter {
    private static final int DEFAULT_LINE_COLOUR = 0xFFFFFFFF;
    private static final int DEFAULT_FILL_COLOUR = 0xFF444444;
    /**
     * Fading divides alpha by this, so 255 becomes 127 with integer division.
     */
    private static final int fadeDivisor = 2;
    /**
     * Used where bufnum's screen y is greater than bufnum + 1's; invertedFillPaint covers the
     * opposite order.
     */
    private final Paint fillPaint;
    private final Paint invertedFillPaint;
    private final Paint linePaint1;
    private final Paint linePaint2;
    private Path shapePath;
    /**
     * Written only by setLineLineIntersection and read by drawFill for a crossing segment.
     */
    private float intersectX = 0.0f;
    private float intersectY = 0.0f;

    @Override
    public void Paint(Canvas canvas, Indicator indicator, int bufnum, int first_bar,
            int num_bar, double min, double max, Rect drawRect) {
        // Delegates with fading off.
        Paint(canvas, indicator, bufnum, first_bar, num_bar, min, max, drawRect, false);
    }

    private void drawLine(Canvas canvas, float y1, float y2, float x1, Paint paint) {
        // Each segment spans one bar width to the right of x1.
        float x2 = x1 + xIncrement;
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    private void drawFill(Canvas canvas, float y1Top, float y1Bottom, float y2Top, float y2Bottom, float x_1, boolean fade) {
        float x_2 = x_1 + xIncrement;
        // True when the lines swap order between the segment's two ends; lines that only meet at
        // one end are filled as a single shape.
        boolean drawInverted = (y1Top > y1Bottom && y2Top < y2Bottom)
                || (y1Top < y1Bottom && y2Top > y2Bottom && (y1Top != y1Bottom || y2Top != y2Bottom));
        if (drawInverted) {
            // The lines intersect over this period, so we need to fill two
            // shapes, one above the intersect and one below the intersect

            /*
             * Find the intersection point of the lines, so we can draw the shape
             * on either side of the intersection point of the lines.
             * The intersection of the following lines,
             *     line 1 from (x_1,y1Top) to (x_2,y2Top), and
             *     line 2 from (x_1,y1Bottom) to (x_2,y2Bottom),
             * will only be valid if the result isn't outside the region x_1 to x_2 and
             * y1Bottom to y1Top.
             */
            setLineLineIntersection(x_1, y1Top, x_2, y2Top, x_1, y1Bottom, x_2, y2Bottom);
            // Now draw the lines on either side of the Intersection
            shapePath.reset();
            shapePath.moveTo(x_1, y1Bottom);
            shapePath.lineTo(x_1, y1Top);
            // Example with x_1 = 0 and x_2 = 10: tops going from 10 to 30 and bottoms fixed at 20
            // cross at (5, 20), so this triangle covers x 0 to 5 and the next one 5 to 10.
            shapePath.lineTo(intersectX, intersectY);
            shapePath.lineTo(x_1, y1Bottom);
            // The half before the crossing follows the order at x_1, and the half after it uses
            // the other paint.
            Paint paint = (y1Top > y1Bottom) ? fillPaint : invertedFillPaint;
            if (fade) {
                int orig = paint.getAlpha();
                paint.setAlpha(paint.getAlpha() / fadeDivisor);
                canvas.drawPath(shapePath, paint);
                paint.setAlpha(orig);
            } else {
                canvas.drawPath(shapePath, paint);
            }
            // Next shape
            shapePath.reset();
            // This contour is left open; filling closes it back to the intersection.
            shapePath.moveTo(intersectX, intersectY);
            shapePath.lineTo(x_2, y2Top);
            shapePath.lineTo(x_2, y2Bottom);
            shapePath.moveTo(intersectX, intersectY);
            paint = (y1Top > y1Bottom) ? invertedFillPaint : fillPaint;
            if (fade) {
                int orig = paint.getAlpha();
                paint.setAlpha(paint.getAlpha() / fadeDivisor);
                canvas.drawPath(shapePath, paint);
                paint.setAlpha(orig);
            } else {
                canvas.drawPath(shapePath, paint);
            }
        } else {
            // Draw one four-sided shape
            Paint paint = null;
            // When both lines end at one height, x_2 has no order of its own, so the order at x_1
            // decides the paint.
            if (y2Top == y2Bottom) {
                // previous shape dictates the fill colour
                paint = (y1Top > y1Bottom) ? fillPaint : invertedFillPaint;
            } else {
                paint = (y2Top > y2Bottom) ? fillPaint : invertedFillPaint;
            }
            shapePath.reset();
            shapePath.moveTo(x_1, y1Bottom);
            shapePath.lineTo(x_1, y1Top);
            shapePath.lineTo(x_2, y2Top);
            shapePath.lineTo(x_2, y2Bottom);
            shapePath.lineTo(x_1, y1Bottom);
            if (fade) {
                int orig = paint.getAlpha();
                paint.setAlpha(paint.getAlpha() / fadeDivisor);
                canvas.drawPath(shapePath, paint);
                paint.setAlpha(orig);
            } else {
                canvas.drawPath(shapePath, paint);
            }
        }
    }

    /**
     * Uses the determinant form for two infinite lines. With x1 = x3 and x2 = x4, as drawFill
     * passes them, the denominator reduces to (x1 - x2) times the change in the gap between the
     * lines. That is non-zero whenever the lines swap order across a segment of non-zero width.
     */
    private void setLineLineIntersection(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        // Intersection of the line through points 1 and 2 with the line through points 3 and 4
        float det1And2 = det(x1, y1, x2, y2);
        float det3And4 = det(x3, y3, x4, y4);
        float x1LessX2 = x1 - x2;
        float y1LessY2 = y1 - y2;
        float x3LessX4 = x3 - x4;
        float y3LessY4 = y3 - y4;
        float det1Less2And3Less4 = det(x1LessX2, y1LessY2, x3LessX4, y3LessY4);
        intersectX = det(det1And2, x1LessX2, det3And4, x3LessX4) / det1Less2And3Less4;
        intersectY = det(det1And2, y1LessY2, det3And4, y3LessY4) / det1Less2And3Less4;
    }

    /**
     * Determinant of the 2×2 matrix with rows (a, b) and (c, d).
     */
    protected static float det(float a, float b, float c, float d) {
        return a * d - b * c;
    }

    @Override
    public void Paint(Canvas canvas, Indicator indicator, int bufnum, int first_bar,
            int num_bar, double min, double max, Rect drawRect, boolean fade) {
        setupConversions(first_bar, num_bar, min, max, drawRect);
        int colour1 = indicator.bufferConfig[bufnum].colour;
        int colour2 = indicator.bufferConfig[bufnum + 1].colour;
        // These indicators get white lines over a translucent fill in the second buffer's colour,
        // whatever the first buffer's colour is.
        if (indicator instanceof MinMax || indicator instanceof ClosePrice) {
            linePaint1.setColor(DEFAULT_LINE_COLOUR);
            linePaint1.setAlpha(255);
            linePaint2.setColor(DEFAULT_LINE_COLOUR);
            linePaint2.setAlpha(255);
            fillPaint.setColor(colour2);
            fillPaint.setAlpha(0x55);
            invertedFillPaint.setColor(colour2);
            invertedFillPaint.setAlpha(0x55);
        } else if (colour1 != 0 && colour2 == 0) {
            // Support for colour selection in Fill of Two Buffers
            linePaint1.setColor(colour1);
            linePaint1.setAlpha(255);
            // Both fills use colour1, so a crossing does not change the fill colour.
            fillPaint.setColor(colour1);
            linePaint2.setColor(colour2);
            linePaint2.setAlpha(255);
            invertedFillPaint.setColor(colour1);
        } else if (colour1 == 0 || colour2 == 0) {
            // Reached when colour1 is 0, or both are 0, because a lone zero colour2 was caught
            // above; all four paints fall back to the defaults.
            linePaint1.setColor(DEFAULT_LINE_COLOUR);
            fillPaint.setColor(DEFAULT_FILL_COLOUR);
            linePaint2.setColor(DEFAULT_LINE_COLOUR);
            invertedFillPaint.setColor(DEFAULT_FILL_COLOUR);
        } else {
            // With both colours set, the fill takes the first buffer's colour where bufnum's y is
            // greater and the second's otherwise.
            linePaint1.setColor(colour1);
            linePaint1.setAlpha(255);
            fillPaint.setColor(colour1);
            linePaint2.setColor(colour2);
            linePaint2.setAlpha(255);
            invertedFillPaint.setColor(colour2);
        }
        // The shift moves buffer index 0 to bar shift, so bar i reads buffer index i - shift.
        int shift = indicator.bufferConfig[bufnum].shift;
        // Each pass joins bar i to i + 1, so both bounds also check the next bar; for example,
        // firstBar 0, num_bar 10, shift 2 and length 5 give i = 2 to 5, joining buffer indexes 0–1
        // through 3–4.
        for (int i = Math.max(firstBar, shift); i + 1 < firstBar + num_bar
                && i - shift + 1 < indicator.buffer[bufnum].length; i++) {
            float y1Top = getY(indicator.buffer[bufnum][i - shift]);
            float y1Bottom = getY(indicator.buffer[bufnum + 1][i - shift]);
            float y2Top = getY(indicator.buffer[bufnum][i - shift + 1]);
            float y2Bottom = getY(indicator.buffer[bufnum + 1][i - shift + 1]);
            float x1 = getX(i);
            drawFill(canvas, y1Top, y1Bottom, y2Top, y2Bottom, x1, fade);
            if (fade) {
                int orig = linePaint1.getAlpha();
                linePaint1.setAlpha(linePaint1.getAlpha() / fadeDivisor);
                drawLine(canvas, y1Top, y2Top, x1, linePaint1);
                linePaint1.setAlpha(orig);
            } else {
                drawLine(canvas, y1Top, y2Top, x1, linePaint1);
            }
            // When the buffers agree at both ends, the second line would lie on the first, so it
            // is skipped.
            if (y1Top != y1Bottom || y2Top != y2Bottom) {
                if (fade) {
                    int orig = linePaint2.getAlpha();
                    linePaint2.setAlpha(linePaint2.getAlpha() / fadeDivisor);
                    drawLine(canvas, y1Bottom, y2Bottom, x1, linePaint2);
                    linePaint2.setAlpha(orig);
                } else {
                    drawLine(canvas, y1Bottom, y2Bottom, x1, linePaint2);
                }
            }
        }
    }

    @Override
    public String GetValue(Indicator indicator, int bufnum, int bar, DecimalFormat fmt) {
        String szResult = "HL N/A";
        int shift = indicator.bufferConfig[bufnum].shift;
        // Only shifted indexes from 0 to length - 1 give a value; all others give "HL N/A".
        if (((bar - shift) >= 0) && ((bar - shift) < indicator.buffer[bufnum].length)) {
            // Shows both buffers' values at the bar, the first labelled H and the second L.
            szResult = "H=" + fmt.format(indicator.buffer[bufnum][bar - shift])
                    + ",L=" + fmt.format(indicator.buffer[bufnum + 1][bar - shift]);
        }
        return (szResult);
    }

    public FillingPainter() {
        super();
        fillPaint = new Paint();
        fillPaint.setDither(true);
        fillPaint.setColor(DEFAULT_FILL_COLOUR);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeJoin(Paint.Join.MITER);
        fillPaint.setStrokeCap(Paint.Cap.BUTT);
        // The copies start with fillPaint's dither, style, join and cap, and the line paints then
        // switch to white.
        invertedFillPaint = new Paint(fillPaint);
        linePaint1 = new Paint(fillPaint);
        linePaint1.setColor(DEFAULT_LINE_COLOUR);
        linePaint2 = new Paint(linePaint1);
        shapePath = new Path();
    }
}
