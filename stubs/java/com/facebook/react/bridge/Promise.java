// Stand-in for React Native (not runnable on the JVM; not served for this use): the result callback of an asynchronous native module method.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);
    void reject(String code, String message);
    void reject(String code, Throwable throwable);
    void reject(String code, String message, Throwable throwable);
}
