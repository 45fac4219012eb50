// Stand-in for React Native (not runnable on the JVM; not served for this use): an Application that hosts React.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
