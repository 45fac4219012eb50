/*
 * Puts one fixed message into a ViewSwitcher and shows or hides the switcher, keeping shown in
 * step with each call. The constructor gives the switcher its text views, show writes the message
 * into the hidden view and flips to it, and hide only sets the switcher to gone.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.function.Consumer;

/**
 * Shows or hides a one-line message in the overlay's snackbar switcher.
 */
public class SnackbarController {
    public final ViewSwitcher switcher;
    public final String message;
    public final int style;
    public boolean shown = false;

    public SnackbarController(ViewSwitcher switcher, String message, int style, Consumer<TextView> styler) {
        this.switcher = switcher;
        this.message = message;
        this.style = style;
        // A ViewSwitcher holds at most two children and setFactory adds two, so a switcher that
        // already has its views keeps them and styler is not called.
        if (switcher.getChildCount() == 0) {
            switcher.setFactory(() -> {
                TextView textView = new TextView(switcher.getContext());
                styler.accept(textView);
                return textView;
            });
        }
    }

    public void show() {
        // The text goes into the hidden view before showNext, so the flip brings in the message.
        TextView next = (TextView) switcher.getNextView();
        next.setText(message);
        switcher.showNext();
        switcher.setVisibility(View.VISIBLE);
        shown = true;
    }

    public void hide() {
        switcher.setVisibility(View.GONE);
        shown = false;
    }

    public boolean isShown() {
        return shown;
    }
}
