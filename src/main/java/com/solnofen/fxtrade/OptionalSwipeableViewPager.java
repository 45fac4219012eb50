/*
 * A ViewPager whose touch paging can be switched off and whose scrolls all take a fixed 350 ms.
 * Swiping stays off unless the XML attribute or setSwipeable turns it on. While it is off, both
 * touch hooks return false, so the pager neither intercepts nor consumes touches, while paging
 * from code still works. Both constructors swap in FixedDurationScroller by reflection.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class OptionalSwipeableViewPager extends ViewPager {
    /**
     * False unless the XML attribute or setSwipeable sets it.
     */
    public boolean swipeable = false;

    public OptionalSwipeableViewPager(Context context) {
        super(context);
        replaceScroller();
    }

    public OptionalSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        replaceScroller();

        // read xml for any attrs
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.OptionalSwipeableViewPager, -1, 0);
        swipeable = a.getBoolean(0, false);
        a.recycle();
    }

    /**
     * Swaps ViewPager's private scroller field (mScroller) for a fixed-duration scroller by reflection. If the
     * lookup or set fails, the trace is printed and the default scroller stays.
     */
    public final void replaceScroller() {
        try {
            Class<?> viewpager = ViewPager.class;
            Field scroller = viewpager.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new FixedDurationScroller(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because of the short-circuit, super is not called at all while swiping is off.
        return this.swipeable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.swipeable && super.onTouchEvent(ev);
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    public class FixedDurationScroller extends Scroller {
        public FixedDurationScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        /**
         * Every scroll started by the pager, including a smooth setCurrentItem, runs for 350 ms.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, 350);
        }
    }
}
