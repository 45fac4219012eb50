/*
 * Draws and hit-tests a three-point pitchfork. The first point anchors a median line through the
 * midpoint of the second and third points. A segment joins the second and third points, and two
 * lines parallel to the median start from those points. The median and both parallels run to the
 * canvas edge. draw stores the canvas size in fields that hitTest reads to rebuild the same lines,
 * so hitTest matches the drawing only after a draw has stored them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.solnofen.fxtrade.lib.graphs.ChartPoint;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.ArrayList;

/**
 * Pitchfork Tool 
 *
 */
public class PitchforkRenderer extends DrawingObjectBase {
	
	/**
	 * Both stay 0 until draw reaches one of its line-drawing branches.
	 */
	public int canvasWidth;
	public int canvasHeight;
	

	public PitchforkRenderer(Context context) {
		super(context);
	}

	@Override
	public void draw(Canvas canvas, DrawingObject object, int startIndex, int visibleCount, double lowPrice,
			double highPrice, Rect chartRect, ArrayList<Candle> candles, boolean isSelected, boolean dimmed) {
		
		// With no points nothing is drawn, not even handles when the object is selected.
		if (object.chartPoints == null || object.chartPoints.size() <= 0)
			return;
		
		// Use the drawing color for default to draw the lines
        applyStyle(object, paint, dimmed);
		// The bounds are updated from the visible range before any point is converted to screen
		// coordinates.
		updateBounds(startIndex, visibleCount, lowPrice, highPrice, chartRect, candles);
		
		//check if drawing number of points match.
		if((object.chartPoints.size()) >= object.numPoints) {
			
			// Three points are read, so this branch needs the list to hold at least three.
			ChartPoint cp1 = object.chartPoints.get(0);
			ChartPoint cp2 = object.chartPoints.get(1);
			ChartPoint cp3 = object.chartPoints.get(2);
			
			float x1 = toScreenX(cp1);
			float y1 = toScreenY(cp1);
			float x2 = toScreenX(cp2);
			float y2 = toScreenY(cp2);
			float x3 = toScreenX(cp3);
			float y3 = toScreenY(cp3);
			
			// For points (100,200), (200,100) and (200,300), the midpoint is (200,200) and the
			// slope is 0.
			float xmid = (x2 + x3) / 2.0f;
			float ymid = (y2 + y3) / 2.0f;
			
			float slope = 0;
			float x4 = 0.0f;
			float y4 = 0.0f;
			float x5 = 0.0f;
			float y5 = 0.0f;
			float x6 = 0.0f;
			float y6 = 0.0f;
			
			// Equal x values would divide by zero, so that case goes to the vertical branch.
			if(xmid != x1) {
				slope = (ymid - y1) / (xmid - x1);
				
				// With x1=100 and xmid=200, x4 becomes the canvas width; all three extended lines
				// share that x and the median slope.
				if((x1 < x2 || x1 < x3) && (x1 <= xmid)) {
					//if point 1 lies left of the handle midpoint
					x4 = canvas.getWidth();	//use all the way to the right
				}
				else {
					x4 = 0.0f; //use all the way to the left
				}
				
				// With a width of 800 and the example above, y4=200, y5=100 and y6=300, which
				// gives three horizontal lines.
				y4 = ymid + (x4 - xmid) * slope;
				y5 = y2 + (x4 - x2) * slope;
				x5 = x4;

				y6 = y3 + (x4 - x3) * slope;
				x6 = x4;
				
				canvas.drawLine(x2, y2, x3, y3, paint);
				canvas.drawLine(x2, y2, x5, y5, paint);
				canvas.drawLine(x1, y1, x4, y4, paint);
				canvas.drawLine(x3, y3, x6, y6, paint);
				
				// Recorded so that hitTest can rebuild the same extended lines without a canvas.
				canvasHeight = canvas.getHeight();
				canvasWidth = canvas.getWidth();

			} else {
				// vertical line
				y4 = ymid;
				// The lines run to the bottom edge when the midpoint is below the anchor and to
				// the top edge when it is above; if they are equal, y4 stays at ymid.
				if(ymid > y1) {
					y4 = canvas.getHeight();
				} else if(ymid < y1) {
					y4 = 0.0f;
				}
				
				x4 = x1;
				
				x5 = x2;
				y5 = y4;
				
				x6 = x3;
				y6 = y4;	
				
				canvas.drawLine(x2, y2, x3, y3, paint);
				canvas.drawLine(x2, y2, x5, y5, paint);
				canvas.drawLine(x1, y1, x4, y4, paint);
				canvas.drawLine(x3, y3, x6, y6, paint);
				
				canvasHeight = canvas.getHeight();
				canvasWidth = canvas.getWidth();
			}
		}
		
		// Handles are drawn whenever the object is selected, even if it has fewer points than
		// numPoints.
		if(isSelected)
			
			drawHandles(canvas, object.chartPoints);
			
	}
	
