package unnamed;

/**
 * The fill of a market order sent through SolnofenApi.openTrade: the bid and ask it filled
 * against, the units, the new trade's id, the fill time and the server's status.
 */
public final class MarketOrderFill {
    private final double bid;
    private final double ask;
    private final double units;
    private final long tradeId;
    private final long timestamp;
    private final String status;

    public MarketOrderFill(double bid, double ask, double units, long tradeId, long timestamp, String status) {
        this.bid = bid;
        this.ask = ask;
        this.units = units;
        this.tradeId = tradeId;
        this.timestamp = timestamp;
        this.status = status;
    }

    public double getBid() {
        return bid;
    }

    public double getAsk() {
        return ask;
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
