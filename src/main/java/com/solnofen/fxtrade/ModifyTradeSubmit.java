/*
 * Supplies the submit behaviour for changing an open trade: the string resources used for its
 * dialogs and labels, and an AsyncTask that sends the change. startSubmitTask runs SubmitAsync,
 * which shows a progress dialog, builds a TradeModification for the trade given at construction
 * and sets the take profit, stop loss and trailing stop values that isDifferent reports as
 * changed. It then executes the modification. The completion handler's result reaches
 * onProgressUpdate on the UI thread, which shows a toast and finishes the fragment on success or
 * shows an error alert otherwise, dismissing the progress dialog in both cases.
 */
package com.solnofen.fxtrade;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradeModification;

import java.math.BigDecimal;

public class ModifyTradeSubmit extends SubmitStrategy {
    /**
     * The trade being edited; its current take profit, stop loss price and trailing stop distance
     * are compared with the form values to decide what to send.
     */
    private final Trade mTrade;

    public ModifyTradeSubmit(
            AbstractTradeFragment openAbstractTradeFragment,
            Context context, FxClient fxClient, Trade trade) {

        super(openAbstractTradeFragment, context, fxClient);
        mTrade = trade;
    }

    @Override
    public void startSubmitTask(FieldsObject fieldsObject) {
        // A new task is created on each call, since an AsyncTask instance can be executed only
        // once.
        new SubmitAsync(fieldsObject).execute();
    }

    @Override
    public int getSubmitDialogTitle(){
        return R.string.confirm_market_order_modify;
    }

    @Override
    int getTitle() { return R.string.modify_market_order; }

    @Override
    public int getSubmitButtonLabel(){
        return R.string.modify_market_order;
    }

    public int getPostExecuteDialogTitle(){
        return R.string.market_order_modified_successfully;
    }

    public int getProgressDialogText(){
        return R.string.submitting_market_order;
    }

    @Override
    public int getAbstractTradeResId(){
        return R.string.trade;
    }

    @Override
    public String getPriceDialogText() {
        return mContext.getString(R.string.current_price);
    }

    @Override
    public String getOptionalConfirmations(int sigdec, FieldsObject fieldsObject){
        return getCommonOptionalConfirmation(sigdec, fieldsObject);
    }

    /**
     * The Boolean progress type carries success or failure from the completion handler, and the
     * task itself returns nothing.
     */
    class SubmitAsync extends AsyncTask<Void, Boolean, Void> {
        AlertDialog mLoadingDialog;
        FieldsObject mFieldsObject;

        SubmitAsync(FieldsObject fieldsObject){
            mFieldsObject = fieldsObject;
        }

        @Override
        protected void onPreExecute(){
            // Shown before the background work starts and dismissed only in onProgressUpdate, so
            // it stays up until the handler reports a result.
            mLoadingDialog = DialogFactory.getProgressDialog(
                    mContext, mContext.getString(getProgressDialogText()));

            mLoadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... v) {

            // Both callbacks turn the outcome into a progress update, so the toast, dialogs and
            // fragment handling run in onProgressUpdate on the main thread rather than in the
            // handler.
            FxClient.CompletionHandler onError = new FxClient.CompletionHandler() {
                @Override
                public void onSuccess(Object response) {
                    publishProgress(true);
                }

                @Override
                public void onError(Exception exception) {
                    publishProgress(false);
                }
            };

            TradeModification mod = mFxClient.modifyTrade(mTradeFragment.getAccountId(), mTrade, onError);

            // A take profit cleared in the form (null) is sent as zero, while an unchanged value
            // is not set on the modification at all.
            if(isDifferent(mTrade.getTakeProfit(), mFieldsObject.getTakeProfit())) {
                if (mFieldsObject.getTakeProfit() == null) {
                    mod.setTakeProfit(BigDecimal.ZERO);
                } else
                    mod.setTakeProfit(mFieldsObject.getTakeProfit());
            }

            // The trade holds its stop loss as an object, so its price is compared, using null
            // when the trade has no stop loss.
            if(isDifferent(mTrade.getStopLoss() == null ? null : mTrade.getStopLoss().getPrice(), mFieldsObject.getStopLoss())){
                if(mFieldsObject.getStopLoss()==null){
                    mod.setStopLoss(BigDecimal.ZERO);
                } else
                    mod.setStopLoss(mFieldsObject.getStopLoss());
            }

            // The form's trailing stop is multiplied by ten and truncated to a whole number before
            // the comparison, e.g. 2.57 becomes 25.7 and then 25.
            BigDecimal newTS = mFieldsObject.getTrailingStop() == null ? null
                    : mFieldsObject.getTrailingStop().multiply(BigDecimal.TEN).setScale(0, BigDecimal.ROUND_DOWN);
            // If the value is unchanged, the trailing stop is explicitly set to null on the
            // modification; if it was cleared, zero is sent instead.
            if(isDifferent(mTrade.getTrailingStop() == null ? null : mTrade.getTrailingStop().getDistance(), newTS)){
                if(mFieldsObject.getTrailingStop()==null){
                    mod.setTrailingStop(BigDecimal.ZERO);
                } else
                    mod.setTrailingStop(mFieldsObject.getTrailingStop().multiply(BigDecimal.TEN).setScale(0, BigDecimal.ROUND_DOWN));
            } else
                mod.setTrailingStop(null);

            // track modify trade event
            mTradeFragment.trackEvent(R.string.track_modify_trade);
            // Sends the request; the outcome arrives only through the completion handler above.
            mod.execute();
            return null;
        }

        @Override
        protected void onProgressUpdate(Boolean... modifySuccess) {
            super.onProgressUpdate(modifySuccess);
            // Only the first value is read, because each handler callback publishes exactly one
            // value.
            if(modifySuccess[0]) {
                String notificationMessage = mContext.getResources().getString(getPostExecuteDialogTitle());
                Toast toast = Toast.makeText(mContext, notificationMessage, Toast.LENGTH_LONG);
                toast.show();
                mTradeFragment.finish();
                mLoadingDialog.dismiss();
            } else {
                // On failure the fragment is not finished, so the form stays open with the entered
                // values.
                DialogFactory.getAlert(mContext, mError, mTradeCouldNotBeOpened).show();
                mLoadingDialog.dismiss();
            }
        }
    }
}
