/*
 * Draws one indicator buffer as a dot or an up/down triangle per visible bar, and formats a single
 * buffer value as text. Paint picks the buffer colour, calls setupConversions to set the firstBar
 * and xIncrement state that getX and getY then use, and walks the visible bars with the buffer's
 * shift applied. For arrow styles, setArrowPath rebuilds the shared arrowPath for each bar just
 * before it is stroked and filled. GetValue maps a bar to a buffer index with the same shift rule
 * as Paint.
 */
package com.solnofen.fxtrade.lib.graphs.painters;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;

import java.text.DecimalFormat;

/**
 * ArrowPainter is a point style painter.
 * Puts a dot or an arrow on the screen with a given color. Each buffer without a configured
 * colour gets a different default color.
 */
public class ArrowPainter extends Painter
{
    private final Paint linePaint = new Paint ();
    private final Paint arrowPaint = new Paint ();
    private final Paint fillPaint = new Paint ();
    /**
     * A single path reused for every arrow; setArrowPath resets it each time, so it holds only the
     * latest triangle.
     */
    private Path arrowPath = new Path ();

    /**
     * Fallback palette used when a buffer has no configured colour, indexed by buffer number
     * modulo its five entries, so buffer 6 takes the second entry.
     */
    private final int[] colours = {0xFFFF0000, 0xFF0000FF, 0xFFFFFF00, 0xFF00FF00, 0xFFFFFFFF};
    /**
     * Half the triangle's base width; the triangle is twice this tall, so 4 gives an 8-pixel-tall
     * arrow with an 8-pixel base.
     */
    private final int arrowOffset = 4;
    private final int dotWidth = 5;
    private final int outlineWidth = 2;

    public ArrowPainter()
    {
        super ();

        linePaint.setDither (true);
        linePaint.setARGB (255, 255, 255, 255);
        linePaint.setStyle (Paint.Style.STROKE);
        linePaint.setStrokeJoin (Paint.Join.MITER);
        linePaint.setStrokeCap (Paint.Cap.BUTT);
        linePaint.setStrokeWidth (dotWidth);

        arrowPaint.setDither (true);
        arrowPaint.setARGB (255, 255, 255, 255);
        arrowPaint.setStyle (Paint.Style.STROKE);
        arrowPaint.setStrokeJoin (Paint.Join.MITER);
        arrowPaint.setStrokeCap (Paint.Cap.BUTT);
        arrowPaint.setStrokeWidth (outlineWidth);

        fillPaint.setDither (true);
        fillPaint.setARGB (255, 0, 0, 255);
        fillPaint.setStyle (Paint.Style.FILL);
    }

    @Override
    public void Paint (Canvas canvas, Indicator ind, int bufnum, int first_bar, int numBars, double minValue, double maxValue, Rect drawRect)
    {
        // A configured colour of 0 counts as unset.
        int bufColour = ind.bufferConfig[bufnum].colour == 0 ? colours[bufnum % colours.length] : ind.bufferConfig[bufnum].colour;

        setupConversions (first_bar, numBars, minValue, maxValue, drawRect);

        // Nothing is drawn unless the buffer reaches past the first visible bar.
        if (ind.buffer[bufnum].length > firstBar)
        {
            int shift = ind.bufferConfig[bufnum].shift;
            // Arrows take the buffer colour as their fill while the outline keeps arrowPaint's
            // white; every other style colours the dot paint.
            switch (ind.bufferConfig[bufnum].lineStyle)
            {
                case ARROWUP:
                case ARROWDOWN:
                    fillPaint.setColor (bufColour);
                    break;
                default:
                    linePaint.setColor (bufColour);
                    break;
            }
            // Starting at max(shift, firstBar) keeps i - shift from going negative, and the loop
            // stops at the visible end or the buffer end; with shift 3, firstBar 10, numBars 50
            // and a 40-long buffer, i runs 10 to 42.
            for (int i = Math.max (shift, firstBar); i < firstBar + numBars && (i - shift) < ind.buffer[bufnum].length; ++i)
            {
                float stopX = getX (i);
                float stopY = getY (ind.buffer[bufnum][i-shift]);
                switch (ind.bufferConfig[bufnum].lineStyle)
                {
                    case ARROWUP:
                    case ARROWDOWN:
                        // A zero value means no arrow on that bar; dots, by contrast, are drawn
                        // for zeros too.
                        if (ind.buffer[bufnum][i-shift] != 0)
                        {
                            setArrowPath (ind.bufferConfig[bufnum].lineStyle == BufferConfig.LineStyle.ARROWUP, stopX, stopY);
                            // The outline is stroked first, so the fill drawn next covers its
                            // inner half.
                            canvas.drawPath (arrowPath, arrowPaint);
                            canvas.drawPath (arrowPath, fillPaint);
                        }
                        break;
                    default:
                        canvas.drawPoint (stopX, stopY, linePaint);
                        break;
                }
            }
        }
    }

    private void setArrowPath (boolean up, float x, float y)
    {
        // Screen y grows downward, so -1 puts an up arrow's apex above the value: up at (100, 50)
        // gives apex (100, 42) and base corners (96, 50) and (104, 50).
        int direction = up ? -1 : 1;
        int arrowHeight = arrowOffset * 2;

        arrowPath.reset ();
        arrowPath.moveTo (x, y + (arrowHeight * direction));
        arrowPath.lineTo (x + (arrowOffset * direction), y);
        arrowPath.lineTo (x - (arrowOffset * direction), y);
        arrowPath.close ();
    }

    @Override
    public String GetValue (Indicator ind, int bufnum, int bar, DecimalFormat df)
    {
        int shift = ind.bufferConfig[bufnum].shift;
        // A source index below 0, or one past the end of the buffer, formats as "N/A".
        return ((bar - shift) >= 0) && ((bar-shift) < ind.buffer[bufnum].length) ? df.format(ind.buffer[bufnum][bar-shift]) : "N/A";
    }
}
