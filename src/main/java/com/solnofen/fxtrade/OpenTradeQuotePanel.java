/*
 * A quote panel for the open trade screen. It supplies its layout, uses the base flash color for
 * both sides, and on each animation frame recolors only the selected side's background layer,
 * leaving the text unanimated.
 */
package com.solnofen.fxtrade;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.solnofen.fxtrade.sdk.TradingSide;

/**
 * Custom view to display bid/ask quotes in the open trade panel.
 */
public class OpenTradeQuotePanel extends AbstractQuotePanel {

    public OpenTradeQuotePanel(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.open_trade_quote_panel;
    }

    @Override
    public int getFlashColor(final TradingSide side) {
        // The same color is returned whatever the side.
        return flashBaseColor;
    }

    @Override
    public void onSideAnimationUpdate(final ValueAnimator animation, final TradingSide side) {
        // Only a selected container animates. Its current background must be a LayerDrawable with
        // a GradientDrawable layer whose id is selected_animation_drawable, or the casts throw.
        final View sideContainer = side == TradingSide.BUY ? buyContainer : sellContainer;
        if (sideContainer.isSelected()) {
            final LayerDrawable selectedBackground =
                    (LayerDrawable) sideContainer.getBackground().getCurrent();
            final int animatedValue = (int) animation.getAnimatedValue();
            ((GradientDrawable) selectedBackground.findDrawableByLayerId(
                    R.id.selected_animation_drawable)).setColor(animatedValue);
        }
    }

    @Override
    public void onTextAnimationUpdate(final ValueAnimator animation) {
    }
}
