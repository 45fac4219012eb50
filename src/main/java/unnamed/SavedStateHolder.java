package unnamed;

import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * Keeps the view-model creation extras of one activity from onCreate to onDestroy.
 */
public class SavedStateHolder {
    private CreationExtras extras;

    public boolean isInvalid() {
        return extras == null;
    }

    public void setExtras(CreationExtras extras) {
        this.extras = extras;
    }

    public void clear() {
        extras = null;
    }
}
