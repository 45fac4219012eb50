// Stand-in for React Native (not runnable on the JVM; not served for this use): the type of a bridge value.
package com.facebook.react.bridge;

public enum ReadableType { Null, Boolean, Number, String, Map, Array }
