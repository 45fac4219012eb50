/*
 * Abstract layout that flips between a first and a second panel on a horizontal swipe, leaving the
 * animation to subclasses through animatePanel. Both onInterceptTouchEvent and onTouchEvent feed
 * handleTouch, which records X on press and judges the swipe on release. panelOpen being true
 * means the first panel is showing.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public abstract class SwipePanelRelativeLayout extends RelativeLayout {

    public float touchDownX;
    public float lastTouchX;
    public boolean panelOpen = true;
    public boolean swipeEnabled = true;

    public SwipePanelRelativeLayout(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public void showFirstPanel() {
        panelOpen = true;
        animatePanel(false);
    }

    public void showSecondPanel() {
        panelOpen = false;
        animatePanel(true);
    }

    public void togglePanel() {
        if (panelOpen)
            showSecondPanel();
        else
            showFirstPanel();
    }

    public abstract void animatePanel(boolean isInCreate);

    public final boolean handleTouch(MotionEvent ev, boolean isInterception) {
        boolean rv = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                // Claiming the press only in onTouchEvent lets children receive it first, while
                // still making sure this view gets the later release.
                if (!isInterception) rv = true;
                break;
            case MotionEvent.ACTION_UP:
                // DeckPanelRelativeLayout instances ignore swipes when the acapulco integer
                // resource equals ORIENTATION_LANDSCAPE.
                if (this instanceof DeckPanelRelativeLayout && getResources().getInteger(R.integer.acapulco) == Configuration.ORIENTATION_LANDSCAPE) {
                    break;
                }
                if (!swipeEnabled) {
                    break;
                }
                lastTouchX = ev.getX();
                // Example: a press at 100 and a release at 250 give -150, which is past the
                // 100-pixel threshold and rightward, so an open first panel switches to the
                // second. A leftward swipe returns to the first panel.
                float vector = touchDownX - lastTouchX;
                if (Math.abs(vector) > 100) {
                    if (vector < 0) {
                        if (panelOpen) {
                            showSecondPanel();
                            // Returning true here also takes the event away from children when
                            // called during interception.
                            rv = true;
                        }
                    } else {
                        if (!panelOpen) {
                            showFirstPanel();
                            rv = true;
                        }
                    }
                }
                break;
        }

        return rv;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event, false);
    }

    public void setShouldRespondToSwipe(boolean respond) {
        swipeEnabled = respond;
    }
}
