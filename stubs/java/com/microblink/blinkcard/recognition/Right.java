// Stand-in for MicroBlink BlinkCard SDK's licence rights (device/camera SDK, not served).
package com.microblink.blinkcard.recognition;

public enum Right {
    ALLOW_REMOVE_PRODUCTION_OVERLAY,
    ALLOW_REMOVE_DEMO_OVERLAY
}
