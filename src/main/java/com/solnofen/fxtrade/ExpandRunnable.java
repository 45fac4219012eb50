/*
 * Posted by ExpandLayoutListener, it passes the grid position saved under expandedX and expandedY
 * to expandFrom.
 */
package com.solnofen.fxtrade;

public class ExpandRunnable implements Runnable {

	public final ExpandLayoutListener listener;

	public ExpandRunnable(ExpandLayoutListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		listener.fragment.expandFrom(listener.savedState.getInt("expandedX"),
				listener.savedState.getInt("expandedY"));
	}
}
