// Stand-in for MicroBlink BlinkCard SDK's RecognizerRunnerView (device/camera SDK, not served):
// the camera preview view. No camera runs on the JVM, so it is a plain FrameLayout that holds the
// overlay views added to it.
package com.microblink.blinkcard.view.recognition;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class RecognizerRunnerView extends FrameLayout {
    public RecognizerRunnerView(Context context) {
        super(context);
    }

    public RecognizerRunnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean torchOn = false;

    /** Switches the camera torch; without a camera there is nothing to light. */
    public void setTorchState(boolean on) {
        torchOn = on;
    }

    /** Adds an overlay above the camera preview; rotatable overlays follow the device orientation. */
    public void addOverlayView(View view, boolean rotatable) {
        addView(view);
    }
}
