/*
 * Builds and drives the scanning overlay that sits on top of a RecognizerRunnerView: createView
 * inflates the layout, wires the reticle, instruction, button, snackbar and onboarding views, and
 * must run before any other instance method that touches views or resources. Detection and
 * processing callbacks are mapped to BlinkCardReticleUiState values. requestState filters them by
 * minimum display time and priority, and updateState commits them. Every commit records
 * stateStartTime and posts applyState to the main-thread handler, which sets visibility, reticle
 * type, instruction text and card animation. onCardFlip chains delayed commits on the same
 * handler, and stopAnimations discards them all.
 */
package com.microblink.blinkcard.fragment.overlay.blinkcard.reticleui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.microblink.blinkcard.entities.recognizers.blinkcard.BlinkCardProcessingStatus;
import com.microblink.blinkcard.fragment.overlay.reticle.InnerReticleView;
import com.microblink.blinkcard.fragment.overlay.reticle.ProgressView;
import com.microblink.blinkcard.fragment.overlay.reticle.ReticleView;
import com.microblink.blinkcard.fragment.overlay.reticle.StatusMessageMode;
import com.microblink.blinkcard.library.R;
import com.microblink.blinkcard.recognition.Right;
import com.microblink.blinkcard.recognition.RightsManager;
import com.microblink.blinkcard.view.recognition.DetectionStatus;
import com.microblink.blinkcard.view.recognition.RecognizerRunnerView;

import unnamed.CardAnimator;
import unnamed.DialogConfig;
import unnamed.InsetsHelper;
import unnamed.InstructionsSwitcher;
import unnamed.InsetValues;
import unnamed.ReticleLayouts;
import unnamed.ReticleOverlay;
import unnamed.ReticleResources;
import unnamed.TorchHandler;
import unnamed.OnboardingController;
import unnamed.OnboardingHelper;
import unnamed.WindowInsetsState;
import unnamed.SnackbarController;

/**
 * Reticle overlay UI for BlinkCard scanning: shows the reticle, status instructions,
 * the card flip animation, onboarding help, snackbars and the manual entry button.
 */
public class BlinkCardReticleUi implements ReticleOverlay {
    /**
     * Extra delay, after the empty AFTER_CARD_FLIP commit, before the second-side instructions
     * replace the cleared text.
     */
    private static final long MS_SHOW_AFTER_CARD_FLIP = 350;

    /**
     * Main-looper handler that carries every applyState, delayed state step and
     * restoreManualEntry; stopAnimations clears everything queued on it.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * May be null from the constructor; createView then replaces it with defaults, so methods
     * reading strings depend on createView having run.
     */
    public BlinkCardReticleOverlayStrings strings ;

    public ReticleView reticleView;
    public InstructionsSwitcher instructionsSwitcher;
    public ProgressView progressView;
    public InnerReticleView innerReticleView;
    public ImageView torchButton;
    public ImageView cardAnimationView;
    public TextView manualEntryView;

    public Activity activity;

    public ReticleResources reticleResources;
    public SnackbarController snackbar;
    public final OnboardingHelper onboardingHelper;
    public final boolean showDefaultButtons;
    public final boolean showTutorial;
    public final boolean showHelp;
    public final boolean showSnackbars;
    public final int theme;
    /**
     * Updated synchronously by updateState, before the posted applyState runs, so requestState
     * always compares against the latest committed state.
     */
    public BlinkCardReticleUiState state = BlinkCardReticleUiState.SENSING;
    /**
     * Millisecond timestamp of the last commit, or of the last request for the same state,
     * compared against state.minDurationMs in requestState.
     */
    public long stateStartTime = 0;
    /**
     * Chooses second-side over first-side instructions in onDetectionStatus; set by onCardFlip and
     * cleared by resetToSensing.
     */
    public boolean cardFlipped = false;
    /**
     * Starts as DEFAULT so the first applyState has something to cancel; afterwards holds the
     * animator of the last applied state.
     */
    public CardAnimator cardAnimator = CardAnimator.DEFAULT;
    public boolean manualEntryEnabled = false;
    /**
     * Holds the wrapped listener built in enableManualEntry, so restoreManualEntry can reattach it
     * to a newly inflated button.
     */
    public View.OnClickListener manualEntryListener = null;

