package unnamed;

import java.math.BigDecimal;

/**
 * A signal drawn on a chart: its first level, the label shown for it and when it expires.
 */
public interface ChartSignal extends ApiResponse {
    BigDecimal getFirstLevel();

    String getDisplayLabel();

    long getExpiryTime();
}
