package com.solnofen.fxtrade.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LongSparseArray;
import android.util.Log;

import com.android.volley.toolbox.HttpStack;
import com.solnofen.fxtrade.sdk.dao.FxPersistenceManager;
import com.solnofen.fxtrade.sdk.dao.simple.SimplePersistenceManager;
import com.solnofen.fxtrade.sdk.deduplicate.Deduplicate;
import com.solnofen.fxtrade.sdk.network.FxNetworkManager;
import com.solnofen.fxtrade.sdk.network.NetworkSelector;
import com.solnofen.fxtrade.sdk.network.legacy.LegacyNetworkManager;
import com.solnofen.fxtrade.sdk.network.network.V20NetworkManager;
import com.solnofen.fxtrade.sdk.polling.FxPollingManager;
import com.solnofen.fxtrade.sdk.polling.simple.SimplePollingManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import unnamed.TradeFacade;

/**
 * Client object which allows the developer to make calls to the Fx Trade back end.
 *
 */
public final class FxClient {

    private static final String TAG = "FxClient";

	/**
	 * Callback used to return the results of asynchronous calls (that interact with the
	 * server) to the developer.
	 * 
	 * @param <T> Type of request object associated with this response.
	 *
	 */
	public static interface CompletionHandler<T> extends TradeFacade.Callback<T> {

		/**
		 * Called when a response is received from the server.
		 * @param response object which contains the parsed response from the server.
		 */
		void onSuccess(T response);

		/**
		 * Called when an asynchronous call to the server fails.
		 * @param error The exception thrown when trying to make a call to the server.
		 */
		void onError(Exception error);
	}

	// Types of brokers, which should be passed in as parameter to the FxClient constructor
	public static final int FXPRACTICE = 0;
	public static final int FXTRADE = 1;

    private final int mInstance;

    private final FxPersistenceManager mDao;
    private final FxNetworkManager mNetwork;
    private final FxNetworkManager mLegacyNetwork;
    private final FxPollingManager mPolling;

    /**
     * Weak keys let a cached FIFO map be dropped once its trades array is no longer strongly
     * referenced elsewhere.
     */
    WeakHashMap<LongSparseArray<Trade>, Map<String, List<Trade>>> mFifoMaps = new WeakHashMap<>();

	// * * * * *
	// FxClient Constructing
	// * * * * *
	
	/**
	 * Creates a new FxClient object without a custom http stack.
	 * @param context Context object for the app
	 * @param clientId The client identifier of the app
	 * @param instance Specify the trading type (fxpractice vs. fxtrade)
	 */
	public FxClient(Context context, String clientId, int instance) {
		this(context, clientId, instance, null);
	}

	/**
	 * Creates a new FxClient object.
	 * This constructor accepts extra parameter for custom configuration and specification
	 * @param context Context object for the app
	 * @param clientId The client identifier of the app
	 * @param instance Specify the trading type (fxpractice vs. fxtrade)
	 * @param httpStack Specify the httpstack, may be null
	 */
	public FxClient(Context context, String clientId, int instance, HttpStack httpStack) {
	    mInstance = instance;

	    // Both networks get the same context, client id, instance and HTTP stack. A null stack is
	    // passed through as is.
	    FxNetworkManager legacy = new LegacyNetworkManager(context, clientId, instance, httpStack);
	    FxNetworkManager v20 = new V20NetworkManager(context, clientId, instance, httpStack);

	    // Each network is wrapped in Deduplicate before being shared with the selector and
	    // persistence layer, so every request path goes through the wrapper.
	    mLegacyNetwork = new Deduplicate(legacy);
	    mNetwork = new Deduplicate(v20);

	    NetworkSelector selector = new NetworkSelector(mLegacyNetwork, mNetwork);
	    // The persistence manager must exist before polling, because the polling manager is built
	    // on top of it.
	    mDao = new SimplePersistenceManager(context, selector);
	    mPolling = new SimplePollingManager(mDao);
	}

	/**
	 * Polling is started before the persistence manager and stopped in the same order.
	 */
	public void onServiceStart() {
	    mPolling.onServiceStart();
	    mDao.onServiceStart();
    }

	public void onServiceStop() {
        mPolling.onServiceStop();
        mDao.onServiceStop();
    }

    /**
     * Injection constructor with a single network, used as the legacy one. The instance is fixed
     * to FXPRACTICE and the v20 network is left null.
     */
    public FxClient(FxPersistenceManager dao, FxNetworkManager network, FxPollingManager polling) {
        mInstance = FXPRACTICE;
        mLegacyNetwork = network;
        mNetwork = null;
        mPolling = polling;
        mDao = dao;
    }

    /**
     * Injection constructor taking both networks. The instance is fixed to FXPRACTICE regardless
     * of the networks supplied.
     */
    public FxClient(FxPersistenceManager dao, FxNetworkManager legacy, FxNetworkManager solnofen20, FxPollingManager polling) {
        mInstance = FXPRACTICE;
        mLegacyNetwork = legacy;
        mNetwork = solnofen20;
        mPolling = polling;
        mDao = dao;
    }

	// * * * * *
	// Session calls
	// * * * * *

	/**
	 * Uses the provided authentication credentials to get a session token used for subsequent
	 * server calls.
	 *
	 * @param username Username the user signs in with
	 * @param password Password the user signs in with
	 * @param handler  Completion handler that will receive a Session response object.
	 */
	public void login(final String username, final String password,
			final CompletionHandler<Session> handler) {
        // The session token from the legacy login is passed on to the v20 network before the
        // caller is told of success, so both networks hold the same session. On error, the v20
        // network is not touched.
        CompletionHandler<Session> interceptor = new CompletionHandler<Session>() {
            @Override public void onError(Exception error) {
                handler.onError(error);
            }

            @Override public void onSuccess(Session response) {
                // The v20 login is given no handler, so its outcome never reaches the caller.
                if (mNetwork != null) {
                    mNetwork.loginWithSessionToken(response.sessionToken(), username, null);
                }
                handler.onSuccess(response);
            }
        };
	    mLegacyNetwork.login(username, password, interceptor);
	}

