package com.solnofen.fxtrade;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

/**
 * Drags the deck panel horizontally from the thumbnail button. Views and the chart drag fragment
 * are looked up once, so this must be built after the layout and that fragment exist.
 */
public class SwipeTouchListener implements View.OnTouchListener {
  public final TabletImageViewActivity activity;
  public final FragmentManager fragmentManager;
  public final DeckPanelRelativeLayout deckLayout;
  public final SwipePanelRelativeLayout swipeLayout;
  public final ChartGridDragLayerFragment chartFragment;
  public float downX;
  public int startWidth;

  public SwipeTouchListener(final TabletImageViewActivity activity, final FragmentManager fragmentManager) {
    super();
    this.activity = activity;
    this.fragmentManager = fragmentManager;
    this.deckLayout = (DeckPanelRelativeLayout)activity.findViewById(R.id.deck_panel_container);
    this.swipeLayout = (SwipePanelRelativeLayout)activity.findViewById(R.id.accounts_panel_drawer);
    this.chartFragment = (ChartGridDragLayerFragment)fragmentManager.findFragmentById(R.id.chartGridDragFragmentContainer);
  }

  public static void setLeftMargin(final SwipeTouchListener swipeTouchListener, final int n, final DeckPanelRelativeLayout deckPanelRelativeLayout) {
    swipeTouchListener.moveLayout(n, deckPanelRelativeLayout);
  }

  /**
   * Offset is the down position minus the current raw X, clamped to [1, n - 1]. With width 800, a
   * raw offset of -50 becomes 1 and 900 becomes 799.
   */
  public final float computeDragOffset(final MotionEvent motionEvent, final float n, final float n2) {
    float n3;
    if ((n3 = n2 - motionEvent.getRawX()) < 1.0f) {
      n3 = 1.0f;
    } else if (n3 >= n) {
      n3 = n - 1.0f;
    }
    return n3;
  }

  public final void animateSettle(final float n, final float n2, final int n3, final DeckPanelRelativeLayout deckPanelRelativeLayout, final ChartGridDragLayerFragment chartGridDragLayerFragment, final boolean b) {
    // The settle threshold is a sixth of the width. With width 600, a closed panel settles open
    // only for offsets below 100, and an open panel only for offsets below 500.
    final float n4 = n2 / 6.0f;
    boolean b2;
    if (n < (deckPanelRelativeLayout.panelOpen ? (n2 - n4) : n4)) {
      b2 = true;
    } else {
      b2 = false;
    }
    final SwipeAnimation startAnimation = new SwipeAnimation(this, b2, (int)n, n2, b, deckPanelRelativeLayout, n3, chartGridDragLayerFragment);
    startAnimation.setAnimationListener(new SwipeAnimationListener(this, deckPanelRelativeLayout, deckPanelRelativeLayout, chartGridDragLayerFragment, n3, b2, n2));
    startAnimation.setDuration(250L);
    deckPanelRelativeLayout.startAnimation((Animation)startAnimation);
  }

  public final void onTouchDown(final MotionEvent motionEvent, final DeckPanelRelativeLayout deckPanelRelativeLayout, final ChartGridDragLayerFragment chartGridDragLayerFragment) {
    // Stored relative to the current left margin, so a drag continues from where the panel sits.
    // For example, rawX 500 with margin -200 gives 700.
    this.downX = motionEvent.getRawX() - ((RelativeLayout.LayoutParams)deckPanelRelativeLayout.getLayoutParams()).leftMargin;
    this.startWidth = chartGridDragLayerFragment.getGridView().getWidth();
  }

  /**
   * With the panel open: scale = (n3 - n2 + n) / n3 and shift = (n - n2) / 2. For example, n3
   * 1000, n2 400, n 100 gives 0.7 and -150. With it closed: 1.1 and 50.
   */
  public final void updateChartScale(float n, final float n2, final int n3, final boolean b, final ChartGridDragLayerFragment chartGridDragLayerFragment) {
    final float n4;
    if (b) {
      n4 = (n3 - n2 + n) / n3;
      n -= n2;
    } else {
      n4 = (n3 + n) / n3;
    }
    chartGridDragLayerFragment.applyChartTransform(n4, n / 2.0f);
  }

  public final void moveLayout(final int leftMargin, final DeckPanelRelativeLayout deckPanelRelativeLayout) {
    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)deckPanelRelativeLayout.getLayoutParams();
    layoutParams.leftMargin = leftMargin;
    deckPanelRelativeLayout.setLayoutParams(layoutParams);
  }

  @Override
  public boolean onTouch(final View view, final MotionEvent motionEvent) {
    // Touches are ignored unless the accounts panel drawer is open.
    if (!this.swipeLayout.panelOpen) {
      return false;
    }
    final float computeDragOffset = this.computeDragOffset(motionEvent, this.deckLayout.getWidth(), this.downX);
    // MotionEvent actions: 0 down, 1 up, 2 move, 3 cancel. Any other action returns false.
    switch (motionEvent.getAction()) {
      case 2: {
        this.moveLayout((int)(-computeDragOffset), this.deckLayout);
        // The chart follows the finger only outside the wide layout. The settle animation skips it
        // there as well.
        if (!TabletImageViewActivity.isWideLayout(this.activity)) {
          this.updateChartScale(computeDragOffset, this.deckLayout.getWidth(), this.startWidth, this.deckLayout.panelOpen, this.chartFragment);
          return true;
        }
        return true;
      }
      case 1:
      case 3: {
        this.animateSettle(computeDragOffset, this.deckLayout.getWidth(), this.startWidth, this.deckLayout, this.chartFragment, TabletImageViewActivity.isWideLayout(this.activity));
        return true;
      }
      case 0: {
        this.onTouchDown(motionEvent, this.deckLayout, this.chartFragment);
        return true;
      }
      default: {
        return false;
      }
    }
  }
}
