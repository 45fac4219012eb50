package unnamed;

/**
 * What TradeFacade.placeMarketOrder reports: the price on the order's side (ask for BUY, bid for
 * SELL), units, trade id, time and status.
 */
public final class OpenTradeResult {
    private final double price;
    private final double units;
    private final long tradeId;
    private final long timestamp;
    private final String status;

    public OpenTradeResult(double price, double units, long tradeId, long timestamp, String status) {
        this.price = price;
        this.units = units;
        this.tradeId = tradeId;
        this.timestamp = timestamp;
        this.status = status;
    }

    public Double getPrice() {
        return price;
    }

    public double getUnits() {
        return units;
    }

    public long getTradeId() {
        return tradeId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getStatus() {
        return status;
    }
}
