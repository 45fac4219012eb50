/*
 * Drives a ticket that reduces the units of one existing trade: it supplies the reduce-specific
 * labels and confirmation text, then closes the requested units off the UI thread. submitTrade
 * starts a CloseTradeTask, which sends the trade's id, the units, the host price and the account
 * id to the facade. The callback routes the result through publishProgress, so onProgressUpdate
 * shows the closed or error dialog on the UI thread. It then dismisses the progress dialog through
 * whichever activity is still usable, and on most paths it reports the result through
 * showTradeDialog.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.solnofen.fxtrade.core.model.R;
import com.solnofen.fxtrade.sdk.CloseTradeResponse;
import com.solnofen.fxtrade.sdk.FxClientError;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradingSide;

import java.math.BigDecimal;
import java.util.Locale;

import unnamed.ActivityStateChecker;
import unnamed.NumberFormatter;
import unnamed.OrderRequest;
import unnamed.ProgressDialogHost;
import unnamed.StateHolder;
import unnamed.TradeDialogs;
import unnamed.TradeFacade;

public class ReduceTradeTicket extends TradeOrderStrategy {
    /**
     * Carries the trade to reduce together with the other ticket arguments, so each create()
     * builds a ticket bound to that same trade.
     */
    public static class ReduceTradeTicketFactory implements TradeOrderStrategy.Factory {
        public final TradeFacade client;
        public final boolean dialogEnabled;
        public final StateHolder<? extends TradingScreen> screen;
        public final Trade trade;

        public ReduceTradeTicketFactory(StateHolder<? extends TradingScreen> stateHolder, TradeFacade tradeFacade, Trade trade, boolean dialogEnabled) {
            this.screen = stateHolder;
            this.client = tradeFacade;
            this.trade = trade;
            this.dialogEnabled = dialogEnabled;
        }

        @Override
        public TradeOrderStrategy create() {
            return new ReduceTradeTicket(this.screen, this.client, this.trade, this.dialogEnabled);
        }
    }

    /**
     * As with the market task, an empty progress array means success and a single element carries
     * the exception.
     */
    public class CloseTradeTask extends AsyncTask<Void, Exception, Void> {
        /**
         * Remembers the activity that showed the progress dialog, so the success dialog and the
         * dismissal can target it later.
         */
        public FragmentActivity activity;
        public ProgressDialogProxy progressDialog;
        /**
         * Stays null until onSuccess stores the response, which happens before publishProgress, so
         * the success branch can read it.
         */
        public CloseTradeResponse response = null;
        public OrderRequest request;

        public CloseTradeTask(OrderRequest orderRequest) {
            this.request = orderRequest;
        }

        @Override // android.os.AsyncTask
        public Void doInBackground(Void... params) {
            TradeFacade.Callback callback = new TradeFacade.Callback<CloseTradeResponse>() {
                @Override // unnamed.TradeFacade.Callback
                public void onError(Exception exc) {
                    CloseTradeTask.this.publishProgress(new Exception[]{exc});
                }

                @Override // unnamed.TradeFacade.Callback
                public void onSuccess(CloseTradeResponse closeTradeResponse) {
                    CloseTradeTask.this.response = closeTradeResponse;
                    CloseTradeTask.this.publishProgress(new Exception[0]);
                }
            };
            // Only the units come from the request; the trade id, price and account come from the
            // ticket's trade and the host screen.
            ReduceTradeTicket.this.callback.submitMarketOrder(ReduceTradeTicket.getTrade(ReduceTradeTicket.this).getTradeId(), this.request.getUnits(), ReduceTradeTicket.this.getHost().getPrice2(), ReduceTradeTicket.this.getHost().getAccount().accountId(), callback);
            return null;
        }

        /**
         * Prefers the activity captured in onPreExecute unless ActivityStateChecker reports it
         * invalid, and otherwise falls back to the screen's current activity.
         */
        public final FragmentActivity resolveActivity(TradingScreen tradingScreen) {
            if (!ActivityStateChecker.isInvalid(this.activity)) {
                return this.activity;
            }
            return tradingScreen.getActivity();
        }

        @Override // android.os.AsyncTask
        public void onPreExecute() {
            FragmentActivity activity = ReduceTradeTicket.this.getHost().getActivity();
            if (activity instanceof ProgressDialogHost) {
                // The activity is stored only when it can host the progress dialog, so
                // this.activity stays null otherwise.
                this.activity = activity;
                ProgressDialogProxy progressDialogProxy = new ProgressDialogProxy(ReduceTradeTicket.this.getLoadingLabel(activity.getResources()));
                this.progressDialog = progressDialogProxy;
                ((ProgressDialogHost) activity).showDialog(progressDialogProxy);
            }
        }

        @Override // android.os.AsyncTask
        public void onProgressUpdate(Exception... errors) {
            super.onProgressUpdate(errors);
            boolean success = errors.length == 0;
            TradingScreen host = ReduceTradeTicket.this.getHost();
            try {
                if (success) {
                    // The closed dialog takes its title from the display name of the instrument
                    // found in the instrument map under the response's symbol.
                    TradeDialogs.createTradeClosedDialog(this.activity, MainApplication.instance.getInstrumentMapCopy().get(this.response.getSymbol()).getDisplayName(), this.response).show();
                    host.finish();
                } else {
                    Exception exc = errors[0];
                    // The three FIFO safeguard codes for take-profit, stop-loss and trailing-stop
                    // orders each get the rejection dialog with a learn-more link.
                    if ((exc instanceof FxClientError) && (FxClientError.ErrorCode.TAKE_PROFIT_ORDER_WOULD_VIOLATE_FIFO_VIOLATION_SAFEGUARD == ((FxClientError) exc).getCode() || FxClientError.ErrorCode.STOP_LOSS_ORDER_WOULD_VIOLATE_FIFO_VIOLATION_SAFEGUARD == ((FxClientError) exc).getCode() || FxClientError.ErrorCode.TRAILING_STOP_LOSS_ORDER_WOULD_VIOLATE_FIFO_VIOLATION_SAFEGUARD == ((FxClientError) exc).getCode())) {
                        Context activity = ReduceTradeTicket.this.getHost().getActivity();
                        ((ImageViewActivity) activity).showExtendedDialog(activity.getString(R.string.order_rejected), "Filling the order is against the FIFO requirement.", "MODIFY_TRADE_SUBMIT_TAG", false, activity.getString(R.string.fifo_learn_more_url), R.string.ok, R.string.learn_more, 2131231346);
                        host.clearPendingTrade();
                        // This early return skips the showTradeDialog call after the finally
                        // block, although the progress dialog is still dismissed.
                        return;
                    }
                    // INVALID_ARGUMENT and any exception that is not an FxClientError both map to
                    // tradeNotOpenedMessage, and any other FxClientError is turned into text by
                    // NumberFormatter.getErrorMessage with the instrument's display name.
                    String display = (!(exc instanceof FxClientError) || FxClientError.ErrorCode.INVALID_ARGUMENT != ((FxClientError) exc).getCode()) ? exc instanceof FxClientError ? NumberFormatter.getErrorMessage(ReduceTradeTicket.this.getHost().getAppContext().getResources(), (FxClientError) exc, ReduceTradeTicket.this.getHost().getInstrument().getDisplayName()) : ReduceTradeTicket.this.tradeNotOpenedMessage : ReduceTradeTicket.this.tradeNotOpenedMessage;
                    TradeDialogs.createErrorDialog(host.getAppContext(), ReduceTradeTicket.this.failedCreateOrderMessage, display).show();
                    host.clearPendingTrade();
                }
            } finally {
                // The progress dialog is dismissed through the resolved activity, which may differ
                // from the one that showed it if that one became invalid.
                FragmentActivity dialogActivity = resolveActivity(host);
                if (dialogActivity instanceof ProgressDialogHost) {
                    ((ProgressDialogHost) dialogActivity).dismissDialog(this.progressDialog);
                }
                this.progressDialog = null;
            }
            // This runs after the cleanup, on the success path and the generic-error path, and
            // reports the action as a partial close.
            host.showTradeDialog("Partial Close", OpenTradeFragment.TradeType.TRADE, success, this.request);
        }
    }

    public final Trade trade;

    public ReduceTradeTicket(StateHolder<? extends TradingScreen> stateHolder, TradeFacade tradeFacade, Trade trade, boolean dialogEnabled) {
        super(stateHolder, tradeFacade, dialogEnabled);
        this.trade = trade;
    }

    /**
     * Static accessor that lets the inner task read the ticket's trade.
     */
    public static Trade getTrade(ReduceTradeTicket reduceTradeTicket) {
        return reduceTradeTicket.trade;
    }

    @Override // com.solnofen.fxtrade.TradeOrderStrategy
    public String buildConfirmMessage(TradingSide tradingSide, double units, String symbol, BigDecimal price, Locale locale) {
        // The confirmation string takes the units to close and the trade's getPrice() minus those
        // units, both formatted with the given locale; the side, symbol and price parameters are
        // not used.
        return getHost().getAppContext().getString(R.string.reduce_trade_confirmation_message, formatPrice(units, locale), formatPrice(this.trade.getPrice() - units, locale));
    }

    @Override // com.solnofen.fxtrade.TradeOrderStrategy
    public String getDialogTitle(Resources resources) {
        return resources.getString(R.string.reduce_trade_title);
    }

    public String getLoadingLabel(Resources resources) {
        return resources.getString(R.string.loading);
    }

    @Override // com.solnofen.fxtrade.TradeOrderStrategy
    public String getPositiveButtonText(Resources resources) {
        return resources.getString(R.string.reduce_trade_title);
    }

    @Override // com.solnofen.fxtrade.TradeOrderStrategy
    public String getPriceLabel(Resources resources) {
        return resources.getString(R.string.current_price);
    }

    @Override // com.solnofen.fxtrade.TradeOrderStrategy
    public String getSubmitLabel(Resources resources) {
        return resources.getString(R.string.reduce_trade_title);
    }

    @Override // com.solnofen.fxtrade.TradeOrderStrategy
    public Long getAccountId() {
        return this.trade.getTradeId();
    }

    @Override // com.solnofen.fxtrade.TradeOrderStrategy
    public int getUnitsLabelRes() {
        return R.string.trade;
    }

    @Override // com.solnofen.fxtrade.TradeOrderStrategy
    public void submitTrade(OrderRequest orderRequest) {
        new CloseTradeTask(orderRequest).execute(new Void[]{null});
    }

    @Override // com.solnofen.fxtrade.TradeOrderStrategy
    public BigDecimal getOrderPrice(OrderRequest orderRequest) {
        return null;
    }
}
