/*
 * Runs after the next view's fade-in finishes in a stage transition. It flashes the stage's
 * background, puts the new icon into the image view tinted with the active foreground colour, and
 * then plays the navigator's show animation on that icon. It reads the views and resource id from
 * the slide listener that created it.
 */
package com.solnofen.fxtrade;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.solnofen.fxtrade.core.model.R;

import unnamed.ThemeColors;

public class FundingHeaderNavigator$SwapAnimationListener$ImageSwapListener extends AnimatorListenerAdapter {
    private final FundingHeaderNavigator$SwapAnimationListener listener;

    public FundingHeaderNavigator$SwapAnimationListener$ImageSwapListener(final FundingHeaderNavigator$SwapAnimationListener listener) {
        super();
        this.listener = listener;
    }

    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // The flash runs on the background view while the image is swapped and re-animated
        // straight after.
        FundingHeaderNavigator.swapImage(listener.navigator, listener.backgroundView, listener.imageView);
        listener.imageView.setImageResource(listener.imageResId);
        ThemeColors.tintDrawable(
            listener.imageView.getDrawable(),
            FundingHeaderNavigator.getRootView(listener.navigator).getContext(),
            R.attr.themeActiveForegroundLight
        );
        listener.imageView.startAnimation(FundingHeaderNavigator.getShowAnimation(listener.navigator));
    }
}
