/*
 * A relative layout that tells an optional listener about each touch event reaching its own
 * onTouchEvent, then declines the event. Only touches that no child consumes arrive here.
 */
package com.microblink.blinkcard.fragment.overlay.reticle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TouchInterceptRelativeLayout extends RelativeLayout {
    public TouchListener touchListener;

    public TouchInterceptRelativeLayout(@NonNull Context context) {
        super(context);
    }

    public TouchInterceptRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch();
        }
        // Returning false declines the gesture, so after an ACTION_DOWN the later events of that
        // gesture are not sent to this view.
        return false;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface TouchListener {
        void onTouch();
    }
}
