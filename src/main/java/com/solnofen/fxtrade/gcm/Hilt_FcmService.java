/*
 * Base class for the messaging service that sets up its dependencies once, in onCreate, before the
 * superclass's onCreate runs. The component manager is created lazily, on first use, and
 * generatedComponent asks it for the component. The injected flag makes any later call to inject
 * do nothing.
 */
package com.solnofen.fxtrade.gcm;

import com.google.firebase.messaging.FirebaseMessagingService;

import unnamed.Casts;
import unnamed.ComponentHolder;
import unnamed.ComponentManager;
import unnamed.FcmServiceInjector;

public abstract class Hilt_FcmService extends FirebaseMessagingService implements ComponentHolder {
    public volatile ComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        return getComponentManager().obtainComponent();
    }

    public ComponentManager createComponentManager() {
        return new ComponentManager(this);
    }

    /**
     * Double-checked locking: the volatile field lets threads see a manager once it is published,
     * and the lock makes sure only one manager is ever created.
     */
    public final ComponentManager getComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public void inject() {
        if (!this.injected) {
            this.injected = true;
            ((FcmServiceInjector) getComponent()).injectFcmService((FcmService) Casts.cast(this));
        }
    }

    @Override // com.google.firebase.messaging.FirebaseMessagingService, android.app.Service
    public void onCreate() {
        // Injection runs before super.onCreate, so the fields are set before the service starts.
        inject();
        super.onCreate();
    }
}
