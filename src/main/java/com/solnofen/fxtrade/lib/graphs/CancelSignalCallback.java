/*
 * Handles the server reply to cancelling a drawing's price signal from the toggle in
 * PriceSignalClickListener. On success it clears the drawing's signal id, keeps the toggle off and
 * reports the cancellation with the instrument name. On failure it logs, shows an alert and
 * selects the toggle again, since the click had already deselected it.
 */
package com.solnofen.fxtrade.lib.graphs;

import com.solnofen.fxtrade.lib.R;

import java.util.List;

import unnamed.ApiResponse;
import unnamed.Logger;
import unnamed.TradeDialogs;
import unnamed.TradeFacade;

public class CancelSignalCallback implements TradeFacade.Callback<List<ApiResponse>> {

    final protected PriceSignalClickListener listener;

    public CancelSignalCallback(PriceSignalClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(List<ApiResponse> response) {
        listener.drawing.priceSignalID = 0;
        listener.view.setSelected(false);
        listener.control.trackingCallback.onPriceSignalCanceled(listener.drawing,
                listener.control.chartObserver.getInstrument().getName());
    }

    @Override
    public void onError(Exception e) {
        Logger.e(e, "Caught exception canceling price signal");
        TradeDialogs.createAlert(listener.control.getContext(),
                R.string.error,
                R.string.price_signal_deletion_failed)
                .show();
        listener.view.setSelected(true);
    }
}