    public BlinkCardReticleUi(
            boolean showDefaultButtons,
            boolean showSnackbars,
            boolean showTutorial,
            boolean showHelp,
            BlinkCardReticleOverlayStrings strings,
            int theme) {
        this.showDefaultButtons = showDefaultButtons;
        this.showSnackbars = showSnackbars;
        this.showTutorial = showTutorial;
        this.showHelp = showHelp;
        this.strings = strings;
        this.theme = theme;

        // The helper exists only when tutorial or help is requested; otherwise
        // getOnboardingController returns null and help wiring and clearOverlays skip it.
        if (showTutorial || showHelp) {
            onboardingHelper = new OnboardingHelper(showTutorial, showHelp);
        } else {
            onboardingHelper = null;
        }

    }
    public static void applyTopBarInsets(ViewGroup container) {
        // The top bar is optional in the layout, so the listener is attached only when the view is
        // found.
        if (container.findViewById(R.id.topBarFull) != null) {
            InsetsHelper.setOnApplyInsetsListener(container.findViewById(R.id.topBarFull), (v, insets) -> applyTopInsets(v, insets));
        }
    }

    /**
     * Copies the top, left and right system-bar and display-cutout insets into the view's margins
     * and reports the insets as consumed.
     */
    public static WindowInsetsState applyTopInsets(View v, WindowInsetsState insets) {
        InsetValues systemInsets = insets.getInsets(WindowInsetsState.Types
                .systemBars() | WindowInsetsState.Types.displayCutout());
        MarginLayoutParams mlp = (MarginLayoutParams)v.getLayoutParams();
        mlp.topMargin = systemInsets.top;
        mlp.leftMargin = systemInsets.left;
        mlp.rightMargin = systemInsets.right;
        v.setLayoutParams(mlp);

        return WindowInsetsState.CONSUMED;
    }

    /**
     * Mirror of applyTopInsets for bottom-anchored views: bottom, left and right margins take the
     * inset values, and the top margin is left unchanged.
     */
    public static WindowInsetsState applyBottomInsets(View v, WindowInsetsState insets) {
        InsetValues systemInsets = insets.getInsets(WindowInsetsState.Types
                .displayCutout() | WindowInsetsState.Types.systemBars());
        MarginLayoutParams mlp = (MarginLayoutParams)v.getLayoutParams();
        mlp.bottomMargin = systemInsets.bottom;
        mlp.rightMargin = systemInsets.right;
        mlp.leftMargin = systemInsets.left;
        v.setLayoutParams(mlp);

        return WindowInsetsState.CONSUMED;
    }

    /**
     * Each side margin is the inset plus the tooltip end-margin dimension; with a 24 px left inset
     * and a 16 px dimension the left margin becomes 40 px.
     */
    public static WindowInsetsState applyTooltipInsets(View anchor, View v, WindowInsetsState insets) {
        InsetValues systemInsets = insets.getInsets(WindowInsetsState.Types
                .displayCutout() | WindowInsetsState.Types.systemBars());
        MarginLayoutParams mlp = (MarginLayoutParams)v.getLayoutParams();
        mlp.rightMargin = systemInsets.right + (int) anchor.getContext().getResources().getDimension(R.dimen.mb_reticle_overlay_onboarding_tooltip_margin_end);
        mlp.leftMargin = systemInsets.left + (int) anchor.getContext().getResources().getDimension(R.dimen.mb_reticle_overlay_onboarding_tooltip_margin_end);
        v.setLayoutParams(mlp);

        return WindowInsetsState.CONSUMED;
    }

    public static void showPoweredByBadge(ViewGroup topBar) {
        ImageView poweredByView = topBar.findViewById(R.id.poweredByMicroblinkView);
        // The badge stays in its layout-defined visibility only when the library is licensed and
        // has the removal right; in every other case it is made visible.
        if (RightsManager.isLicensed() && RightsManager.hasRight(Right.ALLOW_REMOVE_PRODUCTION_OVERLAY)) {
            return;
        }
        poweredByView.setVisibility(View.VISIBLE);
    }

    public static void goBack(Activity activity, View view) {
        activity.onBackPressed();
    }

    /**
     * Reads reticleResources, so it may only run after createView has created them.
     */
    public final void styleInstructionText(TextView textView) {
        textView.setLineSpacing(4f, 1f);
        textView.setTextAppearance(textView.getContext(), reticleResources.instructionsTextAppearance);
    }

