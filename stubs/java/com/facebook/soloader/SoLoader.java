// Stand-in for React Native (not runnable on the JVM; not served for this use): SoLoader loads React Native's native libraries; there are none on the JVM, so init only records that it ran.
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
