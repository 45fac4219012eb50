/*
 * Holds an order ticket in final fields set once by the nine-argument constructor, which the
 * eight-argument form calls with a null transaction id. Attaching an id after execution goes
 * through withTransactionId, which builds a new request instead of changing this one. Several
 * getters alias one field: take profit answers as value and as price, and the trailing stop
 * answers under three names. Stop-loss price and distance are read through the StopLoss, and are
 * null when there is none.
 */
package unnamed;

import com.solnofen.fxtrade.sdk.StopLoss;

import java.math.BigDecimal;
import java.util.Date;

/**
 * What a ticket submits: units, the order price (null at market), take profit, stop loss, trailing
 * stop distance, price bounds and expiry, and once executed the transaction id.
 */
public class OrderRequest {
    private final double units;
    private final BigDecimal price;
    private final BigDecimal takeProfit;
    private final StopLoss stopLoss;
    private final BigDecimal trailingStop;
    private final BigDecimal upperBound;
    private final BigDecimal lowerBound;
    private final Date expiry;
    /**
     * Boxed so null can mark a request that has not been sent.
     */
    private final Long transactionId;

    public OrderRequest(double units, BigDecimal price, BigDecimal takeProfit, StopLoss stopLoss,
            BigDecimal trailingStop, BigDecimal upperBound, BigDecimal lowerBound, Date expiry,
            Long transactionId) {
        this.units = units;
        this.price = price;
        this.takeProfit = takeProfit;
        this.stopLoss = stopLoss;
        this.trailingStop = trailingStop;
        this.upperBound = upperBound;
        this.lowerBound = lowerBound;
        this.expiry = expiry;
        this.transactionId = transactionId;
    }

    /** A request not yet sent: no transaction id. */
    public OrderRequest(double units, BigDecimal price, BigDecimal takeProfit, StopLoss stopLoss,
            BigDecimal trailingStop, BigDecimal upperBound, BigDecimal lowerBound, Date expiry) {
        this(units, price, takeProfit, stopLoss, trailingStop, upperBound, lowerBound, expiry, null);
    }

    /**
     * Copies every other field into a new request, leaving this one's id unchanged; null gives a
     * copy with no id.
     */
    public OrderRequest withTransactionId(Long transactionId) {
        return new OrderRequest(units, price, takeProfit, stopLoss, trailingStop, upperBound, lowerBound,
                expiry, transactionId);
    }

    public double getUnits() {
        return units;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getTakeProfit() {
        return takeProfit;
    }

    public BigDecimal getTakeProfitPrice() {
        return takeProfit;
    }

    /** The request holds take profit as a price only. */
    public BigDecimal getTakeProfitDistance() {
        return null;
    }

    public StopLoss getStopLoss() {
        return stopLoss;
    }

    public BigDecimal getStopLossPrice() {
        // Reads through the StopLoss only when one is set, so a request without one reports null
        // here and for the distance.
        return stopLoss == null ? null : stopLoss.getPrice();
    }

    public BigDecimal getStopLossDistance() {
        return stopLoss == null ? null : stopLoss.getDistance();
    }

    public BigDecimal getTrailingStop() {
        return trailingStop;
    }

    public BigDecimal getTrailingStopDistance() {
        return trailingStop;
    }

    public BigDecimal getTrailingDistance() {
        return trailingStop;
    }

    public BigDecimal getUpperBound() {
        return upperBound;
    }

    public BigDecimal getLowerBound() {
        return lowerBound;
    }

    public Date getExpiry() {
        return expiry;
    }

    public Long getTransactionId() {
        return transactionId;
    }
}
