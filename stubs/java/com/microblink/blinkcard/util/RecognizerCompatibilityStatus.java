// Stand-in for MicroBlink BlinkCard SDK's RecognizerCompatibilityStatus (device/camera SDK, not
// served): whether the device can run the recognizer.
package com.microblink.blinkcard.util;

public enum RecognizerCompatibilityStatus {
    RECOGNIZER_SUPPORTED,
    NO_CAMERA,
    PROCESSOR_ARCHITECTURE_NOT_SUPPORTED,
    UNSUPPORTED_ANDROID_VERSION,
    DEVICE_BLACKLISTED,
    NO_AUTOFOCUS_CAMERA
}
