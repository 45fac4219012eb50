package unnamed;

import android.content.Context;

/**
 * Whether the app turned off the injected fragments' getContext fix (a detached fragment's
 * getContext() answers null). No part of the app turns it off.
 */
public final class GetContextFix {
    private GetContextFix() {
    }

    public static boolean isDisabled(Context context) {
        return false;
    }
}
