package com.solnofen.fxtrade;

import android.graphics.Rect;

public interface DropTarget {
    /**
    * Handle onDragEnter
    */
    void onDragEnter(DragOptions options);

    /**
     * Handle drag over event
     */
    void onDragOver(DragOptions options);

    /**
     * Handle exit event
     */
    void onDragExit(DragOptions options);

    /**
     * Accept or reject the drop
     */
    boolean acceptDrop(DragOptions options);

    /**
     * Test if we should accept the drop
     */
    boolean acceptsDrops();

    /**
     * Handle the drop
     */
    void onDrop(DragOptions options);

    /**
     * Grab hit rect that represents this view
     */
    void getHitRect(Rect r);

    /**
     * Get the relative location for this view
     */
    void getLocation(int[] loc);

    /**
     * Get top
     */
    int getTop();

    /**
     * Get left
     */
    int getLeft();


    /**
     * Returns a nested target to receive the events instead, or null to keep this one. When
     * findDropTarget calls it, touchX/Y already hold the raw touch point.
     */
    DropTarget getChildTarget(DragOptions options);

    /**
     * Per-drag state, created fresh in startDrag. After a hit, touchX/Y are relative to the
     * target. Leaving animateOnEnd true keeps the drag view attached at endDrag.
     */
    class DragOptions {
        // Touch point
        public int touchX = -1;
        public int touchY = -1;
        public int offsetX = -1;
        public int offsetY = -1;
        public boolean started = false;
        public DragView dragView = null;
        public Object dragInfo = null;
        public DropHandler dropHandler = null;
        public Runnable pendingRunnable = null;
        public boolean cancelled = false;
        public boolean animateOnEnd = true;
    }
}
