package com.solnofen.fxtrade.sdk;

import com.solnofen.fxtrade.sdk.polling.AbstractTradeModification;

import java.math.BigDecimal;

/**
 * A pending change to an open trade's stop loss, take profit and trailing stop, made by
 * FxClient.modifyTrade and sent by execute().
 */
public final class TradeModification extends AbstractTradeModification {

    private final Trade mTrade;

    public TradeModification(FxClient fxClient, String accountId, Trade trade,
                             FxClient.CompletionHandler completionHandler) {
        super(fxClient, accountId, trade, completionHandler);
        mTrade = trade;
    }

    public Trade getTrade() {
        return mTrade;
    }

    public TradeModification setStopLoss(BigDecimal value) {
        mNewStopLoss = value;
        return this;
    }

    public TradeModification setTakeProfit(BigDecimal value) {
        mNewTakeProfit = value;
        return this;
    }

    public TradeModification setTrailingStop(BigDecimal value) {
        mNewTrailingStop = value;
        return this;
    }

    public void execute() {
        mFxClient.executeModifyTrade(this, mCompletionHandler);
    }
}
