package unnamed

import android.app.Activity
import com.solnofen.fxtrade.core.model.action.RNAction

/**
 * Hands an action from a React Native screen to the app's action processors, in order; the first
 * that takes it ends the search. True when one took it.
 */
class ReduxActionSelector(private val handlers: List<ActionHandler>) {
    fun select(action: RNAction, activity: Activity): Boolean =
        handlers.any { it.handle(action, activity) }
}
