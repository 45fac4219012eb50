/*
 * Plots one indicator buffer as a polyline, with one segment for each pair of neighbouring bars in
 * the visible window. Paint picks the colour and calls setupConversions so that getX and getY map
 * bar indices and values to pixels. It then walks the buffer offset by that buffer's shift.
 * GetValue reads the same shifted index for a single bar. The eight-argument Paint forwards here
 * with fading off.
 */
package com.solnofen.fxtrade.lib.graphs.painters;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solnofen.fxtrade.lib.graphs.Indicator;

import java.text.DecimalFormat;

public class LinePainter extends Painter {
    private final Paint linePaint;
    /**
     * Fallback palette, cycled by buffer number when a buffer's configured colour is 0. For
     * example, buffer 6 gets index 6 % 5 = 1, which is blue.
     */
    private final int[] colours = new int[]{Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN,
            Color.WHITE};

    public LinePainter() {
        linePaint = new Paint();
        linePaint.setDither(true);

        linePaint.setARGB(255, 255, 255, 255);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.MITER);
        linePaint.setStrokeCap(Paint.Cap.BUTT);
        linePaint.setStrokeWidth(2);
    }

    @Override
    public void Paint(Canvas canvas, Indicator indicator, int bufnum, int first_bar, int numBars,
            double minValue, double maxValue, Rect drawRect, boolean fade) {

        int bufColour = indicator.bufferConfig[bufnum].colour;
        if (bufColour == 0) {
            linePaint.setColor(colours[bufnum % colours.length]);
        } else {
            linePaint.setColor(bufColour);
        }
        setupConversions(first_bar, numBars, minValue, maxValue, drawRect);
        // firstBar here is the field just set by setupConversions, so this check must come after
        // that call.
        if (indicator.buffer[bufnum] != null && indicator.buffer[bufnum].length > firstBar) {
            int shift = indicator.bufferConfig[bufnum].shift;
            // Buffer element k belongs to bar k + shift. Starting no earlier than shift keeps
            // start - shift non-negative: with firstBar 3 and shift 5, start is 5 and element 0 is
            // read.
            int start = Math.max(firstBar, shift);

            float startX = getX(start);
            float startY = getY(indicator.buffer[bufnum][start - shift]);
            float stopX = 0;
            float stopY = 0;
            // Stops at the window's last bar or the buffer's end, whichever comes first. The
            // update clause carries each segment's end over as the next segment's start.
            for (int i = start + 1; i < firstBar + numBars
                    && i - shift < indicator.buffer[bufnum].length; i++, startX = stopX, startY = stopY) {
                stopX = getX(i);
                // a missing value restarts the next segment at y = 0
                stopY = 0;
                double buffer = indicator.buffer[bufnum][i - shift];
                if (Double.isNaN(buffer)) {
                    continue;
                }

                stopY = getY(buffer);

                boolean insideDrawRect = drawRect.contains((int) startX, (int) startY)
                        && drawRect.contains((int) stopX, (int) stopY);
                // Segments with an end outside the rectangle, or every segment when fading, are
                // drawn at a quarter of the alpha (255 becomes 63). Restoring the alpha afterwards
                // leaves the shared paint unchanged for later segments and calls.
                if (fade || !insideDrawRect) {
                    int origAlpha = linePaint.getAlpha();
                    linePaint.setAlpha(origAlpha / 4);
                    canvas.drawLine(startX, startY, stopX, stopY, linePaint);
                    linePaint.setAlpha(origAlpha);
                } else {
                    canvas.drawLine(startX, startY, stopX, stopY, linePaint);
                }
            }
        }
    }

    @Override
    public String GetValue(Indicator indicator, int bufnum, int bar, DecimalFormat formatter) {
        int shift = indicator.bufferConfig[bufnum].shift;
        // Uses the same shift as Paint, so with shift 2, bar 10 shows element 8. A bar outside the
        // buffer shows N/A.
        return (bar - shift >= 0 && bar - shift < indicator.buffer[bufnum].length) ? formatter
                .format(indicator.buffer[bufnum][bar - shift]) : "N/A";
    }

    @Override
    public void Paint(Canvas canvas, Indicator indicator, int bufnum, int first_bar, int num_bar,
            double lowY, double highY, Rect drawRect) {
        this.Paint(canvas, indicator, bufnum, first_bar, num_bar, lowY, highY, drawRect, false);
    }
}
