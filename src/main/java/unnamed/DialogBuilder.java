package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builds the trading dialogs: an alert dialog that names the trade or account it is about. The
 * dialog it last created is kept until {@link #release()}, so a closing screen can dismiss it.
 */
public class DialogBuilder extends AlertDialog.Builder {
    private static AlertDialog active;

    private String tradeId;
    private String subtitle;

    public DialogBuilder(Context context) {
        super(context);
    }

    /** The trade the dialog is about (null for none). */
    public DialogBuilder forTrade(String tradeId) {
        this.tradeId = tradeId;
        return this;
    }

    /** The account the dialog is about (null for none). */
    public DialogBuilder setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTradeId() {
        return tradeId;
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        synchronized (DialogBuilder.class) {
            active = dialog;
        }
        return dialog;
    }

    public static synchronized boolean isActive() {
        return active != null;
    }

    /** Dismisses the last created dialog and forgets it. */
    public static synchronized void release() {
        if (active != null) {
            active.dismiss();
            active = null;
        }
    }
}
