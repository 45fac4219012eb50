// Stand-in for React Native (not runnable on the JVM; not served for this use): the host that handles a back press JavaScript did not consume.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
