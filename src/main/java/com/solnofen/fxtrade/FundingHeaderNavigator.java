/*
 * Drives the header of a four-stage funding flow on a given root view. The constructor loads the
 * show and hide animations and the colours once. showStage sets a stage's labels, buttons and
 * icons at once. transitionToStage animates the change in three steps: it slides the current view
 * right, fades the next view in through SwapAnimationListener, then flashes the background and
 * swaps the icon through ImageSwapListener. The static accessors give those listener classes
 * access to the navigator's state.
 */
package com.solnofen.fxtrade;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnofen.fxtrade.core.model.R;

import unnamed.ContextColors;
import unnamed.ThemeColors;

public class FundingHeaderNavigator {
    public int inactiveColor;
    public int activeColor;
    public int accentColor;
    public Animation showAnimation;
    public Animation hideAnimation;

    public enum FundingStages {
        DEPOSIT, CARD_SELECTION, CARD_DETAILS, CONFIRM_DEPOSITS;
        /**
         * Builds a new array in declaration order on each call, so a caller changing it does not
         * affect later calls.
         */
        public static FundingStages[] allStages() {
            return new FundingStages[]{ DEPOSIT, CARD_SELECTION, CARD_DETAILS, CONFIRM_DEPOSITS};
        }
    }

    public View rootView;

