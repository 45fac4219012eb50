/*
 * Shows or hides the scan overlay's onboarding tooltip and opens a help dialog built from the
 * overlay strings. setup must run first: it stores the activity and strings that openHelp needs
 * and finds the tooltip. Before setup, openHelp and reset do nothing.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.microblink.blinkcard.fragment.overlay.blinkcard.reticleui.BlinkCardReticleOverlayStrings;
import com.microblink.blinkcard.library.R;

/**
 * Onboarding of the scan overlay: the tooltip shown on first use (tutorial) and the help
 * dialog opened from the help button.
 */
public class OnboardingHelper implements OnboardingController {
    public final boolean showTutorial;
    public final boolean showHelp;
    public AppCompatActivity activity;
    public View tooltip;
    public BlinkCardReticleOverlayStrings strings;

    public OnboardingHelper(boolean showTutorial, boolean showHelp) {
        this.showTutorial = showTutorial;
        this.showHelp = showHelp;
    }

    public void setup(ViewGroup container, AppCompatActivity activity, ReticleResources resources,
                      BlinkCardReticleOverlayStrings strings) {
        this.activity = activity;
        this.strings = strings;
        tooltip = container.findViewById(R.id.onboardingTooltip);
        if (tooltip != null) {
            // The tooltip is visible only when the tutorial flag was given at construction. A
            // layout without the tooltip view is skipped.
            tooltip.setVisibility(showTutorial ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void openHelp() {
        if (activity == null || !showHelp) {
            return;
        }
        // The first-side and second-side instructions go on separate lines. strings is set by
        // setup together with activity.
        new AlertDialog.Builder(activity)
            .setMessage(strings.firstSideInstructions + "\n" + strings.secondSideInstructions)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }

    @Override
    public void reset() {
        if (tooltip != null) {
            tooltip.setVisibility(View.GONE);
        }
    }
}
