/*
 * Runs one low-priority background thread that wakes about once a second and asks the persistence
 * layer to refresh whatever callers have registered. Registrations live in concurrent maps keyed
 * by the caller's context string, so add and clear calls from other threads can run while the loop
 * reads them, and most pollers fold duplicate accounts into one request through a HashSet. Prices
 * and candles are requested on every tick and other data on every 5th, 10th or 30th tick. Five
 * kinds of request carry an AtomicBoolean that is set before the requests go out and cleared by a
 * PollingCompletionHandler, so a slow round is skipped rather than stacked.
 */
package com.solnofen.fxtrade.sdk.polling.simple;

import android.util.Log;

import com.solnofen.fxtrade.sdk.Candle;
import com.solnofen.fxtrade.sdk.Granularity;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.ParallelCompletionHandler;
import com.solnofen.fxtrade.sdk.RequestType;
import com.solnofen.fxtrade.sdk.dao.FxPersistenceManager;
import com.solnofen.fxtrade.sdk.polling.FxPollingManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SimplePollingManager implements FxPollingManager {

	private static final String TAG = "SimplePollingManager";
	
	/**
	 * All network and storage work is delegated here. This class only decides when and for which
	 * accounts.
	 */
	FxPersistenceManager mDao;

	/**
	 * True while the loop thread should keep running, and also the guard against starting a second
	 * thread.
	 */
	AtomicBoolean mPolling = new AtomicBoolean();

	/**
	 * Shares its keys with mAccountsToWatchInstruments. addPricesPoll and clearPricesPoll update
	 * both under the same key.
	 */
	Map<String, List<String>> mInstrumentsToWatch = new ConcurrentHashMap<String, List<String>>();
	Map<String, String> mAccountsToWatchInstruments = new ConcurrentHashMap<String, String>();
	Map<String, String> mAccountsToWatch = new ConcurrentHashMap<String, String>();
	Map<String, String> mAccountsToWatchPositions = new ConcurrentHashMap<String, String>();
	Map<String, String> mAccountsToWatchTrades = new ConcurrentHashMap<String, String>();
	Map<String, String> mAccountsToWatchTrailingStopPrices = new ConcurrentHashMap<String, String>();
	Map<String, String> mAccountsToWatchOrders = new ConcurrentHashMap<String, String>();
	Map<String, String> mAccountsToWatchPriceAlerts = new ConcurrentHashMap<String, String>();
	Map<String, String> mAccountsToWatchTransactions = new ConcurrentHashMap<String, String>();
	Map<String, CandleParams> mCandleMap = new ConcurrentHashMap<String, CandleParams>();

	/**
	 * In-flight guards. Each is true from the moment a round of requests is sent until its
	 * completion handler runs.
	 */
	AtomicBoolean pollingPrices = new AtomicBoolean(false);
	AtomicBoolean pollingAccounts = new AtomicBoolean(false);
	AtomicBoolean pollingPositions = new AtomicBoolean(false);
	AtomicBoolean pollingTrailingStops = new AtomicBoolean(false);
	AtomicBoolean pollingCandles = new AtomicBoolean(false);

	public SimplePollingManager(FxPersistenceManager dao) {
		this.mDao = dao;
	}

	@Override
	public void onServiceStart() {

		// getAndSet lets only the first start create a thread. Later starts do nothing while
		// mPolling stays true.
		if (!mPolling.getAndSet(true)) {
			Thread thread = new Thread("SimplePollingManager") {
				@Override
				public void run() {

					// Tick counter that sets the cadence. Count 0 polls everything, 5 adds the
					// every-5th pollers, 10 also adds accounts, and 30 also adds transactions.
					int count = 0;

					while (mPolling.get()) {

						try {
							// The sleep comes first, so the first round runs about a second after
							// start, and each round takes one second plus the time the calls take.
							Thread.sleep(1000);

							pollPrices();
							pollAccounts(count);
							pollPositions(count);
							pollTrades(count);
							pollTrailingStopPrices(count);
							pollOrders(count);
							pollTransactions(count);
							pollCandles();
							pollPriceAlerts(count);

							++count;

						} catch (InterruptedException e) {
							// An interrupt is only logged. The loop keeps running while mPolling
							// is true, and count is not advanced for that tick.
							Log.w(TAG, "Polling has been interrupted", e);
						}
					}
				};
			};

			// Minimum priority keeps the loop from competing with foreground threads.
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
	}

	@Override
	public void onServiceStop() {
		// The thread sees this at its next loop check, so at most one more round may run.
		mPolling.set(false);
	}

	void pollPrices() {

		// All instrument lists are merged into one set, and that full set is requested once for
		// each distinct account.
		if ((mInstrumentsToWatch.size() != 0) && !pollingPrices.getAndSet(true)) {

			Set<String> interestedSet = new HashSet<String>();
			for (List<String> instruments : mInstrumentsToWatch.values()) {
				interestedSet.addAll(instruments);
			}

			if (!interestedSet.isEmpty()) {

				Set<String> accounts = new HashSet<String>(mAccountsToWatchInstruments.values());
				
				for (String account : accounts) {
					mDao.getPrices(new ArrayList<String>(interestedSet),
								   RequestType.STANDARD,
								   account,
								   new PollingCompletionHandler(pollingPrices));
				}
			} else {
				// nothing requested, so no handler will clear the flag
				pollingPrices.set(false);
			}
		}
	}

	void pollAccounts(int count) {

		// Account details run every 10th tick, for example on counts 0, 10 and 20 but not 25, and
		// only when no earlier round is still in flight.
		if (((count % 10) == 0) && (mAccountsToWatch.size() != 0) && !pollingAccounts.getAndSet(true)) {
			Set<String> accounts = new HashSet<String>(mAccountsToWatch.values());
			// expectOneMore is called once per request. complete is then given the handler that
			// clears pollingAccounts, which ends the in-flight state.
			ParallelCompletionHandler handler = new ParallelCompletionHandler();
			for (String account : accounts) {
				mDao.getAccountDetails(account, handler);
				handler.expectOneMore();
			}
			
			handler.complete(new PollingCompletionHandler(pollingAccounts));
		}
	}

	void pollPositions(int count) {

		if (((count % 5) == 0) && (mAccountsToWatchPositions.size() != 0) && !pollingPositions.getAndSet(true)) {
			Set<String> accounts = new HashSet<String>(mAccountsToWatchPositions.values());
			ParallelCompletionHandler handler = new ParallelCompletionHandler();
			for (String account : accounts) {
				mDao.getPositionsForAccount(account, handler);
				handler.expectOneMore();
				
			}
			
			handler.complete(new PollingCompletionHandler(pollingPositions));
		}
	}
	
	void pollTrades(int count) {
		
		// No in-flight guard and no de-duplication: two contexts naming the same account cause two
		// pollOpenTrades calls.
		if (((count % 5) == 0)) {
		    Log.d(TAG, "PollTrades: " + mAccountsToWatchTrades.size());
			for (String accountId : mAccountsToWatchTrades.values()) {
				mDao.pollOpenTrades(accountId);
			}
		}
	}

	void pollTrailingStopPrices(int count) {

		// Same pattern as pollPositions, every 5th tick, guarded by pollingTrailingStops.
		if (((count % 5) == 0) && (mAccountsToWatchTrailingStopPrices.size() != 0) && !pollingTrailingStops.getAndSet(true)) {

			Set<String> accounts = new HashSet<String>(mAccountsToWatchTrailingStopPrices.values());
			ParallelCompletionHandler handler = new ParallelCompletionHandler();
			for (String accountId : accounts) {
				mDao.getTrailingStopPricesForAccount(accountId, handler);
				handler.expectOneMore();
			}
			
			handler.complete(new PollingCompletionHandler(pollingTrailingStops));
		}
	}

	void pollOrders(int count) {
		if (((count % 5) == 0)) {
			Set<String> accounts = new HashSet<String>(mAccountsToWatchOrders.values());
			for (String accountId : accounts) {
				mDao.pollOpenOrders(accountId);
			}
		}
	}

	void pollTransactions(int count) {
		// Transaction history is the slowest cadence, every 30th tick, about every 30 seconds.
		if (((count % 30) == 0)) {
			Set<String> accounts = new HashSet<String>(mAccountsToWatchTransactions.values());
			for (String id : accounts) {
				mDao.pollTransactionHistory(id);
			}
		}
	}
	
	void pollCandles() {
		
		if ((mCandleMap.size() != 0) && !pollingCandles.getAndSet(true)) {
			// Copying into a HashSet merges registrations with equal symbol, granularity and
			// count. addCandlesPoll equalizes counts, so each symbol and granularity pair gives
			// one request.
			Set<CandleParams> candlesToWatch = new HashSet<CandleParams>(mCandleMap.values());
			ParallelCompletionHandler handler = new ParallelCompletionHandler();
			for (CandleParams candleRequest : candlesToWatch) {
				mDao.getCandles(candleRequest.mSymbol, candleRequest.mGranularity, candleRequest.mCount, handler);
				handler.expectOneMore();
			}
			
			handler.complete(new PollingCompletionHandler(pollingCandles));
		}
	}
	
	void pollPriceAlerts(int count) {

		if ((count % 5) == 0) {
			for (String id : new HashSet<String>(mAccountsToWatchPriceAlerts.values())) {
				mDao.pollPriceAlerts(id);
			}
		}
	}

	@Override
	public void addAccountDetailsPoll(String context, String accountId) {
		// put replaces the account previously registered under the same context.
		mAccountsToWatch.put(context, accountId);
	}

	@Override
	public void clearAccountDetailsPoll(String context) {
		mAccountsToWatch.remove(context);
	}

	@Override
	public void addOpenTradesPoll(String context, String accountId) {
		mAccountsToWatchTrades.put(context, accountId);

	}

	@Override
	public void clearOpenTradesPoll(String key) {
		mAccountsToWatchTrades.remove(key);
	}

	@Override
	public void addTrailingStopPricesPoll(String context, String accountId) {
		mAccountsToWatchTrailingStopPrices.put(context, accountId);
	}

	@Override
	public void clearTrailingStopPricesPoll(String key) {
		mAccountsToWatchTrailingStopPrices.remove(key);
	}

	@Override
	public void addOpenOrdersPoll(String context, String accountId) {
		mAccountsToWatchOrders.put(context, accountId);
	}

	@Override
	public void clearOpenOrdersPoll(String key) {
		mAccountsToWatchOrders.remove(key);
	}

	@Override
	public void addPricesPoll(String context, List<String> instruments, String accountId) {
		mInstrumentsToWatch.put(context, instruments);
		mAccountsToWatchInstruments.put(context, accountId);
	}

	@Override
	public void clearPricesPoll(String key) {
		mInstrumentsToWatch.remove(key);
		mAccountsToWatchInstruments.remove(key);
	}

	@Override
	public void addPositionsPoll(String context, String accountId) {
		mAccountsToWatchPositions.put(context, accountId);
	}

	@Override
	public void clearPositionsPoll(String key) {
		mAccountsToWatchPositions.remove(key);
	}

	@Override
	public void addTransactionHistoryPoll(String context, String accountId) {
		mAccountsToWatchTransactions.put(context, accountId);
	}

	@Override
	public void clearTransactionHistoryPoll(String context) {
		mAccountsToWatchTransactions.remove(context);
	}

	@Override
	public void addCandlesPoll(String context,
			                   String symbol,
			                   Granularity granularity, 
			                   int count) {
		
		// The new entry is stored first so that the two loops below include its count.
		mCandleMap.put(context, new CandleParams(symbol, granularity, count));
		
		// all polls of the same symbol and granularity request the largest count
		int maxCount = count;
		
		// Example: context A holds (EUR_USD, M1, 100) and B is added with count 50. maxCount
		// becomes 100, B is raised to 100, and pollCandles then sends one request. Counts are
		// never lowered, including when a larger registration is later cleared.
		for (CandleParams candleRequest : mCandleMap.values()) {
			if (candleRequest.mSymbol.equals(symbol) && (candleRequest.mGranularity == granularity)
					&& candleRequest.mCount > maxCount) {

				maxCount = candleRequest.mCount;
			}
		}
		
		for (CandleParams candleRequest : mCandleMap.values()) {
			if (candleRequest.mSymbol.equals(symbol) && (candleRequest.mGranularity == granularity)) {
				candleRequest.mCount = maxCount;
			}
		}
	}

	@Override
	public void clearCandlesPoll(String key) {
		// Other registrations keep any count raised by earlier additions.
		mCandleMap.remove(key);
	}

	@Override
	public void addPriceAlertsPoll(String context, String accountId) {
		mAccountsToWatchPriceAlerts.put(context, accountId);
	}

	@Override
	public void clearPriceAlertsPoll(String context) {
		mAccountsToWatchPriceAlerts.remove(context);

	}

	/**
	 * Clears the given in-flight flag on success and on error alike, so one failed round does not
	 * stop later polling.
	 */
	private class PollingCompletionHandler implements FxClient.CompletionHandler {

		private final AtomicBoolean mFlag;

		public PollingCompletionHandler(AtomicBoolean flag) {
			mFlag = flag;
		}

		@Override
		public void onSuccess(Object response) {
			mFlag.set(false);
		}

		@Override
		public void onError(Exception error) {
			mFlag.set(false);
		}

	}
	
	/**
	 * Candle request parameters. mCount is changed in place by addCandlesPoll, which is safe
	 * because instances sit only as map values and in sets built fresh on each poll.
	 */
	private class CandleParams {
		
		private String mSymbol;
		private Granularity mGranularity;
		private int mCount;
		
		public CandleParams(String symbol, Granularity granularity, int count) {
			
			mSymbol = symbol;
			mGranularity = granularity;
			mCount = count;
		}
		
		@Override
		public boolean equals(Object obj) {
			
			boolean result = true;
			
			if (obj != this) {
				if (obj instanceof CandleParams) {
					CandleParams other = (CandleParams) obj;
					// All three fields take part, so entries that differ only in count stay
					// separate requests.
					result = other.mSymbol.equals(mSymbol) && (other.mGranularity == mGranularity) && (other.mCount == mCount);
				} else {
					result = false;
				}
			}
			
			return result;
		}
		
		@Override
		public int hashCode() {
			
			// Combines the same three fields as equals with the usual 17/31 scheme, so equal
			// objects hash alike.
			int result = 17;
			result = mSymbol.hashCode() + 31 * result;
			result = mGranularity.hashCode() + 31 * result;
			result = mCount + 31 * result;
			
			return result;
		}
	}

}
