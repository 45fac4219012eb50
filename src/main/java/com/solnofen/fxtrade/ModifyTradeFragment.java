/*
 * Modifies the take profit, stop loss and trailing stop of an open trade. Until the change is
 * submitted, it can poll the active account's trades every two seconds to see whether the trade is
 * still open. watchRunnable calls watchTrades, whose success handler cancels pending polls and
 * then either reschedules or shows a TradeClosedDialogFragment when the trade id is missing.
 * submitTrade stops the watch and runs ModifyTradeTask, which sets only the changed fields on a
 * TradeModification, skips the request when nothing changed, and hands any exception to
 * onProgressUpdate. That handler finishes the host on success and picks one of two error dialogs
 * on failure.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.solnofen.fxtrade.core.model.R;
import com.solnofen.fxtrade.order.modify.TradeClosedDialogFragment;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.FxClientError;
import com.solnofen.fxtrade.sdk.StopLoss;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradingSide;

import java.math.BigDecimal;
import java.util.Locale;

import unnamed.ActivityStateChecker;
import unnamed.Logger;
import unnamed.NumberFormatter;
import unnamed.OrderRequest;
import unnamed.ProgressHost;
import unnamed.StateHolder;
import unnamed.TradeDialogs;
import unnamed.TradeFacade;
import unnamed.TradeList;
import unnamed.TradeModification;

public class ModifyTradeFragment extends TradeOrderStrategy {

  /**
   * Set by ModifyTradeTask.onPreExecute when the host activity is a ProgressHost, and read by
   * getSafeActivity so progress is dismissed on that same activity.
   */
  public FragmentActivity activity;
  /**
   * Turned off in submitTrade; while false, errors stop rescheduling the poll and a missing trade
   * no longer opens the closed dialog.
   */
  public boolean watching = true;
  public Handler handler = new Handler();
  public final Trade trade;

  public Runnable watchRunnable = new Runnable() {

    private String accountId;

    @Override
    public void run() {
      if (accountId == null) {
        // Read only once, so every later poll queries the account that was active at the first
        // run.
        accountId = MainApplication.instance.getActiveAccount().accountId();
      }
      watchTrades(accountId);
    }
  };

  public ModifyTradeFragment(StateHolder<? extends TradingScreen> activityInfo,
      TradeFacade api, Trade trade, boolean showConfirmation) {
    super(activityInfo, api, showConfirmation);
    this.trade = trade;
  }

  @Override
  public void submitTrade(OrderRequest request) {
    watching = false;
    // Stops the poll before the task runs, so the closed dialog does not appear during submission.
    stopWatching();
    new ModifyTradeTask(request).execute(new Void[] {
      null
    });
  }

  public String getModifiedMessage(Resources res) {
    return res.getString(R.string.market_order_modified_successfully);
  }

  public String getSubmittingMessage(Resources res) {
    return res.getString(R.string.submitting_market_order);
  }

  public void scheduleWatch() {
    this.handler.postDelayed(watchRunnable, 2000L);
  }

  public void stopWatching() {
    TradeFacade tradesApi = MainApplication.instance.getActiveClient();
    if (tradesApi != null)
      tradesApi.clearInstrumentCache("AbstractTradeFragment#WatchTrades");
    this.handler.removeCallbacks(watchRunnable);
  }

  public void watchTrades(final String accountId) {
    final TradeFacade tradesApi = MainApplication.instance.getActiveClient();
    // Without an active client nothing is fetched or rescheduled, so the poll loop ends here.
    if (tradesApi == null)
      return;

    tradesApi.fetchTrades("AbstractTradeFragment#WatchTrades", accountId,
        new TradeFacade.Callback<TradeList<Trade>>() {

          @Override
          public void onSuccess(TradeList<Trade> data) {
            // Cleared first, so only the branches below can start another poll.
            stopWatching();
            // make sure we are still on the same account before responding to
            // the
            // trade watch update
            if (accountId.equals(MainApplication.instance.getActiveAccount().accountId())) {
              // While the trade is still open, poll again in two seconds. Once its id is absent
              // and no dialog exists yet, the closed dialog is shown, but only while watching is
              // on.
              if (data.containsId(trade.getTradeId())) {
                scheduleWatch();
              } else if (modifyDialog == null) {
                try {
                  modifyDialog = new TradeClosedDialogFragment();
                  if (!modifyDialog.isVisible() && watching) {
                    modifyDialog.show(
                        getHost().getActivity().getSupportFragmentManager(),
                        "TradeClosedDialog");
                  }
                } catch (Exception e) {
                  Logger.warn("ActivityReleased:" + e.getMessage());
                }
              }
            }
          }

          @Override
          public void onError(Exception ex) {
            // Errors are logged at debug level and retried every two seconds while watching is on
            // and the activity is live.
            Logger.debug("WatchTrades %s", ex.getMessage());

            if (watching && !ActivityStateChecker.isReleased(getHost().getActivity())) {
              scheduleWatch();
            }
          }
        });
  }

  @Override
  public Long getAccountId() {
    return trade.getTradeId();
  }

  @Override
  public int getUnitsLabelRes() {
    return R.string.trade;
  }

  @Override
  public BigDecimal getOrderPrice(OrderRequest request) {
    // Returns null for any request.
    return null;
  }

  @Override
  public String getPriceLabel(Resources res) {
    return res.getString(R.string.current_price);
  }

  @Override
  public String getPositiveButtonText(Resources res) {
    return res.getString(R.string.modify_market_order);
  }

  @Override
  public String buildConfirmMessage(TradingSide side, double units,
      String formattedPrice, BigDecimal price, Locale locale) {
    return null;
  }

  @Override
  public String getDialogTitle(Resources res) {
    return res.getString(R.string.confirm_market_order_modify);
  }

  @Override
  public String getSubmitLabel(Resources res) {
    return res.getString(R.string.modify_market_order);
  }

  /**
   * Asynchronously modifies an existing trade
   */
  public class ModifyTradeTask extends AsyncTask<Void, Exception, Void> {

    public OrderRequest order;
    public ProgressDialogProxy progressDialog;

    public ModifyTradeTask(OrderRequest order) {
      this.order = order;
    }

    @Override
    public Void doInBackground(Void... params) {
      final TradeFacade.Callback responseCallback = new TradeFacade.Callback() {

        @Override
        public void onError(Exception e) {
          // The raw exception is forwarded, and onProgressUpdate decides which dialog and message
          // to show.
          publishProgress(e);
        }

        @Override
        public void onSuccess(Object result) {
          publishProgress();
        }
      };

      final FxAccount account = getHost().getAccount();
      // Built for the existing trade, with responseCallback as its result handler; the fields
      // below are set only when they differ from the trade.
      final TradeModification modification = callback
          .newCloseTradeRequest(account, trade, responseCallback);

      // Stays false when take profit, stop loss and trailing stop all match the trade, and in that
      // case no request is sent.
      boolean changed = false;

      if (priceChanged(trade.getTakeProfit(), order.getTakeProfit())) {
        changed = true;
        if (order.getTakeProfit() == null) {
          // A removed take profit is sent as zero; a removed stop loss is sent as a zero-price
          // StopLoss built with the instrument's pip precision.
          modification.setTakeProfit(BigDecimal.ZERO);
        } else {
          modification.setTakeProfit(order.getTakeProfit());
        }
      }

      if (stopLossChanged(trade.getStopLoss(), order.getStopLoss())) {
        changed = true;
        if (order.getStopLoss() == null) {
          modification.setStopLoss(StopLoss.ofPrice(getHost().getInstrument()
              .getPipPrecision(), BigDecimal.ZERO, getHost().getAccount()));
        } else {
          modification.setStopLoss(order.getStopLoss());
        }
      }
      // the trailing distance is scaled by ten before comparing and sending
      BigDecimal trailingDistance = null;
      if (order.getTrailingDistance() != null) {
        // Example: 3.46 becomes 34.6 and rounds down to 34 before it is compared with the trade's
        // trailing stop.
        trailingDistance = order.getTrailingDistance().multiply(BigDecimal.TEN)
            .setScale(0, BigDecimal.ROUND_DOWN);
      }

      if (trailingStopChanged(trade.getTrailingStop(), trailingDistance)) {
        changed = true;
        if (order.getTrailingDistance() == null) {
          modification.setTrailingStop(BigDecimal.ZERO);
        } else {
          modification.setTrailingStop(trailingDistance);
        }
      } else {
        // An unchanged trailing stop is explicitly set to null rather than left unset.
        modification.setTrailingStop(null);
      }

      if (changed)
        modification.submit();
      else
        responseCallback.onSuccess(null);
      return null;
    }

    public final FragmentActivity getSafeActivity(TradingScreen host) {
      if (!ActivityStateChecker.isReleased(activity)) {
        return activity;
      } else {
        return host.getActivity();
      }
    }

    @Override
    public void onProgressUpdate(Exception... exceptions) {
      super.onProgressUpdate(exceptions);

      // Empty varargs mean success; otherwise exceptions[0] holds the error passed on by onError.
      final boolean success = exceptions.length == 0;
      TradingScreen host = getHost();
      host.showTradeDialog("Modify", OpenTradeFragment.TradeType.TRADE, success, order);

      try {
        if (success) {
          Toast.makeText(
              host.getAppContext(),
              getModifiedMessage(host.getAppContext().getResources()),
              Toast.LENGTH_LONG).show();
          host.finish();

        } else if (exceptions[0] instanceof FxClientError
            && (FxClientError.ErrorCode.TAKE_PROFIT_ORDER_WOULD_VIOLATE_FIFO_VIOLATION_SAFEGUARD == ((FxClientError) exceptions[0])
                .getCode()
                || FxClientError.ErrorCode.STOP_LOSS_ORDER_WOULD_VIOLATE_FIFO_VIOLATION_SAFEGUARD == ((FxClientError) exceptions[0])
                    .getCode() || FxClientError.ErrorCode.TRAILING_STOP_LOSS_ORDER_WOULD_VIOLATE_FIFO_VIOLATION_SAFEGUARD == ((FxClientError) exceptions[0])
                .getCode())) {

          // This branch handles any of the three FIFO safeguard codes: it shows an extended dialog
          // with a learn-more link and casts the activity to ImageViewActivity.
          Context _activity = getHost().getActivity();
          ((ImageViewActivity) _activity).showExtendedDialog(
              _activity.getString(R.string.order_rejected),
              "Filling the order is against the FIFO requirement.",
              "MODIFY_TRADE_SUBMIT_TAG", false,
              _activity.getString(R.string.fifo_learn_more_url),
              R.string.ok, R.string.learn_more, com.solnofen.fxtrade.core.model.R.drawable.img_learnmore);

          host.clearPendingTrade();

        } else {

          // For other failures, INVALID_ARGUMENT and non-client errors keep the generic not-opened
          // text, other client codes are formatted with the instrument name, and the alert is
          // titled with failedCreateOrderMessage.
          String errMsg = tradeNotOpenedMessage;
          if (exceptions[0] instanceof FxClientError) {
            if (FxClientError.ErrorCode.INVALID_ARGUMENT == ((FxClientError) exceptions[0])
                .getCode())
              errMsg = tradeNotOpenedMessage;
            else
              errMsg = NumberFormatter.getErrorMessage(
                  getHost().getAppContext().getResources(),
                  (FxClientError) exceptions[0],
                  getHost().getInstrument().getDisplayName());
          }
          TradeDialogs.createAlertDialog(host.getAppContext(), failedCreateOrderMessage,
              errMsg).show();
          host.clearPendingTrade();
        }
      } finally {
        // Runs on every outcome, so progress is dismissed on the activity captured in onPreExecute
        // while it is still live.
        FragmentActivity activity = getSafeActivity(host);
        if (activity instanceof ProgressHost) {
          ((ProgressHost) activity).dismissProgress(progressDialog);
        }
        progressDialog = null;
      }
    }

    @Override
    public void onPreExecute() {
      FragmentActivity activity = getHost().getActivity();
      if (activity instanceof ProgressHost) {
        ModifyTradeFragment.this.activity = activity;
        progressDialog = new ProgressDialogProxy(getSubmittingMessage(activity
            .getResources()));
        ((ProgressHost) activity).showProgress(progressDialog);
      }
    }
  }

  /**
   * Simple factory class which can be used to create new {@link ModifyTradeFragment} instances
   */
  public static class ModifyTradeFactory implements
      TradeOrderStrategy.Factory {

    /**
     * Stored unchanged and passed to every ModifyTradeFragment that create returns.
     */
    public final Trade trade;
    public final StateHolder<? extends TradingScreen> provider;
    public final TradeFacade api;
    public final boolean showDialog;

    public ModifyTradeFactory(
        StateHolder<? extends TradingScreen> provider,
        TradeFacade api, Trade trade, boolean showDialog) {
      this.provider = provider;
      this.api = api;
      this.trade = trade;
      this.showDialog = showDialog;
    }

    @Override
    public TradeOrderStrategy create() {
      return new ModifyTradeFragment(provider, api, trade, showDialog);
    }

  }

}
