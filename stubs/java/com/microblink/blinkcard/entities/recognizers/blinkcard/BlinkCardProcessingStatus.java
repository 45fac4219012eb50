// Stand-in for MicroBlink BlinkCard SDK's BlinkCardProcessingStatus (device/camera SDK, not
// served): the outcome of processing one card side.
package com.microblink.blinkcard.entities.recognizers.blinkcard;

public enum BlinkCardProcessingStatus {
    Success,
    DetectionFailed,
    ImagePreprocessingFailed,
    StabilityTestFailed,
    ScanningWrongSide,
    FieldIdentificationFailed,
    ImageReturnFailed,
    UnsupportedCard
}
