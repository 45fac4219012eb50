package com.solnofen.fxtrade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A drawer that slides up from the bottom of its area: the first child is the handle, the second
 * the content. Open, the handle's top sits at the top offset (from the drawer's top; negative
 * when the handle is pushed above it) and the content fills the rest; closed, only the handle
 * shows at the bottom. A tap on the handle opens or closes the drawer; dragging it moves the top
 * offset, which the offset listener is told of (and which it gives the default for).
 */
public class SlidingDrawer extends ViewGroup {

    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    public interface OnDrawerAdjustListener {
        void onDrawerAdjusted();
    }

    public interface OnDrawerOffsetListener {
        void onOffsetChanged(int topOffset);

        int getDefaultOffset();
    }

    private OnDrawerOpenListener openListener;
    private OnDrawerCloseListener closeListener;
    private OnDrawerAdjustListener adjustListener;
    private OnDrawerOffsetListener offsetListener;

    private boolean opened;
    private boolean offsetSet;
    private int topOffset;
    private float downY;
    private int downTop;
    private boolean dragging;

    public SlidingDrawer(Context context) {
        super(context);
    }

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        openListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        closeListener = listener;
    }

    public void setOnDrawerAdjustListener(OnDrawerAdjustListener listener) {
        adjustListener = listener;
    }

    public void setOnDrawerOffsetListener(OnDrawerOffsetListener listener) {
        offsetListener = listener;
    }

    public View getHandle() {
        return getChildAt(0);
    }

    public View getContent() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    public boolean isOpened() {
        return opened;
    }

    public int getTopOffset() {
        return offsetSet ? topOffset : getSavedTopOffset();
    }

    /** The offset the drawer opens at: the offset listener's default, else half the height. */
    public int getSavedTopOffset() {
        return offsetListener != null ? offsetListener.getDefaultOffset() : getHeight() / 2;
    }

    public void setTopOffset(int offset) {
        topOffset = offset;
        offsetSet = true;
        updateLayout();
        if (offsetListener != null) {
            offsetListener.onOffsetChanged(offset);
        }
    }

    /** The smallest open height that counts as an open drawer: twice the handle's height. */
    public int getMinimumPosition() {
        View handle = getHandle();
        return handle == null ? 0 : 2 * handle.getHeight();
    }

    /** How far the handle's top is from the drawer's bottom. */
    public int getHeightFromBottom() {
        View handle = getHandle();
        return handle == null ? 0 : getHeight() - handle.getTop();
    }

    public void open() {
        if (!opened) {
            opened = true;
            updateLayout();
            if (openListener != null) {
                openListener.onDrawerOpened();
            }
        }
    }

    public void close() {
        if (opened) {
            opened = false;
            updateLayout();
            if (closeListener != null) {
                closeListener.onDrawerClosed();
            }
        }
    }

    public void toggle() {
        if (opened) {
            close();
        } else {
            open();
        }
    }

    /** Lays the children out again at the current state and offset. */
    public void updateLayout() {
        layoutChildren(getWidth(), getHeight());
        invalidate();
        if (adjustListener != null) {
            adjustListener.onDrawerAdjusted();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        View handle = getHandle();
        if (handle != null) {
            measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        }
        View content = getContent();
        if (content != null) {
            int handleHeight = handle == null ? 0 : handle.getMeasuredHeight();
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - handleHeight), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren(r - l, b - t);
    }

    private void layoutChildren(int width, int height) {
        View handle = getHandle();
        if (handle == null) {
            return;
        }
        int handleHeight = handle.getMeasuredHeight();
        int handleTop = opened ? getTopOffset() : height - handleHeight;
        handle.layout(0, handleTop, width, handleTop + handleHeight);
        View content = getContent();
        if (content != null) {
            int contentTop = handleTop + handleHeight;
            content.layout(0, contentTop, width, Math.max(contentTop, height));
            content.setVisibility(opened ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View handle = getHandle();
        return event.getActionMasked() == MotionEvent.ACTION_DOWN && handle != null
                && event.getY() >= handle.getTop() && event.getY() < handle.getBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View handle = getHandle();
        if (handle == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the handle is the drawer's; the rest goes to the views below.
                if (event.getY() < handle.getTop() || event.getY() >= handle.getBottom()) {
                    return false;
                }
                downY = event.getY();
                downTop = handle.getTop();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int top = downTop + (int) (event.getY() - downY);
                if (Math.abs(event.getY() - downY) > handle.getHeight() / 4f) {
                    dragging = true;
                }
                if (dragging) {
                    int handleHeight = handle.getHeight();
                    top = Math.max(-handleHeight, Math.min(top, getHeight() - handleHeight));
                    handle.layout(0, top, getWidth(), top + handleHeight);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    toggle();
                } else if (handle.getTop() < getHeight() - handle.getHeight()) {
                    topOffset = handle.getTop();
                    offsetSet = true;
                    if (offsetListener != null) {
                        offsetListener.onOffsetChanged(topOffset);
                    }
                    if (opened) {
                        updateLayout();
                    } else {
                        open();
                    }
                } else {
                    close();
                }
                return true;
            default:
                return false;
        }
    }
}
