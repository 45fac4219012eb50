package com.solnofen.fxtrade;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import com.solnofen.fxtrade.lib.util.StringUtils;
import com.solnofen.fxtrade.sdk.AbstractTrade;
import com.solnofen.fxtrade.sdk.CloseTradeResponse;

/**
 * Class: DialogFactory The class holds static utility methods that are used for
 * creation and modification of dialogs that are used multiple times through the
 * application.
 */
public class DialogFactory {

	/**
	 * Method: showProgressDialog Description: Shows a progress dialog using
	 * resource ids of the title and message.
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @return ProgressDialog - Generated ProgressDialog
	 */
	public static ProgressDialog showProgressDialog(Context context, int title,
			int message) {
		// The dialog is shown immediately. This overload creates it non-cancelable, so the caller
		// must dismiss it.
		return ProgressDialog
				.show(context, context.getResources().getString(title),
						context.getResources().getString(message));
	}
	
	/**
	 * creates progress dialog with message
	 * dialog by default is cancelable
	 * @param context
	 * @param message
	 * @return
	 */
	public static ProgressDialog getProgressDialog(Context context, String message){
		// The dialog is returned unshown; the caller must call show(). It keeps the default
		// cancelable setting.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		return dialog;
	}

	//calls above
	public static ProgressDialog getProgressDialog(Context context, String title, String message){
		// This resolves to the (Context, String) overload, so the title is applied after the
		// message.
		ProgressDialog dialog = getProgressDialog(context, message);
		dialog.setTitle(title);
		return dialog;
	}

	//calls below
	public static ProgressDialog getProgressDialog(Context context, String title, String message, final DialogInterface.OnCancelListener listener){
		// The OnCancelListener type selects the listener overload, not the title-only one.
		ProgressDialog dialog = getProgressDialog(context, message, listener);
		dialog.setTitle(title);
		return dialog;
	}

	//progress dialog with message and cancel listener
	public static ProgressDialog getProgressDialog(Context context, String message, final DialogInterface.OnCancelListener listener){
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		// The listener only runs on cancel, such as a back press, not on dismiss().
		dialog.setOnCancelListener(listener);
		return dialog;
	}
	
	/**
	 * simple creates Alert
	 * @param context
	 * @param titleId
	 * @param messageId
	 * @return
	 */
	public static AlertDialog getAlert(final Context context, int titleId, int messageId){
		// Both ids are resolved to strings here, then passed to the String overload.
		return getAlert(context, context.getResources().getString(titleId), 
				context.getResources().getString(messageId));
	}
	
	/**
	 * simple creates Alert
	 * @param context
	 * @param title
	 * @param message
	 * @return
	 */
	public static AlertDialog getAlert(final Context context, String title, String message){
		// The alert is returned unshown. Both the OK button and a back press close it.
		return new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setCancelable(true)
			.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
	}

	/**
	 * Method: getDeleteOrderSuccessToast Description: Displays the id, units,
	 * instrument and price of the canceled order.
	 * 
	 * @param context
	 * @param order
	 * @return Toast (on long duration)
	 */
	public static Toast getDeleteOrderSuccessToast(final Context context,final AbstractTrade order){
		Resources res = context.getResources();
		// Two format strings are joined. The first takes the order id; the second takes units,
		// symbol and price in that order. The toast is returned unshown.
		return Toast.makeText(context, String.format(res.getString(R.string.order_canceled),
				order.getTradeId())
				+ String.format(
						res.getString(R.string.order_canceled_msg),
						(int) order.getPrice(), 
						order.getInstrument(), 
						order.getAmount()),
				Toast.LENGTH_LONG);
	}
	
	public static AlertDialog getDeleteOrderFailedAlert(final Context context){
		return new AlertDialog.Builder(context)
		.setTitle(R.string.cancel_order)
		.setMessage(R.string.error_cancelling_order)
		.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setCancelable(true).create();
	}
	
	public static AlertDialog getCloseTradeSuccessAlert(final Context context, final CloseTradeResponse response){
		// The argument order (symbol, id, formatted price) must match the placeholders in
		// x_trade_x_closed_at_x.
		return new AlertDialog.Builder(context)
			.setTitle(R.string.trade_closed)
			.setMessage(String.format(context.getResources().getString(R.string.x_trade_x_closed_at_x), response.getSymbol(), response.getId(), StringUtils.formatPrice(response.getPrice())))
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
	}
	
	public static AlertDialog getCloseTradeFailedAlert(final Context context){
		return new AlertDialog.Builder(context)
		.setTitle(R.string.trade_close_error)
		.setMessage(R.string.error_closing_trade)
		.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setCancelable(true).create();
	}

}
