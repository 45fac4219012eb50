/*
 * Callback receiving an ObservableHorizontalScrollView's new and previous scroll offsets.
 */
package com.solnofen.fxtrade.lib.graphs.customviews;

public interface ScrollViewListener {

	void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldX, int oldY);
}
