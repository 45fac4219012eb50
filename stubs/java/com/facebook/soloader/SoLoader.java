// Stand-in for SoLoader (com.facebook.soloader:soloader 0.10.5 is served, but it can't run here): under
// Robolectric its init throws a NullPointerException, as the application has no native library folder
// (ApplicationInfo.nativeLibraryDir is null, which ApplicationSoSource opens), and the React Native
// libraries it would load (libreactnativejni.so and the rest) are Android builds that no JVM can load.
// So init only records that it ran.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    private static boolean initialized;

    public static synchronized void init(Context context, boolean nativeExopackage) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
