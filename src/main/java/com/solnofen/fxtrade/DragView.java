package com.solnofen.fxtrade;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The picture of a cell that follows the finger while DragController drags it. It is shown on
 * top of the host fragment's layout (the drag layer) and keeps the finger at the same place on
 * the picture as where the cell was touched.
 */
public class DragView extends View {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int registrationX;
    private final int registrationY;
    private final Rect source;
    private final float scale;
    private final Fragment host;
    private Point visualizeOffset;
    private Rect dragRegion;

    /**
     * registrationX/Y: where the finger is on the picture; left, top, width, height: the part of
     * the bitmap shown; scale: how big the picture is drawn.
     */
    public DragView(Activity activity, Bitmap bitmap, int registrationX, int registrationY, int left, int top,
            int width, int height, float scale, Fragment host) {
        super(activity);
        this.bitmap = bitmap;
        this.registrationX = registrationX;
        this.registrationY = registrationY;
        this.source = new Rect(left, top, left + width, top + height);
        this.scale = scale;
        this.host = host;
    }

    public void setDragVisualizeOffset(Point offset) {
        this.visualizeOffset = offset;
    }

    public Point getDragVisualizeOffset() {
        return visualizeOffset;
    }

    public void setDragRegion(Rect region) {
        this.dragRegion = region;
    }

    public Rect getDragRegion() {
        return dragRegion;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) (source.width() * scale), (int) (source.height() * scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, source, new Rect(0, 0, source.width(), source.height()), paint);
        canvas.restore();
    }

    /** Adds the picture on top of the host's layout with the finger at (touchX, touchY). */
    public void show(int touchX, int touchY) {
        View root = host.getView();
        if (root instanceof ViewGroup) {
            ((ViewGroup) root).addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        move(touchX, touchY);
    }

    /** Moves the picture so that the finger stays on the same point of it. */
    public void move(int touchX, int touchY) {
        setTranslationX(touchX - registrationX * scale);
        setTranslationY(touchY - registrationY * scale);
    }

    public void remove() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
