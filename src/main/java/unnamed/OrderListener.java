package unnamed;

/**
 * What follows a submitted order or trade: its dialog closed, and the review prompt it may start
 * (rate the app, no thanks, not now).
 */
public interface OrderListener {
    void onSubmittedDialogClosed(String tag);

    void onRateAppSelected();

    void onNoThanksSelected();

    void onReviewDismissed();
}
