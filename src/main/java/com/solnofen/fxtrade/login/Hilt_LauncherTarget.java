/*
 * Base activity that injects its own dependencies exactly once, when the activity's context first
 * becomes available, by casting the activity component to an injector and passing itself in. The
 * component holder is built lazily and only once, and every component lookup goes through it. In
 * onCreate, when the application is a ComponentApplication, the holder's saved-state object
 * receives the default ViewModel creation extras if it is invalid. That object is cleared again in
 * onDestroy. The ViewModel factory is wrapped so view models can be supplied from the component.
 */
package com.solnofen.fxtrade.login;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import unnamed.ActivityComponentHolder;
import unnamed.Casts;
import unnamed.ComponentApplication;
import unnamed.ComponentOwner;
import unnamed.LauncherTargetInjector;
import unnamed.SavedStateHolder;
import unnamed.ViewModelFactories;

public abstract class Hilt_LauncherTarget extends FragmentActivity implements ComponentOwner {
  /**
   * Volatile so the unlocked first null check in componentManager sees a holder fully built by
   * another thread.
   */
  public volatile ActivityComponentHolder activityComponent;

  public SavedStateHolder lifecycleComponent;

  public final Object componentLock = new Object();

  /**
   * Set before injecting, so a repeated context-available callback finds it true and skips a
   * second injection.
   */
  public boolean injected = false;

  public Hilt_LauncherTarget() {
    super();

    // Registering in the constructor puts the listener in place before any lifecycle callback can
    // fire.
    registerInjector();
  }

  private void injectViewModelExtras() {
    if (getApplication() instanceof ComponentApplication) {
      lifecycleComponent = componentManager().getSavedStateHolder();
      // Extras are only set when the holder reports itself invalid, so a valid holder keeps its
      // current extras.
      if (lifecycleComponent.isInvalid()) {
        lifecycleComponent.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  private void registerInjector() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  public void inject() {
    if (!injected) {
      injected = true;
      ((LauncherTargetInjector)getComponent()).injectLauncherTarget(
              (LauncherTarget) Casts.unsafeCast(this));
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

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return ViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    injectViewModelExtras();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Null when onCreate never reached the ComponentApplication branch, so nothing needs clearing.
    if (lifecycleComponent != null) {
      lifecycleComponent.clear();
    }
  }
}
