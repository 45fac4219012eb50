package com.solnofen.fxtrade.lib.graphs.painters;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.solnofen.fxtrade.lib.CandleD;
import com.solnofen.fxtrade.lib.graphs.ChartPoint;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;

import java.util.ArrayList;

/**
 * Base class for drawing painters. setupConversions must run before any getX or getY call, because
 * those calls use the state it stores.
 */
public class DrawingPainter
{
	protected final int HANDLE_RADIUS = 5;

	protected int minX            = 0;
	protected int maxX            = 0;
	protected int firstBar        = 0;
	protected double yFactor         = 0.0;
	protected double maxV            = 0.0;
	/**
	 * Holds 20 only until setupConversions replaces it with bounds.top.
	 */
	protected int yOffset         = 20;
	protected int yHeight         = 0;
	protected float xIncrement     = 0.0f;
	protected ArrayList <CandleD> bars = null;
	protected Paint pivotHandlePaint = new Paint ();

	public DrawingPainter ()
	{
		pivotHandlePaint.setDither (true);
		pivotHandlePaint.setARGB (255, 255, 255, 255);
		pivotHandlePaint.setStyle (Paint.Style.STROKE);
		pivotHandlePaint.setStrokeWidth (2f);
	}

	public void Paint (Canvas canvas, DrawingObject drawingObject, int first_bar, int numBars, double minValue,
						double maxValue, Rect drawRect, ArrayList <CandleD> bars, boolean showPivotHandles)
	{
		// override this to add something to the display
	}

	public float getX (ChartPoint pt)
	{
		// Maps a time to a bar index. A time before every bar gives index -1, which lands one slot
		// left of bar 0.
		return getX (this.findIndexForTime (pt.x));
	}

	protected float getX (int x)
	{
		// Example: left 0, width 110 and numBars 10 give xIncrement 10, so firstBar sits at x 10
		// and the tenth visible bar at x 100.
		return this.minX + (x + 1 - this.firstBar) * this.xIncrement;
	}

	protected float getY (ChartPoint pt)
	{
		return this.getY (pt.y);
	}

	protected float getY (double y)
	{
		// Example: maxV 1.5 and yFactor 100 put price 1.4 at 10px below the top of the bounds.
		return (float)((this.maxV - y) * this.yFactor) + this.yOffset;
	}

	protected void setupConversions (int firstBar, int numBars, double minValue, double maxValue, Rect bounds, ArrayList <CandleD> bars)
	{
		this.firstBar = firstBar;

		this.minX = bounds.left;
		this.maxX = bounds.right;
		// Splitting the width into numBars + 1 slots leaves margins of about one slot between the
		// outer bars and the bounds.
		this.xIncrement = (float) bounds.width () / (float)(numBars + 1);

		double range = maxValue - minValue;

		// The 1.05 factor leaves headroom in the height. A zero range uses factor 1 to avoid
		// dividing by zero. Example: height 210 over range 2 gives 100px per unit.
		this.yFactor = range != 0.0 ? bounds.height () / (range * 1.05f) : 1;
		this.maxV = maxValue;
		this.yOffset = bounds.top;
		this.yHeight = bounds.height ();

		// Only the reference to bars is kept, and findIndexForTime scans it later.
		this.bars = bars;
	}

	protected int findIndexForTime (long time_msec) {
		int i;
		// start at the last bar and go backwards until we find the first bar whose time is less than or equal to time_msec.
		for (i = this.bars.size () - 1; i >= 0 && this.bars.get(i).time().getTime() > time_msec; i--);
		return i;
	}

