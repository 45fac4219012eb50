// Stand-in for React Native (not runnable on the JVM; not served for this use): Yoga's JNI entry points, kept here as plain Java: a config is a handle to settings held in memory.
package com.facebook.yoga;

import java.util.HashMap;
import java.util.Map;

public class YogaNative {
    private static final Map<Long, float[]> CONFIGS = new HashMap<>();
    private static long nextHandle = 1;

    /** Returns a handle; [0] errata, [1] point scale factor. */
    public static synchronized long jni_YGConfigNewJNI() {
        long handle = nextHandle++;
        CONFIGS.put(handle, new float[] {0f, 1f});
        return handle;
    }

    public static synchronized void jni_YGConfigSetErrataJNI(long handle, int errata) {
        config(handle)[0] = errata;
    }

    public static synchronized int jni_YGConfigGetErrataJNI(long handle) {
        return (int) config(handle)[0];
    }

    public static synchronized void jni_YGConfigSetPointScaleFactorJNI(long handle, float pixelsInPoint) {
        config(handle)[1] = pixelsInPoint;
    }

    private static float[] config(long handle) {
        float[] values = CONFIGS.get(handle);
        if (values == null) {
            throw new IllegalArgumentException("No Yoga config " + handle);
        }
        return values;
    }
}
