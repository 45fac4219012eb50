/*
 * Paints one indicator buffer as columns from the zero level to each value, one column per visible
 * bar. Paint first picks the colour: the buffer's own colour, or, when that is 0, an entry from a
 * five-colour palette chosen by how many earlier buffers are histograms. Column positions come
 * from getX and getY after setupConversions, and bars whose value is exactly zero draw nothing.
 * GetValue formats the shifted buffer value for a bar.
 */
package com.solnofen.fxtrade.lib.graphs.painters;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;

import java.text.DecimalFormat;

/**
 * Paints a buffer of an indicator as histogram columns drawn from zero to each value.
 */
public class HistogramPainter extends Painter {
    private final int[] colours = {
            0xFFFF0000,
            0xFF00FF00,
            0xFFFFFF00,
            0xFF0000FF,
            0xFFFFFFFF
    };
    private final Paint rectPaint;

    @Override
    public void Paint(Canvas canvas, Indicator indicator, int bufnum, int first_bar,
            int num_bar, double min, double max, Rect drawRect) {
        int color = indicator.bufferConfig[bufnum].colour;
        if (color == 0) {
            // No colour configured: pick one by how many histogram buffers precede this one
            int numHistograms = 0;
            for (int i = 0; i < bufnum; i++) {
                if (indicator.bufferConfig[i].drawType == BufferConfig.DrawType.HISTOGRAM)
                    numHistograms++;
            }
            // Example: bufnum 3, with buffers 0 and 2 drawn as histograms, counts 2 and takes the
            // third palette entry; a sixth histogram wraps back to the first.
            rectPaint.setColor(colours[numHistograms % colours.length]);
        }
        else {
            rectPaint.setColor(color);
        }
        setupConversions(first_bar, num_bar, min, max, drawRect);

        // Don't attempt to plot unless there is at least some data to be plotted
        if (indicator.buffer[bufnum].length > firstBar) {
            float zeroY = getY(0.0);
            int shift = indicator.bufferConfig[bufnum].shift;
            // Bar i reads buffer index i - shift, and the loop stops at the end of the visible
            // range or of the buffer, whichever comes first.
            for (int i = Math.max(firstBar, shift); i < firstBar + num_bar
                    && i - shift < indicator.buffer[bufnum].length; i++) {
                float x = getX(i);
                // Example: xIncrement 10 at x = 100 gives a column from 96 to 103, leaving a few
                // pixels between neighbouring columns.
                float left = x - xIncrement / 2 + 1;
                float right = x + xIncrement / 2 - 2;
                double ptValue = indicator.buffer[bufnum][i - shift];
                // A zero value would make a column of no height, so it is skipped.
                if (ptValue != 0) {
                    float ptY = getY(ptValue);
                    canvas.drawRect(left, zeroY, right, ptY, rectPaint);
                }
            }
        }
    }

    @Override
    public String GetValue(Indicator indicator, int bufnum, int bar, DecimalFormat fmt) {
        String szResult = "N/A";
        int shift = indicator.bufferConfig[bufnum].shift;
        // Only shifted indexes from 0 to length - 1 give a value; all others give "N/A".
        if (((bar - shift) >= 0) && ((bar - shift) < indicator.buffer[bufnum].length)) {
            szResult = fmt.format(indicator.buffer[bufnum][bar - shift]);
        }
        return (szResult);
    }

    public HistogramPainter() {
        super();
        rectPaint = new Paint();
        rectPaint.setDither(true);
        rectPaint.setColor(0xFF000000);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeJoin(Paint.Join.MITER);
        rectPaint.setStrokeCap(Paint.Cap.BUTT);
        // This later FILL setting replaces STROKE, so the columns are solid.
        rectPaint.setStyle(Paint.Style.FILL);
    }
}
