package unnamed

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.solnofen.fxtrade.reactnative.ReduxStore

/**
 * One message from the app to the React Native layer: a Redux action of the given [type], built by
 * [buildConfigMap] and dispatched through the store (queued until JavaScript is ready).
 */
abstract class BridgeMessage(private val type: String) {
    /** A new action map carrying this message's type. */
    protected fun createPayload(): WritableMap = Arguments.createMap().apply { putString("type", type) }

    abstract fun buildConfigMap(): WritableMap

    fun push() {
        ReduxStore.dispatchEvent(buildConfigMap())
    }
}
