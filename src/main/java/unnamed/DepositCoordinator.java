package unnamed;

/**
 * The deposit screens of the tablet screen.
 */
public final class DepositCoordinator {
    private DepositCoordinator() {
    }

    /** The screen that shows the deposit screens in its deposit container. */
    public interface Host {
        void onConfirmDepositBack();
    }
}
