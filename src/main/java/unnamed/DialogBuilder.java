package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the trading dialogs: an alert dialog that names the ticket it is about under its title
 * ("Ticket #42", as the trade rows name it). The dialog it last created is kept until
 * {@link #release()}, so a closing screen can dismiss it.
 */
public class DialogBuilder extends AlertDialog.Builder {
    private static AlertDialog active;

    private String tradeId;
    private String subtitle;
    private CharSequence title;

    public DialogBuilder(Context context) {
        super(context);
    }

    /** The trade the dialog is about (null for none). */
    public DialogBuilder forTrade(String tradeId) {
        this.tradeId = tradeId;
        return this;
    }

    /** The id of the ticket (trade or order) the dialog is about (null for none). */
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
    public DialogBuilder setTitle(CharSequence title) {
        this.title = title;
        super.setTitle(title);
        return this;
    }

    @Override
    public DialogBuilder setTitle(int titleId) {
        return setTitle(getContext().getText(titleId));
    }

    /** With a subtitle or a trade, the title shows them on a line of its own beneath it. */
    @Override
    public AlertDialog create() {
        String about = subtitle != null ? subtitle : tradeId;
        if (about != null) {
            Context context = getContext();
            int padding = Math.round(20 * context.getResources().getDisplayMetrics().density);
            LinearLayout header = new LinearLayout(context);
            header.setOrientation(LinearLayout.VERTICAL);
            header.setPadding(padding, padding, padding, 0);
            TextView titleView = new TextView(context);
            titleView.setTextAppearance(android.R.style.TextAppearance_DeviceDefault_DialogWindowTitle);
            titleView.setText(title);
            TextView subtitleView = new TextView(context);
            subtitleView.setTextAppearance(android.R.style.TextAppearance_DeviceDefault_Small);
            subtitleView.setText(context.getString(com.solnofen.fxtrade.core.model.R.string.ticket_number_x, about));
            header.addView(titleView);
            header.addView(subtitleView);
            setCustomTitle(header);
        }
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
