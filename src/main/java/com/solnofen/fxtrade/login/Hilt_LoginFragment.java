/*
 * Injects LoginFragment's dependencies once, on its first attach, through a component manager that
 * is created lazily for this fragment.
 */
package com.solnofen.fxtrade.login;

import android.content.Context;

import androidx.fragment.app.Fragment;

import unnamed.ComponentHolder;
import unnamed.ComponentManager;
import unnamed.LoginFragmentGeneratedInjector;

/**
 * Hilt's base of LoginFragment: injects it from its host activity's component when attached.
 */
public abstract class Hilt_LoginFragment extends Fragment implements ComponentHolder {
  /**
   * Volatile, so the double-checked creation in generatedComponent hands a fully built manager to
   * other threads.
   */
  private volatile ComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Set before injecting, so any later onAttach call skips injection.
   */
  private boolean injected = false;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    inject();
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((LoginFragmentGeneratedInjector) generatedComponent()).injectLoginFragment((LoginFragment) this);
    }
  }

  @Override
  public final Object generatedComponent() {
    // The first check avoids taking the lock once the manager exists; the second stops two threads
    // from both creating one.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new ComponentManager(this);
        }
      }
    }
    return componentManager.generatedComponent();
  }
}
