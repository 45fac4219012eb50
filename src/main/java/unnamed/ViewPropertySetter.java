/*
 * Setter contract for a view type T, with one method per property. Each method takes a React
 * Native bridge value: an int, a boolean, a string or a ReadableArray.
 */
package unnamed;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;

public interface ViewPropertySetter<T extends View> {
    void setIdentifier(T view, int value);

    void setHardwareAccelerated(T view, boolean value);

    void setAnimationType(T view, String value);

    void setPresentationStyle(T view, String value);

    void setTransparent(T view, boolean value);

    void setSupportedOrientations(T view, ReadableArray value);

    void setStatusBarTranslucent(T view, boolean value);

    void setAnimated(T view, boolean value);

    void setVisible(T view, boolean value);
}
