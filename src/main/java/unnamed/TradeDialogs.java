package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.sdk.CloseTradeResponse;
import com.solnofen.fxtrade.sdk.Order;

/**
 * The dialogs the trading screens show around a trade request.
 */
public final class TradeDialogs {
    private TradeDialogs() {
    }

    /** An indeterminate, non-cancelable progress dialog with the message. */
    @SuppressWarnings("deprecation")
    public static Dialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        return dialog;
    }

    /** A dialog with the title, the message and an OK button. */
    public static AlertDialog createAlertDialog(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    /** A failed request: its title and the error text, with an OK button. */
    public static AlertDialog createErrorDialog(Context context, String title, String message) {
        return createAlertDialog(context, title, message);
    }

    /** A closed trade: which instrument, which trade and at what price. */
    public static AlertDialog createTradeClosedDialog(Context context, String instrumentName, CloseTradeResponse response) {
        return createAlertDialog(context, context.getString(R.string.trade_closed),
                context.getString(R.string.x_trade_x_closed_at_x, instrumentName, response.getId(),
                        response.getPrice().toPlainString()));
    }

    /** A dialog with the title and message of the two string resources and an OK button. */
    public static AlertDialog createAlert(Context context, int titleRes, int messageRes) {
        return createAlertDialog(context, context.getString(titleRes), context.getString(messageRes));
    }

    /** A cancelled order: its units, instrument and price. */
    public static AlertDialog createOrderCancelledDialog(Context context, Order order) {
        return createAlertDialog(context, context.getString(R.string.order_cancelled),
                context.getString(R.string.order_canceled_msg, String.valueOf(order.getPrice()),
                        order.getInstrument(), order.getAmount().toPlainString()));
    }

    /** The price-signal candles warning; "Don't show again" sets the preference key to false. */
    public static AlertDialog createWarningDialog(Context context, final SharedPreferences preferences, final String key) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.warning)
                .setMessage(R.string.price_signal_candles_warning)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.dont_show_again, (dialog, which) -> preferences.edit().putBoolean(key, false).apply())
                .create();
    }
}
