// Stand-in for MicroBlink BlinkCard SDK's RecognitionSuccessType (device/camera SDK, not served).
package com.microblink.blinkcard.recognition;

public enum RecognitionSuccessType {
    UNSUCCESSFUL,
    SUCCESSFUL,
    PARTIAL,
    STAGE_SUCCESSFUL
}
