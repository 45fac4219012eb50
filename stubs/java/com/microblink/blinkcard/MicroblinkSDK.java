// Stand-in for MicroBlink BlinkCard SDK's MicroblinkSDK entry point (device/camera SDK, not
// served). The licence check stays in force: every licence file or key is refused, none is made,
// and the refusal is kept so the recognizer reports it (RecognizerRunner.initialize).
package com.microblink.blinkcard;

import android.content.Context;

public final class MicroblinkSDK {
    private static String licenceError = "No licence set";

    private MicroblinkSDK() {
    }

    public static void setLicenseFile(String path, Context context) {
        licenceError = "Licence file " + path + " refused";
    }

    public static void setLicenseKey(String key, Context context) {
        licenceError = "Licence key refused";
    }

    /** Why recognition is refused: the stand-in never holds a valid licence. */
    public static String getLicenceError() {
        return licenceError;
    }
}
