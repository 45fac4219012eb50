// Stand-in for React Native (not runnable on the JVM; not served for this use): marker of an interface implemented on the JavaScript side.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
