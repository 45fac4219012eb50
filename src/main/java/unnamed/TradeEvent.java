package unnamed;

/**
 * Analytics events of the trade tickets.
 */
public class TradeEvent extends AnalyticsEvent {
    public static final TradeEvent TRADE_OPENED = new TradeEvent("trade_opened");

    public TradeEvent(String name) {
        super(name);
    }
}
