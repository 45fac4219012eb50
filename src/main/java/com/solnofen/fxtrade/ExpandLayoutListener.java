/*
 * On a global layout pass, this listener marks the fragment EXPANDED. It then posts an
 * ExpandRunnable to the UI thread so that a saved expanded cell snaps back to full size.
 */
package com.solnofen.fxtrade;

import android.os.Bundle;
import android.view.ViewTreeObserver;

public class ExpandLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	public final GridFragment fragment;
	public final Bundle savedState;

	public ExpandLayoutListener(GridFragment fragment,
			Bundle savedState) {
		this.fragment = fragment;
		this.savedState = savedState;
	}

	@Override
	public void onGlobalLayout() {
		fragment.state = GridFragment.Animating.EXPANDED;
		fragment.activity.runOnUiThread(new ExpandRunnable(this));
	}
}
