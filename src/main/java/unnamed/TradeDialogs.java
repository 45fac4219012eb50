package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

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
}
