package unnamed;

/**
 * Controls the onboarding help of the scan overlay.
 */
public interface OnboardingController {
    void openHelp();

    void reset();
}
