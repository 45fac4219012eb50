// Stand-in for React Native (not runnable on the JVM; not served for this use): the context of a running React instance. Here there is no JavaScript engine: native modules
// are held in a map and called directly, and JavaScript modules are answered by plain Java objects.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReactContext extends ContextWrapper {
    private final Map<Class<?>, NativeModule> nativeModules = new LinkedHashMap<>();
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private boolean active;

    public ReactContext(Context base) {
        super(base);
    }

    /** True once the instance's modules are set up, until destroy(). */
    public synchronized boolean hasActiveCatalystInstance() {
        return active;
    }

    public synchronized void setActive(boolean active) {
        this.active = active;
    }

    public synchronized void addNativeModule(NativeModule module) {
        nativeModules.put(module.getClass(), module);
    }

    public synchronized <T extends NativeModule> T getNativeModule(Class<T> type) {
        for (NativeModule module : nativeModules.values()) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }

    public synchronized boolean hasNativeModule(Class<? extends NativeModule> type) {
        return getNativeModule(type) != null;
    }

    public synchronized java.util.Collection<NativeModule> getNativeModules() {
        return new java.util.ArrayList<>(nativeModules.values());
    }

    /** The RCTDeviceEventEmitter records into DeviceEventManagerModule's in-memory list. */
    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        if (type == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return type.cast(DeviceEventManagerModule.EMITTER);
        }
        throw new IllegalArgumentException("No JavaScript module " + type.getName() + " without a JavaScript engine");
    }

    public synchronized Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public synchronized boolean hasCurrentActivity() {
        return currentActivity.get() != null;
    }

    public synchronized void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public void destroy() {
        for (NativeModule module : getNativeModules()) {
            module.invalidate();
        }
        setActive(false);
    }
}
