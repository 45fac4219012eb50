// Stand-in for React Native (not runnable on the JVM; not served for this use): device events sent to JavaScript. With no JavaScript engine, emitted events go to an
// in-memory list that a run can read (getEmittedEvents) and clear.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }

    /** One emitted event. */
    public static final class Event {
        public final String name;
        public final Object data;

        Event(String name, Object data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return name + ": " + data;
        }
    }

    private static final List<Event> EVENTS = new ArrayList<>();

    public static final RCTDeviceEventEmitter EMITTER = (eventName, data) -> {
        synchronized (EVENTS) {
            EVENTS.add(new Event(eventName, data));
        }
    };

    public static List<Event> getEmittedEvents() {
        synchronized (EVENTS) {
            return Collections.unmodifiableList(new ArrayList<>(EVENTS));
        }
    }

    public static void clearEmittedEvents() {
        synchronized (EVENTS) {
            EVENTS.clear();
        }
    }
}
