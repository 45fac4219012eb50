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

/**
 * Entry point over the network layer. Most fetch methods both send the request through api and
 * register the same arguments with the poller, so updates keep arriving. The clear methods undo
 * both halves for an account.
 */
public final class TradeFacade {
    /**
     * Keys are held weakly, so a cached grouping may vanish after any garbage collection. Callers
     * must treat a miss as normal and recompute.
     */
    public WeakHashMap<String, Map<String, List<Trade>>> tradesCache = new WeakHashMap<>();
    public final NetworkHolder client;
    public final SolnofenApi api;
    public final Poller cache;

    public TradeFacade(NetworkHolder networkHolder) {
        this.client = networkHolder;
        // api must exist before the poller is built, because PollingManager is constructed on top
        // of it.
        this.api = new CachingFxClient(networkHolder);
        this.cache = new PollingManager(this.api);
    }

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

    public interface Callback<T> {
        void onError(Exception exc);

        void onSuccess(T t);
    }

    /**
     * Trades that share instrument, side and price land under one key.
     */
    public static String tradeKey(Trade trade) {
        return buildTradeKey(trade.getInstrument(), trade.getSide(), trade.getPrice());
    }

    public static String buildTradeKey(String instrument, TradingSide tradingSide, double value) {
        // Example: "EUR_USD", BUY and 1.105 give "EUR_USD|BUY|1.105". The price part comes from
        // Double.toString, so 1.1 and 1.10 give the same key.
        return instrument + "|" + tradingSide + "|" + value;
    }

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
     * Profit in home currency. A gain is converted at the home-conversion ask and a loss at the
     * home-conversion bid.
     */
    public static BigDecimal orderProfit(Position position, Price price) {
        // A bounded position has two legs. The lower leg gains as bid rises above the lower bound.
        // The upper leg gains as ask falls below the upper bound. Each leg picks its own rate by
        // its own sign.
        if (position.isBounded()) {
            BigDecimal bidPrice = price.getBidPrice();
            BigDecimal askPrice = price.getAskPrice();
            BigDecimal lowerPnl = bidPrice.subtract(position.getLowerBound()).multiply(BigDecimal.valueOf(position.getLowerMultiplier()));
            BigDecimal lowerRate = lowerPnl.signum() > 0 ? price.getHomeConversionAsk() : price.getHomeConversionBid();
            BigDecimal upperPnl = askPrice.subtract(position.getUpperBound()).multiply(BigDecimal.valueOf(position.getUpperMultiplier())).negate();
            BigDecimal upperRate = upperPnl.signum() > 0 ? price.getHomeConversionAsk() : price.getHomeConversionBid();
            return lowerPnl.multiply(lowerRate).add(upperPnl.multiply(upperRate));
        }
        // BUY closes at bid and SELL at ask. Example: BUY 1000 units from 1.1000 with bid 1.1050
        // gives 0.0050 × 1000 = 5, times the ask rate. SELL from 1.1000 with ask 1.1050 gives -5,
        // times the bid rate.
        BigDecimal priceDiff = (position.getSide() == TradingSide.BUY ? price.getBidPrice() : price.getAskPrice()).subtract(position.getEntryPrice());
        BigDecimal pnl = priceDiff.multiply(BigDecimal.valueOf(position.getUnits()));
        if (position.getSide() == TradingSide.SELL) {
            pnl = pnl.negate();
        }
        return pnl.multiply(pnl.signum() > 0 ? price.getHomeConversionAsk() : price.getHomeConversionBid());
    }

