package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.solnofen.fxtrade.lib.graphs.ChartPoint;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;
import com.solnofen.fxtrade.lib.graphs.StyleConfig;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.ArrayList;

/**
 * Base of the chart's drawing-object renderers (trend line, pitchfork, retracement lines).
 * CandlesGraphView calls draw with the visible window (first candle index, number of visible
 * candles, lowest and highest price, the chart rectangle and the candles); updateBounds keeps
 * that window so a chart point (time in ms, price) maps to a pixel, and hitTest uses the mapping
 * of the last draw.
 */
public abstract class DrawingObjectBase {

    /** A point on screen, in pixels. */
    public static class Point {
        public final float x;
        public final float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    private static final float HANDLE_RADIUS_DP = 5f;
    private static final float TOUCH_TOLERANCE_DP = 12f;

    protected final Context context;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final PointF tempPoint = new PointF();
    /** How far, in pixels, a touch may be from a line and still select it. */
    protected final float touchTolerance;
    private final float density;

    private int firstIndex;
    private float xIncrement;
    private float left;
    private float top;
    private double maxPrice;
    private double yFactor = 1.0;
    private ArrayList<Candle> candles = new ArrayList<>();

    public DrawingObjectBase(Context context) {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        this.touchTolerance = TOUCH_TOLERANCE_DP * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f * density);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(2f * density);
        handlePaint.setColor(Color.WHITE);
    }

    public abstract void draw(Canvas canvas, DrawingObject drawingObject, int firstIndex, int visibleCount,
            double lowPrice, double highPrice, Rect chartRect, ArrayList<Candle> candles, boolean selected,
            boolean dimmed);

    public abstract boolean hitTest(DrawingObject drawingObject, float x, float y);

    /** Colour, width and line style of the object's first style; a dimmed object is half transparent. */
    protected void applyStyle(DrawingObject drawingObject, Paint target, boolean dimmed) {
        StyleConfig style = drawingObject.styleConfig != null && drawingObject.styleConfig.length > 0
                ? drawingObject.styleConfig[0] : new StyleConfig();
        int colour = style.colour == 0 ? Color.WHITE : style.colour;
        target.setColor(colour);
        if (dimmed) {
            target.setAlpha(Color.alpha(colour) / 2);
        }
        target.setStrokeWidth(Math.max(1, style.lineWidth) * density);
        float unit = target.getStrokeWidth();
        switch (style.lineStyle == null ? StyleConfig.LineStyle.SOLID : style.lineStyle) {
            case DASH:
                target.setPathEffect(new DashPathEffect(new float[]{4 * unit, 2 * unit}, 0));
                break;
            case DOT:
                target.setPathEffect(new DashPathEffect(new float[]{unit, 2 * unit}, 0));
                break;
            case DASHDOT:
                target.setPathEffect(new DashPathEffect(new float[]{4 * unit, 2 * unit, unit, 2 * unit}, 0));
                break;
            case DASHDOTDOT:
                target.setPathEffect(new DashPathEffect(
                        new float[]{4 * unit, 2 * unit, unit, 2 * unit, unit, 2 * unit}, 0));
                break;
            default:
                target.setPathEffect(null);
        }
    }

    /**
     * Keeps the visible window: visibleCount + 1 slots across the rectangle, the price range over
     * its height, as the candle chart lays out its candles.
     */
    protected void updateBounds(int firstIndex, int visibleCount, double lowPrice, double highPrice,
            Rect chartRect, ArrayList<Candle> candles) {
        this.firstIndex = firstIndex;
        this.xIncrement = (float) chartRect.width() / (float) (visibleCount + 1);
        this.left = chartRect.left;
        this.top = chartRect.top;
        this.maxPrice = highPrice;
        double range = highPrice - lowPrice;
        this.yFactor = range != 0.0 ? chartRect.height() / range : 1.0;
        this.candles = candles != null ? candles : new ArrayList<Candle>();
    }

    /** The x of the last candle whose time is not after the point's time (-1 before all). */
    protected float toScreenX(ChartPoint point) {
        int i = candles.size() - 1;
        while (i >= 0 && candles.get(i).getDate().getTime() > point.x) {
            i--;
        }
        return left + (i + 1 - firstIndex) * xIncrement;
    }

    protected float toScreenY(ChartPoint point) {
        return (float) ((maxPrice - point.y) * yFactor) + top;
    }

    /** A circle on each of the object's points, for a selected object. */
    protected void drawHandles(Canvas canvas, ArrayList<ChartPoint> points) {
        if (points == null) {
            return;
        }
        for (ChartPoint point : points) {
            canvas.drawCircle(toScreenX(point), toScreenY(point), HANDLE_RADIUS_DP * density, handlePaint);
        }
    }

    /** The point at ratio of the way from (x1, y1) to (x2, y2), written into out. */
    protected PointF fractionPoint(PointF out, float x1, float y1, float x2, float y2, float ratio) {
        out.set(x1 + (x2 - x1) * ratio, y1 + (y2 - y1) * ratio);
        return out;
    }

    /**
     * Where the segment from (x1, y1) towards (x2, y2) leaves the rectangle on the right; the end
     * point itself when it lies inside.
     */
    protected PointF clipToRect(Rect rect, float x1, float y1, float x2, float y2) {
        if (x2 <= rect.right || x2 == x1) {
            return new PointF(x2, y2);
        }
        float y = y1 + (y2 - y1) * (rect.right - x1) / (x2 - x1);
        return new PointF(rect.right, y);
    }

    /** Distance from p to the segment a-b. */
    public static float distanceToSegment(Point p, Point a, Point b) {
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        float lengthSquared = dx * dx + dy * dy;
        float t = lengthSquared == 0f ? 0f : ((p.x - a.x) * dx + (p.y - a.y) * dy) / lengthSquared;
        t = Math.max(0f, Math.min(1f, t));
        float cx = a.x + t * dx - p.x;
        float cy = a.y + t * dy - p.y;
        return (float) Math.sqrt(cx * cx + cy * cy);
    }
}
