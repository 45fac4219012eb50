// Stand-in for MicroBlink BlinkCard SDK's RightsManager (device/camera SDK, not served). The
// licence check stays in force: the stand-in accepts no licence key or file (see MicroblinkSDK),
// so it never reports a licence and grants no right.
package com.microblink.blinkcard.recognition;

public final class RightsManager {
    private RightsManager() {
    }

    public static boolean isLicensed() {
        return false;
    }

    public static boolean hasRight(Right right) {
        return false;
    }
}
