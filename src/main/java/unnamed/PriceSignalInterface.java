package unnamed;

import com.solnofen.fxtrade.lib.graphs.DrawingObject;

/**
 * What the chart's price-signal views ask of the host.
 */
public interface PriceSignalInterface {
    boolean isLightTheme();

    void hideProgress();

    /** A price signal was posted for the drawing; the server's answer. */
    void onPriceSignalPosted(DrawingObject drawing, ApiResponse signal);

    /** The drawing's price signal on the instrument was cancelled. */
    void onPriceSignalCanceled(DrawingObject drawing, String instrument);
}
