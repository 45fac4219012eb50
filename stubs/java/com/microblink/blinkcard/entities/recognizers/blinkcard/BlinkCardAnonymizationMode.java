// Stand-in for MicroBlink BlinkCard SDK's BlinkCardAnonymizationMode (device/camera SDK, not served).
package com.microblink.blinkcard.entities.recognizers.blinkcard;

public enum BlinkCardAnonymizationMode {
    None,
    ImageOnly,
    ResultFieldsOnly,
    FullResult
}
