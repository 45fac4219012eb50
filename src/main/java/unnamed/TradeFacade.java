/*
 * Single entry point over the trading API. Most methods forward to the SolnofenApi client, and
 * most subscribe-style fetches also register the same context with the Poller, which a matching
 * clear method then unsubscribes and unregisters. Results travel through Callback. The profit
 * methods value a trade or position in account currency: either directly from a price that carries
 * home conversion rates, or, when it doesn't, through a callback chain that first fetches trades
 * or the account and a quote price. The class also groups cached trades by instrument, side and
 * price, memoized per trade-id list, and reads the FIFO flag for position reports.
 */
package unnamed;

import com.solnofen.fxtrade.sdk.AbstractTrade;
import com.solnofen.fxtrade.sdk.Candle;
import com.solnofen.fxtrade.sdk.DailyAlignment;
import com.solnofen.fxtrade.sdk.Division;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.Granularity;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.PriceSignal;
import com.solnofen.fxtrade.sdk.RequestType;
import com.solnofen.fxtrade.sdk.StopLoss;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradingSide;
import com.solnofen.fxtrade.sdk.network.userprofiles.UserProfile;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import kotlin.Pair;

public final class TradeFacade {
    /**
     * Memo for groupTradesCached, keyed by buildCacheKey's string. The key string is built fresh
     * on each call, so in this WeakHashMap an entry can be cleared by garbage collection; a miss
     * simply regroups the list.
     */
    public WeakHashMap<String, Map<String, List<Trade>>> tradesCache = new WeakHashMap<>();
    /**
     * Used directly for user profiles, the FIFO flag and configuration pushes, bypassing api.
     */
    public final NetworkHolder client;
    public final SolnofenApi api;
    /**
     * Built over api. The register calls add contexts to it, the unregister/remove calls take them
     * out, and clearAllCaches and clearAll start and stop it.
     */
    public final Poller cache;

    public TradeFacade(NetworkHolder networkHolder) {
        this.client = networkHolder;
        this.api = new CachingFxClient(networkHolder);
        this.cache = new PollingManager(this.api);
    }

    /**
     * Result of fetchPricePair: the instrument's own price, and the price of the symbol built from
     * its quote currency and the account currency. Either field is null when the price map has no
     * entry for that symbol.
     */
    public static final class PricePair {
        public Price basePrice;
        public Price quotePrice;

        public static Price getBasePrice(PricePair pair) {
            return pair.basePrice;
        }

        public static Price getQuotePrice(PricePair pair) {
            return pair.quotePrice;
        }

        public static void setBasePrice(PricePair pair, Price price) {
            pair.basePrice = price;
        }

        public static void setQuotePrice(PricePair pair, Price price) {
            pair.quotePrice = price;
        }

        public PricePair() {
        }
    }

    /**
     * Result contract for every asynchronous call here. The callback chains pass onError through
     * unchanged to the caller's callback.
     */
    public interface Callback<T> {
        void onError(Exception exc);

        void onSuccess(T t);
    }

    /**
     * For instrument X, side S and price 1.5 the key is "X|S|1.5". The price is appended through
     * Double.toString, so 1.50 and 1.5 give the same key.
     */
    public static String tradeKey(Trade trade) {
        return buildTradeKey(trade.getInstrument(), trade.getSide(), trade.getPrice());
    }

    public static String buildTradeKey(String instrument, TradingSide tradingSide, double value) {
        return instrument + "|" + tradingSide + "|" + value;
    }

    /**
     * These static bridges let the callback classes in this package reach the client,
     * fetchPricePair and the profit methods.
     */
    public static SolnofenApi getApi(TradeFacade tradeFacade) {
        return tradeFacade.api;
    }

    public static void fetchPricePairFor(TradeFacade tradeFacade, FxAccount fxAccount, String instrumentName, RequestType requestType, Callback callback) {
        tradeFacade.fetchPricePair(fxAccount, instrumentName, requestType, callback);
    }

