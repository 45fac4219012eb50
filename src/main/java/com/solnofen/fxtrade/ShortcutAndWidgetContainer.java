package com.solnofen.fxtrade;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The children layer of a CellLayout: lays each child out at its cell (CellLayout.LayoutParams)
 * and scales the other cells away while one cell grows to the whole grid.
 */
public class ShortcutAndWidgetContainer extends ViewGroup {
    public final CellLayout cellLayout;

    public ShortcutAndWidgetContainer(Context context, CellLayout cellLayout) {
        super(context);
        this.cellLayout = cellLayout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            cellLayout.setupLayoutParams(lp);
            child.measure(MeasureSpec.makeMeasureSpec(lp.getCellWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.getCellHeight(), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            int left = lp.getOffsetX();
            int top = lp.getOffsetY();
            child.layout(left, top, left + lp.getCellWidth(), top + lp.getCellHeight());
        }
    }

    /**
     * While the cell at (cellX, cellY) expands, every other cell fades and scales out (and back in
     * when it shrinks), starting from the given fraction of the animation.
     */
    public void animateCell(int cellX, int cellY, float scaleX, float scaleY, boolean expanding, int duration,
            float fraction, Activity activity) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            if (lp.cellX == cellX && lp.cellY == cellY) {
                continue;
            }
            final float target = expanding ? 0f : 1f;
            final long remaining = (long) (duration * Math.max(0f, Math.min(1f, fraction)));
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    child.animate().alpha(target).scaleX(target == 0f ? 0f : 1f).scaleY(target == 0f ? 0f : 1f)
                            .setDuration(remaining).start();
                }
            });
        }
    }
}
