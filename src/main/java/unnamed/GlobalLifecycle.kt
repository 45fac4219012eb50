/*
 * Provides a lifecycle that never leaves RESUMED. Each added observer is driven straight through
 * create, start and resume, and is never told of pause, stop or destroy, because removal does
 * nothing. Its owner's lifecycle is this same object.
 */
package unnamed

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** A [Lifecycle] that's always considered to be in [Lifecycle.State.RESUMED]. */
object GlobalLifecycle : Lifecycle() {
    private val owner = GlobalLifecycleOwner

    override fun addObserver(observer: LifecycleObserver) {
        // Only DefaultLifecycleObserver is accepted, since its callbacks are invoked directly; any
        // other observer fails with IllegalArgumentException.
        require(observer is DefaultLifecycleObserver) {
            "$observer must implement androidx.lifecycle.DefaultLifecycleObserver."
        }
        observer.onCreate(owner)
        observer.onStart(owner)
        observer.onResume(owner)
    }

    override fun removeObserver(observer: LifecycleObserver) {}

    override val currentState get() = State.RESUMED

    override fun toString() = "coil.request.GlobalLifecycle"

    /** A [LifecycleOwner] that's always considered to be in [Lifecycle.State.RESUMED]. */
    object GlobalLifecycleOwner : LifecycleOwner {
        override val lifecycle: Lifecycle
            get() = GlobalLifecycle
    }
}
