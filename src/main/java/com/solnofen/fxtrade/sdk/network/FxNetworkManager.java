/*
 * Declares the asynchronous operations a client network layer offers against the trading service:
 * authentication, orders, trades, positions, transactions, candles, accounts, instruments, prices,
 * price alerts and images. Every method returns void. Apart from clearCache, each method hands its
 * outcome to a CompletionHandler, so callers continue their work in the callback. NetworkSelector
 * holds one implementation for legacy accounts and one for V20 accounts and picks between them by
 * FxAccount.Version. The poll methods return UpdateInfo, which pairs a list of closed ids with a
 * LongSparseArray of updated items, while the get methods deliver whole collections.
 */
package com.solnofen.fxtrade.sdk.network;

import android.graphics.Bitmap;
import android.util.LongSparseArray;

import com.solnofen.fxtrade.sdk.Candle;
import com.solnofen.fxtrade.sdk.Granularity;
import com.solnofen.fxtrade.sdk.ClosePositionResponse;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.FxClient.CompletionHandler;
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

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The FxNetworkManager facilitates communication with the SOLNOFEN API.
 */
public interface FxNetworkManager {

	// Authentication Methods:
	public void login(String email, String password, CompletionHandler<Session> completion);
	public void logout(CompletionHandler<Void> completion);
	/**
	 * The result here is a Long, not a Session; a Session comes from login, loginOTP or
	 * loginWithSessionToken.
	 */
	public void requestOTP(String email, String password, CompletionHandler<Long> completion);
	public void loginOTP(String email, String password, String otp, CompletionHandler<Session> completion);
	/**
	 * Takes a username rather than an email, and a token in place of a password.
	 */
	public void loginWithSessionToken(String username, String token, CompletionHandler<Session> completion);

    // Order Methods:
	public void createOrder(NewOrder order, CompletionHandler completion);
	/**
	 * Like createOrder, openTrade, modifyTrade, closeTrade and modifyOrder, this uses a raw
	 * CompletionHandler, so the interface fixes no result type and any result arrives untyped.
	 */
	public void deleteOrder(String accountId, long orderId, CompletionHandler completion);
	public void openTrade(NewTrade trade, CompletionHandler completion);

	// Transaction Methods
	public void pollTransactionHistory(String accountId, CompletionHandler<LongSparseArray<Transaction>> completion);
	/**
	 * Has the same signature as pollTransactionHistory; both deliver transactions in a
	 * LongSparseArray keyed by a long.
	 */
	public void getTransactionHistory(String accountId, CompletionHandler<LongSparseArray<Transaction>> completion);

	// Position Methods
	public void getPositions(String accountId, CompletionHandler<Map<String, Position>> completion);

	// Trade Methods
	public void modifyTrade(TradeModification modification, CompletionHandler completion);
	/**
	 * Takes tradeId before accountId, which is the reverse of deleteOrder's accountId then
	 * orderId.
	 */
	public void closeTrade(long tradeId, String accountId, CompletionHandler completion);

	// Order Methods
	public void pollOrders(String accountId, CompletionHandler<UpdateInfo<Order>> completion);
	/**
	 * An overload further down adds a List<Long> of ids; both forms deliver a LongSparseArray.
	 */
	public void getOpenOrders(String accountId, CompletionHandler<LongSparseArray<Order>> completion);
	public void modifyOrder(OrderModification modification, CompletionHandler completion);

    // Trailing Stop Methods
	public void getTrailingStopPrices(String accountId, Set<String> set, CompletionHandler<LongSparseArray<BigDecimal>> completion);

	// Candle Methods
	public void getCandlesSince(String instrument, Granularity granularity, long time, CompletionHandler<List<Candle>> completion);
	/**
	 * getCandlesSince selects candles by a starting time given as a long, while this method
	 * selects them by a count given as an int; both take the instrument as a String.
	 */
	public void getCandles(String instrument, Granularity granularity, int count, CompletionHandler<List<Candle>> completion);

    // Account Info Methods
	public void getAccountList(CompletionHandler<List<FxAccount>> completion);
	public void getAccountDetails(String accountId, CompletionHandler<FxAccount> completion);

    // Instrument Methods
	public void getDefaultInstruments(FxAccount account, CompletionHandler<List<Instrument>> completion);
	/**
	 * Takes no account, unlike most methods here, and answers with a Boolean.
	 */
	public void isFifoRequired(CompletionHandler<Boolean> completion);
	public void getSupportEmail(CompletionHandler<String> completion);

	// Misc Methods
	public void clearCache();
	/**
	 * Spells out FxClient.CompletionHandler, which is the same type as the imported
	 * CompletionHandler.
	 */
	public void getImage(String url, FxClient.CompletionHandler<Bitmap> completion);

	public void getInstruments(FxAccount account, CompletionHandler<Map<String, Instrument>> completion);
	/**
	 * Takes the instrument names and the account id; the prices come back as a plain List, not
	 * keyed by instrument.
	 */
	public void getPrices(List<String> instruments, String accountId, CompletionHandler<List<Price>> completion);

	// PriceAlert Methods
	public void getPriceAlerts(String accountId, CompletionHandler<HashSet<PriceAlert>> completion);

    // Position Methods
	public void closePosition(Position position, String accountId, CompletionHandler<ClosePositionResponse> completion);

    // Trade Methods
	public void pollTrades(String accountId, CompletionHandler<UpdateInfo<Trade>> completion);
	public void getOpenTrades(String accountId, CompletionHandler<LongSparseArray<Trade>> completion);
	/**
	 * Same result type as the overload above, with a List<Long> of ids added; getOpenOrders
	 * follows the same pattern.
	 */
	public void getOpenTrades(String accountId, List<Long> idsToPoll, CompletionHandler<LongSparseArray<Trade>> completion);

    // Order Methods
	public void getOpenOrders(String accountId, List<Long> idsToPoll, CompletionHandler<LongSparseArray<Order>> completion);
}
