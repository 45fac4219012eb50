/*
 * Wraps a view-model factory so the application component first tries to create each requested
 * view model, with the given delegate used when it returns null. The three public entry points
 * only find the Application (from the activity, or from the fragment's host activity) and share
 * one private builder. When the application is not a ComponentManagerOwner, the delegate is
 * returned as it is.
 */
package unnamed;

import android.app.Application;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * The view-model factory of the injected activities and fragments: the view models that the
 * application component makes come from it, every other one from the default factory.
 */
public final class ViewModelFactories {
    private ViewModelFactories() {
    }

    public static ViewModelProvider.Factory getActivityFactory(ComponentActivity activity, ViewModelProvider.Factory delegate) {
        return factory(activity.getApplication(), delegate);
    }

    public static ViewModelProvider.Factory createFactory(ComponentActivity activity, ViewModelProvider.Factory delegate) {
        return factory(activity.getApplication(), delegate);
    }

    public static ViewModelProvider.Factory forFragment(Fragment fragment, ViewModelProvider.Factory delegate) {
        // requireActivity throws when the fragment has no host activity, so this must be called
        // only after the fragment is attached.
        return factory(fragment.requireActivity().getApplication(), delegate);
    }

    private static ViewModelProvider.Factory factory(Application application, ViewModelProvider.Factory delegate) {
        if (!(application instanceof ComponentManagerOwner owner)) {
            return delegate;
        }
        ApplicationComponent component = owner.getApplicationComponent();
        return new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                T model = component.createViewModel(modelClass);
                return model != null ? model : delegate.create(modelClass);
            }

            @Override
            public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
                // The extras reach only the delegate; the component's createViewModel is given
                // just the class.
                T model = component.createViewModel(modelClass);
                return model != null ? model : delegate.create(modelClass, extras);
            }
        };
    }
}
