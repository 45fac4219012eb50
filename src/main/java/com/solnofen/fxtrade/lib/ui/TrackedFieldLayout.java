/*
 * Lays out children like a LinearLayout while tracking its own position in the window and telling
 * a single PositionListener when that position may have moved. onMeasure detects a move by
 * comparing the window location with a cached copy, while onLayout notifies whenever its changed
 * flag is set. When watchGlobalLayout is true, setOnPositionListener also registers a global
 * layout listener on the observer of the nested EditText, so watchGlobalLayout must be set before
 * the listener for that hook to be added.
 */
package com.solnofen.fxtrade.lib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solnofen.fxtrade.lib.R;

/**
 * A LinearLayout that is capable of notifying a listener about changes of its
 * on-screen location.
 */
public class TrackedFieldLayout extends LinearLayout {

    public EditText editText;
    public boolean watchGlobalLayout;
    
    /**
     * Starts at -1, -1 so that the first updateLocation call reports a change for any real
     * position; only updateLocation writes it.
     */
    public int[] lastLocation = { -1, -1 };
    /**
     * Reused buffer filled by getLocationInWindow, so no array is allocated on each measure pass.
     */
    public int[] currentLocation = new int[2];
    
    public PositionListener positionListener;
    

    /**
     * Interface for notifications of actual position changes in a view, above 
     * and beyond (ie AFTER) the layout requests. Implementors of this interface
     * will be notified if the TrackedFieldLayout has moved to a new screen
     * position.
     */
    public static interface PositionListener {
        public void onPositionChanged();
    }


    @Override
    public void onLayout(final boolean changed,
                         final int left,
                         final int top,
                         final int right,
                         final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The changed flag is enough to notify here, so the listener can be called without the
        // cached location being refreshed.
        if (changed) {
            notifyPositionListener();
        }
    }


    @Override
    public void onMeasure(final int widthSpec,final int heightSpec) {
        super.onMeasure(widthSpec,heightSpec);

        // Notifies only when the window location differs from the cached one, so repeated measure
        // passes at the same position stay silent.
        if (updateLocation()) {
            notifyPositionListener();
        }
    }

    
    public final boolean updateLocation() {
        getLocationInWindow(currentLocation);

        // check if the cached location values are different from the current values:
        if (currentLocation[0] != lastLocation[0] || 
            currentLocation[1] != lastLocation[1]) {
            
            // Cache the new location so that the same position is not reported twice.
            lastLocation[0] = currentLocation[0];
            lastLocation[1] = currentLocation[1];

            return true;
        }

        return false;
    }
    
    

    /**
     * Only affects later setOnPositionListener and clearPositionListener calls; a listener already
     * registered on the observer stays registered.
     */
    public void setWatchGlobalLayout(final boolean watch) {
        watchGlobalLayout = watch;
    }


    public final void readAttributes(Context context,AttributeSet attrs) {
        // The attribute defaults to false, and the TypedArray is recycled right after reading so
        // it goes back to the framework.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TrackedFieldLayout);
        watchGlobalLayout = attributes.getBoolean(R.styleable.TrackedFieldLayout_watchGlobalLayout, false);
        attributes.recycle();
    }
    
    
    public final void notifyPositionListener() {
        if (positionListener != null) {
            positionListener.onPositionChanged();
        }
    }


    /**
     * Recursively search the view hierarchy rooted at the given layout for the
     * first child that is an instance of EditText.
     */
    public final EditText findEditText(final ViewGroup parentLayout) {
        // Depth-first search in child order: a nested group is searched fully before the next
        // sibling, and null means there is no EditText anywhere below.
        final int kidCount = parentLayout.getChildCount();
        View child;
        ViewGroup layout;
        EditText field;
        for (int i = 0; i<kidCount; i++) {
            child = parentLayout.getChildAt(i);
            if (child instanceof EditText) {
                return ((EditText)child);
            } else if (child instanceof ViewGroup) {
                layout = (ViewGroup)child;
                field = findEditText(layout);
                if (field != null) {
                    return field;
                }
            }
        }

        return null;
    }
    
    
    public void clearPositionListener() {
        positionListener = null;

        // Removes the same listener instance that setOnPositionListener added; if
        // watchGlobalLayout was turned off in between, the global listener stays attached.
        if (watchGlobalLayout) {
            final ViewTreeObserver observer = getField().getViewTreeObserver();
            if (!observer.isAlive()) {
                return;
            }
            observer.removeOnGlobalLayoutListener(globalLayoutListener);
        }
    }


    public EditText getField() {
        // Found on first use and cached; a null result is searched again on the next call.
        if (editText == null) {
            editText = findEditText(this);
        }
        return editText;
    }


    public final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
        new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Checks that this layout's own observer is alive before updating the cached
                // location and notifying.
                if (getViewTreeObserver().isAlive()) {
                    if (isLocationChanged(TrackedFieldLayout.this)) {
                        notifyLayoutChanged(TrackedFieldLayout.this);
                    }
                }
            }
        };


    public static boolean isLocationChanged(
            TrackedFieldLayout fieldLayout) {
        return fieldLayout.updateLocation();
    }


    public static void notifyLayoutChanged(TrackedFieldLayout fieldLayout) {
        fieldLayout.notifyPositionListener();
    }


    public void setOnPositionListener(final PositionListener listener) {
        positionListener = listener;

        if (watchGlobalLayout) {
            final ViewTreeObserver observer = getField().getViewTreeObserver();
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(globalLayoutListener);
            }
        }
    }
    
    
    /**
     * Reads no attributes, so watchGlobalLayout stays false until setWatchGlobalLayout is called.
     */
    public TrackedFieldLayout(final Context context) {
        super(context);
    }


    public TrackedFieldLayout(final Context context,
                              final AttributeSet attrs,
                              final int styleId) {
        super(context, attrs, styleId);
        readAttributes(context, attrs);
    }


    public TrackedFieldLayout(final Context context,final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }
}
