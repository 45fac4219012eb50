package com.solnofen.fxtrade.sdk.polling;

import com.solnofen.fxtrade.sdk.AbstractTrade;
import com.solnofen.fxtrade.sdk.FxClient;

import java.math.BigDecimal;

/**
 * Base for a pending change to a trade's stop loss, take profit and trailing stop.
 */
public abstract class AbstractTradeModification {

    protected final FxClient mFxClient;
    protected final FxClient.CompletionHandler mCompletionHandler;
    protected final String mAccountId;
    /**
     * These fields are not final, so subclasses can replace them after construction.
     */
    protected BigDecimal mNewStopLoss;
    protected BigDecimal mNewTakeProfit;
    protected BigDecimal mNewTrailingStop;

    protected AbstractTrade mAbstractTrade;


    /**
     * Abstract trade modification constructor
     *
     * @param fx                FxClient
     * @param accountId         Account id used to place modification
     * @param abstractTrade     AbstractTrade to modify; its current values are the initial new values
     * @param completionHandler CompletionHandler called upon completion
     */
    public AbstractTradeModification(FxClient fx, String accountId, AbstractTrade abstractTrade, FxClient.CompletionHandler completionHandler) {

        mFxClient = fx;
        mCompletionHandler = completionHandler;
        mAccountId = accountId;
        mAbstractTrade = abstractTrade;
        // abstractTrade must be non-null. Each new value starts as the trade's current value, so a
        // field nobody changes keeps its present setting.
        mNewStopLoss = abstractTrade.getStopLoss() == null ? null : abstractTrade.getStopLoss().getPrice();
        mNewTakeProfit = abstractTrade.getTakeProfit();
        mNewTrailingStop = abstractTrade.getTrailingStop() == null ? null : abstractTrade.getTrailingStop().getDistancePips();

    }

    public String getAccountId() {
        return mAccountId;
    }

    public BigDecimal getNewStopLoss() {
        return mNewStopLoss;
    }

    public BigDecimal getNewTakeProfit() {
        return mNewTakeProfit;
    }

    public BigDecimal getNewTrailingStop() {
        return mNewTrailingStop;
    }
}
