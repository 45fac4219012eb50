/*
 * Callbacks that DragController asks whether to schedule a tap or a long press during a drag, and
 * fires when the delay runs out.
 */
package com.solnofen.fxtrade;

public interface DragCallbacks {
    boolean canTap(DropTarget.DragOptions options);
    boolean canLongPress(DropTarget.DragOptions options);
    void onTap();
    void onLongPress();
}
