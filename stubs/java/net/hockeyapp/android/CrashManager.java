// Stand-in for HockeyApp's crash manager (HockeyApp is discontinued and not served): records registrations.
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {
    private static int registrations;

    public static synchronized void register(Context context, String appIdentifier) {
        registrations++;
    }

    public static synchronized int getRegistrationCount() {
        return registrations;
    }
}
