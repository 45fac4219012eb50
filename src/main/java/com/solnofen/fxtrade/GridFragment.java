/*
 * Animates a grid cell between its own size and filling its parent, scrolling the enclosing
 * ScrollView back to the top as it grows. expand captures geometry with captureLayout, has the
 * ShortcutAndWidgetContainer animate the content, and starts a Timer whose AnimationTask steps
 * progress through 50 frames, posting each layoutCell to the UI thread. shrink replays those
 * frames backwards on the same captured geometry. A reversal resumes from the current progress,
 * and a saved expanded cell is restored at once via ExpandLayoutListener and expandFrom.
 */
package com.solnofen.fxtrade;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import java.util.Timer;
import java.util.TimerTask;

public abstract class GridFragment extends Fragment {

	/**
	 * The cycle is SHRUNK, EXPANDING, EXPANDED, SHRINKING. AnimationTask moves a transient state
	 * to its end state when its frames run out.
	 */
	public enum Animating {
		SHRUNK,
		EXPANDED,
		EXPANDING,
		SHRINKING;
	}

	public WorkspaceFragment host;
	public ViewGroup cellView;
	public Activity activity;

	public Animating state = Animating.SHRUNK;
	/**
	 * Frame index from 0 (shrunk) to stepCount (full size), advanced or rewound on the timer
	 * thread.
	 */
	public int progress = 0;
	/**
	 * ScrollY captured before expanding; frame p scrolls to savedScrollY * (1 - p / 50), reaching
	 * 0 at full size.
	 */
	public double savedScrollY;

	public float originX;
	public float originY;
	
	public float baseWidth;
	public float baseHeight;

	/*
	 * The difference between the "native" shrunk size of the cell and the
	 * full-size of the cell.
	 */
	public float extraWidth;
	public float extraHeight;
	public float scaleX;
	public float scaleY;

	public float widthShrink;
	public float heightShrink;

	/**
	 * These are the values we use for the scheduled task that scales up/down
	 * the cell.
	 */
	public final int animDuration = 500;
	
