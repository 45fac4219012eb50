package com.solnofen.fxtrade;

/**
 * Used in DragController class to perform scrolling
 */
public interface DragScroller {
	boolean inBottomScrollArea(DropTarget.DragObject dragObject);
	boolean inTopScrollArea(DropTarget.DragObject dragObject);
	/**
	 * scrollUp and scrollDown pair with the top and bottom area checks.
	 */
	void scrollUp();
	void scrollDown();
}
