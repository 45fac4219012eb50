package unnamed;

/**
 * The deposit flow shown inside a screen's tab.
 */
public final class FundingFlow {
    private FundingFlow() {
    }

    /** The screen hosting the flow, told when the flow has finished. */
    public interface Listener {
        void onFundingCompleted();
    }
}