    /**
     * Equivalent to login(String, String, CompletionHandler)
     * Uses the provided authentication credentials and one-time password (OTP) if necessary
     * to get a session token which can then be used for subsequent server calls.
     *
     * @param username        Username the user signs in with
     * @param sessionToken    Session token retrieved in the call to login()
     * @param oneTimePassword One-time password sent to the user
     * @param handler         Completion handler that will receive a Session response object.
     */
	public void loginOTP(final String username, final String sessionToken, final String oneTimePassword,
			final CompletionHandler<Session> handler) {
        CompletionHandler<Session> interceptor = new CompletionHandler<Session>() {
            @Override public void onError(Exception error) {
                handler.onError(error);
            }

            @Override public void onSuccess(Session response) {
                if (mNetwork != null) {
                    mNetwork.loginWithSessionToken(response.sessionToken(), username, null);
                }
                handler.onSuccess(response);
            }
        };
		mLegacyNetwork.loginOTP(username, sessionToken, oneTimePassword, interceptor);
	}

	/**
	 * With a valid session token, developer can skip login requests.
	 * @param sessionToken    Session token retrieved in the call to login()
	 * @param username Username the user signs in with
	 * @param handler Completion handler that will receive a Session response object.
	 */
	public void loginWithSessionToken(String sessionToken, String username, CompletionHandler<Session> handler) {
	    mLegacyNetwork.loginWithSessionToken(sessionToken, username, handler);
	    if (mNetwork != null) {
	        mNetwork.loginWithSessionToken(sessionToken, username, null);
	    }
	}

	/**
	 * This request will log the user out and stop polling
	 * @param handler Completion handler that will be called on success or failure
	 */
	public void logout(CompletionHandler handler) {
	    // Polling stops first, so no poll runs against a session being torn down. Only the legacy
	    // logout reports to the handler.
	    mPolling.onServiceStop();
        if (mNetwork != null) {
            mNetwork.logout(null);
        }
	    mLegacyNetwork.logout(handler);
	}

	/**
	 * This request sends a message to the user with a One-Time Password.
	 * @param username Username the user signs in with
	 * @param tempSessionToken this is the session token returned by login
	 * @param handler Completion handler that will receive success of the request.
	 */
	public void requestOTP(String username, String tempSessionToken, CompletionHandler<Long> handler) {
		mLegacyNetwork.requestOTP(username, tempSessionToken, handler);
	}

	/**
	 * Returns whether or not the company which the user has an account with requires that users
	 * have FIFO set.
	 * @param handler Completion handler that will receive a boolean flag for this.
	 */
	public void isFifoRequired(CompletionHandler<Boolean> handler) {
		mLegacyNetwork.isFifoRequired(handler);
	}
	/**
	 * Blocking variant of isFifoRequired. It waits for the asynchronous answer and rethrows its
	 * error.
	 */
	boolean isFifoRequired() throws Exception {
	    SynchronousCompletionHandler<Boolean> ch = new SynchronousCompletionHandler<>();
        mLegacyNetwork.isFifoRequired(ch);
        return ch.awaitResponse();
    }

    /**
     * Returns the support email
     * @param handler Completion handler that will receive the email address
     */
    public void getSupportEmail(CompletionHandler<String> handler) {
        mLegacyNetwork.getSupportEmail(handler);
    }

	// * * * * *
	// Instrument calls
	// * * * * *
	
	/**
	 * Retrieves master collection of instruments for the given account
	 * @param account The ID of the account
	 * @param handler Completion handler that will receive the requested data
	 */
	public void getInstruments(String account, CompletionHandler<Map<String, Instrument>> handler) {
	    mDao.getInstrumentList(account, handler);
	}
	
	/**
	 * Retrieves the list of default instruments for the given account
	 * @param account The ID of the account
	 * @param handler Completion handler that will receive the requested data
	 */
	public void getDefaultInstruments(String account, CompletionHandler<List<Instrument>> handler) {
	    mDao.getDefaultInstrumentList(account, handler);
	}
	
	// * * * * *
	// Price calls
	// * * * * *
	
	/**
	 * Gets the prices for the list of instruments specified in symbols
	 * @param symbols List of symbols you wish to have prices returned for
	 * @param handler Completion handler that will receive the requested data
	 */
	public void getPrices(final List<String> symbols, final String accountId, final CompletionHandler<Map<String, Price>> handler) {
        mDao.getPrices(symbols, RequestType.STANDARD, accountId, handler);
	}
	
	/**
	 * Gets a latest price for the given instrument
	 * @param symbol Instrument of which you request the price
	 * @param handler Completion handler that will return the Price
	 */
	public void getPrice(final String symbol, final String accountId, final CompletionHandler<Price> handler) {
        mDao.getPrice(symbol, RequestType.STANDARD, accountId, handler);
    }
	
	/**
	 * Sets up a repeating call for the prices that gets run on the specified interval
	 * @param context  The context Tag
	 * @param symbols  List of instruments which you are requesting prices for
	 * @param accountId  The ID of the account
	 * @param handler Completion handler that will receive the requested data
	 */
	public void watchPrices(final String context,
					  final List<String> symbols,
					  final String accountId,
					  final CompletionHandler<Map<String, Price>> handler) {
        mDao.watchPrices(context, symbols, accountId, handler);
        // A watch has two halves: the handler is registered with the persistence layer and the
        // poll with the polling manager. Both are keyed by the same context tag, and the matching
        // clear call removes both.
        mPolling.addPricesPoll(context, symbols, accountId);
	}
	
