/*
 * Shows a blocking ProgressDialog for the activity. The first show creates it as not cancelable,
 * and later calls reuse it with the new message. hide dismisses it only while it is showing.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The activity's blocking progress indicator.
 */
public class ProgressHelper {
    private final Activity activity;
    private ProgressDialog dialog;

    public ProgressHelper(Activity activity) {
        this.activity = activity;
    }

    public void show(String message) {
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setCancelable(false);
        }
        dialog.setMessage(message);
        dialog.show();
    }

    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
