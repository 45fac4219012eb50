/*
 * Passes each scroll change of a horizontal scroll view on to one listener, after the base class
 * has handled it.
 */
package com.solnofen.fxtrade.lib.graphs.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells one ScrollViewListener of each scroll change.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {
	private ScrollViewListener scrollViewListener;

	public ObservableHorizontalScrollView(Context context) {
		super(context);
	}

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only one listener is kept: a new call replaces it, and null stops the notifications.
	 */
	public void setScrollViewListener(ScrollViewListener listener) {
		this.scrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		// With no listener set, scrolling works as in a plain HorizontalScrollView.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
		}
	}
}
