/*
 * Yoga layout configuration backed by a native object. The no-argument constructor allocates that
 * object over JNI, and each setter forwards its value to native code together with the stored
 * pointer.
 */
package unnamed;

import com.facebook.yoga.YogaConfig;
import com.facebook.yoga.YogaErrata;
import com.facebook.yoga.YogaNative;

public abstract class NativeYogaConfig extends YogaConfig {

  public long nativePointer;

  public NativeYogaConfig(long nativePointer) {
    // A zero pointer means the native allocation failed, so construction throws instead of keeping
    // an unusable config.
    if (nativePointer == 0) {
      throw new IllegalStateException("Failed to allocate native memory");
    }

    this.nativePointer = nativePointer;
  }

  public NativeYogaConfig() {
    this(YogaNative.jni_YGConfigNewJNI());
  }

  @Override
  public void setErrata(YogaErrata errata) {
    YogaNative.jni_YGConfigSetErrataJNI(nativePointer, errata.intValue());
  }

  @Override
  public void setPointScaleFactor(float pixelsInPoint) {
    YogaNative.jni_YGConfigSetPointScaleFactorJNI(nativePointer, pixelsInPoint);
  }

}