	/**
	 * Gets a latest price for the given instrument on the specified interval
	 * @param context Tag
	 * @param symbol Instrument of which you request the price
	 * @param accountId  ID of the account
	 * @param handler Completion handler that will return the Price
	 */
	public void watchPrice(final String context,
							final String symbol,
							final String accountId,
							final CompletionHandler<Price> handler) {
        // A single-symbol watch reuses the list watch under the same context. The handler gets
        // that symbol's entry from each update, which is null if the symbol is absent.
        List<String> symbolList = Arrays.asList(symbol);
		watchPrices(context, symbolList, accountId, new CompletionHandler<Map<String, Price>>(){
			@Override public void onSuccess(Map<String, Price> response) {
			    handler.onSuccess(response.get(symbol));
			}
			@Override public void onError(Exception e) {
			    handler.onError(e);
			}
		});
	}
	
	/**
	 * Stops the repeating call for prices referenced by this context
	 * @param context Tag that identifies the data being watched
	 */
	public void clearPriceWatch(final String context) {
	    mDao.clearPriceWatch(context);
	    mPolling.clearPricesPoll(context);
	}

	/**
	 * Monitors price alerts. 
	 * @param context Tag that identifies the data being monitored
	 * @param accountId ID of the account
	 * @param handler Completion handler that will return set of PriceAlerts
	 */
	public void watchPriceAlerts(final String context,
			final String accountId,
			final CompletionHandler<HashSet<PriceAlert>> handler) {
	    mDao.watchPriceAlerts(context, accountId, handler);
	    mPolling.addPriceAlertsPoll(context, accountId);
	}
	
	/**
	 * Stops the repeating call for price alerts referenced by this context
	 * @param context Tag that identifies the data being watched
	 */
	public void clearPriceAlertsWatch(String context) {
        mDao.clearPriceAlertsWatch(context);
        mPolling.clearPriceAlertsPoll(context);
	}
	
	/**
	 * This checks local data for latest price and returns it. If
	 * price data is missing, returns null.
	 * @param symbol The currency pair you would like a price for
	 * @param accountId The ID of the account
	 */
	public Price getCachedPrice(final String symbol,
								final String accountId) {
	    // Reads local data only and returns synchronously, with null when no price is stored.
	    return mDao.getPrice(symbol, accountId);
	}
	
	
	// * * * * *
	// Position calls
	// * * * * *
	
	/**
	 * Gets the net positions for the specified account.
	 * @param account The account ID.
	 * @param handler Completion handler that will receive the requested positions.
	 */
	public void getPositions(String account, CompletionHandler<Map<String, Position>> handler) {
        mDao.getPositionsForAccount(account, handler);
	}
	
	/**
	 * Closes a given position for the account.
	 * @param symbol The instrument for which you would like to close the position.
	 * @param account The account ID.
	 * @param handler Completion handler that will receive the requested data.
	 */
	public void closePosition(String symbol, 
								String account, 
								CompletionHandler<ClosePositionResponse> handler) {
        mDao.closePositionForAccount(symbol, account, handler);
	}
	
	/**
	 * Closes a given position for the account.
	 * @param position The position object being closed.
	 * @param account The account ID.
	 * @param handler Completion handler that will receive the requested data.
	 */
    public void closePosition(Position position,
							  String account,
                              final CompletionHandler handler) {
        // Only the position's symbol is used; the rest of the position object is ignored.
        mDao.closePositionForAccount(position.symbol(), account, handler);
    }
	
	
	/**
	 * Sets up a watch on a position for the specific account and instrument, and runs on the
	 * default interval for the SDK.
	 * @param context identifies the set of data being watched
	 * @param account the account ID to watch for positions
	 * @param handler Completion handler that will receive the requested data.
	 */
	public void watchPositions(final String context,
							final String account,
							final CompletionHandler<Map<String, Position>> handler) {
        mDao.watchPositionsForAccount(context, account, handler);
        mPolling.addPositionsPoll(context, account);
	}
	
	/**
	 * Stops the watch on the position under this context name
	 * @param context The name of the context to stop watching for positions
	 */
	public void clearPositionsWatch(String context) {
        mDao.clearPositionsWatch(context);
        mPolling.clearPositionsPoll(context);
	}
	
	// * * * * *
	// Trade calls
	// * * * * *
	
	/**
	 * Gets open trades for the specified account
	 * @param account ID of the account
	 * @param handler Completion handler that will receive the requested data
	 */
	public void getOpenTrades(String account, CompletionHandler<LongSparseArray<Trade>> handler) {
        mDao.getOpenTradesForAccount(account, handler);
	}

	static String generateFifoKey(Trade trade) {
		return generateFifoKey(trade.getInstrument(), trade.getSide(), (int) trade.getPrice());
	}
	
	/**
	 * Trades are grouped by symbol, side and exact unit count. Example: symbol S, side BUY and 100
	 * units give "S|BUY|100" when the side prints as BUY. The same units on the other side form a
	 * separate group.
	 */
	static String generateFifoKey(String symbol, TradingSide side, int units) {
		
		return symbol + "|" + side + "|" + units;
	}
	
	/**
	 * Trades keep their array order within each group. An empty array gives an empty map.
	 */
	private Map<String, List<Trade>> generateFifoMap(LongSparseArray<Trade> trades) {
		Map<String, List<Trade>> fifoMap = new HashMap<String, List<Trade>>();
		for (int i = 0; i < trades.size(); i++) {
			Trade trade = trades.valueAt(i);
			String key = generateFifoKey(trade.getInstrument(), trade.getSide(), (int) trade.getPrice());
			List<Trade> list = fifoMap.get(key);
			if (list == null) {
				list = new ArrayList<Trade>();
				fifoMap.put(key, list);
			}
			list.add(trade);
		}
		return fifoMap;
	}
	
