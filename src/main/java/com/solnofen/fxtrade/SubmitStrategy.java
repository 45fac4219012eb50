package com.solnofen.fxtrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.solnofen.fxtrade.lib.util.StringUtils;
import com.solnofen.fxtrade.lib.utils.PriceUtils;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.TradingSide;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Base for the submit flows. It validates the trade inputs, builds the confirmation dialog, and
 * leaves the resource ids, dialog title, price text and the submit task to subclasses. Every
 * validation helper returns a message when the input is invalid and null when it is valid.
 */
public abstract class SubmitStrategy {
  /**
   * A reference to the trade fragment. This is used to get all the
   * appropriate values related to this fragment.
   */
  protected final AbstractTradeFragment mTradeFragment;

  /**
   * A reference to our local FxClient.
   */
  protected final FxClient mFxClient;

  /**
   * The context.
   */
  protected final Context mContext;

  /**
   * The application resources.
   */
  protected final Resources mRes;

  protected final String mTakeProfitError;
  protected final String mGreater;
  protected final String mLess;
  protected final String mStopLossError;
  protected final String mTrailingStopMessage;
  protected final String mTrailingStopErrorMessage;
  protected final String mUnitsError;
  protected final String mMaxUnitsError;
  protected final String mLowerBoundError;
  protected final String mUpperBoundError;
  protected final String mSold;
  protected final String mBought;
  protected final String mBuyX;
  protected final String mSellX;
  protected final String mTradeExecutedMsg;
  protected final String mInsuffcientFunds;
  protected final String mTradeCouldNotBeOpened;
  protected final String mOrderCouldNotBeOpened;
  protected final String mError;
  protected final String mTakeProfitString;
  protected final String mStopLossString;
  protected final String mTrailingStopString;
  protected final String mBuy;
  protected final String mSell;
  protected final String mUpperBoundString;
  protected final String mLowerBoundString;
  protected final String mAbstractTradeString;

  /**
   * The selected instrument.
   */
  protected final Instrument mSelectedInstrument;

  /**
   * A number formatter.
   */
  private final NumberFormat mNumberFormat = NumberFormat.getNumberInstance();

  /**
   * The default scale to format a {@link BigDecimal}.
   */
  protected final int mInstrumentScale;

  /**
   * The current device locale.
   */
  protected final Locale mLocale;

  /**
   * Default constructor.
   * @param openAbstractTradeFragment is the trade fragment.
   * @param context is the context.
   * @param fxClient is the fxClient.
   */
  public SubmitStrategy(AbstractTradeFragment openAbstractTradeFragment, Context context,
      FxClient fxClient) {

    mTradeFragment = openAbstractTradeFragment;
    mFxClient = fxClient;
    mContext = context;

    // The context must be an Activity whose application is a MainApplication, because the
    // instrument lookup below casts it. The lookup must also find the fragment's symbol, or the
    // scale computation fails.
    mRes = mContext.getResources();

    mTakeProfitError = mRes.getString(R.string.tp_price_error);
    mGreater = mRes.getString(R.string.greater);
    mLess = mRes.getString(R.string.less);
    mStopLossError = mRes.getString(R.string.sl_price_error);
    mTrailingStopMessage = mRes.getString(R.string.ts);
    mTrailingStopErrorMessage = mRes.getString(R.string.x_must_be_at_least_5_pips);
    mUnitsError = mRes.getString(R.string.units_must_be_greater_than_0);
    mMaxUnitsError = mRes.getString(R.string.units_must_not_be_greater_than_num);
    mLowerBoundError = mRes.getString(R.string.lb_price_error);
    mUpperBoundError = mRes.getString(R.string.ub_price_error);
    mSold = mRes.getString(R.string.sold);
    mBought = mRes.getString(R.string.bought);
    mBuyX = mRes.getString(R.string.buy_x_units_of_symbol_at_price);
    mSellX = mRes.getString(R.string.sell_x_units_of_symbol_at_price);
    mTradeExecutedMsg = mRes.getString(R.string.trade_executed_msg);
    mInsuffcientFunds = mRes.getString(R.string.insufficient_funds_explanation);
    mTradeCouldNotBeOpened = mRes.getString(R.string.trade_could_not_be_opened);
    mOrderCouldNotBeOpened = mRes.getString(R.string.order_could_not_be_opened);
    mError = mRes.getString(R.string.error);
    mTakeProfitString = mRes.getString(R.string.tp);
    mStopLossString = mRes.getString(R.string.sl);
    mTrailingStopString = mRes.getString(R.string.ts);
    mBuy = mRes.getString(R.string.buy);
    mSell = mRes.getString(R.string.sell);
    mUpperBoundString = mRes.getString(R.string.upper_bound);
    mLowerBoundString = mRes.getString(R.string.lower_bound);

    mNumberFormat.setMaximumFractionDigits(8);

    // This abstract method runs inside the base constructor, before any subclass field is
    // assigned, so overrides must return a constant and not read subclass state.
    mAbstractTradeString = mRes.getString(getAbstractTradeResId());

    // get selected instrument.
    mSelectedInstrument =
        ((MainApplication) ((Activity) mContext).getApplication()).findInstrument(mTradeFragment
            .getSymbol());
    // Trailing zeros are stripped before taking the scale, so a precision of 0.00010 gives a scale
    // of 4, not 5.
    mInstrumentScale = mSelectedInstrument.getDisplayPrecision().stripTrailingZeros().scale();
    mLocale = mRes.getConfiguration().locale;
  }