	public ChartPointInfo closestChartPoint (DrawingObject drawing, float x, float y)
	{
		ChartPointInfo closestChartPointInfo = null;
		ArrayList <ChartPoint> chartPoints = drawing.chartPoints;
		int numChartPoints;
		int i;
		float distBetweenToChartPoint;
		float closestPointDistance;

		if (chartPoints == null || chartPoints.isEmpty ()) return null;

		numChartPoints = chartPoints.size ();
		if (numChartPoints < 1) return null;


		ChartPoint cp = chartPoints.get (0);
		closestPointDistance = distanceBetween (cp, x, y);

		// One result object is updated in place. The strict < keeps the earlier index when two
		// points are at the same distance.
		closestChartPointInfo = new ChartPointInfo (cp, 0, closestPointDistance);

		for (i=1; i<numChartPoints; i++)
		{
			cp = chartPoints.get (i);

			distBetweenToChartPoint = distanceBetween (cp, x, y);

			if (distBetweenToChartPoint < closestPointDistance)
			{
				closestChartPointInfo.chartPoint = cp;
				closestChartPointInfo.chartPointIndex = i;
				closestChartPointInfo.chartPointDistance = distBetweenToChartPoint;

				closestPointDistance = distBetweenToChartPoint;
			}
		}

		return closestChartPointInfo;
	}


	protected float distanceBetween (float x1, float y1, float x2, float y2)
	{
		float dx = x1 - x2;
		float dy = y1 - y2;

		return (float) Math.sqrt (dx*dx + dy*dy);
	}

	protected float distanceBetween (ChartPoint cp, float x, float y)
	{
		return distanceBetween (x, y, getX (cp), getY (cp));
	}

	/**
	 * rayToYAxis - determine where the ray reaches the right edge of the frame,
	 * or the top or bottom edge when the ray is vertical
	 */
	protected PointF rayToYAxis (Rect frame, float x1, float y1, float x2, float y2)
	{
		PointF pt = new PointF (x1, y1);

		float xDiff = x2 - x1;
		float yDiff = y2 - y1;


		// if x diff is 0, then the slope is vertical
		// if y diff is 0, the slope is horizontal, no need to do more special handling since we do y = mx + b
		//
		if (xDiff != 0)
		{
			float m = yDiff / xDiff;

			// y = mx + b
			// therefore
			// b = y - mx
			//
			// use the first point on the ray to evaluate the line at the right edge
			//
			
			float finalY = m * (frame.right - x1) + y1;

			pt.set (frame.right, finalY);
		}
		else
		{	// the 2 given points have the same x position
			pt.x = x1;
			// Coincident points, where y1 equals y2, go to frame.top.
			pt.y = y2 > y1 ? frame.bottom : frame.top;
		}

		return pt;
	}

	protected void paintPivotHandles (Canvas canvas, ArrayList <ChartPoint> chartPoints)
	{
		for (int i=0; i<chartPoints.size (); i++)
		{
			ChartPoint cp = chartPoints.get (i);

			// paint a circle marking the pivot point
			paintPivotHandle (canvas, getX (cp), getY (cp));
		}
	}

	protected void paintPivotHandle (Canvas canvas, float x, float y)
	{
		// Draws an outline circle only, radius 5 with a 2px stroke.
		canvas.drawCircle (x, y, HANDLE_RADIUS, pivotHandlePaint);
	}

	public class ChartPointInfo
	{
		public ChartPoint chartPoint;

		public int chartPointIndex;
		public float chartPointDistance;

		ChartPointInfo (ChartPoint cp, int index, float dist)
		{
			this.chartPoint = cp;
			this.chartPointIndex = index;
			this.chartPointDistance = dist;
		}
	}

	protected void updatePaintColour (DrawingObject drawingObject, Paint paint)
	{
		updatePaintColour (drawingObject, 0, paint);
	}

	protected void updatePaintColour (DrawingObject drawingObject, int styleConfigIndex, Paint paint)
	{
		// styleConfigIndex must be a valid index into styleConfig. A colour of 0 means unset and
		// becomes opaque white.
		int colour = drawingObject.styleConfig [styleConfigIndex].colour;

		if (colour == 0)
			colour = 0xFFFFFFFF;

		paint.setColor (colour);
	}
}
