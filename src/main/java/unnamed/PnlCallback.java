package unnamed;

import com.solnofen.fxtrade.sdk.AbstractTrade;
import com.solnofen.fxtrade.sdk.Trade;

import java.math.BigDecimal;

import unnamed.TradeFacade.Callback;
import unnamed.TradeFacade.PricePair;

/**
 * Final step of the computeValue fallback. It reports either a per-trade sum or the position-level
 * profit.
 */
public class PnlCallback implements Callback<PricePair> {
    public final AccountTradesCallback owner;

    public PnlCallback(AccountTradesCallback accountTradesCallback) {
        this.owner = accountTradesCallback;
    }

    @Override
    public void onSuccess(PricePair pricePair) {
        if (PricePair.getBasePrice(pricePair) == null || !PricePair.getBasePrice(pricePair).hasHomeConversion()) {
            // Without a home conversion, sum each matching trade's profit via the quote price.
            BigDecimal total = BigDecimal.ZERO;
            int size = this.owner.trades.size();
            for (int i = 0; i < size; i++) {
                // Trades on other instruments are skipped. A trade whose profit throws is logged
                // and reported through onError, so no partial total is delivered. With no
                // matches, the total is ZERO.
                AbstractTrade abstractTrade = (Trade) this.owner.trades.valueAt(i);
                if (this.owner.owner.instrumentName.equals(abstractTrade.getInstrument())) {
                    try {
                        total = total.add(TradeFacade.tradeProfitAgainst(abstractTrade, PricePair.getBasePrice(pricePair), PricePair.getQuotePrice(pricePair)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.owner.owner.callback.onError(e);
                        return;
                    }
                }
            }
            this.owner.owner.callback.onSuccess(total);
            return;
        }
        // With a home conversion available, the position-level orderProfit is used instead of
        // summing trades.
        this.owner.owner.callback.onSuccess(TradeFacade.orderProfitFor(this.owner.owner.position, PricePair.getBasePrice(pricePair)));
    }

    @Override
    public void onError(Exception exc) {
        this.owner.owner.callback.onError(exc);
    }
}
