// Stand-in for MicroBlink BlinkCard SDK's reticle UI states (device/camera SDK, not served): per
// state, how the reticle, progress ring, inner reticle, status text and card animation show, and
// how long the state lasts at least before another may replace it.
package com.microblink.blinkcard.fragment.overlay.blinkcard.reticleui;

import com.microblink.blinkcard.fragment.overlay.reticle.ReticleView;
import com.microblink.blinkcard.fragment.overlay.reticle.StatusMessageMode;

import unnamed.CardAnimator;

public enum BlinkCardReticleUiState {
    SENSING(ReticleView.Type.DEFAULT, false, true, StatusMessageMode.IMMEDIATE, CardAnimator.DEFAULT, 0, false, false),
    PROCESSING(ReticleView.Type.DEFAULT, true, false, StatusMessageMode.IMMEDIATE, CardAnimator.DEFAULT, 0, false, false),
    SUCCESS(ReticleView.Type.SUCCESS, false, false, StatusMessageMode.IMMEDIATE, CardAnimator.DEFAULT, 1000, false, false),
    FLIP_CARD(ReticleView.Type.HIDDEN, false, false, StatusMessageMode.IMMEDIATE, CardAnimator.FLIP, 2000, false, false),
    AFTER_CARD_FLIP(ReticleView.Type.DEFAULT, false, true, StatusMessageMode.IMMEDIATE, CardAnimator.DEFAULT, 0, false, false),
    ERROR_DIALOG(ReticleView.Type.HIDDEN, false, false, StatusMessageMode.IMMEDIATE, CardAnimator.DEFAULT, 0, false, false),
    CAMERA_TOO_HIGH(ReticleView.Type.ERROR, false, false, StatusMessageMode.DELAYED, CardAnimator.DEFAULT, 1500, true, false),
    CAMERA_TOO_CLOSE(ReticleView.Type.ERROR, false, false, StatusMessageMode.DELAYED, CardAnimator.DEFAULT, 1500, true, false),
    DOCUMENT_TOO_CLOSE_TO_EDGE(ReticleView.Type.ERROR, false, false, StatusMessageMode.DELAYED, CardAnimator.DEFAULT, 1500, true, false),
    DOCUMENT_NOT_IN_HAND(ReticleView.Type.ERROR, false, false, StatusMessageMode.IMMEDIATE, CardAnimator.DEFAULT, 1500, true, false),
    DOCUMENT_NOT_FULLY_VISIBLE(ReticleView.Type.ERROR, false, false, StatusMessageMode.IMMEDIATE, CardAnimator.DEFAULT, 1500, false, true),
    SCANNING_WRONG_SIDE(ReticleView.Type.ERROR, false, false, StatusMessageMode.IMMEDIATE, CardAnimator.DEFAULT, 1500, false, true);

    public final ReticleView.Type reticleType;
    public final boolean shouldShowProgress;
    public final boolean shouldShowInnerReticle;
    public final StatusMessageMode statusMessageMode;
    public final CardAnimator cardAnimator;
    public final long minDurationMs;
    public final boolean isDetectionError;
    public final boolean isProcessingError;

    BlinkCardReticleUiState(ReticleView.Type reticleType, boolean shouldShowProgress, boolean shouldShowInnerReticle,
                            StatusMessageMode statusMessageMode, CardAnimator cardAnimator, long minDurationMs,
                            boolean isDetectionError, boolean isProcessingError) {
        this.reticleType = reticleType;
        this.shouldShowProgress = shouldShowProgress;
        this.shouldShowInnerReticle = shouldShowInnerReticle;
        this.statusMessageMode = statusMessageMode;
        this.cardAnimator = cardAnimator;
        this.minDurationMs = minDurationMs;
        this.isDetectionError = isDetectionError;
        this.isProcessingError = isProcessingError;
    }
}