    /**
     * Same sign and rate rule as the unbounded branch of orderProfit. Here the difference is taken
     * against getAmount() and scaled by getPrice().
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
     * Used when the base price has no home conversion. The result is converted through the second
     * price, at its bid for a gain and its ask for a loss.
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

    public void fetchCandles(String accountId, String instrument, String component, Granularity granularity, DailyAlignment dailyAlignment, int count, boolean enabled, Callback<List<Candle>> callback) {
        // The request is sent first and then registered, so the poller repeats exactly this query.
        this.api.subscribeCandles(accountId, instrument, component, granularity, dailyAlignment, count, enabled, callback);
        this.cache.registerCandles(instrument, accountId, component, granularity, count, dailyAlignment, enabled);
    }

    public void modifyOrder(OrderModification modification, Callback callback) {
        // -1.0 and -1 mark an unset amount and an unset expiry. A request with nothing set fails
        // through onError and never reaches the network.
        if (modification.getAmount() == -1.0 && modification.getStopLoss() == null && modification.getExpiry() == -1 && modification.getTakeProfit() == null && modification.getPrice() == null && modification.getTrailingStop() == null && modification.getUpperBound() == null && modification.getLowerBound() == null) {
            callback.onError(new Exception("Invalid Parameters - nothing to modify"));
        } else {
            this.api.modifyOrder(modification, callback);
        }
    }

    public void fetchOrders(String accountId, String amount, Callback<TradeList<Order>> callback) {
        this.api.subscribeOrders(accountId, amount, callback);
        this.cache.registerOrder(accountId, amount);
    }

    public void modifyTrade(TradeModification modification, Callback callback) {
        // Only stop loss, take profit and trailing stop can change a trade. With all three null,
        // the request is rejected locally.
        if (modification.getStopLoss() == null && modification.getTakeProfit() == null && modification.getTrailingStop() == null) {
            callback.onError(new Exception("Invalid Parameters - nothing to modify"));
        } else {
            this.api.modifyTrade(modification, callback);
        }
    }

    public void fetchTrades(String accountId, String amount, Callback<TradeList<Trade>> callback) {
        this.api.subscribeTrades(accountId, amount, callback);
        this.cache.registerTransactions(accountId, amount);
    }

    public void submitOrder(OrderParams params, Callback callback) {
        this.api.createOrder(params, callback);
    }

    public void fetchMarginRequired(String accountId, FxAccount account, Instrument instrument, TradingSide side, double amount, Callback<BigDecimal> callback) {
        this.api.subscribePipValue(accountId, account, instrument, side, amount, callback);
    }

    public void placeOrder(OrderParams2 params2, Callback callback) {
        this.api.placeOrder(params2, callback);
    }

    public void fetchAccountPositions(String accountId, String amount, Callback<Map<String, Position>> callback) {
        this.api.subscribePositions(accountId, amount, callback);
        this.cache.registerPositions(accountId, amount);
    }

    public void fetchPrice(String accountId, String instrument, String amount, Callback<Price> callback) {
        // Delivers null if the returned map has no entry for the instrument.
        fetchPrices(accountId, Arrays.asList(new String[]{instrument}), amount, new Callback<Map<String, Price>>() {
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

    public void fetchTradeList(String accountId, String amount, Callback<List<ApiResponse>> callback) {
        this.api.subscribePriceSignals(accountId, amount, callback);
        this.cache.registerLimit(accountId, amount);
    }

    /**
     * Within each group, trades keep their index order from the list. An empty list gives an empty
     * map.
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

    public void fetchPrices(String accountId, List<String> prices, String amount, Callback<Map<String, Price>> callback) {
        this.api.subscribePrices(accountId, prices, amount, callback);
        this.cache.registerPrices(accountId, prices, amount);
    }

    public void fetchAccount(String accountId, Callback<FxAccount> callback) {
        this.api.getAccountDetails(accountId, false, callback);
    }

    public void fetchTradeValues(String instrument, String org, Callback<TradeList<BigDecimal>> callback) {
        this.api.subscribeTrailingStopPrices(instrument, org, callback);
        this.cache.registerTrades(instrument, org);
    }

    public void fetchAccounts(Callback<List<FxAccount>> callback) {
        this.api.getAccounts(callback);
    }

    public void fetchAccountsByType(RequestType requestType, Callback<List<FxAccount>> callback) {
        this.api.getAllAccounts(requestType, callback);
    }

    public Price getPrice(String instrument, String accountId) {
        return this.api.getCachedPrice(instrument, accountId);
    }

    public Set<Price> getPrices(String name) {
        return this.api.getSubscribedInstruments(name);
    }

    public void fetchConversionRate(FxAccount account, String instrument, double value, Callback<Double> callback) {
        this.api.getInstrumentValue(account, instrument, value, callback);
    }

    public void fetchUser(Callback<SystemInfo> callback) {
        this.api.getSystemInfo(callback);
    }

    public void fetchInstruments(String prices, Callback<List<Instrument>> callback) {
        this.api.getInstrumentList(prices, callback);
    }

    public void fetchDivision(Callback<Division> callback) {
        this.api.getDivisions(callback);
    }

    // Groups trades by instrument, side and price, memoized by the list's trade ids.
    public final Map<String, List<Trade>> groupTradesCached(TradeList<Trade> tradeList) {
        Map<String, List<Trade>> map = this.tradesCache.get(buildCacheKey(tradeList));
        if (map != null) {
            return map;
        }
        // On a miss, the trades are grouped once and stored under the id key, so later calls with
        // the same ids skip the work.
        Map<String, List<Trade>> groupTradesByKey = groupTradesByKey(tradeList);
        this.tradesCache.put(buildCacheKey(tradeList), groupTradesByKey);
        return groupTradesByKey;
    }

    public TradeCache getPositionReport(String prices) {
        boolean fifoRequired;
        // Any failure in the FIFO lookup is logged and treated as not required, so the report
        // still builds.
        try {
            fifoRequired = isFifoRequired();
        } catch (Exception e) {
            Logger.error(e, "Caught exception calling isFifoRequired");
            fifoRequired = false;
        }
        TradeList<Trade> trades = this.api.getCachedTrades(prices);
        // A missing trade list yields an empty grouping rather than null.
        return new TradeCache(fifoRequired, trades == null ? new HashMap(0) : groupTradesCached(trades));
    }

    public void fetchInstrumentMap(String prices, Callback<Map<String, Instrument>> callback) {
        this.api.getInstruments(prices, callback);
    }

    public final String buildCacheKey(TradeList<Trade> tradeList) {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < tradeList.size(); i++) {
            // The key holds only trade ids, in list order. For example, ids 12 and 15 give
            // "12,15,". The comma after each id keeps 1 and 23 apart from 12 and 3. A list with
            // the same ids in the same order reuses the stored grouping.
            key.append(tradeList.get(tradeList.keyAt(i)).getTradeId());
            key.append(',');
        }
        return key.toString();
    }

    public void fetchCandleSeries(FxAccount accountId, List<String> names, DailyAlignment alignment, Callback<List<Pair<String, Candle>>> callback) {
        this.api.getDailyCandles(accountId, names, alignment, callback);
    }

    public void fetchOrdersForAccount(String accounts, Callback<TradeList<Order>> callback) {
        this.api.getOrders(accounts, callback);
    }

    public void fetchPriceHistory(String prices, long timestamp, Callback<ChartSeries> callback) {
        this.api.getChartSeries(prices, timestamp, callback);
    }

    public void openPosition(FxAccount account, Instrument instrument, double amount, TradingSide side, StopLoss stopLoss, BigDecimal takeProfit, Callback<OpenTradeResult> callback) {
        placeMarketOrder(account, instrument.getName(), amount, side, stopLoss, takeProfit, callback);
    }

    public final void placeMarketOrder(FxAccount accounts, final String amount, double value, final TradingSide side, StopLoss stopLoss, BigDecimal takeProfit, final Callback<OpenTradeResult> callback) {
        // If the account, instrument or side is null, the method returns without calling either
        // callback method.
        if (accounts != null && amount != null && side != null) {
            this.api.openTrade(amount, accounts.accountId(), side, value, stopLoss, takeProfit, new Callback<OpenTradeResponse2>() {
                @Override
                public void onSuccess(OpenTradeResponse2 response) {
                    // The reported price is the response bid for BUY and the response ask for
                    // SELL.
                    callback.onSuccess(new OpenTradeResult(side == TradingSide.BUY ? response.getBid() : response.getAsk(), response.getUnits(), response.getTradeId(), response.getTimestamp(), response.getStatus()));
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

    public void fetchPositions(String accounts, Callback<Map<String, Position>> callback) {
        this.api.getAccountMetrics(accounts, callback);
    }

    public void fetchPriceForInstrument(String prices, String accountId, Callback<Price> callback) {
        this.api.getPriceByType(prices, RequestType.STANDARD, accountId, callback);
    }

    public void fetchQuotes(String name, Callback<List<ApiResponse>> callback) {
        this.api.fetchPriceSignals(name, callback);
    }

    public void fetchPricesForList(List<String> instruments, String accountId, Callback<Map<String, Price>> callback) {
        this.api.getPrices(instruments, RequestType.STANDARD, accountId, callback);
    }

    public final void fetchPricePair(final FxAccount account, final String instrumentName, final RequestType requestType, final Callback<PricePair> callback) {
        // Two requests run in sequence. The first fetches the instrument. The second fetches
        // prices for it and for the pair linking its quote currency to the account currency.
        // Errors from either step reach the same callback.
        this.api.getInstrument(instrumentName, account.accountId(), new Callback<Instrument>() {
            @Override
            public void onSuccess(Instrument instrument) {
                final String baseInstrument = instrument.getName();
                final String quoteInstrument = convertCurrency(instrument.getQuoteCurrency(), account.accountCurrency());
                getApi(TradeFacade.this).getPrices(Arrays.asList(new String[]{baseInstrument, quoteInstrument}), requestType, account.accountId(), new Callback<Map<String, Price>>() {
                    @Override
                    public void onSuccess(Map<String, Price> priceMap) {
                        PricePair pair = new PricePair();
                        // Either price is null when the map lacks that name. Consumers must check
                        // for this.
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

    public void fetchTradeValue(String accountId, AbstractTrade abstractTrade, Price price, RequestType requestType, Callback<BigDecimal> callback) {
        // A Trade with an average price reports that value directly, without any price math.
        if (abstractTrade instanceof Trade) {
            BigDecimal averagePrice = ((Trade) abstractTrade).getAveragePrice();
            if (averagePrice != null) {
                callback.onSuccess(averagePrice);
                return;
            }
        }
        // Without a price that carries a home conversion, the value is resolved asynchronously
        // through the account and a fresh price pair.
        if (price == null || !price.hasHomeConversion()) {
            this.api.getAccount(accountId, new AccountResolveCallback(this, abstractTrade, requestType, callback));
        } else {
            callback.onSuccess(computeTradeProfit(abstractTrade, price));
        }
    }

    public void fetchValue(String accounts, Position position, Callback<BigDecimal> callback) {
        fetchValueWithType(accounts, position, RequestType.STANDARD, callback);
    }

    public void fetchHistory(String accounts, long timestamp, Callback<List<ApiResponse>> callback) {
        this.api.deletePriceSignal(accounts, timestamp, callback);
    }

    public void fetchValueWithType(String prices, Position position, RequestType requestType, Callback<BigDecimal> callback) {
        computeValue(prices, position, requestType, this.api.getCachedPrice(position.getInstrument(), prices), callback);
    }

    public void clearAccountCache(String accountId) {
        this.api.unsubscribeAccount(accountId);
        this.cache.unregisterHeartbeat(accountId);
    }

    public void computeValue(String accountId, Position position, RequestType requestType, Price price, Callback<BigDecimal> callback) {
        // A fixed value takes precedence over any price-based computation.
        if (position.hasFixedValue()) {
            callback.onSuccess(position.getFixedValue());
            return;
        }
        String instrument = position.getInstrument();
        // Same fallback as fetchTradeValue, but it goes through the account's trades so the
        // matching trades can be summed.
        if (price == null || !price.hasHomeConversion()) {
            this.api.getTrades(accountId, new TradesLoadCallback(this, accountId, instrument, requestType, callback, position));
        } else {
            callback.onSuccess(orderProfit(position, price));
        }
    }

    public void clearCache(String accounts) {
        this.api.unsubscribeCandles(accounts);
        this.cache.removeCandle(accounts);
    }

    public void fetchAccountRate(FxAccount account, String accountId, TradingSide instrument, Callback<Double> callback) {
        // Zero units and no stop loss or take profit. Only the price from the result is passed on.
        placeMarketOrder(account, accountId, 0.0d, instrument, null, null, new Callback<OpenTradeResult>() {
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

    public void refreshAccount(String accountId) {
        evict(accountId);
    }

    public void updateUserProfile(UserProfile userProfile, Callback<UserProfile> callback) {
        this.api.postProfile(userProfile, callback);
    }

    /** Reads a user profile document from the v20 network, where its update and patch go. */
    public void getUserProfile(String documentId, Callback<UserProfile> callback) {
        this.client.getV20Network().fetchUserProfile(documentId, callback);
    }

