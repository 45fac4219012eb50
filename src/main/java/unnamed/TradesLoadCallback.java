/*
 * First step in valuing a position when its cached price is missing or lacks home conversion,
 * started by TradeFacade.computeValue. Once the account's trades arrive, it resolves the account
 * and passes the trades on through AccountTradesCallback. Its fields carry the request along the
 * chain: later callbacks read the facade, instrument, type, position and caller's callback from
 * here.
 */
package unnamed;

import com.solnofen.fxtrade.sdk.RequestType;
import com.solnofen.fxtrade.sdk.Trade;

import unnamed.TradeFacade.Callback;

public class TradesLoadCallback implements Callback<TradeList<Trade>> {
    public final TradeFacade facade;
    public final Callback callback;
    public final String instrumentName;
    public final Position position;
    public final RequestType type;
    public final String accountId;

    public TradesLoadCallback(TradeFacade tradeFacade, String accountId, String instrumentName, RequestType requestType, Callback callback, Position position) {
        this.facade = tradeFacade;
        this.accountId = accountId;
        this.instrumentName = instrumentName;
        this.type = requestType;
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onSuccess(TradeList<Trade> tradeList) {
        TradeFacade.getApi(this.facade).getAccount(this.accountId, new AccountTradesCallback(this, tradeList));
    }

    @Override
    public void onError(Exception exc) {
        // If loading trades fails, the chain ends here and the account is never fetched.
        this.callback.onError(exc);
    }
}
