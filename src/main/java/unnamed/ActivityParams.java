package unnamed;

import android.app.Activity;

/**
 * Values that the sign-in screens hand on in their intent: under "accountKey" the user's theme,
 * named as a theme ("Theme_Light_Default"), whose middle part the universal platform takes.
 */
public final class ActivityParams {
    public static final String EXTRA_ACCOUNT_KEY = "accountKey";

    private ActivityParams() {
    }

    public static String getAccountKey(Activity activity) {
        return activity.getIntent().getStringExtra(EXTRA_ACCOUNT_KEY);
    }
}
