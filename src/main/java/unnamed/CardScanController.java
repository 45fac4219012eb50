/*
 * Drives a two-sided card scan on top of ScanPresenterBase. It starts on the first side; when the
 * side-capture callback fires, it optionally stores a high-resolution frame, switches documentSide
 * to the second side, hands the view the second-side bundle and shows second-side instructions.
 * When scanning ends with anything but UNSUCCESSFUL, it optionally captures a final frame, then
 * reports the result after the overlay's result delay and resets to the first side. Side starts,
 * the timeout and the second-side timeout run on the base class's handler, while delayHandler
 * carries only the delayed-action prompt. documentSide, highResImagesBundle and overlayManager are
 * the shared state that every reset path restores, and attach creates the callbacks and status
 * view that later calls use.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.microblink.blinkcard.entities.Entity;
import com.microblink.blinkcard.entities.recognizers.HighResImagesBundle;
import com.microblink.blinkcard.entities.recognizers.Recognizer;
import com.microblink.blinkcard.entities.recognizers.RecognizerBundle;
import com.microblink.blinkcard.entities.recognizers.blinkcard.BlinkCardProcessingStatus;
import com.microblink.blinkcard.entities.recognizers.blinkcard.BlinkCardRecognizer;
import com.microblink.blinkcard.entities.recognizers.successframe.SuccessFrameGrabberRecognizer;
import com.microblink.blinkcard.fragment.overlay.DocumentSide;
import com.microblink.blinkcard.fragment.overlay.blinkcard.reticleui.BlinkCardReticleUiState;
import com.microblink.blinkcard.hardware.orientation.Orientation;
import com.microblink.blinkcard.image.highres.HighResImageWrapper;
import com.microblink.blinkcard.recognition.RecognitionSuccessType;
import com.microblink.blinkcard.view.recognition.RecognizerRunnerView;

import java.util.concurrent.TimeUnit;

public class CardScanController extends ScanPresenterBase {

    /**
     * Added to SUCCESS_DURATION_MS in startSecondSide, so the timeout starts only after the
     * transition and the success state have both had their time.
     */
    public static final long TRANSITION_DELAY_MS = TimeoutConstants.BASE_DELAY_MS;

    public static final long SUCCESS_DURATION_MS = BlinkCardReticleUiState.SUCCESS.minDurationMs;

    /**
     * Eight seconds of scanning on one side before the delayed-action prompt is offered.
     */
    public static final long DELAYED_ACTION_MS = TimeUnit.SECONDS.toMillis(8L);

    /**
     * Created in attach; the same instance goes to the view, the overlay manager and the card UI
     * overlay.
     */
    public MetadataCallbacks metadataCallbacks;

    /**
     * Decides what startCurrentSide, isFirstSide and the second-side timeout do; every reset path
     * sets it back to FIRST_SIDE.
     */
    public DocumentSide documentSide = DocumentSide.FIRST_SIDE;

    /**
     * Receives each captured frame through i; every restart from the first side calls j on it.
     */
    public final HighResImagesBundle highResImagesBundle = new HighResImagesBundle();

    public final BundleProvider bundleProvider = new BundleProvider();

    /**
     * Kept apart from handler so that removeCallbacksAndMessages(null) clears only the
     * delayed-action prompt and leaves the scan timers alone.
     */
    public final Handler delayHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs when the first side has been captured; both branches make the same switch to the second
     * side.
     */
    public final SideCaptureListener sideCaptureListener = new SideCaptureListener() {
        @Override
        public void onSideCaptured() {
            recognizerRunnerView.v0();
            if (scanSettings.isHighResFrameCaptureEnabled()) {
                // With high-resolution capture on, the switch waits for the HighResImageWrapper
                // that W's callback delivers.
                recognizerRunnerView.W(wrapper -> onFirstSideImageCaptured(wrapper));
            } else {
                scanFeedback.onSuccess();
                documentSide = DocumentSide.SECOND_SIDE;
                recognizerRunnerView.w0(bundleProvider.getBundle(documentSide));
                overlayManager.clear();
                // With documentSide now SECOND_SIDE, this runs startSecondSide at once, and the
                // zero delay is ignored.
                startCurrentSide(0L);
                recognizerRunnerView.x0(false);
                // Restarts the eight-second prompt countdown for the second side.
                scheduleDelayedAction();
            }
        }

        public final void onFirstSideImageCaptured(HighResImageWrapper highResImageWrapper) {
            // The frame is stored before the side changes, so the bundle holds the first side's
            // frame.
            highResImagesBundle.i(highResImageWrapper);
            scanFeedback.onSuccess();
            documentSide = DocumentSide.SECOND_SIDE;
            recognizerRunnerView.w0(bundleProvider.getBundle(documentSide));
            overlayManager.clear();
            startCurrentSide(0L);
            recognizerRunnerView.x0(false);
            scheduleDelayedAction();
        }
    };

    /**
     * Created once, so every postDelayed and removeCallbacks uses the same object; a fresh lambda
     * each time could never be removed.
     */
    public final Runnable secondSideTimeoutRunnable;

    public final ReticleOverlay reticleOverlay;

    public final ScanSettings scanSettings;

    public final OverlayManager overlayManager;

    public final HighResImageSaver highResImageSaver;

    public final ResultCollector resultCollector;

    /**
     * The image saver exists only when the reticle overlay has a save target; otherwise it stays
     * null, and startFirstSide checks for that.
     */
    public CardScanController(ScanSettings scanSettings, ScanHostView scanHostView, ReticleOverlay reticleOverlay) {
        super(scanHostView);
        this.secondSideTimeoutRunnable = () -> onSecondSideTimeout();
        this.reticleOverlay = reticleOverlay;
        this.scanSettings = scanSettings;
        bundleProvider.init(scanSettings.getRecognizerOptions(), scanSettings.getBundleOptions());
        this.overlayManager = OverlayFactory.create(scanSettings.getOverlayType());
        if (reticleOverlay.getImageSaveTarget() != null) {
            this.highResImageSaver = new HighResImageSaver(this, reticleOverlay.getImageSaveTarget(), scanSettings.getImageSaveOptions());
        } else {
            this.highResImageSaver = null;
        }
        this.resultCollector = new ResultCollector();
    }

    /**
     * Reports the result, then rebuilds first-side state unless the activity is finishing, with
     * startFirstSide posted 100 ms later.
     */
    public final void deliverResult(RecognitionSuccessType recognitionSuccessType) {
        resultListener.onScanResult(recognitionSuccessType);
        // Start over with the first side unless the host is closing
        if (!scanHost.getActivity().isFinishing()) {
            this.documentSide = DocumentSide.FIRST_SIDE;
            this.highResImagesBundle.j();
            this.overlayManager.clear();
            this.recognizerRunnerView.w0(this.bundleProvider.getBundle(this.documentSide));
            startCurrentSide(100L);
        }
        // When the settings do not finish on a result, scanning continues, so the timeout is armed
        // again.
        if (!scanSettings.shouldFinishOnResult()) {
            scheduleTimeout();
        }
    }

    /**
     * Stops every timer before the dialog appears; confirming the dialog restarts from the first
     * side.
     */
    public final void onSecondSideTimeout() {
        cancelTimeout();
        this.reticleOverlay.onTimeout();
        showDialog(this.reticleOverlay.getTimeoutDialogConfig());
    }

    /**
     * The base timeout is posted after TRANSITION_DELAY_MS plus SUCCESS_DURATION_MS, while the
     * second-side timeout counts from now; a setting of 0 means no second-side timeout.
     */
    public final void startSecondSide() {
        cancelTimeout();
        this.reticleOverlay.showSecondSideInstructions();
        this.handler.postDelayed(this::scheduleTimeout, TRANSITION_DELAY_MS + SUCCESS_DURATION_MS);
        if (this.documentSide == DocumentSide.SECOND_SIDE && this.scanSettings.getSecondSideTimeoutMs() != 0L) {
            this.handler.postDelayed(this.secondSideTimeoutRunnable, this.scanSettings.getSecondSideTimeoutMs());
        }
    }

    /**
     * A saver left over from an earlier scan is reset whenever the first side starts.
     */
    public final void startFirstSide() {
        this.reticleOverlay.showFirstSideInstructions();
        CaptureHandler captureHandler = this.highResImageSaver;
        if (captureHandler != null) {
            captureHandler.reset();
        }
    }

    public HighResImagesBundle getHighResImagesBundle() {
        return this.highResImagesBundle;
    }

    /**
     * When the prompt is disabled it is hidden and nothing is posted; otherwise any pending prompt
     * is dropped, so only one eight-second countdown runs, counted from this call.
     */
    public final void scheduleDelayedAction() {
        if (!this.scanSettings.isDelayedActionEnabled()) {
            this.reticleOverlay.hideDelayedAction();
            return;
        }
        this.delayHandler.removeCallbacksAndMessages(null);
        this.delayHandler.postDelayed(() -> showDelayedAction(), DELAYED_ACTION_MS);
    }

    public final void clearOverlay() {
        this.overlayManager.clear();
    }

    /**
     * Only the first side honours delayMs; for example, deliverResult passes 100, so
     * startFirstSide runs 100 ms later, while the second side starts synchronously.
     */
    public final void startCurrentSide(long delayMs) {
        if (this.documentSide == DocumentSide.FIRST_SIDE) {
            this.handler.postDelayed(this::startFirstSide, delayMs);
        } else {
            startSecondSide();
        }
    }

    /**
     * Each detection status is recorded in the result collector before the overlay shows it.
     */
    public final void handleRecognitionEvent(RecognitionResultEvent recognitionResultEvent) {
        this.resultCollector.addDetectionStatus(recognitionResultEvent.getStatus());
        this.reticleOverlay.showDetectionStatus(recognitionResultEvent.getStatus());
    }

    /**
     * The dialog cannot be cancelled, so only its positive button dismisses it, which runs
     * onDialogConfirmed.
     */
    public final void showDialog(DialogConfig dialogConfig) {
        new AlertDialog.Builder(getContext()).setTitle(dialogConfig.title).setMessage(dialogConfig.message)
                .setPositiveButton(dialogConfig.positiveButton, (dialogInterface, i) -> onDialogConfirmed(dialogInterface, i))
                .setCancelable(false).create().show();
    }

    /**
     * Same reset as in deliverResult, but with no delay, and the timeout is always rearmed.
     */
    public final void onDialogConfirmed(DialogInterface dialogInterface, int i) {
        this.documentSide = DocumentSide.FIRST_SIDE;
        this.highResImagesBundle.j();
        this.overlayManager.clear();
        this.recognizerRunnerView.w0(this.bundleProvider.getBundle(this.documentSide));
        startCurrentSide(0L);
        scheduleTimeout();
    }

    /**
     * Cancels the timers and reports UNSUCCESSFUL after the usual result delay.
     */
    public final void onDelayedActionClicked(View view) {
        cancelTimeout();
        scheduleResultDelivery(RecognitionSuccessType.UNSUCCESSFUL);
    }

    /**
     * Stores the last frame before delivering bundleProvider's success type.
     */
    public final void onFinalImageCaptured(HighResImageWrapper highResImageWrapper) {
        this.highResImagesBundle.i(highResImageWrapper);
        scheduleResultDelivery(this.bundleProvider.getSuccessType());
    }

    /**
     * The second-side timeout is removed so it cannot fire while the result is waiting out
     * getResultDelayMs.
     */
    public final void scheduleResultDelivery(RecognitionSuccessType recognitionSuccessType) {
        long l = this.reticleOverlay.getResultDelayMs();
        this.handler.removeCallbacks(this.secondSideTimeoutRunnable);
        this.handler.postDelayed(() -> deliverResult(recognitionSuccessType), l);
    }

    /**
     * Allowed when in multi-window mode, when portrait-only is off, or when the device is upright
     * either way; for example, portrait-only on and landscape outside multi-window gives false.
     */
    public final boolean isOrientationAllowed(boolean z, Orientation orientation) {
        return z || !this.scanSettings.isPortraitOnly() || orientation == Orientation.ORIENTATION_PORTRAIT || orientation == Orientation.ORIENTATION_PORTRAIT_UPSIDE;
    }

    @Override
    public void onRecognitionUpdate(RecognitionSuccessType recognitionSuccessType) {
        // Runs once for each recognizer in the bundle; a SuccessFrameGrabberRecognizer is first
        // replaced by the entity its n() returns.
        Recognizer<Recognizer.Result>[] recognizerArr = this.recognizerRunnerView.getRecognizerBundle().m();
        int length = recognizerArr.length;
        for (int i = 0; i < length; i++) {
            Entity entity = recognizerArr[i];
            if (entity instanceof SuccessFrameGrabberRecognizer) {
                entity = ((SuccessFrameGrabberRecognizer) entity).n();
            }
            BlinkCardProcessingStatus blinkCardProcessingStatus;
            if (entity instanceof BlinkCardRecognizer) {
                blinkCardProcessingStatus = ((BlinkCardRecognizer) entity).d().t();
                this.resultCollector.addProcessingStatus(blinkCardProcessingStatus.ordinal());
            } else {
                // Recognizers that are not BlinkCardRecognizer pass a null processing status to
                // the overlay.
                blinkCardProcessingStatus = null;
            }
            Recognizer.Result result = (Recognizer.Result) entity.d();
            this.resultCollector.addResultState(result.h());
            this.reticleOverlay.onProcessingStatus(blinkCardProcessingStatus);
        }
    }

    /**
     * Start clears the overlay, overlay updates go to overlayManager, failed detections go to
     * handleRecognitionEvent, and side capture goes to sideCaptureListener.
     */
    public final MetadataCallbacks createMetadataCallbacks() {
        MetadataCallbacks metadataCallbacks = new MetadataCallbacks();
        metadataCallbacks.setOnStartListener(() -> clearOverlay());
        metadataCallbacks.setOverlayListener(this.overlayManager::update);
        metadataCallbacks.setDetectionFailedListener(recognitionResultEvent -> handleRecognitionEvent(recognitionResultEvent));
        metadataCallbacks.setSideCaptureListener(this.sideCaptureListener);
        metadataCallbacks.setOptions(this.scanSettings.getMetadataOptions());
        return metadataCallbacks;
    }

    @Override
    public void onScanningDone(RecognitionSuccessType recognitionSuccessType) {
        // An UNSUCCESSFUL update changes nothing, so scanning and its timers carry on.
        if (recognitionSuccessType == RecognitionSuccessType.UNSUCCESSFUL) {
            return;
        }
        cancelTimeout();
        this.scanFeedback.onSuccess();
        // With high-resolution capture on, delivery waits until W's callback brings the final
        // frame.
        if (this.scanSettings.isHighResFrameCaptureEnabled()) {
            this.recognizerRunnerView.W(highResImageWrapper -> onFinalImageCaptured(highResImageWrapper));
        } else {
            scheduleResultDelivery(this.bundleProvider.getSuccessType());
        }
    }

    public final void showDelayedAction() {
        this.reticleOverlay.showDelayedAction(view -> onDelayedActionClicked(view));
    }

    @Override
    public void attach(ScanHostActivity scanHostActivity) {
        super.attach(scanHostActivity);
        this.recognizerRunnerView.setRecognizerBundle(this.bundleProvider.getBundle(this.documentSide));
        this.recognizerRunnerView.setHighResFrameCaptureEnabled(this.scanSettings.isHighResFrameCaptureEnabled());
        this.scanSettings.getViewConfigurator().configure(this.recognizerRunnerView);
        MetadataCallbacks callbacks = this.metadataCallbacks = createMetadataCallbacks();
        this.recognizerRunnerView.setMetadataCallbacks(callbacks);
        View viewC = this.overlayManager.createView(this.recognizerRunnerView, this.metadataCallbacks);
        if (viewC != null) {
            this.recognizerRunnerView.H(viewC, false);
        }
        // isInMultiWindowMode exists from API 24; the value is taken once here, so the orientation
        // rule keeps the mode as it was at attach.
        boolean isMultiWindow = Build.VERSION.SDK_INT >= 24 && scanHostActivity.getActivity().isInMultiWindowMode();
        this.recognizerRunnerView.setMetadataCallbacks(this.metadataCallbacks);
        this.recognizerRunnerView.setOrientationAllowedListener(orientation -> isOrientationAllowed(isMultiWindow, orientation));
        ViewGroup layout = this.reticleOverlay.createLayout(this.scanHost.getActivity(), this.recognizerRunnerView);
        // The card UI overlay is left out in RECOGNITION debug mode.
        if (this.bundleProvider.getDebugMode() != RecognizerBundle.RecognitionDebugMode.RECOGNITION) {
            new CardUiOverlay().install(this.scanHost.getActivity(), layout, this.metadataCallbacks);
        }
        (this.statusView = this.reticleOverlay.createStatusView(this.recognizerRunnerView)).setListener(new ScanStateListener(this));
        // Starts the first side's prompt countdown once the views are in place.
        scheduleDelayedAction();
    }

    @Override
    public final boolean isFirstSide() {
        return this.documentSide == DocumentSide.FIRST_SIDE;
    }

    @Override
    public final int getMaxAttempts() {
        return this.scanSettings.getMaxAttempts();
    }

    /**
     * Clears the prompt and the second-side timer; the base class's timeout is not touched here.
     */
    @Override
    public final void stopCallbacks() {
        this.reticleOverlay.hideDelayedAction();
        this.delayHandler.removeCallbacksAndMessages(null);
        this.handler.removeCallbacks(this.secondSideTimeoutRunnable);
    }

    @Override
    public final void onOrientationChanged() {
        // Both overlays follow the host orientation, and the status view is made inactive.
        int hostScreenOrientation = this.recognizerRunnerView.getHostScreenOrientation();
        this.overlayManager.setOrientation(hostScreenOrientation);
        this.reticleOverlay.setOrientation(hostScreenOrientation);
        this.statusView.setActive(false);
    }

    /**
     * Resets the provider and, when on the second side, returns to the first side with its bundle;
     * either way the first side starts without delay and the prompt countdown restarts.
     */
    @Override
    public final void restartScanning() {
        this.bundleProvider.reset();
        this.highResImagesBundle.b();
        this.overlayManager.clear();
        if (this.documentSide == DocumentSide.SECOND_SIDE) {
            this.documentSide = DocumentSide.FIRST_SIDE;
            this.highResImagesBundle.j();
            this.overlayManager.clear();
            this.recognizerRunnerView.w0(this.bundleProvider.getBundle(this.documentSide));
            startCurrentSide(0L);
        } else {
            startCurrentSide(0L);
        }
        scheduleDelayedAction();
    }

    @Override
    public final void release() {
        this.delayHandler.removeCallbacksAndMessages(null);
        this.reticleOverlay.release();
    }

    @Override
    public final void clearCache() {
        this.bundleProvider.release();
        this.highResImagesBundle.g();
    }

    @Override
    public final int getScanMode() {
        return this.scanSettings.getScanMode();
    }

    @Override
    public void cancelTimeout() {
        super.cancelTimeout();
        this.handler.removeCallbacks(this.secondSideTimeoutRunnable);
    }

    /**
     * After the base timeout, the second-side timer is added only when the view exists, its X() is
     * false, the second side is active and the setting is nonzero.
     */
    @Override
    public void scheduleTimeout() {
        super.scheduleTimeout();
        RecognizerRunnerView recognizerRunnerView = this.recognizerRunnerView;
        if (recognizerRunnerView == null || recognizerRunnerView.X() || this.documentSide != DocumentSide.SECOND_SIDE || this.scanSettings.getSecondSideTimeoutMs() == 0L) {
            return;
        }
        this.handler.postDelayed(this.secondSideTimeoutRunnable, this.scanSettings.getSecondSideTimeoutMs());
    }
}
