/*
 * Draws candlesticks from four consecutive buffers starting at bufnum, holding open, high, low and
 * close. A rising candle gets a green filled body, a falling one a red body, and an unchanged one
 * a flat line, each with light grey wicks. Paint takes the rising colour from buffer config 0 and
 * the falling colour from buffer config 1, then draws each visible bar with the same shifted loop
 * used for bars. GetValue formats the four values of one bar.
 */
package com.solnofen.fxtrade.lib.graphs.painters;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solnofen.fxtrade.lib.graphs.Indicator;

import java.text.DecimalFormat;

public class CandleStickPainter extends Painter
{
	/**
	 * Light grey, used for the wicks and for unchanged candles.
	 */
	private final Paint strokePaint      = new Paint ();
	private final Paint redStrokePaint   = new Paint ();
	/**
	 * The stroke paints draw bodies less than a pixel tall; the two fill paints draw the taller
	 * bodies.
	 */
	private final Paint greenStrokePaint   = new Paint ();
	private final Paint greenFeelPaint   = new Paint ();
	private final Paint redFeelPaint     = new Paint ();

	public CandleStickPainter ()
	{
		super ();

		strokePaint.setDither              (true);
		strokePaint.setARGB                (0xFF, 0xDF, 0xDF, 0xDF);
		strokePaint.setStyle               (Paint.Style.STROKE);
		strokePaint.setStrokeJoin          (Paint.Join.MITER);
		strokePaint.setStrokeCap           (Paint.Cap.BUTT);
		strokePaint.setStrokeWidth         (1);

		redStrokePaint.setDither              (true);
		redStrokePaint.setARGB                (0xFF, 200, 0, 0);
		redStrokePaint.setStyle               (Paint.Style.STROKE);
		redStrokePaint.setStrokeJoin          (Paint.Join.MITER);
		redStrokePaint.setStrokeCap           (Paint.Cap.BUTT);
		redStrokePaint.setStrokeWidth         (1);

		greenStrokePaint.setDither              (true);
		greenStrokePaint.setARGB                (0xFF, 0, 200, 0);
		greenStrokePaint.setStyle               (Paint.Style.STROKE);
		greenStrokePaint.setStrokeJoin          (Paint.Join.MITER);
		greenStrokePaint.setStrokeCap           (Paint.Cap.BUTT);
		greenStrokePaint.setStrokeWidth         (1);

		greenFeelPaint.setARGB                (0xFF, 0, 200, 0);
		greenFeelPaint.setStyle               (Paint.Style.FILL);
		greenFeelPaint.setStrokeJoin          (Paint.Join.MITER);
		greenFeelPaint.setStrokeCap           (Paint.Cap.BUTT);

		redFeelPaint.setARGB                (0xFF, 200, 0, 0);
		redFeelPaint.setStyle               (Paint.Style.FILL);
		redFeelPaint.setStrokeJoin          (Paint.Join.MITER);
		redFeelPaint.setStrokeCap           (Paint.Cap.BUTT);
	}

	private void drawCandle (Canvas canvas, double open, double high, double low, double close, int bar)
	{
		float x      = getX (bar);
		float yHigh  = getY (high);
		float yLow   = getY (low);

		// The body spans half a bar slot on each side of x, inset by one pixel.
		float left   = x - (xIncrement / 2) + 1;
		float yOpen  = getY (open);

		float right  = x + (xIncrement / 2) - 1;
		float yClose = getY (close);

		// Up =========================================================================================================
		if (yOpen > yClose)
		{
			// Put values in the correct order for use in filling the rectangle later
			float tmp    = yOpen;
			yOpen        = yClose;
			yClose       = tmp;

			// Upper wick from the high to the body top; the lower wick is drawn from the body
			// bottom to the low after the body.
			canvas.drawLine (x, yHigh, x, yOpen, strokePaint);
			// A body under one pixel tall is drawn as a one-pixel horizontal line instead of a
			// filled rectangle.
			if (yClose - yOpen < 1)
			{
				canvas.drawLine (left, yOpen, right, yOpen, greenStrokePaint);
			}
			else
			{
				canvas.drawRect (left, yOpen, right, yClose, greenFeelPaint);
			}
			canvas.drawLine (x, yClose, x, yLow, strokePaint);
		}
		// Down =======================================================================================================
		else if (yOpen < yClose)
		{
			canvas.drawLine (x, yLow, x, yClose, strokePaint);

			if (yClose - yOpen < 1)
			{
				// The thin-body line sits at the close; being under a pixel from the open, it
				// lands at almost the same height.
				canvas.drawLine (left, yClose, right, yClose, redStrokePaint);
			}
			else
			{
				canvas.drawRect (left, yOpen, right, yClose, redFeelPaint);
			}
			// Upper wick from the body top (open) up to the high.
			canvas.drawLine (x, yOpen, x, yHigh, strokePaint);
		}
		// Unchanged ==================================================================================================
		else if (yOpen == yClose)
		{
			canvas.drawLine (x, yLow, x, yHigh, strokePaint);
			canvas.drawLine (left, yOpen, right, yClose, strokePaint);
		}
	}

	@Override
	public void Paint (Canvas canvas, Indicator ind, int bufnum, int first_bar, int numBars, double minValue, double maxValue, Rect drawRect)
	{
		// Colours are read from buffer configs 0 and 1 whatever bufnum is; a 0 keeps each paint's
		// current colour, the default or one set by an earlier call.
		int bufColour = ind.bufferConfig[0].colour;
		if (bufColour != 0)
		{
			greenFeelPaint.setColor   (bufColour);
			greenStrokePaint.setColor (bufColour);
		}

		bufColour = ind.bufferConfig[1].colour;
		if (bufColour != 0)
		{
			redFeelPaint.setColor (bufColour);
			redStrokePaint.setColor (bufColour);
		}

		setupConversions (first_bar, numBars, minValue, maxValue, drawRect);
		int shift = ind.bufferConfig[bufnum].shift;

		// Starts at the later of firstBar and shift, and never below 0, so i - shift is never
		// negative; only bufnum's length bounds the loop, so the next three buffers must be at
		// least as long.
		for (int i = Math.max (0, Math.max (firstBar, shift)); i < firstBar + numBars && (i - shift) < ind.buffer[bufnum].length; ++i)
		{
			drawCandle (canvas, ind.buffer[bufnum][i-shift], ind.buffer[bufnum+1][i-shift], ind.buffer[bufnum+2][i-shift], ind.buffer[bufnum+3][i-shift], i);
		}
	}

	@Override
	public String GetValue (Indicator ind, int bufnum, int bar, DecimalFormat df)
	{
		// Candlestick painting requires 4 buffers
		int shift = ind.bufferConfig[bufnum].shift;
		// A source index below 0, or one past the end, formats as "OHLC N/A".
		return ((bar - shift) >= 0) && ((bar-shift) < ind.buffer[bufnum].length) ? "O=" + df.format(ind.buffer[bufnum][bar-shift]) + ";H=" + df.format (ind.buffer[bufnum+1][bar-shift]) + ";L=" + df.format (ind.buffer[bufnum+2][bar-shift]) + ";C=" + df.format (ind.buffer[bufnum+3][bar-shift]) : "OHLC N/A";
	}
}