    public void clearPrices(String accounts) {
        this.api.unsubscribeOrders(accounts);
        this.cache.unregisterOrder(accounts);
    }

    public void checkAccountHedging(FxAccount account, String instrument, final Callback<Boolean> callback) {
        this.api.getInstrumentValue(account, instrument, 1.0d, new Callback<Double>() {
            @Override
            public void onSuccess(Double value) {
                // True whenever the value for one unit is not 0.0. Double.equals compares bits, so
                // a result of -0.0 also yields true.
                callback.onSuccess(Boolean.valueOf(!value.equals(Double.valueOf(0.0d))));
            }

            @Override
            public void onError(Exception exc) {
                callback.onError(exc);
            }
        });
    }

    public void clearOrders(String accounts) {
        this.api.unsubscribePriceAlerts(accounts);
    }

    public void fetchFifoFlag(Callback<Boolean> callback) {
        this.client.getV20Network().isServiceAvailable(callback);
    }

    public void clearTrades(String accounts) {
        this.api.unsubscribePositions(accounts);
        this.cache.unregisterPositions(accounts);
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
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            fetchFifoFlag(new Callback<Boolean>() {
                @Override public void onError(Exception exc) {
                }

                @Override public void onSuccess(Boolean fifo) {
                    if (fifo != null) {
                        lastFifoFlag = fifo;
                    }
                }
            });
            return lastFifoFlag;
        }
        BlockingResult<Boolean> blockingResult = new BlockingResult<>();
        this.client.getV20Network().isServiceAvailable(blockingResult);
        return lastFifoFlag = blockingResult.get().booleanValue();
    }

    /** The NFA close-oldest rule over the account's cached open trades; null when the account is not under FIFO. */
    public NfaTradeRules getNfaRules(String accountId) {
        return isFifoRequired() ? new NfaTradeRules(this.api.getCachedTrades(accountId)) : null;
    }

    public void clearOrderCache(String accounts) {
        this.api.removePriceSubscription(accounts);
        this.cache.removeInstrument(accounts);
    }

    public OrderModification newModifyOrderRequest(FxAccount account, Order order, Callback callback) {
        return new OrderModification(this, account, order, callback);
    }

    public void clearPositions(String accounts) {
        this.api.unsubscribePriceSignals(accounts);
        this.cache.unregisterLimit(accounts);
    }

    public TradeModification newCloseTradeRequest(FxAccount account, Trade trade, Callback callback) {
        return new TradeModification(this, account, trade, callback);
    }

    public void clearTradeCache(String accounts) {
        this.api.unsubscribeFromPrices(accounts);
        this.cache.removeKey(accounts);
    }

    public void clearAllCaches() {
        this.cache.start();
    }

    public void evict(String accounts) {
        this.api.unsubscribeFromPrices(accounts);
    }

    public void clearAll() {
        this.cache.stop();
    }

    public void clearInstrumentCache(String accountId) {
        this.api.unsubscribeTrades(accountId);
        this.cache.unregisterTransactions(accountId);
    }

    public OrderParams2 newCreateTradeRequest(String accountId, double value, String instrument, Callback callback) {
        return new OrderParams2(this, accountId, value, instrument, callback);
    }

    public void clearCandles(String accounts) {
        this.api.unsubscribeTrailingStops(accounts);
        this.cache.removeTrades(accounts);
    }

    public void submitMarketOrder(long tradeId, double value, Price price, String accounts, Callback callback) {
        this.api.partiallyCloseTrade(tradeId, value, price, accounts, callback);
    }

    public void submitOrderFor(Position position, Price price, String accounts, Callback callback) {
        this.api.closePosition(position.getInstrument(), price, accounts, callback);
    }

    public void fetchTradeSignal(String prices, PriceSignal priceSignal, Callback<ApiResponse> callback) {
        this.api.updatePriceAlert(prices, priceSignal, callback);
    }

    public void submitTradeRequest(long tradeId, Price price, String accounts, Callback callback) {
        this.api.closeTrade(tradeId, price, accounts, callback);
    }

    public void fetchTradeDetails(String accounts, PriceSignalRequest priceSignal, Callback<ApiResponse> callback) {
        this.api.addPriceSignal(accounts, priceSignal, callback);
    }

    public OrderParams newCreateOrderRequest(FxAccount account, String instrumentName, double amount, BigDecimal bigDecimal, Date expiry, Callback callback) {
        return new OrderParams(this, account, instrumentName, amount, bigDecimal, expiry, callback);
    }

    public void notifyListeners(ClientConfig clientConfig) {
        // Every network held by client receives the new config.
        for (ApiService apiService : this.client.getNetworks()) {
            apiService.setConfiguration(clientConfig);
        }
    }

    public String convertCurrency(String cur, String baseCurrency) {
        return this.api.buildSymbol(cur, baseCurrency);
    }

    public void fetchPriceStream(String accounts, ProfilePatch profilePatch, Callback callback) {
        this.api.patchProfile(accounts, profilePatch, callback);
    }

    public void fetchPriceSnapshot(String accounts, long timestamp, Callback callback) {
        this.api.cancelOrder(accounts, timestamp, callback);
    }

    public void fetchAccountInfo(String prices, String name, Callback<FxAccount> callback) {
        this.api.subscribeAccount(prices, name, callback);
        this.cache.registerHeartbeat(prices, name);
    }
}
