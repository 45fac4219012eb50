/*
 * Holds the views and icon resource for one stage transition and runs the second step of that
 * transition. When the slide animation on the current view ends, that view is removed from layout
 * and the next view fades from transparent to opaque over 500 ms. An ImageSwapListener is then
 * chained to swap the stage icon. The start and repeat callbacks do nothing.
 */
package com.solnofen.fxtrade;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

public class FundingHeaderNavigator$SwapAnimationListener implements Animation.AnimationListener {
    public final FundingHeaderNavigator navigator;
    public final View currentView;
    public final View nextView;
    public final View backgroundView;
    public final ImageView imageView;
    public final int imageResId;

    public FundingHeaderNavigator$SwapAnimationListener(
            final FundingHeaderNavigator navigator,
            final View currentView,
            final View nextView,
            final View backgroundView,
            final ImageView imageView,
            final int imageResId
    ) {
        this.navigator = navigator;
        this.currentView = currentView;
        this.nextView = nextView;
        this.backgroundView = backgroundView;
        this.imageView = imageView;
        this.imageResId = imageResId;
    }

    @Override
    public void onAnimationStart(@SuppressWarnings("unused") Animation animation) { }

    @Override
    public void onAnimationEnd(@SuppressWarnings("unused") Animation animation) {
        // GONE rather than INVISIBLE, so the slid-out view no longer takes space and the next view
        // can use it.
        currentView.setVisibility(View.GONE);
        // Alpha is zeroed before the view is made visible, so it never shows at full opacity
        // before fading in.
        nextView.setAlpha(0);
        nextView.setVisibility(View.VISIBLE);
        nextView.animate()
            .alpha(1).setDuration(500)
            .setListener(new FundingHeaderNavigator$SwapAnimationListener$ImageSwapListener(this));
    }

    @Override
    public void onAnimationRepeat(@SuppressWarnings("unused") Animation animation) { }
}