    public final void initSnackbar(ViewGroup container) {
        ViewSwitcher snackbarViewSwitcher =
            container.findViewById(R.id.snackbarViewSwitcher);
        snackbar = new SnackbarController(
            snackbarViewSwitcher,
            strings.snackbarMessage,
            reticleResources.snackbarStyle,
            this::styleSnackbarText
        );
    }

    @Override
    public void setSnackbarsVisible(boolean visible) {
        // With snackbars disabled this is a no-op; otherwise snackbar must already exist, which
        // initSnackbar ensures during createView.
        if (!showSnackbars) return;
        if (visible) {
            snackbar.show();
        } else {
            snackbar.hide();
        }
    }

    public void showManualEntry(){
        // The button starts shifted down by the bottom-margin dimension and slides up to its
        // resting position over 500 ms, overshooting slightly before settling.
        int marginBottomPixels = (int) activity.getResources().getDimension(R.dimen.mb_margin_bottom_manual_entry_btn);
        manualEntryView.setTranslationY(marginBottomPixels);

        manualEntryView.animate().setInterpolator(new OvershootInterpolator()).translationY(0).setDuration(500);
        manualEntryView.setVisibility(View.VISIBLE);
    }

    /**
     * The state field and timestamp change at once, while the view work is posted, so several
     * calls in a row each queue their own applyState in order.
     */
    public void updateState(@NonNull BlinkCardReticleUiState newState, @NonNull String msg) {
        stateStartTime = System.currentTimeMillis();
        BlinkCardReticleUiState oldState = state;
        state = newState;
        uiHandler.post(() -> applyState(oldState, newState, msg));
    }

    /**
     * A request for the current state only refreshes its timestamp, which keeps it alive without
     * re-showing the message. ERROR_DIALOG always passes, and SUCCESS can be left only through
     * updateState.
     */
    public void requestState(@NonNull BlinkCardReticleUiState newState, @NonNull String msg) {
        if (state == newState) {
            stateStartTime = System.currentTimeMillis();
            return;
        }

        if (newState != BlinkCardReticleUiState.ERROR_DIALOG) {
            if (state == BlinkCardReticleUiState.SUCCESS) {
                return;
            }
            // a detection error may be interrupted by PROCESSING without waiting
            if (newState != BlinkCardReticleUiState.SUCCESS
                    && (
                    !state.isDetectionError
                            || state == BlinkCardReticleUiState.DOCUMENT_NOT_IN_HAND
                            || newState != BlinkCardReticleUiState.PROCESSING)) {
                // Say the current state's minDurationMs is 1000 and it began 400 ms ago: a SENSING
                // request is dropped. From PROCESSING, DOCUMENT_NOT_IN_HAND and processing errors
                // still pass.
                if((state != BlinkCardReticleUiState.PROCESSING || newState != BlinkCardReticleUiState.DOCUMENT_NOT_IN_HAND) // will always allow DOCUMENT_NOT_IN_HAND from PROCESSING state
                        && (state != BlinkCardReticleUiState.PROCESSING || !newState.isProcessingError) // will always allow a processing error from PROCESSING state
                        && System.currentTimeMillis() - stateStartTime < state.minDurationMs) {
                    return;
                } // otherwise state will be updated
            }
        } // otherwise state will be updated

        updateState(newState, msg);
    }

    /**
     * When default buttons are hidden the field is set to null, and createTorchHandler later binds
     * that null field.
     */
    public final void initTorchButton(ViewGroup container) {torchButton = container.findViewById(R.id.defaultTorchButton);
        if (!showDefaultButtons) {
            torchButton.setVisibility(View.GONE);
            torchButton = null;
        } else {
            torchButton.setVisibility(View.VISIBLE);
        }
    }

    public final void initInstructions(ViewGroup container) {
        TextSwitcher instructionsView = container.findViewById(R.id.instructionsView);
        instructionsView.setBackground(reticleResources.instructionsBackground);
        instructionsSwitcher = new InstructionsSwitcher(
            instructionsView,
            this::styleInstructionText
        );
        // Created disabled; the switcher's enabled state is not changed anywhere in this class.
        instructionsSwitcher.setEnabled(false);
    }

