/*
 * Draws a vertical line at the screen x of a drawing object's first chart point, spanning the
 * graph rectangle from top to bottom, with one handle two thirds of the way down.
 * closestChartPoint measures a touch against that handle spot using the inherited yOffset and
 * yHeight.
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
 * Paints a vertical line.
 */
public class VerticalLinePainter extends DrawingPainter {

	private final Paint linePaint = new Paint();

	public VerticalLinePainter(){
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
		
		if( chartPoints == null || !( chartPoints.size() > 0 ) )
			return;
		
		updatePaintColour(drawingObject, linePaint);
		
		setupConversions(entry, endEntry, high, low, graphRect, candleSticks);

		
		// draw a single point vertical line across the whole graph
		ChartPoint p1 = chartPoints.get(0);

		float x = getX(p1);
		
		graphicsContext.drawLine(x, graphRect.top, x, graphRect.bottom, linePaint);
		
		
		// bottom - height / 3 equals top plus two thirds of the height; for example, top 0 and
		// bottom 300 put the handle at y 200.
		if( includeHandles )
			paintPivotHandle(graphicsContext, x, graphRect.bottom - (graphRect.height() / 3.0f));
	}
	
	/**
	 * The single handle sits two thirds of the way down the graph.
	 */
	@Override
	public ChartPointInfo closestChartPoint(
			DrawingObject drawingObject, float x, float y) {
		
		// Stays null when there are no points, so callers get no match.
		ChartPointInfo cpi = null;
		ArrayList<ChartPoint> chartPoints = drawingObject.chartPoints;
		
		if( chartPoints != null && !chartPoints.isEmpty() ){
			ChartPoint cp = chartPoints.get(0);
			// Distance is taken to the handle spot, not to the line, so a touch on the line far
			// above or below it scores a large distance.
			float distance = distanceBetween(x,y, getX(cp), yOffset + ((yHeight * 2) / 3));
			cpi = new ChartPointInfo(cp, 0, distance);
		}
		
		return cpi;
	}
	
}
