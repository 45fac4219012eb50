package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics event for a ticket whose units exceed what the account can trade.
 */
public class WarningEvent extends AnalyticsEvent {
    private final double units;
    private final Double unitsAvailable;

    public WarningEvent(double units, Double unitsAvailable) {
        super("units_warning");
        this.units = units;
        this.unitsAvailable = unitsAvailable;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("units", units);
        params.put("units_available", unitsAvailable);
        return params;
    }
}
