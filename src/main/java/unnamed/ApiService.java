package unnamed;

import com.solnofen.fxtrade.sdk.Candle;
import com.solnofen.fxtrade.sdk.ClosePositionResponse;
import com.solnofen.fxtrade.sdk.CloseTradeResponse;
import com.solnofen.fxtrade.sdk.DailyAlignment;
import com.solnofen.fxtrade.sdk.Division;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.Granularity;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.OpenTradeResponse;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.OrderModificationResponse;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.PriceAlert;
import com.solnofen.fxtrade.sdk.PriceSignal;
import com.solnofen.fxtrade.sdk.StopLoss;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradingSide;
import com.solnofen.fxtrade.sdk.network.userprofiles.UserProfile;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;

/**
 * One trading network of NetworkHolder (LimboV20NetworkManager, OpenNetworkManager, and
 * RequestCoalescingNetworkManager over either). Every result arrives through a TradeFacade.Callback.
 */
public interface ApiService {

    /** The network's name: NetworkHolder picks its candle network by it. */
    String getSessionId();

    void setConfiguration(ClientConfig value);

    void fetchPrices(List<String> instruments, String accountId, TradeFacade.Callback<List<Price>> completionHandler);

    void fetchPositions(String id, TradeFacade.Callback<Map<String, Position>> handler);

    /** Trailing stop values of the account's open trades, keyed by trade id. */
    void fetchSpreads(String accountId, Set<String> symbols, TradeFacade.Callback<TradeList<BigDecimal>> handler);

    void fetchCandlesSince(String accountId, String symbol, Granularity granularity, DailyAlignment candleStartTime, long sinceTimeMillis, boolean hideEmptyCandles, boolean requestCanBeIgnored, TradeFacade.Callback<List<Candle>> completionHandler);

    /** Closes part of a trade. */
    void adjustTrade(Trade trade, double unit, String accountId, Price currentPrice, TradeFacade.Callback<CloseTradeResponse> handler);

    /** Open trades; a null tradeIds lists them all. */
    void fetchTrades(String accountId, List<Long> tradeIds, TradeFacade.Callback<TradeList<Trade>> handler);

    void fetchPriceAlerts(String accountId, TradeFacade.Callback<HashSet<PriceAlert>> handler);

    void fetchInstruments(FxAccount account, TradeFacade.Callback<List<Instrument>> handler);

    void closeTrade(Trade trade, String accountId, Price currentPrice, TradeFacade.Callback<CloseTradeResponse> handler);

    /** Whether the user's trades must close first in, first out. */
    void isServiceAvailable(TradeFacade.Callback<Boolean> handler);

    void fetchInstrumentMap(FxAccount account, TradeFacade.Callback<Map<String, Instrument>> handler);

    void fetchAccounts(TradeFacade.Callback<List<FxAccount>> handler);

    void submitOrderSignal(String accountId, PriceSignalRequest signal, TradeFacade.Callback<ApiResponse> handler);

    void updateUserProfile(UserProfile profile, TradeFacade.Callback<UserProfile> handler);

    /** The user's profile document of this name, at its current revision. */
    void fetchUserProfile(String profileName, TradeFacade.Callback<UserProfile> handler);

    void fetchUserInfo(TradeFacade.Callback<SystemInfo> handler);

    void fetchSignals(String accountId, TradeFacade.Callback<List<ApiResponse>> handler);

    void fetchVersion(TradeFacade.Callback<String> handler);

    void submitPriceSignal(String accountId, PriceSignal signal, TradeFacade.Callback<ApiResponse> handler);

    void fetchPriceAtTime(String instrument, long timestamp, TradeFacade.Callback<ChartSeries> handler);

    void cancelOrder(String accountId, long orderId, TradeFacade.Callback<Order> handler);

    void modifyTrade(TradeModification tradeModification, TradeFacade.Callback<Trade> handler);

    /** Deletes one signal and answers the signals left. */
    void fetchSignal(String accountId, long signalID, TradeFacade.Callback<List<ApiResponse>> handler);

    void fetchAccount(String id, boolean pollRequest, TradeFacade.Callback<FxAccount> handler);

    void fetchDivision(TradeFacade.Callback<Division> handler);

    /** A market order. */
    void createOrder(MarketOrderParams params, TradeFacade.Callback<OpenTradeResponse> handler);

    void openTrade(String instrument, String accountId, TradingSide side, double units, StopLoss stoploss, BigDecimal trailingStop, TradeFacade.Callback<MarketOrderFill> completionHandler);

    void patchUserProfile(String profileName, ProfilePatch profilePatch, TradeFacade.Callback<String> handler);

    /** A limit, stop or market-if-touched order. */
    void placeOrder(OrderParams params, TradeFacade.Callback<Order> handler);

    void modifyOrder(OrderModification orderModification, TradeFacade.Callback<OrderModificationResponse> handler);

    void closePosition(Position position, String accountId, Price currentPrice, TradeFacade.Callback<ClosePositionResponse> handler);

    void fetchCandlesRange(String accountId, String symbol, Granularity granularity, DailyAlignment candleStartTime, int count, String from, String to, boolean hideEmptyCandles, boolean requestCanBeIgnored, TradeFacade.Callback<List<Candle>> completionHandler);

    void fetchCandlesMulti(FxAccount account, List<String> symbols, Granularity granularity, DailyAlignment candleStartTime, boolean requestCanBeIgnored, TradeFacade.Callback<List<Pair<String, Candle>>> completionHandler);

    /** Trades opened, changed or closed since the last poll. */
    void fetchTradeHistory(String accountId, TradeFacade.Callback<PollResponse<Trade>> completionHandler);

    /** Orders created, changed, filled or cancelled since the last poll. */
    void fetchOrderHistory(FxAccount account, TradeFacade.Callback<PollResponse<Order>> completionHandler);

    /** The commission tiers of one instrument. */
    void fetchOrderBook(String accountId, String instrument, TradeFacade.Callback<List<CommissionTier>> handler);

    /** Pending orders; a null orderIds lists them all. */
    void fetchOrders(FxAccount account, List<Long> orderIds, TradeFacade.Callback<TradeList<Order>> completionHandler);

    void fetchTransactions(String accountId, TradeFacade.Callback<TradeList<SolnofenTransaction>> handler);
}