  /**
   * Get the error message for the upper bound input.
   * @param upperBound is the current upper bound.
   * @param stringCurrencyOfDirection is the string representation of the direction.
   * @param priceOfDirection is the price of the direction.
   * @return The error message for the upper bound input.
   */
  protected String getUpperBoundErrorMessage(BigDecimal upperBound, String stringCurrencyOfDirection,
      BigDecimal priceOfDirection) {
    // The arguments must stay in this order, because they fill the placeholders of the upper bound
    // error string. The lower bound message uses the same order with "less" in place of "greater".
    return !OrderValidator.isUpperBoundValid(upperBound, priceOfDirection) ? String.format(
        mUpperBoundError, stringCurrencyOfDirection, mAbstractTradeString, mGreater,
        getPriceDialogText(), priceOfDirection) : null;
  }

  /**
   * Get the error message for the lower bound input.
   * @param lowerBound is the current lower bound.
   * @param stringCurrencyOfDirection is the string representation of the direction.
   * @param priceOfDirection is the price of the direction.
   * @return The error message for the lower bound input.
   */
  protected String getLowerBoundErrorMessage(BigDecimal lowerBound, String stringCurrencyOfDirection,
      BigDecimal priceOfDirection) {
    return !OrderValidator.isLowerBoundValid(lowerBound, priceOfDirection) ? String.format(
        mLowerBoundError, stringCurrencyOfDirection, mAbstractTradeString, mLess, getPriceDialogText(),
        priceOfDirection) : null;
  }

  /**
   * Returns an error message for a take profit if it is invalid, and null otherwise.
   * 
   * @param takeProfit The take profit to be checked for validity.
   * @param direction The direction of the trade.
   * @param currencyDirection The currency for the take profit error message.
   * @param priceOfOppositeDirection The price of the opposite direction.
   * @return a error message String that will display the appropriate error message when take profit
   *         is invalid, and null otherwise.
   */
  protected String getTakeProfitErrorMessage(BigDecimal takeProfit, TradingSide direction,
      String currencyDirection, BigDecimal priceOfOppositeDirection) {
    // Only BUY and SELL can produce a message; any other side returns null. A buy take profit is
    // reported against "greater" and a sell take profit against "less".
    return direction.equals(TradingSide.BUY)
        && !OrderValidator.isBuyTakeProfitValid(takeProfit, priceOfOppositeDirection) ? String
        .format(mTakeProfitError, currencyDirection, mAbstractTradeString, mGreater,
            getPriceDialogText(), priceOfOppositeDirection) : direction.equals(TradingSide.SELL)
        && !OrderValidator.isSellTakeProfitValid(takeProfit, priceOfOppositeDirection) ? String
        .format(mTakeProfitError, currencyDirection, mAbstractTradeString, mLess,
            getPriceDialogText(), priceOfOppositeDirection) : null;
  }

  /**
   * Returns an error message for a stop loss if it is invalid, and null otherwise.
   * 
   * @param stopLoss The stop loss to be checked for validity.
   * @param direction The direction of the trade.
   * @param stringCurrencyOfDirection The currency for the stop loss error message.
   * @param closePrice The close price.
   * @return a error message String that will display the appropriate error message when stop
   *         loss is invalid, and null otherwise.
   */
  protected String getStopLossErrorMessage(BigDecimal stopLoss, TradingSide direction,
      String stringCurrencyOfDirection, BigDecimal closePrice) {
    // Stop loss is the mirror of take profit: a buy is reported against "less" and a sell against
    // "greater".
    return direction.equals(TradingSide.BUY)
        && !OrderValidator.isBuyStopLossValid(stopLoss, closePrice) ? String.format(mStopLossError,
        stringCurrencyOfDirection, mAbstractTradeString, mLess, getPriceDialogText(), closePrice)
        : direction.equals(TradingSide.SELL)
            && !OrderValidator.isSellStopLossValid(stopLoss, closePrice) ? String.format(
            mStopLossError, stringCurrencyOfDirection, mAbstractTradeString, mGreater,
            getPriceDialogText(), closePrice) : null;
  }

