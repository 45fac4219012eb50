/*
 * Drives a market-order ticket: it supplies the confirmation text and labels for a new market
 * order, then submits the order off the UI thread and reports the outcome. submitTrade starts a
 * SubmitMarketOrderTask, which copies the OrderRequest and the host screen's instrument, account
 * and price into a MarketOrderParams and submits it. The facade callback hands its result back
 * through publishProgress, so all dialogs, tracking and screen changes run in onProgressUpdate on
 * the UI thread. Progress-dialog state is held in the task and released in a finally block on
 * every result path.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.solnofen.fxtrade.core.model.R;
import com.solnofen.fxtrade.sdk.FxClientError;
import com.solnofen.fxtrade.sdk.OpenTradeResponse;
import com.solnofen.fxtrade.sdk.TradingSide;
import com.solnofen.fxtrade.ui.AlertDialogProxy;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import unnamed.ActivityStateChecker;
import unnamed.FeedbackHelper;
import unnamed.NumberFormatter;
import unnamed.MarketOrderParams;
import unnamed.OrderRequest;
import unnamed.ProgressDialogHost;
import unnamed.StateHolder;
import unnamed.TradeEvent;
import unnamed.TradeFacade;
import unnamed.TradeResultHelper;
import unnamed.WarningEvent;

public class MarketOrderTicket extends TradeOrderStrategy {
    /**
     * Holds the screen holder, facade and dialog flag, and each create() call builds a new
     * MarketOrderTicket from those same three values.
     */
    public static class MarketOrderTicketFactory implements TradeOrderStrategy.Factory {
        public final TradeFacade client;
        public final boolean dialogEnabled;
        public final StateHolder<? extends TradingScreen> screen;

        public MarketOrderTicketFactory(StateHolder<? extends TradingScreen> stateHolder, TradeFacade tradeFacade, boolean dialogEnabled) {
            this.screen = stateHolder;
            this.client = tradeFacade;
            this.dialogEnabled = dialogEnabled;
        }

        @Override
        public TradeOrderStrategy create() {
            return new MarketOrderTicket(this.screen, this.client, this.dialogEnabled);
        }
    }

    /**
     * An empty Exception array passed to publishProgress means success, and a one-element array
     * carries the failure, so onProgressUpdate learns the outcome from the array's length alone.
     */
    public class SubmitMarketOrderTask extends AsyncTask<Void, Exception, Void> {
        public AlertDialogProxy progressDialog;
        /**
         * Set by onSuccess before publishProgress is called, so onProgressUpdate can read it on
         * the success path.
         */
        public OpenTradeResponse response;
        public OrderRequest request;

        public SubmitMarketOrderTask(OrderRequest orderRequest) {
            this.request = orderRequest;
        }

        @Override // android.os.AsyncTask
        public Void doInBackground(Void... params) {
            // The facade reports through a callback rather than a return value, so both outcomes
            // are routed through publishProgress, which makes the handling run on the UI thread.
            TradeFacade.Callback callback = new TradeFacade.Callback<OpenTradeResponse>() {
                @Override // unnamed.TradeFacade.Callback
                public void onError(Exception exc) {
                    SubmitMarketOrderTask.this.publishProgress(new Exception[]{exc});
                }

                @Override // unnamed.TradeFacade.Callback
                public void onSuccess(OpenTradeResponse openTradeResponse) {
                    SubmitMarketOrderTask.this.response = openTradeResponse;
                    SubmitMarketOrderTask.this.publishProgress(new Exception[0]);
                }
            };
            // The instrument name, account id and price come from the host screen at submit time,
            // while units and the optional exit values come from the request.
            MarketOrderParams tradeRequest = MarketOrderTicket.this.callback.newCreateTradeRequest(MarketOrderTicket.this.getHost().getInstrument().getName(), this.request.getUnits(), MarketOrderTicket.this.getHost().getAccount().accountId(), callback);
            tradeRequest.setPrice(MarketOrderTicket.this.getHost().getPrice2());
            // Each optional exit value is copied only when it is non-null, so fields the user left
            // empty are never set on the request.
            if (this.request.getTakeProfitPrice() != null) {
                tradeRequest.setTakeProfitPrice(this.request.getTakeProfitPrice());
            }
            if (this.request.getStopLossPrice() != null) {
                tradeRequest.setStopLossPrice(this.request.getStopLossPrice());
            }
            if (this.request.getTrailingStopDistance() != null) {
                // The distance is multiplied by ten and then truncated to a whole number toward
                // zero, so 1.57 becomes 15.7 and is sent as 15.
                tradeRequest.setTrailingStopDistance(this.request.getTrailingStopDistance().multiply(BigDecimal.TEN).setScale(0, RoundingMode.DOWN));
            }
            if (this.request.getStopLossDistance() != null) {
                tradeRequest.setStopLossDistance(this.request.getStopLossDistance());
            }
            if (this.request.getTakeProfitDistance() != null) {
                tradeRequest.setTakeProfitDistance(this.request.getTakeProfitDistance());
            }
            // doInBackground returns right after submit, and the outcome arrives later through the
            // callback.
            tradeRequest.submit();
            return null;
        }

        @Override // android.os.AsyncTask
        public void onPreExecute() {
            Context activity = MarketOrderTicket.this.getHost().getActivity();
            // The progress dialog is only shown when the activity implements ProgressDialogHost;
            // otherwise progressDialog stays null.
            if (activity instanceof ProgressDialogHost) {
                ProgressDialogProxy progressDialogProxy = new ProgressDialogProxy(MarketOrderTicket.this.getSubmittingText(activity.getResources()));
                this.progressDialog = progressDialogProxy;
                ((ProgressDialogHost) activity).showDialog(progressDialogProxy);
            }
        }

        @Override // android.os.AsyncTask
        public void onProgressUpdate(Exception... errors) {
            super.onProgressUpdate(errors);
            boolean success = errors.length == 0;
            TradeResultHelper resultHelper = new TradeResultHelper();
            // The transaction id is attached to the request before showTradeDialog, so the trade
            // dialog receives it, and the returned request replaces the field.
            Long transactionId = resultHelper.getTransactionId(MarketOrderTicket.this.getHost(), MarketOrderTicket.this.callback, this.response);
            this.request = this.request.withTransactionId(transactionId);
            // This runs before the activity check, so the trade dialog is requested even when the
            // activity is no longer usable.
            MarketOrderTicket.this.getHost().showTradeDialog("New", OpenTradeFragment.TradeType.TRADE, success, this.request);
            FragmentActivity activity = MarketOrderTicket.this.getHost().getActivity();
            Resources resources = MarketOrderTicket.this.getHost().getAppContext().getResources();
            try {
                // Returning here still runs the finally block, so the progress dialog is dismissed
                // even when no result dialog can be shown.
                if (ActivityStateChecker.isInvalid(activity)) {
                    return;
                }
                if (success) {
                    // The trade is recorded with the widget-enabled flag, and when the widget is
                    // enabled a TRADE_OPENED event is tracked as well.
                    resultHelper.recordTrade(MainApplication.instance.widgetConfigBackup, MainApplication.instance.isWidgetEnabled(), transactionId);
                    if (MainApplication.instance.isWidgetEnabled()) {
                        MainApplication.instance.widgetConfigBackup.track(TradeEvent.TRADE_OPENED);
                    }
                    FeedbackHelper.registerTrade(MainApplication.instance.getApplicationContext());
                    String action;
                    // The order side picks the verb, either bought or sold, that is inserted first
                    // into the summary message.
                    if (this.response.getSide().equals(TradingSide.BUY)) {
                        action = resources.getString(R.string.bought);
                    } else {
                        action = resources.getString(R.string.sold);
                    }
                    BigDecimal marginUsed = this.response.getMarginUsed();
                    // When the response has no margin value the shorter template is used;
                    // otherwise the margin is formatted and appended as the last argument.
                    String message = marginUsed == null ? resources.getString(R.string.x_x_units_of_x_at_x_transaction_id_x, action, MarketOrderTicket.this.formatPrice(this.response.getUnits(), MarketOrderTicket.this.locale), this.response.getSymbol(), NumberFormatter.formatDecimal(this.response.getPrice()), Long.valueOf(this.response.getId())) : resources.getString(R.string.x_x_units_of_x_at_x_transaction_id_x_margin_used_x, action, MarketOrderTicket.this.formatPrice(this.response.getUnits(), MarketOrderTicket.this.locale), this.response.getSymbol(), NumberFormatter.formatDecimal(this.response.getPrice()), Long.valueOf(this.response.getId()), NumberFormatter.formatDecimal(marginUsed));
                    ((ImageViewActivity) activity).showInfoDialog(MarketOrderTicket.this.getSubmittedTitle(resources), message, "TradeSubmittedDialog", false);
                    // The screen is finished only after the success dialog has been shown.
                    MarketOrderTicket.this.getHost().finish();
                    return;
                }
                Exception exc = errors[0];
                // Both FIFO safeguard codes get a rejection dialog with a learn-more link instead
                // of the generic error text.
                if ((exc instanceof FxClientError) && (FxClientError.ErrorCode.FIFO_VIOLATION_SAFEGUARD_VIOLATION == ((FxClientError) exc).getCode() || FxClientError.ErrorCode.FIFO_VIOLATION_SAFEGUARD_PARTIAL_CLOSE_VIOLATION == ((FxClientError) exc).getCode())) {
                    ((ImageViewActivity) activity).showExtendedDialog(activity.getString(R.string.order_rejected), "Filling the order is against the FIFO requirement.", "TradeSubmitErrorDialog", false, activity.getString(R.string.fifo_learn_more_url), R.string.ok, R.string.learn_more, 2131231346);
                    MarketOrderTicket.this.getHost().clearPendingTrade();
                    return;
                }
                // INSUFFICIENT_MARGIN maps to insufficientMarginExplanation, any other
                // FxClientError is turned into text by NumberFormatter.getErrorMessage using the
                // instrument's display name, and any other exception falls back to
                // tradeNotOpenedMessage.
                String display = (!(exc instanceof FxClientError) || FxClientError.ErrorCode.INSUFFICIENT_MARGIN != ((FxClientError) exc).getCode()) ? exc instanceof FxClientError ? NumberFormatter.getErrorMessage(MarketOrderTicket.this.getHost().getAppContext().getResources(), (FxClientError) exc, MarketOrderTicket.this.getHost().getInstrument().getDisplayName()) : MarketOrderTicket.this.tradeNotOpenedMessage : MarketOrderTicket.this.insufficientMarginExplanation;
                // An insufficient-margin failure is also tracked as a WarningEvent carrying the
                // requested units.
                if ((exc instanceof FxClientError) && FxClientError.ErrorCode.INSUFFICIENT_MARGIN == ((FxClientError) exc).getCode()) {
                    MainApplication.instance.widgetConfig.track(new WarningEvent(this.request.getUnits(), null));
                }
                // A market halt is detected by comparing the chosen text with the market-halted
                // explanation string, and it gets a market-closed dialog with a view-hours button.
                if (display.equals(resources.getString(R.string.market_halted_explanation))) {
                    ((ImageViewActivity) activity).showSimpleDialog(resources.getString(R.string.market_closed), display, "TradeSubmitErrorDialog", false, resources.getString(2131952598), R.string.view_hours);
                    MarketOrderTicket.this.getHost().clearPendingTrade();
                    return;
                }
                ((ImageViewActivity) activity).showInfoDialog(MarketOrderTicket.this.failedCreateOrderMessage, display, "TradeSubmitErrorDialog", false);
                // Every failure branch clears the pending trade before returning.
                MarketOrderTicket.this.getHost().clearPendingTrade();
            } finally {
                if (activity instanceof ProgressDialogHost) {
                    ((ProgressDialogHost) activity).dismissDialog(this.progressDialog);
                }
                // Cleared so a later update cannot try to dismiss the same dialog again.
                this.progressDialog = null;
            }
        }
    }

    public MarketOrderTicket(StateHolder<? extends TradingScreen> stateHolder, TradeFacade tradeFacade, boolean dialogEnabled) {
        super(stateHolder, tradeFacade, dialogEnabled);
    }

    @Override // com.solnofen.fxtrade.TradeOrderStrategy
    public String buildConfirmMessage(TradingSide tradingSide, double units, String symbol, BigDecimal price, Locale locale) {
        Context appContext = getHost().getAppContext();
        int messageId = tradingSide == TradingSide.BUY ? R.string.buy_x_units_of_symbol_question
                : R.string.sell_x_units_of_symbol_question;
        return appContext.getString(messageId, formatPrice(units, locale), symbol);
    }

    @Override // com.solnofen.fxtrade.TradeOrderStrategy
    public String getDialogTitle(Resources resources) {
        return resources.getString(R.string.confirm_new_market_order);
    }

    @Override // com.solnofen.fxtrade.TradeOrderStrategy
    public String getPositiveButtonText(Resources resources) {
        return resources.getString(R.string.submit_market_order);
    }

    @Override // com.solnofen.fxtrade.TradeOrderStrategy
    public String getPriceLabel(Resources resources) {
        return resources.getString(R.string.current_price);
    }

    @Override // com.solnofen.fxtrade.TradeOrderStrategy
    public String getSubmitLabel(Resources resources) {
        return resources.getString(R.string.new_market_order);
    }

    @Override // com.solnofen.fxtrade.TradeOrderStrategy
    public Long getAccountId() {
        return null;
    }

    @Override // com.solnofen.fxtrade.TradeOrderStrategy
    public int getUnitsLabelRes() {
        return R.string.trade;
    }

    @Override // com.solnofen.fxtrade.TradeOrderStrategy
    public void submitTrade(OrderRequest orderRequest) {
        // An AsyncTask instance can be executed only once, so each submit builds a new task, and
        // execute must be called from the UI thread.
        new SubmitMarketOrderTask(orderRequest).execute(new Void[]{null});
    }

    @Override // com.solnofen.fxtrade.TradeOrderStrategy
    public BigDecimal getOrderPrice(OrderRequest orderRequest) {
        // Market orders have no order price of their own; the price sent is taken from the host in
        // doInBackground.
        return null;
    }

    public String getSubmittedTitle(Resources resources) {
        return resources.getString(R.string.market_order_submitted);
    }

    public String getSubmittingText(Resources resources) {
        return resources.getString(R.string.submitting_market_order);
    }
}
