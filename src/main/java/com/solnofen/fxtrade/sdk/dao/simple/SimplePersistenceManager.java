/*
 * Caches account data in memory (accounts, instruments, prices, candles, positions, trades,
 * orders, trailing-stop prices, price alerts and transactions), and fills gaps by calling either
 * the legacy network or the one NetworkSelector picks from each account's version. Most get
 * methods answer from their cache when an entry exists. For account details, prices, positions and
 * trailing-stop prices, the entry must also be younger than its staleness limit; otherwise the
 * method calls the network, stores the reply and then answers. Watchers are kept per caller
 * context string in the *Queue maps, and the update* methods and poll* callbacks push new data to
 * each watcher whose account, symbols or candle series match. Account details are also saved as
 * JSON in default SharedPreferences, so a stored copy can answer while fresh details load. Time
 * comes from an injectable Clock, and the set* methods seed caches without calling watchers.
 */
package com.solnofen.fxtrade.sdk.dao.simple;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.LongSparseArray;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.solnofen.fxtrade.sdk.Candle;
import com.solnofen.fxtrade.sdk.Granularity;
import com.solnofen.fxtrade.sdk.ClosePositionResponse;
import com.solnofen.fxtrade.sdk.CloseTradeResponse;
import com.solnofen.fxtrade.sdk.DefaultCompletionHandler;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.FxClientError;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.NewOrder;
import com.solnofen.fxtrade.sdk.NewTrade;
import com.solnofen.fxtrade.sdk.OpenTradeResponse;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.OrderModification;
import com.solnofen.fxtrade.sdk.Position;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.PriceAlert;
import com.solnofen.fxtrade.sdk.RequestType;
import com.solnofen.fxtrade.sdk.StopLoss;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TrailingStop;
import com.solnofen.fxtrade.sdk.TradeModification;
import com.solnofen.fxtrade.sdk.Transaction;
import com.solnofen.fxtrade.sdk.dao.FxPersistenceManager;
import com.solnofen.fxtrade.sdk.network.FxNetworkManager;
import com.solnofen.fxtrade.sdk.network.NetworkSelector;
import com.solnofen.fxtrade.sdk.network.UpdateInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A simple persistence manager that simply caches objects into memory after they are received and
 * makes network calls to check whether persisted objects are still valid.
 * <p>
 * {@link #onServiceStart()} and {@link #onServiceStop()} have no side-effects for this
 * PersistenceManager.
 */
public class SimplePersistenceManager implements FxPersistenceManager {

    private static final String TAG = "FxPersistence";

    /**
     * isStaleAccount compares with >=, so an account stamped at 1,000 ms is still fresh at 1,499
     * and stale from 1,500.
     */
    static final long ACCOUNT_DETAILS_STALE_MILLIS = 500; // 1/2 second
    /**
     * priceNeedsUpdate uses a strict >, unlike the account check: a price stored at 10,000 ms is
     * served from cache at 10,500 and refetched from 10,501.
     */
    static final long PRICE_STALE_MILLIS = 500;  // 1/2 second
    /**
     * updatePositionsForAccount restamps only when the positions change. So an unchanged set still
     * leads to a network call once this much time has passed since it was first stored or last
     * changed.
     */
    static final long POSITION_STALE_MILLIS = 10000; // 10  seconds
    /**
     * updateTrailingStopPricesForAccount restamps on every reply after the first, changed or not,
     * so steady polling keeps this window moving.
     */
    static final long TRAILING_STOP_PRICE_STALE_MILLIS = 5000; // 5 seconds

    final Context mContext;
    /**
     * Every cache timestamp and staleness test reads this clock; the package constructors accept a
     * supplied Clock so time can be controlled.
     */
    final Clock mClock;
    /**
     * Supplies the legacy network, which is used directly for account lists and candles. It also
     * picks, by account version, the network for every other request, and it may hold no v20
     * network.
     */
    final NetworkSelector mNetworkSelector;

    /**
     * Converts FxAccount to and from the JSON strings that storeAccountDetails writes and
     * readAccountDetails reads.
     */
    private Gson mGson = new Gson();

    /**
     * Last merged account list, null until the first list is set; getAccountList and
     * getCachedAccount treat null as nothing cached. updateAccountDetails replaces entries in
     * place, so it needs this list to be set and mutable.
     */
    List<FxAccount> mAccountList;
    /**
     * Instruments per account id, then per symbol; entries never expire and are filled by
     * getInstrumentList or setInstrumentList.
     */
    Map<String, Map<String, Instrument>> mInstrumentList = new HashMap<>();
    /**
     * Default instrument lists per account id, filled once by getDefaultInstrumentList and never
     * expired.
     */
    Map<String, List<Instrument>> mDefaultInstrumentList = new HashMap<>();
    /**
     * Positions per account id, keyed by symbol, with the clock time they were stored or last
     * changed.
     */
    Map<String, Timestamped<Map<String, Position>>> mPositionsForAccount = new HashMap<>();
    /**
     * Transaction history per account id, keyed by transaction id; updateTransactionsForAccount
     * merges new transactions into it.
     */
    Map<String, LongSparseArray<Transaction>> mTransactionsForAccount = new HashMap<>();
    /**
     * Open trades per account id, keyed by trade id; no expiry, and updates replace the array with
     * a fresh clone or reply rather than editing the old one.
     */
    Map<String, LongSparseArray<Trade>> mOpenTradesForAccount = new HashMap<>();
    /**
     * Trailing-stop prices per account id with the time they were stored; served while under
     * TRAILING_STOP_PRICE_STALE_MILLIS old.
     */
    Map<String, Timestamped<LongSparseArray<BigDecimal>>> mTrailingStopPricesForAccount = new HashMap<>();
    /**
     * Open orders per account id; like trades they never expire and are replaced by clones on
     * change.
     */
    Map<String, LongSparseArray<Order>> mOpenOrdersForAccount = new HashMap<>();
    Map<String, HashSet<PriceAlert>> mPriceAlertsForAccount = new HashMap<>();
    /**
     * Time each account id was last loaded or changed, read by isStaleAccount; a missing id counts
     * as time 0.
     */
    Map<String, Long> mAccountListTimestamps = new HashMap<>();

    LongSparseArray<Collection<FxClient.CompletionHandler<Map<String, Position>>>> mPositionsForAccountQueue;

    /**
     * Candles per symbol, then per granularity length in seconds; each list is expected in
     * ascending time order, which addNewCandles relies on when merging.
     */
    private Map<String, SparseArray<List<Candle>>> mCandleMap = new ConcurrentHashMap<>();
    /**
     * Latest price per symbol with the time it was stored; identity prices for symbols like X/X
     * carry Long.MAX_VALUE so they never go stale.
     */
    private Map<String, Timestamped<Price>> mPriceMap = new ConcurrentHashMap<>();

    // mapping from a "context" string of the caller to a CompletionHandler for various objects
    Map<String, AccountCompletionHandler<FxAccount>> mAccountDetailsQueue
            = new ConcurrentHashMap<>();
    /**
     * Because every queue is keyed by context, registering a second watcher under the same context
     * replaces the first, and the matching clear*Watch(context) removes it.
     */
    Map<String, AccountCompletionHandler<LongSparseArray<Transaction>>> mTransactionQueue
            = new ConcurrentHashMap<>();
    Map<String, AccountCompletionHandler<Map<String, Position>>> mPositionQueue
            = new ConcurrentHashMap<>();
    Map<String, AccountCompletionHandler<LongSparseArray<Trade>>> mTradeQueue
            = new ConcurrentHashMap<>();
    Map<String, AccountCompletionHandler<LongSparseArray<BigDecimal>>> mTrailingStopPricesQueue
            = new ConcurrentHashMap<>();
    Map<String, AccountCompletionHandler<LongSparseArray<Order>>> mOrderQueue
            = new ConcurrentHashMap<>();
    /**
     * Price watchers also carry the symbol set they want, so callPriceHandlers can send each one
     * only its own symbols.
     */
    Map<String, PriceCompletionHandler<Map<String, Price>>> mPriceQueue = new ConcurrentHashMap<>();
    /**
     * Candle watchers match on symbol and granularity instead of on an account id.
     */
    Map<String, CandleCompletionHandler<List<Candle>>> mCandlesQueue = new ConcurrentHashMap<>();
    Map<String, AccountCompletionHandler<HashSet<PriceAlert>>> mPriceAlertQueue
            = new ConcurrentHashMap<>();

    /**
     * Uses the system clock and passes null as the v20 network, so the selector is built around
     * the legacy network alone.
     */
    public SimplePersistenceManager(@NonNull Context context,
                                    @NonNull FxNetworkManager legacyNetwork) {
        mContext = context;
        mClock = new Clock();
        mNetworkSelector = new NetworkSelector(legacyNetwork, (FxNetworkManager) null);
    }

    /* package */ SimplePersistenceManager(@NonNull Context context,
                                           @NonNull FxNetworkManager legacyNetwork,
                                           @NonNull Clock clock) {
        mContext = context;
        mClock = clock;
        mNetworkSelector = new NetworkSelector(legacyNetwork, (FxNetworkManager) null);
    }

    /**
     * Takes both networks; the selector then routes each request by account version.
     */
    public SimplePersistenceManager(@NonNull Context context,
                                    @NonNull FxNetworkManager legacyNetwork,
                                    @NonNull FxNetworkManager network) {
        mContext = context;
        mClock = new Clock();
        mNetworkSelector = new NetworkSelector(legacyNetwork, network);
    }

    /* package */ SimplePersistenceManager(@NonNull Context context,
                                           @NonNull FxNetworkManager legacyNetwork,
                                           @NonNull FxNetworkManager network,
                                           @NonNull Clock clock) {
        mContext = context;
        mClock = clock;
        mNetworkSelector = new NetworkSelector(legacyNetwork, network);
    }

    /**
     * Uses a selector built by the caller together with the system clock.
     */
    public SimplePersistenceManager(@NonNull Context context,
                                    @NonNull NetworkSelector networkSelector) {
        mContext = context;
        mClock = new Clock();
        mNetworkSelector = networkSelector;
    }

    @Override
    public void onServiceStart() {
        // Do nothing
    }

    @Override
    public void onServiceStop() {
        // Do nothing
    }

    /**
     * Same as updateAccountList; kept as a setter-style entry point.
     */
    public void setAccountList(List<FxAccount> list) {
        updateAccountList(list);
    }

    /**
     * Caches the given list object itself, with no copy here, and gives every account in it one
     * shared timestamp, so isStaleAccount sees each as fresh for the next 500 ms. Timestamps of
     * ids absent from the new list are left in place, and a null list throws in the loop.
     */
    public void updateAccountList(List<FxAccount> list) {
        mAccountList = list;
        long now = mClock.currentTimeMillis();
        for (FxAccount account: mAccountList) {
            mAccountListTimestamps.put(account.accountId(), now);
        }
    }

    @Override
    public void getAccountList(@NonNull final FxClient.CompletionHandler<List<FxAccount>> handler) {
        // Standard requests reuse the cached list whenever one exists.
        getAccountList(RequestType.STANDARD, handler);
    }

    @Override
    public void getAccountList(@Nullable final RequestType requestType,
                               @NonNull final FxClient.CompletionHandler<List<FxAccount>> handler) {
        // Trace of the choice: CACHE always answers from mAccountList, even when it is null.
        // STANDARD goes to the network only while no list is cached. NETWORK and a null
        // requestType always go to the network, since both differ from CACHE and from STANDARD.
        if (requestType != RequestType.CACHE
                && (requestType != RequestType.STANDARD || mAccountList == null)) {
            // The flags and lists let the legacy and v20 replies arrive in either order. Each
            // callback stores its accounts, then checks whether the other side has finished. Only
            // a callback that finds the other side finished merges, caches and answers the
            // handler.
            final AtomicBoolean legacyRequestComplete = new AtomicBoolean(false);
            final AtomicBoolean requestComplete = new AtomicBoolean(false);
            final List<FxAccount> legacyAccounts = new ArrayList<>();
            final List<FxAccount> accounts = new ArrayList<>();

            mNetworkSelector.getLegacyNetwork().getAccountList(
                    new FxClient.CompletionHandler<List<FxAccount>>() {
                @Override
                public void onSuccess(List<FxAccount> response) {
                    legacyAccounts.addAll(response);
                    if (requestComplete.get()) {
                        // Merged order is legacy accounts first, then v20 accounts: legacy [A]
                        // with v20 [B, C] gives [A, B, C], and updateAccountList caches that
                        // merged list.
                        List <FxAccount> returnVal = new ArrayList<>();
                        returnVal.addAll(legacyAccounts);
                        returnVal.addAll(accounts);
                        updateAccountList(returnVal);
                        handler.onSuccess(returnVal);
                    }
                    // The flag is set after the check, so a v20 reply arriving later finds it set
                    // and does the merge itself.
                    legacyRequestComplete.set(true);
                }

                @Override
                public void onError(Exception error) {
                    // A failing side contributes no accounts. The merge still answers with the
                    // other network's accounts, and the handler gets this error only when neither
                    // side produced any.
                    if (requestComplete.get()) {
                        List <FxAccount> returnVal = new ArrayList<>();
                        returnVal.addAll(legacyAccounts);
                        returnVal.addAll(accounts);
                        updateAccountList(returnVal);
                        if (returnVal.isEmpty()) {
                            handler.onError(error);
                        } else {
                            handler.onSuccess(returnVal);
                        }
                    }
                    legacyRequestComplete.set(true);
                }
            });

            // The v20 request runs alongside the legacy one; its callbacks mirror the legacy ones
            // with the roles of the two flags swapped.
            FxNetworkManager v20Network = mNetworkSelector.getV20Network();
            if (v20Network != null) {
                v20Network.getAccountList(new FxClient.CompletionHandler<List<FxAccount>>() {
                    @Override
                    public void onSuccess(List<FxAccount> response) {
                        accounts.addAll(response);
                        if (legacyRequestComplete.get()) {
                            List<FxAccount> returnVal = new ArrayList<>();
                            returnVal.addAll(legacyAccounts);
                            returnVal.addAll(accounts);
                            updateAccountList(returnVal);
                            handler.onSuccess(returnVal);
                        }
                        requestComplete.set(true);
                    }

                    @Override
                    public void onError(Exception error) {
                        // If the legacy reply has already arrived, this v20 failure still yields
                        // the legacy accounts; with none from either side the v20 error is passed
                        // on.
                        if (legacyRequestComplete.get()) {
                            List <FxAccount> returnVal = new ArrayList<>();
                            returnVal.addAll(legacyAccounts);
                            returnVal.addAll(accounts);
                            updateAccountList(returnVal);
                            if (returnVal.isEmpty()) {
                                handler.onError(error);
                            } else {
                                handler.onSuccess(returnVal);
                            }
                        }
                        requestComplete.set(true);
                    }
                });
            } else {
                // With no v20 network there is no second reply, so the v20 side is marked finished
                // for the legacy callback's check to find.
                requestComplete.set(true);
            }
        } else {
            // Cache path; a CACHE request made before any list exists hands the handler null.
            handler.onSuccess(mAccountList);
        }
    }

    /**
     * Reads the account last saved by storeAccountDetails from default SharedPreferences under its
     * id; returns null when nothing is stored for that id.
     */
    @Nullable
    FxAccount readAccountDetails(String accountId) {
        FxAccount result = null;
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(mContext);
        String accountInJson = preferences.getString(accountId, null);
        if (accountInJson != null) {
            result = mGson.fromJson(accountInJson, FxAccount.class);
        }
        return result;
    }

    /**
     * Saves the account as JSON in default SharedPreferences under the string form of its id, the
     * key readAccountDetails looks up. commit() writes synchronously, so the copy is saved before
     * this returns.
     */
    void storeAccountDetails(FxAccount account) {
        SharedPreferences.Editor prefsEditor =
                PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        String accountInJson = mGson.toJson(account);
        prefsEditor.putString(String.valueOf(account.accountId()), accountInJson);
        prefsEditor.commit();
    }

    /**
     * Merges fresh details into the cached list. Only when the new object differs by equals is the
     * matching entry replaced, restamped and sent to watchers of that account; an equal object
     * changes nothing in memory. The account is written to SharedPreferences whether or not a
     * matching entry is found. mAccountList must be non-null, since its size is read first.
     */
    void updateAccountDetails(@NonNull FxAccount account) {
        for (int i = 0; i < mAccountList.size(); i++) {
            FxAccount candidate = mAccountList.get(i);
            if (candidate.accountId().equals(account.accountId())) {
                if (!account.equals(candidate)) {
                    // cache the account details
                    mAccountList.set(i, account);

                    // make sure we don't need to re-request the details
                    mAccountListTimestamps.put(account.accountId(), mClock.currentTimeMillis());

                    // call any registered handlers
                    for (AccountCompletionHandler<FxAccount> ach : mAccountDetailsQueue.values()) {
                        if (ach.getAccountId().equals(account.accountId())) {
                            ach.getHandler().onSuccess(account);
                        }
                    }
                }
                // Ids are unique in the list for this purpose; the loop stops at the first entry
                // with this id.
                break;
            }
        }
        storeAccountDetails(account);
    }

    /**
     * The first positions for an account are stored with the current time and sent to no watcher.
     * Later calls compare by equals: a different map is sent to every watcher of the account, then
     * replaces the cached map and gets a new timestamp. An equal map is ignored, so its old
     * timestamp stays.
     */
    void updatePositionsForAccount(@NonNull String id, Map<String, Position> positions) {
        Timestamped<Map<String, Position>> timestampedPositions = mPositionsForAccount.get(id);
        if (timestampedPositions == null) {
            timestampedPositions = new Timestamped<>(positions, mClock.currentTimeMillis());
            mPositionsForAccount.put(id, timestampedPositions);
        } else {
            final Map<String, Position> current = timestampedPositions.getCollection();
            if (!positions.equals(current)) {
                for (AccountCompletionHandler<Map<String, Position>> accountCompletionHandler :
                        mPositionQueue.values()) {
                    if (accountCompletionHandler.getAccountId().equals(id)) {
                        // Watchers run before the cache is swapped, so a watcher reading the cache
                        // during the call still sees the previous map.
                        accountCompletionHandler.getHandler().onSuccess(positions);
                    }
                }
                timestampedPositions.setCollection(positions);
                timestampedPositions.setTimestamp(mClock.currentTimeMillis());
            }
        }
    }

    /**
     * Replaces the cached orders and calls every order watcher of the account on each call,
     * whether or not anything changed.
     */
    public void updateOpenOrdersForAccount(@NonNull String id, LongSparseArray<Order> orders) {
        mOpenOrdersForAccount.put(id, orders);

        for (AccountCompletionHandler<LongSparseArray<Order>>  handler : mOrderQueue.values()) {
            if (handler.getAccountId().equals(id)) {
                handler.getHandler().onSuccess(orders);
            }
        }
    }

    /**
     * Merges incoming transactions into the account history by id. An existing id is overwritten
     * and a new id is added. With no history yet, the incoming array itself becomes the history,
     * so later merges write into that same object.
     */
    void updateTransactionsForAccount(@NonNull String id, LongSparseArray<Transaction> transactions) {
        LongSparseArray<Transaction> history = mTransactionsForAccount.get(id);
        if (history == null) {
            history = transactions;
        } else {
            for (int i = 0; i < transactions.size(); i++) {
                Transaction next = transactions.valueAt(i);
                history.put(next.id(), next);
            }
        }
        mTransactionsForAccount.put(id, history);

        // Watchers receive the full merged history, not only the newly arrived transactions.
        for (AccountCompletionHandler<LongSparseArray<Transaction>> handler : mTransactionQueue.values()) {
            if (handler.getAccountId().equals(id)) {
                handler.onSuccess(history);
            }
        }
    }

    /**
     * With no recorded timestamp the account counts from 0, so it is stale whenever the clock
     * reads 500 ms or more.
     */
    private boolean isStaleAccount(@NonNull FxAccount account) {
        long timeStamp = 0;
        if (mAccountListTimestamps.containsKey(account.accountId())) {
            timeStamp = mAccountListTimestamps.get(account.accountId());
        }
        return mClock.currentTimeMillis() - timeStamp >= ACCOUNT_DETAILS_STALE_MILLIS;
    }

    /**
     * Finds one account in the account list, using the cached list when there is one, since this
     * is a STANDARD request. An id absent from the list yields INVALID_ARGUMENT "Account Not
     * Found", and list errors are passed on unchanged.
     */
    @Override
    public void getAccount(@NonNull final String id,
                           @NonNull final FxClient.CompletionHandler<FxAccount> handler) {
        getAccountList(
                new FxClient.CompletionHandler<List<FxAccount>>() {
                    @Override
                    public void onSuccess(List<FxAccount> accounts) {
                        FxAccount goal = null;
                        for (FxAccount account : accounts) {
                            if (account.accountId().equals(id)) {
                                goal = account;
                                break;
                            }
                        }

                        if (goal != null) {
                            handler.onSuccess(goal);
                        } else {
                            handler.onError(
                                    new FxClientError(FxClientError.ErrorCode.INVALID_ARGUMENT,
                                            "Account Not Found"));
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        handler.onError(error);
                    }
                });
    }

    /**
     * Chooses which network serves an account. It uses the cached account's own version when
     * known; otherwise it guesses from the id, treating an id containing '-' such as
     * "101-001-1-001" as V20 and one without, such as "1234567", as Legacy.
     */
    @NonNull
    private FxAccount.Version getAccountVersion(@NonNull String id) {
        FxAccount account = getCachedAccount(id);
        return account != null ? account.getVersion()
                : id.contains("-") ? FxAccount.Version.V20 : FxAccount.Version.Legacy;
    }

    /**
     * Linear search of the cached list by id; null when no list is cached or no entry matches.
     */
    @Nullable
    private FxAccount getCachedAccount(@NonNull String id) {
        if (mAccountList != null) {
            for (FxAccount account : mAccountList) {
                if (account.accountId().equals(id)) {
                    return account;
                }
            }
        }
        return null;
    }

    /**
     * Answers at once and stops when the cached account has details and is under 500 ms old.
     * Otherwise it can answer twice: first with the copy saved in SharedPreferences, if there is
     * one, and again after the network reply with fresh details. Callers must cope with more than
     * one onSuccess per request.
     */
    @Override
    public void getAccountDetails(@NonNull final String id,
                                  @NonNull final FxClient.CompletionHandler<FxAccount> handler) {
        if (mAccountList != null) {
            FxAccount cachedAccount = getCachedAccount(id);
            if (cachedAccount != null && cachedAccount.hasDetails()
                    && !isStaleAccount(cachedAccount)) {
                handler.onSuccess(cachedAccount);
                return;
            }
        }

        FxAccount storedAccount = readAccountDetails(id);
        if (storedAccount != null) {
            handler.onSuccess(storedAccount);
        }

        // The account is looked up first because its version decides which network fetches the
        // details.
        getAccount(id, new FxClient.CompletionHandler<FxAccount>() {
            @Override
            public void onSuccess(final FxAccount account) {
                mNetworkSelector.getNetwork(account.getVersion())
                        .getAccountDetails(id, new FxClient.CompletionHandler<FxAccount>() {
                    @Override
                    public void onSuccess(FxAccount response) {
                        if (account != null) {
                            // The detail reply is laid over the list entry. The builder copies
                            // name, balance, P/L, margins, trade and order counts, margin rate and
                            // currency from the reply, and every other field keeps the list
                            // entry's value.
                            response = new FxAccount.Builder(account)
                                    .name(response.accountName())
                                    .balance(response.balance())
                                    .unrealizedPl(response.unrealizedPl())
                                    .realizedPl(response.realizedPl())
                                    .marginUsed(response.marginUsed())
                                    .marginAvailable(response.marginAvailable())
                                    .openTrades(response.openTrades())
                                    .openOrders(response.openOrders())
                                    .marginRate(response.marginRate())
                                    .accountCurrency(response.accountCurrency())
                                    .build();
                        }

                        // Caches, persists and notifies watchers before the caller's handler sees
                        // the merged account.
                        updateAccountDetails(response);
                        if (handler != null) {
                            handler.onSuccess(response);
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        if (handler != null) {
                            handler.onError(error);
                        }
                    }
                });
            }

            @Override
            public void onError(Exception error) {
                if (handler != null) {
                    handler.onError(error);
                }
            }
        });
    }

    /**
     * Registers a details watcher for one account; updateAccountDetails calls it when that
     * account's details change.
     */
    void addAccountDetailsQuery(@NonNull String context,
                                @NonNull String id,
                                @NonNull FxClient.CompletionHandler<FxAccount> handler) {
        AccountCompletionHandler<FxAccount> ach = new AccountCompletionHandler<>(id, handler);
        mAccountDetailsQueue.put(context, ach);
    }

    void addPositionsQuery(@NonNull String context,
                           @NonNull String accountId,
                           @NonNull FxClient.CompletionHandler<Map<String, Position>> handler) {
        AccountCompletionHandler<Map<String, Position>> ach
                = new AccountCompletionHandler<>(accountId, handler);
        mPositionQueue.put(context, ach);
    }

    /**
     * The symbol set limits which price updates this watcher gets from callPriceHandlers.
     */
    void addPriceQuery(@NonNull String context,
                       @NonNull String accountId,
                       @NonNull Set<String> symbolSet,
                       @NonNull FxClient.CompletionHandler<Map<String, Price>> handler) {
        mPriceQueue.put(context,
                new PriceCompletionHandler<Map<String, Price>>(accountId, symbolSet, handler));
    }

    /**
     * updateOpenTradesForAccount calls this watcher on every trade list update for the account.
     */
    void addTradeQuery(@NonNull String context,
                       @NonNull String accountId,
                       @NonNull FxClient.CompletionHandler<LongSparseArray<Trade>> handler) {
        mTradeQueue.put(context, new AccountCompletionHandler<>(accountId, handler));
    }

    /**
     * updateTransactionsForAccount calls this watcher with the full merged history after each
     * merge.
     */
    void addTransactionQuery(@NonNull String context,
                             @NonNull String accountId,
                             @NonNull FxClient.CompletionHandler<LongSparseArray<Transaction>> handler) {
        mTransactionQueue.put(context, new AccountCompletionHandler<>(accountId, handler));
    }

    /**
     * A null granularity matches only updates whose granularity is also null.
     */
    void addCandlesQuery(@NonNull String context,
                         @NonNull String symbol,
                         @Nullable Granularity granularity,
                         @NonNull FxClient.CompletionHandler<List<Candle>> handler) {
        mCandlesQueue.put(context, new CandleCompletionHandler<>(symbol, granularity, handler));
    }

    /**
     * updatePriceAlertsForAccount calls this watcher each time the account's alert set is
     * published.
     */
    void addPriceAlertQuery(@NonNull String context,
                            @NonNull String accountId,
                            @NonNull FxClient.CompletionHandler<HashSet<PriceAlert>> handler) {
        mPriceAlertQueue.put(context, new AccountCompletionHandler<>(accountId, handler));
    }

    /**
     * Registers the watcher only after details arrive. Because getAccountDetails can succeed twice
     * (stored copy, then network), registration repeats under the same context and the handler
     * receives both. On error, any watcher already registered under this context is removed.
     */
    @Override
    public void watchAccountDetails(@NonNull final String context,
                                    @NonNull final String id,
                                    @NonNull final FxClient.CompletionHandler<FxAccount> handler) {
        getAccountDetails(id, new FxClient.CompletionHandler<FxAccount>() {
            @Override
            public void onSuccess(FxAccount response) {
                addAccountDetailsQuery(context, id, handler);
                handler.onSuccess(response);
            }

            @Override
            public void onError(Exception error) {
                clearAccountDetailsWatch(context);
                handler.onError(error);
            }
        });
    }

    @Override
    public void clearAccountDetailsWatch(@NonNull String context) {
        mAccountDetailsQueue.remove(context);
    }

    /**
     * Cached instruments never expire. The first call for an account looks the account up to
     * choose its network, fetches its instruments, keeps them and answers.
     */
    @Override
    public void getInstrumentList(@NonNull final String accountId,
                                  @NonNull final FxClient.CompletionHandler<Map<String, Instrument>> handler) {
        if (mInstrumentList != null && mInstrumentList.containsKey(accountId)) {
            Map<String, Instrument> instrumentList = mInstrumentList.get(accountId);
            if (instrumentList != null) {
                handler.onSuccess(instrumentList);
                return;
            }
        }
        getAccount(accountId, new FxClient.CompletionHandler<FxAccount>() {
            @Override
            public void onSuccess(FxAccount account) {
                mNetworkSelector.getNetwork(account.getVersion()).getInstruments(account,
                        new FxClient.CompletionHandler<Map<String, Instrument>>() {
                    @Override
                    public void onSuccess(Map<String, Instrument> response) {
                        mInstrumentList.put(accountId, response);
                        handler.onSuccess(response);
                    }

                    @Override
                    public void onError(Exception error) {
                        handler.onError(error);
                    }
                });
            }

            @Override
            public void onError(Exception error) {
                handler.onError(error);
            }
        });
    }


    /**
     * Default instruments are cached per account after the first fetch and never refetched; a
     * fetch first looks up the account to find its network.
     */
    @Override
    public void getDefaultInstrumentList(@NonNull final String accountId,
                                         @NonNull final FxClient.CompletionHandler<List<Instrument>> handler) {
        List<Instrument> defaultInstrumentList = mDefaultInstrumentList.get(accountId);
        if (defaultInstrumentList != null) {
            handler.onSuccess(defaultInstrumentList);
        } else {
            getAccount(accountId, new FxClient.CompletionHandler<FxAccount>() {
                @Override
                public void onSuccess(FxAccount account) {
                    mNetworkSelector.getNetwork(account.getVersion()).getDefaultInstruments(
                            account, new DefaultCompletionHandler<List<Instrument>>(handler) {
                        @Override
                        public void onSuccess(List<Instrument> response) {
                            mDefaultInstrumentList.put(accountId, response);
                            handler.onSuccess(response);
                        }
                    });
                }

                @Override
                public void onError(Exception error) {
                    handler.onError(error);
                }
            });
        }
    }

    /**
     * Sends each price watcher of this account the cached prices for only those updated symbols it
     * watches. For example, a watcher of {EUR/USD, USD/JPY} told that EUR/USD and GBP/USD changed
     * gets a map with just EUR/USD. A watcher with no overlap is skipped.
     */
    void callPriceHandlers(@NonNull List<String> symbols, @NonNull String accountId) {
        for (PriceCompletionHandler<Map<String, Price>> handler : mPriceQueue.values()) {
            if (handler.isHandlerForAccountId(accountId)) {
                List<String> interestedSymbols = new ArrayList<>();
                for (String symbol : symbols) {
                    if (handler.isHandlerForSymbol(symbol)) {
                        interestedSymbols.add(symbol);
                    }
                }
                if (!interestedSymbols.isEmpty()) {
                    handler.onSuccess(cachedPricesForInstruments(interestedSymbols));
                }
            }
        }
    }

    /**
     * Stamps every price in a reply with one shared clock time, keyed by the instrument name
     * inside the price.
     */
    private void updatePriceMap(@NonNull final List<Price> prices) {
        long timestamp = mClock.currentTimeMillis();
        for (Price price: prices) {
            mPriceMap.put(price.getInstrumentName(), new Timestamped<>(price, timestamp));
        }
    }

    /**
     * A symbol never stored needs a fetch; a stored one needs it only when strictly older than
     * PRICE_STALE_MILLIS.
     */
    private boolean priceNeedsUpdate(final long currentTime, final String symbol) {
        boolean result = true;

        if (mPriceMap.containsKey(symbol)) {
            if (currentTime - mPriceMap.get(symbol).mTimestamp > PRICE_STALE_MILLIS) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    @NonNull
    private List<String> pricesNeedingUpdate(@NonNull List<String> symbols) {
        ArrayList<String> needsUpdate = new ArrayList<>();
        final long timestamp = mClock.currentTimeMillis();

        for (String symbol : symbols) {
            if (priceNeedsUpdate(timestamp, symbol)) {
                needsUpdate.add(symbol);
            }
        }

        return needsUpdate;
    }

    /**
     * Builds a reply from the cache only; symbols with no entry, or with an entry holding null,
     * are left out rather than mapped to null.
     */
    @NonNull
    private Map<String, Price> cachedPricesForInstruments(@NonNull final List<String> symbols) {
        final Map<String, Price> result = new HashMap<>(symbols.size());
        for (String symbol : symbols) {
            final Timestamped<Price> p = mPriceMap.get(symbol);
            if (p != null) {
                if (p.mCollection != null) {
                    result.put(symbol, p.mCollection);
                }
            }
        }
        return result;
    }

    @Override
    public void getPrices(@NonNull final List<String> instruments,
                          @NonNull final String accountId,
                          @NonNull final FxClient.CompletionHandler<Map<String, Price>> handler) {
        getPrices(instruments, RequestType.STANDARD, accountId, handler);
    }

    /**
     * Unless the request type is NETWORK, only symbols missing from the cache or stale in it are
     * fetched; NETWORK fetches the whole list, and CACHE never calls the network. Whatever was
     * fetched, the handler gets cached prices for all requested symbols, so a symbol the network
     * did not return is simply absent. The handler may be null.
     */
    @Override
    public void getPrices(@NonNull final List<String> instruments,
                          @Nullable final RequestType requestType,
                          @NonNull final String accountId,
                          @Nullable final FxClient.CompletionHandler<Map<String, Price>> handler) {
        final List<String> networkInstruments;
        if (requestType != RequestType.NETWORK) {
            networkInstruments = pricesNeedingUpdate(instruments);
            for (Iterator<String> iter = networkInstruments.iterator(); iter.hasNext(); ) {
                final String instrument = iter.next();
                if (!mPriceMap.containsKey(instrument)) {
                    // if we have have no price for x, check if x is of the form y/y and if so
                    // create the identity price rather than do a network call

                    final String[] splitSymbol = splitSymbol(instrument);
                    final String base = splitSymbol[0];
                    final String quote = splitSymbol[1];
                    if (base.equals(quote)) {
                        final Price identityPrice = new Price.Builder(instrument,
                                        new Date().getTime(),
                                        BigDecimal.ONE,
                                        BigDecimal.ONE)
                                .build();
                        // With Long.MAX_VALUE as the timestamp, the current time minus it is
                        // negative, so priceNeedsUpdate never finds this price stale. For example,
                        // "USD/USD" is answered from cache from then on, with both price values 1.
                        mPriceMap.put(instrument,
                                new Timestamped<>(identityPrice, Long.MAX_VALUE));

                        // remove the instrument from network calls
                        iter.remove();
                    }
                }
            }
        } else {
            networkInstruments = instruments;
        }

        // An empty list after filtering means every symbol is cached and fresh, so the network is
        // skipped.
        if (requestType != RequestType.CACHE && !networkInstruments.isEmpty()) {
            // Kept for the callback: watchers are told only about the symbols actually fetched,
            // not about those answered from cache.
            final List<String> instrumentList = networkInstruments;
            mNetworkSelector.getNetwork(getAccountVersion(accountId))
                    .getPrices(networkInstruments, accountId,
                            new FxClient.CompletionHandler<List<Price>>() {
                @Override
                public void onSuccess(List<Price> netResponse) {
                    updatePriceMap(netResponse);
                    // Watchers hear about the fetched symbols before the caller's handler is
                    // answered.
                    callPriceHandlers(instrumentList, accountId);

                    // respond with the cached prices for all requested instruments
                    final Map<String, Price> response =
                            cachedPricesForInstruments(instruments);

                    if (handler != null) {
                        handler.onSuccess(response);
                    }
                }

                @Override
                public void onError(Exception error) {
                    if (handler != null) {
                        handler.onError(error);
                    }
                }
            });
        } else {
            if (handler != null) {
                handler.onSuccess(cachedPricesForInstruments(instruments));
            }
        }
    }

    @Override
    public void getPrice(@NonNull final String symbol,
                         @NonNull final String accountId,
                         @NonNull final FxClient.CompletionHandler<Price> handler) {
        getPrice(symbol, RequestType.STANDARD, accountId, handler);
    }

    @Override
    public void getPrice(@NonNull final String symbol,
                         @Nullable final RequestType requestType,
                         @NonNull final String accountId,
                         @NonNull final FxClient.CompletionHandler<Price> handler) {
        // Wraps a single-symbol getPrices; the double-brace list is an anonymous ArrayList
        // subclass holding just the symbol. A price missing from the reply becomes an
        // UNEXPECTED_RESPONSE error.
        getPrices(new ArrayList<String>() {{ add(symbol); }}, requestType, accountId,
                new FxClient.CompletionHandler<Map<String, Price>>() {
                    @Override
                    public void onSuccess(Map<String, Price> response) {
                        final Price ret = response.get(symbol);
                        if (ret != null) {
                            handler.onSuccess(ret);
                        } else {
                            handler.onError(new FxClientError(
                                    FxClientError.ErrorCode.UNEXPECTED_RESPONSE,
                                    "Expected price was not returned"));
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        handler.onError(error);
                    }
                });
    }

    /**
     * Synchronous cache read with no staleness check or network call; accountId is not used, and
     * an uncached symbol gives null.
     */
    @Override
    public Price getPrice(@NonNull final String symbol, @NonNull final String accountId) {
        final Timestamped<Price> p = mPriceMap.get(symbol);
        return p != null ? p.mCollection : null;
    }

    /**
     * Unlike the other watch methods, this one registers before fetching. When the fetch reaches
     * the network, callPriceHandlers already calls this handler with the fetched symbols it
     * watches. The wrapper below then calls it again with all requested prices. If the fetch
     * fails, the registration is removed.
     */
    @Override
    public void watchPrices(@NonNull final String context,
                            @NonNull final List<String> instruments,
                            @NonNull final String accountId,
                            @NonNull final FxClient.CompletionHandler<Map<String, Price>> handler) {
        Set<String> symbolSet = new HashSet<>(instruments);
        addPriceQuery(context, accountId, symbolSet, handler);

        getPrices(instruments, RequestType.STANDARD, accountId,
                new FxClient.CompletionHandler<Map<String, Price>>() {
                    @Override
                    public void onSuccess(Map<String, Price> response) {
                        handler.onSuccess(response);
                    }

                    @Override
                    public void onError(Exception error) {
                        clearPriceWatch(context);
                        handler.onError(error);
                    }
                });
    }

    @Override
    public void clearPriceWatch(@NonNull String context) {
        mPriceQueue.remove(context);
    }

    /* package */ void addNewCandles(@NonNull final List<Candle> existingList,
                                     @Nullable List<Candle> freshList) {
        // Appends fresh candles to the cached series in place. Cached candles at the tail whose
        // time is at or after the first fresh candle are dropped first, so an overlap is replaced,
        // not duplicated. For example, cached 100, 200, 300 with fresh 300, 400 gives 100, 200,
        // then the fresh 300, 400. The backward walk stops at the first older candle. A null or
        // empty fresh list leaves the cache as it was.
        if ((freshList != null) && !freshList.isEmpty()) {
            final long freshTime = freshList.get(0).getTimestamp();
            ListIterator existingIterator = existingList.listIterator(existingList.size());
            while (existingIterator.hasPrevious()) {
                final Candle candle = (Candle) existingIterator.previous();
                if (candle.getTimestamp() >= freshTime) {
                    existingIterator.remove();
                } else {
                    break;
                }
            }

            existingList.addAll(freshList);
        }
    }

    /**
     * Pushes only the newly fetched candles, not the whole cached series, to watchers whose symbol
     * and granularity match.
     */
    private void updateCandles(@NonNull final String symbol,
                       @Nullable final Granularity granularity,
                       @NonNull final List<Candle> candles) {
        for (CandleCompletionHandler<List<Candle>> handler : mCandlesQueue.values()) {
            if (handler.isHandlerFor(symbol, granularity)) {
                handler.onSuccess(candles);
            }
        }
    }

    /**
     * Always queries the legacy network. When the cache for this symbol and granularity holds at
     * least count candles, it asks only for candles since the last cached one; otherwise it asks
     * for count candles. The reply is merged into the cache and sent to watchers, and the handler
     * gets at most the last count cached candles.
     */
    @Override
    public void getCandles(@NonNull final String symbol,
                           @NonNull final Granularity granularity,
                           final int count,
                           @NonNull final FxClient.CompletionHandler<List<Candle>> handler) {
        // Read once here; the callback reuses this snapshot and creates the per-symbol map only if
        // none existed when the request was made.
        final SparseArray<List<Candle>> intervalToCandlesMap = mCandleMap.get(symbol);
        // Cache lists are keyed by the granularity's length in seconds, the same key setCandles
        // uses.
        final int seconds = granularity.seconds();
        FxClient.CompletionHandler<List<Candle>> networkHandler = new FxClient.CompletionHandler<List<Candle>>() {
            @Override
            public void onSuccess(List<Candle> response) {
                SparseArray<List<Candle>> intervalToCandles = intervalToCandlesMap;
                if (intervalToCandles == null) {
                    intervalToCandles = new SparseArray<>();
                    mCandleMap.put(symbol, intervalToCandles);
                }

                List<Candle> cached = intervalToCandles.get(seconds);

                if (cached == null) {
                    // The first reply list itself becomes the cached series, so later merges
                    // modify that list.
                    cached = response;
                    intervalToCandles.put(seconds, cached);
                } else {
                    addNewCandles(cached, response);
                }

                // call any handlers keying on this
                updateCandles(symbol, granularity, response);

                // return what we have
                if (handler != null) {
                    List<Candle> returnToHandler = cached;
                    int numCandlesCached = cached.size();
                    // For example, 120 cached with count 100 returns indices 20 to 120 as a
                    // subList view backed by the cache, while 80 cached returns the whole list. A
                    // count of 0 with a non-empty cache yields an empty sublist.
                    if (numCandlesCached > 0 && numCandlesCached >= count) {
                        returnToHandler = cached.subList(numCandlesCached - count, numCandlesCached);
                    }
                    handler.onSuccess(returnToHandler);
                }
            }

            @Override
            public void onError(Exception error) {
                if (handler != null) {
                    handler.onError(error);
                }
            }
        };

        List<Candle> candles = null;
        if (intervalToCandlesMap != null) {
            candles = intervalToCandlesMap.get(seconds);
        }
        // A cached series shorter than count is fetched again in full. The incremental request
        // starts at the last cached candle's timestamp, which addNewCandles then overlaps and
        // replaces.
        if (candles != null && (candles.size() >= count)) {
            mNetworkSelector.getLegacyNetwork().getCandlesSince(symbol,
                    granularity,
                    candles.get(candles.size() - 1).getTimestamp(),
                    networkHandler);
        } else {
            mNetworkSelector.getLegacyNetwork().getCandles(symbol, granularity, count, networkHandler);
        }
    }

    /**
     * Registers after the first successful fetch. From then on, each getCandles call for the same
     * symbol and granularity, by any caller, pushes its fresh candles to this handler. A failed
     * first fetch registers nothing.
     */
    @Override
    public void watchCandles(@NonNull final String context,
                             @NonNull final String symbol,
                             @NonNull final Granularity granularity,
                             final int points,
                             @NonNull final FxClient.CompletionHandler<List<Candle>> handler) {
        getCandles(symbol, granularity, points, new FxClient.CompletionHandler<List<Candle>>() {
            @Override
            public void onSuccess(List<Candle> response) {
                addCandlesQuery(context, symbol, granularity, handler);
                handler.onSuccess(response);
            }

            @Override
            public void onError(Exception error) {
                handler.onError(error);
            }
        });
    }

    @Override
    public void clearCandleWatch(@NonNull String context) {
        mCandlesQueue.remove(context);
    }

    /**
     * Returns cached positions younger than POSITION_STALE_MILLIS. Otherwise it fetches, caches
     * through updatePositionsForAccount (which notifies watchers only on a change), then answers.
     * With a null handler the fresh-cache branch does not return, so the call falls through to a
     * network refresh.
     */
    @Override
    public void getPositionsForAccount(@NonNull final String id,
                                       @NonNull final FxClient.CompletionHandler<Map<String, Position>> handler) {
        final Timestamped<Map<String, Position>> timestampedPositions = mPositionsForAccount.get(id);
        if (timestampedPositions != null) {
            final Map<String, Position> positions = timestampedPositions.getCollection();
            if (positions != null
                    && mClock.currentTimeMillis() - timestampedPositions.getTimestamp() < POSITION_STALE_MILLIS) {
                if (handler != null) {
                    handler.onSuccess(positions);
                    return;
                }
            }
        }

        mNetworkSelector.getNetwork(getAccountVersion(id)).getPositions(id, new FxClient.CompletionHandler<Map<String, Position>>() {
            @Override
            public void onSuccess(Map<String, Position> response) {
                updatePositionsForAccount(id, response);
                if (handler != null) {
                    handler.onSuccess(response);
                }
            }

            @Override
            public void onError(Exception error) {
                if (handler != null) {
                    handler.onError(error);
                }
            }
        });
    }

    /**
     * Registers after the first positions arrive; updatePositionsForAccount then calls the handler
     * whenever a later fetch or closePositionForAccount changes the map.
     */
    @Override
    public void watchPositionsForAccount(@NonNull final String context,
                                         @NonNull final String id,
                                         @NonNull final FxClient.CompletionHandler<Map<String, Position>> handler) {
        getPositionsForAccount(id, new FxClient.CompletionHandler<Map<String, Position>>() {
            @Override
            public void onSuccess(Map<String, Position> response) {
                addPositionsQuery(context, id, handler);
                handler.onSuccess(response);
            }

            @Override
            public void onError(Exception error) {
                handler.onError(error);
            }
        });
    }

    @Override
    public void clearPositionsWatch(@NonNull String context) {
        mPositionQueue.remove(context);
    }

    /**
     * The position is taken from the cached positions, so positions for the account must have been
     * loaded first, for example by getPositionsForAccount. A symbol without a cached position is
     * reported as an error with no network call.
     */
    @Override
    public void closePositionForAccount(@NonNull final String symbol,
                                        @NonNull final String accountId,
                                        @NonNull final FxClient.CompletionHandler handler) {
        final Position position = mPositionsForAccount.get(accountId).getCollection().get(symbol);
        if (position == null) {
            handler.onError(new Exception("Position for " + symbol + " does not exist for account " + accountId));
        } else {
            mNetworkSelector.getNetwork(getAccountVersion(accountId)).closePosition(position, accountId, new FxClient.CompletionHandler<ClosePositionResponse>() {
                @Override
                public void onSuccess(ClosePositionResponse response) {
                    final Timestamped<Map<String, Position>> cachedPositions = mPositionsForAccount.get(accountId);
                    // Copies before removing, so the map already given to handlers is left
                    // unchanged. updatePositionsForAccount then sees a changed map, which restamps
                    // the cache and notifies watchers.
                    final Map<String, Position> positions = new HashMap<>(cachedPositions.getCollection());
                    positions.remove(symbol);
                    updatePositionsForAccount(accountId, positions);

                    handler.onSuccess(response);
                }

                @Override
                public void onError(Exception error) {
                    handler.onError(error);
                }
            });
        }
    }

    /**
     * Cached trades never go stale; the network is asked only while nothing is cached for the
     * account, and that reply is also published to trade watchers. Later changes come from
     * pollOpenTrades, openTrade and closeTrade.
     */
    @Override
    public void getOpenTradesForAccount(@NonNull final String id,
                                        @NonNull final FxClient.CompletionHandler<LongSparseArray<Trade>> handler) {
        final LongSparseArray<Trade> trades = mOpenTradesForAccount.get(id);
        if (trades == null) {
            mNetworkSelector.getNetwork(getAccountVersion(id)).getOpenTrades(id, null,
                    new FxClient.CompletionHandler<LongSparseArray<Trade>>() {
                        @Override
                        public void onSuccess(LongSparseArray<Trade> response) {
                            updateOpenTradesForAccount(id, response);
                            handler.onSuccess(response);
                        }

                        @Override
                        public void onError(Exception error) {
                            handler.onError(error);
                        }
                    });
        } else {
            handler.onSuccess(trades);
        }
    }

    /**
     * Synchronous cache read; null when no trades are cached for the account.
     */
    @Override
    public LongSparseArray<Trade> getOpenTradesForAccount(@NonNull String id) {
        return mOpenTradesForAccount.get(id);
    }

    /* package */ void updateOpenTradesForAccount(@NonNull final String accountId,
                                          final LongSparseArray<Trade> trades) {
        // Replaces the cached trades with this array and calls every trade watcher of the account,
        // whether or not anything changed. Callers pass a clone or a fresh reply, so arrays handed
        // out earlier are not modified.
        mOpenTradesForAccount.put(accountId, trades);

        for (AccountCompletionHandler<LongSparseArray<Trade>> handler : mTradeQueue.values()) {
            if (handler.getAccountId().equals(accountId)) {
                handler.getHandler().onSuccess(trades);
            }
        }
    }

    /**
     * Alerts are fetched only while none are cached for the account; afterwards this answers from
     * cache and pollPriceAlerts keeps the set current.
     */
    @Override
    public void getPriceAlertsForAccount(@NonNull final String id,
                                         @NonNull final FxClient.CompletionHandler<HashSet<PriceAlert>> handler) {
        final HashSet<PriceAlert> priceAlerts = mPriceAlertsForAccount.get(id);
        if (priceAlerts == null) {
            mNetworkSelector.getNetwork(getAccountVersion(id)).getPriceAlerts(id,
                    new FxClient.CompletionHandler<HashSet<PriceAlert>>() {
                        @Override
                        public void onSuccess(HashSet<PriceAlert> response) {
                            updatePriceAlertsForAccount(id, response);
                            handler.onSuccess(response);
                        }

                        @Override
                        public void onError(Exception error) {
                            handler.onError(error);
                        }
                    });
        } else {
            handler.onSuccess(priceAlerts);
        }
    }

    /* package */ void updatePriceAlertsForAccount(@NonNull final String accountId,
                                          final HashSet<PriceAlert> priceAlerts) {
        // Stores the alert set and sends it to each watcher of the account; pollPriceAlerts calls
        // this only when the set differs.
        mPriceAlertsForAccount.put(accountId, priceAlerts);

        for (AccountCompletionHandler<HashSet<PriceAlert>> handler : mPriceAlertQueue.values()) {
            if (handler.getAccountId().equals(accountId)) {
                handler.getHandler().onSuccess(priceAlerts);
            }
        }
    }

    /**
     * Applies an incremental update to a clone of the cached trades. Ids reported closed are
     * deleted, and updated trades are inserted or replaced under their trade id. For example,
     * cached {5, 6} with closed [5] and updated {7} gives {6, 7}. The result is published even
     * when nothing changed, with no cache the update starts from an empty array, and errors are
     * ignored.
     */
    @Override
    public void pollOpenTrades(@NonNull final String accountId) {
        mNetworkSelector.getNetwork(getAccountVersion(accountId)).pollTrades(
                accountId, new FxClient.CompletionHandler<UpdateInfo<Trade>>() {
                    @Override
                    public void onSuccess(UpdateInfo<Trade> response) {
                        LongSparseArray<Trade> newTradeList = mOpenTradesForAccount.get(accountId);
                        if (newTradeList != null) {
                            newTradeList = newTradeList.clone();
                        } else {
                            newTradeList = new LongSparseArray<>();
                        }

                        List<Long> closed = response.getClosed();
                        if (closed.size() > 0) {
                            for (long id : closed) {
                                newTradeList.delete(id);
                            }
                        }

                        LongSparseArray<Trade> updated = response.getUpdated();
                        if (updated.size() > 0) {
                            for (int i = 0; i < updated.size(); i++) {
                                Trade trade = updated.valueAt(i);
                                newTradeList.put(trade.getTradeId(), trade);
                            }
                        }

                        updateOpenTradesForAccount(accountId, newTradeList);
                    }

                    @Override
                    public void onError(Exception e) {
                        // Do nothing.
                    }
                });
    }

    /**
     * Registers after the first trade list arrives; the handler is also given to
     * DefaultCompletionHandler, and only onSuccess is overridden here.
     */
    @Override
    public void watchOpenTrades(@NonNull final String context,
                                @NonNull final String accountId,
                                @NonNull final FxClient.CompletionHandler<LongSparseArray<Trade>> handler) {
        getOpenTradesForAccount(accountId, new DefaultCompletionHandler<LongSparseArray<Trade>>(handler){
            @Override
            public void onSuccess(LongSparseArray<Trade> response) {
                addTradeQuery(context, accountId, handler);
                handler.onSuccess(response);
            }
        });
    }

    @Override
    public void clearTradesWatch(@NonNull String context) {
        mTradeQueue.remove(context);
    }

    /**
     * Fetches the full alert set and publishes it only when none was cached or it differs by
     * equals, so unchanged polls call no watcher; errors are ignored.
     */
    @Override
    public void pollPriceAlerts(@NonNull final String accountId) {
        mNetworkSelector.getNetwork(getAccountVersion(accountId)).getPriceAlerts(
                accountId, new FxClient.CompletionHandler<HashSet<PriceAlert>>() {
                    @Override
                    public void onSuccess(HashSet<PriceAlert> response) {
                        final HashSet<PriceAlert> priceAlerts = mPriceAlertsForAccount.get(accountId);
                        if (priceAlerts == null || !priceAlerts.equals(response)) {
                            updatePriceAlertsForAccount(accountId, response);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Do nothing.
                    }
                });
    }

    @Override
    public void watchPriceAlerts(@NonNull final String context,
                                 @NonNull final String accountId,
                                 @NonNull final FxClient.CompletionHandler<HashSet<PriceAlert>> handler) {
        getPriceAlertsForAccount(accountId, new DefaultCompletionHandler<HashSet<PriceAlert>>(handler){
            @Override
            public void onSuccess(HashSet<PriceAlert> response) {
                addPriceAlertQuery(context, accountId, handler);
                handler.onSuccess(response);
            }
        });
    }

    @Override
    public void clearPriceAlertsWatch(@NonNull String context) {
        mPriceAlertQueue.remove(context);
    }


    /**
     * Answers from cache while under 5 seconds old. Otherwise it needs the open trades first,
     * because the request names the distinct instruments of those trades: trades on EUR/USD,
     * EUR/USD and USD/JPY ask for {EUR/USD, USD/JPY}. The reply is cached and published before the
     * handler is answered, and a null handler falls through the cache check to a refresh.
     */
    @Override
    public void getTrailingStopPricesForAccount(
            @NonNull final String accountId,
            @NonNull final FxClient.CompletionHandler<LongSparseArray<BigDecimal>> handler) {
        final Timestamped<LongSparseArray<BigDecimal>> timestampedTrailingStopPrices
                = mTrailingStopPricesForAccount.get(accountId);
        if (timestampedTrailingStopPrices != null) {
            final LongSparseArray<BigDecimal> trailingStopPrices =
                    timestampedTrailingStopPrices.getCollection();
            if (trailingStopPrices != null &&
                    mClock.currentTimeMillis() - timestampedTrailingStopPrices.getTimestamp()
                            < TRAILING_STOP_PRICE_STALE_MILLIS) {
                if (handler != null) {
                    handler.onSuccess(trailingStopPrices);
                    return;
                }
            }
        }

        getOpenTradesForAccount(accountId, new FxClient.CompletionHandler<LongSparseArray<Trade>>() {
            @Override
            public void onSuccess(LongSparseArray<Trade> trades) {
                Set<String> symbols = new HashSet<>();
                final int size = trades.size();
                for (int i = 0; i < size; i++) {
                    symbols.add(trades.valueAt(i).getInstrument());
                }

                mNetworkSelector.getNetwork(getAccountVersion(accountId))
                        .getTrailingStopPrices(accountId, symbols,
                        new DefaultCompletionHandler<LongSparseArray<BigDecimal>>(handler) {
                            @Override
                            public void onSuccess(LongSparseArray<BigDecimal> response) {
                                updateTrailingStopPricesForAccount(accountId, response);
                                if (handler != null) {
                                    handler.onSuccess(response);
                                }
                            }
                        });
            }

            @Override
            public void onError(Exception error) {
                if (handler != null) {
                    handler.onError(error);
                }
            }
        });
    }

    /* package */ void updateTrailingStopPricesForAccount(
            @NonNull String accountId,
            LongSparseArray<BigDecimal> trailingStopPrices) {
        // The first set for an account is stored without notifying anyone. Each later set is sent
        // to every watcher of the account with no equality check, then replaces the cached data
        // and is restamped.
        Timestamped<LongSparseArray<BigDecimal>> timestampedTrailingStopPrices =
                mTrailingStopPricesForAccount.get(accountId);
        if (timestampedTrailingStopPrices == null) {
            timestampedTrailingStopPrices = new Timestamped<>(trailingStopPrices,
                    mClock.currentTimeMillis());
            mTrailingStopPricesForAccount.put(accountId, timestampedTrailingStopPrices);
        } else {
            for (AccountCompletionHandler<LongSparseArray<BigDecimal>>  handler : mTrailingStopPricesQueue.values()) {
                if (handler.getAccountId().equals(accountId)) {
                    handler.getHandler().onSuccess(trailingStopPrices);
                }
            }
            timestampedTrailingStopPrices.setCollection(trailingStopPrices);
            timestampedTrailingStopPrices.setTimestamp(mClock.currentTimeMillis());
        }
    }

    /* package */ void addTrailingStopPricesQuery(@NonNull String context,
                                 @NonNull FxClient.CompletionHandler<LongSparseArray<BigDecimal>> handler,
                                 String accountId) {
        // The handler comes before accountId in this method's parameters, unlike the other
        // add*Query methods.
        mTrailingStopPricesQueue.put(context,
                new AccountCompletionHandler<LongSparseArray<BigDecimal>>(accountId, handler));
    }

    /**
     * Registers after the first prices arrive; later updateTrailingStopPricesForAccount calls
     * reach this handler.
     */
    @Override
    public void watchTrailingStopPricesForAccount(
            @NonNull final String context,
            @NonNull final String accountId,
            @NonNull final FxClient.CompletionHandler<LongSparseArray<BigDecimal>> handler) {
        getTrailingStopPricesForAccount(accountId,
                new DefaultCompletionHandler<LongSparseArray<BigDecimal>>(handler) {
            @Override
            public void onSuccess(LongSparseArray<BigDecimal> response) {
                addTrailingStopPricesQuery(context, handler, accountId);
                handler.onSuccess(response);
            }
        });
    }

    @Override
    public void clearTrailingStopPricesWatch(@NonNull String context) {
        mTrailingStopPricesQueue.remove(context);
    }

    /**
     * Cached orders never expire; only an account with nothing cached triggers a fetch, whose
     * reply is published to order watchers before the handler is answered.
     */
    @Override
    public void getOpenOrdersForAccount(@NonNull final String id,
                                        @NonNull final FxClient.CompletionHandler<LongSparseArray<Order>> handler) {
        final LongSparseArray<Order> orders = mOpenOrdersForAccount.get(id);
        if (orders == null) {
            mNetworkSelector.getNetwork(getAccountVersion(id)).getOpenOrders(id, null, new DefaultCompletionHandler<LongSparseArray<Order>>(handler){
                @Override
                public void onSuccess(LongSparseArray<Order> response) {
                    updateOpenOrdersForAccount(id, response);
                    handler.onSuccess(response);
                }
            });
        } else {
            handler.onSuccess(orders);
        }
    }

    /**
     * The caller's handler is answered first. Then the new trade is added to a clone of the cached
     * trades and published. The cached Trade is built from the reply (id, units, side, symbol,
     * time, price) plus the requested take profit, stop loss and trailing-stop distance in pips.
     */
    @Override
    public void openTrade(@NonNull final NewTrade params,
                          @NonNull final FxClient.CompletionHandler handler) {
        mNetworkSelector.getNetwork(getAccountVersion(params.getAccountId()))
                .openTrade(params, new FxClient.CompletionHandler() {
            @Override
            public void onSuccess(Object response) {
                handler.onSuccess(response);
                // The network reply must be an OpenTradeResponse for this cast to succeed.
                OpenTradeResponse openTradeResponse = (OpenTradeResponse)response;
                boolean isRefreshNeeded = false;
                LongSparseArray<Trade> trades = mOpenTradesForAccount.get(params.getAccountId());
                LongSparseArray<Trade> newTrades;
                if (trades == null) {
                    newTrades = new LongSparseArray<>(1);
                    // With no trades cached, the new trade is published alone in a fresh array,
                    // and refreshTrades is called afterwards.
                    isRefreshNeeded = true;
                } else {
                    newTrades = trades.clone();
                }
                Trade trade = new Trade(openTradeResponse.getId(),
                                openTradeResponse.getUnits(),
                                openTradeResponse.getSide(),
                                openTradeResponse.getSymbol(),
                                openTradeResponse.getTime().getTime(),
                                openTradeResponse.getPrice(),
                                params.getTakeProfit(),
                                params.getStopLoss() == null ? null : new StopLoss(params.getStopLoss(), null, false),
                                params.getTrailingStop() == null ? null : new TrailingStop.Builder().withDistancePips(params.getTrailingStop()).build(),
                                null, null);

                newTrades.append(openTradeResponse.getId(), trade);
                updateOpenTradesForAccount(params.getAccountId(), newTrades);
                if (isRefreshNeeded) {
                    refreshTrades(params.getAccountId());
                }
            }

            @Override
            public void onError(Exception error) {
                handler.onError(error);
            }
        });
    }

    /**
     * Loads open trades through the cache-or-network path and discards the result; only failures
     * are logged.
     */
    private void refreshTrades(@NonNull final String accountId) {
        getOpenTradesForAccount(accountId,
                new FxClient.CompletionHandler<LongSparseArray<Trade>>() {
            @Override
            public void onSuccess(LongSparseArray<Trade> trades) {
                // Do nothing.
            }

            @Override
            public void onError(Exception error) {
                Log.e(TAG, "refreshTrades:  onError", error);
            }
        });
    }

    /**
     * Loads open orders through the cache-or-network path and discards the result; only failures
     * are logged.
     */
    private void refreshOrders(@NonNull final String accountId) {
        getOpenOrdersForAccount(accountId,
                new FxClient.CompletionHandler<LongSparseArray<Order>>() {
            @Override
            public void onSuccess(LongSparseArray<Order> orders) {
                // Do nothing.
            }

            @Override
            public void onError(Exception error) {
                Log.e(TAG, "refreshOrders:  onError", error);
            }
        });
    }

    /**
     * After the network confirms, the trade id is removed from a clone of the cache and the result
     * is published. The caller's handler is answered after that, the reverse of openTrade's order.
     * An id not in the cache leaves the trades unchanged but still notifies watchers.
     */
    @Override
    public void closeTrade(final long tradeId, @NonNull final String accountId,
                           @NonNull final FxClient.CompletionHandler handler) {
        mNetworkSelector.getNetwork(getAccountVersion(accountId))
                .closeTrade(tradeId, accountId, new FxClient.CompletionHandler<CloseTradeResponse>() {
            @Override
            public void onSuccess(CloseTradeResponse response) {
                boolean isRefreshNeeded = false;
                LongSparseArray<Trade> trades = mOpenTradesForAccount.get(accountId);
                LongSparseArray<Trade> newTrades;
                if (trades == null) {
                    newTrades = new LongSparseArray<>(1);
                    isRefreshNeeded = true;
                } else {
                    newTrades = trades.clone();
                }
                newTrades.remove(tradeId);

                updateOpenTradesForAccount(accountId, newTrades);
                if (isRefreshNeeded) {
                    refreshTrades(accountId);
                }
                handler.onSuccess(response);
            }

            @Override
            public void onError(Exception error) {
                handler.onError(error);
            }
        });
    }

    /**
     * Passed straight to the account's network; the order cache is not touched here and changes
     * only through the update, poll and delete paths.
     */
    @Override
    public void createOrder(final NewOrder params,
                            final FxClient.CompletionHandler handler) {
        mNetworkSelector.getNetwork(getAccountVersion(params.getAccountId())).createOrder(params, handler);
    }

    /**
     * Passed straight to the account's network; cached trades change only when a later poll or
     * update reports the modification.
     */
    @Override
    public void modifyTrade(final TradeModification tradeModification,
                            final FxClient.CompletionHandler completionHandler) {
        mNetworkSelector.getNetwork(getAccountVersion(tradeModification.getAccountId()))
                .modifyTrade(tradeModification, completionHandler);
    }

    /**
     * After the network confirms, the order id is removed from a clone of the cached orders,
     * published to watchers, and only then answered to the caller. With nothing cached, an empty
     * array is published and refreshOrders follows.
     */
    @Override
    public void deleteOrder(@NonNull final String accountId,
                            final long orderId,
                            @NonNull final FxClient.CompletionHandler handler) {
        mNetworkSelector.getNetwork(getAccountVersion(accountId))
                .deleteOrder(accountId, orderId, new FxClient.CompletionHandler(){

                    @Override
                    public void onSuccess(Object response) {
                        boolean isRefreshNeeded = false;
                        LongSparseArray<Order> orders = mOpenOrdersForAccount.get(accountId);
                        LongSparseArray<Order> newOrders;
                        if (orders == null) {
                            newOrders = new LongSparseArray<>(1);
                            isRefreshNeeded = true;
                        } else {
                            newOrders = orders.clone();
                        }
                        newOrders.remove(orderId);
                        updateOpenOrdersForAccount(accountId, newOrders);
                        if (isRefreshNeeded) {
                            refreshOrders(accountId);
                        }
                        handler.onSuccess(response);
                    }

                    @Override
                    public void onError(Exception error) {
                        handler.onError(error);
                    }
                });
    }

    /* package */ void updateOrders(@NonNull final String accountId,
                                    final LongSparseArray<Order> orders) {
        // Same behaviour as updateOpenOrdersForAccount: replace the cached orders and call each
        // order watcher of the account; pollOpenOrders publishes through this method.
        mOpenOrdersForAccount.put(accountId, orders);

        for (AccountCompletionHandler<LongSparseArray<Order>>  handler : mOrderQueue.values()) {
            if (handler.getAccountId().equals(accountId)) {
                handler.getHandler().onSuccess(orders);
            }
        }
    }

    @Override
    public void modifyOrder(final OrderModification orderModification,
                            final FxClient.CompletionHandler completionHandler) {
        mNetworkSelector.getNetwork(getAccountVersion(orderModification.getAccountId()))
                .modifyOrder(orderModification, completionHandler);

    }

    /**
     * Same incremental merge as pollOpenTrades, applied to a clone of the cached orders; each
     * updated order is stored under the value its getTradeId() returns. Errors are ignored.
     */
    @Override
    public void pollOpenOrders(@NonNull final String accountId) {
        mNetworkSelector.getNetwork(getAccountVersion(accountId)).pollOrders(
                accountId, new FxClient.CompletionHandler<UpdateInfo<Order>>() {
                    @Override
                    public void onSuccess(UpdateInfo<Order> response) {
                        LongSparseArray<Order> newOrderList = mOpenOrdersForAccount.get(accountId);
                        if (newOrderList != null) {
                            newOrderList = newOrderList.clone();
                        } else {
                            newOrderList = new LongSparseArray<>();
                        }

                        List<Long> closed = response.getClosed();
                        if (closed.size() > 0) {
                            for (long id : closed) {
                                newOrderList.delete(id);
                            }
                        }

                        LongSparseArray<Order> updated = response.getUpdated();
                        if (updated.size() > 0) {
                            for (int i = 0; i < updated.size(); i++) {
                                Order order = updated.valueAt(i);
                                newOrderList.put(order.getTradeId(), order);
                            }
                        }

                        updateOrders(accountId, newOrderList);
                    }

                    @Override
                    public void onError(Exception e) {
                        // Do nothing.
                    }
                });
    }

    /* package */ void addOrderQuery(@NonNull String context,
                                     @NonNull String accountId,
                                     @NonNull FxClient.CompletionHandler<LongSparseArray<Order>> handler) {
        mOrderQueue.put(context, new AccountCompletionHandler<>(accountId, handler));
    }

    /**
     * Registers after the first order list arrives; later updateOpenOrdersForAccount and
     * updateOrders calls reach this handler.
     */
    @Override
    public void watchOpenOrders(@NonNull final String context,
                                @NonNull final String accountId,
                                @NonNull final FxClient.CompletionHandler<LongSparseArray<Order>> handler) {
        getOpenOrdersForAccount(accountId, new DefaultCompletionHandler<LongSparseArray<Order>>(handler) {
            @Override
            public void onSuccess(LongSparseArray<Order> response) {
                addOrderQuery(context, accountId, handler);
                handler.onSuccess(response);
            }
        });
    }

    @Override
    public void clearOrdersWatch(@NonNull String context) {
        mOrderQueue.remove(context);
    }

    /**
     * Looks the symbol up in the account's instrument map, which is cached permanently after its
     * first load; a missing symbol becomes INVALID_INSTRUMENT.
     */
    @Override
    public void getInstrument(@NonNull final String symbol,
                              @NonNull final String accountId,
                              @NonNull final FxClient.CompletionHandler<Instrument> handler) {
        getInstrumentList(accountId,
                new FxClient.CompletionHandler<Map<String, Instrument>>() {
            @Override
            public void onSuccess(Map<String, Instrument> response) {
                Instrument instrument = response.get(symbol);
                if (instrument != null) {
                    handler.onSuccess(instrument);
                } else {
                    handler.onError(new FxClientError(FxClientError.ErrorCode.INVALID_INSTRUMENT,
                            "Instrument not found"));
                }
            }

            @Override
            public void onError(Exception error) {
                handler.onError(error);
            }
        });
    }

    /**
     * Builds the "BASE/QUOTE" form that splitSymbol parses, e.g. "EUR" and "USD" give "EUR/USD".
     */
    @Override
    @NonNull
    public String createSymbol(@NonNull final String base,
                               @NonNull final String quote) {
        return base + "/" + quote;
    }

    /**
     * Requires exactly two parts: "EUR/USD" gives ["EUR", "USD"], while "EURUSD" and "A/B/C"
     * throw. String.split drops trailing empty strings, so "EUR/" yields one part and throws, but
     * "/USD" passes with an empty base.
     */
    @Override
    @NonNull
    public String[] splitSymbol(@NonNull final String symbol) {
        final String[] ret = symbol.split("/");
        if (ret.length != 2) {
            throw new IllegalArgumentException("The symbol provided was invalid");
        }
        return ret;
    }

    /**
     * Cached history is returned as it is. Without a cache, the full history is fetched and merged
     * through updateTransactionsForAccount, which also notifies watchers, before the handler is
     * answered. The handler may be null.
     */
    void getTransactionHistory(@NonNull final String accountId,
                               @NonNull final FxClient.CompletionHandler<LongSparseArray<Transaction>> handler) {
        final LongSparseArray<Transaction> cached = mTransactionsForAccount.get(accountId);
        if (cached != null) {
            if (handler != null) {
                handler.onSuccess(cached);
            }
        } else {
            mNetworkSelector.getNetwork(getAccountVersion(accountId))
                    .getTransactionHistory(accountId,
                            new DefaultCompletionHandler<LongSparseArray<Transaction>>(handler) {
                                @Override
                                public void onSuccess(LongSparseArray<Transaction> response) {
                                    updateTransactionsForAccount(accountId, response);
                                    if (handler != null) {
                                        handler.onSuccess(response);
                                    }
                                }
                            });
        }
    }

    /**
     * Registers after the first history arrives; later merges from pollTransactionHistory reach
     * this handler with the whole history.
     */
    @Override
    public void watchTransactionHistory(@NonNull final String context,
                                        @NonNull final String accountId,
                                        @NonNull final FxClient.CompletionHandler<LongSparseArray<Transaction>> handler) {
        getTransactionHistory(accountId, new DefaultCompletionHandler<LongSparseArray<Transaction>>(handler){
            @Override
            public void onSuccess(LongSparseArray<Transaction> response) {
                addTransactionQuery(context, accountId, handler);
                handler.onSuccess(response);
            }
        });
    }

    @Override
    public void clearTransactionHistoryWatch(@NonNull String context) {
        mTransactionQueue.remove(context);
    }

    /**
     * Only non-empty poll replies are merged, so an empty poll neither changes the history nor
     * calls watchers; the DefaultCompletionHandler is built without a handler.
     */
    @Override
    public void pollTransactionHistory(@NonNull final String accountId) {
        mNetworkSelector.getNetwork(getAccountVersion(accountId))
                .pollTransactionHistory(accountId,
                new DefaultCompletionHandler<LongSparseArray<Transaction>>() {
                    @Override
                    public void onSuccess(LongSparseArray<Transaction> response) {
                        if (response.size() > 0) {
                            updateTransactionsForAccount(accountId, response);
                        }
                    }
                });
    }

    /**
     * Seeds the instrument cache directly without calling anyone, recreating the outer map if it
     * is null.
     */
    void setInstrumentList(String accountId, Map<String, Instrument> list) {
        if (mInstrumentList == null) {
            mInstrumentList = new HashMap<>();
        }
        mInstrumentList.put(accountId, list);
    }

    /**
     * Stamps the price with the current clock time, so it counts as fresh for the next 500 ms.
     */
    void setPrice(@NonNull String symbol, Price price) {
        setPrice(symbol, price, mClock.currentTimeMillis());
    }

    /**
     * Lets the caller choose the timestamp; for example, a time more than 500 ms before now makes
     * the next standard getPrices fetch this symbol.
     */
    void setPrice(@NonNull String symbol, Price price, long timestamp) {
        if (price == null) {
            mPriceMap.remove(symbol);
        }
        mPriceMap.put(symbol, new Timestamped<>(price, timestamp));
    }

    /**
     * Seeds one candle series; granularity here is the length in seconds, the same key getCandles
     * derives from Granularity.seconds(). No watcher is called.
     */
    void setCandles(String symbol, int granularity, List<Candle> candles) {
        if (mCandleMap == null) {
            mCandleMap = new ConcurrentHashMap<>();
        }

        if (!mCandleMap.containsKey(symbol)) {
            mCandleMap.put(symbol, new SparseArray<List<Candle>>());
        }

        final SparseArray<List<Candle>> granularityMap = mCandleMap.get(symbol);
        granularityMap.put(granularity, candles);
    }

    /**
     * Seeds positions with an explicit timestamp, which decides whether getPositionsForAccount
     * treats them as fresh; no watcher is called.
     */
    void setPositionsForAccount(@NonNull final String id,
                                final Map<String, Position> list,
                                final long time) {
        mPositionsForAccount.put(id, new Timestamped<>(list, time));
    }

    /**
     * Seeds open trades without notifying trade watchers, unlike updateOpenTradesForAccount.
     */
    void setOpenTradesForAccount(@NonNull final String id,
                                 final LongSparseArray<Trade> trades) {
        mOpenTradesForAccount.put(id, trades);
    }

    /**
     * Seeds trailing-stop prices with an explicit timestamp, which governs the 5-second freshness
     * test; no watcher is called.
     */
    public void setTrailingStopPricesForAccount(
            @NonNull final String id,
            final LongSparseArray<BigDecimal> trailingStopPrices,
            final long time) {
        mTrailingStopPricesForAccount.put(id, new Timestamped<>(trailingStopPrices, time));
    }

    /**
     * Seeds open orders without notifying order watchers, unlike updateOpenOrdersForAccount.
     */
    void setOpenOrdersForAccount(@NonNull final String id,
                                 final LongSparseArray<Order> orders) {
        mOpenOrdersForAccount.put(id, orders);
    }

    /**
     * Replaces the whole transaction history without merging and without calling watchers.
     */
    void setTransactionHistoryForAccount(@NonNull final String id,
                                         final LongSparseArray<Transaction> transactions) {
        mTransactionsForAccount.put(id, transactions);
    }

    /**
     * Wall-clock source behind every timestamp and staleness test; the package constructors take a
     * replacement so time can be controlled.
     */
    static class Clock {
        public long currentTimeMillis() {
            return System.currentTimeMillis();
        }
    }

    /**
     * Mutable pair of a cached value and the clock time it was stored; the outer class also reads
     * mCollection and mTimestamp directly.
     */
    static final class Timestamped<T> {
        private T mCollection;
        private long mTimestamp;

        public Timestamped(T collection, long timestamp) {
            mCollection = collection;
            mTimestamp = timestamp;
        }

        public T getCollection() {
            return mCollection;
        }

        public void setCollection(T collection) {
            mCollection = collection;
        }

        public long getTimestamp() {
            return mTimestamp;
        }

        public void setTimestamp(long timestamp) {
            mTimestamp = timestamp;
        }
    }

    /**
     * Price watcher bound to one account and a set of symbols; watchPrices builds the set from the
     * requested list.
     */
    private static final class PriceCompletionHandler<T> {
        private final String mAccountId;
        private final Set<String> mSymbol;
        private FxClient.CompletionHandler<T> mHandler;

        public PriceCompletionHandler(@NonNull final String accountId,
                                      @NonNull final Set<String> symbol,
                                      @NonNull final FxClient.CompletionHandler<T> handler) {
            mAccountId = accountId;
            mSymbol = symbol;
            mHandler = handler;
        }

        public boolean isHandlerForAccountId(@NonNull final String accountId) {
            return mAccountId.equals(accountId);
        }

        public boolean isHandlerForSymbol(@NonNull final String symbol) {
            return mSymbol.contains(symbol);
        }

        public void onSuccess(@NonNull final T response) {
            mHandler.onSuccess(response);
        }
    }

    /**
     * Candle watcher bound to a symbol and granularity. The granularity is compared with ==, so it
     * matches only the same instance, and null matches only null.
     */
    private static final class CandleCompletionHandler<T> {
        private final String mSymbol;
        private final Granularity mGranularity;
        private final FxClient.CompletionHandler<T> mHandler;

        public CandleCompletionHandler(@NonNull final String symbol,
                                      @Nullable final Granularity granularity,
                                      @NonNull final FxClient.CompletionHandler<T> handler) {
            mSymbol = symbol;
            mGranularity = granularity;
            mHandler = handler;
        }

        public boolean isHandlerFor(@NonNull final String symbol,
                                    @Nullable final Granularity granularity) {
            return mSymbol.equals(symbol) && mGranularity == granularity;
        }

        public void onSuccess(@NonNull final T response) {
            mHandler.onSuccess(response);
        }
    }

    /* package */ static final class AccountCompletionHandler<T> {
        /**
         * The update* methods compare this id with equals before calling the wrapped handler.
         */
        private final String mAccountId;
        private final FxClient.CompletionHandler<T> mHandler;

        public AccountCompletionHandler(@NonNull final String accountId,
                                        @NonNull final FxClient.CompletionHandler<T> handler) {
            mAccountId = accountId;
            mHandler = handler;
        }

        public String getAccountId() {
            return mAccountId;
        }

        public FxClient.CompletionHandler<T> getHandler() {
            return mHandler;
        }

        /**
         * Forwards to the wrapped handler; the same as calling getHandler().onSuccess, which most
         * update paths do.
         */
        public void onSuccess(@NonNull final T response) {
            mHandler.onSuccess(response);
        }
    }
}
