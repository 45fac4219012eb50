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
        // The context is ignored and every text is a fixed English string, whereas the SDK takes
        // its default texts from its resources, so they follow the device language.
        BlinkCardReticleOverlayStrings strings = new BlinkCardReticleOverlayStrings();
        strings.firstSideInstructions = "Position the card within the frame";
        strings.flipCardInstructions = "Flip the card";
        strings.secondSideInstructions = "Position the other side of the card within the frame";
        strings.cameraTooHighMessage = "Move closer";
        strings.cameraTooCloseMessage = "Move farther";
        strings.tooCloseToEdgeMessage = "Move the card from the edge";
        strings.notFullyVisibleMessage = "Keep the card fully visible";
        strings.wrongSideMessage = "Scan the other side of the card";
        strings.snackbarMessage = "Scanning the card";
        strings.manualEntryText = "Enter manually";
        strings.dialogTitle = "Sorry";
        strings.dialogMessage = "We could not read the card";
        strings.dialogButtonText = "Retry";
        return strings;
    }
}
