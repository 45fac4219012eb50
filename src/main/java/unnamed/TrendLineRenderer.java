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
    public void draw(Canvas canvas, DrawingObject drawingObject, int i, int i2, double d, double d2, Rect rect, ArrayList<Candle> arrayList, boolean z, boolean z2) {
        ArrayList<ChartPoint> arrayList2 = drawingObject.chartPoints;
        if (arrayList2 != null && arrayList2.size() > 0) {
            applyStyle(drawingObject, this.paint, z2);
            updateBounds(i, i2, d, d2, rect, arrayList);
            if (arrayList2.size() >= drawingObject.numPoints) {
                ChartPoint chartPoint = arrayList2.get(0);
                ChartPoint chartPoint2 = arrayList2.get(1);
                canvas.drawLine(toScreenX(chartPoint), toScreenY(chartPoint), toScreenX(chartPoint2), toScreenY(chartPoint2), this.paint);
            }
        }
        if (z) {
            drawHandles(canvas, arrayList2);
        }
    }

    @Override
    public boolean hitTest(DrawingObject drawingObject, float f, float f2) {
        ArrayList<ChartPoint> arrayList = drawingObject.chartPoints;
        if (arrayList.size() >= drawingObject.numPoints) {
            ChartPoint chartPoint = arrayList.get(0);
            ChartPoint chartPoint2 = arrayList.get(1);
            if (distanceToSegment(new Point(f, f2), new Point(toScreenX(chartPoint), toScreenY(chartPoint)), new Point(toScreenX(chartPoint2), toScreenY(chartPoint2))) <= touchTolerance) {
                return true;
            }
        }
        return false;
    }
}
