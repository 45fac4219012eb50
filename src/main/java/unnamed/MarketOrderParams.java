/*
 * Collects a market order's fixed parts (instrument, units, account) at construction, and its
 * optional quote and exit prices or distances through setters that each return this. submit hands
 * the whole object, with the callback given at construction, to TradeFacade.placeOrder. Any exit
 * field that was never set stays null.
 */
package unnamed;

import com.solnofen.fxtrade.sdk.Price;

import java.math.BigDecimal;

/**
 * A market order being put together by a ticket (TradeFacade.newCreateTradeRequest): instrument,
 * units and account, the price it was quoted at, and its optional take profit, stop loss and
 * trailing stop. submit() sends it through TradeFacade.placeOrder with the callback given at
 * creation.
 */
public class MarketOrderParams {
    /**
     * The facade and callback fixed here are the ones submit uses.
     */
    private final TradeFacade facade;
    private final String instrument;
    private final double units;
    private final String accountId;
    private final TradeFacade.Callback callback;
    /**
     * The quote the order was priced at; null until setPrice is called.
     */
    private Price price;
    private BigDecimal takeProfitPrice;
    private BigDecimal stopLossPrice;
    private BigDecimal trailingStopDistance;
    /**
     * Exit distances sit beside the absolute exit prices; either kind may be set, and both travel
     * with the object to placeOrder.
     */
    private BigDecimal stopLossDistance;
    private BigDecimal takeProfitDistance;

    public MarketOrderParams(TradeFacade facade, String instrument, double units, String accountId, TradeFacade.Callback callback) {
        this.facade = facade;
        this.instrument = instrument;
        this.units = units;
        this.accountId = accountId;
        this.callback = callback;
    }

    public String getInstrument() {
        return instrument;
    }

    public double getUnits() {
        return units;
    }

    public String getAccountId() {
        return accountId;
    }

    public Price getPrice() {
        return price;
    }

    /**
     * Returns this so calls chain, e.g. new
     * MarketOrderParams(...).setPrice(p).setStopLossPrice(sl).submit().
     */
    public MarketOrderParams setPrice(Price price) {
        this.price = price;
        return this;
    }

    public BigDecimal getTakeProfitPrice() {
        return takeProfitPrice;
    }

    public MarketOrderParams setTakeProfitPrice(BigDecimal takeProfitPrice) {
        this.takeProfitPrice = takeProfitPrice;
        return this;
    }

    public BigDecimal getStopLossPrice() {
        return stopLossPrice;
    }

    public MarketOrderParams setStopLossPrice(BigDecimal stopLossPrice) {
        this.stopLossPrice = stopLossPrice;
        return this;
    }

    public BigDecimal getTrailingStopDistance() {
        return trailingStopDistance;
    }

    public MarketOrderParams setTrailingStopDistance(BigDecimal trailingStopDistance) {
        this.trailingStopDistance = trailingStopDistance;
        return this;
    }

    public BigDecimal getStopLossDistance() {
        return stopLossDistance;
    }

    public MarketOrderParams setStopLossDistance(BigDecimal stopLossDistance) {
        this.stopLossDistance = stopLossDistance;
        return this;
    }

    public BigDecimal getTakeProfitDistance() {
        return takeProfitDistance;
    }

    public MarketOrderParams setTakeProfitDistance(BigDecimal takeProfitDistance) {
        this.takeProfitDistance = takeProfitDistance;
        return this;
    }

    /**
     * Hands over the object as it stands, with every setter call made so far; nothing stops a
     * second call from handing it over again.
     */
    public void submit() {
        facade.placeOrder(this, callback);
    }
}
