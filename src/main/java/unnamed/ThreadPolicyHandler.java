/*
 * Base for StrictMode thread-policy handlers: subclasses supply check, onPolicyChange does nothing
 * unless overridden, and toString returns the class name.
 */
package unnamed;

import android.os.StrictMode;

import java.io.IOException;

public abstract class ThreadPolicyHandler {

    public abstract int check(String message, int policyBitmap, StrictMode.ThreadPolicy policy);

    public void onPolicyChange(int policyBitmap) throws IOException {
    }

    @Override
    public String toString() {
        return getClass().getName();
    }
}
