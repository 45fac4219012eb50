/*
 * Wraps another FxNetworkManager and passes almost every call through unchanged, but it merges
 * concurrent getPrices and getPositions requests so identical calls in flight share one round
 * trip. The first caller for a key (a sorted instrument list or an account id) is recorded and
 * sends the inner request with a private handler. Callers arriving before that request completes
 * are only queued. When it succeeds or fails, the private handler takes every queued caller and
 * gives each the same response or error. Checking a queue and emptying it use the same lock, so a
 * new caller either joins the pending request or starts a fresh one.
 */
package com.solnofen.fxtrade.sdk.deduplicate;

import android.graphics.Bitmap;
import android.util.LongSparseArray;

import com.solnofen.fxtrade.sdk.Candle;
import com.solnofen.fxtrade.sdk.Granularity;
import com.solnofen.fxtrade.sdk.ClosePositionResponse;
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
import com.solnofen.fxtrade.sdk.Session;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradeModification;
import com.solnofen.fxtrade.sdk.Transaction;
import com.solnofen.fxtrade.sdk.network.FxNetworkManager;
import com.solnofen.fxtrade.sdk.network.UpdateInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Deduplicate implements FxNetworkManager {

    /**
     * Inner manager that does the real work; each method either forwards to it or uses it for the
     * one merged request.
     */
    private final FxNetworkManager mNetworkManager;

    /**
     * Per-account queues of positions callers. Entries are added but never removed from the map,
     * and an empty queue means no request for that account is in flight.
     */
    private final ConcurrentHashMap<String, ConcurrentLinkedQueue<FxClient.CompletionHandler<Map<String, Position>>>> mGetPositionQueues =
            new ConcurrentHashMap<>();

    /**
     * Waiting prices callers keyed by the sorted instrument list, which relies on List equality.
     * An entry exists only while a request for that list is in flight and is removed when the
     * result arrives. Both the check-and-insert and the removal lock on this map.
     */
    private final ConcurrentHashMap<List<String>, List<FxClient.CompletionHandler<List<Price>>>> mGetPriceQueues =
            new ConcurrentHashMap<>();

    public Deduplicate(FxNetworkManager networkManager) {
        mNetworkManager = networkManager;
    }

    /**
     * Removes under the map lock so the removal cannot interleave with the check-and-insert in
     * getPrices. A caller that finds no entry afterwards starts its own request instead of joining
     * a list that has already been answered.
     */
    private List<FxClient.CompletionHandler<List<Price>>> removePriceQueue(List<String> instruments) {
        synchronized (mGetPriceQueues) {
            return mGetPriceQueues.remove(instruments);
        }
    }

    /**
     * Moves every item into a new list while holding the queue's monitor, which is the same lock
     * getPositions holds for its isEmpty-and-add step. Handlers in the returned list run after the
     * lock is released, so a handler that calls getPositions again starts a new request. An empty
     * queue yields an empty list.
     */
    private static <T> List<T> drainQueue(ConcurrentLinkedQueue<T> queue) {
        List<T> drained = new ArrayList<>();
        synchronized (queue) {
            T item;
            while ((item = queue.poll()) != null) {
                drained.add(item);
            }
        }
        return drained;
    }

    /**
     * Login and session calls are forwarded as they are: each caller's handler goes straight to
     * the inner manager, and duplicate calls make duplicate requests.
     */
    @Override
    public void login(String email,
                      String password,
                      FxClient.CompletionHandler<Session> completionHandler) {
        mNetworkManager.login(email, password, completionHandler);
    }

    @Override
    public void loginOTP(String username,
                         String tempSessionToken,
                         String oneTimePassword,
                         FxClient.CompletionHandler<Session> completionHandler) {
        mNetworkManager.loginOTP(username, tempSessionToken, oneTimePassword, completionHandler);
    }

    @Override
    public void loginWithSessionToken(String sessionToken,
                                      String username,
                                      FxClient.CompletionHandler<Session> completionHandler) {
        mNetworkManager.loginWithSessionToken(sessionToken, username, completionHandler);
    }

    @Override
    public void logout(FxClient.CompletionHandler<Void> handler) {
        mNetworkManager.logout(handler);
    }

    @Override
    public void requestOTP(String username, String tempSessionToken,
                           FxClient.CompletionHandler<Long> handler) {
        mNetworkManager.requestOTP(username, tempSessionToken, handler);
    }

    @Override
    public void isFifoRequired(FxClient.CompletionHandler<Boolean> completionHandler) {
        mNetworkManager.isFifoRequired(completionHandler);
    }

    @Override
    public void getSupportEmail(FxClient.CompletionHandler<String> completionHandler) {
        mNetworkManager.getSupportEmail(completionHandler);
    }

    @Override
    public void getInstruments(FxAccount account,
                               FxClient.CompletionHandler<Map<String, Instrument>> completionHandler) {
        mNetworkManager.getInstruments(account, completionHandler);
    }

    @Override
    public void getDefaultInstruments(FxAccount account, FxClient.CompletionHandler<List<Instrument>> completionHandler) {
        mNetworkManager.getDefaultInstruments(account, completionHandler);
    }

    @Override
    public void getPrices(final List<String> instruments, String accountId, final FxClient.CompletionHandler<List<Price>> completionHandler) {
        // Sorting makes the key independent of order: [USD_JPY, EUR_USD] and [EUR_USD, USD_JPY]
        // both become [EUR_USD, USD_JPY] and share one request. The caller's list is reordered in
        // place, so it must be mutable.
        Collections.sort(instruments);
        // A handler is built on every call, but only the first caller for this list passes it to
        // the inner manager.
        FxClient.CompletionHandler<List<Price>> queueHandler =
                new FxClient.CompletionHandler<List<Price>>() {
                    @Override
                    public void onSuccess(List<Price> response) {
                        // Taking the whole list out at once means callers who arrive after this
                        // point create a new entry and a new request instead of reusing this
                        // response.
                        List<FxClient.CompletionHandler<List<Price>>> handlers = removePriceQueue(instruments);

                        if (handlers != null) {
                            for (FxClient.CompletionHandler<List<Price>> h : handlers) {
                                h.onSuccess(response);
                            }
                        }

                    }

                    @Override
                    public void onError(Exception error) {
                        List<FxClient.CompletionHandler<List<Price>>> handlers = removePriceQueue(instruments);

                        for (FxClient.CompletionHandler<List<Price>> h : handlers) {
                            h.onError(error);
                        }
                    }
                };

        // The caller's handler goes into a one-element list so the same value can either start a
        // new entry or be appended to an existing one.
        ArrayList<FxClient.CompletionHandler<List<Price>>> newList = new ArrayList<>();
        newList.add(completionHandler);

        boolean first;
        // containsKey and put or addAll must run under one lock. Without it, two callers could
        // both see no entry and both send, or one could append to a list that removePriceQueue has
        // already taken.
        synchronized (mGetPriceQueues) {
            first = !mGetPriceQueues.containsKey(instruments);
            if (first) {
                mGetPriceQueues.put(instruments, newList);
            } else {
                mGetPriceQueues.get(instruments).addAll(newList);
            }
        }
        // Example: A asks for [EUR_USD] with no entry, stores [A] and sends the request. B asks
        // for the same list before the reply and only turns the entry into [A, B]. The reply
        // reaches both. The send happens after the lock is released.
        if (first) {
            mNetworkManager.getPrices(instruments, accountId, queueHandler);
        }
    }

    /**
     * Candle, trade, order, account, history, alert and image calls below are also forwarded
     * unchanged; only prices and positions are merged.
     */
    @Override
    public void getCandlesSince(String symbol, Granularity granularity, long sinceTimeMillis, FxClient.CompletionHandler<List<Candle>> completionHandler) {
        mNetworkManager.getCandlesSince(symbol, granularity, sinceTimeMillis, completionHandler);
    }

    @Override
    public void getCandles(String symbol,
                           Granularity granularity,
                           int candleCount,
                           FxClient.CompletionHandler<List<Candle>> completionHandler) {
        mNetworkManager.getCandles(symbol, granularity, candleCount, completionHandler);
    }

    @Override
    public void getPositions(final String id,
                             final FxClient.CompletionHandler<Map<String, Position>> handler) {
        FxClient.CompletionHandler<Map<String, Position>> queueHandler = new FxClient.CompletionHandler<Map<String, Position>>() {
            @Override
            public void onSuccess(Map<String, Position> response) {
                // The caller that sent this request created the queue first, so get finds it here.
                // drainQueue empties it under its lock, so each queued caller is answered once.
                ConcurrentLinkedQueue<FxClient.CompletionHandler<Map<String, Position>>> handlers = mGetPositionQueues.get(id);
                for (FxClient.CompletionHandler<Map<String, Position>> h : drainQueue(handlers)) {
                    h.onSuccess(response);
                }
            }

            @Override
            public void onError(Exception error) {
                ConcurrentLinkedQueue<FxClient.CompletionHandler<Map<String, Position>>> handlers = mGetPositionQueues.get(id);
                for (FxClient.CompletionHandler<Map<String, Position>> h : drainQueue(handlers)) {
                    h.onError(error);
                }
            }

        };

        // containsKey is only a fast path. putIfAbsent settles races: if two callers create queues
        // at once, only one is stored, and the get that follows returns that one to both.
        if (!mGetPositionQueues.containsKey(id)) {
            ConcurrentLinkedQueue<FxClient.CompletionHandler<Map<String, Position>>> queue = new ConcurrentLinkedQueue<>();
            mGetPositionQueues.putIfAbsent(id, queue);
        }
        ConcurrentLinkedQueue<FxClient.CompletionHandler<Map<String, Position>>> queue = mGetPositionQueues.get(id);
        boolean firstElement;
        // isEmpty and add under the queue's lock pair with drainQueue. Example: A finds the queue
        // empty, adds itself and sends. B sees [A], adds itself and waits. The reply drains [A, B]
        // and both get the same map. C, arriving later, finds the queue empty and sends again.
        synchronized (queue) {
            firstElement = queue.isEmpty();
            queue.add(handler);
        }

        // Queued callers wait until the inner manager reports success or error. Until then, no new
        // positions request goes out for this account.
        if (firstElement) {
            mNetworkManager.getPositions(id, queueHandler);
        }
    }

    /**
     * Closing a position is not merged, so two identical calls send two requests.
     */
    @Override
    public void closePosition(Position position, String accountId, FxClient.CompletionHandler<ClosePositionResponse> completionHandler) {
        mNetworkManager.closePosition(position, accountId, completionHandler);
    }

    @Override
    public void getOpenTrades(String accountId, FxClient.CompletionHandler<LongSparseArray<Trade>> completionHandler) {
        mNetworkManager.getOpenTrades(accountId, completionHandler);
    }

    @Override
    public void getOpenTrades(String accountId, List<Long> tradeIds, FxClient.CompletionHandler<LongSparseArray<Trade>> completionHandler) {
        mNetworkManager.getOpenTrades(accountId, tradeIds, completionHandler);
    }

    @Override
    public void getTrailingStopPrices(String accountId, Set<String> symbols, FxClient.CompletionHandler<LongSparseArray<BigDecimal>> completionHandler) {
        mNetworkManager.getTrailingStopPrices(accountId, symbols, completionHandler);
    }

    @Override
    public void pollTrades(String accountId, FxClient.CompletionHandler<UpdateInfo<Trade>> completionHandler) {
        mNetworkManager.pollTrades(accountId, completionHandler);
    }

    @Override
    public void openTrade(NewTrade params,
                          FxClient.CompletionHandler completionHandler) {
        mNetworkManager.openTrade(params, completionHandler);
    }

    @Override
    public void closeTrade(long tradeId, String accountId, FxClient.CompletionHandler completionHandler) {
        mNetworkManager.closeTrade(tradeId, accountId, completionHandler);
    }

    @Override
    public void modifyTrade(TradeModification tradeModification, FxClient.CompletionHandler completionHandler) {
        mNetworkManager.modifyTrade(tradeModification, completionHandler);
    }

    @Override
    public void getOpenOrders(String accountId, FxClient.CompletionHandler<LongSparseArray<Order>> completionHandler) {
        mNetworkManager.getOpenOrders(accountId, completionHandler);
    }

    @Override
    public void getOpenOrders(String accountId, List<Long> orderIds, FxClient.CompletionHandler<LongSparseArray<Order>> completionHandler) {
        mNetworkManager.getOpenOrders(accountId, orderIds, completionHandler);
    }

    @Override
    public void pollOrders(String accountId, FxClient.CompletionHandler<UpdateInfo<Order>> completionHandler) {
        mNetworkManager.pollOrders(accountId, completionHandler);
    }

    @Override
    public void createOrder(NewOrder params,
                            FxClient.CompletionHandler completionHandler) {
        mNetworkManager.createOrder(params, completionHandler);
    }

    @Override
    public void deleteOrder(String accountId, long orderId, FxClient.CompletionHandler completionHandler) {
        mNetworkManager.deleteOrder(accountId, orderId, completionHandler);
    }

    @Override
    public void modifyOrder(OrderModification orderModification, FxClient.CompletionHandler completionHandler) {
        mNetworkManager.modifyOrder(orderModification, completionHandler);
    }

    @Override
    public void getAccountList(FxClient.CompletionHandler<List<FxAccount>> completionHandler) {
        mNetworkManager.getAccountList(completionHandler);
    }

    @Override
    public void getAccountDetails(String id, FxClient.CompletionHandler<FxAccount> completionHandler) {
        mNetworkManager.getAccountDetails(id, completionHandler);
    }

    @Override
    public void getTransactionHistory(String accountId,
                                      FxClient.CompletionHandler<LongSparseArray<Transaction>> completionHandler) {
        mNetworkManager.getTransactionHistory(accountId, completionHandler);
    }

    @Override
    public void pollTransactionHistory(String accountId,
                                       FxClient.CompletionHandler<LongSparseArray<Transaction>> completionHandler) {
        mNetworkManager.pollTransactionHistory(accountId, completionHandler);
    }

    @Override
    public void getImage(String url, FxClient.CompletionHandler<Bitmap> completionHandler) {
        mNetworkManager.getImage(url, completionHandler);
    }

    /**
     * Only forwards: the waiting price and position queues held here are left as they are.
     */
    @Override
    public void clearCache() {
        mNetworkManager.clearCache();
    }

    @Override
    public void getPriceAlerts(String accountId, FxClient.CompletionHandler<HashSet<PriceAlert>> completionHandler) {
        mNetworkManager.getPriceAlerts(accountId, completionHandler);
    }
}
