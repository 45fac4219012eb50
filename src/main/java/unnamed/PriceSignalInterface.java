package unnamed;

/**
 * What the chart's price-signal views ask of the host.
 */
public interface PriceSignalInterface {
    boolean isLightTheme();

    void hideProgress();
}
