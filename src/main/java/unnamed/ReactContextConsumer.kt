/*
 * Callback interface for types that receive a ReactContext through attachReactContext.
 */
package unnamed

import com.facebook.react.bridge.ReactContext

public interface ReactContextConsumer {
  public fun attachReactContext(context: ReactContext)
}
