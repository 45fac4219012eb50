/*
 * React Native view event that reports a selected page position under the name topPageSelected;
 * dispatch sends the view tag, the name and a one-entry map to the RCTEventEmitter.
 */
package unnamed

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.RCTEventEmitter

class PageSelectedEvent(viewTag: Int, val position: Int) :
    ViewEvent<PageSelectedEvent?>(viewTag) {

    /**
     * Never merged with other queued events, so each selection is delivered separately.
     */
    override fun canCoalesce(): Boolean = false

    override fun dispatch(rctEventEmitter: RCTEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), buildEventParams())
    }

    override fun getEventName() = "topPageSelected"

    private fun buildEventParams(): WritableMap {
        val map = Arguments.createMap()
        map.putInt("position", position)
        return map!!
    }

    companion object
}