    @Override
    public void enableManualEntry(View.OnClickListener listener){
        // A visible button means manual entry is already on, so the listener is not replaced.
        if (manualEntryView.getVisibility() == View.VISIBLE)
            return;

        manualEntryEnabled = true;
        showManualEntry();
        // Clicks are forwarded only while no snackbar is shown, so the snackbar cannot be bypassed
        // by tapping manual entry.
        View.OnClickListener clickListener = v -> onManualEntryClick(listener, v);

        manualEntryView.setOnClickListener(clickListener);
        manualEntryListener = clickListener;
    }

    public final void restoreManualEntry() {
        if (manualEntryEnabled) {
            manualEntryView.setOnClickListener(manualEntryListener);
            showManualEntry();
        }
    }

    @Override
    public void hideManualEntry() {
        this.manualEntryView.setVisibility(View.GONE);
        // Clearing the flag stops restoreManualEntry from showing the button again after the view
        // is recreated.
        manualEntryEnabled = false;
    }

    public final void onManualEntryClick(View.OnClickListener listener, View v) {
        if (!snackbar.isShown()) {
            listener.onClick(v);
        }
    }

    public final void onHelpClick(View view) {
        onboardingHelper.openHelp();
    }

    public final void initHelpButton(ViewGroup container) {
        // Both checks are needed because onHelpClick dereferences onboardingHelper without a null
        // check.
        if (!showHelp || onboardingHelper == null) return;

        ImageButton imageButton = container.findViewById(R.id.blinkcardHelpButton);
        imageButton.setImageDrawable(reticleResources.helpButtonDrawable);
        imageButton.setVisibility(View.VISIBLE);

        imageButton.setOnClickListener(this::onHelpClick);

        InsetsHelper.setOnApplyInsetsListener(imageButton, (v, insets) -> applyBottomInsets(v, insets));


        // The tooltip is optional in the layout; its margins are derived from the container's
        // resources and the current insets.
        if (container.findViewById(R.id.onboardingTooltip) != null) {
            InsetsHelper.setOnApplyInsetsListener(container.findViewById(R.id.onboardingTooltip), (v, insets) -> applyTooltipInsets(container, v, insets));
        }

    }

    public final void initBackButton(ViewGroup container, Activity activity) {
        ImageView imageButton = container.findViewById(R.id.defaultBackButton);
        // Only the visibility is changed here, so when default buttons are hidden no click
        // listener is attached.
        if (!showDefaultButtons) {
            imageButton.setVisibility(View.GONE);
            return;
        }
        imageButton.setImageDrawable(reticleResources.backButtonDrawable);
        imageButton.setVisibility(View.VISIBLE);

        imageButton.setOnClickListener(v -> goBack(activity, v));
    }

    public final void styleSnackbarText(TextView textView) {
        textView.setLineSpacing(4f, 1f);
        textView.setTextAppearance(textView.getContext(), reticleResources.snackbarTextAppearance);
    }

    /**
     * Runs on the main thread. Visibility, message mode and animator come from the state field as
     * it is when the task runs, while the reticle type comes from newState.
     */
    public final void applyState(@NonNull final BlinkCardReticleUiState oldState, @NonNull final BlinkCardReticleUiState newState, String msg) {
        // Stops the previous state's animation before the new state's animator starts on the same
        // cardAnimationView.
        this.cardAnimator.cancel();
        if (state.shouldShowProgress) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
        if (state.shouldShowInnerReticle) {
            innerReticleView.setVisibility(View.VISIBLE);
        } else {
            innerReticleView.setVisibility(View.GONE);
        }

        reticleView.setType(newState.reticleType);

        // When leaving a detection error, the mode is first mapped through withoutDelay(); each
        // switch then shows the text immediately or delayed, or leaves the text unchanged.
        if (oldState.isDetectionError) {
            final StatusMessageMode messageMode = state.statusMessageMode.withoutDelay();
            switch (messageMode) {
                case IMMEDIATE:
                    instructionsSwitcher.showImmediately(msg);
                    break;
                case DELAYED:
                    instructionsSwitcher.showDelayed(msg);
                    break;
                default:
                    break;
            }
        } else {
            switch (state.statusMessageMode) {
                case IMMEDIATE:
                    instructionsSwitcher.showImmediately(msg);
                    break;
                case DELAYED:
                    instructionsSwitcher.showDelayed(msg);
                    break;
                default:
                    break;
            }
        }

        cardAnimator = state.cardAnimator;
        cardAnimator.start(cardAnimationView, reticleResources);
        // Inner reticle and progress animations run only for states that show those views, so
        // hidden views do not keep animating.
        innerReticleView.setAnimationEnabled(state.shouldShowInnerReticle);
        progressView.setAnimationEnabled(state.shouldShowProgress);
    }

