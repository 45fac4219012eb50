/*
 * Contract for handling an RNAction within an Activity, returning a Boolean result.
 */
package unnamed

import android.app.Activity
import com.solnofen.fxtrade.core.model.action.RNAction

interface ActionHandler {
    fun handle(action: RNAction, activity: Activity): Boolean
}
