/*
 * Places a new limit order built from an OrderRequest. submitTrade runs SubmitLimitOrderTask,
 * which shows progress in onPreExecute, fills an OrderParams with units, price, expiry and trading
 * side plus any optional values the request holds, and submits it. The response callback either
 * turns an error into a message and publishes it, or publishes nothing on success.
 * onProgressUpdate then shows a success or error info dialog and dismisses the progress.
 * buildConfirmMessage supplies the buy or sell confirmation text, and NewLimitOrderFactory creates
 * instances from stored arguments.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.solnofen.fxtrade.core.model.R;
import com.solnofen.fxtrade.sdk.FxClientError;
import com.solnofen.fxtrade.sdk.TradingSide;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import unnamed.ActivityStateChecker;
import unnamed.NumberFormatter;
import unnamed.OrderParams;
import unnamed.OrderRequest;
import com.solnofen.fxtrade.lib.utils.PriceUtils;
import unnamed.ProgressHost;
import unnamed.StateHolder;
import unnamed.TradeFacade;

public class NewLimitOrderFragment extends TradeOrderStrategy {

  public NewLimitOrderFragment(
      StateHolder<? extends TradingScreen> hostProvider, TradeFacade api,
      boolean showDialog) {
    super(hostProvider, api, showDialog);
  }

  /**
   * Each call starts a fresh task; no order watch runs for a new order.
   */
  @Override
  public void submitTrade(OrderRequest order) {
    (new SubmitLimitOrderTask(order)).execute(new Void[] {
      null
    });
  }

  public String getSubmittedMessage(Resources res) {
    return res.getString(R.string.market_limit_submitted);
  }

  public String getSubmittingMessage(Resources res) {
    return res.getString(R.string.submitting_limit_order);
  }

  @Override
  public Long getAccountId() {
    return null;
  }

  @Override
  public int getUnitsLabelRes() {
    return R.string.order;
  }

  @Override
  public BigDecimal getOrderPrice(OrderRequest request) {
    return request.getPrice();
  }

  @Override
  public String getPriceLabel(Resources res) {
    return res.getString(R.string.quote_price);
  }

  @Override
  public String getPositiveButtonText(Resources res) {
    return res.getString(R.string.submit_limit_order);
  }

  @Override
  public String buildConfirmMessage(TradingSide side, double units,
      String formattedPrice, BigDecimal price, Locale locale) {
    // BUY picks the buy wording and any other side picks the sell wording; the target price is
    // formatted for the instrument, rounding half up.
    int messageRes = side == TradingSide.BUY ? R.string.buy_x_units_of_symbol_at_price
        : R.string.sell_x_units_of_symbol_at_price;
    String formattedTargetPrice = PriceUtils.formatPrice(getHost()
        .getInstrument(), price, RoundingMode.HALF_UP);
    // The string is filled with the units formatted for the locale, the given formatted price and
    // the target price.
    return getHost().getAppContext().getString(messageRes,
        formatPrice(units, locale), formattedPrice, formattedTargetPrice);
  }

  @Override
  public String getDialogTitle(Resources res) {
    return res.getString(R.string.confirm_new_limit_order);
  }

  @Override
  public String getSubmitLabel(Resources res) {
    return res.getString(R.string.new_limit_order);
  }

  public class SubmitLimitOrderTask extends AsyncTask<Void, String, Void> {

    public ProgressDialogProxy progressDialog;
    public OrderRequest order;

    public SubmitLimitOrderTask(OrderRequest order) {
      this.order = order;
    }

    @Override
    public Void doInBackground(Void... voids) {
      final TradeFacade.Callback responseCallback = new TradeFacade.Callback() {

        @Override
        public void onError(Exception e) {
          // Client errors are formatted with the instrument name; any other error keeps the
          // generic not-opened message.
          String errMsg = orderNotOpenedMessage;
          if (e instanceof FxClientError)
            errMsg = NumberFormatter.getErrorMessage(
                getHost().getAppContext().getResources(),
                (FxClientError) e, getHost().getInstrument().getDisplayName());
          publishProgress(errMsg);
        }

        @Override
        public void onSuccess(Object result) {
          publishProgress();
        }

      };

      TradingScreen host = getHost();
      // Units, price and expiry are passed directly, while the setters below add only the values
      // the request actually carries, so null fields are left out.
      final OrderParams params = callback.newCreateOrderRequest(
          host.getAccount(), host.getInstrument().getDisplayName(),
          order.getUnits(), order.getPrice(), order.getExpiry(),
          responseCallback);
      params.setTradingSide(host.getTradingSide());
      if (order.getTakeProfit() != null) {
        params.setTakeProfit(order.getTakeProfit());
      }
      if (order.getStopLoss() != null) {
        params.setStopLoss(order.getStopLoss());
      }
      if (order.getTrailingDistance() != null) {
        // Sent scaled by ten and rounded down; for example, 5.25 becomes 52.5 and then 52.
        params.setTrailingStop(order.getTrailingDistance()
            .multiply(BigDecimal.TEN)
            .setScale(0, BigDecimal.ROUND_DOWN));
      }
      if (order.getUpperBound() != null) {
        params.setUpperBound(order.getUpperBound());
      }
      if (order.getLowerBound() != null) {
        params.setLowerBound(order.getLowerBound());
      }
      params.submit();

      return null;
    }

    @Override
    public void onProgressUpdate(String... errMsgs) {
      super.onProgressUpdate(errMsgs);
      // No published values means success; a single string is the formatted error.
      final boolean success = errMsgs.length == 0;

      getHost().showTradeDialog("New", OpenTradeFragment.TradeType.ORDER, success, order);

      FragmentActivity activity = getHost().getActivity();
      try {

        // A released activity gets no dialog, but the finally block still dismisses the progress.
        if (ActivityStateChecker.isReleased(activity)) {
          return;
        }

        TradingScreen host = getHost();
        final Resources res = host.getAppContext().getResources();
        if (success) {
          // The message shows the units formatted for the locale, the trading side, the instrument
          // name and the formatted limit price.
          final String message = res.getString(R.string.enter_x_units_x_x_x,
              formatPrice(order.getUnits(), locale), host.getTradingSide(),
              host.getInstrument().getDisplayName(),
              NumberFormatter.format(order.getPrice()));

          ((ImageViewActivity) activity).showInfoDialog(
              getSubmittedMessage(res), message, "OrderSubmittedDialog", false);

          // Success finishes the host; failure clears the host's pending trade.
          host.finish();
        } else {
          ((ImageViewActivity) activity).showInfoDialog(res
              .getString(R.string.error), errMsgs[0],
              "OrderSubmitErrorDialog", false);
          host.clearPendingTrade();
        }
      } finally {
        // Progress is dismissed on the activity that was read at the start of this update.
        if (activity instanceof ProgressHost) {
          ((ProgressHost) activity).dismissProgress(progressDialog);
        }
        progressDialog = null;
      }
    }

    @Override
    public void onPreExecute() {
      Context context = getHost().getActivity();
      if (context instanceof ProgressHost) {
        // Progress is shown only when the activity is a ProgressHost; otherwise progressDialog
        // stays null.
        progressDialog = new ProgressDialogProxy(getSubmittingMessage(context
            .getResources()));
        ((ProgressHost) context).showProgress(progressDialog);
      }
    }
  }

  /**
   * Simple factory class which can be used to create new {@link NewLimitOrderFragment} instances
   */
  public static class NewLimitOrderFactory implements
      TradeOrderStrategy.Factory {

    /**
     * Kept unchanged for each NewLimitOrderFragment that create returns.
     */
    public final StateHolder<? extends TradingScreen> provider;
    public final TradeFacade api;
    public final boolean showDialog;

    public NewLimitOrderFactory(StateHolder<? extends TradingScreen> provider,
        TradeFacade api, boolean showDialog) {
      this.provider = provider;
      this.api = api;
      this.showDialog = showDialog;
    }

    @Override
    public TradeOrderStrategy create() {
      return new NewLimitOrderFragment(provider, api, showDialog);
    }

  }

}
