// Stand-in for React Native (not runnable on the JVM; not served for this use): an AppCompatActivity that hosts React. It names no main component by default, so it
// shows only what its subclass sets; it resumes and pauses the host's React instance when one exists.
package com.facebook.react;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public abstract class ReactActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {

    protected String getMainComponentName() {
        return null;
    }

    protected ReactNativeHost getReactNativeHost() {
        return getApplication() instanceof ReactApplication
                ? ((ReactApplication) getApplication()).getReactNativeHost() : null;
    }

    protected final ReactInstanceManager getReactInstanceManager() {
        ReactNativeHost host = getReactNativeHost();
        return host == null ? null : host.getReactInstanceManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReactNativeHost host = getReactNativeHost();
        if (host != null && host.hasInstance()) {
            host.getReactInstanceManager().onHostResume(this, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ReactNativeHost host = getReactNativeHost();
        if (host != null && host.hasInstance()) {
            host.getReactInstanceManager().onHostPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReactNativeHost host = getReactNativeHost();
        if (host != null && host.hasInstance()) {
            host.getReactInstanceManager().onHostDestroy(this);
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }
}
