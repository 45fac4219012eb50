package unnamed;

import android.app.Activity;

/**
 * Makes and keeps the component of one activity, and the holder of its view-model extras.
 */
public class ActivityComponentHolder {
    private final ComponentManager manager;
    private final SavedStateHolder savedStateHolder = new SavedStateHolder();

    public ActivityComponentHolder(Activity activity) {
        manager = new ComponentManager(activity);
    }

    public Object getComponent() {
        return manager.generatedComponent();
    }

    public SavedStateHolder getSavedStateHolder() {
        return savedStateHolder;
    }
}
