// Stand-in for MicroBlink BlinkCard SDK's direct-API RecognizerRunner (device/camera SDK, not
// served). The licence check stays in force: MicroblinkSDK accepts no licence, so initialize
// reports the refusal to its error callback and every recognition ends in that error.
package com.microblink.blinkcard.directApi;

import android.content.Context;
import android.graphics.Bitmap;

import com.microblink.blinkcard.MicroblinkSDK;
import com.microblink.blinkcard.entities.recognizers.RecognizerBundle;
import com.microblink.blinkcard.hardware.orientation.Orientation;
import com.microblink.blinkcard.recognition.RightsManager;

import unnamed.ScanHostView;

public final class RecognizerRunner {
    public interface ErrorCallback {
        void onError(Throwable error);
    }

    private static RecognizerRunner instance;

    public RecognizerBundle bundle;
    public boolean initialized = false;

    private RecognizerRunner() {
    }

    public static synchronized RecognizerRunner getSingletonInstance() {
        if (instance == null) {
            instance = new RecognizerRunner();
        }
        return instance;
    }

    public void initialize(Context context, RecognizerBundle bundle, ErrorCallback errorCallback) {
        this.bundle = bundle;
        if (!RightsManager.isLicensed()) {
            errorCallback.onError(new IllegalStateException(MicroblinkSDK.getLicenceError()));
            return;
        }
        initialized = true;
    }

    public void recognizeBitmap(Bitmap bitmap, Orientation orientation, ScanHostView listener) {
        if (!initialized) {
            listener.onRecognitionError(new IllegalStateException(
                "Recognizer is not initialized: " + MicroblinkSDK.getLicenceError()));
        }
    }

    public void resetRecognitionState() {
    }

    public void terminate() {
        initialized = false;
        bundle = null;
    }
}
