/*
 * Drags the deck panel sideways with a finger and settles it with an animation. On ACTION_DOWN it
 * records the finger's raw X, corrected by the panel's current left margin, and the chart grid's
 * width. Each ACTION_MOVE turns the finger's travel into a clamped offset and sets the panel's
 * left margin to minus that offset; outside the wide layout it also rescales and shifts the chart.
 * ACTION_UP or ACTION_CANCEL picks a side from the offset and starts a 250 ms SwipeAnimation,
 * whose SwipeAnimationListener completes the move. downX and startWidth carry over from the last
 * down to every later move or release.
 */
package com.solnofen.fxtrade;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

public class SwipeTouchListener implements View.OnTouchListener {
  public final TabletImageViewActivity activity;
  public final FragmentManager fragmentManager;
  public final DeckPanelRelativeLayout deckLayout;
  public final SwipePanelRelativeLayout swipeLayout;
  public final ChartGridDragLayerFragment chartFragment;
  /**
   * Raw X at touch down minus the panel's left margin at that moment, so offsets are measured as
   * if the margin were 0. Down at raw 500 with margin -100 gives 600; a move to raw 450 then gives
   * offset 150 and margin -150.
   */
  public float downX;
  /**
   * Width of the chart grid view at touch down; updateChartScale and the settle animation divide
   * by it.
   */
  public int startWidth;

  public SwipeTouchListener(final TabletImageViewActivity activity, final FragmentManager fragmentManager) {
    super();
    this.activity = activity;
    this.fragmentManager = fragmentManager;
    // Views and the chart fragment are looked up once, here, so the listener must be built after
    // the content view is set, as setupClickListeners does.
    this.deckLayout = activity.findViewById(R.id.deck_panel_container);
    this.swipeLayout = activity.findViewById(R.id.accounts_panel_drawer);
    this.chartFragment = (ChartGridDragLayerFragment)fragmentManager.findFragmentById(R.id.chartGridDragFragmentContainer);
  }

  /**
   * Static entry point that SwipeAnimation calls on every animation frame.
   */
  public static void setLeftMargin(final SwipeTouchListener swipeTouchListener, final int leftMargin, final DeckPanelRelativeLayout deckPanelRelativeLayout) {
    swipeTouchListener.moveLayout(leftMargin, deckPanelRelativeLayout);
  }

  /**
   * Offset is the down position minus the current raw X, clamped to [1, width - 1]. With width 800, a
   * raw offset of -50 becomes 1 and 900 becomes 799.
   */
  public final float computeDragOffset(final MotionEvent motionEvent, final float width, final float downX) {
    float offset;
    if ((offset = downX - motionEvent.getRawX()) < 1.0f) {
      offset = 1.0f;
    } else if (offset >= width) {
      offset = width - 1.0f;
    }
    return offset;
  }

  /**
   * Sides switch at a sixth of the width. With width 600 the threshold is 100: a panel with
   * panelOpen settles back to margin 0 for any offset under 500, and one without it settles back
   * for any offset under 100. Otherwise the panel slides the full width away.
   */
  public final void animateSettle(final float offset, final float width, final int startWidth, final DeckPanelRelativeLayout deckPanelRelativeLayout, final ChartGridDragLayerFragment chartGridDragLayerFragment, final boolean wideLayout) {
    final float threshold = width / 6.0f;
    boolean settleOpen;
    if (offset < (deckPanelRelativeLayout.panelOpen ? (width - threshold) : threshold)) {
      settleOpen = true;
    } else {
      settleOpen = false;
    }
    // The offset is truncated to an int start position. The wide-layout flag becomes
    // skipChartUpdate, so the chart is transformed during the settle only where it also follows
    // ACTION_MOVE.
    final SwipeAnimation startAnimation = new SwipeAnimation(this, settleOpen, (int)offset, width, wideLayout, deckPanelRelativeLayout, startWidth, chartGridDragLayerFragment);
    startAnimation.setAnimationListener(new SwipeAnimationListener(this, deckPanelRelativeLayout, deckPanelRelativeLayout, chartGridDragLayerFragment, startWidth, settleOpen, width));
    startAnimation.setDuration(250L);
    deckPanelRelativeLayout.startAnimation(startAnimation);
  }

  public final void onTouchDown(final MotionEvent motionEvent, final DeckPanelRelativeLayout deckPanelRelativeLayout, final ChartGridDragLayerFragment chartGridDragLayerFragment) {
    this.downX = motionEvent.getRawX() - ((RelativeLayout.LayoutParams)deckPanelRelativeLayout.getLayoutParams()).leftMargin;
    this.startWidth = chartGridDragLayerFragment.getGridView().getWidth();
  }

  /**
   * With the panel open: scale = (startWidth - width + offset) / startWidth and shift =
   * (offset - width) / 2. For example, startWidth 1000, width 400, offset 100 gives 0.7 and
   * -150. With it closed: 1.1 and 50.
   */
  public final void updateChartScale(float offset, final float width, final int startWidth, final boolean panelOpen, final ChartGridDragLayerFragment chartGridDragLayerFragment) {
    final float scale;
    if (panelOpen) {
      scale = (startWidth - width + offset) / startWidth;
      offset -= width;
    } else {
      scale = (startWidth + offset) / startWidth;
    }
    chartGridDragLayerFragment.applyChartTransform(scale, offset / 2.0f);
  }

  /**
   * Writing the params back with setLayoutParams makes the view lay out again at the new margin.
   */
  public final void moveLayout(final int leftMargin, final DeckPanelRelativeLayout deckPanelRelativeLayout) {
    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)deckPanelRelativeLayout.getLayoutParams();
    layoutParams.leftMargin = leftMargin;
    deckPanelRelativeLayout.setLayoutParams(layoutParams);
  }

  @Override
  public boolean onTouch(final View view, final MotionEvent motionEvent) {
    // Returning false leaves the touch unconsumed while the accounts drawer's panelOpen flag is
    // false.
    if (!this.swipeLayout.panelOpen) {
      return false;
    }
    // This is computed for every action, ACTION_DOWN included. On ACTION_DOWN it still uses the
    // previous gesture's downX, and the result is not used.
    final float computeDragOffset = this.computeDragOffset(motionEvent, this.deckLayout.getWidth(), this.downX);
    // Any other action returns false.
    switch (motionEvent.getAction()) {
      case MotionEvent.ACTION_MOVE: {
        // The margin is the negated offset, so the panel moves left as the finger moves left.
        this.moveLayout((int)(-computeDragOffset), this.deckLayout);
        if (!TabletImageViewActivity.isWideLayout(this.activity)) {
          this.updateChartScale(computeDragOffset, this.deckLayout.getWidth(), this.startWidth, this.deckLayout.panelOpen, this.chartFragment);
          return true;
        }
        return true;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL: {
        this.animateSettle(computeDragOffset, this.deckLayout.getWidth(), this.startWidth, this.deckLayout, this.chartFragment, TabletImageViewActivity.isWideLayout(this.activity));
        return true;
      }
      case MotionEvent.ACTION_DOWN: {
        this.onTouchDown(motionEvent, this.deckLayout, this.chartFragment);
        return true;
      }
      default: {
        return false;
      }
    }
  }
}
