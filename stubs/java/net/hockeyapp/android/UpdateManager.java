// Stand-in for HockeyApp's update manager (discontinued, not served): no update server exists here,
// so registering only records that an update check was asked for.
package net.hockeyapp.android;

import android.app.Activity;

public class UpdateManager {
    private static boolean registered;

    public static synchronized void register(Activity activity, String appIdentifier) {
        registered = true;
    }

    public static synchronized void unregister() {
        registered = false;
    }

    public static synchronized boolean isRegistered() {
        return registered;
    }
}
