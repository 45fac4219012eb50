/*
 * Abstract base for screens that enter or modify a trade or order. It resolves localized message
 * strings once from the host's resources, then uses them in validators that return an error text
 * or null, and in the dialogs that lead to submission. Submission starts at submit(), which runs
 * once per instance. On a non-hedging account with an opposite position it may first show a
 * reverse, close or reduce warning, and every OK path reaches submitOrConfirm(). That method
 * either shows a confirmation dialog or reloads the host and calls the subclass's submitTrade().
 * Subclasses supply the titles, message text, order price, account id and the actual send.
 */
package com.solnofen.fxtrade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnofen.fxtrade.core.model.R;
import com.solnofen.fxtrade.order.modify.ModifyDialogFragment;
import com.solnofen.fxtrade.sdk.AbstractTrade;
import com.solnofen.fxtrade.sdk.StopLoss;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradingSide;
import com.solnofen.fxtrade.sdk.TrailingStop;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

import unnamed.Analytics;
import unnamed.DialogBuilder;
import unnamed.Logger;
import unnamed.NumberFormatter;
import unnamed.OrderRequest;
import unnamed.OrderValidation;
import unnamed.Position;
import com.solnofen.fxtrade.lib.utils.PriceUtils;
import unnamed.StateHolder;
import unnamed.TradeFacade;
import unnamed.TradeList;

public abstract class TradeOrderStrategy {

	/**
	 * Formats GSL minimum distances in validateOrderPrice; the constructor raises its fraction
	 * limit to 8 digits.
	 */
	public final NumberFormat numberFormat = NumberFormat.getNumberInstance();
	public ModifyDialogFragment modifyDialog;
	/**
	 * Set by the first submit() call and never cleared here, so each instance submits at most
	 * once; later calls only log.
	 */
	public boolean submitted = false;

    /**
     * submit() is one-shot per instance, so a further submission needs a new instance, which this
     * factory supplies.
     */
    public interface Factory {
        TradeOrderStrategy create();
    }

	public final String tpPriceError;
	public final String greaterText;
	public final String lessText;
	public final String slPriceError;
	/**
	 * Hard-coded English text, unlike the other messages, which are resolved from resources in the
	 * constructor.
	 */
	public final String fifoRequirementMessage = "Filling the order is against the FIFO requirement.";
	public final String gslMinDistanceFromBid;
	public final String gslMinDistanceFromAsk;
	public final String gslValueRequired;
	public final String gslHaltedMarketError;
	public final String gslHaltedModificationError;
	public final String trailingStopText;
	public final String minPipsError;
	public final String unitsGreaterThanZeroError;
	public final String unitsAtLeastError;
	public final String unitsMaxError;
	public final String lowerBoundError;
	public final String upperBoundError;
	public final String soldText;
	public final String boughtText;
	public final String tradeExecutedMessage;
	public final String insufficientFundsExplanation;
	public final String insufficientFundsText;
	public final String tradeNotOpenedMessage;
	public final String orderNotOpenedMessage;
	public final String failedCreateOrderMessage;
	public final String tpText;
	public final String slText;
	public final String tsText;
	public final String buyText;
	public final String sellText;
	public final String upperBoundText;
	public final String lowerBoundText;
	public final String unitsLabel;
	public final String insufficientLiquidityExplanation;
	public final String insufficientMarginExplanation;
    public final String maxUnitsError;
	/**
	 * Passed to the trailing stop validity check in validateTrailingDistance.
	 */
	public final boolean fifoEnabled;
    /**
     * Captured at construction from the resource configuration; used to format unit counts and
     * passed to buildConfirmMessage.
     */
    public final Locale locale;

	public final TradeFacade callback;

	/**
	 * Read through getHost() on every use rather than cached, so each call sees the holder's
	 * current screen.
	 */
	public final StateHolder<? extends TradingScreen> host;

	public abstract String getDialogTitle(Resources r);

	/**
	 * Receives the host's side, the request's units, the instrument name, getOrderPrice's result
	 * and the construction-time locale; the returned text becomes the confirm dialog's message or
	 * the first line of the disclaimer layout.
	 */
	public abstract String buildConfirmMessage(TradingSide side, double units, String instrumentName, BigDecimal price, Locale locale);

	public abstract String getPriceLabel(Resources r);

	/**
	 * A null result makes every dialog built here omit its account subtitle.
	 */
	public abstract Long getAccountId();

	/**
	 * Performs the actual send; the shown callers always reload the host just before calling it.
	 */
	public abstract void submitTrade(OrderRequest request);

