/*
 * Collects a change to an existing pending order through chained setters, each of which returns
 * this. submit passes the whole object and its callback to TradeFacade.modifyOrder. Each field
 * starts as "no change": units is -1, and the prices, stop loss, trailing distance and bounds are
 * null. Expiry starts from the order's own expiry. Only the four-argument constructor sets the
 * facade and callback that submit uses.
 */
package unnamed;

import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.StopLoss;

import java.math.BigDecimal;

/**
 * A change to a pending order. A null field (and units of -1) leaves the order's current value
 * unchanged; a trailing distance of zero removes the trailing stop.
 */
public class OrderModification {

    protected final FxAccount account;
    protected final Order order;
    protected double units = -1.0;
    protected BigDecimal price;
    protected BigDecimal takeProfitPrice;
    protected StopLoss stopLoss;
    protected BigDecimal trailingStopDistance;
    protected BigDecimal upperBound;
    protected BigDecimal lowerBound;
    /**
     * The expiry is copied from the order at construction, so leaving it unset sends the current
     * expiry rather than zero.
     */
    protected long expiry;

    private TradeFacade facade;
    private TradeFacade.Callback callback;

    public OrderModification(TradeFacade facade, FxAccount account, Order order, TradeFacade.Callback callback) {
        // The two-argument constructor runs first, so account, order and expiry are set before the
        // facade and callback.
        this(account, order);
        this.facade = facade;
        this.callback = callback;
    }

    public OrderModification(FxAccount account, Order order) {
        this.account = account;
        this.order = order;
        this.expiry = order.expiry;
    }

    public FxAccount getAccount() {
        return account;
    }

    public Order getOrder() {
        return order;
    }

    public double getUnits() {
        return units;
    }

    public double getAmount() {
        return units;
    }

    public OrderModification setUnits(double units) {
        this.units = units;
        return this;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public OrderModification setPrice(BigDecimal price) {
        this.price = price;
        return this;
    }

    public BigDecimal getTakeProfitPrice() {
        return takeProfitPrice;
    }

    /**
     * Returns the same field as getTakeProfitPrice. getAmount and getTrailingStop likewise repeat
     * getUnits and getTrailingStopDistance.
     */
    public BigDecimal getTakeProfit() {
        return takeProfitPrice;
    }

    public OrderModification setTakeProfit(BigDecimal takeProfit) {
        this.takeProfitPrice = takeProfit;
        return this;
    }

    public StopLoss getStopLoss() {
        return stopLoss;
    }

    public OrderModification setStopLoss(StopLoss stopLoss) {
        this.stopLoss = stopLoss;
        return this;
    }

    public BigDecimal getTrailingStopDistance() {
        return trailingStopDistance;
    }

    public BigDecimal getTrailingStop() {
        return trailingStopDistance;
    }

    public OrderModification setTrailingDistance(BigDecimal distance) {
        this.trailingStopDistance = distance;
        return this;
    }

    public BigDecimal getUpperBound() {
        return upperBound;
    }

    public OrderModification setUpperBound(BigDecimal upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public BigDecimal getLowerBound() {
        return lowerBound;
    }

    public OrderModification setLowerBound(BigDecimal lowerBound) {
        this.lowerBound = lowerBound;
        return this;
    }

    public long getExpiry() {
        return expiry;
    }

    public OrderModification setExpiry(long expiry) {
        this.expiry = expiry;
        return this;
    }

    /** Sends this change through TradeFacade.modifyOrder with the callback given at creation. */
    public void submit() {
        // submit needs an object built with the four-argument constructor. From the two-argument
        // one, the facade is null.
        facade.modifyOrder(this, callback);
    }
}
