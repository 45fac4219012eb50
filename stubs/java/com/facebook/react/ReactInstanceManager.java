// Stand-in for React Native (not runnable on the JVM; not served for this use): the React instance. Creating the context (synchronously here) builds the packages' native
// modules, initializes them and tells the listeners; host lifecycle calls set the current activity (one resumed before the context exists becomes its activity).
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.devsupport.DevSupportManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Context applicationContext;
    private final List<ReactPackage> packages;
    private final boolean useDeveloperSupport;
    private final List<ReactInstanceEventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ReactRootView> attachedRootViews = new ArrayList<>();
    private final DevSupportManager devSupportManager = new DevSupportManager();
    private ReactApplicationContext currentContext;
    private boolean startedCreating;
    private DefaultHardwareBackBtnHandler backBtnHandler;
    private Activity resumedActivity;

    public ReactInstanceManager(Context context, List<ReactPackage> packages, boolean useDeveloperSupport) {
        this.applicationContext = context;
        this.packages = packages == null ? new ArrayList<>() : new ArrayList<>(packages);
        this.useDeveloperSupport = useDeveloperSupport;
    }

    public synchronized ReactContext getCurrentReactContext() {
        return currentContext;
    }

    public synchronized boolean hasStartedCreatingInitialContext() {
        return startedCreating;
    }

    /**
     * Runs on the caller's thread and returns only after the modules are initialized and the
     * listeners told. React Native instead builds the context on a background thread and calls the
     * listeners afterwards.
     */
    public void createReactContextInBackground() {
        ReactApplicationContext context;
        synchronized (this) {
            if (startedCreating) {
                return;
            }
            startedCreating = true;
            context = new ReactApplicationContext(applicationContext);
            for (ReactPackage reactPackage : packages) {
                for (NativeModule module : reactPackage.createNativeModules(context)) {
                    context.addNativeModule(module);
                }
            }
            currentContext = context;
            context.setCurrentActivity(resumedActivity);
        }
        for (NativeModule module : context.getNativeModules()) {
            module.initialize();
        }
        context.setActive(true);
        for (ReactInstanceEventListener listener : listeners) {
            listener.onReactContextInitialized(context);
        }
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.remove(listener);
    }

    public synchronized void attachRootView(ReactRootView rootView) {
        if (!attachedRootViews.contains(rootView)) {
            attachedRootViews.add(rootView);
        }
    }

    public synchronized void detachRootView(ReactRootView rootView) {
        attachedRootViews.remove(rootView);
    }

    public synchronized List<ReactRootView> getAttachedRootViews() {
        return new ArrayList<>(attachedRootViews);
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler handler) {
        ReactContext context;
        synchronized (this) {
            backBtnHandler = handler;
            resumedActivity = activity;
            context = currentContext;
        }
        if (context != null) {
            context.setCurrentActivity(activity);
        }
    }

    public void onHostResume(Activity activity) {
        onHostResume(activity, null);
    }

    /**
     * Both pause overloads do nothing in this stub. In React Native a pause leaves the resumed
     * state and the context's lifecycle listeners hear onHostPause.
     */
    public void onHostPause(Activity activity) {
    }

    public void onHostPause() {
    }

    public void onHostDestroy(Activity activity) {
        synchronized (this) {
            if (resumedActivity == activity) resumedActivity = null;
        }
        ReactContext context = getCurrentReactContext();
        if (context != null && context.getCurrentActivity() == activity) {
            context.setCurrentActivity(null);
        }
    }

    public void onHostDestroy() {
        synchronized (this) {
            resumedActivity = null;
        }
        ReactContext context = getCurrentReactContext();
        if (context != null) {
            context.setCurrentActivity(null);
        }
    }

    /** No JavaScript handles the back press, so the host's default runs. */
    public void onBackPressed() {
        DefaultHardwareBackBtnHandler handler;
        synchronized (this) {
            handler = backBtnHandler;
        }
        if (handler != null) {
            handler.invokeDefaultOnBackPressed();
        }
    }

    public DevSupportManager getDevSupportManager() {
        return devSupportManager;
    }

    public void showDevOptionsDialog() {
        devSupportManager.showDevOptionsDialog();
    }

    public boolean getUseDeveloperSupport() {
        return useDeveloperSupport;
    }

    /** Tears the current context down and creates a new one; the listeners hear of the new one. */
    public void recreateReactContextInBackground() {
        destroy();
        createReactContextInBackground();
    }

    public void destroy() {
        ReactContext context;
        synchronized (this) {
            context = currentContext;
            currentContext = null;
            startedCreating = false;
            attachedRootViews.clear();
        }
        if (context != null) {
            context.destroy();
        }
    }
}
