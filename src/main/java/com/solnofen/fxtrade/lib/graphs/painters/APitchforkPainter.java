package com.solnofen.fxtrade.lib.graphs.painters;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solnofen.fxtrade.lib.CandleD;
import com.solnofen.fxtrade.lib.graphs.ChartPoint;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;

import java.util.ArrayList;

/**
 * Draws a pitchfork from the first three chart points: a middle prong from point 1 through the
 * midpoint of points 2 and 3, and two side prongs from points 2 and 3 with the same slope.
 */
public class APitchforkPainter extends DrawingPainter
{
	private final Paint linePaint = new Paint ();

	public APitchforkPainter ()
	{
		super ();

		linePaint.setDither (true);
		linePaint.setARGB (255, 255, 255, 255);
		linePaint.setStyle (Paint.Style.STROKE);
		linePaint.setStrokeJoin (Paint.Join.MITER);
		linePaint.setStrokeCap (Paint.Cap.BUTT);
		linePaint.setStrokeWidth (2);
	}

	@Override
	public void Paint (Canvas canvas, DrawingObject drawingObject, int first_bar, int numBars, double minValue, double maxValue, Rect drawRect, ArrayList <CandleD> bars, boolean showPivotHandles)
	{
		ArrayList <ChartPoint> chartPoints = drawingObject.chartPoints;

		if ((chartPoints == null) || (chartPoints.size () <= 0))
			return;

		updatePaintColour (drawingObject, linePaint);
		setupConversions (first_bar, numBars, minValue, maxValue, drawRect, bars);

		// Reads indices 0 to 2 unconditionally, so this relies on numPoints being at least 3.
		if (chartPoints.size () >= drawingObject.numPoints)
		{
			ChartPoint pt1, pt2, pt3;
			float pt1x, pt1y, pt2x, pt2y, pt3x, pt3y;
			float mpx, mpy;
			float prong1x, prong1y, prong2x, prong2y, prong3x, prong3y;

			pt1 = chartPoints.get (0);
			pt2 = chartPoints.get (1);
			pt3 = chartPoints.get (2);

			pt1x = getX (pt1);
			pt1y = getY (pt1);
			pt2x = getX (pt2);
			pt2y = getY (pt2);
			pt3x = getX (pt3);
			pt3y = getY (pt3);

			mpx = (pt2x + pt3x) / 2;
			mpy = (pt2y + pt3y) / 2;

			// A midpoint straight above or below point 1 would make the slope divide by zero, so
			// that case takes the vertical branch.
			if (mpx != pt1x)
			{
				// calculate the prong endpoints
				// ray slope from the pitch to the midpoint
				// ray formula:  y = mx + b

				// slope = (change in y) / (change in x)
				float slope = (mpy - pt1y) / (mpx - pt1x);

				// y = mx + b
				// b = y - mx

				// calculate X prong x positions - toward the right or the left side
				float prongXEndPoint = ((pt1x < pt2x) || (pt1x < pt3x)) && (pt1x <= mpx) ? canvas.getWidth () : 0;

				// All three prongs end on the same vertical edge: the canvas width when the pitch
				// faces right, otherwise x = 0.
				prong1x = prongXEndPoint;
				prong2x = prongXEndPoint;
				prong3x = prongXEndPoint;

				// calculate the y position
				// y = mx + b
				// y = slope * (change in X prong x) + Y point y
				prong1y = (prongXEndPoint - pt2x) * slope + pt2y;
				// Example: point 1 (0,100), midpoint (50,50), slope -1, width 200 gives prong2y =
				// 150 * -1 + 50 = -100, which is off the top of the canvas.
				prong2y = (prongXEndPoint - mpx) * slope + mpy;
				prong3y = (prongXEndPoint - pt3x) * slope + pt3y;
			}
			else // The prongs are straight up/down 
			{
				// calculate Y prong y positions
				// toward the top or toward the bottom
				float prongYEndPoint = mpy > pt1y ? canvas.getHeight () : mpy < pt1y ? 0 : mpy;

				// When mpy equals pt1y, the prongs end at the midpoint height, giving zero-length
				// vertical prongs.
				prong1x = pt2x;
				prong2x = pt1x;
				prong3x = pt3x;

				prong1y = prongYEndPoint;
				prong2y = prongYEndPoint;
				prong3y = prongYEndPoint;
			}

			// connect up the prongs
			canvas.drawLine (pt2x, pt2y, pt3x, pt3y, linePaint);
			canvas.drawLine (pt2x, pt2y, prong1x, prong1y, linePaint);
			canvas.drawLine (pt1x, pt1y, prong2x, prong2y, linePaint);
			canvas.drawLine (pt3x, pt3y, prong3x, prong3y, linePaint);
		}

		if (showPivotHandles) paintPivotHandles (canvas, chartPoints);
	}
}
