/*
 * A two-sided quote panel that shows sell and buy bid, ask and change values plus a spread,
 * inflated from a layout the subclass supplies. Tapping a side container selects it, tells the
 * PanelClickListener, and stops any running flash animators. The selected state of the containers
 * drives the text colors. setPrice formats each new Price through FormattedPrice and compares it
 * with the previous one. When the price moved up or down, it runs three color animators whose
 * frames are handed to subclass hooks. While attached, the panel listens to shared preferences so
 * it can show or hide the change views.
 */
package com.solnofen.fxtrade;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.TradingSide;
import com.plaid.R;

import java.math.RoundingMode;

import unnamed.FormattedPrice;
import unnamed.Logger;
import unnamed.ThemeColors;

/**
 * Subclasses supply the layout resource, the resting flash color per side, and the per-frame
 * handling of the text and side color animations.
 */
public abstract class AbstractQuotePanel extends LinearLayout implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final TextView sellLabel;
    public final TextView buyLabel;

    public final ViewGroup sellContainer;
    public final TextView sellBidView;
    public final TextView sellAskView;
    public final TextView sellChangeView;

    public final ViewGroup buyContainer;
    public final TextView buyBidView;
    public final TextView buyAskView;
    public final TextView buyChangeView;

    public final TextView spreadView;

    /**
     * Both animators stay null until the first setPrice that detects a move, and each such call
     * replaces them with new instances.
     */
    public ValueAnimator buyAnimator;
    public ValueAnimator sellAnimator;

    /**
     * These colors are resolved once from theme attributes in the constructor, so a theme change
     * after construction is not picked up here.
     */
    public final int upColor;
    public final int downColor;
    public final int unselectedTextColor;
    public int selectedTextColor;
    public final int flashBaseColor;

    public PanelClickListener panelClickListener;
    /**
     * Holds the last price accepted by setPrice and is the baseline for the next up/down
     * comparison; it is null until the first valid price arrives.
     */
    public Price price;

    public AbstractQuotePanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // getLayoutResId runs inside this superclass constructor, before any subclass constructor
        // body, so its override cannot rely on subclass instance fields; inflation must come
        // before every findViewById below.
        inflate(context, getLayoutResId(), this);

        this.sellLabel = findViewById(R.id.sell_label);
        this.buyLabel = findViewById(R.id.buy_label);

        this.sellContainer = findViewById(R.id.sell_container);
        this.sellBidView = findViewById(R.id.sell_bid);
        this.sellAskView = findViewById(R.id.sell_ask);
        this.sellChangeView = findViewById(R.id.sell_change);

        this.buyContainer = findViewById(R.id.buy_container);
        this.buyBidView = findViewById(R.id.buy_bid);
        this.buyAskView = findViewById(R.id.buy_ask);
        this.buyChangeView = findViewById(R.id.buy_change);

        this.spreadView = findViewById(R.id.spread);

        upColor = ThemeColors.resolveColor(getContext(), R.attr.value_gain);
        downColor = ThemeColors.resolveColor(getContext(), R.attr.value_loss);
        unselectedTextColor = ThemeColors.resolveColor(getContext(), R.attr.primary_text);
        selectedTextColor = ThemeColors.resolveColor(getContext(), R.attr.label_text);
        flashBaseColor = ThemeColors.resolveColor(getContext(), R.attr.quote_button_selected_fill);


        sellContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSide(TradingSide.SELL);

                // Ending the animator and then seeking to time 0 puts the previous flash back on
                // its first frame, flashBaseColor, so no stale up/down color stays on a side after
                // a tap.
                if (buyAnimator != null) {
                    buyAnimator.end();
                    buyAnimator.setCurrentPlayTime(0);
                }

                if (sellAnimator != null) {
                    sellAnimator.end();
                    sellAnimator.setCurrentPlayTime(0);
                }
            }
        });

        buyContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSide(TradingSide.BUY);

                if (buyAnimator != null) {
                    buyAnimator.end();
                    buyAnimator.setCurrentPlayTime(0);
                }

                if (sellAnimator != null) {
                    sellAnimator.end();
                    sellAnimator.setCurrentPlayTime(0);
                }
            }
        });

        // Buy starts out selected and sell unselected, and refreshTextColors then paints both
        // sides to match that state.
        buyContainer.setSelected(true);
        sellContainer.setSelected(false);

        refreshTextColors();
    }

    /**
     * The listener is notified before the containers are reselected, so it sees the side that was
     * tapped while the old selection is still shown.
     */
    public void selectSide(TradingSide side) {
        if (panelClickListener != null) {
            panelClickListener.onPanelClick(side);
        }
        updateSelection(side);
    }

    /**
     * Changes only the visual selection and does not notify the listener. Any side other than BUY
     * selects sell, so exactly one container is selected at a time.
     */
    public void updateSelection(TradingSide side) {
        buyContainer.setSelected(side == TradingSide.BUY);
        sellContainer.setSelected(side != TradingSide.BUY);
        refreshTextColors();
    }

    public Price getPrice() {
        return price;
    }

    public abstract void onTextAnimationUpdate(ValueAnimator animation);

    public abstract void onSideAnimationUpdate(ValueAnimator animation, TradingSide side);

    public abstract int getLayoutResId();

    public abstract int getFlashColor(TradingSide side);

    /**
     * Colors are derived from each container's isSelected flag rather than from a stored side, so
     * any call that changes selection must be followed by this method.
     */
    public void refreshTextColors() {
        if (sellContainer.isSelected()) {
            sellLabel.setTextColor(selectedTextColor);
            sellBidView.setTextColor(selectedTextColor);
            sellAskView.setTextColor(selectedTextColor);
            sellChangeView.setTextColor(selectedTextColor);
        } else {
            sellLabel.setTextColor(unselectedTextColor);
            sellBidView.setTextColor(unselectedTextColor);
            sellAskView.setTextColor(unselectedTextColor);
            sellChangeView.setTextColor(unselectedTextColor);
        }

        if (buyContainer.isSelected()) {
            buyLabel.setTextColor(selectedTextColor);
            buyBidView.setTextColor(selectedTextColor);
            buyAskView.setTextColor(selectedTextColor);
            buyChangeView.setTextColor(selectedTextColor);
        } else {
            buyLabel.setTextColor(unselectedTextColor);
            buyBidView.setTextColor(unselectedTextColor);
            buyAskView.setTextColor(unselectedTextColor);
            buyChangeView.setTextColor(unselectedTextColor);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with the unregister call in onDetachedFromWindow. The current
        // value is read here because changes made while the panel was detached were not delivered.
        SharedPreferences prefs = MainApplication.instance.getPreferences();
        prefs.registerOnSharedPreferenceChangeListener(this);
        final boolean hidePriceChanges = prefs.getBoolean(getResources().getString(R.string.pref_key_hide_price_changes), false);
        if (hidePriceChanges) {
            sellChangeView.setVisibility(INVISIBLE);
            buyChangeView.setVisibility(INVISIBLE);
        } else {
            sellChangeView.setVisibility(VISIBLE);
            buyChangeView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MainApplication.instance.getPreferences().
                unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any exception while matching or reading the preference is logged and swallowed, so a
        // listener failure never reaches the preference writer.
        try {
            if (key.equals(getContext().getString(R.string.pref_key_hide_price_changes))) {
                final boolean hidePriceChanges = sharedPreferences.getBoolean(key, false);
                if (hidePriceChanges) {
                    sellChangeView.setVisibility(INVISIBLE);
                    buyChangeView.setVisibility(INVISIBLE);
                } else {
                    sellChangeView.setVisibility(VISIBLE);
                    buyChangeView.setVisibility(VISIBLE);
                }
            }
        } catch (Exception e) {
            Logger.e(e, "onSharedPreferenceChanged exception");
        }
    }

    public void setOnPanelClickListener(PanelClickListener panelClickListener) {
        this.panelClickListener = panelClickListener;
    }

    /**
     * A null price or an instrument that cannot be found returns early without updating views or
     * this.price. The next comparison then still runs against the older price.
     */
    public void setPrice(Price price, double conversionRate) {
        if (price == null) {
            Logger.log("setPrice:  price " + (price == null ? " IS null" : "not null"));
            return;
        }

        MainApplication app = MainApplication.instance;
        Instrument instrument = app.findInstrument(price.getInstrumentName());
        if (instrument == null) {
            return;
        }

        boolean shouldAnimate = false;

        // These defaults are used only when an animation runs. With an unchanged price the text
        // would go from selectedTextColor to itself, and the sides would go from flashBaseColor to
        // the subclass flash colors.
        int textStartColor = selectedTextColor;
        int textEndColor = selectedTextColor;
        int buyEndColor = getFlashColor(TradingSide.BUY);
        int sellEndColor = getFlashColor(TradingSide.SELL);

        // Only UP and DOWN start a flash. Any other change type still updates the text and tags
        // but leaves shouldAnimate false. The comparison must run before this.price is overwritten
        // below.
        switch (Util.getPriceChangeType(price, this.price)) {
            case UP:
                shouldAnimate = true;
                textEndColor = upColor;
                buyEndColor = upColor;
                sellEndColor = upColor;
                break;
            case DOWN:
                shouldAnimate = true;
                textEndColor = downColor;
                buyEndColor = downColor;
                sellEndColor = downColor;
                break;
        }

        this.price = price;
        // Values are rounded half-up after applying conversionRate, and all seven text views are
        // filled from this single FormattedPrice.
        FormattedPrice formattedPrice = new FormattedPrice(price, instrument, conversionRate, RoundingMode.HALF_UP);
        sellBidView.setText(formattedPrice.getSellBid());
        sellAskView.setText(formattedPrice.getSellAsk());
        sellChangeView.setText(formattedPrice.getSellChange());
        buyBidView.setText(formattedPrice.getBuyBid());
        buyAskView.setText(formattedPrice.getBuyAsk());
        buyChangeView.setText(formattedPrice.getBuyChange());
        spreadView.setText(formattedPrice.getSpread());

        // Both containers are tagged with the instrument name so code that handles the container
        // views can tell which instrument they show.
        sellContainer.setTag(price.getInstrumentName());
        buyContainer.setTag(price.getInstrumentName());

        if (!shouldAnimate) {
            return;
        }

        // ArgbEvaluator blends flashBaseColor into the up or down color over 450 ms. One reverse
        // repeat then blends it back, so a flash lasts 900 ms in total and ends on flashBaseColor.
        buyAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), flashBaseColor, buyEndColor);
        buyAnimator.setRepeatCount(1);
        buyAnimator.setRepeatMode(ValueAnimator.REVERSE);
        buyAnimator.setDuration(450);
        buyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                onSideAnimationUpdate(animation, TradingSide.BUY);
            }
        });

        sellAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), flashBaseColor, sellEndColor);
        sellAnimator.setRepeatCount(1);
        sellAnimator.setRepeatMode(ValueAnimator.REVERSE);
        sellAnimator.setDuration(450);
        sellAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                onSideAnimationUpdate(animation, TradingSide.SELL);
            }
        });

        // The text flashes from selectedTextColor to the up or down color and back over the same
        // 900 ms, so the text and both sides stay in step.
        ValueAnimator textAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), textStartColor, textEndColor);
        textAnimator.setRepeatCount(1);
        textAnimator.setRepeatMode(ValueAnimator.REVERSE);
        textAnimator.setDuration(450);
        textAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                onTextAnimationUpdate(animation);
            }
        });

        // All three animators start together, and buyAnimator and sellAnimator now point at these
        // new instances for the click handlers to end.
        textAnimator.start();
        buyAnimator.start();
        sellAnimator.start();
    }

    /**
     * Receives the side the user tapped; selectSide calls it before the selection is repainted.
     */
    public interface PanelClickListener {
        void onPanelClick(TradingSide tradingSide);
    }
}
