package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small popup with one message, shown under an anchor view (SymbolsHorizontalScrollView's
 * market-halted notice). Dismissed by a touch outside it.
 */
public class InfoPopup extends PopupWindow {
    private final TextView messageView;

    public InfoPopup(Context context) {
        super(context);
        messageView = new TextView(context);
        int padding = DisplayUtils.dpToPx(context, 8);
        messageView.setPadding(padding, padding, padding, padding);
        setContentView(messageView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void showAt(View anchor) {
        showAsDropDown(anchor);
    }
}
