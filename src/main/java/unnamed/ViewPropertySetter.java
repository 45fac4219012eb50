package unnamed;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;

/**
 * One setter per property; each receives the target view first, then the new value.
 */
public interface ViewPropertySetter<T extends View> {
    void setIdentifier(T t, int i);

    void setHardwareAccelerated(T t, boolean z);

    void setAnimationType(T t, String str);

    void setPresentationStyle(T t, String str);

    void setTransparent(T t, boolean z);

    void setSupportedOrientations(T t, ReadableArray readableArray);

    void setStatusBarTranslucent(T t, boolean z);

    void setAnimated(T t, boolean z);

    void setVisible(T t, boolean z);
}
