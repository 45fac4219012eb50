// Stand-in for React Native (not runnable on the JVM; not served for this use): Yoga layout errata flags.
package com.facebook.yoga;

public enum YogaErrata {
    NONE(0), STRETCH_FLEX_BASIS(1), ALL(2147483647), CLASSIC(2147483646);

    private final int value;

    YogaErrata(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