    public static BigDecimal orderProfitFor(Position position, Price price) {
        return orderProfit(position, price);
    }

    public static BigDecimal tradeProfit(AbstractTrade abstractTrade, Price price) {
        return computeTradeProfit(abstractTrade, price);
    }

    public static BigDecimal tradeProfitAgainst(AbstractTrade abstractTrade, Price price, Price conversionPrice) {
        return computeTradeProfitAgainst(abstractTrade, price, conversionPrice);
    }

    /**
     * Values a position in account currency. A gain is multiplied by the home conversion ask, and
     * a loss or zero by the home conversion bid.
     */
    public static BigDecimal orderProfit(Position position, Price price) {
        // Bounded case, with two legs. The lower leg gains when bid is above the lower bound; the
        // upper leg is negated, so it gains when ask is below the upper bound. Example: bid 1.20,
        // lower bound 1.10, multiplier 1000 gives 100 on the lower leg. Each leg picks its own
        // conversion rate.
        if (position.isBounded()) {
            BigDecimal bidPrice = price.getBidPrice();
            BigDecimal askPrice = price.getAskPrice();
            BigDecimal lowerPnl = bidPrice.subtract(position.getLowerBound()).multiply(BigDecimal.valueOf(position.getLowerMultiplier()));
            BigDecimal lowerRate = lowerPnl.signum() > 0 ? price.getHomeConversionAsk() : price.getHomeConversionBid();
            BigDecimal upperPnl = askPrice.subtract(position.getUpperBound()).multiply(BigDecimal.valueOf(position.getUpperMultiplier())).negate();
            BigDecimal upperRate = upperPnl.signum() > 0 ? price.getHomeConversionAsk() : price.getHomeConversionBid();
            return lowerPnl.multiply(lowerRate).add(upperPnl.multiply(upperRate));
        }
        // BUY is valued at the bid and SELL at the ask. Example: SELL, entry 1.20, ask 1.25, 1000
        // units gives a diff of 0.05, a product of 50, then -50 after negation, which is converted
        // at the home conversion bid.
        BigDecimal priceDiff = (position.getSide() == TradingSide.BUY ? price.getBidPrice() : price.getAskPrice()).subtract(position.getEntryPrice());
        BigDecimal pnl = priceDiff.multiply(BigDecimal.valueOf(position.getUnits()));
        if (position.getSide() == TradingSide.SELL) {
            pnl = pnl.negate();
        }
        return pnl.multiply(pnl.signum() > 0 ? price.getHomeConversionAsk() : price.getHomeConversionBid());
    }

    /**
     * Same arithmetic as the unbounded branch of orderProfit, with getAmount() subtracted from bid
     * or ask and getPrice() as the multiplier. Example: BUY, bid 1.30, amount 1.25, price 100
     * gives 5, multiplied by the home conversion ask.
     */
    public static BigDecimal computeTradeProfit(AbstractTrade abstractTrade, Price price) {
        BigDecimal priceDiff = (abstractTrade.getSide() == TradingSide.BUY ? price.getBidPrice() : price.getAskPrice()).subtract(abstractTrade.getAmount());
        BigDecimal pnl = priceDiff.multiply(BigDecimal.valueOf(abstractTrade.getPrice()));
        if (abstractTrade.getSide() == TradingSide.SELL) {
            pnl = pnl.negate();
        }
        return pnl.multiply(pnl.signum() > 0 ? price.getHomeConversionAsk() : price.getHomeConversionBid());
    }

