// Stand-in for MicroBlink BlinkCard SDK's Orientation (device/camera SDK, not served): the four
// screen orientations and unknown, each with the int value the SDK stores with an image.
package com.microblink.blinkcard.hardware.orientation;

public enum Orientation {
    ORIENTATION_PORTRAIT(1),
    ORIENTATION_PORTRAIT_UPSIDE(9),
    ORIENTATION_LANDSCAPE_RIGHT(0),
    ORIENTATION_LANDSCAPE_LEFT(8),
    ORIENTATION_UNKNOWN(-1);

    private final int value;

    Orientation(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