	/**
	 * The FIFO map is cached per trades array object. A later change to the same array is not
	 * reflected until that array is replaced.
	 */
	private Map<String, List<Trade>> getFifoMap(LongSparseArray<Trade> trades) {
		Map<String, List<Trade>> fifoMap = mFifoMaps.get(trades);
		if (fifoMap == null) {
			fifoMap = generateFifoMap(trades);
			mFifoMaps.put(trades, fifoMap);
		}
		return fifoMap;
	}
	
	/**
	 * Builds FIFO rules from the FIFO flag and the cached open trades. This blocks the calling
	 * thread until the legacy network answers the FIFO query. A failed query is logged and treated
	 * as not required.
	 */
	public FifoRules getFifoRules(String account) {
	    boolean fifoRequired = false;
        try {
		    fifoRequired = isFifoRequired();
        } catch (Exception e) {
            Log.e(TAG, "Caught exception calling isFifoRequired", e);
        }
		// Reads trades from local storage only; this issues no network request for trades.
		LongSparseArray<Trade> trades = mDao.getOpenTradesForAccount(account);
		Map<String, List<Trade>> fifoMap;
		// No cached trades for the account gives an empty map, never null.
		if (trades == null) {
			fifoMap = new HashMap<String, List<Trade>>(0);
		} else {
		    fifoMap = getFifoMap(trades);
		}
		return new FifoRules(fifoRequired, fifoMap);
	}

	/**
	 * Sets up a watch on open trades for the given account, sets up an automatically
	 * repeating call
	 * @param context Tag which identifies the trades being watched
	 * @param account ID of the account
	 * @param handler Completion handler that will receive the requested data
	 */
	public void watchOpenTrades(String context,
								String account,
								CompletionHandler<LongSparseArray<Trade>> handler) {
        mDao.watchOpenTrades(context, account, handler);
        mPolling.addOpenTradesPoll(context, account);
	}
	
	/**
	 * Stops the watch on open trades associated with the given context
	 * @param context Tag which identifies the trades being watched
	 */
	public void clearTradesWatch(String context) {
        mDao.clearTradesWatch(context);
        mPolling.clearOpenTradesPoll(context);
	}
	
	/**
	 * Closes the trade associated with the given ID and the given account
	 * @param tradeId ID of the trade
	 * @param account ID of the account
	 * @param handler Completion handler that will be called on success or failure
	 */
	public void closeTrade(long tradeId, String account, CompletionHandler handler) {
		mDao.closeTrade(tradeId, account, handler);
	}
	
	/**
	 * Create a new TradeModification object to be passed into executeModifyTrade.
	 * @param account ID of the account
	 * @param trade Trade to be modified
	 * @param ch Completion handler that will receive the requested data
	 * @return New TradeModification Object Builder.
	 */
    public TradeModification modifyTrade(String account, Trade trade, CompletionHandler ch) {
    	return new TradeModification(this, account, trade, ch);
	}
    
    /**
     * Rejects a modification that changes none of stop loss, take profit or trailing stop. The
     * error goes to the handler and nothing is sent.
     */
    protected void executeModifyTrade(TradeModification tm, CompletionHandler completionHandler) {
		if (tm.getNewStopLoss() == null && tm.getNewTakeProfit() == null
						&& tm.getNewTrailingStop() == null) {
			completionHandler.onError(new Exception("Invalid Parameters - nothing to modify"));
		} else {
            mDao.modifyTrade(tm, completionHandler);
		}
		
	}

	/**
	 * Create a new NewTrade object to be passed into executeOpenTrade.
	 * @param symbol Instrument you would like to open the trade for
	 * @param units Number of units to open the new trade for
	 * @param accountId The ID of the account
	 * @param completionHandler Completion handler that will receive the requested data.
	 * @return New NewTrade Object Builder.
	 */
	public NewTrade openTrade(String symbol,
							  int units, 
							  String accountId, 
							  CompletionHandler completionHandler) {
		return new NewTrade(this, symbol, units, accountId, completionHandler);
	}
	
	/**
	 * Run the NewTradeRequest object
	 * @param newTrade The NewTrade object being run
	 * @param completionHandler Completion handler that will receive the requested data
	 */
	protected void executeOpenTrade(NewTrade newTrade, CompletionHandler completionHandler) {
        mDao.openTrade(newTrade, completionHandler);
	}
	
	// * * * * *
	// Order calls
	// * * * * *

    /**
     * Gets a collection of outstanding orders for the given account
     * @param account ID of the account
     * @param handler Completion handler that will receive the requested data
     */
    public void getOpenOrders(String account, CompletionHandler<LongSparseArray<Order>> handler) {
        mDao.getOpenOrdersForAccount(account, handler);
    }

    /**
     * Gets the calculated current trailing stop prices for the specific account.
     * @param account ID of the account
     * @param handler Completion handler that will return a mapping of order ID to current trailing stop prices.
     */
    public void getTrailingStopPrices(String account, CompletionHandler<LongSparseArray<BigDecimal>> handler) {
        mDao.getTrailingStopPricesForAccount(account, handler);
    }

    /**
     * Gets the current trailing stop prices for the specific account, on an automatically repeating call.
     * @param context the Tag that identifies the data being watched
     * @param account ID of the account
     * @param handler Completion handler that will return a mapping of order ID to current trailing stop prices.
     */
    public void watchTrailingStopPrices(String context, String account, CompletionHandler<LongSparseArray<BigDecimal>> handler) {
        mDao.watchTrailingStopPricesForAccount(context, account, handler);
        mPolling.addTrailingStopPricesPoll(context, account);
    }

    /**
     * Stops the watch on the specific trailing stop prices referenced by the context
     * @param context The Tag that identifies the data being watched
     */
    public void clearTrailingStopPricesWatch(String context) {
        mDao.clearTrailingStopPricesWatch(context);
        mPolling.clearTrailingStopPricesPoll(context);
    }