    /**
     * Used when the instrument's price has no home conversion. conversionPrice is fetchPricePair's
     * quote price: a gain is multiplied by its bid and a loss or zero by its ask.
     */
    public static BigDecimal computeTradeProfitAgainst(AbstractTrade abstractTrade, Price price, Price conversionPrice) {
        BigDecimal priceDiff = (abstractTrade.getSide() == TradingSide.BUY ? price.getBidPrice() : price.getAskPrice()).subtract(abstractTrade.getAmount());
        BigDecimal pnl = priceDiff.multiply(BigDecimal.valueOf(abstractTrade.getPrice()));
        if (abstractTrade.getSide() == TradingSide.SELL) {
            pnl = pnl.negate();
        }
        return pnl.multiply(pnl.signum() > 0 ? conversionPrice.getBidPrice() : conversionPrice.getAskPrice());
    }

    public void fetchAccountIds(Callback<String> callback) {
        this.api.getEnvironments(callback);
    }

    /**
     * clearCache(context) undoes both the subscription and the poller registration.
     */
    public void fetchCandles(String accountId, String context, String instrument, Granularity granularity, DailyAlignment dailyAlignment, int count, boolean hideEmptyCandles, Callback<List<Candle>> callback) {
        this.api.subscribeCandles(accountId, context, instrument, granularity, dailyAlignment, count, hideEmptyCandles, callback);
        this.cache.registerCandles(context, accountId, instrument, granularity, count, dailyAlignment, hideEmptyCandles);
    }

    public void modifyOrder(OrderModification modification, Callback callback) {
        // An amount of -1.0 and an expiry of -1 count as unset, like the null fields. A request
        // with every field unset fails locally with an error and is never sent.
        if (modification.getAmount() == -1.0 && modification.getStopLoss() == null && modification.getExpiry() == -1 && modification.getTakeProfit() == null && modification.getPrice() == null && modification.getTrailingStop() == null && modification.getUpperBound() == null && modification.getLowerBound() == null) {
            callback.onError(new Exception("Invalid Parameters - nothing to modify"));
        } else {
            this.api.modifyOrder(modification, callback);
        }
    }

    /**
     * clearOrders(context) undoes both steps.
     */
    public void fetchOrders(String context, String accountId, Callback<TradeList<Order>> callback) {
        this.api.subscribeOrders(context, accountId, callback);
        this.cache.registerOrder(context, accountId);
    }

    public void modifyTrade(TradeModification modification, Callback callback) {
        // Only stop loss, take profit and trailing stop are checked. With none of them set, the
        // request fails locally.
        if (modification.getStopLoss() == null && modification.getTakeProfit() == null && modification.getTrailingStop() == null) {
            callback.onError(new Exception("Invalid Parameters - nothing to modify"));
        } else {
            this.api.modifyTrade(modification, callback);
        }
    }

    /**
     * clearInstrumentCache(context) undoes both steps.
     */
    public void fetchTrades(String context, String accountId, Callback<TradeList<Trade>> callback) {
        this.api.subscribeTrades(context, accountId, callback);
        this.cache.registerTransactions(context, accountId);
    }

    public void submitOrder(OrderParams params, Callback callback) {
        this.api.createOrder(params, callback);
    }

    public void fetchMarginRequired(String context, FxAccount account, Instrument instrument, TradingSide side, double units, Callback<BigDecimal> callback) {
        // Subscribes without registering with the poller.
        this.api.subscribePipValue(context, account, instrument, side, units, callback);
    }

    public void placeOrder(MarketOrderParams params, Callback callback) {
        this.api.placeOrder(params, callback);
    }

    /**
     * clearTrades(context) undoes both steps.
     */
    public void fetchAccountPositions(String context, String accountId, Callback<Map<String, Position>> callback) {
        this.api.subscribePositions(context, accountId, callback);
        this.cache.registerPositions(context, accountId);
    }

    /**
     * Single-instrument form of fetchPrices, so it also registers with the poller. The callback
     * gets whatever the result map holds for the instrument, which is null if there is no entry.
     */
    public void fetchPrice(String context, String instrument, String accountId, Callback<Price> callback) {
        fetchPrices(context, Arrays.asList(new String[]{instrument}), accountId, new Callback<Map<String, Price>>() {
            @Override
            public void onSuccess(Map<String, Price> map) {
                callback.onSuccess(map.get(instrument));
            }

            @Override
            public void onError(Exception exc) {
                callback.onError(exc);
            }
        });
    }

