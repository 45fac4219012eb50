// Stand-in for React Native (not runnable on the JVM; not served for this use): base of Java native modules.
package com.facebook.react.bridge;

public abstract class BaseJavaModule implements NativeModule {
    @Override
    public void initialize() {
    }

    @Override
    public void invalidate() {
    }
}
