/*
 * Draws a two-point chart line plus three lines from its left point toward fractions of the
 * vertical span at the right point's x, and hit-tests the same four segments. Points come from the
 * DrawingObject, are converted with toScreenX and toScreenY after updateBounds receives the
 * visible range, and handles are drawn when selected.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;

import com.solnofen.fxtrade.lib.graphs.ChartPoint;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.ArrayList;

// Retracement line - 2 point line object with extra lines from the first point at fixed fractions of the vertical distance
public class RetracementLine extends DrawingObjectBase {

	public RetracementLine(Context context) {
		super(context);
	}

	
	
	/**
	 * Ends at x2 with a y placed by ratio between y2 and y1; ratio 0 reproduces the main line.
	 */
	private void drawFractionLine( Canvas canvas, Rect r, float x1, float y1, float x2, float y2, float ratio) {
		
		// only draw if the line is not off screen to the right
		if (x1 <= r.right) {

			float dy = y1 - y2;
			// E.g. y1 = 100, y2 = 400, ratio 0.3333: dy = -300, so fy is about 300, a third of the
			// way from y2 back toward y1.
			float fy = y2 + dy * ratio;
	
			// The drawn end point is the one clipToRect returns for r, not x2 and fy themselves.
			PointF p2 = clipToRect(r, x1, y1, x2, fy);
			
			canvas.drawLine(x1, y1, p2.x, p2.y, paint);
		}
	}


	@Override
	public void draw(Canvas canvas, DrawingObject drawingObject, int firstIndex, int visibleCount, double lowPrice, double highPrice, Rect r, ArrayList<Candle> candles, boolean selected, boolean dimmed) {
		ArrayList<ChartPoint> points = drawingObject.chartPoints;
		// Nothing is styled or drawn, not even handles, when there are no points.
		if ( points == null || points.size() <= 0)
			return;

		applyStyle(drawingObject, paint, dimmed);

		// Receives the visible candle range and price bounds before any point is converted to
		// screen coordinates.
		updateBounds( firstIndex, visibleCount, lowPrice, highPrice, r, candles);

		// With fewer points than the object needs, no lines are drawn, though handles still are
		// when selected.
		if (points.size() >= drawingObject.numPoints ) {

			ChartPoint baseChartPoint = points.get(0);
			ChartPoint bottomChartPoint = points.get(1);

			// Swaps so the base is the left point; equal x values also swap.
			if ( baseChartPoint.getX() >= bottomChartPoint.getX() ) {
				ChartPoint tmp = bottomChartPoint;
				bottomChartPoint = baseChartPoint;
				baseChartPoint = tmp;
			}

			float x1 = toScreenX(baseChartPoint);
			float y1 = toScreenY(baseChartPoint);

			float x2 = toScreenX(bottomChartPoint);
			float y2 = toScreenY(bottomChartPoint);

			// when the line is beyond the right edge of visible area
			if( x2 > r.right ) {
				// draw the main line clipped to the visible area
				drawFractionLine(canvas, r, x1, y1, x2, y2, 0);
			} else {
				// draw the main line
				canvas.drawLine(x1, y1, x2, y2, paint);
			}
			// The three extra lines sit at 1/3, 1/2 and 2/3 of the span, each measured from the
			// right point's y toward the left point's y.
			drawFractionLine(canvas, r, x1, y1, x2, y2, 0.3333f);
			drawFractionLine(canvas, r, x1, y1, x2, y2, 0.5f);
			drawFractionLine(canvas, r, x1, y1, x2, y2, 0.6667f);
		}

		if ( selected)
			drawHandles( canvas, points);
	}

	@Override
	public boolean hitTest(DrawingObject drawingObject, float x, float y) {
		// Uses the points in stored order.
		ArrayList<ChartPoint> points = drawingObject.chartPoints;
		
		if (points.size() >= drawingObject.numPoints) {
			ChartPoint baseChartPoint = points.get(0);
			ChartPoint bottomChartPoint = points.get(1);
			
			Point pt = new Point(x, y);
			
			// the two end points of the retracement
			Point p1 = new Point(toScreenX(baseChartPoint), toScreenY(baseChartPoint));
			Point p2 = new Point(toScreenX(bottomChartPoint), toScreenY(bottomChartPoint));
			
			// the three ratio points of the retracement
			PointF fraction = fractionPoint( tempPoint, toScreenX(baseChartPoint), toScreenY(baseChartPoint), toScreenX(bottomChartPoint), toScreenY(bottomChartPoint), 0.3333f);
			// Each fractionPoint result is copied into its own Point before the next call reuses
			// tempPoint.
			Point pFibo1 = new Point( fraction.x, fraction.y);
			fraction = fractionPoint( tempPoint, toScreenX(baseChartPoint), toScreenY(baseChartPoint), toScreenX(bottomChartPoint), toScreenY(bottomChartPoint), 0.5f);
			Point pFibo2 = new Point( fraction.x, fraction.y);
			fraction = fractionPoint( tempPoint, toScreenX(baseChartPoint), toScreenY(baseChartPoint), toScreenX(bottomChartPoint), toScreenY(bottomChartPoint), 0.6667f);
			Point pFibo3 = new Point( fraction.x, fraction.y);

			// Segments are tested main line first; the first within touchTolerance returns true.
			float distance = distanceToSegment(pt, p1, p2); 
			if (distance <= touchTolerance) {
				return true;
			}

			distance = distanceToSegment(pt, p1, pFibo1); 
			if (distance <= touchTolerance) {
				return true;
			}

			distance = distanceToSegment(pt, p1, pFibo2); 
			if (distance <= touchTolerance) {
				return true;
			}

			distance = distanceToSegment(pt, p1, pFibo3); 
			if (distance <= touchTolerance) {
				return true;
			}
		}
		
		// Reached with fewer points than required or when no segment is within tolerance.
		return false;
	}

}
