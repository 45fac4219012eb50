package com.solnofen.fxtrade;

import android.view.View;

/**
 * Told the outcome of a drop. A cancelled drag arrives with a null view and success false.
 */
public interface DropHandler {
    /**
     * Called when a drag finishes or is cancelled.
     *
     * @param v      The drop target view, or null if there is none
     * @param success If the drop was accepted
     */
    void onDropped(View v, DropTarget.DragOptions options, boolean animateBack, boolean success);
}
