/*
 * React Native "topChange" event for one view. Its payload carries the text, an event count and
 * the view tag.
 */
package unnamed;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public class TopChangeEvent extends Event<TopChangeEvent> {
    public int eventCount;
    public String text;

    public TopChangeEvent(int surfaceId, int viewTag, String text, int eventCount) {
        super(surfaceId, viewTag);
        this.text = text;
        this.eventCount = eventCount;
    }

    @Override
    public String getEventName() {
        return "topChange";
    }

    @Override
    public WritableMap getEventData() {
        WritableMap map = Arguments.createMap();
        map.putString("text", this.text);
        map.putInt("eventCount", this.eventCount);
        // The payload's target is the view tag passed to the constructor.
        map.putInt("target", getViewTag());
        return map;
    }
}
