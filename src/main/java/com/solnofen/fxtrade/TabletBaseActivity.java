/*
 * Tablet counterpart of the phone base activity: the constructor registers a context-available
 * listener, and inject then runs the tablet injector at most once per instance.
 */
package com.solnofen.fxtrade;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import unnamed.Casts;
import unnamed.ComponentHolder;
import unnamed.TabletActivityInjector;

abstract public class TabletBaseActivity extends ImageViewActivity {
    public boolean injected;

    public TabletBaseActivity() {
        super();
        injected = false;
        registerInjectionListener();
    }

    private void registerInjectionListener() {
        addOnContextAvailableListener(
                new OnContextAvailableListener() {
                    @Override
                    public void onContextAvailable(Context context) {
                        TabletBaseActivity.this.inject();
                    }
                });
    }

    @Override
    public void inject() {
        // injected is set before injecting, so a second call, from the listener or from anywhere
        // else, does nothing.
        if (!injected) {
            injected = true;

            ((TabletActivityInjector) ((ComponentHolder) Casts.cast(this)).getComponent())
                    .injectTabletImageViewActivity((TabletImageViewActivity) Casts.cast(this));
        }
    }
}
