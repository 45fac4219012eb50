package unnamed;

/**
 * Told when a price signal arrives (MainApplication.onPriceSignal).
 */
public interface ChartEventListener {
    void onPriceSignal();
}