	public abstract String getPositiveButtonText(Resources r);

	public abstract BigDecimal getOrderPrice(OrderRequest request);
	
	public abstract String getSubmitLabel(Resources resources);

	/**
	 * Called from the base constructor, before any subclass fields are initialized, so an override
	 * must not read subclass instance state.
	 */
	public abstract int getUnitsLabelRes();

	/**
	 * host.get() must already return a screen here, because all resources are read during
	 * construction; later configuration changes are not reflected in these strings.
	 */
	public TradeOrderStrategy(StateHolder<? extends TradingScreen> host,
			TradeFacade callback, boolean fifoEnabled) {
		this.host = host;
		this.callback = callback;
		this.fifoEnabled = fifoEnabled;
		
		Resources r = host.get().getAppContext().getResources();
		tpPriceError = r.getString(R.string.tp_price_error);
		greaterText = r.getString(R.string.greater);
		lessText = r.getString(R.string.less);
		slPriceError = r.getString(R.string.sl_price_error);
		gslMinDistanceFromBid = r.getString(R.string.gsl_min_distance_from_bid);
		gslMinDistanceFromAsk = r.getString(R.string.gsl_min_distance_from_ask);
		gslValueRequired = r.getString(R.string.gsl_value_required);
		gslHaltedMarketError = r.getString(R.string.guaranteed_stop_loss_halted_market_error);
		gslHaltedModificationError = r.getString(R.string.guaranteed_stop_loss_halted_market_modification_error);
		// The same resource is also loaded into tsText below, so both fields hold identical text.
		trailingStopText = r.getString(R.string.ts);
		minPipsError = r.getString(R.string.x_must_be_at_least_5_pips);
		unitsGreaterThanZeroError = r.getString(R.string.units_must_be_greater_than_0);
		unitsAtLeastError = r.getString(R.string.units_must_be_at_least_x);
		unitsMaxError = r.getString(R.string.units_must_not_be_greater_than_num);
		lowerBoundError = r.getString(R.string.lb_price_error);
		upperBoundError = r.getString(R.string.ub_price_error);
		soldText = r.getString(R.string.sold);
		boughtText = r.getString(R.string.bought);
		tradeExecutedMessage = r.getString(R.string.trade_executed_msg);
		insufficientFundsExplanation = r.getString(R.string.insufficient_funds_explanation);
		insufficientFundsText = r.getString(R.string.insufficient_funds);
		tradeNotOpenedMessage = r.getString(R.string.trade_could_not_be_opened);
		orderNotOpenedMessage = r.getString(R.string.order_could_not_be_opened);
		failedCreateOrderMessage = r.getString(R.string.failed_to_create_order);
		tpText = r.getString(R.string.tp);
		slText = r.getString(R.string.sl);
		tsText = r.getString(R.string.ts);
		buyText = r.getString(R.string.buy);
		sellText = r.getString(R.string.sell);
		upperBoundText = r.getString(R.string.upper_bound);
		lowerBoundText = r.getString(R.string.lower_bound);
		insufficientLiquidityExplanation = r.getString(R.string.insufficient_liquidity_explanation);
		insufficientMarginExplanation = r.getString(R.string.insufficient_margin_explanation);
		maxUnitsError = r.getString(R.string.maximum_number_of_units_error);

		// NumberFormat's default limit is 3 fraction digits; raising it keeps fractional pip
		// counts from being rounded off.
		numberFormat.setMaximumFractionDigits(8);
		unitsLabel = r.getString(getUnitsLabelRes());
		locale = r.getConfiguration().locale;
	}

