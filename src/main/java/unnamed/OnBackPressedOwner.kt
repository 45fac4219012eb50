package unnamed

import androidx.activity.OnBackPressedDispatcher
import androidx.lifecycle.LifecycleOwner

/**
 * A [LifecycleOwner] that exposes an [OnBackPressedDispatcher].
 */
public interface OnBackPressedOwner : LifecycleOwner {

    /**
     * Callbacks registered with this owner are removed when its lifecycle is destroyed.
     */
    public val onBackPressedDispatcher: OnBackPressedDispatcher
}
