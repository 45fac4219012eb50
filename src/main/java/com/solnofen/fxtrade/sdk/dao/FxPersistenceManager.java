/*
 * Declares what the SDK's service layer offers: lifecycle hooks, client requests for accounts,
 * orders, trades, positions, prices, candles and instruments, watch registrations that take a
 * String key, clear methods that take just a key, per-account poll triggers, and symbol helpers.
 * Almost every query answers through an FxClient.CompletionHandler. Only
 * getOpenTradesForAccount(String) and getPrice(String, String) return their result directly.
 * Orders, trades, trailing stops and transactions arrive in a LongSparseArray keyed by long.
 * Positions, prices and instruments arrive in maps keyed by String.
 */
package com.solnofen.fxtrade.sdk.dao;

import android.util.LongSparseArray;

import com.solnofen.fxtrade.sdk.Candle;
import com.solnofen.fxtrade.sdk.Granularity;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.NewOrder;
import com.solnofen.fxtrade.sdk.NewTrade;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.OrderModification;
import com.solnofen.fxtrade.sdk.Position;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.PriceAlert;
import com.solnofen.fxtrade.sdk.RequestType;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradeModification;
import com.solnofen.fxtrade.sdk.Transaction;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** @exclude */
public interface FxPersistenceManager {
    // Lifecycle
    public void onServiceStart();
    public void onServiceStop();

    // From Client API
    public void createOrder(NewOrder params, FxClient.CompletionHandler completionHandler);

    /**
     * Like createOrder, this uses a raw CompletionHandler, so the signature fixes no response
     * type.
     */
    public void openTrade(NewTrade params, FxClient.CompletionHandler completionHandler);

    public void getAccountList(FxClient.CompletionHandler<List<FxAccount>> completionHandler);

    /**
     * This overload adds a RequestType; the one-argument form takes none.
     */
    public void getAccountList(RequestType requestType, FxClient.CompletionHandler<List<FxAccount>> completionHandler);

    public void getAccount(String accountId, FxClient.CompletionHandler<FxAccount> completionHandler);

    public void getAccountDetails(String accountId, FxClient.CompletionHandler<FxAccount> completionHandler);

    public void getOpenOrdersForAccount(String accountId, FxClient.CompletionHandler<LongSparseArray<Order>> completionHandler);

    public void getOpenTradesForAccount(String accountId, FxClient.CompletionHandler<LongSparseArray<Trade>> completionHandler);
    /**
     * Returns the trades directly instead of through a handler.
     */
    public LongSparseArray<Trade> getOpenTradesForAccount(String accountId);

    public void getTrailingStopPricesForAccount(String accountId, FxClient.CompletionHandler<LongSparseArray<BigDecimal>> completionHandler);

    public void getPriceAlertsForAccount(String accountId, FxClient.CompletionHandler<HashSet<PriceAlert>> completionHandler);

    public void getPositionsForAccount(String accountId, FxClient.CompletionHandler<Map<String, Position>> completionHandler);

    public void closePositionForAccount(String accountId, String instrument, FxClient.CompletionHandler completionHandler);
    
    /**
     * Takes the long trade id before accountId, while deleteOrder takes accountId first.
     */
    public void closeTrade(long tradeId, String accountId, FxClient.CompletionHandler completionHandler);

    public void getPrices(List<String> instruments, RequestType requestType, String accountId, FxClient.CompletionHandler<Map<String, Price>> completionHandler);
    
    /**
     * Same as the overload above, minus the RequestType.
     */
    public void getPrices(List<String> instruments, String accountId, FxClient.CompletionHandler<Map<String, Price>> completionHandler);
    
    /**
     * Puts accountId first, while getPrices puts the instrument list first. It also takes a
     * separate symbol String.
     */
    public void watchPrices(String accountId, List<String> instruments, String symbol, FxClient.CompletionHandler<Map<String, Price>> completionHandler);
    
    /**
     * Arguments are (accountId, instrument), but the overload below takes (instrument,
     * requestType, accountId). Both are Strings, so a swapped call still compiles.
     */
    public void getPrice(String accountId, String instrument, FxClient.CompletionHandler<Price> completionHandler);
    
    public void getPrice(String instrument, RequestType requestType, String accountId, FxClient.CompletionHandler<Price> handler);
    
    /**
     * Returns the Price directly and uses the same argument order as the handler form with
     * accountId first.
     */
    public Price getPrice(String accountId, String instrument);

    /**
     * Takes no account id, unlike watchCandles, which also takes one before the instrument.
     */
    public void getCandles(String instrument, Granularity granularity, int candleCount, FxClient.CompletionHandler<List<Candle>> handler);

    public void watchCandles(String accountId, String instrument, Granularity granularity, int candleCount, FxClient.CompletionHandler<List<Candle>> handler);

    public void getInstrumentList(String accountId, FxClient.CompletionHandler<Map<String, Instrument>> handler);

    /**
     * Delivers a List, while getInstrumentList delivers a Map keyed by String.
     */
    public void getDefaultInstrumentList(String accountId, FxClient.CompletionHandler<List<Instrument>> handler);

    public void getInstrument(String accountId, String instrumentSymbol, FxClient.CompletionHandler<Instrument> handler);
    
    // From live poller
    
    public void watchAccountDetails(String accountId, final String key, FxClient.CompletionHandler<FxAccount> completionHandler);

    public void watchOpenOrders(String accountId,final String key, FxClient.CompletionHandler<LongSparseArray<Order>> completionHandler);

    public void watchOpenTrades(String accountId, final String key, FxClient.CompletionHandler<LongSparseArray<Trade>> completionHandler);

    public void watchPositionsForAccount(String accountId, final String key, FxClient.CompletionHandler<Map<String, Position>> completionHandler);

    public void watchTransactionHistory(final String accountId, final String key, FxClient.CompletionHandler<LongSparseArray<Transaction>> completionHandler);

    public void watchPriceAlerts(String accountId, final String key, FxClient.CompletionHandler<HashSet<PriceAlert>> completionHandler);

    public void watchTrailingStopPricesForAccount(String accountId, final String key, FxClient.CompletionHandler<LongSparseArray<BigDecimal>> completionHandler);

    // From generic poller API
    
    public void pollOpenOrders(String accountId);

    /**
     * The poll methods take only an account id and no handler, so nothing is reported back to the
     * caller.
     */
    public void pollOpenTrades(String accountId);

    public void pollTransactionHistory(String accountId);

    public void pollPriceAlerts(String accountId);

    // From live-poller API

    public void clearAccountDetailsWatch(String key);

    public void clearOrdersWatch(String key);

    public void clearTradesWatch(String key);

    public void clearTransactionHistoryWatch(String key);

    public void clearTrailingStopPricesWatch(String key);

    public void clearPriceAlertsWatch(String key);

    public void clearPositionsWatch(String key);

    public void clearCandleWatch(String key);

    public void clearPriceWatch(String key);
    
    // Utilities

    public String createSymbol(String baseCurrency, String quoteCurrency);

    /**
     * Takes one symbol String and returns a String array; createSymbol goes the other way, from
     * two currency strings.
     */
    public String[] splitSymbol(String symbol);

    public void deleteOrder(String accountId, long orderId, FxClient.CompletionHandler completionHandler);

    /**
     * Both modify calls take a single modification object and a raw CompletionHandler.
     */
    public void modifyOrder(OrderModification orderModification, FxClient.CompletionHandler completionHandler);

    public void modifyTrade(TradeModification tradeModification, FxClient.CompletionHandler completionHandler);

}
