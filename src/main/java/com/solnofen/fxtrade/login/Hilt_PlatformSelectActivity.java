/*
 * Login-screen base activity that gets its dependencies injected a single time, when a context
 * first becomes available. It does this by casting the activity component to an injector and
 * handing itself over. A lazily created component holder, guarded by double-checked locking on
 * componentLock, backs every component request. After super.onCreate, and only under a
 * ComponentApplication, the holder's saved-state object is filled with the default ViewModel
 * creation extras when invalid. It is cleared in onDestroy, and the default ViewModel factory is
 * wrapped with the component-aware one.
 */
package com.solnofen.fxtrade.login;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.solnofen.fxtrade.login.lib.loginui.LoginActivityBase;

import unnamed.ActivityComponentHolder;
import unnamed.Casts;
import unnamed.ComponentApplication;
import unnamed.ComponentOwner;
import unnamed.PlatformSelectActivityInjector;
import unnamed.SavedStateHolder;
import unnamed.ViewModelFactories;

public abstract class Hilt_PlatformSelectActivity extends LoginActivityBase implements ComponentOwner {
  /**
   * Volatile so a thread skipping the lock still observes a completely constructed holder.
   */
  public volatile ActivityComponentHolder activityComponent;

  public SavedStateHolder lifecycleComponent;

  public final Object componentLock = new Object();

  /**
   * Flipped before the injector call, so any later inject call returns without injecting again.
   */
  public boolean injected = false;

  public Hilt_PlatformSelectActivity() {
    super();

    // Registered during construction so injection is hooked up before the activity gets its
    // context.
    registerInjector();
  }

  private void registerInjector() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return ViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    injectViewModelExtras();
  }

  private void injectViewModelExtras() {
    if (getApplication() instanceof ComponentApplication) {
      lifecycleComponent = componentManager().getSavedStateHolder();
      // An invalid holder gets fresh extras; a valid one is left as it is.
      if (lifecycleComponent.isInvalid()) {
        lifecycleComponent.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  @Override
  public final Object getComponent() {
    return componentManager().getComponent();
  }

  public final ActivityComponentHolder componentManager() {
    // Double-checked locking so the holder is only created once
    if (activityComponent == null) {
      synchronized (componentLock) {
        if (activityComponent == null) {
          activityComponent = createComponentManager();
        }
      }
    }
    return activityComponent;
  }

  public ActivityComponentHolder createComponentManager() {
    return new ActivityComponentHolder(this);
  }

  public void inject() {
    if (!injected) {
      injected = true;
      ((PlatformSelectActivityInjector)getComponent()).injectPlatformSelectActivity(
              (PlatformSelectActivity) Casts.unsafeCast(this));
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stays null when the application is not a ComponentApplication, hence the check.
    if (lifecycleComponent != null) {
      lifecycleComponent.clear();
    }
  }
}
