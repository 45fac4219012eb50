// Stand-in for React Native (not runnable on the JVM; not served for this use): a module whose methods JavaScript calls; here the app's code calls them directly.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void initialize();

    void invalidate();
}
