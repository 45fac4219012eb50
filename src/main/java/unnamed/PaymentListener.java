package unnamed;

/**
 * Funding launched from a screen that listens to the funding dialogs.
 */
public interface PaymentListener {
    void onFundingLaunched(DialogListener listener);
}
