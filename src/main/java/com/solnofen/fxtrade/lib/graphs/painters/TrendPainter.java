/*
 * Draws a straight segment between a drawing object's first two chart points once the list holds
 * at least the object's numPoints entries. Before drawing, it colours the paint from the object
 * and sets up coordinate conversions. Handles are requested with whatever list exists, including a
 * null one.
 */
package com.solnofen.fxtrade.lib.graphs.painters;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solnofen.fxtrade.lib.CandleD;
import com.solnofen.fxtrade.lib.graphs.ChartPoint;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;

import java.util.ArrayList;

/**
 * Paints simple two point trend lines.
 */
public class TrendPainter extends DrawingPainter {
	
	private final Paint linePaint = new Paint();

	public TrendPainter() {
		linePaint.setDither(true);
		linePaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.MITER);
        linePaint.setStrokeCap(Paint.Cap.BUTT);
        linePaint.setStrokeWidth(2.0f);
	}

	@Override
	public void Paint(Canvas graphicsContext, DrawingObject drawingObject,
			int entry, int endEntry, double high, double low, Rect graphRect,
			ArrayList<CandleD> candleSticks, boolean includeHandles) {

		ArrayList<ChartPoint> chartPoints = drawingObject.chartPoints;

		if (chartPoints != null && chartPoints.size() > 0) {

			updatePaintColour(drawingObject, linePaint);

			setupConversions(entry, endEntry, high, low, graphRect, candleSticks);

			// need at least two to draw a line
			if (chartPoints.size() >= drawingObject.numPoints) {

				ChartPoint p1 = chartPoints.get(0);
				ChartPoint p2 = chartPoints.get(1);

				// Unlike the speed line, the points keep their stored order, and the segment runs
				// from the first point to the second with no check against graphRect here.
				float x1 = getX(p1);
				float y1 = getY(p1);
				float x2 = getX(p2);
				float y2 = getY(p2);

				// draw the line
				graphicsContext.drawLine(x1, y1, x2, y2, linePaint);
			}
		}

		// paint handles
		if (includeHandles)
			paintPivotHandles(graphicsContext, chartPoints);
	}
}