    public FundingHeaderNavigator(final View rootView, final String userName) {
        this.rootView = rootView;
        final Context context = this.rootView.getContext();
        final Resources resources = this.rootView.getResources();
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in_slide_in_up);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out_slide_out_up);
        inactiveColor = ContextColors.getColor(context, R.color.gray_7);
        activeColor = ThemeColors.getThemeColor(context, R.attr.themeActiveForegroundLight);
        accentColor = ThemeColors.getThemeColor(context, R.attr.themeAccent);
        // The title is set only for a non-empty name and only if the layout has a title view; the
        // name fills the string's format argument.
        if (userName != null && !"".equals(userName)) {
            TextView titleView = this.rootView.findViewById(R.id.funding_header_title);
            if (titleView != null) {
                titleView.setText(resources.getString(R.string.funding_header_title, userName));
            }
        }
    }

    public static Animation getShowAnimation(final FundingHeaderNavigator navigator) {
        return navigator.showAnimation;
    }

    public static int getAccentColor(final FundingHeaderNavigator navigator) {
        return navigator.accentColor;
    }

    public static View getRootView(final FundingHeaderNavigator navigator) {
        return navigator.rootView;
    }

    public static void swapImage(final FundingHeaderNavigator navigator, final View background, final ImageView imageView) {
        navigator.flashBackground(background, imageView);
    }

    /**
     * Gives the current view the active panel background, then fades it in while the next view
     * fades out over 500 ms; the next view is GONE at the end. If the next view is INVISIBLE, only
     * the background changes.
     */
    public void crossFadeViews(final View current, final View next) {
        current.setBackground(
            ThemeColors.getThemeDrawable(rootView.getContext(), R.attr.themeActivePanelBackground)
        );
        if (next.getVisibility() == View.INVISIBLE) {
            return;
        }
        current.setAlpha(0f);
        next.setAlpha(1f);
        current.animate().alpha(1f).setDuration(500);
        next.animate()
                .alpha(0f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        next.setVisibility(View.GONE);
                    }
                });
    }

    public void fadeInView(final View view) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        // Four times longer than the other fades in this class.
        view.animate().alpha(1f).setDuration(2000).start();
    }


    /**
     * Plays a 500 ms fade from the theme's active alpha to 0.25 together with the shared hide
     * animation on the background. The background is made visible at the start. At the end the
     * image gets the accent colour and the background is hidden again.
     */
    public final void flashBackground(final View background, final ImageView imageView) {
        // False lets each child animation keep its own interpolator instead of sharing the set's.
        final AnimationSet animationSet = new AnimationSet(false);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                background.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.setBackgroundColor(getAccentColor(FundingHeaderNavigator.this));
                background.clearAnimation();
                background.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        final Animation flashAnimation = new AlphaAnimation(
            ThemeColors.getThemeAlpha(rootView.getContext(), R.attr.themeActiveAlpha),
            0.25f
        );
        flashAnimation.setDuration(500);
        animationSet.addAnimation(flashAnimation);
        animationSet.addAnimation(this.hideAnimation);
        background.startAnimation(animationSet);
    }

    /**
     * DEPOSIT has no case, so it only gets the deposit icon image, which is set after the switch
     * for every stage.
     */
    public void showStage(FundingStages stage) {
        switch (stage) {
            case CARD_SELECTION:
                showDepositState();
                ((TextView) rootView.findViewById(R.id.funding_select_card_label))
                        .setTextColor(activeColor);
                break;

            case CARD_DETAILS:
                // This call sets the select-card label to the inactive colour; the next statement
                // turns it active again, so their order decides the final colour.
                showCardSelectionState();
                ((TextView) rootView.findViewById(R.id.funding_select_card_label))
                        .setTextColor(activeColor);
                ((TextView) rootView.findViewById(R.id.funding_deposit_amount_label))
                        .setTextColor(inactiveColor);
                final ImageView cardIcon = rootView.findViewById(R.id.funding_card_icon);
                cardIcon.setImageResource(R.drawable.ic_show_password);
                ThemeColors.tintDrawable(
                    cardIcon.getDrawable(),
                    rootView.getContext(),
                    R.attr.themeActiveForegroundLight
                );
                cardIcon.setBackgroundColor(accentColor);
                break;

            case CONFIRM_DEPOSITS:
                // Both helpers run, so the deposit and card steps both show their completed look
                // before the card icon changes to the dollar sign.
                showDepositState();
                showCardSelectionState();
                ((ImageView) rootView.findViewById(R.id.funding_card_icon))
                        .setImageResource(R.drawable.ic_dollar_sign_medium);
                break;

        }
        ((ImageView) rootView.findViewById(R.id.funding_deposit_icon))
                .setImageResource(R.drawable.ic_money_coins_small);
    }

    public final void showCardSelectionState() {
        View incomingView = rootView.findViewById(R.id.funding_confirm_card);
        incomingView.setBackground(
            ThemeColors.getThemeDrawable(rootView.getContext(), R.attr.themeActivePanelBackground)
        );

        rootView.findViewById(R.id.funding_select_card_button).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.funding_enter_card_details_button).setVisibility(View.INVISIBLE);
        ((TextView) rootView.findViewById(R.id.funding_select_card_label)).setTextColor(inactiveColor);
    }

    /**
     * Makes the deposit button visible unless it is INVISIBLE, in which case it stays hidden; a
     * GONE button becomes VISIBLE. It also hides the amount icon and greys the amount label.
     */
    public final void showDepositState() {
        View depositAmountButton = rootView.findViewById(R.id.funding_enter_deposit_amount_button);
        View depositAmountIcon = rootView.findViewById(R.id.funding_deposit_amount_icon);

        if (depositAmountButton.getVisibility() != View.INVISIBLE ) {
            depositAmountButton.setVisibility(View.VISIBLE);
        }
        depositAmountIcon.setVisibility(View.INVISIBLE);
        ((TextView) rootView.findViewById(R.id.funding_deposit_amount_label)).setTextColor(inactiveColor);
    }

    /**
     * Every stage has a case that fills all four views; a null stage fails at the switch.
     */
    public void transitionToStage(FundingStages nextStage, int imageResId) {
        View currentView = null;
        View nextView = null;
        View backgroundView = null;
        ImageView imageView = null;
        // CARD_DETAILS is the card step, as CARD_SELECTION is, and takes the same views.
        switch (nextStage) {
            case DEPOSIT:
                imageView = rootView.findViewById(R.id.funding_deposit_icon);
                currentView = rootView.findViewById(R.id.funding_deposit_amount_icon);
                nextView = rootView.findViewById(R.id.funding_enter_deposit_amount_button);
                backgroundView = rootView.findViewById(R.id.funding_deposit_icon_background);
                break;

            case CARD_SELECTION:
            case CARD_DETAILS:
                imageView = rootView.findViewById(R.id.funding_card_icon);
                currentView = rootView.findViewById(R.id.funding_enter_card_details_button);
                nextView = rootView.findViewById(R.id.funding_select_card_button);
                backgroundView = rootView.findViewById(R.id.funding_card_icon_background);
                break;

            case CONFIRM_DEPOSITS:
                imageView = rootView.findViewById(R.id.funding_add_details_icon);
                currentView = rootView.findViewById(R.id.funding_confirm_amount);
                nextView = rootView.findViewById(R.id.funding_confirm_deposit_button);
                backgroundView = rootView.findViewById(R.id.funding_add_details_icon_background);
                break;
        }
        // Slides only along x, by the next view's width in pixels. If that view has not been laid
        // out, the width is 0 and nothing moves, but the listener still fires after 500 ms.
        TranslateAnimation slideAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, nextView.getWidth(),
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0
        );
        slideAnimation.setDuration(500);
        slideAnimation.reset();

        // Clears any animation still attached to the current view, so only the new slide and its
        // listener drive the transition.
        currentView.clearAnimation();
        slideAnimation.setAnimationListener(
            new FundingHeaderNavigator$SwapAnimationListener(this, currentView, nextView, backgroundView, imageView, imageResId)
        );
        currentView.startAnimation(slideAnimation);
    }
}
