// Stand-in for react-native-gesture-handler's GestureHandler (React Native is not runnable on the JVM):
// a handler with a state that listeners follow.
package com.swmansion.gesturehandler.core;

public abstract class GestureHandler<ConcreteGestureHandlerT extends GestureHandler<ConcreteGestureHandlerT>> {
    public static final int STATE_UNDETERMINED = 0;
    public static final int STATE_FAILED = 1;
    public static final int STATE_BEGAN = 2;
    public static final int STATE_CANCELLED = 3;
    public static final int STATE_ACTIVE = 4;
    public static final int STATE_END = 5;

    private int state = STATE_UNDETERMINED;
    private int tag;

    public int getState() {
        return state;
    }

    protected void moveToState(int newState) {
        state = newState;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
