/*
 * Modifies an existing pending order. Until the change is submitted, it can poll the active
 * account's orders every two seconds to see whether that order is still open. watchRunnable drives
 * the poll through watchOpenOrders, and each successful fetch cancels pending polls and then
 * either reschedules or shows an OrderCancelledDialogFragment. submitTrade turns the watch off and
 * runs ModifyOrderTask, which fills an OrderModification from the user's OrderRequest in
 * doInBackground. The task reports the outcome through publishProgress, where no values means
 * success and one message means failure. ModifyOrderFactory creates instances from stored
 * constructor arguments.
 */
package com.solnofen.fxtrade;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.solnofen.fxtrade.core.model.R;
import com.solnofen.fxtrade.order.modify.OrderCancelledDialogFragment;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.FxClientError;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.StopLoss;
import com.solnofen.fxtrade.sdk.TradingSide;

import java.math.BigDecimal;
import java.util.Locale;

import unnamed.ActivityStateChecker;
import unnamed.Logger;
import unnamed.NumberFormatter;
import unnamed.OrderModification;
import unnamed.OrderRequest;
import unnamed.ProgressHost;
import unnamed.StateHolder;
import unnamed.TradeDialogs;
import unnamed.TradeFacade;
import unnamed.TradeList;

public class ModifyOrderFragment extends TradeOrderStrategy {

  /**
   * Cleared by submitTrade; while false, a fetch error no longer reschedules the poll and a
   * missing order no longer opens the cancelled dialog.
   */
  public boolean watching = true;
  public Handler handler = new Handler();
  /**
   * The existing order being modified; its trade id is what each poll looks for, and
   * ModifyOrderTask compares its price and expiry with the request.
   */
  public final Order order;
  /**
   * Keeps the account id read on its first run and polls that account each time it fires, and
   * onSuccess compares it against the current active account.
   */
  public Runnable watchRunnable = new Runnable() {

    private String accountId;

    @Override
    public void run() {
      if (accountId == null) {
        accountId = MainApplication.instance.getActiveAccount().accountId();
      }
      watchOpenOrders(accountId);
    }
  };

  public ModifyOrderFragment(StateHolder<? extends TradingScreen> activityInfo,
      TradeFacade api, Order order, boolean showConfirmation) {
    super(activityInfo, api, showConfirmation);
    this.order = order;
  }

  @Override
  public void submitTrade(OrderRequest request) {
    // The flag and any queued poll are both cleared before the task starts, so the cancelled
    // dialog does not open while the modification is in flight.
    watching = false;
    stopWatching();
    new ModifyOrderTask(request).execute(new Void[] {
      null
    });
  }

  public String getSubmittedMessage(Resources res) {
    return res.getString(R.string.order_submitted) + "\n"
        + res.getString(R.string.operation_was_successful);
  }

  public String getSubmittingMessage(Resources res) {
    return res.getString(R.string.submitting_order);
  }

  public void scheduleWatch() {
    // Each call posts one run two seconds out; the fetch callbacks call this again to keep the
    // loop going.
    handler.postDelayed(watchRunnable, 2000L);
  }

  public void stopWatching() {
    TradeFacade api = MainApplication.instance.getActiveClient();
    if (api != null) {
      // Uses the same tag that watchOpenOrders passes to fetchOrders, then removes any run still
      // queued on the handler.
      api.clearOrders("OrdersListFragment#WatchOrders");
    }
    this.handler.removeCallbacks(watchRunnable);
  }

