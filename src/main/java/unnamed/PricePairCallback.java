/*
 * Last step of single-trade valuation started by TradeFacade.fetchTradeValue. It turns the fetched
 * price pair into a profit for the owner's trade and gives the result to the original callback.
 */
package unnamed;

import com.solnofen.fxtrade.sdk.RequestType;

import unnamed.TradeFacade.Callback;
import unnamed.TradeFacade.PricePair;

public class PricePairCallback implements Callback<PricePair> {
    public final AccountResolveCallback owner;

    public PricePairCallback(AccountResolveCallback accountResolveCallback) {
        this.owner = accountResolveCallback;
    }

    @Override
    public void onSuccess(PricePair pricePair) {
        // If the base price carries home conversion rates, it is enough on its own. Otherwise
        // tradeProfitAgainst converts the profit with the quote price instead.
        if (PricePair.getBasePrice(pricePair) == null || !PricePair.getBasePrice(pricePair).hasHomeConversion()) {
            // Cached requests report no value while either price is still missing.
            if (this.owner.type == RequestType.CACHE && (PricePair.getBasePrice(pricePair) == null || PricePair.getQuotePrice(pricePair) == null)) {
                // Only CACHE requests stop here. For them, a successful null means "not priced
                // yet" rather than an error.
                this.owner.callback.onSuccess(null);
            } else {
                this.owner.callback.onSuccess(TradeFacade.tradeProfitAgainst(this.owner.trade, PricePair.getBasePrice(pricePair), PricePair.getQuotePrice(pricePair)));
            }
        } else {
            // Same valuation as the synchronous path in TradeFacade.fetchTradeValue, using the
            // freshly fetched base price.
            this.owner.callback.onSuccess(TradeFacade.tradeProfit(this.owner.trade, PricePair.getBasePrice(pricePair)));
        }
    }

    @Override
    public void onError(Exception exc) {
        this.owner.callback.onError(exc);
    }
}
