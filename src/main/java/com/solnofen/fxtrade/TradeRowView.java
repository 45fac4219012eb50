/*
 * Binds one open trade or pending order to a list row and shows its symbol, amount, type label,
 * take-profit, stop-loss, trailing stop, pips and profit/loss, with close, modify and cancel
 * buttons. onFinishInflate looks up most child views and the theme colors. setTrade must then run
 * before setPrice or the trailing-stop setters, because it stores the trade and instrument, sets
 * the decimal scale and decides which views hold the pips. setPrice recomputes distances from each
 * new quote and, for open trades, asks the active client for profit/loss, first from cache and
 * then by a standard request, writing the result when it arrives. setTrade also fetches a
 * commission rate and stores a nonzero flag in the commission view's tag, which setActive later
 * reads to decide whether commission is shown.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;

import com.solnofen.fxtrade.sdk.AbstractTrade;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.RequestType;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradingSide;
import com.solnofen.fxtrade.sdk.TradingType;
import com.solnofen.fxtrade.sdk.TrailingStop;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.ActivityStateChecker;
import unnamed.Logger;
import unnamed.NumberFormatter;
import unnamed.ThemeColors;
import unnamed.TradeFacade;
import unnamed.TradeTextFormatter;

/**
 * Fields are public and shared between the binding methods and the asynchronous callbacks:
 * setTrade sets trade, instrument, decimalScale and the pips views, and setPrice sets
 * currentPrice.
 */
public class TradeRowView extends RelativeLayout {
  public View topAccent;
  public View bottomAccent;
  public TextView symbolText;
  public TextView descriptionText;
  public TextView typeLabel;
  public TextView amountText;
  public TextView priceText;
  public TextView takeProfitText;
  public TextView stopLossText;
  public TextView trailingStopText;
  public TextView profitLossText;
  /**
   * For a Trade this is the pips view, but for any other trade kind setTrade points it at the
   * profitLossText view instead.
   */
  public TextView pipsText;
  public TextView pipsAwayLabel;
  /**
   * Looked up only when the bound item is a Trade, so it stays null for rows that have only shown
   * orders.
   */
  public TextView profitLossPipsText;
  public TextView pipsAwayValueText;
  public Button closeButton;
  public Button modifyButton;
  public Button cancelButton;
  public View detailsView;
  public TextView marginText;
  public TextView ticketText;
  public TextView expiryText;
  public TextView commissionText;
  public View separatorView;
  public Instrument instrument;
  public AbstractTrade trade;
  public NumberFormat currencyFormatter;
  /**
   * Digits after the decimal point of the instrument's display precision, or 5 when the instrument
   * is unknown; used to format the amount and prices.
   */
  public int decimalScale;
  public int positiveColor;
  public int negativeColor;
  public int activeColor;
  public int inactiveColor;
  public Context context;
  /**
   * Last quote accepted by setPrice; used to skip repeated quotes and by setTrailingStop to choose
   * the side price.
   */
  public Price currentPrice;
  
  public TradeRowView(final Context context) {
    super(context);
    this.context = context;
  }
  
