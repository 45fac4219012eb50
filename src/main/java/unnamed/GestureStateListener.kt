package unnamed

import android.view.MotionEvent

import com.swmansion.gesturehandler.core.GestureHandler

/**
 * Receives a gesture handler's state changes, its cancellation and its touch events; each method
 * is generic over the handler's self-referential type.
 */
internal interface GestureStateListener {
    fun <T : GestureHandler<T>> onStateChanged(handler: T, newState: Int, oldState: Int)
    fun <T : GestureHandler<T>> onHandlerCancelled(handler: T)

    fun <T : GestureHandler<T>> onTouchEvent(handler: T, event: MotionEvent)
}
