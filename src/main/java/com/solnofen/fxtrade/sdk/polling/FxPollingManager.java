/*
 * Declares the contract for registering and cancelling periodic data refreshes, one add/clear pair
 * per kind of data, plus start and stop calls for the polling service. Each registration is keyed
 * by a caller-chosen string, and a clear takes that same string.
 */
package com.solnofen.fxtrade.sdk.polling;

import com.solnofen.fxtrade.sdk.Candle;
import com.solnofen.fxtrade.sdk.Granularity;

import java.util.List;

public interface FxPollingManager {
    /**
     * Called when the hosting service starts, so polling can begin. Registrations may be added
     * before or after this call.
     */
    void onServiceStart();

    /**
     * Called when the hosting service stops. Registrations are not cleared by it.
     */
    void onServiceStop();

    void addAccountDetailsPoll(String context, String accountId);

    void clearAccountDetailsPoll(String context);

    void addOpenTradesPoll(String context, String accountId);

    void clearOpenTradesPoll(String key);

    void addTrailingStopPricesPoll(String context, String accountId);

    void clearTrailingStopPricesPoll(String key);

    void addOpenOrdersPoll(String context, String accountId);

    void clearOpenOrdersPoll(String key);

    /**
     * The instrument list and the account travel together under one key and are cleared together.
     */
    void addPricesPoll(String context, List<String> instruments, String accountId);

    void clearPricesPoll(String key);

    void addPositionsPoll(String context, String accountId);

    void clearPositionsPoll(String key);

    void addTransactionHistoryPoll(String context, String accountId);

    void clearTransactionHistoryPoll(String context);

    /**
     * count is the number of candles to request for the symbol at that granularity.
     */
    void addCandlesPoll(String context, String symbol, Granularity granularity, int count);

    void clearCandlesPoll(String key);

    void addPriceAlertsPoll(String context, String accountId);

    void clearPriceAlertsPoll(String context);
}