	/**
	 * Create a new NewOrder object to be passed into executeOpenOrder.
	 * @param account ID of the account
	 * @param symbol Instrument you would like to open the trade for
	 * @param units Number of units to open the new trade for
	 * @param price The watch price to trigger the order
	 * @param expiry The expiry date for the order
	 * @param handler Completion handler that will receive the requested data
	 * @return New NewOrder Object Builder.
	 */
	public NewOrder createOrder(String account,
							  	String symbol, 
							  	int units,
							  	BigDecimal price,
							  	Date expiry,
							  	CompletionHandler handler) {
		return new NewOrder(this, account, symbol, units, price, expiry, handler);
	}

    protected void executeOpenOrder(NewOrder newOrder,
			   CompletionHandler completionHandler) {
        mDao.createOrder(newOrder, completionHandler);
	}

    /**
     * Sets up a repeating call for the destination object to keep up to date on outstanding orders
     * The completion handler will get the updated list.
     * @param context Tag that identifies the data being watched
     * @param account ID of the account
     * @param completionHandler Completion handler that will receive the requested data
     */
	public void watchOpenOrders(String context,
			String account,
			CompletionHandler<LongSparseArray<Order>> completionHandler) {
        mDao.watchOpenOrders(context, account, completionHandler);
        mPolling.addOpenOrdersPoll(context, account);
	}
	
	/**
	 * Stops the watch on orders referenced by this context
	 * @param context Tag that identifies the data being watched
	 */
	public void clearOrdersWatch(String context) {
        mDao.clearOrdersWatch(context);
        mPolling.clearOpenOrdersPoll(context);
	}
	
	/**
	 * Deletes an outstanding order on the given account
	 * @param account ID of the account holding the order
	 * @param orderId ID of the order to be deleted
	 * @param handler Completion handler that will receive the requested data
	 */
	public void deleteOrder(String account, long orderId, CompletionHandler handler) {
        mDao.deleteOrder(account, orderId, handler);
	}
	
	/**
	 * Create a new Order Modification object to be passed into executeModifyOrder
	 * @param account ID of the account where the order is located
	 * @param order Order to be modified
	 * @param ch Completion handler that will receive the requested data on success or failure
	 * @return New OrderModification Object Builder
	 */
    public OrderModification modifyOrder(String account, Order order, CompletionHandler ch) {
    	return new OrderModification(this, account, order, ch);
	}
    
    /**
     * -1 for units and expiry, and null for the other fields, mean unchanged. The request is
     * rejected through the handler when every field is unchanged.
     */
    protected void executeModifyOrder(OrderModification om, CompletionHandler completionHandler) {
    	if (om.getNewUnits() == -1 && om.getNewQuote() == null && om.getNewExpiry() == -1L
					&& om.getNewStopLoss() == null && om.getNewTakeProfit() == null
					&& om.getNewTrailingStop() == null && om.getNewUpperBound() == null
					&& om.getNewLowerBound() == null) {
    		completionHandler.onError(new Exception("Invalid Parameters - nothing to modify"));
    	} else {
            mDao.modifyOrder(om, completionHandler);
    	}
	}

	// * * * * *
	// Account calls
	// * * * * * 
	
	/**
	 * Get a subset of accountDetails for all available accounts (account number ,names....)
	 * @param handler Completion handler that will receive the requested data
	 */
	public void getAccountList(CompletionHandler<List<FxAccount>> handler) {
        mDao.getAccountList(handler);
	}

	public void getAccountList(RequestType requestType, CompletionHandler<List<FxAccount>> handler) {
        mDao.getAccountList(requestType, handler);
	}
	
	/**
	 * Get detailed information about the specified account.
	 * @param accountId The ID of the account
	 * @param handler Completion handler that will receive the requested data
	 */
	public void getAccountDetails(String accountId, CompletionHandler<FxAccount> handler) {
        mDao.getAccountDetails(accountId, handler);
	}
	
	/**
	 * Get detailed information about the specified account, rerun on interval
	 * @param context Tag that identifies the data being watched
	 * @param accountId The ID of the account
	 * @param handler Completion handler that will receive the requested data
	 */
	public void watchAccountDetails(String context,
									String accountId,
									CompletionHandler<FxAccount> handler) {
        mDao.watchAccountDetails(context, accountId, handler);
        mPolling.addAccountDetailsPoll(context, accountId);

	}
	
	/**
	 * Stops the watch on the account referenced by this context
	 * @param context The name of the context to stop watching for account details
	 */
	public void clearAccountDetailsWatch(String context) {
	    mDao.clearAccountDetailsWatch(context);
	    mPolling.clearAccountDetailsPoll(context);
	}

    public void getInstrument(String symbol, String account, CompletionHandler<Instrument> handler) {
        mDao.getInstrument(symbol, account, handler);
    }

	public String createSymbol(String base, String quote) {
	    return mDao.createSymbol(base, quote);
    }
	public String[] splitSymbol(String symbol) { return mDao.splitSymbol(symbol); }