  public TradeRowView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
  }
  
  public TradeRowView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }
  
  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    
    topAccent = findViewById(R.id.topAccent);
    bottomAccent = findViewById(R.id.bottomAccent);
    symbolText = findViewById(R.id.symbolText);
    descriptionText = findViewById(R.id.descriptionText);
    typeLabel = findViewById(R.id.typeLabel);
    amountText = findViewById(R.id.amountText);
    priceText = findViewById(R.id.priceText);
    takeProfitText = findViewById(R.id.takeProfitText);
    stopLossText = findViewById(R.id.stopLossText);
    trailingStopText = findViewById(R.id.trailingStopText);
    closeButton = findViewById(R.id.closeButton);
    modifyButton = findViewById(R.id.modifyButton);
    cancelButton = findViewById(R.id.cancelButton);
    detailsView = findViewById(R.id.details);
    marginText = findViewById(R.id.marginText);
    ticketText = findViewById(R.id.ticketText);
    expiryText = findViewById(R.id.expiryText);
    commissionText = findViewById(R.id.commissionText);
    separatorView = findViewById(R.id.separator);

    // Starts visible; setActive and the accent-bar click toggle it afterwards together with the
    // details view.
    ticketText.setVisibility(VISIBLE);

    // Resolved once from theme attributes: positive and negative color the profit/loss and pips
    // texts (negative also colors the guaranteed "G" marker), while active and inactive color the
    // accent bars.
    positiveColor = ThemeColors.resolveColor(context, R.attr.tradeProfitGain);
    negativeColor = ThemeColors.resolveColor(context, R.attr.tradeProfitLoss);
    activeColor = ThemeColors.resolveColor(context, R.attr.listSelector);
    inactiveColor = ThemeColors.resolveColor(context, R.attr.itemBg);
    // getCompoundDrawables returns left, top, right and bottom, so index 2 tints the amount text's
    // right-hand drawable.
    ThemeColors.tintDrawable(amountText.getCompoundDrawables()[2], context, R.attr.amountDrawable);
  }
  
  /**
   * Called only from the layout listener that setPrice adds for Trade rows, where
   * profitLossPipsText exists. INVISIBLE, not GONE, keeps pipsText's place, so its left edge can
   * still be compared on later passes; the check on pipsText's current visibility makes each
   * branch act only when the state changes.
   */
  public void updatePipsVisibility() {
    if(isTrailingStopOverlapping() && pipsText.getVisibility() == View.VISIBLE){
      pipsText.setVisibility(View.INVISIBLE);
      pipsAwayLabel.setVisibility(View.INVISIBLE);
      pipsAwayValueText.setVisibility(View.VISIBLE);
      profitLossPipsText.setVisibility(View.VISIBLE);
    }
    else if(!isTrailingStopOverlapping() && pipsText.getVisibility() != View.VISIBLE){
      pipsText.setVisibility(View.VISIBLE);
      pipsAwayLabel.setVisibility(View.VISIBLE);
      pipsAwayValueText.setVisibility(View.GONE);
      profitLossPipsText.setVisibility(View.GONE);
    }
  }
  
  /**
   * Compares edges in parent coordinates, so it is meaningful only after layout; for example, a
   * trailing-stop right edge of 300 and a pips left edge of 280 report an overlap.
   */
  public final boolean isTrailingStopOverlapping(){
    return trailingStopText.getRight() > pipsText.getLeft();
  }
  
  /**
   * Active rows show details and ticket, and show commission only when its tag holds true, as set
   * by the commission callback in setTrade; with no tag yet, or when inactive, commission stays
   * gone. The accent color depends only on isForPosition, not on active.
   */
  public void setActive(final boolean active, final boolean isForPosition) {
    int visibility = View.GONE;
    if (active) {
      if (commissionText.getTag() != null) {
        // The tag is a Boolean stored by the commission callback and is unboxed here.
        visibility = ((boolean)commissionText.getTag()  ? View.VISIBLE: View.GONE);
        commissionText.setVisibility(visibility);
      }
      else{
        commissionText.setVisibility(View.GONE);
      }
      visibility = View.VISIBLE;
    }
    else{
      commissionText.setVisibility(View.GONE);
    }
    
    int accentColor;
    if(isForPosition){
      accentColor = activeColor;
    }
    else {
      accentColor = inactiveColor;
    }
    detailsView.setVisibility(visibility);
    ticketText.setVisibility(visibility);
    
    topAccent.setBackgroundColor(accentColor);
    bottomAccent.setBackgroundColor(accentColor);
  }
  
  /**
   * Modify is enabled and opaque only when fxplus and modifiable are both true. Cancel is
   * only dimmed here, never disabled.
   */
  public void setCloseable(final boolean fxplus, final boolean modifiable) {
    if (fxplus) {
      // findViewById returns null when the layout has no such view, so modifyButton is checked
      // before each use here and in the listener and tag setters.
      if(modifyButton != null){
        modifyButton.setEnabled(modifiable);
        modifyButton.setAlpha(modifiable ? 1.0f : 0.4f);
      }
      cancelButton.setAlpha(1.0f);
    }
    else {
      if(modifyButton != null){
        modifyButton.setEnabled(false);
        modifyButton.setAlpha(0.4f);
      }
      cancelButton.setAlpha(0.4f);
    }
  }
  
  /**
   * One listener serves the row, the accent bar and every button; setTags gives those views the
   * row index as their tag.
   */
  public void setOnClickListeners(final OnClickListener listener) {
    setOnClickListener(listener);
    topAccent.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(final View v) {
        // Toggles details and ticket together: if details are gone both become visible, otherwise
        // both become gone, and then the click is forwarded.
        final int visible = (getDetailsView(TradeRowView.this).getVisibility() == View.GONE) ? View.VISIBLE : View.GONE;
        getTicketText(TradeRowView.this).setVisibility(visible);
        getDetailsView(TradeRowView.this).setVisibility(visible);
        listener.onClick(v);
      }
    });
    closeButton.setOnClickListener(listener);
    if(modifyButton != null) modifyButton.setOnClickListener(listener);
    cancelButton.setOnClickListener(listener);
  }
  
  /**
   * Null quotes are ignored; any other quote is a non-forced update, so a quote equal to
   * currentPrice changes nothing.
   */
  public void setPrice(final Price price) {
    if (price != null) {
      setPrice(price, false);
    }
  }
  
  /**
   * The plain tag holds the row index; setPrice stores the quote on cancelButton under the keyed
   * tag R.id.EXTRA_ITEM, so the two values do not overwrite each other.
   */
  public void setTags(final int index) {
    topAccent.setTag(index);
    closeButton.setTag(index);
    if(modifyButton != null) modifyButton.setTag(index);
    cancelButton.setTag(index);
  }
  
  /**
   * Returns without binding anything if the hosting activity is finishing.
   */
  public void setTrade(final AbstractTrade incomingTrade) {
    if(ActivityStateChecker.isFinishing((ImageViewActivity) this.getContext())){
      return;
    }
    this.trade = incomingTrade;
    // The pips views are looked up on every bind because pipsText's target depends on the trade
    // kind: a Trade uses separate profit/loss and pips views and hides expiry, while other kinds
    // reuse the profitLossText view as pipsText.
    pipsAwayLabel = findViewById(R.id.pipsAwayLabel);
    pipsAwayValueText = findViewById(R.id.pipsAwayValueText);
    if(trade instanceof Trade){
      this.profitLossText = findViewById(R.id.profitLossText);
      this.pipsText = findViewById(R.id.pipsText);
      this.profitLossPipsText = findViewById(R.id.profitLossPipsText);
      this.expiryText.setVisibility(View.GONE);
    }
    else {
      this.pipsText = findViewById(R.id.profitLossText);
    }
    String symbolName = trade.getInstrument();
    final MainApplication mainApplication = MainApplication.instance;
    this.instrument = mainApplication.findInstrument(symbolName);
    if (this.instrument != null) {
      // stripTrailingZeros drops padded zeros before scale is read; for example, a display
      // precision of 0.00100 gives 0.001 and a scale of 3.
      this.decimalScale = this.instrument.getDisplayPrecision().stripTrailingZeros().scale();
      symbolName = this.instrument.getDisplayName();
    }
    else {
      // When the instrument is not found, the raw instrument string stays as the symbol text.
      this.decimalScale = 5;
    }
    final Resources resources = this.getResources();
    final String localizedDecimalString = NumberFormatter.format(trade.getAmount(), Locale.getDefault(), decimalScale, 6);
    this.symbolText.setText(symbolName);
    this.descriptionText.setText(TradeTextFormatter.getDescription(trade, getContext()));
    this.amountText.setText(localizedDecimalString);
    String typeLabelText;
    // Each order type picks a buy or sell label by side, any other type falls back to the
    // long/short labels used for trades, and every label ends with " @" ahead of the price shown
    // in priceText.
    if (trade instanceof Order) {
      final Order order = (Order)trade;
      final Date expiryDate = order.getExpiryDate();
      // An expiry time of 0 ms since the epoch is treated as no expiry, so the expiry text is
      // hidden.
      if (expiryDate.getTime() != 0L) {
        this.expiryText.setVisibility(View.VISIBLE);
        this.expiryText.setText(resources.getString(com.solnofen.fxtrade.core.model.R.string.expires_x, new Object[] { expiryDate.toString() }));
      }
      else{
        this.expiryText.setVisibility(View.GONE);
      }
      final TradingType tradingType = order.getTradingType();
      switch (tradingType) {
        case LIMIT:{
          int labelId;
          if (trade.getSide() == TradingSide.BUY) {
            labelId = com.solnofen.fxtrade.core.model.R.string.buy_limit;
          }
          else {
            labelId = com.solnofen.fxtrade.core.model.R.string.sell_limit;
          }
          typeLabelText = resources.getString(labelId) + " @";
          break;
        }
        case STOP:{
          int labelId;
          if (trade.getSide() == TradingSide.BUY) {
            labelId = com.solnofen.fxtrade.core.model.R.string.buy_stop;
          }
          else {
            labelId = com.solnofen.fxtrade.core.model.R.string.sell_stop;
          }
          typeLabelText = resources.getString(labelId) + " @";
          break;
        }
        case MARKET_IF_TOUCHED:{
          int labelId;
          if (trade.getSide() == TradingSide.BUY) {
            labelId = com.solnofen.fxtrade.core.model.R.string.buy_entry;
          }
          else {
            labelId = com.solnofen.fxtrade.core.model.R.string.sell_entry;
          }
          typeLabelText = resources.getString(labelId) + " @";
          break;
        }
        default:{
          int labelId;
          if (trade.getSide() == TradingSide.BUY) {
            labelId = com.solnofen.fxtrade.core.model.R.string.long_label;
          }
          else {
            labelId = com.solnofen.fxtrade.core.model.R.string.short_label;
          }
          typeLabelText = resources.getString(labelId) + " @";
          break;
        }
      }
    }
    else{
      int labelId;

      if (trade.getSide() == TradingSide.BUY) {
        labelId = com.solnofen.fxtrade.core.model.R.string.long_label;
      }
      else {
        labelId = com.solnofen.fxtrade.core.model.R.string.short_label;
      }
      typeLabelText = resources.getString(labelId) + " @";
    }
    this.typeLabel.setText(typeLabelText);
    this.ticketText.setText(resources.getString(com.solnofen.fxtrade.core.model.R.string.ticket_number_x, new Object[] { trade.getTradeId() }));
    final FxAccount account = MainApplication.instance.getActiveAccount();
    // For open trades, realized profit/loss is shown in marginText with the account currency, or
    // an empty currency when there is no active account.
    if (trade instanceof Trade) {
      final Trade incomingTradeItem = (Trade)trade;
      if (incomingTradeItem.getRealizedPl() != null) {
        marginText.setVisibility(View.VISIBLE);
        final String localizedMarginText = NumberFormatter.format(incomingTradeItem.getRealizedPl(), Locale.getDefault(), 2, 4);
        final String currencyStrMargin = account != null ? account.accountCurrency() : "";
        marginText.setText(resources.getString(com.solnofen.fxtrade.core.model.R.string.margin_x_x, new Object[] {
          localizedMarginText,
          currencyStrMargin }));
      }
      else {
        marginText.setVisibility(View.GONE);
      }
    }
    
    // Without an active client no commission is fetched and the commission tag keeps its previous
    // value (none on a first bind), so setActive keeps commission hidden.
    TradeFacade tradeFacade = mainApplication.getActiveClient();
    if (tradeFacade == null) {
      return;
    }
    // The callback runs later and rechecks the activity state before touching views. The tag
    // becomes true for a nonzero rate and false for a zero rate or an error; for example, a rate
    // of 0.0 stores false and setActive keeps commission gone.
    tradeFacade.fetchConversionRate(account, trade.getInstrument(), trade.getPrice(), new TradeFacade.Callback<Double>(){
      @Override
      public void onSuccess(final Double rate){
        if(ActivityStateChecker.isFinishing((FragmentActivity)getContext())){
          return;
        }
        final String commissionStr = getContext().getString(com.solnofen.fxtrade.core.model.R.string.commission_x_x,
          new Object[] {getCurrencyFormatter().format(rate), account != null ? account.accountCurrency() : ""});
        getCommissionText(TradeRowView.this).setText(commissionStr);
        getCommissionText(TradeRowView.this).setTag(! rate.equals(Double.valueOf(0)));
      }

      @Override
      public void onError(final Exception exception){
        getCommissionText(TradeRowView.this).setTag(Boolean.FALSE);
      }
    });
  }
  
  /**
   * Static accessors like this one let the anonymous listeners and callbacks reach fields of the
   * enclosing row.
   */
  public static TextView getCommissionText(final TradeRowView tradeRowView) {
    return tradeRowView.commissionText;
  }
  
  /**
   * Created lazily with the default locale and fixed at two fraction digits; for example, 1234.5
   * becomes "1,234.50" in a US locale.
   */
  public NumberFormat getCurrencyFormatter() {
    if (currencyFormatter == null) {
      (currencyFormatter = NumberFormat.getInstance()).setMaximumFractionDigits(2);
      currencyFormatter.setMinimumFractionDigits(2);
    }
    return currencyFormatter;
  }
  
  /**
   * Returns the instrument's name rather than its display name, and null until setTrade has
   * resolved an instrument.
   */
  public String getSymbol() {
    if (instrument == null) {
      return null;
    }
    return instrument.getName();
  }
  
  public static View getDetailsView(final TradeRowView tradeRowView) {
    return tradeRowView.detailsView;
  }
  
  public String getTrailingStop() {
    return trailingStopText.getText().toString();
  }
  
  public static TextView getTicketText(final TradeRowView tradeRowView) {
    return tradeRowView.ticketText;
  }
  
  /**
   * Skips null results, so the consumer never receives null and the shown profit/loss keeps its
   * old text.
   */
  public static void acceptIfNotNull(final Consumer consumer, final BigDecimal bigDecimal) {
    if (bigDecimal != null) {
      consumer.accept(bigDecimal);
    }
  }
  
  /**
   * Writes "<ts label>: value", with "-" when the value is null, and uses the instrument's pip
   * precision for the digits.
   */
  private void setTrailingStopPipsDisplay(final BigDecimal pipsValue) {
    String formattedPips = "-";
    if (pipsValue != null) {
      final int precision = this.getPipPrecision(this.instrument);
      formattedPips = NumberFormatter.format(pipsValue, Locale.getDefault(), precision, 6);
    }
    this.trailingStopText.setText(this.getResources().getString(com.solnofen.fxtrade.core.model.R.string.ts) + ": " + formattedPips);
  }
  
  /**
   * Uses precision 1, the same as the pips texts in setPrice.
   */
  public final String formatPips(final BigDecimal value) {
    return NumberFormatter.format(value, Locale.getDefault(), 1, 6);
  }
  
  /**
   * Display-precision scale minus pip scale; for example, a display precision of 0.00001 (scale 5)
   * and a pip of 0.0001 (scale 4) give 1 digit. The instrument must be non-null.
   */
  public final int getPipPrecision(final Instrument instrument) {
    final BigDecimal scale = instrument.getDisplayPrecision();
    final int pipScale = instrument.getPip().stripTrailingZeros().scale();
    return scale.stripTrailingZeros().scale() - pipScale;
  }
  
  /**
   * Falls back to plain text when there is no trailing stop, no distance or no quote yet, showing
   * the stored trailing distance if one exists and "-" otherwise. With all three present, the
   * distance is passed to buildDetailText as a target and shown as pips from the side price: a
   * Trade uses getPriceForTrade, a buy order uses ask and a sell order uses bid.
   */
  public void setTrailingStop(final BigDecimal distance) {
    if (! this.trade.hasTrailingStop() || distance == null || this.currentPrice == null) {
      final Locale defaultLocale = Locale.getDefault();
      String pipValue;
      if(this.trade.hasTrailingStop()){
        final int precision = this.getPipPrecision(this.instrument);
        BigDecimal absDistance = this.trade.getTrailingStop().getDistance();
        pipValue = NumberFormatter.format(absDistance, defaultLocale , precision, 6);
      }
      else {
        pipValue = "-";
      }
      this.trailingStopText.setText(getResources().getString(com.solnofen.fxtrade.core.model.R.string.ts) + ": " + pipValue);
    }
    else {
      final boolean isTrade = this.trade instanceof Trade;
      BigDecimal curPrice;
      if (isTrade) {
        curPrice = this.currentPrice.getPriceForTrade((Trade)this.trade);
      }
      else if (this.trade.getSide() == TradingSide.BUY) {
        curPrice = this.currentPrice.getAskPrice();
      }
      else {
        curPrice = this.currentPrice.getBidPrice();
      }
      final SpannableStringBuilder detailText = buildDetailText(isTrade, com.solnofen.fxtrade.core.model.R.string.ts, true, distance, this.trade.getSide(), curPrice, this.instrument, false);
      this.trailingStopText.setText(detailText);
    }
    // Requests a redraw of the trailing-stop text after its content changes.
    this.trailingStopText.invalidate();
  }
  
  public void setTrailingStopText(final String text) {
    this.trailingStopText.setText(text);
  }
  
  /**
   * A trigger price is shifted by the instrument's pip scale before display; for example, 1.2345
   * with a pip scale of 4 becomes 12345. Without a trigger price the raw distance is shown, and a
   * null trailing stop shows "-".
   */
  public void setTrailingStopTriggerDistance(final TrailingStop trailingStop) {
    this.getPipPrecision(this.instrument);
    BigDecimal pipsValue = null;
    if (trailingStop != null) {
      pipsValue = trailingStop.getTriggerPrice();
      if (pipsValue != null) {
        pipsValue = pipsValue.scaleByPowerOfTen(this.instrument.getPipScale());
      }
      else {
        pipsValue = trailingStop.getDistance();
      }
    }
    this.setTrailingStopPipsDisplay(pipsValue);
  }
  
  /**
   * The quote is tagged on cancelButton before either early return, so the cancel handler always
   * sees the latest one. A forced update with an equal quote redraws but keeps the existing
   * currentPrice object.
   */
  public void setPrice( final Price price, final boolean forceUpdate) {
    if (this.cancelButton != null) {
      this.cancelButton.setTag(R.id.EXTRA_ITEM, price);
    }
    if (trade == null) return;
    if (this.currentPrice != null && this.currentPrice.compareTo(price) == 0) {
      if (!forceUpdate) {
        return;
      }
    }
    else {
      this.currentPrice = price;
    }
    
    final Locale defaultLocale = Locale.getDefault();
    final Resources resources = this.getResources();
    this.priceText.setText(NumberFormatter.format(price.getAskPrice(), defaultLocale, this.decimalScale, 6));
    BigDecimal curPrice;
    final boolean isTrade = this.trade instanceof Trade;
    if (isTrade) {
      curPrice = price.getPriceForTrade((Trade)this.trade);
      // The separator appears only while the price is not tradeable.
      this.separatorView.setVisibility(price.isTradeable() ? View.GONE : View.VISIBLE);
    }
    else {
      if (this.trade.getSide() == TradingSide.BUY) {
        curPrice = price.getAskPrice();
      }
      else {
        curPrice = price.getBidPrice();
      }
    }
    final SpannableStringBuilder detailText = this.buildDetailText(isTrade, com.solnofen.fxtrade.core.model.R.string.tp, this.trade.hasTakeProfit(), this.trade.getTakeProfit(), this.trade.getSide(), curPrice, this.instrument, false);
    this.takeProfitText.setText(detailText);
    // The guaranteed-stop label needs a limited-risk account and a guaranteed stop loss, while the
    // bold "G" marker passed below depends only on the guaranteed flag.
    final int stopLossLabel = (this.hasLimitedRisk() && this.trade.hasStopLoss() && this.trade.getStopLoss().getGuaranteed()) ? com.solnofen.fxtrade.core.model.R.string.gsl_short_name : com.solnofen.fxtrade.core.model.R.string.sl;
    // The stop loss's price is the target its pips are counted to (as the take profit's).
    BigDecimal distance = null;
    if(this.trade.hasStopLoss()){
      distance = this.trade.getStopLoss().getPrice();
    }
    CharSequence stopLossDetailText = this.buildDetailText(isTrade, stopLossLabel, this.trade.hasStopLoss(), distance, this.trade.getSide(), curPrice, this.instrument, this.trade.hasStopLoss() && this.trade.getStopLoss().getGuaranteed());
    this.stopLossText.setText(stopLossDetailText);
    this.priceText.setText(NumberFormatter.format(curPrice, defaultLocale, this.decimalScale, 6));
    final BigDecimal pips = PriceCalculator.computePipsToTarget(this.instrument, this.trade.getAmount(), curPrice, this.trade.getSide(), 1);
    if (this.trade instanceof Trade) {
      final TradeFacade tradeFacade = MainApplication.instance.getActiveClient();
      final FxAccount account = MainApplication.instance.getActiveAccount();
      // Without a client or account it returns before any pips are shown, and no layout listener
      // is added.
      if(tradeFacade == null || account == null) return;
      final String profitLossStr = NumberFormatter.format(pips, defaultLocale, 1, 6);
      this.pipsText.setText(profitLossStr);
      this.profitLossPipsText.setText(profitLossStr);
      // Negative pips use the negative color; zero or positive pips use the positive color, which
      // is applied to profitLossText before its new value arrives.
      final int calculatedColor = (pips.signum() < 0) ? this.negativeColor : this.positiveColor;
      this.profitLossText.setTextColor(calculatedColor);
      this.pipsText.setTextColor(calculatedColor);
      this.profitLossPipsText.setTextColor(calculatedColor);
      final Consumer<BigDecimal> storeThenDisplayCallback = profit -> this.setProfitLossText(defaultLocale, profit);
      // resolveProfitLoss shows a cached value at once or falls back to a standard request, and
      // either path ends in setProfitLossText with two decimals.
      fetchProfitLoss(tradeFacade, account, trade, price, RequestType.CACHE, resolved -> this.resolveProfitLoss(storeThenDisplayCallback, tradeFacade, account, price, resolved));
      
      // Added after the texts change, so the overlap check runs on the layout that holds the new
      // values.
      addLayoutListener();
    }
    else{
      // Orders show the absolute pip distance with the "pips away" label.
      final String pipsStr = NumberFormatter.format(pips.abs(), defaultLocale, 1, 6);
      this.pipsText.setText(pipsStr);
      this.pipsAwayLabel.setText(resources.getString(com.solnofen.fxtrade.core.model.R.string.pips_away));
    }
  }
  
  public final boolean hasLimitedRisk(){
    final FxAccount fxAccount = MainApplication.instance.getActiveAccount();
    return fxAccount != null && fxAccount.isLimitedRiskAccount();
  }

  /**
   * A one-shot listener: it removes itself after the first layout pass, and if the captured
   * observer is no longer alive it removes itself through the view's current observer.
   */
  public final void addLayoutListener(){
    final ViewTreeObserver observer = getViewTreeObserver();
    if(observer.isAlive()){
      observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          updatePipsVisibility();
          if(observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(this);
          }
          else getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
      });
    }
  }
  
  /**
   * Builds "<label>: " followed by "-" when hasValue is false. A guaranteed stop adds a bold "G "
   * in the negative color. Trades show absolute pips from currentPrice to priceDistance, while
   * orders show priceDistance at its own scale, so 1.23400 keeps five digits. priceDistance must
   * be non-null whenever hasValue is true.
   */
  public final SpannableStringBuilder buildDetailText(
    boolean isTrade,
    int label,
    boolean hasValue,
    BigDecimal priceDistance,
    TradingSide tradingSide,
    BigDecimal currentPrice,
    Instrument instrument,
    boolean isGuaranteedSLP) {

    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
    spannableStringBuilder
      .append(getResources().getString(label))
      .append(": ");

    if (hasValue) {
      if(isGuaranteedSLP){
        int spanStart = spannableStringBuilder.length();
        spannableStringBuilder.append("G ");
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended after the marker out of the span, so only
        // "G " is colored and bold.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(negativeColor), spanStart, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), spanStart, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      if (isTrade) {
        BigDecimal distancePrice = PriceCalculator.computePipsToTarget(instrument, priceDistance, currentPrice, tradingSide, 1);
        spannableStringBuilder.append(formatPips(distancePrice.abs()));
      }
      else {
        spannableStringBuilder.append(NumberFormatter.format(priceDistance, Locale.getDefault(), priceDistance.scale(), 6));
      }
    }
    else {
      spannableStringBuilder.append("-");
    }
    
    return spannableStringBuilder;
  }

  public final void setProfitLossText(Locale locale, BigDecimal profitLoss){
    String value = NumberFormatter.format(profitLoss, locale , 2, 4);
    profitLossText.setText(value);
  }

  /**
   * Errors are only logged and the callback is not called, so the profit/loss text keeps whatever
   * it showed before.
   */
  public final void fetchProfitLoss(TradeFacade tradeFacade, FxAccount fxAccount, AbstractTrade trade, Price price, RequestType type, Consumer<BigDecimal> callback) {
    tradeFacade.fetchTradeValue(fxAccount.accountId(), trade, price, type, new TradeFacade.Callback<BigDecimal>(){
      @Override
      public void onSuccess(BigDecimal value){
        callback.accept(value);
      }
      @Override
      public void onError(Exception e){
        Logger.e(e, "getProfitLoss error: ");
      }
    });
  }
  
  /**
   * Uses the cached profit/loss value if one was returned, otherwise
   * requests a standard one.
   * */
  public final void resolveProfitLoss(final Consumer consumer, final TradeFacade tradeFacade, final FxAccount fxAccount, final Price price, final BigDecimal bigDecimal) {
    // set the profitLossText immediately if we can 
    if (bigDecimal != null) {
      consumer.accept(bigDecimal);
    }
    else {
      // otherwise make a standard request for the value
      fetchProfitLoss(tradeFacade, fxAccount, trade, price, RequestType.STANDARD, resolved -> acceptIfNotNull(consumer, resolved));
    }
  }
}
