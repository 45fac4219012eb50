// Stand-in for React Native (not runnable on the JVM; not served for this use): an array built on the native side for the bridge.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushNull();
    void pushBoolean(boolean value);
    void pushDouble(double value);
    void pushInt(int value);
    void pushString(String value);
    void pushArray(ReadableArray array);
    void pushMap(ReadableMap map);
}
