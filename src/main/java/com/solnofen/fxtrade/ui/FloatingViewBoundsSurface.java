package com.solnofen.fxtrade.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.FieldBoundsDelegate;

/**
 * The layer over the screen in which a tracked input field floats, within the bounds its delegate
 * gives.
 */
public class FloatingViewBoundsSurface extends FrameLayout {
    private FieldBoundsDelegate boundsDelegate;

    public FloatingViewBoundsSurface(Context context) {
        super(context);
    }

    public FloatingViewBoundsSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBoundsDelegate(FieldBoundsDelegate boundsDelegate) {
        this.boundsDelegate = boundsDelegate;
    }

    public FieldBoundsDelegate getBoundsDelegate() {
        return boundsDelegate;
    }
}
