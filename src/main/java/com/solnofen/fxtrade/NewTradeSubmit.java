/*
 * Supplies the labels, confirmation text and submission task for a new trade opened at the current
 * price. SubmitAsync shows a progress dialog, then builds a NewTrade in the background from the
 * fragment's symbol, account and direction and the entered FieldsObject, and executes it. The
 * completion handler stores a successful response in mTradeResponse and publishes no values, or
 * picks an error message and publishes that one string. onProgressUpdate tells the two cases apart
 * by the number of values, shows a result or error dialog, and dismisses the progress dialog.
 */
package com.solnofen.fxtrade;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solnofen.fxtrade.lib.util.StringUtils;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.FxClientError;
import com.solnofen.fxtrade.sdk.NewTrade;
import com.solnofen.fxtrade.sdk.OpenTradeResponse;
import com.solnofen.fxtrade.sdk.TradingSide;

import java.math.BigDecimal;

public class NewTradeSubmit extends SubmitStrategy {

	/**
	 * Tags passed to showInfoDialog that identify the success dialog and the failure dialog.
	 */
	public static final String TRADE_SUBMITTED_TAG = "TradeSubmittedDialog";
	private static final String TRADE_SUBMIT_FAILED_TAG = "TradeSubmitErrorDialog";

	public NewTradeSubmit(AbstractTradeFragment openAbstractTradeFragment, Context context, FxClient fxClient) {
        super(openAbstractTradeFragment, context, fxClient);
    }



    @Override
	public void startSubmitTask(FieldsObject fieldsObject) {
		// A new task is created on each call because an AsyncTask runs only once.
		new SubmitAsync(fieldsObject).execute();
	}
    
    /**
     * The progress type is String: no values means success, and one value is the error message to
     * display.
     */
    class SubmitAsync extends AsyncTask<Void,String,Void> {

        AlertDialog mLoadingDialog;
        FieldsObject mFieldsObject;
        /**
         * Written by the completion handler before it calls publishProgress, and read only on the
         * success branch of onProgressUpdate.
         */
        OpenTradeResponse mTradeResponse;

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

            FxClient.CompletionHandler<OpenTradeResponse> completionHandler = new FxClient.CompletionHandler<OpenTradeResponse>() {
                @Override
                public void onSuccess(OpenTradeResponse response) {
                    // Stored before publishProgress, so the success branch can read the side,
                    // units, price and id from it.
                    mTradeResponse = response;
                    publishProgress();
                }

                @Override
                public void onError(Exception error) {
                    String tradeError;

                    // Only an FxClientError with code INSUFFICIENT_FUNDS gets the specific
                    // message; any other exception, including one of another type, gets the
                    // generic one.
                    if (error instanceof  FxClientError && FxClientError.ErrorCode.INSUFFICIENT_FUNDS == ((FxClientError) error).getCode()) {
                        tradeError = mInsuffcientFunds;
                    } else {
                        tradeError = mTradeCouldNotBeOpened;
                    }
                    publishProgress(tradeError);
                }
            };

            // Note the argument order, symbol, units and then account id, which differs from
            // createOrder in the order variant.
            NewTrade newTrade = mFxClient.openTrade(mTradeFragment.getSymbol(), mFieldsObject.getUnits(), mTradeFragment.getAccountId(), completionHandler);

            newTrade.side(mTradeFragment.getDirection());

            if (mFieldsObject.getTakeProfit() != null) {
                newTrade.takeProfit(mFieldsObject.getTakeProfit());
            }
            if (mFieldsObject.getStopLoss() != null){
                newTrade.stopLoss(mFieldsObject.getStopLoss());
            }
            if (mFieldsObject.getTrailingStop() != null) {
                // The trailing stop is multiplied by ten and truncated toward zero, e.g. 7.59
                // becomes 75.9 and then 75.
                newTrade.trailingStop(mFieldsObject.getTrailingStop().multiply(BigDecimal.TEN).setScale(0, BigDecimal.ROUND_DOWN));
            }

            if (mFieldsObject.getLowerBound() != null) {
                newTrade.lowerBound(mFieldsObject.getLowerBound());
            }
            if (mFieldsObject.getUpperBound() != null) {
                newTrade.upperBound(mFieldsObject.getUpperBound());
            }

