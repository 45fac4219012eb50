/*
 * Base for phone image-view activities that injects dependencies once a context becomes available.
 * The constructor registers a context-available listener that calls inject, and the injected flag
 * makes every later call do nothing.
 */
package com.solnofen.fxtrade;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import unnamed.Casts;
import unnamed.ComponentHolder;
import unnamed.PhoneActivityInjector;

abstract public class PhoneBaseActivity extends ImageViewActivity {
    public boolean injected;

    public PhoneBaseActivity() {
        super();

        injected = false;
        registerInjectionListener();
    }

    /**
     * Adds a listener that will call {@link #inject()} as soon as the context is available.
     */
    public final void registerInjectionListener() {
        addOnContextAvailableListener(
                new OnContextAvailableListener() {
                    @Override
                    public void onContextAvailable(Context context) {
                        PhoneBaseActivity.this.inject();
                    }
                });
    }

    // Injects the activity's dependencies only once
    @Override
    public void inject() {
        if (!injected) {
            // The flag is set before the injector runs, so a repeated call skips injection. The
            // ComponentHolder's component is used as the phone injector, and it receives this
            // activity as a PhoneImageViewActivity.
            injected = true;

            ((PhoneActivityInjector) ((ComponentHolder) Casts.cast(this)).getComponent())
                    .injectPhoneImageViewActivity((PhoneImageViewActivity) Casts.cast(this));
        }
    }
}
