/*
 * Shows one instrument's live bid and ask in a list or grid cell, flashing colors and an arrow
 * when the price moves, and showing the change against a candle's mid open. Callers bind it with
 * setInstrument, then feed it through setPrice and setCandle. Clicks on the containers, the card
 * and the buttons go to a RateItemListener, either as a selection or as a trade request depending
 * on isPressMode. setUpHoldToTrade adds HoldTouchListener instances that read the units field and
 * trade after a long press. ViewType chooses the layout, the padding, press mode and which color
 * rules apply.
 */
package com.solnofen.fxtrade;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnofen.fxtrade.lib.ui.TrackedFieldLayout;
import com.solnofen.fxtrade.sdk.Candle;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.TradingSide;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import unnamed.DisplayUtils;
import unnamed.HoldToTradeHandler;
import com.solnofen.fxtrade.lib.utils.PriceUtils;
import unnamed.InstrumentQuote;
import unnamed.SymbolFormatter;
import unnamed.ThemeColors;

/***
 * Panel to show rate for a specific instrument
 */
public class RateQuotePanel extends RelativeLayout {

    /**
     * Direction of a quote move as reported by getPriceChange. NONE also covers a first price,
     * when there is nothing to compare against.
     */
    public enum PriceChangeType {

        UP, DOWN, NONE;

        /**
         * Builds a new array on each call, so callers can change it without affecting anyone else.
         */
        public static PriceChangeType[] allPriceChangeTypes() {
            return new PriceChangeType[]{UP, DOWN, NONE};
        }
    }

    /**
     * The symbols passed to these callbacks are the instrument names stored as view tags by
     * setTagsToSymbol, so they are null before setInstrument has run.
     */
    public interface RateItemListener {

        void onSymbolSelected(String symbol);

        void onQuoteSelected(InstrumentQuote quote);

        void onTradeRequested(String symbol, TradingSide side);

        void onFieldFocused(String symbol, TrackedFieldLayout layout);

        void onAddQuoteRequested();
    }

    /**
     * PHONE and TABLET inflate the same layout and differ only in layout params, padding, press
     * mode and color handling.
     */
    public enum ViewType {
        HOLD_TO_TRADE(R.layout.text_item_panel),
        PHONE(R.layout.layout_rate_view),
        TABLET(R.layout.layout_rate_view);

        private final int layoutRes;

        private ViewType(int layoutRes) {
            this.layoutRes = layoutRes;
        }

        public static ViewType[] allViewTypes() {
            return new ViewType[]{HOLD_TO_TRADE, PHONE, TABLET};
        }

        public static int getLayoutRes(ViewType type) {
            return type.layoutRes;
        }
    }

    public enum TypeShown {

        RATE_QUOTE_DISPLAY, ADD_QUOTE_BUTTON, HIDDEN;

        public static TypeShown[] allTypesShown() {
            return new TypeShown[]{RATE_QUOTE_DISPLAY, ADD_QUOTE_BUTTON, HIDDEN};
        }
    }

