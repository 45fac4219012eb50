package unnamed;

import android.app.Activity;

/**
 * Values that the sign-in screens hand on in their intent: the key of the signed-in account
 * ("prefix_accountId_suffix").
 */
public final class ActivityParams {
    public static final String EXTRA_ACCOUNT_KEY = "accountKey";

    private ActivityParams() {
    }

    public static String getAccountKey(Activity activity) {
        return activity.getIntent().getStringExtra(EXTRA_ACCOUNT_KEY);
    }
}
