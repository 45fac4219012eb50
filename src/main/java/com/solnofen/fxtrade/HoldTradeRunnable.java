/*
 * Runs after a completed hold. It hides the hold view and trades using the units captured at press
 * time, but with the panel's instrument and price as they are now. It then clears the pending
 * action so another press can start.
 */
package com.solnofen.fxtrade;

import android.view.View;

public class HoldTradeRunnable implements Runnable
{
    public final HoldTouchListener touchListener;
    public final double units;

    public HoldTradeRunnable(HoldTouchListener touchListener, double units)
    {
        this.touchListener = touchListener;
        this.units = units;
    }

    @Override
    public void run()
    {
        this.touchListener.target.setVisibility(View.INVISIBLE);
        this.touchListener.holdHandler.executeHold(RateQuotePanel.getInstrument(this.touchListener.panel), this.units, this.touchListener.side, RateQuotePanel.getPrice(this.touchListener.panel));
        HoldTouchListener.setPendingAction(this.touchListener, null);
    }
}
