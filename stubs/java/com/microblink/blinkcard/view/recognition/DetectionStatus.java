// Stand-in for MicroBlink BlinkCard SDK's DetectionStatus (device/camera SDK, not served): what
// the camera detector reports for a frame.
package com.microblink.blinkcard.view.recognition;

public enum DetectionStatus {
    FAIL,
    SUCCESS,
    CAMERA_TOO_HIGH,
    FALLBACK_SUCCESS,
    PARTIAL_OBJECT,
    CAMERA_AT_ANGLE,
    CAMERA_TOO_NEAR,
    DOCUMENT_TOO_CLOSE_TO_EDGE,
    CAMERA_TOO_FAR,
    CAMERA_TOO_CLOSE,
    DOCUMENT_PARTIALLY_VISIBLE,
    DOCUMENT_TOO_CLOSE_TO_CAMERA_EDGE
}
