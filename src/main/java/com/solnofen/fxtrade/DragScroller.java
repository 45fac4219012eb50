package com.solnofen.fxtrade;

/**
 * Used in DragController class to perform scrolling
 */
public interface DragScroller {
	boolean inBottomScrollArea(DropTarget.DragOptions dragObject);
	boolean inTopScrollArea(DropTarget.DragOptions dragObject);
	/**
	 * scrollUp and scrollDown pair with the top and bottom area checks.
	 */
	void scrollUp();
	void scrollDown();
}