    /**
     * Views looked up in the constructor. Any id missing from the chosen layout leaves its field
     * null, which is why several of them are null-checked.
     */
    public final TextView symbolText;
    public final TextView pipsText;
    public final View sellContainer;
    public final View buyContainer;
    public final TextView sellRateText;
    public final TextView sellSpreadText;
    public final TextView sellPippette;
    public final TextView buyRateText;
    public final TextView buySpreadText;
    public final TextView buyPippette;
    public final TextView spreadText;
    public final View buyButtonView;
    public final Button addQuoteButtonView;
    public final Button removeQuoteButton;
    public final View removeQuoteWrapper;
    public final ViewGroup priceBackground;
    public final ImageView arrowImage;
    public final ImageView arrowImageAlt;
    /**
     * Theme colors resolved once in the constructor. The up and down colors flash price moves, the
     * neutral and disabled colors tint resting prices, and the selected colors apply while the
     * panel is selected.
     */
    public final int upColor;
    public final int downColor;
    public final int neutralColor;
    public final int disabledColor;
    public final int idleColor;
    public final int selectedColor;
    public final int selectedBackgroundColor;
    public final TrackedFieldLayout unitsField;
    public final DecimalFormat numberFormat;
    public final DecimalFormat percentFormat;
    public final View.OnFocusChangeListener focusListener;
    public final View.OnClickListener clickListener;
    /**
     * Created once so that each new animator can attach the same instance.
     */
    public final ValueAnimator.AnimatorUpdateListener selectionColorListener;
    public final ValueAnimator.AnimatorUpdateListener backgroundColorListener;
    public final ValueAnimator.AnimatorUpdateListener priceColorListener;
    /**
     * Shared by all panels and loaded lazily on the first up or down move.
     */
    public static Drawable upArrowDrawable;
    public static Drawable downArrowDrawable;
    public final ViewType viewType;
    public TextView topLabel;
    public final TextView bottomLabel;
    /**
     * The latest price-text animator, kept so a newer flash can detach it and setSelectedState can
     * cancel it.
     */
    public ValueAnimator priceAnimator = null;
    /**
     * The last shown price, which the next one is compared with to pick the flash direction. It is
     * null before the first price and after an instrument change.
     */
    public Price price;
    public Instrument instrument;
    public int position;
    public boolean selected;
    public Candle candle;
    public RateItemListener rateItemListener = null;
    /**
     * Copied from the latest price. It starts true so that a panel with no price yet is not drawn
     * as disabled.
     */
    public boolean tradeable = true;
    public InstrumentQuote quote;

