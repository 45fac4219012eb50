package com.solnofen.fxtrade;

/**
 * Lets a caller pause dragging in a horizontal ListView.
 */
interface PauseLongClickInterface {
    /**
     * Pauses dragging in the horizontal ListView.
     */
    public void pauseHorizontalListViewDragging();
}
