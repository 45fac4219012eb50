// Stand-in for MicroBlink BlinkCard SDK's overlay strings (device/camera SDK, not served): the
// texts the reticle overlay shows; createDefault gives the SDK's English defaults.
package com.microblink.blinkcard.fragment.overlay.blinkcard.reticleui;

import android.content.Context;

public class BlinkCardReticleOverlayStrings {
    public String firstSideInstructions;
    public String flipCardInstructions;
    public String secondSideInstructions;
    public String cameraTooHighMessage;
    public String cameraTooCloseMessage;
    public String tooCloseToEdgeMessage;
    public String notFullyVisibleMessage;
    public String wrongSideMessage;
    public String snackbarMessage;
    public String manualEntryText;
    public String dialogTitle;
    public String dialogMessage;
    public String dialogButtonText;

    public static BlinkCardReticleOverlayStrings createDefault(Context context) {
        BlinkCardReticleOverlayStrings s = new BlinkCardReticleOverlayStrings();
        s.firstSideInstructions = "Position the card within the frame";
        s.flipCardInstructions = "Flip the card";
        s.secondSideInstructions = "Position the other side of the card within the frame";
        s.cameraTooHighMessage = "Move closer";
        s.cameraTooCloseMessage = "Move farther";
        s.tooCloseToEdgeMessage = "Move the card from the edge";
        s.notFullyVisibleMessage = "Keep the card fully visible";
        s.wrongSideMessage = "Scan the other side of the card";
        s.snackbarMessage = "Scanning the card";
        s.manualEntryText = "Enter manually";
        s.dialogTitle = "Sorry";
        s.dialogMessage = "We could not read the card";
        s.dialogButtonText = "Retry";
        return s;
    }
}
