/*
 * Turns touches on a price container into hold-to-trade. A press shows the shared hold view at the
 * finger, shrinks it, and schedules a HoldTradeRunnable for 1500 ms later. Releasing early cancels
 * that trade, and a release within 500 ms trades at once. Returning true consumes the touch, so
 * the container's click listener does not fire while holding is allowed.
 */
package com.solnofen.fxtrade;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.solnofen.fxtrade.sdk.TradingSide;

import unnamed.HoldToTradeHandler;

public class HoldTouchListener implements android.view.View.OnTouchListener
{
    public final RateQuotePanel panel;
    public final HoldToTradeHandler holdHandler;
    public final View target;
    public final TradingSide side;
    public Runnable pendingAction;
    public long pressTime;
    public Animation pressAnimation;

    public HoldTouchListener(RateQuotePanel panel, HoldToTradeHandler holdHandler, View target, TradingSide side)
    {
        this.panel = panel;
        this.holdHandler = holdHandler;
        this.target = target;
        this.side = side;
    }

    public static void setPendingAction(HoldTouchListener listener, Runnable action)
    {
        listener.pendingAction = action;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event)
    {
        // When holding is disabled or reading the units throws, returning false lets normal click
        // handling run.
        if (!this.holdHandler.canHold()) {
            return false;
        }

        double units;
        try
        {
            units = RateQuotePanel.getUnitsValue(this.panel);
        } catch(Exception ex) {
            return false;
        }

        // A DOWN while a trade is already pending is ignored, so one gesture schedules at most one
        // trade. The units are read at press time and stay fixed for the whole hold.
        if ((event.getAction() == MotionEvent.ACTION_DOWN) && (this.pendingAction == null))
        {
            this.pressTime = System.currentTimeMillis();

            this.target.setVisibility(View.VISIBLE);

            // Centers the view horizontally on the finger and puts its bottom edge at the touch
            // point.
            int translateX = this.target.getWidth() / 2;
            int translateY = this.target.getHeight();

            this.target.setTranslationX(event.getRawX() - translateX);
            this.target.setTranslationY(event.getRawY() - translateY);


            // Shrinks from 3x to 1x over 1500 ms, the same as the trade delay, so the view reaches
            // normal size as the trade fires.
            this.pressAnimation = new ScaleAnimation(3, 1, 3, 1, this.target.getPivotX(), this.target.getPivotY());
            this.pressAnimation.setDuration(1500);
            this.target.startAnimation(pressAnimation);

            this.pendingAction = new HoldTradeRunnable(this, units);
            v.postDelayed(this.pendingAction, 1500);

        }

        if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL))
        {
            if ((event.getAction() == MotionEvent.ACTION_UP) && (System.currentTimeMillis() - this.pressTime < 500)) {
                // The sell container's tag is the instrument name, the same value the buy
                // container carries.
                RateQuotePanel.getRateItemListener(this.panel).onTradeRequested((String) RateQuotePanel.getSellContainer(this.panel).getTag(), this.side);
            }
            v.removeCallbacks(this.pendingAction);
            this.pendingAction = null;
            this.target.clearAnimation();
            this.target.setVisibility(View.INVISIBLE);
        }
        return true;
    }
}
