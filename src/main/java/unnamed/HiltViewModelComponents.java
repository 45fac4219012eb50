/*
 * Builds, at run time, the objects HiltViewModelFactory looks up when a view model is requested. A
 * proxy answers the activity-level lookup with the set of view-model classes, a Builder accepts
 * and drops the saved-state handle and lifecycle, and a Component hands out one provider per class
 * that calls the application component. Both the key set and the provider map are rebuilt from
 * app.hiltViewModelClasses() on every call, so they list the same classes in the same order.
 */
package unnamed;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Provider;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Hilt's view-model entry points over the hand-written components (what Hilt generates): the Compose
 * screens' hiltViewModel() asks the activity's component which view models it makes and then has
 * the view-model component make one; here the application component makes them.
 */
final class HiltViewModelComponents {
    private HiltViewModelComponents() {
    }

    /**
     * The activity component's entry point for HiltViewModelFactory. Hilt keeps that interface
     * package-private, so it is implemented by a proxy (defined in the interface's own package).
     */
    static Object activityEntryPoint(ApplicationComponent app) {
        // Loaded by name because a package-private type cannot be named in source from this
        // package; if the class is absent, the first call fails with IllegalStateException.
        Class<?> entryPoint;
        try {
            entryPoint = Class.forName(
                    "dagger.hilt.android.internal.lifecycle.HiltViewModelFactory$ActivityCreatorEntryPoint");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The proxy must use the class loader that loaded the non-public interface, or
        // newProxyInstance throws IllegalArgumentException; GeneratedComponent is listed so the
        // proxy can be passed where a GeneratedComponent is expected.
        return Proxy.newProxyInstance(entryPoint.getClassLoader(),
                new Class<?>[]{entryPoint, GeneratedComponent.class},
                (proxy, method, args) -> {
                    // Dispatch is by method name only, so parameter types are not checked.
                    switch (method.getName()) {
                        case "getViewModelKeys":
                            // LinkedHashMap keeps the order of hiltViewModelClasses(); for two
                            // classes A and B the result is {A=true, B=true}.
                            Map<Class<?>, Boolean> keys = new LinkedHashMap<>();
                            for (Class<? extends ViewModel> modelClass : app.hiltViewModelClasses()) {
                                keys.put(modelClass, Boolean.TRUE);
                            }
                            return keys;
                        case "getViewModelComponentBuilder":
                            return new Builder(app);
                        // Object methods also reach this handler, so they are answered here with
                        // identity semantics instead of falling into the throwing default.
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        case "toString":
                            return "ActivityCreatorEntryPoint";
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    private static final class Builder implements ViewModelComponentBuilder {
        private final ApplicationComponent app;

        Builder(ApplicationComponent app) {
            this.app = app;
        }

        @Override
        public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
            return this;
        }

        @Override
        public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
            return this;
        }

        @Override
        public ViewModelComponent build() {
            return new Component(app);
        }
    }

    /**
     * Implements the factories entry point itself, so the factory reads the provider maps straight
     * from this component.
     */
    private static final class Component implements ViewModelComponent, GeneratedComponent,
            HiltViewModelFactory.ViewModelFactoriesEntryPoint {
        private final ApplicationComponent app;

        Component(ApplicationComponent app) {
            this.app = app;
        }

        @Override
        public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
            Map<Class<?>, Provider<ViewModel>> map = new LinkedHashMap<>();
            for (Class<? extends ViewModel> modelClass : app.hiltViewModelClasses()) {
                // Each provider calls createViewModel on every get(), so each request goes back to
                // the application component.
                map.put(modelClass, () -> app.createViewModel(modelClass));
            }
            return map;
        }

        @Override
        public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
            // Always empty: no view model takes assisted arguments here.
            return new LinkedHashMap<>();
        }
    }
}
