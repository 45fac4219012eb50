/*
 * Draws and hit-tests a two-point trend line on a price chart. draw applies the object's style to
 * the shared paint, updates the base-class bounds from the visible candle window, price range and
 * chart rectangle, then maps the first two chart points to screen coordinates. hitTest does not
 * call updateBounds, so it maps points with whatever bounds the base class last received.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.solnofen.fxtrade.lib.graphs.ChartPoint;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.ArrayList;

public class TrendLineRenderer extends DrawingObjectBase {
    public TrendLineRenderer(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas, DrawingObject drawingObject, int firstIndex, int visibleCount, double lowPrice, double highPrice, Rect chartRect, ArrayList<Candle> candles, boolean selected, boolean dimmed) {
        ArrayList<ChartPoint> points = drawingObject.chartPoints;
        if (points != null && points.size() > 0) {
            applyStyle(drawingObject, this.paint, dimmed);
            updateBounds(firstIndex, visibleCount, lowPrice, highPrice, chartRect, candles);
            // The line is drawn only once the object has collected its required number of points.
            // With fewer, only style and bounds are updated.
            if (points.size() >= drawingObject.numPoints) {
                ChartPoint firstPoint = points.get(0);
                ChartPoint secondPoint = points.get(1);
                canvas.drawLine(toScreenX(firstPoint), toScreenY(firstPoint), toScreenX(secondPoint), toScreenY(secondPoint), this.paint);
            }
        }
        // Handles are drawn for a selected object even when the line itself was not drawn.
        if (selected) {
            drawHandles(canvas, points);
        }
    }

    @Override
    public boolean hitTest(DrawingObject drawingObject, float x, float y) {
        ArrayList<ChartPoint> points = drawingObject.chartPoints;
        if (points.size() >= drawingObject.numPoints) {
            ChartPoint firstPoint = points.get(0);
            ChartPoint secondPoint = points.get(1);
            // A touch counts as a hit when its distance to the segment between the two screen
            // points is at most touchTolerance, inclusive.
            if (distanceToSegment(new Point(x, y), new Point(toScreenX(firstPoint), toScreenY(firstPoint)), new Point(toScreenX(secondPoint), toScreenY(secondPoint))) <= touchTolerance) {
                return true;
            }
        }
        return false;
    }
}
