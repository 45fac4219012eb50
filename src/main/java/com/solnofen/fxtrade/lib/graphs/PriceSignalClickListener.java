/*
 * Toggles a price signal for the drawing shown in the edit panel. The button's selected state is
 * flipped first and then decides the request. Selected posts a new signal through
 * GraphOptionControl.postPriceSignal. Deselected cancels the drawing's current signal id through a
 * CancelSignalCallback, which selects the button again if the cancel fails.
 */
package com.solnofen.fxtrade.lib.graphs;

import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.TranslateAnimation;

import unnamed.TradeDialogs;

public class PriceSignalClickListener implements View.OnClickListener {

    final protected GraphOptionControl control;
    final protected View view;
    final protected DrawingObject drawing;

    public PriceSignalClickListener(GraphOptionControl control, View view, DrawingObject drawing) {
        this.control = control;
        this.view = view;
        this.drawing = drawing;
    }

    @Override
    public void onClick(View v) {
        // Slide the toggle button down into place over a second.
        final TranslateAnimation anim = new TranslateAnimation(0, 0, -25, 0);
        anim.setDuration(1000);

        view.startAnimation(anim);
        view.setSelected(!view.isSelected());
        if (view.isSelected()) {
            control.postPriceSignal(drawing);
            SharedPreferences sharedPreferences = control.getChartApplication().getPreferences();
            // After a post, the warning dialog appears unless the trades handler skips it or the
            // showCandlesWarning preference is false; the preference defaults to true.
            if( !control.tradesHandler.shouldSkipCandlesWarning() && sharedPreferences.getBoolean("showCandlesWarning", true)){
                TradeDialogs.createWarningDialog(control.getContext(), sharedPreferences, "showCandlesWarning").show();
            }
        } else {
            // The cancel request sends the id stored by the last successful post, and the click
            // has already cleared the selection.
            control.getChartApplication().getActiveClient().deletePriceSignal(control.getPriceSignalAccountId(),
                    drawing.priceSignalID, new CancelSignalCallback(this));
        }
    }

}