    /**
     * Computes how many units can be traded on one side. A cached price that reports a value is
     * used directly. Otherwise the instrument, the positions and the base/home price are fetched
     * in sequence, each step nested in the previous callback. Any failure along the chain goes to
     * handler.onError.
     */
    public void getUnitsAvailable(final FxAccount account,
								  final String symbol,
                                  final TradingSide side,
                                  final CompletionHandler<Integer> handler) {

        Price cachedPrice = mDao.getPrice(symbol, account.accountId());
        if (cachedPrice != null) {
            int unitsAvailable = (int) cachedPrice.getAvailableUnits(side);
            // -1 from the cached price means no value is available, so the calculation falls
            // through to the full lookup.
            if (unitsAvailable != -1) {
                handler.onSuccess(unitsAvailable);
                return;
            }
        }

		mDao.getInstrument(symbol, account.accountId(), new CompletionHandler<Instrument>() {
			@Override public void onSuccess(final Instrument baseQuote) {
				mDao.getPositionsForAccount(account.accountId(), new CompletionHandler<Map<String, Position>>() {
					@Override public void onSuccess(Map<String, Position> response) {
						final Position position = response.get(symbol);

						// The margin price is the instrument's base currency against the account
						// currency, not the traded pair itself.
						String baseHomeSymbol = createSymbol(baseQuote.getBaseCurrency(), account.accountCurrency());
						mDao.getPrice(baseHomeSymbol, RequestType.STANDARD, account.accountId(), new CompletionHandler<Price>() {
							@Override public void onSuccess(Price baseHome) {

                                // Buying is priced at the ask and selling at the bid.
                                BigDecimal price = side == TradingSide.BUY ? baseHome.getAskPrice() : baseHome.getBidPrice();

			                    int unitsAvailable = Utility.unitsAvailable(account.marginAvailable(),
			                                                                account.marginRate(),
			                                                                baseQuote.getMarginRate(),
			                                                                price);

								if (position != null && position.side() != side) {
									unitsAvailable += (int) (position.units() * 2);
								}
			                    // The result is clamped to 0..maxTradeUnits. Example: a computed
			                    // 150000 with a maximum of 100000 gives 100000, and a computed -20
			                    // gives 0.
			                    handler.onSuccess(Math.max(0, (int) Math.min(unitsAvailable, baseQuote.getMaxTradeUnits())));
							}
							@Override public void onError(Exception e) {
								handler.onError(e);
							}
						});
					}
					@Override public void onError(Exception e) {
						handler.onError(e);
					}
				});
			}
			@Override public void onError(Exception e) {
				handler.onError(e);
			}
		});
    }
	
	/**
	 * Gets the current value of the specified trade
	 * @param accountId ID of the account
	 * @param trade Trade for which you which to get the value
	 * @param handler Completion handler that will receive the requested data
	 */
	public void getProfitLoss(String accountId, AbstractTrade trade,
			CompletionHandler<BigDecimal> handler) {
		getProfitLoss(accountId, trade, RequestType.STANDARD, handler);
	}
	
	/**
     * Gets the current value of a specified trade
     * @param accountId ID of the account
     * @param trade Trade to be evaluated
     * @param requestType How the prices are requested
     * @param handler Completion handler that will receive the profit or loss value
     */
	public void getProfitLoss(String accountId, AbstractTrade trade,
			RequestType requestType, CompletionHandler<BigDecimal> handler) {
        Price baseQuote = mDao.getPrice(trade.getInstrument(), accountId);
		getProfitLoss(accountId, trade, baseQuote, requestType, handler);
	}

