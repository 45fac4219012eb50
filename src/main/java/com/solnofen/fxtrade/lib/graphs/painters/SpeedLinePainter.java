/*
 * Draws a speed-line fan from a drawing object's first two chart points. The points are ordered
 * left to right and mapped to screen coordinates. A base line and three rays then start at the
 * left point, each aimed at the right point's x with a y one third, half or two thirds of the way
 * back toward the left point's y. Handles are drawn whenever any points exist.
 */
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
 * Paints a speed line.  Requires 2 points.
 */
public class SpeedLinePainter extends DrawingPainter {
	
	private final Paint linePaint = new Paint();
	
	public SpeedLinePainter(){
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
		
		// Runs before every getX or getY call below.
		setupConversions(entry, endEntry, high, low, graphRect, candleSticks);
		
		// need at least two to draw a line
		if( chartPoints.size() >= drawingObject.numPoints ){
			
			ChartPoint p1 = chartPoints.get(0);
			ChartPoint p2 = chartPoints.get(1);
			
			// order the base line from left to right
			ChartPoint leftPoint, rightPoint;
			
			// Equal x values fall to the else branch, so the second point becomes the left one.
			if( p1.x < p2.x ){
				leftPoint = p1;
				rightPoint = p2;
			}
			else {
				leftPoint = p2;
				rightPoint = p1;
			}
			
			float x1 = getX(leftPoint);
			float y1 = getY(leftPoint);
			float x2 = getX(rightPoint); 
			float y2 = getY(rightPoint);
			
			// draw the main line
			if( x2 > graphRect.right ){
				// When the right point lies beyond the graph's right edge, the base line becomes a
				// ray with ratio 0, aimed straight at that point.
				drawRetracement(graphicsContext, graphRect, x1, y1, x2, y2, 0);
			}
			else {
				graphicsContext.drawLine(x1, y1, x2, y2, linePaint);
			}
			
			// retrace line - starting from the leftLine down
			drawRetracement(graphicsContext, graphRect, x1, y1, x2, y2, 0.3333f);
			drawRetracement(graphicsContext, graphRect, x1, y1, x2, y2, 0.5f);
			drawRetracement(graphicsContext, graphRect, x1, y1, x2, y2, 0.6667f);
		}

		// paint handles
		if( includeHandles )
			paintPivotHandles(graphicsContext, chartPoints);
	}
	
	private void drawRetracement( Canvas graphicsContext, Rect graphRect,
			float baseX1, float baseY1, float baseX2, float baseY2, float retraceRatio ){
		
		// Nothing is drawn when the ray's start lies right of the graph.
		if( baseX1 > graphRect.right )
			return;
		
		// Example: y1 = 100, y2 = 400 and ratio 0.5 give yLeft = 400 + (100 - 400) * 0.5 = 250;
		// ratio 0 gives y2 itself.
		float yLeft = baseY2 + (baseY1 - baseY2) * retraceRatio;
		PointF rayPoint = rayToYAxis( graphRect, baseX1, baseY1, baseX2, yLeft );
		graphicsContext.drawLine(baseX1, baseY1, rayPoint.x, rayPoint.y, linePaint);
	}
}
