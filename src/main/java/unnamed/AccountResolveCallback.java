/*
 * Second step in valuing one trade when its price has no home conversion. Once the account is
 * resolved, it asks the facade for a price pair: the trade instrument's price, plus the price of
 * the symbol built from that instrument's quote currency and the account currency. It passes
 * itself to PricePairCallback, which reads the trade, request type and caller's callback from its
 * fields.
 */
package unnamed;

import com.solnofen.fxtrade.sdk.AbstractTrade;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.RequestType;

import unnamed.TradeFacade.Callback;

public class AccountResolveCallback implements Callback<FxAccount> {
    public final Callback callback;
    public final TradeFacade facade;
    public final AbstractTrade trade;
    public final RequestType type;

    public AccountResolveCallback(TradeFacade tradeFacade, AbstractTrade abstractTrade, RequestType requestType, Callback callback) {
        this.facade = tradeFacade;
        this.trade = abstractTrade;
        this.type = requestType;
        this.callback = callback;
    }

    @Override
    public void onSuccess(FxAccount fxAccount) {
        TradeFacade.fetchPricePairFor(this.facade, fxAccount, this.trade.getInstrument(), this.type, new PricePairCallback(this));
    }

    @Override
    public void onError(Exception exc) {
        // If the account lookup fails, no price is requested and the failure goes straight to the
        // caller.
        this.callback.onError(exc);
    }
}
