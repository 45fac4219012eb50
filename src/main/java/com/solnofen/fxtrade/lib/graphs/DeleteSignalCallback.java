/*
 * Handles the reply to deleting the signal of a removed drawing. On success it turns the signal
 * toggle off and reports the cancellation with the instrument name. A failure is only logged,
 * leaving the drawing's id and the toggle unchanged.
 */
package com.solnofen.fxtrade.lib.graphs;

import android.widget.ImageButton;

import java.util.List;

import unnamed.ApiResponse;
import unnamed.Logger;
import unnamed.TradeFacade;

public class DeleteSignalCallback implements TradeFacade.Callback<List<ApiResponse>> {

    final protected DeleteDrawingListener listener;
    final protected ImageButton button;

    public DeleteSignalCallback(DeleteDrawingListener listener, ImageButton button) {
        this.listener = listener;
        this.button = button;
    }

    @Override
    public void onSuccess(List<ApiResponse> response) {
        button.setSelected(false);
        listener.control.trackingCallback.onPriceSignalCanceled(listener.drawing,
                listener.control.chartObserver.getInstrument().getName());
    }

    @Override
    public void onError(Exception e) {
        Logger.e(e, "Caught exception canceling price signal");
    }
}
