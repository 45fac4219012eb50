// Stand-in for React Native (not runnable on the JVM; not served for this use): base of native view managers; no JavaScript renders views here.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {
    public abstract String getName();
}
