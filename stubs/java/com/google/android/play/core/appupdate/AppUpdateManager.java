package com.google.android.play.core.appupdate;

import android.content.Context;

/**
 * Stand-in for Google Play's in-app update API. The Play store can't be reached here, so it
 * always answers "no update available"; completing an update does nothing.
 */
public class AppUpdateManager {

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }

    public boolean isUpdateAvailable() {
        return false;
    }

    public void completeUpdate() {
    }
}
