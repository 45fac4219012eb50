/*
 * Keeps an in-memory, ordered list of recorded events in one shared instance and writes each event
 * to the log. The public tracking methods build insertion-ordered property maps and pass them to
 * track. track appends an immutable Event under the instance lock and logs after releasing it.
 * getEvents hands out a copy and reset empties the list. The volatile source tab is read by
 * trackScreenView and trackOrderPlaced.
 */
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

        /**
         * Copies the caller's map into a read-only LinkedHashMap, so the event keeps the caller's
         * key order and later changes to that map do not reach it. A null map becomes an empty
         * one, as with trackEvent("Help Opened"). The copy is shallow, so values such as lists
         * stay shared.
         */
        Event(String name, Map<String, ?> properties) {
            this.name = name;
            this.properties = properties == null
                    ? Collections.<String, Object>emptyMap()
                    : Collections.unmodifiableMap(new LinkedHashMap<String, Object>(properties));
        }
    }

    /**
     * Built when the class loads; getInstance and get both return this one object, so every caller
     * appends to the same list.
     */
    private static final Analytics INSTANCE = new Analytics();

    /**
     * Touched only inside synchronized methods or synchronized(this), so appends, copies and
     * clears cannot interleave.
     */
    private final List<Event> events = new ArrayList<>();

    private Analytics() {
    }

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public static Analytics get() {
        return INSTANCE;
    }

    /** The tab the user trades from (analytics "Source Tab"), set by the screen in front. */
    private volatile String sourceTab;

    public String getSourceTab() {
        return sourceTab;
    }

    /**
     * The field is volatile, so a tab set on one thread is seen by tracking calls on another
     * without locking.
     */
    public void setSourceTab(String sourceTab) {
        this.sourceTab = sourceTab;
    }

    /** A view of the screen of the current source tab. */
    public void trackScreenView() {
        // Before any tab is set, this records a "Screen" event whose Screen is null.
        trackScreen(sourceTab);
    }

    /** An order placed from a ticket: what was sent, from where, and whether it succeeded. */
    public void trackOrderPlaced(com.solnofen.fxtrade.sdk.Instrument.Type instrumentType, com.solnofen.fxtrade.sdk.FxAccount account,
            String orderType, String category, String source, boolean oneTap, String action, String symbol, double units,
            String direction, BigDecimal takeProfit, String result, BigDecimal trailingStop, Map<String, String> dimensions) {
        Map<String, Object> properties = new LinkedHashMap<>();
        // A null type is recorded as null, but account is dereferenced unconditionally, so it must
        // not be null.
        properties.put("Instrument Type", instrumentType == null ? null : instrumentType.name());
        properties.put("Account Number", account.accountId());
        properties.put("Order Type", orderType);
        properties.put("Category", category);
        properties.put("Source", source);
        properties.put("One Tap", oneTap);
        properties.put("Action", action);
        properties.put("Instrument", symbol);
        properties.put("Units", units);
        properties.put("Direction", direction);
        // toPlainString keeps the value out of exponent form: a take profit of 1E+3 is recorded as
        // "1000".
        properties.put("Take Profit", takeProfit == null ? null : takeProfit.toPlainString());
        properties.put("Result", result);
        properties.put("Trailing Stop", trailingStop == null ? null : trailingStop.toPlainString());
        properties.put("Source Tab", sourceTab);
        // Dimensions go in last, so one whose key is already used, such as "Source", replaces the
        // value above while keeping that key's first position.
        if (dimensions != null) {
            properties.putAll(dimensions);
        }
        track("Order Placed", properties);
    }

    public synchronized List<Event> getEvents() {
        // The copy is taken under the lock, so callers can iterate it while other threads keep
        // tracking.
        return new ArrayList<>(events);
    }

    /** Forgets the recorded events (on sign-out). */
    public synchronized void reset() {
        events.clear();
    }

    public void track(String name, Map<String, ?> properties) {
        // Only the append is locked and logging happens after release, so two threads can log in
        // the opposite order to the one the list records.
        synchronized (this) {
            events.add(new Event(name, properties));
        }
        // Logs the caller's map, not the Event's copy; a null map prints as null.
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
        // The amount stays a BigDecimal object, unlike the take profit and trailing stop, which
        // are stored as plain strings.
        properties.put("Amount", amount);
        track("Deposit", properties);
    }

    public void trackEvent(String name, Map<String, ?> properties) {
        track(name, properties);
    }

    /** After a React Native screen created an account: the app found it and switched to it. */
    public void logNavigationSuccess() {
        trackEvent("Navigation Success");
    }

    /** After a React Native screen created an account: the app did not find it. */
    public void logNavigationFailure() {
        trackEvent("Navigation Failure");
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
        // Takes the runtime class's simple name, so an activity class named MainActivity records
        // "MainActivity".
        properties.put("Screen", activity.getClass().getSimpleName());
        track("Screen", properties);
    }

    /** Whether the chart drawer is open, as a property of the following events. */
    public void setChartOpen(boolean open) {
        // The flag is recorded as its own "Chart Open" event.
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("Chart Open", open);
        track("Chart Open", properties);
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
        // The array is flattened to its JSON text, for instance ["a","b"].
        properties.put("Sources", sources.toString());
        track("News Sources", properties);
    }

    public void setUserProperties(org.json.JSONObject userProperties) {
        Map<String, Object> properties = new LinkedHashMap<>();
        // Copies each top-level key with opt, which returns the stored value as is: nested objects
        // stay JSONObject and a JSON null stays JSONObject.NULL.
        java.util.Iterator<String> keys = userProperties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            properties.put(key, userProperties.opt(key));
        }
        track("User Properties", properties);
    }

    public void trackOrderResult(com.solnofen.fxtrade.sdk.Instrument instrument, com.solnofen.fxtrade.sdk.FxAccount account,
            com.solnofen.fxtrade.sdk.Order order, boolean success, String source, boolean chartTrading) {
        // Recorded as "Order Cancelled" through trackResult, with the same properties a trade
        // close gets.
        trackResult("Order Cancelled", instrument, account, success, source, chartTrading);
    }

    public void trackTradeResult(com.solnofen.fxtrade.sdk.Instrument instrument, com.solnofen.fxtrade.sdk.FxAccount account,
            com.solnofen.fxtrade.sdk.Trade trade, boolean success, String source, boolean chartTrading) {
        trackResult("Trade Closed", instrument, account, success, source, chartTrading);
    }

    private void trackResult(String name, com.solnofen.fxtrade.sdk.Instrument instrument, com.solnofen.fxtrade.sdk.FxAccount account,
            boolean success, String source, boolean chartTrading) {
        Map<String, Object> properties = new LinkedHashMap<>();
        // instrument may be null and is then recorded as null; account must not be null.
        properties.put("Instrument", instrument == null ? null : instrument.getName());
        properties.put("Account Number", account.accountId());
        properties.put("Success", success);
        properties.put("Source", source);
        properties.put("Chart Trading", chartTrading);
        track(name, properties);
    }

    public void logAction(String action) {
        // Records the same "Action" event as trackAction.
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

    /** A setting was switched on or off in the settings screen. */
    public void logSettingChanged(String setting, boolean enabled) {
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("Setting", setting);
        properties.put("Enabled", enabled);
        track("Setting Changed", properties);
    }

    public void logTradeDefaultsOpened() {
        trackEvent("Trade Defaults Opened");
    }

    /** The alert subscription list was opened. */
    public void trackAlertsScreen() {
        // Uses a fixed screen name, independent of the source tab that trackScreenView uses.
        trackScreen("Alerts");
    }

    /**
     * The alerts feed stayed in view: the newest alert's instrument, the instruments of the last
     * hour's alerts and those of the first five (the keys of "Tapped Alert").
     */
    public void trackAlertsView(String instrument, List<String> recentInstruments, List<String> firstFiveInstruments) {
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("Instrument", instrument);
        // Both lists go in by reference because the Event copy is shallow, so later changes to
        // them show in the recorded event.
        properties.put("Instruments", recentInstruments);
        properties.put("First Five Instruments", firstFiveInstruments);
        track("Viewed Alerts", properties);
    }

    public void trackRiskDisclaimerShown() {
        trackEvent("Risk Disclaimer Shown");
    }

    public void trackTechAnalysisOpened() {
        // The event name spells out "Technical Analysis".
        trackEvent("Technical Analysis Opened");
    }
}
