/*
 * Draws open-high-low-close bars from four consecutive buffers starting at bufnum, in open, high,
 * low, close order. Each bar is a vertical high-to-low line with a tick to the left at the open
 * and a tick to the right at the close. Paint sets the colour and conversions, then calls drawBar
 * once per visible bar. GetValue formats the same four values for one bar.
 */
package com.solnofen.fxtrade.lib.graphs.painters;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solnofen.fxtrade.lib.graphs.Indicator;

import java.text.DecimalFormat;

public class BarPainter extends Painter
{
    private Paint strokePaint = new Paint();

    public BarPainter () {
        super ();

        strokePaint.setDither              (true);
        strokePaint.setARGB                (0xFF, 0xFF, 0xFF, 0xFF);
        strokePaint.setStyle               (Paint.Style.STROKE);
        strokePaint.setStrokeJoin          (Paint.Join.MITER);
        strokePaint.setStrokeCap           (Paint.Cap.BUTT);
        strokePaint.setStrokeWidth         (2);
    }



    private void drawBar (Canvas canvas, double open, double high, double low, double close, int bar)
    {
        float x = getX (bar);
        float yHigh = getY (high);
        float yLow = getY (low);

        // Vertical bar
        canvas.drawLine (x, yHigh, x, yLow, strokePaint);

        // Ticks reach half a bar slot to each side, inset by one pixel; with xIncrement 10 and x
        // 100 they span 96 to 104.
        float left = x - (xIncrement/2) + 1;
        float yOpen = getY (open);

        float right = x + (xIncrement/2) - 1;
        float yClose = getY (close);

        // Open
        canvas.drawLine (left, yOpen, x, yOpen, strokePaint);
        // Close
        canvas.drawLine (x, yClose, right, yClose, strokePaint);
    }

    @Override
    public void Paint (Canvas canvas, Indicator ind, int bufnum, int first_bar, int numBars, double minValue, double maxValue, Rect drawRect)
    {
        // The colour always comes from buffer config 0, whatever bufnum is; a 0 keeps the paint's
        // current colour, which is white or whatever an earlier call set.
        int bufColour = ind.bufferConfig[0].colour;
        if (bufColour != 0)
        {
            strokePaint.setColor (bufColour);
        }

        setupConversions (first_bar, numBars, minValue, maxValue, drawRect);
        int shift = ind.bufferConfig[bufnum].shift;

        // Only bufnum's length bounds the loop, yet the next three buffers are read at the same
        // index, so they must be at least as long.
        for (int i = Math.max (0, Math.max (firstBar, shift)); i < firstBar + numBars && (i - shift) < ind.buffer[bufnum].length; ++i)
        {
            drawBar (canvas, ind.buffer[bufnum][i-shift], ind.buffer[bufnum+1][i-shift], ind.buffer[bufnum+2][i-shift], ind.buffer[bufnum+3][i-shift], i);
        }
    }

    @Override
    public String GetValue (Indicator ind, int bufnum, int bar, DecimalFormat df)
    {
        // Bar painting requires 4 buffers
        int shift = ind.bufferConfig[bufnum].shift;
        // A source index below 0, or one past the end, formats as "OHLC N/A".
        return ((bar - shift) >= 0) && ((bar-shift) < ind.buffer[bufnum].length) ? "O=" + df.format(ind.buffer[bufnum][bar-shift]) + ";H=" + df.format (ind.buffer[bufnum+1][bar-shift]) + ";L=" + df.format (ind.buffer[bufnum+2][bar-shift]) + ";C=" + df.format (ind.buffer[bufnum+3][bar-shift]) : "OHLC N/A";
    }
}
