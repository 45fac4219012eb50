// Stand-in for React Native (not runnable on the JVM; not served for this use): thrown when a map lacks a key.
package com.facebook.react.bridge;

public class NoSuchKeyException extends RuntimeException {
    public NoSuchKeyException(String msg) {
        super(msg);
    }
}
