package unnamed;

import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.StopLoss;
import com.solnofen.fxtrade.sdk.Trade;

import java.math.BigDecimal;

/**
 * A change to an open trade's stop loss, take profit or trailing stop
 * (TradeFacade.newCloseTradeRequest). A null field is left as it is; submit() sends the change
 * through TradeFacade.modifyTrade with the callback given at creation.
 */
public class TradeModification {
    private final TradeFacade facade;
    private final FxAccount account;
    private final Trade trade;
    private final TradeFacade.Callback callback;
    private StopLoss stopLoss;
    private BigDecimal takeProfit;
    private BigDecimal trailingStop;

    public TradeModification(TradeFacade facade, FxAccount account, Trade trade, TradeFacade.Callback callback) {
        this.facade = facade;
        this.account = account;
        this.trade = trade;
        this.callback = callback;
    }

    public FxAccount getAccount() {
        return account;
    }

    public Trade getTrade() {
        return trade;
    }

    public StopLoss getStopLoss() {
        return stopLoss;
    }

    public TradeModification setStopLoss(StopLoss stopLoss) {
        this.stopLoss = stopLoss;
        return this;
    }

    public BigDecimal getTakeProfit() {
        return takeProfit;
    }

    public TradeModification setTakeProfit(BigDecimal takeProfit) {
        this.takeProfit = takeProfit;
        return this;
    }

    public BigDecimal getTrailingStop() {
        return trailingStop;
    }

    public TradeModification setTrailingStop(BigDecimal trailingStop) {
        this.trailingStop = trailingStop;
        return this;
    }

    public void submit() {
        facade.modifyTrade(this, callback);
    }
}
