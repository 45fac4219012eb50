/*
 * Base ReactActivity that injects dependencies into UniversalPlatformActivity. A context-available
 * listener added in the constructor triggers inject. inject runs once and hands the unwrapped
 * activity to the injector obtained from a lazily created ComponentManager. During onCreate, if
 * the application is a ComponentManagerOwner, the manager's ViewModelHolder is fetched and
 * initialized. onDestroy clears it, and getDefaultViewModelProviderFactory wraps the inherited
 * factory.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.react.ReactActivity;

import unnamed.ActivityUnwrapper;
import unnamed.ComponentManager;
import unnamed.ComponentManagerOwner;
import unnamed.GeneratedComponentOwner;
import unnamed.UniversalPlatformInjector;
import unnamed.ViewModelFactories;
import unnamed.ViewModelHolder;

public abstract class Hilt_UniversalPlatformActivity extends ReactActivity implements
    GeneratedComponentOwner {
  public ViewModelHolder viewModelHolder;

  /**
   * Read without the lock first, so volatile is needed for other threads to see a complete object.
   */
  public volatile ComponentManager componentManager;
  public final Object componentManagerLock = new Object();
  /**
   * Set before injecting, so repeated context callbacks skip the injection.
   */
  public boolean injected = false;

  public Hilt_UniversalPlatformActivity() {
    super();
    addContextListener();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    injectIfNeeded();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (viewModelHolder != null) {
      viewModelHolder.clear();
    }
  }

  private void injectIfNeeded() {
    // Skips setup for applications that don't own a component manager; the holder then remains
    // null.
    if (!(getApplication() instanceof ComponentManagerOwner)) {
      return;
    }
    viewModelHolder = getComponentManager().getViewModelHolder();
    // needsInitialization keeps the creation extras from being applied twice.
    if (viewModelHolder.needsInitialization()) {
      viewModelHolder.initialize(getDefaultViewModelCreationExtras());
    }
  }

  private void addContextListener() {
    // Inject once a context is available.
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
      ((UniversalPlatformInjector) generatedComponent()).injectActivity(
          ((UniversalPlatformActivity) ActivityUnwrapper.unwrap(this)));
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  public ComponentManager createComponentManager() {
    return new ComponentManager(this);
  }

  public final ComponentManager getComponentManager() {
    // The second check under the lock stops two threads from each creating a manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return ViewModelFactories.createFactory(
        this,
        super.getDefaultViewModelProviderFactory());
  }
}