            // Tracked before execute, so failed submits are tracked as well.
            mTradeFragment.trackSubmit(mFieldsObject);
			newTrade.execute();

            return null;
        }

        @Override
         protected void onProgressUpdate(String... message){

            super.onProgressUpdate(message);

            // publishProgress() with no arguments passes an empty array, which marks success here.
            if(message.length == 0){
                String direction;
                // Any side other than BUY is reported as sold.
                if (mTradeResponse.getSide().equals(TradingSide.BUY)) {
                    direction = mRes.getString(R.string.bought);
                } else {
                    direction = mRes.getString(R.string.sold);
                }

                BigDecimal marginUsed = mTradeResponse.getMarginUsed();
                String tradeSubmitted;
                // When the response has no margin figure, the shorter message without it is used;
                // otherwise the formatted margin is appended as a sixth argument.
                if(marginUsed == null) {
                	tradeSubmitted = mRes.getString(R.string.x_x_units_of_x_at_x_transaction_id_x, direction, mTradeResponse.getUnits(), mTradeResponse.getSymbol(),  StringUtils.formatPrice(mTradeResponse.getPrice()), mTradeResponse.getId());
                } else {
					tradeSubmitted = mRes.getString(R.string.x_x_units_of_x_at_x_transaction_id_x_margin_used_x, direction, mTradeResponse.getUnits(),
							mTradeResponse.getSymbol(), StringUtils.formatPrice(mTradeResponse.getPrice()), mTradeResponse.getId(),
							StringUtils.formatPrice(marginUsed)
							);
                }


                ((ImageViewActivity) mTradeFragment.getActivity()).showInfoDialog(mTradeFragment.getString(getPostExecuteDialogTitle()),tradeSubmitted, TRADE_SUBMITTED_TAG, false);

                // Only the success path finishes the fragment.
                mTradeFragment.finish();
                mLoadingDialog.dismiss();
            } else {
                //Alert that order could not be opened.
                ((ImageViewActivity) mTradeFragment.getActivity()).showInfoDialog(mTradeFragment.getString(R.string.error),message[0],TRADE_SUBMIT_FAILED_TAG,false);
                // On failure the fragment stays open and only the progress dialog is dismissed.
                mLoadingDialog.dismiss();
            }

        }
    }
    
    /*
     * Return R.string for a market order title
     */
	@Override
	public int getSubmitDialogTitle() {
		return R.string.confirm_new_market_order;
	}
    
    /*
     * Return R.string for a market order title
     */
	@Override
	int getTitle() {
		return R.string.new_market_order;
	}
	
	/*
     * Return R.string for a market order button label.
     */
    @Override
    public int getSubmitButtonLabel() {
        return R.string.submit_market_order;
    }
    
    public int getPostExecuteDialogTitle(){
    	return R.string.market_order_submitted;
    }
    
    public int getProgressDialogText(){
    	return R.string.submitting_market_order;
    }

    @Override
    public int getAbstractTradeResId() {
        return R.string.trade;
    }

    @Override
    public String getPriceDialogText(){
        // Labels the price as the current price, where the order variant uses the quote price.
        return mContext.getString(R.string.current_price);
    }
    
    
    /**
     * All optional elements of a confirmation dialog for a new market order.
     */
    @Override
    protected String getOptionalConfirmations(int scale, FieldsObject fieldsObject) {
        // Common confirmations come first, then the lower and the upper bound, each only when it
        // is set.
        String optionalConfirmations = "";

        optionalConfirmations += getCommonOptionalConfirmation(scale, fieldsObject);

        if(fieldsObject.getLowerBound() != null) {
            optionalConfirmations += addConfirmation(mLowerBoundString,fieldsObject.getLowerBound(), StringUtils.bigDecimalToCurrencyString(fieldsObject.getLowerBound(), mLocale, scale, 6));
        }
        
        if(fieldsObject.getUpperBound() != null) {
            optionalConfirmations += addConfirmation(mUpperBoundString,fieldsObject.getUpperBound(), StringUtils.bigDecimalToCurrencyString(fieldsObject.getUpperBound(), mLocale, scale, 6));
        }

        return optionalConfirmations;
    }


}
