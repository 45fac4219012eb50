/*
 * This is the contract a card scanning screen uses for its overlay. The overlay builds its view
 * and torch handler from the RecognizerRunnerView. The screen then forwards detection and
 * processing statuses, card flips, success, errors and visibility changes for the overlay to show.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.microblink.blinkcard.entities.recognizers.blinkcard.BlinkCardProcessingStatus;
import com.microblink.blinkcard.view.recognition.DetectionStatus;
import com.microblink.blinkcard.view.recognition.RecognizerRunnerView;

/**
 * The UI drawn over the camera preview while a card is scanned.
 */
public interface ReticleOverlay {
    ViewGroup createView(Activity activity, RecognizerRunnerView recognizerRunnerView);

    TorchHandler createTorchHandler(RecognizerRunnerView recognizerRunnerView);

    void onDetectionStatus(DetectionStatus detectionStatus);

    void onProcessingStatus(BlinkCardProcessingStatus processingStatus);

    void onCardFlip();

    long showSuccess();

    void showErrorDialog();

    void resetToSensing();

    void stopAnimations();

    void clearOverlays(int cleared);

    void setSnackbarsVisible(boolean visible);

    void enableManualEntry(View.OnClickListener listener);

    void hideManualEntry();

    OnboardingController getOnboardingController();

    DialogConfig getDialogConfig();
}