  public void watchOpenOrders(final String accountId) {
    final TradeFacade api = MainApplication.instance.getActiveClient();
    api.fetchOrders("OrdersListFragment#WatchOrders", accountId,
        new TradeFacade.Callback<TradeList<Order>>() {

          @Override
          public void onSuccess(TradeList<Order> data) {
            final FragmentActivity context = getHost().getActivity();
            // A result that arrives after the activity is released is dropped without
            // rescheduling, which ends the loop.
            if (ActivityStateChecker.isReleased(context)) {
              Logger.warn("ActivityReleased: Avoid error when in background");
              return;
            }
            // Cleared first, so only the branches below can start another poll.
            stopWatching();
            // make sure we are still on the same account before responding to
            // the
            // order watch update
            if (accountId.equals(MainApplication.instance.getActiveAccount().accountId())) {
              // Example: while trade id 42 is present in data, another run is posted two seconds
              // later; once 42 is absent, the dialog branch is taken instead.
              if (data.containsId(ModifyOrderFragment.this.order.getTradeId())) {
                scheduleWatch();
              } else if (modifyDialog == null) {
                try {
                  modifyDialog = new OrderCancelledDialogFragment();
                  if (!modifyDialog.isAdded() && watching) {
                    modifyDialog.show(getHost().getActivity()
                            .getSupportFragmentManager(),
                        "OrderCancelledDialog");
                  }
                } catch (Exception e) {
                  // Any exception from creating or showing the dialog is logged, and polling stays
                  // stopped.
                  Logger.warn("ActivityReleased:" + e.getMessage());
                }
              }
            }
          }

          @Override
          public void onError(Exception e) {
            Logger.error(e, "watchOpenOrders error");
            // Errors keep the poll going every two seconds while watching and the activity is live.
            if (watching && !ActivityStateChecker.isReleased(getHost().getActivity())) {
              scheduleWatch();
            }
          }
        });
  }

  @Override
  public Long getAccountId() {
    return order.getTradeId();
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
    return res.getString(R.string.current_price);
  }

  @Override
  public String getPositiveButtonText(Resources res) {
    return res.getString(R.string.modify_order);
  }

  @Override
  public String buildConfirmMessage(TradingSide side, double units,
      String formattedPrice, BigDecimal price, Locale locale) {
    // No confirmation sentence is built for a modification, so callers receive null.
    return null;
  }

  @Override
  public String getDialogTitle(Resources res) {
    return res.getString(R.string.confirm_order_modify);
  }

  @Override
  public String getSubmitLabel(Resources res) {
    return res.getString(R.string.modify_limit_order);
  }

  /**
   * Asynchronously modifies an existing order
   */
  public class ModifyOrderTask extends AsyncTask<Void, String, Void> {

    public FragmentActivity activity;
    /**
     * The user's new values. Inside this task, order means this request, while
     * ModifyOrderFragment.this.order is the existing order.
     */
    public OrderRequest order;
    /**
     * Created and shown only when the host activity is a ProgressHost; otherwise it stays null,
     * and null is what gets passed to dismissProgress.
     */
    public ProgressDialogProxy progressDialog;

    public ModifyOrderTask(OrderRequest order) {
      this.order = order;
    }

