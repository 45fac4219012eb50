package unnamed;

import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * Keeps the view-model creation extras of one activity from onCreate to onDestroy.
 */
public class ViewModelHolder {
    private CreationExtras extras;

    public boolean needsInitialization() {
        return extras == null;
    }

    public void initialize(CreationExtras extras) {
        this.extras = extras;
    }

    public CreationExtras getExtras() {
        return extras;
    }

    public void clear() {
        extras = null;
    }
}