    public final void updateStateNow(@NonNull BlinkCardReticleUiState newState, @NonNull String msg) {
        updateState(newState, msg);
    }

    public final void updateStateDelayed(@NonNull BlinkCardReticleUiState newState, @NonNull String msg, long delay) {
        // The delayed task calls updateState when it fires, so stateStartTime reflects that moment
        // rather than the scheduling time.
        uiHandler.postDelayed(() -> updateStateNow(newState, msg), delay);
    }

    @Override
    public void stopAnimations() {
        reticleView.clearAnimation();
        innerReticleView.setAnimationEnabled(false);
        progressView.setAnimationEnabled(false);
        // Clearing all callbacks also drops pending applyState tasks, onCardFlip steps and the
        // posted restoreManualEntry.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void resetToSensing() {
        cardFlipped = false;
        // Goes through updateState, not requestState, so the reset takes effect even from SUCCESS
        // or before a minimum duration has elapsed.
        updateState(BlinkCardReticleUiState.SENSING, strings.firstSideInstructions);
    }

    @Override
    public OnboardingController getOnboardingController() {
        return onboardingHelper;
    }

    @Override
    public void showErrorDialog() {
        // Without this guard a repeated call would post another applyState and restart the state's
        // timestamp.
        if (state != BlinkCardReticleUiState.ERROR_DIALOG) {
            updateState(BlinkCardReticleUiState.ERROR_DIALOG, "");
        }
    }

    @Override
    public void onCardFlip() {
        cardFlipped = true;
        // The flag is still set, but a flip already on screen is not restarted.
        if (state == BlinkCardReticleUiState.FLIP_CARD) return;

        updateState(BlinkCardReticleUiState.SUCCESS, "");
        // With SUCCESS 1000 ms and FLIP_CARD 2000 ms, say, steps fire at 0, 1000, 3000 and 3350
        // ms: success, flip prompt, cleared text, then second-side instructions.
        updateStateDelayed(BlinkCardReticleUiState.FLIP_CARD, strings.flipCardInstructions, BlinkCardReticleUiState.SUCCESS.minDurationMs);
        updateStateDelayed(BlinkCardReticleUiState.AFTER_CARD_FLIP, "", BlinkCardReticleUiState.FLIP_CARD.minDurationMs + BlinkCardReticleUiState.SUCCESS.minDurationMs);
        updateStateDelayed(
                BlinkCardReticleUiState.AFTER_CARD_FLIP,
                strings.secondSideInstructions,
                BlinkCardReticleUiState.FLIP_CARD.minDurationMs + BlinkCardReticleUiState.SUCCESS.minDurationMs + MS_SHOW_AFTER_CARD_FLIP);
    }

    @Override
    public void onProcessingStatus(BlinkCardProcessingStatus processingStatus) {
        // Processing statuses commit directly through updateState, so they override the current
        // state regardless of its minimum duration; any other status is ignored.
        if (processingStatus == BlinkCardProcessingStatus.FieldIdentificationFailed) {
            updateState(BlinkCardReticleUiState.DOCUMENT_NOT_FULLY_VISIBLE, strings.notFullyVisibleMessage);
        } else if (processingStatus == BlinkCardProcessingStatus.ScanningWrongSide) {
            updateState(BlinkCardReticleUiState.SCANNING_WRONG_SIDE, strings.wrongSideMessage);
        }
    }

    @Override
    public long showSuccess() {
        // Returns how long the caller should let the success state show; 0 if it is already
        // showing.
        if (state == BlinkCardReticleUiState.SUCCESS) {
            return 0;
        }
        updateState(BlinkCardReticleUiState.SUCCESS, "");
        return BlinkCardReticleUiState.SUCCESS.minDurationMs;
    }

    @Override
    public void clearOverlays(int cleared) {
        innerReticleView.clearBounds();
        progressView.clearBounds();
        if (onboardingHelper != null) {
            onboardingHelper.reset();
        }
    }

