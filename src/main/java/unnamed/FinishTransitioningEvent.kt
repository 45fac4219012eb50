/*
 * View event named topFinishTransitioning that carries an empty map as its data and always returns
 * 0 as its coalescing key.
 */
package unnamed

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

public class FinishTransitioningEvent(surfaceId: Int, viewTag: Int) :
  ViewEvent<FinishTransitioningEvent>(surfaceId, viewTag) {
  override public val eventName: String
    get() = "topFinishTransitioning"

  override public val eventData: WritableMap
    get() = Arguments.createMap()

  override public fun getCoalescingKey(): Short {
    return 0
  }

  public companion object
}
