/*
 * Observes review events and, for ShowEnjoyDialog only, shows an AlertDialog. Its rate, no-thanks
 * and not-now buttons call the matching OrderListener methods on the activity.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.lifecycle.Observer;

import com.solnofen.fxtrade.R;

/**
 * Shows the rate-the-app prompt when the review view model asks for it; the answers go to the
 * activity (an OrderListener).
 */
public class ReviewObserver implements Observer<AppReviewEvent> {
    private final Activity activity;

    public ReviewObserver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(AppReviewEvent event) {
        // Other events are ignored. A finishing activity gets no dialog, since a window shown on
        // it would outlive it.
        if (!(event instanceof ShowEnjoyDialog) || activity.isFinishing()) {
            return;
        }
        // The activity must implement OrderListener, or this cast throws ClassCastException.
        OrderListener listener = (OrderListener) activity;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.review_enjoy_title)
                .setPositiveButton(R.string.review_rate, (dialog, which) -> listener.onRateAppSelected())
                .setNegativeButton(R.string.review_no_thanks, (dialog, which) -> listener.onNoThanksSelected())
                .setNeutralButton(R.string.review_not_now, (dialog, which) -> listener.onReviewDismissed())
                .show();
    }
}
