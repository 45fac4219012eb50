/*
 * Assembles a new pending order. The constructor fixes the account, instrument, units, trigger
 * price and expiry. Chained setters, each returning this, add the side, stop loss, take profit,
 * trailing stop and price bounds. submit hands the whole object and its callback to
 * TradeFacade.submitOrder. Only the seven-argument constructor sets the facade and callback, and
 * the side and optional parts stay null until they are set.
 */
package unnamed;

import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.StopLoss;
import com.solnofen.fxtrade.sdk.TradingSide;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A new pending (market-if-touched) order being put together: instrument, units, side, trigger
 * price, expiry, stop loss, take profit, trailing stop and price bounds.
 */
public class OrderParams {

    protected final FxAccount account;
    protected final String instrument;
    protected final double units;
    protected final BigDecimal price;
    protected final Date expiry;
    /**
     * The side is not set by either constructor, so it is null until setTradingSide is called.
     */
    protected TradingSide side;
    protected StopLoss stopLoss;
    protected BigDecimal takeProfitPrice;
    protected BigDecimal trailingStop;
    protected BigDecimal upperBound;
    protected BigDecimal lowerBound;

    private TradeFacade facade;
    private TradeFacade.Callback callback;

    public OrderParams(TradeFacade facade, FxAccount account, String instrument, double units, BigDecimal price, Date expiry, TradeFacade.Callback callback) {
        // Delegates to the five-argument constructor for the fixed order values, then stores the
        // facade and callback that submit needs.
        this(account, instrument, units, price, expiry);
        this.facade = facade;
        this.callback = callback;
    }

    public OrderParams(FxAccount account, String instrument, double units, BigDecimal price, Date expiry) {
        this.account = account;
        this.instrument = instrument;
        this.units = units;
        this.price = price;
        this.expiry = expiry;
    }

    public FxAccount getAccount() {
        return account;
    }

    public String getInstrument() {
        return instrument;
    }

    public double getUnits() {
        return units;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public Date getExpiry() {
        return expiry;
    }

    public TradingSide getSide() {
        return side;
    }

    public OrderParams setTradingSide(TradingSide side) {
        this.side = side;
        return this;
    }

    public StopLoss getStopLoss() {
        return stopLoss;
    }

    public OrderParams setStopLoss(StopLoss stopLoss) {
        this.stopLoss = stopLoss;
        return this;
    }

    public BigDecimal getTakeProfitPrice() {
        return takeProfitPrice;
    }

    public OrderParams setTakeProfit(BigDecimal takeProfit) {
        this.takeProfitPrice = takeProfit;
        return this;
    }

    public BigDecimal getTrailingStop() {
        return trailingStop;
    }

    public OrderParams setTrailingStop(BigDecimal trailingStop) {
        this.trailingStop = trailingStop;
        return this;
    }

    public BigDecimal getUpperBound() {
        return upperBound;
    }

    public OrderParams setUpperBound(BigDecimal upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public BigDecimal getLowerBound() {
        return lowerBound;
    }

    public OrderParams setLowerBound(BigDecimal lowerBound) {
        this.lowerBound = lowerBound;
        return this;
    }

    /** Sends this order through TradeFacade.submitOrder with the callback given at creation. */
    public void submit() {
        // An object made with the five-argument constructor has no facade, so it cannot be
        // submitted this way.
        facade.submitOrder(this, callback);
    }
}