	/**
	 * Fast path: a supplied price that already has quote-to-home conversion is used directly, with
	 * no account or network lookups. In that case requestType is not used.
	 */
	public void getProfitLoss(final String accountId, final AbstractTrade trade, Price price,
			final RequestType requestType, final CompletionHandler<BigDecimal> handler) {
		if (price != null && price.hasHomeConversion()) {
			BigDecimal profitLoss = calcProfitLoss(trade, price);
			handler.onSuccess(profitLoss);
		} else {
            mDao.getAccount(accountId, new CompletionHandler<FxAccount>() {
                @Override
                public void onSuccess(FxAccount account) {
                    getPricesForProfitLoss(account, trade.getInstrument(), requestType, new CompletionHandler<PriceHolder>() {
                        @Override
                        public void onSuccess(PriceHolder holder) {
                            if (holder.mBaseQuote != null && holder.mBaseQuote.hasHomeConversion()) {
                                BigDecimal profitLoss = calcProfitLoss(trade, holder.mBaseQuote);
                                handler.onSuccess(profitLoss);
                            } else {
                                // With CACHE requests, a missing base or quote/home price yields a
                                // successful null result rather than an error. Callers must handle
                                // null here.
                                if (requestType == RequestType.CACHE && (holder.mBaseQuote == null || holder.mQuoteHome == null)) {
                                    handler.onSuccess(null);
                                } else {
                                    BigDecimal profitLoss = calcProfitLoss(trade, holder.mBaseQuote, holder.mQuoteHome);
                                    handler.onSuccess(profitLoss);
                                }
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            handler.onError(e);
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    handler.onError(e);
                }
            });
		}
	}
	
	/**
	 * Get the current profit or loss for the given position.
	 * @param accountId The ID of the account that the position is being held in.
	 * @param position The position which you wish to evaluate.
	 * @param handler Completion handler that will receive the requested data.
	 */
	public void getProfitLossForPosition(final String accountId,
			final Position position,
			final CompletionHandler<BigDecimal> handler) {
		getProfitLossForPosition(accountId, position, RequestType.STANDARD, handler);
	}
	
	/**
	 * Get the current profit or loss for the given position.
	 * @param accountId The ID of the account that the position is being held in.
	 * @param position The position which you wish to evaluate.
     * @param requestType How the prices are requested
	 * @param handler Completion handler that will receive the requested data.
	 */
	public void getProfitLossForPosition(final String accountId,
			final Position position,
			final RequestType requestType,
			final CompletionHandler<BigDecimal> handler) {
        Price baseQuote = mDao.getPrice(position.symbol(), accountId);
		getProfitLossForPosition(accountId, position, requestType, baseQuote, handler);
	}
	
	/**
	 * Get the current profit or loss for the given position.
	 * @param accountId The ID of the account that the position is being held in.
	 * @param position The position which you wish to evaluate.
	 * @param baseQuote A Price for this position, which if present, may be used in the calculation instead of fetching it from
	 *                  localStorage or server. In this case, requestType does not have meaning.
     * @param requestType How the prices are requested
	 * @param handler Completion handler that will receive the requested data.
	 */
	public void getProfitLossForPosition(final String accountId,
			final Position position,
			final RequestType requestType,
			final Price baseQuote,
			final CompletionHandler<BigDecimal> handler) {
		final String symbol = position.symbol();

		if (baseQuote != null && baseQuote.hasHomeConversion()) {
			BigDecimal profitLoss = calcProfitLoss(position, baseQuote);
			handler.onSuccess(profitLoss);
		} else {
            // Open trades are fetched before the account and prices, because the fallback sum
            // needs them even when the fetched price turns out to carry a conversion.
            mDao.getOpenTradesForAccount(accountId, new CompletionHandler<LongSparseArray<Trade>>() {
                @Override
                public void onSuccess(final LongSparseArray<Trade> trades) {
                    mDao.getAccount(accountId, new CompletionHandler<FxAccount>() {
                        @Override
                        public void onSuccess(FxAccount account) {
                            getPricesForProfitLoss(account, symbol, requestType, new CompletionHandler<PriceHolder>() {
                                @Override
                                public void onSuccess(PriceHolder holder) {
                                    if (holder.mBaseQuote != null && holder.mBaseQuote.hasHomeConversion()) {
                                        BigDecimal profitLoss = calcProfitLoss(position, holder.mBaseQuote);
                                        handler.onSuccess(profitLoss);
                                    } else {
                                        // Without a conversion factor, the position value is
                                        // rebuilt as the sum of every open trade on the same
                                        // symbol. Each trade is converted through the separate
                                        // quote/home price. Trades on other symbols are ignored,
                                        // and an empty trade list gives zero.
                                        BigDecimal profitLoss = BigDecimal.ZERO;
                                        final int size = trades.size();
                                        for (int i = 0; i < size; i++) {
                                            Trade trade = trades.valueAt(i);
                                            if (symbol.equals(trade.getInstrument())) {
                                                // A trade whose calculation throws is reported
                                                // through onError, so no partial total is
                                                // delivered.
                                                try {
                                                    profitLoss = profitLoss.add(calcProfitLoss(trade, holder.mBaseQuote, holder.mQuoteHome));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    handler.onError(e);
                                                    return;
                                                }
                                            }
                                        }
                                        handler.onSuccess(profitLoss);
                                    }
                                }
                                @Override
                                public void onError(Exception e) {
                                    handler.onError(e);
                                }
                            });
                        }

                        @Override
                        public void onError(Exception e) {
                            handler.onError(e);
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    handler.onError(e);
                }
            });
        }
	}

    /**
     * Result of getPricesForProfitLoss. Either price is null when the response had no entry for
     * that symbol.
     */
    private static final class PriceHolder {
        private Price mBaseQuote;
        private Price mQuoteHome;
    }

	/**
	 * Looks up the instrument and then requests its own price and the quote/home price together in
	 * one getPrices call.
	 */
	private void getPricesForProfitLoss(final FxAccount account, final String symbol,
            final RequestType requestType, final CompletionHandler<PriceHolder> handler) {
        mDao.getInstrument(symbol, account.accountId(), new CompletionHandler<Instrument>() {
            @Override
            public void onSuccess(Instrument baseQuote) {
                final String baseQuoteSymbol = baseQuote.getName();
                // The variable named base holds the instrument's quote currency, which is paired
                // with the account currency to build the quote/home symbol.
                final String base = baseQuote.getQuoteCurrency();
                final String home = account.accountCurrency();
                final String quoteHomeSymbol = createSymbol(base, home);
                List<String> symbols = Arrays.asList(baseQuoteSymbol, quoteHomeSymbol);

                mDao.getPrices(symbols, requestType, account.accountId(), new CompletionHandler<Map<String, Price>>() {
                    @Override
                    public void onSuccess(Map<String, Price> response) {
                        PriceHolder ret = new PriceHolder();
                        ret.mBaseQuote = response.get(baseQuoteSymbol);
                        ret.mQuoteHome = response.get(quoteHomeSymbol);
                        handler.onSuccess(ret);
                    }

                    @Override
                    public void onError(Exception e) {
                        handler.onError(e);
                    }
                });
            }
            @Override
            public void onError(Exception e) {
                handler.onError(e);
            }
        });
    }

	/**
	 * Values a whole position from one price with quote-to-home conversion. A hedged position is
	 * valued as two legs: the long leg closes at the bid and the short leg at the ask. Each leg is
	 * converted with the factor matching its own sign, and the two legs are then summed.
	 */
	private static BigDecimal calcProfitLoss(Position position, Price baseQuote) {
		BigDecimal profitLoss;
		if (position.isHedgedPosition()) {
			final BigDecimal longClosePrice = baseQuote.getBidPrice();
			final BigDecimal shortClosePrice = baseQuote.getAskPrice();

            BigDecimal longUnconvertedProfit = longClosePrice.subtract(position.getLongAvgPrice()).multiply(BigDecimal.valueOf(position.getLongUnits()));
            // The conversion factor depends on whether this leg is a gain or a loss. A zero result
            // uses the negative-units factor.
            BigDecimal longQuoteHomeConversion = longUnconvertedProfit.signum() > 0 ? baseQuote.getHomeConversionBid()
                            : baseQuote.getHomeConversionAsk();
            // The short leg is computed as close minus average, like the long leg, and then
            // negated, so a falling ask shows as a gain.
            BigDecimal shortUnconvertedProfit = shortClosePrice.subtract(position.getShortAvgPrice()).multiply(BigDecimal.valueOf(position.getShortUnits()));
			//negate for short positions
            shortUnconvertedProfit = shortUnconvertedProfit.negate();
			BigDecimal shortQuoteHomeConversion = shortUnconvertedProfit.signum() > 0 ? baseQuote.getHomeConversionBid()
					: baseQuote.getHomeConversionAsk();
			BigDecimal longProfit = longUnconvertedProfit.multiply(longQuoteHomeConversion);
			BigDecimal shortProfit = shortUnconvertedProfit.multiply(shortQuoteHomeConversion);
            profitLoss = longProfit.add(shortProfit);
		} else {
			// A non-hedged position closes at the bid when long and at the ask when short, the
			// same rule used for single trades.
			final BigDecimal closePrice = position.side() == TradingSide.BUY ? baseQuote.getBidPrice() : baseQuote.getAskPrice();
            BigDecimal unconvertedProfit = closePrice.subtract(position.avgPrice()).multiply(BigDecimal.valueOf(position.units()));
            if (position.side() == TradingSide.SELL) {
                unconvertedProfit = unconvertedProfit.negate();
            }
            BigDecimal quoteHomeConversion = unconvertedProfit.signum() > 0 ? baseQuote.getHomeConversionBid()
                    : baseQuote.getHomeConversionAsk();
            profitLoss = unconvertedProfit.multiply(quoteHomeConversion);
		}
		return profitLoss;
	}

	/**
	 * Values a trade from one price that carries its own quote-to-home conversion factors. BUY
	 * closes at the bid and SELL at the ask. Example: a SELL of 1000 units at 1.1000 with ask
	 * 1.1050 gives (1.1050 - 1.1000) * 1000 = 5, negated to -5. It then uses the negative-units
	 * conversion.
	 */
	private static BigDecimal calcProfitLoss(AbstractTrade trade, Price baseQuote) {
		final BigDecimal closePrice = trade.getSide() == TradingSide.BUY ? baseQuote.getBidPrice() : baseQuote.getAskPrice();
        BigDecimal unconvertedProfit = closePrice.subtract(trade.getAmount()).multiply(BigDecimal.valueOf(trade.getPrice()));
        if (trade.getSide() == TradingSide.SELL) {
            unconvertedProfit = unconvertedProfit.negate();
        }
        // Only a strictly positive result takes the positive-units factor. A zero result takes the
        // negative-units factor, and the product is zero either way.
        BigDecimal quoteHomeConversion = unconvertedProfit.signum() > 0 ? baseQuote.getHomeConversionBid()
                : baseQuote.getHomeConversionAsk();
        return unconvertedProfit.multiply(quoteHomeConversion);
	}

	/**
	 * Values a trade when the price has no built-in quote-to-home conversion, so the quote
	 * currency is converted with a separate quote/home price. A gain is converted at that pair's
	 * bid and a loss or zero at its ask. Example: a BUY of 1000 units at 1.1000 closing at bid
	 * 1.1050 gives 5 in the quote currency. With quote/home bid 0.9000 that is 4.5. Both prices
	 * must be non-null here.
	 */
	private static BigDecimal calcProfitLoss(AbstractTrade trade, Price baseQuote, Price quoteHome) {
		final BigDecimal closePrice = trade.getSide() == TradingSide.BUY ? baseQuote.getBidPrice() : baseQuote.getAskPrice();
        BigDecimal unconvertedProfit = closePrice.subtract(trade.getAmount()).multiply(BigDecimal.valueOf(trade.getPrice()));
        if (trade.getSide() == TradingSide.SELL) {
            unconvertedProfit = unconvertedProfit.negate();
        }
        // The sign of the unconverted result picks the side of the quote/home price. Reversing it
        // would convert gains at the ask and losses at the bid.
        BigDecimal quoteRate = unconvertedProfit.signum() > 0 ? quoteHome.getBidPrice()
                : quoteHome.getAskPrice();
        return unconvertedProfit.multiply(quoteRate);
	}
	
	// * * * * *
	// Transaction History calls
	// * * * * *
	
	/**
	 * Gets the collection of Transactions for the specified account
	 * @param context Tag which identifies the data being watched
	 * @param accountId The ID of the account
	 * @param handler Completion handler that will receive the requested data
	 */
	public void watchTransactionHistory(String context,
										String accountId,
										CompletionHandler<LongSparseArray<Transaction>> handler) {
	    mDao.watchTransactionHistory(context, accountId, handler);
	    mPolling.addTransactionHistoryPoll(context, accountId);
	}
	
	/**
	 * Stops the watch on the set of data referenced by this context
	 */
	public void clearTransactionHistoryWatch(String context) {
        mDao.clearTransactionHistoryWatch(context);
        mPolling.clearTransactionHistoryPoll(context);
	}
	
	// * * * * *
	// Candle calls
	// * * * * * 
	
	/**
	 * Request candle stick data
	 * @param symbol Instrument which you are requesting candle sticks for
	 * @param granularity Granularity of the candle sticks
	 * @param candleCount The number of candle sticks you want returned
	 * @param completionHandler Completion handler that will receive the requested data
	 */
	public void getCandles(String symbol,
						   Granularity granularity,
						   int candleCount,
						   CompletionHandler<List<Candle>> completionHandler) {
        mDao.getCandles(symbol, granularity, candleCount, completionHandler);
	}	
	
	/**
	 * Request candle stick data.  To stop watch call clearCandleWatch
	 * @param context The context tag
	 * @param symbol Instrument which you are requesting candle sticks for
	 * @param granularity Granularity of the candle sticks
	 * @param candleCount Number of candle sticks to request
	 * @param completionHandler Completion handler that will receive the requested data
	 */
	public void watchCandles(String context,
							 String symbol,
							 Granularity granularity,
							 int candleCount,
							 CompletionHandler<List<Candle>> completionHandler) {
        mDao.watchCandles(context, symbol, granularity, candleCount, completionHandler);
        mPolling.addCandlesPoll(context, symbol, granularity, candleCount);
	}	
	
	/**
	 * Stops the watch on the set of data referenced by this context
	 */
	public void clearCandleWatch(String context) {
	    mDao.clearCandleWatch(context);
	    mPolling.clearCandlesPoll(context);
	}	

	public void getImage(String url, CompletionHandler<Bitmap> completionHandler) {
		mLegacyNetwork.getImage(url, completionHandler);
	}

	public void clearCache() {
		mLegacyNetwork.clearCache();
	}
}
