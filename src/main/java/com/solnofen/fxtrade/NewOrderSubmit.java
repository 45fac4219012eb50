/*
 * Supplies the labels, confirmation text and submission task for a new order placed at a quoted
 * price. startSubmitTask runs SubmitAsync, which shows a progress dialog, then builds a NewOrder
 * in the background from the trade fragment's account, symbol and direction plus the entered
 * FieldsObject, and executes it. The client's completion handler reports the outcome only as a
 * single Boolean through publishProgress. onProgressUpdate then either shows a success dialog and
 * finishes the fragment, or shows an error dialog, and dismisses the progress dialog in both
 * cases.
 */
package com.solnofen.fxtrade;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solnofen.fxtrade.lib.util.StringUtils;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.NewOrder;

import java.math.BigDecimal;

public class NewOrderSubmit extends SubmitStrategy {
        
	private static final String ORDER_SUBMITTED_TAG = "OrderSubmittedDialog";
	private static final String ORDER_SUBMIT_FAILED_TAG = "OrderSubmitErrorDialog";

	public NewOrderSubmit(AbstractTradeFragment openAbstractTradeFragment, Context context, FxClient fxClient) {
        super(openAbstractTradeFragment,context,fxClient);
    }

    public int getAbstractTradeResId() {
        return R.string.order;
    }

    public int getSubmitButtonLabel() {
        return R.string.submit_limit_order;
    }
    
    public int getPostExecuteDialogTitle(){
    	return R.string.market_limit_submitted;
    }
    
    public int getProgressDialogText(){
    	return R.string.submitting_limit_order;
    }

    public String getPriceDialogText(){
        return mContext.getString(R.string.quote_price);
    }

    /**
     * All optional elements of a confirmation dialog for a new limit order.
     */
    @Override
    protected String getOptionalConfirmations(int scale, FieldsObject fieldsObject) {
        // Starts empty and gets a line appended only for each field that is set; with neither
        // bound set, the result is just the common confirmation text.
        String optionalConfirmations = "";

        optionalConfirmations += getCommonOptionalConfirmation(scale, fieldsObject);

        // Lower bound is appended before upper bound, so that is their order in the dialog.
        if (fieldsObject.getLowerBound() != null) {
            optionalConfirmations += addConfirmation(mLowerBoundString,fieldsObject.getLowerBound(), StringUtils.bigDecimalToCurrencyString(fieldsObject.getLowerBound(), mLocale, scale, 6));
        }

        if (fieldsObject.getUpperBound() != null) {
            optionalConfirmations += addConfirmation(mUpperBoundString,fieldsObject.getUpperBound(), StringUtils.bigDecimalToCurrencyString(fieldsObject.getUpperBound(), mLocale, scale, 6));
        }

        return optionalConfirmations;
    }

    @Override
    int getSubmitDialogTitle() {
        return R.string.confirm_new_limit_order;
    }

    @Override
    int getTitle() {
        return R.string.new_limit_order;
    }

   /**
    * Creates a new task on every call, because an AsyncTask instance can be executed only once.
    */
   void startSubmitTask(FieldsObject fieldsObject){
       new SubmitAsync(fieldsObject).execute();
   }

    class SubmitAsync extends AsyncTask<Void,Boolean,Void> {

        /**
         * Created in onPreExecute and dismissed in onProgressUpdate on both the success and the
         * failure branch.
         */
        AlertDialog mLoadingDialog;
        FieldsObject mFieldsObject;

       SubmitAsync(FieldsObject fieldsObject){
           mFieldsObject = fieldsObject;
       }

        @Override
        protected void onPreExecute() {
            mLoadingDialog = DialogFactory.getProgressDialog(mContext, mContext.getString(getProgressDialogText()));
            mLoadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The response object is ignored; only success or error matters, and it is passed on
            // as true or false.
            FxClient.CompletionHandler completionHandler = new  FxClient.CompletionHandler() {
                @Override
                public void onSuccess(Object response) {
                    publishProgress(true);
                }

                @Override
                public void onError(Exception error) {
                    publishProgress(false);
                }
            };

            // This only configures the order; nothing is sent until execute() at the end of this
            // method.
            final NewOrder newOrder = mFxClient.createOrder(mTradeFragment.getAccountId(), mTradeFragment.getSymbol(), mFieldsObject.getUnits(),
                    mFieldsObject.getQuotePrice(), mFieldsObject.getExpiry(), completionHandler);

            // The side comes from the fragment, not from the fields object.
            newOrder.side(mTradeFragment.getDirection());

            if (mFieldsObject.getTakeProfit() != null){
                newOrder.takeProfit(mFieldsObject.getTakeProfit());
            }
            if (mFieldsObject.getStopLoss() != null){
                newOrder.stopLoss(mFieldsObject.getStopLoss());
            }
            if (mFieldsObject.getTrailingStop() != null) {
                // Scales the trailing stop by ten and truncates toward zero, e.g. 12.34 becomes
                // 123.4 and then 123.
                newOrder.trailingStop(mFieldsObject.getTrailingStop().multiply(BigDecimal.TEN).setScale(0, BigDecimal.ROUND_DOWN));
            }

            if (mFieldsObject.getLowerBound() != null) {
                newOrder.lowerBound(mFieldsObject.getLowerBound());
            }
            if (mFieldsObject.getUpperBound() != null) {
                newOrder.upperBound(mFieldsObject.getUpperBound());
            }

            // Tracking happens before execute, so the submit is recorded even when the request
            // later fails.
            mTradeFragment.trackSubmit(mFieldsObject);
            newOrder.execute();

            return null;
        }

        @Override
        protected void onProgressUpdate(Boolean... message){

            super.onProgressUpdate(message);

            // message[0] is the single Boolean published by the completion handler.
            if(message[0]){
                // The success text is built from the submitted fields, not from the server's
                // response, since that response was discarded.
                String orderResult = mContext.getResources().getString(R.string.enter_x_units_x_x_x, mFieldsObject.getUnits(),
                        mTradeFragment.getDirection(), mTradeFragment.getSymbol(),
                        StringUtils.formatPrice(mFieldsObject.getQuotePrice()));
                ((ImageViewActivity) mTradeFragment.getActivity()).showInfoDialog(mTradeFragment.getString(getPostExecuteDialogTitle()), orderResult, ORDER_SUBMITTED_TAG, false);
                // The fragment is finished only on success; on failure it stays open behind the
                // error dialog.
                mTradeFragment.finish();
                mLoadingDialog.dismiss();
            } else {
                ((ImageViewActivity) mTradeFragment.getActivity()).showInfoDialog(mTradeFragment.getString(R.string.error),mOrderCouldNotBeOpened,ORDER_SUBMIT_FAILED_TAG,false);
                mLoadingDialog.dismiss();
            }
        }
    }

}