    @Override
    public Void doInBackground(Void... params) {

      final TradeFacade.Callback responseCallback = new TradeFacade.Callback() {

        @Override
        public void onError(Exception e) {
          // Non-client errors and INVALID_ARGUMENT both keep the generic not-opened text; other
          // client error codes are formatted with the instrument's display name.
          String errMsg = tradeNotOpenedMessage;
          if (e instanceof FxClientError) {
            if (FxClientError.ErrorCode.INVALID_ARGUMENT == ((FxClientError) e)
                .getCode())
              errMsg = tradeNotOpenedMessage;
            else
              errMsg = NumberFormatter.getErrorMessage(
                  getHost().getAppContext().getResources(),
                  (FxClientError) e, getHost().getInstrument().getDisplayName());
          }
          // A single string tells onProgressUpdate, on the main thread, that the call failed.
          publishProgress(errMsg);
        }

        @Override
        public void onSuccess(Object result) {
          publishProgress();
        }

      };

      final FxAccount account = getHost().getAccount();
      // Built from the account and the existing order, with responseCallback receiving the outcome
      // once submit runs.
      final OrderModification modification = callback.newModifyOrderRequest(
          account, ModifyOrderFragment.this.order, responseCallback);

      if (ModifyOrderFragment.this.order.getPrice() != this.order.getUnits()) {
        modification.setUnits(this.order.getUnits());
      }
      // The price is always sent, but the expiry is sent only when its time differs from the
      // existing order's expiry.
      modification.setPrice(this.order.getPrice());

      if (ModifyOrderFragment.this.order.getExpiryDate().getTime() != this.order.getExpiry().getTime()) {
        modification.setExpiry(this.order.getExpiry().getTime());
      }

      // A cleared take profit is sent as zero rather than left out; the stop loss below works the
      // same way, using a zero-price StopLoss.
      if (this.order.getTakeProfit() == null) {
        modification.setTakeProfit(BigDecimal.ZERO);
      } else {
        modification.setTakeProfit(this.order.getTakeProfit());
      }

      if (this.order.getStopLoss() == null) {
        modification.setStopLoss(StopLoss.ofPrice(getDecimalScale(),
            BigDecimal.ZERO, account));
      } else {
        modification.setStopLoss(this.order.getStopLoss());
      }

      // the trailing distance is scaled by ten before comparing and sending
      BigDecimal trailingDistance = null;
      if (this.order.getTrailingDistance() != null) {
        // Example: 12.37 becomes 123.7 and rounds down to 123.
        trailingDistance = this.order.getTrailingDistance()
            .multiply(BigDecimal.TEN)
            .setScale(0, BigDecimal.ROUND_DOWN);
      }

      // When the trailing stop differs, a removed distance is sent as zero; when it is unchanged,
      // the distance is set to null.
      if (trailingStopChanged(ModifyOrderFragment.this.order.getTrailingStop(), trailingDistance)) {
        if (this.order.getTrailingDistance() == null) {
          modification.setTrailingDistance(BigDecimal.ZERO);
        } else {
          modification.setTrailingDistance(trailingDistance);
        }
      } else {
        modification.setTrailingDistance(null);
      }

      AbstractTradeFragment.copyOrderValues(this.order, modification);
      modification.submit();

      return null;
    }

    public final FragmentActivity getSafeActivity(TradingScreen host) {
      // Prefers the activity captured in onPreExecute while it is still live, and otherwise asks
      // the host for its current activity.
      if (!ActivityStateChecker.isReleased(activity)) {
        return activity;
      } else {
        return host.getActivity();
      }
    }

    @Override
    public void onProgressUpdate(String... errMsgs) {
      super.onProgressUpdate(errMsgs);

      // Empty varargs come from onSuccess; one message comes from onError.
      final boolean success = errMsgs.length == 0;
      TradingScreen host = getHost();

      host.showTradeDialog("Modify", OpenTradeFragment.TradeType.ORDER, success, order);

      try {
        if (success) {
          Toast.makeText(
              host.getAppContext(),
              getSubmittedMessage(host.getAppContext().getResources()),
              Toast.LENGTH_LONG).show();
          // Success finishes the host; failure shows the message in an alert and clears the host's
          // pending trade.
          host.finish();

        } else {
          TradeDialogs.createAlertDialog(host.getAppContext(), errMsgs[0],
              orderNotOpenedMessage).show();
          host.clearPendingTrade();
        }
      } finally {
        // Runs whether or not the branches above throw, so the progress shown in onPreExecute is
        // dismissed on both outcomes.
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
        this.activity = activity;
        progressDialog = new ProgressDialogProxy(getSubmittingMessage(activity
            .getResources()));
        ((ProgressHost) activity).showProgress(progressDialog);
      }
    }
  }

  /**
   * Simple factory class which can be used to create new {@link ModifyOrderFragment} instances
   */
  public static class ModifyOrderFactory implements
      TradeOrderStrategy.Factory {

    /**
     * The factory keeps its constructor arguments and passes them unchanged to each instance that
     * create returns.
     */
    public final Order order;
    public final StateHolder<? extends TradingScreen> provider;
    public final TradeFacade api;
    public final boolean showDialog;

    public ModifyOrderFactory(
        StateHolder<? extends TradingScreen> provider,
        TradeFacade api, Order order, boolean showDialog) {
      this.provider = provider;
      this.api = api;
      this.order = order;
      this.showDialog = showDialog;
    }

    @Override
    public TradeOrderStrategy create() {
      return new ModifyOrderFragment(provider, api, order, showDialog);
    }

  }
}