  /**
   * @param trailingStop The trailing stop selected by the user.
   * @return The error message String if the trailingStop is not valid, null otherwise.
   */
  protected String getTrailingStopErrorMessage(BigDecimal trailingStop) {
    return !OrderValidator.isTrailingStopValid(trailingStop) ? String.format(
        mTrailingStopErrorMessage, mTrailingStopMessage) : null;
  }

  /**
   * @param units The units for the trade, the units must be greater than 0
   * @param maxTradeUnits The maximum units allowed for the trade.
   * @return The error message String if the units are invalid, null otherwise.
   */
  protected String getUnitsErrorMessage(int units, int maxTradeUnits) {
    // Zero gets its own message before the maximum check, so the validator only sees non-zero
    // units.
    if (units == 0) {
      return mUnitsError;
    } else if (!OrderValidator.isUnitsValid(units, maxTradeUnits)) {
      return String.format(mMaxUnitsError, maxTradeUnits);
    }
    return null;
  }

  /**
   * @param quotePrice The quote price for the trade, the price must be greater than 0 and
   *          not null.
   * @return The error message String if the quote price is invalid, null otherwise.
   */
  protected String getQuoteErrorMessage(BigDecimal quotePrice) {
    // Null is checked first so the validator never receives a null quote.
    if (quotePrice == null) {
      return mTradeFragment.getActivity().getResources()
          .getString(R.string.quote_error);
    } else if (!OrderValidator.isQuoteValid(quotePrice)) {
      return mTradeFragment.getActivity().getResources().getString(R.string.quote_price_must_be_greater_than_0);
    }
    return null;
  }

  /**
   * @return String resource for the noun that describes the top level object of this fragment ie:
   *         New Trade, Modify Order, etc.
   */
  public abstract int getAbstractTradeResId();

  /**
   * @return The label for the button.
   */
  public int getSubmitButtonLabel() {
    return R.string.submit;
  }

