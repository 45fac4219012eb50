/*
 * Runs after TradesLoadCallback has the account's trades. It resolves the account and requests the
 * price pair for the position's instrument. PnlCallback then reads this object's trade list and,
 * through owner, the instrument, position and the caller's callback.
 */
package unnamed;

import com.solnofen.fxtrade.sdk.FxAccount;

import unnamed.TradeFacade.Callback;

public class AccountTradesCallback implements Callback<FxAccount> {
    public final TradesLoadCallback owner;
    public final TradeList trades;

    public AccountTradesCallback(TradesLoadCallback tradesLoadCallback, TradeList tradeList) {
        this.owner = tradesLoadCallback;
        this.trades = tradeList;
    }

    @Override
    public void onSuccess(FxAccount fxAccount) {
        TradeFacade.fetchPricePairFor(this.owner.facade, fxAccount, this.owner.instrumentName, this.owner.type, new PnlCallback(this));
    }

    @Override
    public void onError(Exception exc) {
        this.owner.callback.onError(exc);
    }
}
