/*
 * Draws five horizontal pivot levels between two chart points, derived from one candle's high, low
 * and close. Paint resolves a colour for each level from the object's style config and sets up
 * conversions. It refreshes the levels through updateLines until they are persisted, and draws
 * them only once the object has all its points. Handles sit on the middle level at each point's
 * time. Both drawPivotLine overloads share one paint, recoloured for every line.
 */
package com.solnofen.fxtrade.lib.graphs.painters;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solnofen.fxtrade.lib.CandleD;
import com.solnofen.fxtrade.lib.graphs.ChartPoint;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;
import com.solnofen.fxtrade.lib.graphs.StyleConfig;
import com.solnofen.fxtrade.lib.graphs.objects.PivotPointLines;

import java.util.ArrayList;

public class PivotPointLinePainter extends DrawingPainter {
    /**
     * Colours by level: index 2 is the middle line, 0 the top, 1 the third, 3 the first and 4 the
     * bottom, matching the draw calls in Paint.
     */
    public static final int[] defaultPivotColour = new int[]{
            Color.RED,
            Color.BLUE,
            Color.DKGRAY,
            Color.YELLOW,
            Color.GREEN
    };

    private final Paint linePaint;

    public PivotPointLinePainter() {

        linePaint = new Paint();
        linePaint.setDither(true);

        linePaint.setARGB(255, 255, 255, 255);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.MITER);
        linePaint.setStrokeCap(Paint.Cap.BUTT);
        linePaint.setStrokeWidth(1);
    }

    @Override
    public void Paint(Canvas canvas, DrawingObject drawingObj, int firstBar, int numBar, double lowY,
            double highY, Rect drawRect, ArrayList<CandleD> bars, boolean paintHandles) {
        ArrayList<ChartPoint> chartPoints = drawingObj.chartPoints;

        if (chartPoints == null || chartPoints.size() <= 0) {
            return;
        }

        int pivotColour[];
        StyleConfig styles[] = drawingObj.styleConfig;
        if (styles == null || styles.length == 0) {
            pivotColour = defaultPivotColour;
        } else {
            // Each style entry replaces the default at the same index; a null entry keeps the
            // default colour.
            pivotColour = new int[styles.length];
            for (int i = 0; i < pivotColour.length; ++i) {
                int colour;
                if (styles[i] == null) {
                    colour = defaultPivotColour[i];
                } else {
                    colour = styles[i].colour;
                }
                pivotColour[i] = colour;
            }
        }

        setupConversions(firstBar, numBar, lowY, highY, drawRect, bars);
        // Assumes the drawing object is a PivotPointLines; any other kind fails here with a
        // ClassCastException.
        PivotPointLines pivotLines = (PivotPointLines) drawingObj;

        ChartPoint point1 = chartPoints.get(0);
        // While linesPersisted is false, each paint computes the lines from the candle at the first
        // point's time.
        if (!pivotLines.linesPersisted) { // pivot point not persisted yet
            int index = findIndexForTime(point1.x);
            CandleD pivotCandle = bars.get(index);
            pivotLines.updateLines(pivotCandle.high(), pivotCandle.low(), pivotCandle.close());
        }
        float pivotY = getY(pivotLines.middleLine);
        // The levels appear only once the object has its full point count. Until then, only the
        // handles are drawn, and only if requested.
        if (chartPoints.size() >= drawingObj.numPoints) {
            ChartPoint point2 = chartPoints.get(1);
            ChartPoint left = null;
            ChartPoint right = null;
            // Points may be placed in either order; ordering them by x keeps startX on the left
            // and stopX on the right.
            if (point1.x < point2.x) {
                left = point1;
                right = point2;
            } else {
                left = point2;
                right = point1;
            }

            float startX = getX(left);
            // A span starting past the right edge is skipped, and one running past it is clipped
            // to the edge.
            if (startX < drawRect.right) {
                float stopX = Math.min(getX(right), drawRect.right);

                drawPivotLine(canvas, startX, stopX, pivotY, pivotColour[2]);
                drawPivotLine(canvas, startX, stopX, pivotLines.topLine, pivotColour[0]);
                drawPivotLine(canvas, startX, stopX, pivotLines.thirdLine, pivotColour[1]);
                drawPivotLine(canvas, startX, stopX, pivotLines.firstLine, pivotColour[3]);
                drawPivotLine(canvas, startX, stopX, pivotLines.bottomLine, pivotColour[4]);
            }
        }

        if (paintHandles) {
            ArrayList<ChartPoint> pivotPoints = new ArrayList<ChartPoint>();
            // Handles sit on the middle level at each point's x. The second handle exists only
            // once a second point has been placed.
            pivotPoints.add(new ChartPoint(point1.x, pivotLines.middleLine));
            if (chartPoints.size() > 1) {
                pivotPoints.add(new ChartPoint(chartPoints.get(1).x, pivotLines.middleLine));
            }
            paintPivotHandles(canvas, pivotPoints);
        }
    }

    /**
     * Takes a price and converts it with getY. The float overload below takes a pixel y directly,
     * which is why the already converted pivotY goes there.
     */
    private void drawPivotLine(Canvas canvas, float x1, float x2, double value, int pivotColour) {
        drawPivotLine(canvas, x1, x2, getY(value), pivotColour);
    }

    private void drawPivotLine(Canvas canvas, float x1, float x2, float y, int pivotColour) {
        // The paint is shared and recoloured on every call, so each line sets its own colour just
        // before drawing.
        linePaint.setColor(pivotColour);
        canvas.drawLine(x1, y, x2, y, linePaint);
    }
}
