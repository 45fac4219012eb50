package unnamed;

import android.app.Activity;

/**
 * Activity-level events passed on to the activity delegate.
 */
public interface ActionListener {
    void onActivityCreated(Activity activity);

    void onActivityStopped(Activity activity);

    void onAccountLinked(Activity activity);

    void onAppUnfocused();
}
