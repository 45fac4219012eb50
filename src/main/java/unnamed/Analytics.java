package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's analytics entry point: records each event with its properties, in order, and logs it.
 */
public final class Analytics {

    /** One recorded event. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> properties;

        Event(String name, Map<String, ?> properties) {
            this.name = name;
            this.properties = properties == null
                    ? Collections.<String, Object>emptyMap()
                    : Collections.unmodifiableMap(new LinkedHashMap<String, Object>(properties));
        }
    }

    private static final Analytics INSTANCE = new Analytics();

    private final List<Event> events = new ArrayList<>();

    private Analytics() {
    }

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public static Analytics get() {
        return INSTANCE;
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    /** Forgets the recorded events (on sign-out). */
    public synchronized void reset() {
        events.clear();
    }

    public void track(String name, Map<String, ?> properties) {
        synchronized (this) {
            events.add(new Event(name, properties));
        }
        Logger.info("Analytics event %s %s", name, properties);
    }

    public void trackEvent(String name) {
        track(name, null);
    }

    public void logEvent(String name) {
        track(name, null);
    }

    public void logEventWithProperties(String name, Map<String, ?> properties) {
        track(name, properties);
    }

    public void logDeposit(BigDecimal amount) {
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("Amount", amount);
        track("Deposit", properties);
    }

    public void trackEvent(String name, Map<String, ?> properties) {
        track(name, properties);
    }

    public void trackAction(String action) {
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("Action", action);
        track("Action", properties);
    }

    public void trackScreen(String screen) {
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("Screen", screen);
        track("Screen", properties);
    }

    public void trackScreen(android.app.Activity activity) {
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("Screen", activity.getClass().getSimpleName());
        track("Screen", properties);
    }

    public void setTheme(String theme) {
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("Theme", theme);
        track("Theme", properties);
    }

    public void trackDrawingAdded(String drawingType, String instrumentName) {
        trackDrawing("Drawing Added", drawingType, instrumentName);
    }

    public void trackDrawingShared(String drawingType, String instrumentName) {
        trackDrawing("Drawing Shared", drawingType, instrumentName);
    }

    private void trackDrawing(String name, String drawingType, String instrumentName) {
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("Drawing Type", drawingType);
        properties.put("Instrument", instrumentName);
        track(name, properties);
    }

    public void trackNewsSources(org.json.JSONArray sources) {
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("Sources", sources.toString());
        track("News Sources", properties);
    }

    public void setUserProperties(org.json.JSONObject userProperties) {
        Map<String, Object> properties = new LinkedHashMap<>();
        java.util.Iterator<String> keys = userProperties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            properties.put(key, userProperties.opt(key));
        }
        track("User Properties", properties);
    }

    public void trackOrderResult(com.solnofen.fxtrade.sdk.Instrument instrument, com.solnofen.fxtrade.sdk.FxAccount account,
            com.solnofen.fxtrade.sdk.Order order, boolean success, String source, boolean chartTrading) {
        trackResult("Order Cancelled", instrument, account, success, source, chartTrading);
    }

    public void trackTradeResult(com.solnofen.fxtrade.sdk.Instrument instrument, com.solnofen.fxtrade.sdk.FxAccount account,
            com.solnofen.fxtrade.sdk.Trade trade, boolean success, String source, boolean chartTrading) {
        trackResult("Trade Closed", instrument, account, success, source, chartTrading);
    }

    private void trackResult(String name, com.solnofen.fxtrade.sdk.Instrument instrument, com.solnofen.fxtrade.sdk.FxAccount account,
            boolean success, String source, boolean chartTrading) {
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("Instrument", instrument == null ? null : instrument.getName());
        properties.put("Account Number", account.accountId());
        properties.put("Success", success);
        properties.put("Source", source);
        properties.put("Chart Trading", chartTrading);
        track(name, properties);
    }

    public void logAction(String action) {
        trackAction(action);
    }

    public void trackEconomicCalendarOpened() {
        trackEvent("Economic Calendar Opened");
    }

    public void trackHelpOpened() {
        trackEvent("Help Opened");
    }

    public void trackPriceAlertsOpened() {
        trackEvent("Price Alerts Opened");
    }

    public void trackRiskDisclaimerShown() {
        trackEvent("Risk Disclaimer Shown");
    }

    public void trackTechAnalysisOpened() {
        trackEvent("Technical Analysis Opened");
    }
}