	@Override
	public boolean hitTest(DrawingObject object, float x, float y) {
		
		boolean isTouched = false;
		float x4 = 0.0f;
		float y4 = 0.0f;
		float x5 = 0.0f;
		float y5 = 0.0f;
		float x6 = 0.0f;
		float y6 = 0.0f;
		
		// Objects with fewer points than numPoints are never touched.
		if((object.chartPoints.size()) >= object.numPoints) {
			
			
			ChartPoint cp1 = object.chartPoints.get(0);
			ChartPoint cp2 = object.chartPoints.get(1);
			ChartPoint cp3 = object.chartPoints.get(2);
			
			float x1 = toScreenX(cp1);
			float y1 = toScreenY(cp1);
			float x2 = toScreenX(cp2);
			float y2 = toScreenY(cp2);
			float x3 = toScreenX(cp3);
			float y3 = toScreenY(cp3);
			
			Point touchPoint = new Point(x, y);
			Point secondPoint = new Point(x2, y2);
			Point thirdPoint = new Point(x3, y3);
			
			float xmid = (x2 + x3) / 2.0f;
			float ymid = (y2 + y3) / 2.0f;
			
			float slope = 0;
			
			if(xmid != x1) {
				slope = (ymid - y1) / (xmid - x1);
				
				// Uses the stored canvasWidth; before the first draw it is 0, so the lines then
				// end at x=0.
				if((x1 < x2 || x1 < x3) && (x1 <= xmid)) {
					//if point 1 lies left of the handle midpoint
					x4 = canvasWidth; //use all the way to the right
				}
				else {
					x4 = 0.0f;	//use all the way to the left
				}
				
				y4 = ymid + (x4 - xmid) * slope;
				y5 = y2 + (x4 - x2) * slope;
				x5 = x4;
				
				y6 = y3 + (x4 - x3) * slope;
				x6 = x4;
			} else {
				// vertical line
				y4 = ymid;
				if(ymid > y1) {
					// Uses the stored canvasHeight, which is 0 before any draw.
					y4 = canvasHeight;
				} else if(ymid < y1) {
					y4 = 0.0f;
				}
				
				x4 = x1;
				
				x5 = x2;
				y5 = y4;
				
				x6 = x3;
				y6 = y4;				
			}
			
			// Tests the handle segment, then the median, then the parallel through the second
			// point, then the one through the third, and stops at the first one within
			// touchTolerance.
			double distance_center = DrawingObjectBase.distanceToSegment(touchPoint, secondPoint, thirdPoint);
			double distance_parallelLine = 0f;
			
			if((distance_center <= touchTolerance))
			{
				isTouched = true;
			} else {
				
				//center line
				distance_parallelLine = DrawingObjectBase.distanceToSegment(touchPoint, new Point(x1, y1), new Point(x4, y4));
				if(distance_parallelLine <= touchTolerance)
					 isTouched = true;
				
				//parallel line through point 2
				else {
					distance_parallelLine = DrawingObjectBase.distanceToSegment(touchPoint, new Point(x2, y2), new Point(x5, y5));
					if(distance_parallelLine <= touchTolerance)
						isTouched = true;
					else {
						//parallel line through point 3
						distance_parallelLine = DrawingObjectBase.distanceToSegment(touchPoint, new Point(x3, y3), new Point(x6, y6));
						if(distance_parallelLine <= touchTolerance)
							isTouched = true;
					}
				}
			}

		}
		return isTouched;
	}

}
