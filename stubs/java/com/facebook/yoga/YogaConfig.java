// Stand-in for React Native (not runnable on the JVM; not served for this use): the base of a Yoga
// layout config, with the setters that unnamed.NativeYogaConfig implements.
package com.facebook.yoga;

public abstract class YogaConfig {
    public abstract void setErrata(YogaErrata errata);

    public abstract void setPointScaleFactor(float pixelsInPoint);
}