    /**
     * The listeners are built before inflation and the views are looked up afterwards.
     * applyFieldFormat and setPippettesVisibilities run last because they need the views that were
     * found.
     */
    public RateQuotePanel(final Context context, ViewType viewType, boolean hidePippettes) {
        super(context);

        focusListener = (view, hasFocus) -> onFieldFocusChanged(view, hasFocus);

        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Without a listener, every click is ignored.
                if (rateItemListener == null) {
                    return;
                }

                // The clicked view is found by identity. The symbol reported for it is read from
                // the tag that setTagsToSymbol placed on that view.
                if (addQuoteButtonView == view) {
                    // add quote button was clicked
                    rateItemListener.onAddQuoteRequested();
                } else if (buyButtonView == view) {
                    // select this item
                    rateItemListener.onSymbolSelected((String) view.getTag());

                } else if (removeQuoteButton == view) {
                    // Passes the whole quote instead of a tag, so this is null until setInstrument
                    // has run.
                    rateItemListener.onQuoteSelected(quote);

                } else if (sellContainer == view) {
                    // Sell Container
                    if (isPressMode()) {
                        // sell rate was clicked, so fire sell rate event
                        rateItemListener.onTradeRequested((String) view.getTag(), TradingSide.SELL);
                    } else {
                        // select this rate
                        rateItemListener.onSymbolSelected((String) view.getTag());
                    }
                } else if (buyContainer == view) {
                    // Buy Container
                    if (isPressMode()) {
                        // buy rate was clicked, so fire buy rate event
                        rateItemListener.onTradeRequested((String) view.getTag(), TradingSide.BUY);
                    } else {
                        // Outside press mode a tap on either price only selects the row. Once the
                        // row is selected, isPressMode is true, so a first tap selects and a
                        // second tap trades.
                        rateItemListener.onSymbolSelected((String) view.getTag());
                    }
                }
            }
        };

        selectionColorListener = new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The containers have GradientDrawable backgrounds only while selected.
                // Deselecting removes those backgrounds, so the cast is skipped then.
                if (selected) {
                    GradientDrawable sellDrawable = (GradientDrawable) sellContainer.getBackground();
                    sellDrawable.setColor((Integer) animation.getAnimatedValue());

                    GradientDrawable buyDrawable = (GradientDrawable) buyContainer.getBackground();
                    buyDrawable.setColor((Integer) animation.getAnimatedValue());
                }
            }
        };

        backgroundColorListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                priceBackground.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        };

        priceColorListener = new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPriceTextColor((Integer) animation.getAnimatedValue());
            }
        };

        // Inflates the chosen layout straight into this panel.
        int layoutRes = ViewType.getLayoutRes(viewType);

        LayoutInflater.from(context).inflate(layoutRes, this, true);

        this.viewType = viewType;

        // TABLET keeps whatever layout params its parent gives it. The other types fill the width,
        // and PHONE also gets 8 dp of left padding and 4 dp top and bottom, converted to pixels.
        if (ViewType.TABLET != viewType) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ViewGroup.LayoutParams.WRAP_CONTENT,
                            context.getResources().getDisplayMetrics()));

            if (ViewType.PHONE == viewType) {
                int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                        context.getResources().getDisplayMetrics());
                int paddingTopBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                        context.getResources().getDisplayMetrics());
                this.setPadding(paddingLeft, paddingTopBottom, 0, paddingTopBottom);
            }

            this.setId(R.id.ratecard);
            this.setLayoutParams(lp);
        }

        this.setGravity(Gravity.CENTER);

        this.topLabel = this.findViewById(R.id.ratitem_toptext);
        this.bottomLabel = this.findViewById(R.id.ratitem_bottomtext);
        this.symbolText = this.findViewById(R.id.ratitem_symbol);
        this.pipsText = this.findViewById(R.id.ratitem_pips);

        this.sellContainer = (ViewGroup) this.findViewById(R.id.sell_container);
        this.sellContainer.setOnClickListener(this.clickListener);
        this.sellRateText = this.findViewById(R.id.ratitem_sell_rate);
        this.sellSpreadText = this.findViewById(R.id.ratitem_sell_spread);
        this.sellPippette = this.findViewById(R.id.rateditem_sell_pippette);

        this.buyContainer = (ViewGroup) this.findViewById(R.id.buy_container);
        this.buyContainer.setOnClickListener(this.clickListener);
        this.buyRateText = this.findViewById(R.id.ratitem_buy_rate);
        this.buySpreadText = this.findViewById(R.id.ratitem_buy_spread);
        this.buyPippette = this.findViewById(R.id.rateditem_buy_pippette);

        this.spreadText = this.findViewById(R.id.spread);

        // For PHONE and HOLD_TO_TRADE the panel already carries R.id.ratecard from the setId
        // above, and findViewById checks the view itself first, so this resolves to the panel. For
        // TABLET the id is set only later, so it finds an inflated child with that id.
        this.buyButtonView = this.findViewById(R.id.ratecard);
        this.buyButtonView.setOnClickListener(this.clickListener);

        this.removeQuoteButton = this.findViewById(R.id.item_button_remove);
        if (this.removeQuoteButton != null) {
            this.removeQuoteButton.setOnClickListener(this.clickListener);
        }

        this.removeQuoteWrapper = this.findViewById(R.id.item_row_remove_line);

        this.addQuoteButtonView = this.findViewById(R.id.ratitem_button);
        if (this.addQuoteButtonView != null) {
            this.addQuoteButtonView.setOnClickListener(this.clickListener);
        }

        this.priceBackground = this.findViewById(R.id.ratitem_prices);


        this.arrowImage = this.findViewById(R.id.ratitem_arrow);
        this.arrowImageAlt = this.findViewById(R.id.ratitem_arrow_alt);

        // Gives TABLET the same id too, after the lookups above.
        this.setId(R.id.ratecard);

        this.upColor = ThemeColors.getColor(context, R.attr.SolnofenGreen);
        this.downColor = ThemeColors.getColor(context, R.attr.SolnofenRed);
        this.neutralColor = ThemeColors.getColor(context, R.attr.SolnofenTransparentWhite60);
        this.disabledColor = ThemeColors.getColor(context, R.attr.SolnofenTextDisabled);
        this.idleColor = ThemeColors.getColor(context, R.attr.SolnofenBlack);
        this.selectedColor = ThemeColors.getColor(context, R.attr.SolnofenMediumGreen);
        this.selectedBackgroundColor = ThemeColors.getColor(context, R.attr.SolnofenVeryDarkGrey);

        // Percent format fixed at two decimals, so 0.00909 shows as 0.91% in an English locale.
        this.percentFormat = (DecimalFormat) NumberFormat.getPercentInstance();
        this.percentFormat.setMinimumFractionDigits(2);
        this.percentFormat.setMaximumFractionDigits(2);

        this.numberFormat = (DecimalFormat) NumberFormat.getNumberInstance();

        // Non-tablet layouts must contain this field, because applyFieldFormat uses it without a
        // null check.
        unitsField = this.findViewById(R.id.ratecellItem_inputUnits);

        applyFieldFormat();
        setPippettesVisibilities(hidePippettes);
    }

    /**
     * Static accessors that let HoldTouchListener and HoldTradeRunnable read the panel's current
     * state.
     */
    public static Instrument getInstrument(RateQuotePanel panel) {
        return panel.instrument;
    }

    public static Price getPrice(RateQuotePanel panel) {
        return panel.price;
    }

    public static View getSellContainer(RateQuotePanel panel) {
        return panel.sellContainer;
    }

    public static RateItemListener getRateItemListener(RateQuotePanel panel) {
        return panel.rateItemListener;
    }

    /**
     * Parses the units field; see getUnits for how empty or unparseable text turns into zero.
     */
    public static double getUnitsValue(RateQuotePanel panel) {
        return panel.getUnits();
    }

    private void setPippettesVisibilities(boolean hidePippettes)
    {
        if(hidePippettes)
        {
            // INVISIBLE keeps the pippettes' space, so the rates do not shift when they are
            // hidden.
            sellPippette.setVisibility(View.INVISIBLE);
            buyPippette.setVisibility(View.INVISIBLE);
        } else {
            sellPippette.setVisibility(View.VISIBLE);
            buyPippette.setVisibility(View.VISIBLE);
        }
    }

    private void setPriceTextColor(Integer color) {
        this.sellRateText.setTextColor(color);
        this.sellSpreadText.setTextColor(color);
        this.sellPippette.setTextColor(color);
        this.buyRateText.setTextColor(color);
        this.buySpreadText.setTextColor(color);
        this.buyPippette.setTextColor(color);
    }

    /**
     * Stores the instrument name on every view that reports a symbol. The click listener,
     * onFieldFocusChanged and HoldTouchListener read it back from these tags.
     */
    private void setTagsToSymbol(String instrument) {
        this.sellContainer.setTag(instrument);
        this.buyContainer.setTag(instrument);
        if( null != this.removeQuoteButton)
        {
            this.removeQuoteButton.setTag(instrument);
        }
        this.symbolText.setTag(instrument);
        this.buyButtonView.setTag(instrument);
        if( null != this.unitsField)
        {
            this.unitsField.setTag(instrument);
        }

    }

    public TrackedFieldLayout getUnitsEditText() 
    {
        return unitsField;
    }

    /**
     * Cancels any running price flash first so it cannot overwrite the colors set here. Selecting
     * swaps in the inset drawable and tints it; deselecting clears both backgrounds.
     */
    public void setSelectedState(boolean isSelected) {

        this.selected = isSelected;

        if (this.priceAnimator != null) {
            this.priceAnimator.cancel();
        }

        if (isSelected) {
            this.topLabel.setVisibility(View.VISIBLE);
            this.bottomLabel.setVisibility(View.VISIBLE);

            this.buyContainer.setBackgroundResource(R.drawable.rateboxgrayinset);
            this.sellContainer.setBackgroundResource(R.drawable.rateboxgrayinset);

            GradientDrawable sellDrawable = (GradientDrawable) sellContainer.getBackground();
            sellDrawable.setColor(selectedBackgroundColor);

            GradientDrawable buyDrawable = (GradientDrawable) buyContainer.getBackground();
            buyDrawable.setColor(selectedBackgroundColor);

            setPriceTextColor(selectedColor);

        } else {
            this.topLabel.setVisibility(View.GONE);
            this.bottomLabel.setVisibility(View.GONE);

            this.buyContainer.setBackgroundResource(0);
            this.sellContainer.setBackgroundResource(0);
            // The resting color while unselected depends on the tradeable flag of the last price.
            setPriceTextColor(this.tradeable ? neutralColor : disabledColor);
        }
    }


    /** Hide rate and pips **/
    public final void hideQuote() {

        if (this.addQuoteButtonView != null) {
            this.addQuoteButtonView.setVisibility(View.INVISIBLE);
        }

        // INVISIBLE keeps the cell's space in the layout, whereas showAddButton hides the same
        // view with GONE.
        this.buyButtonView.setVisibility(View.INVISIBLE);

        if (this.removeQuoteButton != null) {
            this.removeQuoteButton.setVisibility(View.GONE);
        }

    }

    /** Show Add quote button **/
    public final void showAddButton() {

        if (this.addQuoteButtonView != null) {
            this.addQuoteButtonView.setVisibility(View.VISIBLE);
        }

        this.buyButtonView.setVisibility(View.GONE);

        if (this.removeQuoteButton != null) {
            this.removeQuoteButton.setVisibility(View.GONE);
        }

    }

    /** Show rates and pips **/
    public final void showRateQuote() {

        if (this.addQuoteButtonView != null) {
            this.addQuoteButtonView.setVisibility(View.GONE);
        }

        // Leaves the remove button as it was; setVisibilityOfRemoveQuoteButton controls that
        // button separately.
        this.buyButtonView.setVisibility(View.VISIBLE);
    }

    /**
     * When the units risk rule is enabled, fills the field with the BUY-side units for the current
     * instrument, account and price. It needs setInstrument to have run first, because it reads
     * the pip precision. For example, a precision of 4 and a value of 1234.56789 gives
     * "1,234.5679" in an English locale.
     */
    public void fillDefaultUnits()
    {
        SharedPreferences preferences = MainApplication.instance.getPreferences();
        RiskRule.UnitsRisk unitsRisk = new RiskRule.UnitsRisk(getResources(),preferences);
        if(unitsRisk.getEnabled())
        {
            if(null !=  this.unitsField)
            {
                double unitsValue =  unitsRisk.resolveUnitsValue(this.instrument,TradingSide.BUY, MainApplication.instance.getActiveAccount(),this.price);
                this.unitsField.getField().setText("");
                NumberFormat nf = NumberFormat.getNumberInstance();
                nf.setMaximumFractionDigits(this.instrument.getPipPrecision());
                this.unitsField.getField().append(nf.format(unitsValue));
            }
        }
    }

    public int getPosition() {
        return position;
    }


    /**
     * Tablet cells trade on every tap; the other types trade only once they are selected.
     */
    public final boolean isPressMode() {
        return ViewType.TABLET == viewType || selected;
    }


    public String getSymbol() {
        if (instrument == null) {
            return null;
        }

        return instrument.getName();
    }

    /**
     * Empty text and text that the default-locale parser rejects both give 0.0. Parsing stops at
     * the first character it cannot use, so "12abc" gives 12.
     */
    private double getUnits() {
        String text = unitsField.getField().getText().toString();

        double value = 0.0;

        NumberFormat format = NumberFormat.getInstance();

        try {
            if (!text.equals("")) {
                value = format.parse(text).doubleValue();
            }
        } catch (Exception e) {
            //do nothing
        }


        return value;
    }

    public final View.OnTouchListener createHoldListener(final HoldToTradeHandler holdHandler, final View target, final TradingSide side) {
        return new HoldTouchListener(this, holdHandler, target, side);
    }


    /**
     * Relies on Price.compareTo, and newPrice must be non-null. A null oldPrice yields NONE, so
     * nothing flashes.
     */
    public final PriceChangeType getPriceChange(Price newPrice, Price oldPrice) {
        if (oldPrice != null) {
            int move = newPrice.compareTo(oldPrice);

            if (move < 0) {
                return PriceChangeType.DOWN;
            } else if (move > 0) {
                return PriceChangeType.UP;
            }
        }

        return PriceChangeType.NONE;
    }

    /**
     * Pips need both a price and a candle, so a candle that arrives before the first price is only
     * stored, and it is shown on the next setPrice.
     */
    public void setCandle(Candle candle) {
        this.candle = candle;

        if (price != null && this.pipsText != null) {
            updatePips();
        }

    }

    /**
     * The quote is always replaced. Instrument-bound state is reset only when the instrument name
     * changes. Clearing price means the first price for a new instrument compares against nothing
     * and does not flash; clearing candle keeps its pips from the previous instrument's open.
     */
    public void setInstrument(InstrumentQuote inQuote) {

        this.quote = inQuote;
        Instrument inInstrument = inQuote.getInstrument();

        // The same name means only the quote is swapped. A refreshed quote for the same symbol
        // keeps the last price, so the next tick still flashes.
        if (instrument == null || !inInstrument.getName().equals(instrument.getName())) {
            this.instrument = inInstrument;

            if (unitsField != null) {
                // Matches the units field's precision to the instrument's pip precision.
                SymbolFormatter.setPrecision(unitsField.getField(), this.instrument.getPipPrecision());
            }

            this.price = null;
            this.candle = null;
            this.symbolText.setText(instrument.getDisplayName());
            setTagsToSymbol(instrument.getName());
        }
    }


    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * A null price, or no instrument yet, blanks the texts and plays a neutral animation.
     * Otherwise it picks colors from the move and the selection, stores the price, writes both
     * sides, refreshes the pips and then animates.
     */
    public void setPrice(Price newprice) {

        if (newprice == null || instrument == null) {
            clearPrices();
            return;
        }

        this.tradeable = newprice.isTradeable();

        // These defaults describe an unchanged price on an unselected panel, which does not
        // animate at all.
        Drawable newDrawable = null;
        boolean animate = false;
        int backgroundColor = this.idleColor;
        Integer selectionColorIn = null;
        int priceColor = this.neutralColor;

        // Hide/Show rate arrows
        if ((this.viewType == ViewType.PHONE) || (this.viewType == ViewType.HOLD_TO_TRADE)) {
            // A tradeable price shows the normal arrow; a non-tradeable one shows the alternate
            // arrow and dims the symbol.
            this.arrowImageAlt.setVisibility(this.tradeable ? View.GONE : View.VISIBLE);
            this.arrowImage.setVisibility(this.tradeable ? View.VISIBLE : View.GONE);
            this.symbolText.setTextColor(this.tradeable ? this.neutralColor : this.disabledColor);
        }

        // Compares against the previous price before it is overwritten below.
        switch (getPriceChange(newprice, this.price)) {
            case UP:
                // get the arrow icon
                if (upArrowDrawable == null) {
                    upArrowDrawable = getResources().getDrawable(R.drawable.widget_green_arrow);
                }

                newDrawable = upArrowDrawable;
                animate = true;

                // When selected, the containers flash to the up color while the price text stays
                // at selectedColor and the price area stays idle. When not selected, both the
                // price text and the price area flash to the up color.
                if (selected) {
                    // animate selection background to the up color
                    selectionColorIn = this.upColor;
                    priceColor = this.selectedColor;
                    backgroundColor = this.idleColor;
                } else {
                    backgroundColor = priceColor = this.upColor;
                }
                break;

            case DOWN:
                // get the arrow icon
                if (downArrowDrawable == null) {
                    downArrowDrawable = getResources().getDrawable(R.drawable.widget_red_arrow);
                }

                newDrawable = downArrowDrawable;
                animate = true;

                if (selected) {
                    // animate selection background to the down color
                    selectionColorIn = this.downColor;
                    priceColor = this.selectedColor;
                    backgroundColor = this.idleColor;
                } else {
                    backgroundColor = priceColor = this.downColor;
                }

                break;

            // With no move there is no arrow and no flash; the branch after the texts may still
            // dim prices on phone.
            case NONE:
                if (selected) {
                    // animate selection background to the selected background color
                    selectionColorIn = this.selectedBackgroundColor;
                    priceColor = this.selectedColor;
                    backgroundColor = this.idleColor;
                }

                break;
        }

        // Stored before updatePips runs, because that method reads this.price.
        this.price = newprice;

        // Supplies the bid and ask display parts used below, rounded HALF_UP.
        PriceUtils rateViewWrapper = new PriceUtils(
                newprice,
                this.instrument,
                RoundingMode.HALF_UP);

        this.sellRateText.setText(rateViewWrapper.getBaseBid());
        this.sellSpreadText.setText(rateViewWrapper.getPipsBid());
        this.sellPippette.setText(rateViewWrapper.getPipetteBid());

        this.buyRateText.setText(rateViewWrapper.getBaseAsk());
        this.buySpreadText.setText(rateViewWrapper.getPipsAsk());
        this.buyPippette.setText(rateViewWrapper.getPipetteAsk());

        this.spreadText.setText(rateViewWrapper.getSpread());


        // update pips
        if (this.pipsText != null) {
            this.updatePips();
        }

        // animate background
        if (animate) {
            // The price text flashes from its resting color, selected or neutral, to priceColor
            // and back.
            animatePriceChange(priceColor, this.selected ? this.selectedColor : this.neutralColor,
                    backgroundColor, selectionColorIn, newDrawable);
        } else if (!this.tradeable && (this.viewType == ViewType.PHONE) && !selected) {
            // Set price text to disabled state on phone when not selected.
            setPriceTextColor(this.disabledColor);

        }
    }


    public void setRateItemListener(RateItemListener listener) {
        this.rateItemListener = listener;
    }


    /**
     * Takes a View visibility constant and applies it to both the button and its divider line.
     */
    public void setVisibilityOfRemoveQuoteButton(int state) {
        // Remove quote view
        if (this.removeQuoteButton != null) {
            this.removeQuoteButton.setVisibility(state);
        }
        // Remove quote wrapper (line)
        if (removeQuoteWrapper != null) {
            removeQuoteWrapper.setVisibility(state);
        }
    }


    public void setSpreadBackgroundColor(int color) {
        this.spreadText.setBackgroundColor(color);
    }


    public void setType(TypeShown typeShown) {

        switch (typeShown) {
            case RATE_QUOTE_DISPLAY:
                showRateQuote();
                break;

            case ADD_QUOTE_BUTTON:
                showAddButton();
                break;

            case HIDDEN:
                hideQuote();
                break;
        }

    }


    /**
     * Returns without change when the handler has no hold view. Both containers share that one
     * target view, but each gets its own listener with its own pending trade and press time.
     */
    public void setUpHoldToTrade(HoldToTradeHandler holdHandler) {
        final View target = holdHandler.getHoldView();

        if (target == null) {
            return;
        }

        this.sellContainer.setOnTouchListener(createHoldListener(holdHandler, target, TradingSide.SELL));
        this.buyContainer.setOnTouchListener(createHoldListener(holdHandler, target, TradingSide.BUY));
    }

    /**
     * TABLET skips this step. The other types pass the field, together with the locale's decimal
     * separator, to the DisplayUtils helpers and report its focus through focusListener.
     */
    public final void applyFieldFormat() 
    {

        if (this.viewType == RateQuotePanel.ViewType.TABLET) {
            return;
        }

        DisplayUtils.limitFormattedLength(unitsField.getField());
        DisplayUtils.setDigitKeyListener(unitsField.getField(), DecimalFormatSymbols.getInstance().getDecimalSeparator());

        unitsField.getField().setOnFocusChangeListener(focusListener);
    }

    /**
     * The focused view is the inner field, so the symbol tag is read from its parent
     * TrackedFieldLayout. Only gaining focus is reported.
     */
    public final void onFieldFocusChanged(View eventSource, boolean hasFocus) 
    {
        if (hasFocus && rateItemListener != null) {
            TrackedFieldLayout fieldLayout = ((TrackedFieldLayout) eventSource.getParent());

            rateItemListener.onFieldFocused((String) fieldLayout.getTag(), fieldLayout);
        }
    }

    public final void clearImage() {
        arrowImage.setImageDrawable(null);
    }

    /**
     * Blanks every price text, then replaces any running flash with a flat one that leaves the
     * text neutral and the price area idle.
     */
    public final void clearPrices() {
        sellRateText.setText("");
        sellSpreadText.setText("");
        sellPippette.setText("");

        buyRateText.setText("");
        buySpreadText.setText("");
        buyPippette.setText("");

        spreadText.setText("");

        if (pipsText != null) {
            pipsText.setText("");
        }

        animatePriceChange(this.neutralColor, this.neutralColor, this.idleColor, null, null);
    }

    /**
     * Compares the current mid with the candle's mid open. Pips come from PriceCalculator at the
     * mid's scale, and the percent is mid/open − 1 at 5 decimals. For example, mid 1.1100 over
     * open 1.1000 gives 1.00909 − 1 = 0.00909, shown as 0.91%. Callers must ensure price and
     * pipsText are non-null.
     */
    public final void updatePips() 
    {
        if ((candle != null) && (instrument != null)) 
        {
            BigDecimal mid = this.price.getMidpoint();
            BigDecimal row = BigDecimal.valueOf(this.candle.getMidOpen());
            BigDecimal pips = PriceCalculator.computePipsToTarget(instrument, mid, row, TradingSide.SELL, mid.scale());
            BigDecimal percent = mid.divide(row, 5, RoundingMode.HALF_EVEN).subtract(BigDecimal.ONE);

            if ((this.viewType == ViewType.PHONE) || (this.viewType == ViewType.HOLD_TO_TRADE)) {
                // Phone and hold layouts gray the text for a non-tradeable price, while tablets
                // always color by direction. A mid equal to the open counts as down, since only a
                // strictly greater mid is up.
                this.pipsText.setTextColor(this.tradeable ? (mid.compareTo(row) > 0 ? this.upColor : this.downColor) : this.disabledColor);
            } else {
                this.pipsText.setTextColor(mid.compareTo(row) > 0 ? this.upColor : this.downColor);
            }


            this.pipsText.setText(this.percentFormat.format(percent) + " / " + getContext().getString(R.string.x_pips, this.numberFormat.format(pips)));
        } else {
            this.pipsText.setText("");
        }
    }

    /**
     * Each animator runs 450 ms out and 450 ms back through one REVERSE repeat, so a flash lasts
     * 900 ms, the same delay used to clear the arrow. The containers go from
     * selectedBackgroundColor to selectionColorIn, the price area from idleColor to
     * finishBackgroundColor, and the text from beginPriceColor to inPriceColor.
     */
    public final void animatePriceChange(int inPriceColor, int beginPriceColor, int finishBackgroundColor, Integer selectionColorIn, Drawable imageDrawable) {
        final int ANIM_DURATION = 450;

        ValueAnimator selectionAnimator = null;

        ValueAnimator bidAnimator = null;

        if (selectionColorIn != null && buyContainer != null && sellContainer != null) {
            selectionAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), this.selectedBackgroundColor, selectionColorIn);
            selectionAnimator.setRepeatCount(1);
            selectionAnimator.setRepeatMode(ValueAnimator.REVERSE);
            selectionAnimator.setDuration(ANIM_DURATION);
            selectionAnimator.addUpdateListener(selectionColorListener);
        }

        if (priceBackground != null) {
            bidAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), this.idleColor, finishBackgroundColor);
            bidAnimator.setRepeatCount(1);
            bidAnimator.setRepeatMode(ValueAnimator.REVERSE);
            bidAnimator.setDuration(ANIM_DURATION);
            bidAnimator.addUpdateListener(backgroundColorListener);
        }

        // Only the previous text animator is tracked. Its listeners are detached so that it no
        // longer tints the text once this one starts.
        if (priceAnimator != null) {
            priceAnimator.removeAllUpdateListeners();
        }

        priceAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), beginPriceColor, inPriceColor);
        priceAnimator.setRepeatCount(1);
        priceAnimator.setRepeatMode(ValueAnimator.REVERSE);
        priceAnimator.setDuration(ANIM_DURATION);
        priceAnimator.addUpdateListener(priceColorListener);

        if (bidAnimator != null) {
            bidAnimator.start();
        }

        if (selectionAnimator != null) {
            selectionAnimator.start();
        }

        if (this.arrowImage != null && imageDrawable != null) {
            arrowImage.setImageDrawable(imageDrawable);

            // Removes the arrow once the 900 ms flash has ended.
            arrowImage.postDelayed(this::clearImage, 900);
        }

        priceAnimator.start();
    }

    /** The older list adapters (RatesListAdapter) take the clicks of the rates and buttons themselves. */
    public void setOnClickListeners(View.OnClickListener listener) {
        // Replaces the click listener on every clickable view that exists. The units field and the
        // hold touch listeners are left untouched.
        for (View view : new View[]{sellContainer, buyContainer, buyButtonView, removeQuoteButton, addQuoteButtonView}) {
            if (view != null) view.setOnClickListener(listener);
        }
    }
}