  /**
   * Create a confirm dialog.
   * @param context The Activity's context.
   * @param fields The trade fields.
   * @return A dialog that asks the user to confirm.
   */
  public AlertDialog getConfirmDialog(Context context, final FieldsObject fields) {
    TradingSide currencyDirection = mTradeFragment.getDirection();
    BigDecimal quotePriceForUnits = fields.getQuotePrice();
    int units = mTradeFragment.getUnitsForPrice();
    // New and modified trades always reprice from the live quote for the current unit count and
    // ignore the field's quote. Other strategies reprice only when the field has no quote.
    if (quotePriceForUnits == null || this instanceof NewTradeSubmit
        || this instanceof ModifyTradeSubmit) {
      Price currentPrice = mTradeFragment.getCurrentQuotePrice();
      // this is a new price computation, use the units and instrument
      if (currencyDirection.equals(TradingSide.BUY)) {
        // A buy is priced at the ask and anything else at the bid.
        quotePriceForUnits = currentPrice.getAskPriceFor(units);
      } else {
        quotePriceForUnits = currentPrice.getBidPriceFor(units);
      }
    }

    String price =
        PriceUtils.formatPrice(mTradeFragment.getInstrument(), quotePriceForUnits,
            RoundingMode.HALF_UP);

    final String confirmationMessage =
        String.format(
            (currencyDirection.equals(TradingSide.BUY)) ? mBuyX : mSellX,
            fields.getUnits(), mTradeFragment.getSymbol(), price);

    int titleResId = getSubmitDialogTitle();
    // The formatted message is assumed to end in a single punctuation character. Optional
    // confirmations are spliced in before it, so "Buy 100 units of X at 1.2?" becomes "Buy 100
    // units of X at 1.2, TP=1.3?".
    String stringBeforeQuestionMark = removeQuestionMark(confirmationMessage);
    String questionmark = getQuestionMark(confirmationMessage);

    // Add in the optionals
    stringBeforeQuestionMark += getOptionalConfirmations(mInstrumentScale, fields);

    final String message = stringBeforeQuestionMark + questionmark;
    AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(titleResId)
        .setMessage(message).setCancelable(true)
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // do nothing
          }
        })
        .setPositiveButton(getSubmitButtonLabel(), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The symbol is stored before the task starts, so it is kept even if the submit fails.
            mTradeFragment.storeSymbolAsLastUsed();
            startSubmitTask(fields);
          }
        });
    return builder.create();
  }


  /**
   * Optional confirmations are added in a certain way depending on the context.
   * This handles that.
   *
   * @param scale The scale used to format the values.
   * @param fields The trade fields.
   * @return The optional confirmations to append to the message.
   */
  abstract String getOptionalConfirmations(int scale, FieldsObject fields);

  /**
   * Remove the last character, the question mark.
   *
   * @param stringBeforeQuestionMark The message ending in a question mark.
   * @return The message without its last character.
   */
  protected static String removeQuestionMark(String stringBeforeQuestionMark) {
    // Drops exactly one character whatever it is. An empty string throws
    // StringIndexOutOfBoundsException.
    return stringBeforeQuestionMark.substring(0, (stringBeforeQuestionMark.length() - 1));
  }

  /**
   * Returns the last character without checking that it is a question mark. An empty string
   * throws.
   */
  protected static String getQuestionMark(String stringBeforeQuestionMark) {
    int length = stringBeforeQuestionMark.length();
    return stringBeforeQuestionMark.substring(length - 1, length);
  }

  /**
   * @return The dialog title for the submit dialog.
   */
  abstract int getSubmitDialogTitle();

  /**
   * @return The price text used in the error messages.
   */
  abstract String getPriceDialogText();

  /**
   * Start the submit task.
   * @param fields Fields the fields object.
   */
  abstract void startSubmitTask(FieldsObject fields);

  /**
   * @return The title of this submit strategy.
   */
  abstract int getTitle();

  /**
   * Add an optional parameter to the confirmation message
   *
   * @param name is name of the optional parameter.
   * @param value is the value of the optional parameter.
   * @param currencyAmt is the currency string.
   * @return The string containing the optional parameter and its name.
   */
  protected String addConfirmation(String name, BigDecimal value, String currencyAmt) {

    String conf = "";
    // Only strictly positive values are listed, so zero or negative values add nothing. A null
    // value throws. An empty or null formatted amount is shown as "0".
    if (value.signum() > 0) {
      conf =
          ", " + name + "=" + ((currencyAmt == null || currencyAmt.length() == 0) ? "0" : currencyAmt);
    }
    return conf;
  }

  /**
   * Populate and return the "common" optional confirmation.
   * @param scale is the precision.
   * @param fields is the field object containing the data.
   * @return A string containing the take profit, stop loss and trailing stop confirmations.
   */
  protected String getCommonOptionalConfirmation(int scale, FieldsObject fields) {
    // Take profit and stop loss are formatted with the instrument scale, while the trailing stop
    // always uses a scale of 1.
    String ret = "";

    if (fields.getTakeProfit() != null) {
      ret += addConfirmation(mTakeProfitString,
          fields.getTakeProfit(),
          StringUtils.bigDecimalToCurrencyString(fields.getTakeProfit(), mLocale, scale, 6));
    }

    if (fields.getStopLoss() != null) {
      ret += addConfirmation(mStopLossString, fields.getStopLoss(),
          StringUtils.bigDecimalToCurrencyString(fields.getStopLoss(), mLocale, scale, 6));
    }

    if (fields.getTrailingStop() != null) {
      ret += addConfirmation(mTrailingStopString,
          fields.getTrailingStop(),
          StringUtils.bigDecimalToCurrencyString(fields.getTrailingStop(), mLocale, 1, 6));
    }

    return ret;
  }

  /**
   * Compare two {@link BigDecimal}s and return true if they are different.
   * @param previousValue Previous value.
   * @param newValue New value.
   * @return True if the two are different.
   */
  protected boolean isDifferent(BigDecimal previousValue, BigDecimal newValue) {
    boolean different = true;
    // A previous value of zero counts as unset, but a new zero does not. So (0, null) is not
    // different, (null, 0) is different, and 1.50 versus 1.5 is not different because compareTo
    // ignores scale.
    if (previousValue != null && previousValue.compareTo(BigDecimal.ZERO) == 0) {
      previousValue = null;
    }
    if (previousValue == null && newValue == null) {
      different = false;
    } else if (previousValue != null && newValue != null && previousValue.compareTo(newValue) == 0) {
      different = false;
    }
    return different;
  }
}
