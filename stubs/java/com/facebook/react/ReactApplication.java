// Stand-in for React Native (not runnable on the JVM; not served for this use): an Application that hosts React.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();

    /** The new-architecture host; null while the application runs the bridge (ReactNativeHost). */
    default ReactHost getReactHost() {
        return null;
    }
}