    @Override
    public ViewGroup createView(@NonNull Activity activity, @NonNull RecognizerRunnerView recognizerRunnerView) {
        this.activity = activity;
        // Default strings are built from the activity only when none were supplied.
        if (strings == null) {
            this.strings = BlinkCardReticleOverlayStrings.createDefault(activity);
        }

        // Resources must exist before the views and init helpers below, all of which read
        // drawables, styles or text appearances from them.
        reticleResources = new ReticleResources(activity, theme);

        ViewGroup container = (ViewGroup)activity.getLayoutInflater()
                .inflate(ReticleLayouts.reticleOverlay, recognizerRunnerView, false);

        reticleView = container.findViewById(R.id.reticleView);
        reticleView.setDrawables(reticleResources.reticleDrawable, reticleResources.reticleSuccessDrawable, reticleResources.reticleErrorDrawable);

        progressView = container.findViewById(R.id.progressView);
        progressView.setup(reticleResources.reticleStyle);

        cardAnimationView = container.findViewById(R.id.cardAnimationView);

        innerReticleView = container.findViewById(R.id.innerReticleView);
        innerReticleView.setup(reticleResources.reticleStyle);

        showPoweredByBadge(container);
        initInstructions(container);
        initBackButton(container, activity);
        initTorchButton(container);
        initHelpButton(container);
        // initSnackbar needs both strings and reticleResources, which are set above.
        initSnackbar(container);

        applyTopBarInsets(container);

        if ((showHelp || showTutorial) && onboardingHelper != null) {
            onboardingHelper.setup(container,
                    (AppCompatActivity) activity,
                    reticleResources,
                    strings);
        }

        manualEntryView = container.findViewById(R.id.manual_entry);
        manualEntryView.setText(strings.manualEntryText);
        // Posted to the handler so a manual entry button that was enabled earlier reappears, with
        // its stored listener, after this view is built.
        uiHandler.post(this::restoreManualEntry);

        // The container is inflated without attaching and added here through the runner view's
        // overlay API.
        recognizerRunnerView.addOverlayView(container, false);

        return container;
    }

    @Override
    public DialogConfig getDialogConfig() {
        // Reads strings, which may still be null if this is called before createView.
        return new DialogConfig(
                strings.dialogTitle,
                strings.dialogMessage,
                strings.dialogButtonText
        );
    }

    @Override
    public void onDetectionStatus(DetectionStatus detectionStatus) {
        // Instructions default to the side being scanned and are replaced only for states that
        // carry their own message.
        String instructions = cardFlipped ? strings.secondSideInstructions : strings.firstSideInstructions;
        BlinkCardReticleUiState newState = BlinkCardReticleUiState.SENSING;
        switch (detectionStatus) {
            case SUCCESS:
            case FALLBACK_SUCCESS:
                newState = BlinkCardReticleUiState.PROCESSING;
                break;
            case CAMERA_TOO_FAR:
                newState = BlinkCardReticleUiState.CAMERA_TOO_HIGH;
                instructions = strings.cameraTooHighMessage;
                break;
            case DOCUMENT_PARTIALLY_VISIBLE:
            // A partially visible document is reported with the same state and message as being
            // too close to the camera.
            case CAMERA_TOO_CLOSE:
                newState = BlinkCardReticleUiState.CAMERA_TOO_CLOSE;
                instructions = strings.cameraTooCloseMessage;
                break;
            case DOCUMENT_TOO_CLOSE_TO_CAMERA_EDGE:
                newState = BlinkCardReticleUiState.DOCUMENT_TOO_CLOSE_TO_EDGE;
                instructions = strings.tooCloseToEdgeMessage;
                break;
            default:
                newState = BlinkCardReticleUiState.SENSING;
        }

        Pair<BlinkCardReticleUiState, String> processedState =
                new Pair<>(newState, instructions);
        // Unlike processing statuses, detection results pass through requestState, so they respect
        // minimum durations and the SUCCESS lock.
        requestState(processedState.first, processedState.second);
    }

    @NonNull
    @Override
    public TorchHandler createTorchHandler(RecognizerRunnerView recognizerRunnerView) {
        // Uses torchButton and reticleResources, so it must run after createView.
        TorchHandler torchHandler = new TorchHandler();
        torchHandler.bind(
                torchButton,
                recognizerRunnerView,
                reticleResources.torchOnDrawable,
                reticleResources.torchOffDrawable
        );

        return torchHandler;
    }

}
