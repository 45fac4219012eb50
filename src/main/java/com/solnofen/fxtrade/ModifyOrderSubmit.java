/*
 * Submits changes to an existing order through the trade screen's shared submit flow and supplies
 * that flow's dialog and button texts. startSubmitTask runs SubmitAsync: a progress dialog opens
 * first, the background step copies the form fields onto an OrderModification from the client and
 * executes it, and the client callback reports success or failure through progress updates.
 * Success shows a toast and closes the fragment. Failure shows an alert. Either way the progress
 * dialog is then dismissed.
 */
package com.solnofen.fxtrade;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.OrderModification;

import java.math.BigDecimal;

public class ModifyOrderSubmit extends SubmitStrategy {

    private final Order mOrder;

    public ModifyOrderSubmit(AbstractTradeFragment openAbstractTradeFragment, Context context, FxClient fxClient, Order order) {
        super(openAbstractTradeFragment, context, fxClient);
        mOrder = order;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startSubmitTask(FieldsObject fieldsObject) {
        new SubmitAsync(fieldsObject).execute((Void) null);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSubmitDialogTitle() {
        return R.string.confirm_limit_order_modify;
    }

    public int getPostExecuteDialogTitle() {
        return R.string.limit_order_modified_successfully;
    }

    public int getProgressDialogText() {
        return R.string.submitting_limit_order;
    }

    @Override
    public int getAbstractTradeResId() {
        return R.string.order;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPriceDialogText() {
        return mContext.getString(R.string.current_price);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getOptionalConfirmations(int precisionScale, FieldsObject fieldsObject) {
        return getCommonOptionalConfirmation(precisionScale, fieldsObject);
    }

    /**
     * The Boolean progress value carries the request outcome, with true for success and false for
     * error, from the client callback to the UI thread.
     */
    class SubmitAsync extends AsyncTask<Void, Boolean, Void> {

        FieldsObject mFieldsObject;
        AlertDialog mLoadingDialog;

        SubmitAsync(FieldsObject fieldsObject) {
            mFieldsObject = fieldsObject;
        }

        protected void onPreExecute() {
            mLoadingDialog = DialogFactory.getProgressDialog(mContext, mContext.getString(getProgressDialogText()));
            mLoadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Neither callback touches the UI directly. Each publishes progress, so the result is
            // handled in onProgressUpdate.
            FxClient.CompletionHandler completionHandler = new FxClient.CompletionHandler() {
                @Override
                public void onSuccess(Object result) {
                    publishProgress(true);
                }

                @Override
                public void onError(Exception error) {
                    publishProgress(false);
                }
            };

            OrderModification orderModification = mFxClient.modifyOrder(mTradeFragment.getAccountId(), mOrder, completionHandler);
            if (mOrder.getPrice() != mFieldsObject.getUnits()) {
                orderModification.setUnits(mFieldsObject.getUnits());
            }
            orderModification.setQuote(mFieldsObject.getQuotePrice());

            // Expiry is compared in milliseconds and is sent only when it differs from the order's
            // current expiry.
            if(mOrder.getExpiryDate().getTime() != mFieldsObject.getExpiry().getTime())
                orderModification.setExpiry(mFieldsObject.getExpiry().getTime());

            // A cleared take profit, stop loss or trailing stop is sent as zero rather than left
            // out.
            if (mFieldsObject.getTakeProfit() == null) {
                orderModification.setTakeProfit(BigDecimal.ZERO);
            } else {
                orderModification.setTakeProfit(mFieldsObject.getTakeProfit());
            }

            if (mFieldsObject.getStopLoss() == null) {
                orderModification.setStopLoss(BigDecimal.ZERO);
            } else {
                orderModification.setStopLoss(mFieldsObject.getStopLoss());
            }

            if (mFieldsObject.getTrailingStop() == null) {
                orderModification.setTrailingStop(BigDecimal.ZERO);
            } else {
                // The trailing stop is scaled by ten and truncated toward zero: 12.37 becomes
                // 123.7, then 123.
                orderModification.setTrailingStop(mFieldsObject.getTrailingStop().multiply(BigDecimal.TEN).setScale(0, BigDecimal.ROUND_DOWN));
            }
            // The version-specific bounds are applied after the other fields and before execute,
            // so they go out in the same request.
            mTradeFragment.getVersionHelper().setModifyOrderBounds(mFieldsObject, orderModification);

            mTradeFragment.trackEvent(R.string.track_modify_order);
            orderModification.execute();
            return null;
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
            super.onProgressUpdate(values);
            // The dialog is dismissed only here, so it stays on screen until one of the callbacks
            // fires.
            if (values[0]) {
                Toast.makeText(mContext, mContext.getResources().getString(getPostExecuteDialogTitle()), Toast.LENGTH_LONG).show();
                mTradeFragment.finish();
            } else {
                // mError and mOrderCouldNotBeOpened come from SubmitStrategy and supply the
                // failure alert's text.
                DialogFactory.getAlert(mContext, mError, mOrderCouldNotBeOpened).show();
            }
            mLoadingDialog.dismiss();
        }

    }

    @Override
    public int getSubmitButtonLabel() {
    	return R.string.modify_limit_order;
    }

    @Override
    int getTitle() {
        return R.string.modify_limit_order;
    }
}
