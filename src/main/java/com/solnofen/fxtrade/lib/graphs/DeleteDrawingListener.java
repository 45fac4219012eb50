/*
 * Handles the trash button in the drawing edit panel: it removes the drawing from the chart, hides
 * the panel and refreshes the drawing badges when that gutter is open. If the drawing could carry
 * a signal when the panel opened and the signal toggle is still selected, it also asks the server
 * to delete the signal and reports through DeleteSignalCallback.
 */
package com.solnofen.fxtrade.lib.graphs;

import android.view.View;
import android.widget.ImageButton;

import com.solnofen.fxtrade.lib.R;

public class DeleteDrawingListener implements View.OnClickListener {

    final protected DrawingObject drawing;
    final protected boolean hasPriceSignal;
    final protected GraphOptionControl control;

    public DeleteDrawingListener(GraphOptionControl control, DrawingObject drawing, boolean hasPriceSignal) {
        this.control = control;
        this.drawing = drawing;
        this.hasPriceSignal = hasPriceSignal;
    }

    @Override
    public void onClick(View v) {
        control.chartObserver.onDrawingObjectRemoved(drawing);
        control.getRootView().findViewById(R.id.edit_drawing_object).setVisibility(View.GONE);
        if (control.gutterOption == GraphOptionControl.GraphGutterOptionType.DRAWINGTOOLS) {
            control.refreshBadgeCounts();
        }
        if (hasPriceSignal) {
            final ImageButton signalButton = control.getRootView()
                    .findViewById(R.id.price_signal);
            if (signalButton.isSelected()) {
                control.getChartApplication().getActiveClient().deletePriceSignal(control.getPriceSignalAccountId(),
                        drawing.priceSignalID, new DeleteSignalCallback(this, signalButton));
            }
        }
    }

}