	public final int frameDelay = 10;
	public final long stepCount = animDuration / frameDelay; // or 50

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		if (activity == null) {
			activity = getActivity();
		}
		// Only a bundle flagged expanded triggers a restore. Waiting for a layout pass lets the
		// cell have its parents and size first.
		if (savedState != null && savedState.getBoolean("expanded", false)) {
			cellView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ExpandLayoutListener(this, savedState));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		cellView = container;
		return null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// EXPANDING counts as expanded, so a cell saved mid-animation comes back fully expanded;
		// SHRINKING and SHRUNK save nothing.
		switch (state) {
		case EXPANDING:
		case EXPANDED:
			outState.putBoolean("expanded", true);
			CellLayout.LayoutParams layoutParams = (CellLayout.LayoutParams) cellView
					.getLayoutParams();
			outState.putInt("expandedX", layoutParams.cellX);
			outState.putInt("expandedY", layoutParams.cellY);
		}
	}

	/**
	 * Set the parameters for the cell to be animated, as well as the scale of
	 * the icon, based on the current progress in time. This is done during
	 * each round of animation.
	 */
	public final void layoutCell(float stepX, float stepY, CellLayout.LayoutParams lp) {
		layoutCell(stepX, stepY, lp, progress);
	}

	/**
	 * Takes progress as a parameter so that a frame posted to the UI thread draws the value it was
	 * posted with.
	 */
	private void layoutCell(float stepX, float stepY, CellLayout.LayoutParams lp, int progress) {
		lp.lockedToGrid = false;
		// Reached by the first shrink frame (50): the cell gets its exact full size, e.g. 150 +
		// 450 = 600, with zero offsets.
		if (progress == stepCount) {
			// Last step: use the exact full size.
			lp.setCellWidth((int) (originX + extraWidth));
			lp.setCellHeight((int) (originY + extraHeight));
			lp.setOffsetX(0);
			lp.setOffsetY(0);
		} else { // Gradually move the cell to the top left and scale the icon.
			// Using progress + 1 makes frame 49 land on full size; with stepX 9, frame 9 gives 150
			// + 90 = 240.
			lp.setCellWidth((int) (originX + stepX * (progress + 1)));
			lp.setCellHeight((int) (originY + stepY * (progress + 1)));
			lp.setOffsetX((int) (baseWidth - widthShrink * (progress + 1) / stepCount));
			lp.setOffsetY((int) (baseHeight - heightShrink * (progress + 1) / stepCount));
		}
		cellView.setLayoutParams(lp);
		// For savedScrollY 400 and progress 10, the target is 400 - 8 * 10 = 320.
		getScrollView().scrollTo(
				0,
				(int) (savedScrollY - savedScrollY / stepCount
						* progress));
	}

	public final float getParentHeight() {
		return ((View) cellView.getParent()).getHeight();
	}

	public final float getParentWidth() {
		return ((View) cellView.getParent()).getWidth();
	}

	public abstract void onCellReady();

	public abstract void onCellReset();

	public WorkspaceFragment getWorkspaceFragment() {
		return host;
	}

	/**
	 * Navigate the hierarchy to get the scroll container.
	 */
	public final ScrollView getScrollView() {
		// Assumes the cell sits in the shortcut container whose grandparent is the ScrollView; any
		// other nesting fails the cast.
		return (ScrollView) cellView.getParent().getParent().getParent();
	}

	public boolean isExpanded() {
		return state == Animating.EXPANDED;
	}
	
	public final ShortcutAndWidgetContainer getShortcutContainer() {
		return (ShortcutAndWidgetContainer) cellView.getParent();
	}
	
	/**
	 * Common code used prior to expanding to set up the necessary state
	 * variables.
	 */
	public final void captureLayout() {
		// Must run before shrink or expandFrom, which reuse these fields rather than measuring
		// again.
		CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cellView
				.getLayoutParams();

		savedScrollY = getScrollView().getScrollY();
		baseWidth = lp.getOffsetX();
		baseHeight = lp.getOffsetY();

		originX = lp.getCellWidth();
		originY = lp.getCellHeight();
		// For a parent of 600 and a cell of 150, scale is 4 and extra is 450, i.e. parent size
		// minus cell size.
		scaleX = getParentWidth() / originX;
		scaleY = getParentHeight() / originY;
		extraWidth = scaleX * originX - originX;
		extraHeight = scaleY * originY - originY;
		widthShrink = lp.shrinkX;
		heightShrink = lp.shrinkY;
	}

	public void expand() {
		captureLayout();
		float stepX = extraWidth / stepCount;
		float stepY = extraHeight / stepCount;

		// A reversal mid-shrink keeps progress, so expansion continues from there. animateCell
		// gets the remaining fraction, e.g. progress 20 gives 0.6.
		if (state == Animating.SHRUNK) {
			progress = 0;
		}
		state = Animating.EXPANDING;

		CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cellView
				.getLayoutParams();

		getShortcutContainer().animateCell(
				lp.cellX, lp.cellY, scaleX, scaleY,
				true, animDuration, 1f - progress / (float) stepCount,
				getActivity());
		startAnimation(true, stepX, stepY, frameDelay);
	}

	/**
	 * Instead of the expand animation, jump straight to the position and
	 * scale that the cell ends up in after the expand animation is complete.
	 */
	public void expandFrom(int startX, int startY) {
		if (state == Animating.SHRUNK) {
			progress = 0;
		}
		state = Animating.EXPANDED;
		getShortcutContainer().animateCell(startX, startY, scaleX, scaleY, true,
				1, 1f - progress / (float) stepCount, getActivity());
		
		// Applies the same exact full-size layout as layoutCell's last step; the scroll target
		// works out to 0.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cellView
						.getLayoutParams();
				lp.lockedToGrid = false;
				lp.setCellWidth((int) (originX + extraWidth));
				lp.setCellHeight((int) (originY + extraHeight));
				lp.setOffsetX(0);
				lp.setOffsetY(0);
				cellView.setLayoutParams(lp);
				getScrollView().scrollTo(
						0,
						(int) (savedScrollY - savedScrollY / stepCount
								* stepCount));
			}
		});
		progress = (int) stepCount;
	}

	public void shrink() {
		// Only a finished expansion resets progress. An interrupted one shrinks back from its
		// current frame, and animateCell gets progress / 50 as the fraction left.
		if (state == Animating.EXPANDED) {
			progress = (int) stepCount;
		}
		state = Animating.SHRINKING;

		CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cellView
				.getLayoutParams();
		getShortcutContainer().animateCell(lp.cellX, lp.cellY, scaleX, scaleY, false,
				animDuration, progress / (float) stepCount, getActivity());
		final float stepX = extraWidth / stepCount;
		final float stepY = extraHeight / stepCount;
		startAnimation(false, stepX, stepY, 0);
	}

	/**
	 * Run the animation for expanding or shrinking the cell.
	 */
	public final void startAnimation(final boolean expanding, final float stepX,
			final float stepY, int delay) {
		final Timer timer = new Timer();
		timer.scheduleAtFixedRate(new AnimationTask(expanding, timer, stepX, stepY), delay,
				frameDelay);
	}

	public class AnimationTask extends TimerTask {

		public final boolean expanding;
		public final Timer timer;
		public final float stepX;
		public final float stepY;

		public AnimationTask(boolean expanding, Timer timer, final float stepX,
				final float stepY) {
			this.expanding = expanding;
			this.timer = timer;
			this.stepX = stepX;
			this.stepY = stepY;
		}

		@Override
		public void run() {
			// Expansion draws frames 0 to 49 and shrinking draws 50 down to 1. A mismatched state,
			// such as after the opposite call, ends the task.
			if ((!expanding && state == Animating.SHRINKING && progress > 0)
					|| (expanding && state == Animating.EXPANDING && progress < stepCount)) {

				final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cellView
						.getLayoutParams();
				// Copied because progress changes right after posting, before the UI thread runs
				// the frame.
				final int frame = progress;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						layoutCell(stepX, stepY, lp, frame);
					}
				});
				progress += (expanding ? 1 : -1);
			} else {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cellView
								.getLayoutParams();

						// Expansion leaves the cell free of the grid; shrinking locks it back.
						lp.lockedToGrid = !expanding;
						cellView.setLayoutParams(lp);
					}
				});
				state = expanding ? Animating.EXPANDED : Animating.SHRUNK;
				timer.cancel();
			}
		}
	}
}
