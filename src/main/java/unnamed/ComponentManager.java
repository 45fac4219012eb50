package unnamed;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

/**
 * Makes and keeps the component of one activity, fragment or service: an activity gets its own
 * ActivityComponent, a fragment shares its host activity's, a service gets the application's.
 */
public class ComponentManager {
    private final Object owner;
    private final ViewModelHolder viewModelHolder = new ViewModelHolder();
    private volatile Object component;

    public ComponentManager(Object owner) {
        this.owner = owner;
    }

    public Object generatedComponent() {
        if (component == null) {
            synchronized (this) {
                if (component == null) {
                    component = create();
                }
            }
        }
        return component;
    }

    /** The same component, under the name the service bases (Hilt_FcmService) call. */
    public Object obtainComponent() {
        return generatedComponent();
    }

    private Object create() {
        if (owner instanceof Service service) {
            // A service is injected by the application-wide component.
            return ((ComponentManagerOwner) service.getApplication()).getApplicationComponent();
        }
        if (owner instanceof Activity activity) {
            return ((ComponentManagerOwner) activity.getApplication()).getApplicationComponent().activityComponent(activity);
        }
        Activity host = ((Fragment) owner).requireActivity();
        if (host instanceof GeneratedComponentOwner g) {
            return g.generatedComponent();
        }
        if (host instanceof ComponentOwner c) {
            return c.getComponent();
        }
        return ((ComponentManagerOwner) host.getApplication()).getApplicationComponent().activityComponent(host);
    }

    public ViewModelHolder getViewModelHolder() {
        return viewModelHolder;
    }

    public static Context unwrapContext(Context context) {
        while (context instanceof ContextWrapper w && !(context instanceof Activity)) {
            context = w.getBaseContext();
        }
        return context;
    }

    public static ContextWrapper wrapContext(Context context, Fragment fragment) {
        return new ContextWrapper(context);
    }

    public static Context wrapInflaterContext(LayoutInflater inflater, Fragment fragment) {
        return new ContextWrapper(inflater.getContext());
    }
}