	/**
	 * Builds, but does not show, the final confirmation. Side, price and units are captured when
	 * the dialog is created, not when OK is pressed.
	 */
	public AlertDialog createConfirmDialog(final Context context, final OrderRequest request) {
		TradingScreen host = getHost();
        Resources resources = host.getAppContext().getResources();
		TradingSide side = host.getTradingSide();
		BigDecimal price = getOrderPrice(request);
		double units = request.getUnits();

		AlertDialog dialog = new DialogBuilder(context)
				.setSubtitle(getAccountId() == null ? null : String.valueOf(getAccountId()))
				.setTitle(getDialogTitle(resources))
				.setCancelable(true)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing.
					}
				})
				.setPositiveButton(
						getPositiveButtonText(resources),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// On OK the host is reloaded first, then postSubmitHook stops any
								// modify watcher, and only then is the request sent.
								getHost().reload();
								postSubmitHook();

								submitTrade(request);
							}
						}).create();

		// Runs on cancel, back press or after either button dismisses the dialog, so the host's
		// pending trade is cleared in every outcome.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				getHost().clearPendingTrade();
			}
		});
		String resultMessage = buildConfirmMessage(side, units, getInstrumentName(), price, locale);
		// In that division the message is shown inside a custom view that adds the trade
		// disclaimer; otherwise a plain message is set.
		if (MainApplication.instance.isOcanDivision()) {
			dialog.setView(createDisclaimerLayout(context, resultMessage));
		} else {
			dialog.setMessage(resultMessage);
		}

		return dialog;
	}

	/**
	 * The message row is skipped when the message is null or empty, but the disclaimer row is
	 * always added. Padding values are raw pixels, not density-scaled.
	 */
	public final LinearLayout createDisclaimerLayout(Context context, String message) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(68, 0, 40, 0);
		TextView textMessage = new TextView(context);
		if (message != null && message.length() > 0) {
			textMessage.setText(message);
			textMessage.setTextSize(16.0f);
			textMessage.setTextColor(-1);
			textMessage.setPadding(0, 12, 0, 0);
			layout.addView(textMessage);
		}
		TextView tradeDesclaimer = new TextView(context);
		tradeDesclaimer.setText(R.string.trade_disclaimer);
		tradeDesclaimer.setTextSize(12.0f);
		tradeDesclaimer.setPadding(0, 12, 0, 0);
		layout.addView(tradeDesclaimer);
		return layout;
	}

	public String getInstrumentName() {
		return getHost().getInstrument().getName();
	}

	/**
	 * Ignores the instance locale and uses only the one passed in.
	 */
	public String formatPrice(double price, Locale locale) {
		return NumberFormatter.format(price, locale);
	}

	/**
	 * submit() skips all opposite-position warnings when this is true.
	 */
	public final boolean isHedging() {
		return getHost().getAccount().isHedgingEnabled();
	}

	/**
	 * Only modify-trade and modify-order strategies stop their watchers; other subclasses do
	 * nothing here. In the shown code it runs only from the confirm dialog's OK button, not from
	 * the direct path in submitOrConfirm.
	 */
	public void postSubmitHook() {
		if (this instanceof ModifyTradeFragment) {
			final ModifyTradeFragment tradeFragment = (ModifyTradeFragment) this;
			tradeFragment.stopWatching();

		} else if (this instanceof ModifyOrderFragment) {
			final ModifyOrderFragment orderFragment = (ModifyOrderFragment) this;
			orderFragment.stopWatching();
		}
	}

    /**
     * Follows the convention of the validators below: null means valid, otherwise the localized
     * error text. The message is the pip-minimum text filled with the trailing stop label.
     */
    public String validateTrailingDistance(BigDecimal distance) {
		if (!OrderValidation.isTrailingStopValid(distance, fifoEnabled)) {
			return String.format(minPipsError, trailingStopText);
		}
		return null;
	}

	/**
	 * marginAvail acts as the minimum: with units 500 and marginAvail 1000 the result is "at least
	 * 1000", formatted in the instance locale; only values at or above it reach the range check.
	 */
	public String validateUnits(double units, double marginAvail, double maxUnitsPossible) {
		if (units < marginAvail) {
            return String.format(unitsAtLeastError, NumberFormatter.format(marginAvail, locale));
		} else if (!OrderValidation.isUnitsWithinRange(units, marginAvail, maxUnitsPossible)) {
            return String.format(unitsMaxError, NumberFormatter.format(maxUnitsPossible, locale));
		}
		return null;
	}

	/**
	 * The format arguments are, in order: the caller's label, the units label, the "greater" word,
	 * the subclass price label and the reference price rounded HALF_UP to the instrument's
	 * precision.
	 */
	public String validateUpperBound(BigDecimal price, String label, BigDecimal referencePrice) {
		if (!OrderValidation.isUpperBoundValid(price, referencePrice)) {
			return String.format(upperBoundError, label, unitsLabel, greaterText, getPriceLabel(getHost().getAppContext().getResources()),
					PriceUtils.formatPrice(getHost().getInstrument(), referencePrice, RoundingMode.HALF_UP));
		}
		return null;
	}

	/**
	 * Mirrors validateUpperBound with the lower-bound text and the "less" word.
	 */
	public String validateLowerBound(BigDecimal price, String label, BigDecimal referencePrice) {
		if (!OrderValidation.isLowerBoundValid(price, referencePrice)) {
			return String.format(lowerBoundError, label, unitsLabel, lessText, getPriceLabel(getHost().getAppContext().getResources()),
					PriceUtils.formatPrice(getHost().getInstrument(), referencePrice, RoundingMode.HALF_UP));
		}
		return null;
	}

	/**
	 * A missing quote and an invalid quote produce different messages, and the null check must
	 * come first.
	 */
	public String validateQuotePrice(BigDecimal quotePrice) {
		if (quotePrice == null) {
			return getHost().getAppContext().getResources().getString(R.string.quote_error);
		}
		if (!OrderValidation.isQuotePriceValid(quotePrice)) {
			return getHost().getAppContext().getResources().getString(R.string.quote_price_must_be_greater_than_0);
		}
		return null;
	}

	/**
	 * For an existing Trade under modification with a guaranteed stop loss, three checks run: the
	 * current SL must itself be guaranteed, a new value is required, and the stop may not move in
	 * the disallowed direction. The general checks then apply to both new and modified orders. In
	 * the GSL branches, marketPrice and minDistance must be non-null, because they are used in
	 * arithmetic.
	 */
	public String validateOrderPrice(BigDecimal userSetStopPrice, final TradingSide side, BigDecimal marketPrice,
			boolean hasGuaranteedStopLoss, BigDecimal minDistance, boolean isNewOrder, AbstractTrade existingTrade) {

		if (!isNewOrder && existingTrade instanceof Trade) {
			StopLoss existingSl = existingTrade.getStopLoss();
			if (hasGuaranteedStopLoss) {
				if (existingSl == null || !existingSl.getGuaranteed()) {
					return gslHaltedMarketError;
				}

				if (userSetStopPrice == null) {
					return gslValueRequired;
				}
				// distance = existing minus new. For example, BUY with existing 1.1000 and new
				// 1.1050 gives -0.0050, so lowerThanLast is true and the modification error is
				// returned; SELL rejects the opposite sign. An unchanged price has signum 0 and
				// passes.
				BigDecimal distance = existingSl.getPrice().subtract(userSetStopPrice);

				boolean lowerThanLast = distance.signum() < 0;
				boolean higherThanLast = distance.signum() > 0;

				if (side == TradingSide.BUY && lowerThanLast || side == TradingSide.SELL && higherThanLast) {
					return gslHaltedModificationError;
				}
			}
		}

		// Covers new orders as well as modifications of anything that is not a Trade.
		if (hasGuaranteedStopLoss && userSetStopPrice == null) {
			return gslValueRequired;
		}

		String sideText = side.equals(TradingSide.BUY) ? buyText : sellText;

		// The BUY side is validated with isStopLossValidForSell and the SELL side with
		// isStopLossValidForBuy, as the names stand.
		if (side.equals(TradingSide.BUY) && !OrderValidation.isStopLossValidForSell(hasGuaranteedStopLoss, userSetStopPrice, marketPrice, minDistance)) {
			if (hasGuaranteedStopLoss) {
				// For a GSL, the message reports the minimum distance in pips: the target is
				// marketPrice minus minDistance for BUY (plus for SELL), converted at the pip
				// scale and printed with numberFormat.
				BigDecimal minDistSL = PriceCalculator.computePipsToTarget(getHost().getInstrument(), marketPrice.subtract(minDistance), marketPrice, side, getDecimalScale());
				return String.format(gslMinDistanceFromAsk, numberFormat.format(minDistSL));
			} else {
				// Without a GSL, the generic SL error names the side, the units label, "less" for
				// BUY ("greater" for SELL), the price label and the market price rounded HALF_UP.
				return String.format(slPriceError, sideText, unitsLabel, lessText, getPriceLabel(getHost().getAppContext().getResources()),
						PriceUtils.formatPrice(getHost().getInstrument(), marketPrice, RoundingMode.HALF_UP));
			}
		} else if (side.equals(TradingSide.SELL) && !OrderValidation.isStopLossValidForBuy(hasGuaranteedStopLoss, userSetStopPrice, marketPrice, minDistance)) {
			if (hasGuaranteedStopLoss) {
				BigDecimal minDistSL = PriceCalculator.computePipsToTarget(getHost().getInstrument(), marketPrice.add(minDistance), marketPrice, side, getDecimalScale());
				return String.format(gslMinDistanceFromBid, numberFormat.format(minDistSL));
			} else {
				return String.format(slPriceError, sideText, unitsLabel, greaterText, getPriceLabel(getHost().getAppContext().getResources()),
						PriceUtils.formatPrice(getHost().getInstrument(), marketPrice, RoundingMode.HALF_UP));
			}
		}
		return null;
	}
	
	/**
	 * Number of decimals in the pip size, with trailing zeros removed: pip 0.0001 gives 4, 0.01
	 * gives 2, 1 gives 0 and 10 gives -1.
	 */
	public int getDecimalScale() {
		return getHost().getInstrument().getPip().stripTrailingZeros().scale();
	}

	/**
	 * Take-profit counterpart of the stop-loss check: BUY uses the "greater" wording and SELL the
	 * "less" wording, each against the market price.
	 */
	public String validateMarketPrice(BigDecimal price, TradingSide side, BigDecimal marketPrice) {

		String sideText = side.equals(TradingSide.BUY) ? buyText : sellText;

		if (side.equals(TradingSide.BUY) && !OrderValidation.isTakeProfitValidForSell(price, marketPrice)) {
			return String.format(tpPriceError, sideText, unitsLabel, greaterText, getPriceLabel(getHost().getAppContext().getResources()),
					PriceUtils.formatPrice(getHost().getInstrument(), marketPrice, RoundingMode.HALF_UP));
		} else if (side.equals(TradingSide.SELL) && !OrderValidation.isTakeProfitValidForBuy(price, marketPrice)) {
			return String.format(tpPriceError, sideText, unitsLabel, lessText, getPriceLabel(getHost().getAppContext().getResources()),
					PriceUtils.formatPrice(getHost().getInstrument(), marketPrice, RoundingMode.HALF_UP));
		}
		return null;
	}

	/**
	 * Every branch returns text, so this never yields null. Checks run in order, for example with
	 * min 1, max 10000 and fifoThreshold 1000: 0.5 gives "at least 1", 20000 gives the maximum
	 * error, and 5000 falls strictly between threshold and max and gives the liquidity
	 * explanation. Units equal to 10000 pass all three and reach the range check.
	 */
	public String validateOrderUnits(double units, double minTradeSize, double maxTradeSize, double maxTradeSizeForInstrument, long fifoThreshold) {
		if (units < minTradeSize) {
            return String.format(unitsAtLeastError, NumberFormatter.format(minTradeSize, locale));
		} else if (units > maxTradeSize) {
			return maxUnitsError;
		} else if (units > fifoThreshold && units < maxTradeSize) {
			return insufficientLiquidityExplanation;
		} else if (OrderValidation.isUnitsInRange(units, maxTradeSizeForInstrument, fifoThreshold)) {
			return insufficientMarginExplanation;
		} else {
            return String.format(unitsMaxError, NumberFormatter.format(maxTradeSize, locale));
		}
	}

	/**
	 * Finds the nearest free, FIFO-compliant values below and above price. When needToFlipSort is
	 * false, isFifoCompliant is always true, so the loops only skip over occupied keys; when it is
	 * true, only compliance matters.
	 */
	public Pair<Long, Long> findFifoBounds(TradeList<Trade> tradeList, TradingSide side, long price) {
		boolean needToFlipSort = !tradeList.isEmpty() && tradeList.valueAt(0).getSide() != side;
		long candidate = price - 1;

		// && binds tighter than ||, so the candidate != 0 stop applies only to the occupied-key
		// test. Compliance is true at 0 and below, so the downward walk cannot pass 0.
		while (needToFlipSort == false && tradeList.containsKey(candidate) && candidate != 0 || !isFifoCompliant(candidate, side, tradeList)) {
			candidate--;
		}

		Long lowerBound = candidate;

		// The upward walk ends once the value exceeds the total of all trade amounts, because
		// compliance is then true.
		long upper = price + 1;
		while (needToFlipSort == false && tradeList.containsKey(upper) || !isFifoCompliant(upper, side, tradeList)) {
			upper++;
		}

		Long upperBound = upper;

		// A lower bound of 0 is unusable, so both bounds move upward. For example, keys {1,2} with
		// price 1 give candidate 0 and upper 3, then 4 is free, so the result is (3,4). Keys
		// {99,100,101} with price 100 give (98,102).
		if (candidate == 0) { // switch upper and lower bounds
			candidate = upper + 1;
			while (needToFlipSort == false && tradeList.containsKey(candidate) || !isFifoCompliant(candidate, side, tradeList)) {
				candidate++;
			}
			lowerBound = upperBound;
			upperBound = candidate;
		}

		return Pair.create(lowerBound, upperBound);
	}

	/**
	 * The OK button has no listener, so it only dismisses the dialog.
	 */
	public AlertDialog createErrorDialog(final Context context, String message) {
		return new DialogBuilder(context)
				.setSubtitle(getAccountId() == null ? null : String.valueOf(getAccountId()))
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.setTitle(R.string.validation_error)
                .create();
	}

	/**
	 * Same-side or empty lists are always compliant. Otherwise, trades are consumed in list order
	 * from a clone, so the caller's list is not changed. For example, opposite trades [100,50,30]
	 * with price 120: 100 is consumed, leaving 20; 50 exceeds 20, so excludedTradePrice = 30 and
	 * the result is false if either the 50 or the remaining 30 trade has a TP, SL or trailing
	 * stop.
	 */
	public boolean isFifoCompliant(long price, TradingSide side, TradeList<Trade> tradeList) {
		if (tradeList.isEmpty()) {
			return true;
		}

		if (tradeList.valueAt(0).getSide() == side) {
			return true;
		}

		long remaining = price;
		long excludedTradePrice = -1;
		boolean isProtectedByStopTp = false;
		TradeList<Trade> tradesCopy = tradeList.clone();
		// A price of 0 or less skips the loop, so excludedTradePrice stays -1 and the result is
		// true.
		while (remaining > 0 && !tradesCopy.isEmpty()) {
			Trade tempTrade = tradesCopy.valueAt(0);
			if (remaining >= tempTrade.getPrice()) {
				remaining -= tempTrade.getPrice();
			} else {
				isProtectedByStopTp = tempTrade.hasTakeProfit() || tempTrade.hasStopLoss() || tempTrade.hasTrailingStop();
				excludedTradePrice = (long) (tempTrade.getPrice() - remaining);
				remaining = 0;
			}
			tradesCopy.removeAt(0);
		}

		// Only trades after the partially consumed one are searched, and only an exact amount
		// match counts.
		if (excludedTradePrice != -1) {
			for (int i = 0; i < tradesCopy.size(); i++) {
				Trade trade = tradesCopy.valueAt(i);
				if (trade.getPrice() == excludedTradePrice) {
					return isProtectedByStopTp || trade.hasTakeProfit() || trade.hasStopLoss() || trade.hasTrailingStop() ? false : true;
				}
			}
		}

		return true;
	}

	/**
	 * Status 0 means no hint and status 2 marks a violation, with text for the UI. The first check
	 * uses the host's trade stream, while the detailed check below uses the tradeList argument.
	 */
	public AbstractTradeFragment.OrderEntryHint buildFifoViolation(
			TradeList<Trade> tradeList, long price, TradingSide side, BigDecimal slPrice, BigDecimal tpPrice, BigDecimal trailingStopPrice, boolean isModifying) {

		Resources resources = this.host.get().getAppContext().getResources();
		AbstractTradeFragment.OrderEntryHint violation = new AbstractTradeFragment.OrderEntryHint();
		violation.status = 0;

		// status 2 marks a FIFO violation
		if (!isFifoCompliant(price, side, getHost().getTradeStream())) {
			violation.status = 2;
			violation.text = resources.getString(isModifying ? R.string.fifo_violation_modify : R.string.fifo_violation_offset);
			return violation;
		}

		// Keys trades by price cast to long. A later trade at a price already seen is stored only
		// if it has a TP, SL or trailing stop; unprotected duplicates are dropped.
		TradeList<Trade> dedupdTradeList = new TradeList<Trade>();
		for (int i = 0; i < tradeList.size(); i++) {
			Trade trade = tradeList.valueAt(i);
			if (dedupdTradeList.containsKey((long) trade.getPrice())) {
				if (trade.hasTakeProfit() || trade.hasStopLoss() || trade.hasTrailingStop()) {
					dedupdTradeList.put((long) trade.getPrice(), trade);
				}
			} else {
				dedupdTradeList.add((long) trade.getPrice(), trade);
			}
		}
		// Only an existing same-side trade at exactly this price triggers a detailed message,
		// which includes the free bounds from findFifoBounds.
		if (dedupdTradeList.containsKey(price)) {

			Trade trade = dedupdTradeList.get(price);
			if (trade != null && trade.getSide() == side) {
				boolean hasStopTP = trade.hasTakeProfit() || trade.hasStopLoss() || trade.hasTrailingStop();
				Pair<Long, Long> bounds = findFifoBounds(dedupdTradeList, side, price);
				if (hasStopTP) {
					violation.status = 2;
					violation.text = resources.getString(
							R.string.fifo_violation_details1, trade.getTradeId(), price, getHost().getInstrument().getName(), bounds.first, bounds.second);
				} else if (slPrice != null || tpPrice != null || trailingStopPrice != null) { // only rejected when a TP, SL
																								// or trailing stop is set
					violation.status = 2;
					violation.text = resources.getString(
							R.string.fifo_violation_details2, price, getHost().getInstrument().getName(), bounds.first, bounds.second);
				}
			}
		}

		// When modifying, any violation text is replaced by the generic modify message while
		// status stays 2.
		if (isModifying && (violation.status == 2)) {
			violation.text = resources.getString(R.string.fifo_violation_modify);
		}
		return violation;
	}

	/**
	 * An original stop loss with zero price counts as absent, but the compared one is not
	 * normalized. Both absent gives false, exactly one present gives true, and both present defers
	 * to equals. The original's price must be non-null.
	 */
	public boolean stopLossChanged(StopLoss originalStopLoss, StopLoss stopLossToCompare) {
		StopLoss origSL = originalStopLoss;
		if (origSL != null && origSL.getPrice().compareTo(BigDecimal.ZERO) == 0) {
			origSL = null;
		}
		if (origSL == null && stopLossToCompare == null) {
			return false;
		} else if (origSL != null && stopLossToCompare != null) {
			return !origSL.equals(stopLossToCompare);
		}
		return true;
	}

	/**
	 * An original without a distance and a compared value that is null or zero both count as
	 * absent. compareTo is used, so 1.50 and 1.5 are equal.
	 */
	public boolean trailingStopChanged(TrailingStop originalTrailingStop, BigDecimal trailingStopToCompare) {
		BigDecimal distanceFromTS = null;
		if (originalTrailingStop != null && originalTrailingStop.hasDistance()) {
			distanceFromTS = originalTrailingStop.getDistance();
		}
		if (trailingStopToCompare == null || trailingStopToCompare.compareTo(BigDecimal.ZERO) == 0) {
			trailingStopToCompare = null;
		}
		if (distanceFromTS == null && trailingStopToCompare == null) {
			return false;
		} else if (distanceFromTS != null && trailingStopToCompare != null) {
			return distanceFromTS.compareTo(trailingStopToCompare) != 0;
		}
		return true;
	}

	/**
	 * Only the original is normalized from zero to absent, so (0, 0) returns true: the second zero
	 * still counts as a set price.
	 */
	public boolean priceChanged(BigDecimal originalPrice, BigDecimal priceToCompare) {
		if (originalPrice != null && originalPrice.compareTo(BigDecimal.ZERO) == 0) {
			originalPrice = null;
		}
		if (originalPrice == null && priceToCompare == null) {
			return false;
		} else if (originalPrice != null && priceToCompare != null) {
			return originalPrice.compareTo(priceToCompare) != 0;
		}
		return true;
	}

	/**
	 * The flag is set before any dialog is shown, so even a cancelled warning consumes this
	 * instance. A repeat call logs an error carrying a fresh exception and returns.
	 */
	public void submit(final OrderRequest request, final Position position) {
		if (submitted) {
			Logger.getLogger("__CRASHLYTICS__").error(new Exception(), "SubmitStrategy has already been run");
			return;
		}
		submitted = true;
		final Context context = getHost().getAppContext();
		
		// Warnings apply only when there is a position, the units are non-zero, the account is not
		// hedging and this is neither a new limit order nor an order modification.
		if (position != null && request.getUnits() != 0.0 && !isHedging() && !(this instanceof NewLimitOrderFragment)
		        && !(this instanceof ModifyOrderFragment)) {
		    double longUnits = position.getLongUnits();
		    double shortUnits = position.getShortUnits();
		    TradingSide side = getHost().getTradingSide();
            
            boolean hasVas = false;
            boolean hasReverseVas = false;
            boolean needReverse = false;
            // The opposite side's units are compared with the request. For example, BUY against
            // shortUnits 1000 reverses with 1500, closes exactly with 1000 and reduces with 400.
            if (side == TradingSide.BUY) {
                hasVas = shortUnits != 0.0;
                hasReverseVas = shortUnits == request.getUnits();
                needReverse = hasVas && shortUnits < request.getUnits();
            } else {
                hasVas = longUnits != 0.0;
                hasReverseVas = longUnits == request.getUnits();
                needReverse = hasVas && longUnits < request.getUnits();
            }
            
            // Order matters: reversal is tested before the exact close, and the exact close before
            // the plain reduce.
            if (needReverse) {
                AlertDialog alertDialog = createReversePositionDialog(context, request);
				alertDialog.show();
				Analytics.getInstance().logEvent("Position Reversal Confirmation");
            } else if (hasReverseVas) {
				AlertDialog alertDialog = createReverseCloseDialog(context, request);
				alertDialog.show();
            } else if (hasVas) {
				// The request's units are passed as the amount to consume against the host's trade
				// stream; a non-compliant result switches the dialog to the hard-coded rejection
				// warning.
				boolean isFifoCompliant = isFifoCompliant((long) request.getUnits(), side, getHost().getTradeStream());
				AlertDialog alertDialog = createFifoReduceDialog(context, request, isFifoCompliant);
				alertDialog.show();
            } else {
				submitOrConfirm(context, request);
            }
		} else {
            submitOrConfirm(context, request);
		}
		
	}

	/**
	 * With an open trade on the host this shows the confirmation, whose OK runs the post-submit
	 * hook. Otherwise the host is reloaded and the request sent immediately, with no hook.
	 */
	public final void submitOrConfirm(final Context context, final OrderRequest request) {
		if (getHost().hasOpenTrade()) {
			AlertDialog alertDialog = createConfirmDialog(context, request);
			alertDialog.show();
		} else {
			getHost().reload();
			submitTrade(request);
		}
	}
	
    public final AlertDialog createReverseCloseDialog(Context context, OrderRequest request) {
        return createReverseWarningDialog(context, R.string.message_reverse_close, request);
    }

    /**
     * Both branches return an OK/Cancel dialog whose OK continues submission; only the message
     * differs.
     */
    public final AlertDialog createFifoReduceDialog(Context context, OrderRequest request, boolean isFifoCompliant) {
        if (isFifoCompliant) {
            return createReverseWarningDialog(context, R.string.message_reverse_reduce, request);
        } else {
            String message = "This trade will be rejected as it would reduce a trade to a state that is against the FIFO requirement." +
                " Do you want to continue anyway?";
            return buildConfirmDialog(context, message, request);
        }
    }
    
    /**
     * Wraps the specific reverse message inside the general position warning format string.
     */
    public final AlertDialog createReverseWarningDialog(Context context, int messageId, OrderRequest request) {
        String reverseMessage = context.getString(messageId);
        String message = context.getString(R.string.message_reverse_position_warning, reverseMessage);
        return buildConfirmDialog(context, message, request);
    }
    
    /**
     * Unlike createConfirmDialog, this has no title or subtitle. OK goes through submitOrConfirm,
     * so it may be followed by a second, confirming dialog.
     */
    public final AlertDialog buildConfirmDialog(final Context context, String message, final OrderRequest request) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitOrder(TradeOrderStrategy.this, context, request);
                        }
                    })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing.
                        }
                    });

		AlertDialog alertDialog = builder.create();

		// Clears the host's pending trade on every dismissal, just as the confirm dialog does.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				getHost().clearPendingTrade();
			}
		});
		if (MainApplication.instance.isOcanDivision()) {
			alertDialog.setView(createDisclaimerLayout(context, message));
		} else {
			alertDialog.setMessage(message);
		}
		return alertDialog;
    }

    public final AlertDialog createReversePositionDialog(Context context,
                                                    final OrderRequest request) {
        return createReverseWarningDialog(context, R.string.message_reverse_reverse, request);
    }

    /**
     * Static entry that simply delegates to the strategy's submitOrConfirm.
     */
    public static void submitOrder(TradeOrderStrategy strategy,
                                    Context context,
                                    OrderRequest request) {
        strategy.submitOrConfirm(context, request);
    }

    public TradingScreen getHost() {
		return host.get();
	}

	/**
	 * Looks for a different trade in the same instrument whose price equals forTrade's price minus
	 * p exactly, with a TP, SL or trailing stop on either trade. It returns false when one is
	 * found and true otherwise; for example, price 500 and p 200 look for 300.
	 */
	public static boolean hasOffsettingTrade(double p, Trade forTrade,
			TradeList<Trade> tradeList) {
		double targetPrice = forTrade.getPrice() - p;
		for (int i = 0; i < tradeList.size(); i++) {
			Trade trade = tradeList.valueAt(i);
			if (trade.getInstrument().equals(forTrade.getInstrument())
					&& trade.getTradeId() != forTrade.getTradeId()
					&& trade.getPrice() == targetPrice
					&& ((trade.hasTakeProfit() || trade.hasStopLoss()
							|| trade.hasTrailingStop() || forTrade
								.hasTakeProfit()
							|| forTrade.hasStopLoss() || forTrade.hasTrailingStop()))) {
				return false;
			}
		}
		return true;
	}
}
