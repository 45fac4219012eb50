package unnamed;

import com.microblink.blinkcard.recognition.RecognitionSuccessType;

/**
 * Receives the outcome of a card recognition.
 */
public interface ScanHostView {
    void onRecognitionSuccess(RecognitionSuccessType recognitionSuccessType);

    void onRecognitionError(Throwable throwable);
}
