/*
 * Gives a fragment a dependency component. The base context is wrapped through ComponentManager,
 * and injection into VerticalRatesFragment runs once on attach. View models and layout inflaters
 * are routed through the same component, whose manager is created lazily and shared under a lock.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.solnofen.fxtrade.lib.BackPressedFragment;
import com.solnofen.fxtrade.rates.VerticalRatesFragment;

public abstract class InjectableFragment extends BackPressedFragment implements ComponentHolder {
    public ContextWrapper componentContext;
    public boolean disableGetContextFix;
    public volatile ComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    @Override
    public Context getContext() {
        // With no base context, null is returned unless the fix was disabled earlier. In that case
        // the wrapper created before is returned.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        initializeComponentContext();
        return componentContext;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = componentContext;
        // Reattaching to a different activity would leave the wrapper tied to the old one, so the
        // state check fails.
        Checks.checkState(
                wrapper == null || ComponentManager.unwrapContext(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        initializeComponentContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initializeComponentContext();
        inject();
    }

    private void initializeComponentContext() {
        // The wrapper is built only once. Later calls keep the first wrapper and flag, even if the
        // base context changes.
        if (componentContext == null) {
            componentContext = ComponentManager.wrapContext(super.getContext(), this);
            disableGetContextFix = GetContextFix.isDisabled(super.getContext());
        }
    }

    public void inject() {
        // Both onAttach overloads call this method, and the flag limits injection to the first
        // call. The cast assumes this instance is a VerticalRatesFragment.
        if (!injected) {
            injected = true;
            ((VerticalRatesFragmentInjector) generatedComponent())
                    .injectVerticalRatesFragment((VerticalRatesFragment) Casts.unsafeCast(this));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return ViewModelFactories.forFragment(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public ComponentManager createComponentManager() {
        return new ComponentManager(this);
    }

    public final ComponentManager getComponentManager() {
        // Double-checked locking: because the field is volatile, a thread can see a finished
        // manager without taking the lock.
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
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(ComponentManager.wrapInflaterContext(inflater, this));
    }
}