    /**
     * clearPositions(context) undoes both steps.
     */
    public void fetchTradeList(String context, String accountId, Callback<List<ApiResponse>> callback) {
        this.api.subscribePriceSignals(context, accountId, callback);
        this.cache.registerLimit(context, accountId);
    }

    /**
     * Buckets trades by tradeKey, and each group keeps the list's order. Example: two trades on
     * one instrument and side at 1.5 and one at 1.6 give two groups, of sizes 2 and 1. An empty
     * list gives an empty map.
     */
    public final Map<String, List<Trade>> groupTradesByKey(TradeList<Trade> tradeList) {
        Map<String, List<Trade>> groups = new HashMap<>();
        for (int i = 0; i < tradeList.size(); i++) {
            Trade trade = tradeList.valueAt(i);
            String tradeKey = tradeKey(trade);
            List<Trade> group = groups.get(tradeKey);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(tradeKey, group);
            }
            group.add(trade);
        }
        return groups;
    }

    public void fetchPrices(String context, List<String> instruments, String accountId, Callback<Map<String, Price>> callback) {
        this.api.subscribePrices(context, instruments, accountId, callback);
        this.cache.registerPrices(context, instruments, accountId);
    }

    public void fetchAccount(String accountId, Callback<FxAccount> callback) {
        this.api.getAccountDetails(accountId, false, callback);
    }

    /**
     * clearCandles(context) undoes both the trailing-stop subscription and the poller
     * registration.
     */
    public void fetchTradeValues(String context, String accountId, Callback<TradeList<BigDecimal>> callback) {
        this.api.subscribeTrailingStopPrices(context, accountId, callback);
        this.cache.registerTrades(context, accountId);
    }

    public void fetchAccounts(Callback<List<FxAccount>> callback) {
        this.api.getAccounts(callback);
    }

    public void fetchAccountsByType(RequestType requestType, Callback<List<FxAccount>> callback) {
        this.api.getAllAccounts(requestType, callback);
    }

    /**
     * Reads the client's cache without making a request.
     */
    public Price getPrice(String instrument, String accountId) {
        return this.api.getCachedPrice(instrument, accountId);
    }

    public Set<Price> getPrices(String accountId) {
        return this.api.getSubscribedInstruments(accountId);
    }

    public void fetchConversionRate(FxAccount account, String instrument, double units, Callback<Double> callback) {
        this.api.getInstrumentValue(account, instrument, units, callback);
    }

    public void fetchUser(Callback<SystemInfo> callback) {
        this.api.getSystemInfo(callback);
    }

    public void fetchInstruments(String accountId, Callback<List<Instrument>> callback) {
        this.api.getInstrumentList(accountId, callback);
    }

    public void fetchDivision(Callback<Division> callback) {
        this.api.getDivisions(callback);
    }

    // Groups trades by instrument, side and price, memoized by the list's trade ids.
    public final Map<String, List<Trade>> groupTradesCached(TradeList<Trade> tradeList) {
        // On a hit, the stored map itself is returned, so every caller with the same trade ids
        // shares one mutable map.
        Map<String, List<Trade>> map = this.tradesCache.get(buildCacheKey(tradeList));
        if (map != null) {
            return map;
        }
        Map<String, List<Trade>> groupTradesByKey = groupTradesByKey(tradeList);
        this.tradesCache.put(buildCacheKey(tradeList), groupTradesByKey);
        return groupTradesByKey;
    }

    /**
     * Off the main looper, this can block on the FIFO request inside isFifoRequired.
     */
    public TradeCache getPositionReport(String accountId) {
        boolean fifoRequired;
        try {
            fifoRequired = isFifoRequired();
        } catch (Exception e) {
            Logger.error(e, "Caught exception calling isFifoRequired");
            fifoRequired = false;
        }
        // With no cached trades, the report gets an empty map instead of a grouping.
        TradeList<Trade> trades = this.api.getCachedTrades(accountId);
        return new TradeCache(fifoRequired, trades == null ? new HashMap(0) : groupTradesCached(trades));
    }

    public void fetchInstrumentMap(String accountId, Callback<Map<String, Instrument>> callback) {
        this.api.getInstruments(accountId, callback);
    }

    /**
     * Joins trade ids in the list's key order, each followed by a comma. Example: ids 7 and 9 give
     * "7,9,".
     */
    public final String buildCacheKey(TradeList<Trade> tradeList) {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < tradeList.size(); i++) {
            key.append(tradeList.get(tradeList.keyAt(i)).getTradeId());
            key.append(',');
        }
        return key.toString();
    }

    public void fetchCandleSeries(FxAccount account, List<String> names, DailyAlignment alignment, Callback<List<Pair<String, Candle>>> callback) {
        this.api.getDailyCandles(account, names, alignment, callback);
    }

    public void fetchOrdersForAccount(String accountId, Callback<TradeList<Order>> callback) {
        this.api.getOrders(accountId, callback);
    }

    public void fetchPriceHistory(String instrument, long timestamp, Callback<ChartSeries> callback) {
        this.api.getChartSeries(instrument, timestamp, callback);
    }

    public void openPosition(FxAccount account, Instrument instrument, double amount, TradingSide side, StopLoss stopLoss, BigDecimal takeProfit, Callback<OpenTradeResult> callback) {
        placeMarketOrder(account, instrument.getName(), amount, side, stopLoss, takeProfit, callback);
    }

    /**
     * With a null account, instrument or side, nothing is sent and neither callback method runs.
     */
    public final void placeMarketOrder(FxAccount account, final String instrument, double units, final TradingSide side, StopLoss stopLoss, BigDecimal takeProfit, final Callback<OpenTradeResult> callback) {
        if (account != null && instrument != null && side != null) {
            this.api.openTrade(instrument, account.accountId(), side, units, stopLoss, takeProfit, new Callback<MarketOrderFill>() {
                @Override
                public void onSuccess(MarketOrderFill response) {
                    // The reported price is the response ask for BUY and the response bid for
                    // SELL.
                    callback.onSuccess(new OpenTradeResult(side == TradingSide.BUY ? response.getAsk() : response.getBid(), response.getUnits(), response.getTradeId(), response.getTimestamp(), response.getStatus()));
                }

                @Override
                public void onError(Exception exc) {
                    callback.onError(exc);
                }
            });
        }
    }

    public void fetchRate(FxAccount account, Instrument instrument, TradingSide side, double amount, Callback<BigDecimal> callback) {
        this.api.calculatePipValue(account, instrument, side, amount, callback);
    }

    public void fetchPositions(String accountId, Callback<Map<String, Position>> callback) {
        this.api.getAccountMetrics(accountId, callback);
    }

    public void fetchPriceForInstrument(String instrument, String accountId, Callback<Price> callback) {
        this.api.getPriceByType(instrument, RequestType.STANDARD, accountId, callback);
    }

    public void fetchQuotes(String accountId, Callback<List<ApiResponse>> callback) {
        this.api.fetchPriceSignals(accountId, callback);
    }

    public void fetchPricesForList(List<String> instruments, String accountId, Callback<Map<String, Price>> callback) {
        this.api.getPrices(instruments, RequestType.STANDARD, accountId, callback);
    }

    /**
     * Runs in two steps. It first resolves the instrument, then fetches in one request both the
     * instrument's price and the quote-to-account-currency price. A failure at either step goes to
     * the callback unchanged.
     */
    public final void fetchPricePair(final FxAccount account, final String instrumentName, final RequestType requestType, final Callback<PricePair> callback) {
        this.api.getInstrument(instrumentName, account.accountId(), new Callback<Instrument>() {
            @Override
            public void onSuccess(Instrument instrument) {
                final String baseInstrument = instrument.getName();
                final String quoteInstrument = convertCurrency(instrument.getQuoteCurrency(), account.accountCurrency());
                getApi(TradeFacade.this).getPrices(Arrays.asList(new String[]{baseInstrument, quoteInstrument}), requestType, account.accountId(), new Callback<Map<String, Price>>() {
                    @Override
                    public void onSuccess(Map<String, Price> priceMap) {
                        PricePair pair = new PricePair();
                        PricePair.setBasePrice(pair, priceMap.get(baseInstrument));
                        PricePair.setQuotePrice(pair, priceMap.get(quoteInstrument));
                        callback.onSuccess(pair);
                    }

                    @Override
                    public void onError(Exception exc) {
                        callback.onError(exc);
                    }
                });
            }

            @Override
            public void onError(Exception exc) {
                callback.onError(exc);
            }
        });
    }

    /**
     * Takes one of three paths. A Trade with an average price reports that value at once. A price
     * with home conversion is valued here, synchronously. A null price or one without home
     * conversion starts AccountResolveCallback, then PricePairCallback, which answer later.
     */
    public void fetchTradeValue(String accountId, AbstractTrade abstractTrade, Price price, RequestType requestType, Callback<BigDecimal> callback) {
        if (abstractTrade instanceof Trade) {
            BigDecimal averagePrice = ((Trade) abstractTrade).getAveragePrice();
            if (averagePrice != null) {
                callback.onSuccess(averagePrice);
                return;
            }
        }
        if (price == null || !price.hasHomeConversion()) {
            this.api.getAccount(accountId, new AccountResolveCallback(this, abstractTrade, requestType, callback));
        } else {
            callback.onSuccess(computeTradeProfit(abstractTrade, price));
        }
    }

    public void fetchValue(String accountId, Position position, Callback<BigDecimal> callback) {
        fetchValueWithType(accountId, position, RequestType.STANDARD, callback);
    }

    public void deletePriceSignal(String accountId, long signalId, Callback<List<ApiResponse>> callback) {
        this.api.deletePriceSignal(accountId, signalId, callback);
    }

    public void fetchValueWithType(String accountId, Position position, RequestType requestType, Callback<BigDecimal> callback) {
        // Uses the client's cached price for the position's instrument, which computeValue checks
        // before choosing a path.
        computeValue(accountId, position, requestType, this.api.getCachedPrice(position.getInstrument(), accountId), callback);
    }

    /**
     * Undoes fetchAccountInfo for the context.
     */
    public void clearAccountCache(String context) {
        this.api.unsubscribeAccount(context);
        this.cache.unregisterHeartbeat(context);
    }

    /**
     * Takes one of three paths. A fixed value wins outright. A price with home conversion goes
     * through orderProfit synchronously. Otherwise TradesLoadCallback, AccountTradesCallback and
     * PnlCallback load trades, the account and a price pair, and answer later.
     */
    public void computeValue(String accountId, Position position, RequestType requestType, Price price, Callback<BigDecimal> callback) {
        if (position.hasFixedValue()) {
            callback.onSuccess(position.getFixedValue());
            return;
        }
        String instrument = position.getInstrument();
        if (price == null || !price.hasHomeConversion()) {
            this.api.getTrades(accountId, new TradesLoadCallback(this, accountId, instrument, requestType, callback, position));
        } else {
            callback.onSuccess(orderProfit(position, price));
        }
    }

    public void clearCache(String context) {
        this.api.unsubscribeCandles(context);
        this.cache.removeCandle(context);
    }

    /**
     * Calls placeMarketOrder with 0 units and reports the price of the result: the ask for BUY,
     * the bid for SELL.
     */
    public void fetchAccountRate(FxAccount account, String instrument, TradingSide side, Callback<Double> callback) {
        placeMarketOrder(account, instrument, 0.0d, side, null, null, new Callback<OpenTradeResult>() {
            @Override
            public void onSuccess(OpenTradeResult openTradeResult) {
                callback.onSuccess(openTradeResult.getPrice());
            }

            @Override
            public void onError(Exception exc) {
                callback.onError(exc);
            }
        });
    }

    /**
     * Only unsubscribes prices, through evict; the poller registration is left as it is.
     */
    public void refreshAccount(String context) {
        evict(context);
    }

    public void updateUserProfile(UserProfile userProfile, Callback<UserProfile> callback) {
        this.api.postProfile(userProfile, callback);
    }

    /** Reads a user profile document from the v20 network, where its update and patch go. */
    public void getUserProfile(String documentId, Callback<UserProfile> callback) {
        this.client.getV20Network().fetchUserProfile(documentId, callback);
    }

    public void clearOrders(String context) {
        this.api.unsubscribeOrders(context);
        this.cache.unregisterOrder(context);
    }

    /**
     * Values one unit of the instrument for the account. Any value other than 0.0 reports true.
     */
    public void checkAccountHedging(FxAccount account, String instrument, final Callback<Boolean> callback) {
        this.api.getInstrumentValue(account, instrument, 1.0d, new Callback<Double>() {
            @Override
            public void onSuccess(Double value) {
                callback.onSuccess(Boolean.valueOf(!value.equals(Double.valueOf(0.0d))));
            }

            @Override
            public void onError(Exception exc) {
                callback.onError(exc);
            }
        });
    }

    public void clearPriceAlerts(String context) {
        this.api.unsubscribePriceAlerts(context);
    }

    /**
     * Goes to the v20 network directly rather than through api. isFifoRequired relies on it when
     * called on the main looper.
     */
    public void fetchFifoFlag(Callback<Boolean> callback) {
        this.client.getV20Network().isServiceAvailable(callback);
    }

    /**
     * Undoes fetchAccountPositions for the context.
     */
    public void clearTrades(String context) {
        this.api.unsubscribePositions(context);
        this.cache.unregisterPositions(context);
    }

    /** The FIFO flag the server last answered. */
    private volatile boolean lastFifoFlag;

    /**
     * Synchronous counterpart of fetchFifoFlag: the flag is read from BlockingResult right after
     * the request. A null flag throws NullPointerException on unboxing, and getPositionReport
     * catches it. The answer is delivered on the main looper, so a call made there can't wait for
     * it: it gets the flag last answered and asks for a fresh one.
     */
    public boolean isFifoRequired() {
        // The first main-looper call, made before any answer has arrived, returns false, the
        // field's default.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            fetchFifoFlag(new Callback<Boolean>() {
                // A failed request keeps the last flag.
                @Override public void onError(Exception exc) {
                }

                @Override public void onSuccess(Boolean fifo) {
                    // A null answer does not overwrite the stored flag.
                    if (fifo != null) {
                        lastFifoFlag = fifo;
                    }
                }
            });
            return lastFifoFlag;
        }
        BlockingResult<Boolean> blockingResult = new BlockingResult<>();
        this.client.getV20Network().isServiceAvailable(blockingResult);
        // The answer is stored, so a later main-looper call returns it.
        return lastFifoFlag = blockingResult.get().booleanValue();
    }

    /** The NFA close-oldest rule over the account's cached open trades; null when the account is not under FIFO. */
    public NfaTradeRules getNfaRules(String accountId) {
        // Unlike getPositionReport, any exception from isFifoRequired reaches the caller here.
        return isFifoRequired() ? new NfaTradeRules(this.api.getCachedTrades(accountId)) : null;
    }

    public void clearOrderCache(String context) {
        this.api.removePriceSubscription(context);
        this.cache.removeInstrument(context);
    }

    /**
     * These builders hand this facade and the callback to the request object. The returned types
     * are the parameter types of modifyOrder, modifyTrade, placeOrder and submitOrder.
     */
    public OrderModification newModifyOrderRequest(FxAccount account, Order order, Callback callback) {
        return new OrderModification(this, account, order, callback);
    }

    public void clearPositions(String context) {
        this.api.unsubscribePriceSignals(context);
        this.cache.unregisterLimit(context);
    }

    public TradeModification newCloseTradeRequest(FxAccount account, Trade trade, Callback callback) {
        return new TradeModification(this, account, trade, callback);
    }

    public void clearTradeCache(String context) {
        this.api.unsubscribeFromPrices(context);
        this.cache.removeKey(context);
    }

    /**
     * Starts the poller; clearAll stops it.
     */
    public void clearAllCaches() {
        this.cache.start();
    }

    public void evict(String context) {
        this.api.unsubscribeFromPrices(context);
    }

    public void clearAll() {
        this.cache.stop();
    }

    /**
     * Undoes fetchTrades for the context.
     */
    public void clearInstrumentCache(String context) {
        this.api.unsubscribeTrades(context);
        this.cache.unregisterTransactions(context);
    }

    public MarketOrderParams newCreateTradeRequest(String accountId, double value, String instrument, Callback callback) {
        return new MarketOrderParams(this, accountId, value, instrument, callback);
    }

    /**
     * Undoes fetchTradeValues for the context.
     */
    public void clearCandles(String context) {
        this.api.unsubscribeTrailingStops(context);
        this.cache.removeTrades(context);
    }

    public void submitMarketOrder(long tradeId, double units, Price price, String accountId, Callback callback) {
        // Forwards to partiallyCloseTrade with the given units.
        this.api.partiallyCloseTrade(tradeId, units, price, accountId, callback);
    }

    public void submitOrderFor(Position position, Price price, String accountId, Callback callback) {
        this.api.closePosition(position.getInstrument(), price, accountId, callback);
    }

    public void fetchTradeSignal(String accountId, PriceSignal priceSignal, Callback<ApiResponse> callback) {
        this.api.updatePriceAlert(accountId, priceSignal, callback);
    }

    public void submitTradeRequest(long tradeId, Price price, String accountId, Callback callback) {
        this.api.closeTrade(tradeId, price, accountId, callback);
    }

    public void fetchTradeDetails(String accountId, PriceSignalRequest priceSignal, Callback<ApiResponse> callback) {
        this.api.addPriceSignal(accountId, priceSignal, callback);
    }

    public OrderParams newCreateOrderRequest(FxAccount account, String instrumentName, double amount, BigDecimal price, Date expiry, Callback callback) {
        return new OrderParams(this, account, instrumentName, amount, price, expiry, callback);
    }

    public void notifyListeners(ClientConfig clientConfig) {
        // Pushes the configuration to every network the holder lists, not only the one api wraps.
        for (ApiService apiService : this.client.getNetworks()) {
            apiService.setConfiguration(clientConfig);
        }
    }

    public String convertCurrency(String baseCurrency, String quoteCurrency) {
        // fetchPricePair uses this to name the quote-currency/account-currency symbol.
        return this.api.buildSymbol(baseCurrency, quoteCurrency);
    }

    public void patchUserProfile(String profileName, ProfilePatch profilePatch, Callback callback) {
        this.api.patchProfile(profileName, profilePatch, callback);
    }

    public void cancelOrder(String accountId, long orderId, Callback callback) {
        this.api.cancelOrder(accountId, orderId, callback);
    }

    public void fetchAccountInfo(String context, String accountId, Callback<FxAccount> callback) {
        this.api.subscribeAccount(context, accountId, callback);
        // clearAccountCache(context) undoes both steps.
        this.cache.registerHeartbeat(context, accountId);
    }
}
