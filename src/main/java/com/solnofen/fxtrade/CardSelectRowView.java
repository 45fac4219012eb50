/*
 * Row view that inflates the card row layout into itself and holds a marker object from
 * construction until detaching from the window clears it.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.widget.RelativeLayout;

public class CardSelectRowView extends RelativeLayout {

    public Object mActive;

    public CardSelectRowView(final Context pContext) {
        super(pContext);
        inflate(pContext, R.layout.card_row, this);

        this.mActive = new Object();
    }

    @Override public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.mActive = null;
    }

}
