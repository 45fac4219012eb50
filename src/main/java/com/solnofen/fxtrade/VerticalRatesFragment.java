/*
 * Shows live prices for the quote-panel instruments in a list. The instruments come from
 * QuoteInstrument rows for the current platform and active account; when there are none, the
 * application's default instruments are fetched instead. Each load replaces the adapter's
 * instruments, refreshes the list on the UI thread and starts a price watch on the FxClient under
 * one fixed key. That watch is cleared when the view is destroyed or the fragment is set inactive,
 * and an account change triggers a full reload. The fragment opens VerticalRatesAvailableFragment
 * to edit the selection, and on resume replays any RecoveryStack stored under its back-stack tag.
 */
package com.solnofen.fxtrade;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solnofen.fxtrade.lib.BackPressedFragment;
import com.solnofen.fxtrade.lib.appdao.QuoteInstrument;
import com.solnofen.fxtrade.lib.candlesui.ChartPersistence;
import com.solnofen.fxtrade.navigation.RecoveryStack;
import com.solnofen.fxtrade.navigation.StackableBaseInterface;
import com.solnofen.fxtrade.sdk.DefaultCompletionHandler;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.logging.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VerticalRatesFragment extends BackPressedFragment implements PauseLongClickInterface, RatesAdapterInterface, 
																		  StackableBaseInterface, TradingViewInterface
{
	private static final String TAG = "VerticalRatesFragment";
	/**
	 * This one key both starts and clears this fragment's price watch, so clearPriceWatch can find
	 * it again.
	 */
	private static final String WATCH_PRICES_KEY = "VerticalRatesFragment#WatchPrices";
	
	/**
	 * Registered in onCreateView and unregistered in onDestroyView, so it only fires while a view
	 * exists.
	 */
	private final UpdateOnAccountChange mAccountChangeHandler = new UpdateOnAccountChange()
	{
		public void onAccountChanged(final FxAccount newlySelectedAccount)
		{
			updateAvailableInstruments(newlySelectedAccount);
		}
	};			

	private TradeApplication mTradeApplication;
	private RatesListAdapter mRatesAdapter;
	private ListView mListView;
	/**
	 * Extra space below the list, added on top of the button height. It is stored so onViewCreated
	 * can apply it when the view is rebuilt.
	 */
	private int mListBottomPadding;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		final RelativeLayout ratesFragment = (RelativeLayout)inflater.inflate(R.layout.vertical_rates_fragment, null);
		mListView = ratesFragment.findViewById(R.id.rates_list_view);
		// mRatesAdapter is never null here, because onAttach creates it and runs before
		// onCreateView.
		mListView.setAdapter(mRatesAdapter);
		mListView.setDivider(null);
		mTradeApplication.registerActiveAccountChangeHandler(mAccountChangeHandler);
		
		return ratesFragment;
	}	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		
		// Leaves room for the button. For example, a 48 px button height plus an
		// mListBottomPadding of 20 gives 68 px. Turning off clipping to padding lets rows draw
		// into that padded area while scrolling.
		final int bottomPadding = (int) getResources().getDimension(R.dimen.button_height);
		mListView.setPadding(0, 0, 0, bottomPadding + mListBottomPadding);
		mListView.setClipToPadding(false);
	}
	
	@Override
	public void onAttach(final Activity activity)
	{
		super.onAttach(activity);
		// Starts empty; loadRates fills it on resume.
		mRatesAdapter = new VerticalRatesAdapter(activity, this, this, new ArrayList<Instrument>());
		mTradeApplication = (TradeApplication)activity.getApplication();
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The instruments are reloaded on every resume, so changes saved elsewhere show up here.
		loadRates();
		
		final RecoveryStack recoveryStack = mTradeApplication.getRecoveryStack(getBaseTag());
		if (recoveryStack != null)
		{
			// The stored stack is cleared before it is replayed, so it is applied only once.
			mTradeApplication.clearRecoveryStack(getBaseTag());
			recoveryStack.recoverChildStack(getImageViewActivity(), this);
		}
	}

	@Override
	public String getBaseTag()
	{
		return getBackStackTag();
	}
	
	// public part of the StackableBaseInterface
	@Override
	public boolean applyOutstandingStack(RecoveryStack stack)
	{
		final boolean successful;

		// With no activity, the stack is left untouched and false is returned.
		if (getActivity() == null)
		{
			successful = false;
		}
		else
		{
			stack.recoverChildStack(getImageViewActivity(), this);
			successful = true;
		}
		
		return successful;
	}
	
	public void loadRates()
	{
		final String platformCode = ChartPersistence.getPlatformCode(mTradeApplication.isTradePlatform());
		final String activeAccountId = mTradeApplication.getActiveAccount().accountId();
		final QuoteInstrument[] selectedQuotes = QuoteInstrument.getQuoteInstruments(mTradeApplication.getAppDb(), platformCode, activeAccountId);
		
		// An empty result means no saved rows for this platform and account. Only in that case are
		// defaults fetched.
		if (selectedQuotes.length == 0)
		{
			// The defaults are stored in the adapter and the application's quote-panel list but
			// are not saved as QuoteInstrument rows here. A later load with no rows fetches the
			// defaults again.
			mTradeApplication.getDefaultInstruments(new FxClient.CompletionHandler<List<Instrument>>()
			{	
				@Override
				public void onSuccess(final List<Instrument> instruments)
				{
					mRatesAdapter.set(instruments);
					notifyRowAdapter();
					watchPrices();
					mTradeApplication.setQuotePanelInstruments(mRatesAdapter.getInstruments());
					Log.e(TAG, "Loaded " + instruments.size() + " default instruments");
				}
				
				@Override
				public void onError(final Exception exception)
				{
					Log.e(TAG, "Couldn't retrieve default instruments", exception);
				}
			});
		}
		else
		{
			updateRowData(selectedQuotes);
		}
	}
		
	private void notifyRowAdapter()
	{
		// Returns without doing anything once the fragment has no activity. Otherwise the refresh
		// is posted to the UI thread, so any caller, including a completion handler, can use it.
		if (getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mRatesAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Watches prices for the names of the instruments the adapter holds at the time of the call,
	 * for the active account. Each result map is passed to the adapter as it arrives.
	 */
	private void watchPrices()
	{
		if (mRatesAdapter != null)
		{
			final List<Instrument> instruments = mRatesAdapter.getInstruments();
			final List<String> symbols = new ArrayList<String>();
			
			for (final Instrument instrument : instruments)
			{
				symbols.add(instrument.getName());
			}
			
			final DefaultCompletionHandler<Map<String, Price>> pricesResponse = new DefaultCompletionHandler<Map<String, Price>>()
			{
				@Override
				public void onSuccess(final Map<String, Price> prices)
				{
					mRatesAdapter.setPrices(prices);
				}
			};
	
			final FxClient fxClient = mTradeApplication.getFxClient();
			final String accountId = mTradeApplication.getActiveAccount().accountId();
			
			fxClient.watchPrices(WATCH_PRICES_KEY, symbols, accountId, pricesResponse);
		}
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		unregisterAllListeners();
	}
	
	private void unregisterAllListeners()
	{
		// Both the account handler and the price watch are released. unregisterListeners alone, as
		// used by setActive, keeps the account handler.
		mTradeApplication.unregisterActiveAccountChangeHandler(mAccountChangeHandler);
		unregisterListeners();
	}
	
	private void unregisterListeners()
	{
		// mTradeApplication can be null
		if (mTradeApplication != null)
		{
			final FxClient fxClient = mTradeApplication.getFxClient();
			// getFxClient can return null
			if (fxClient != null)
			{
				fxClient.clearPriceWatch(WATCH_PRICES_KEY);
			}
		}
	}
	
	public void finish()
	{
		onBackPressedFragment();
	}
	
	@Override
	public void pauseHorizontalListViewDragging()
	{
	}
	
	@Override
	public void addAChartLongClick(int chartSequence)
	{
		// not implemented
	}
	
	@Override
	public void toggleShowAllInstruments()
	{
		// A new fragment is created on each call and pushed into the rates_available_container
		// view.
		final VerticalRatesAvailableFragment availableRatesFragment = new VerticalRatesAvailableFragment();
		getImageViewActivity().pushNestedFragment(availableRatesFragment, R.id.rates_available_container);
	}

	@Override
	public void removeInstrument(String instrumentToRemove)
	{
		unselectedInAllCurrencyPairsContainer(instrumentToRemove); 		
	}
	
	private void unselectedInAllCurrencyPairsContainer(String instrument)
	{
		// Turns the symbol name into an Instrument through the application lookup before removing
		// it from the selection.
		final Instrument chartToRemove = mTradeApplication.instrumentLookup(instrument);
		removeSelectedInstrument(chartToRemove);
	}	

	@Override
	public boolean passTouch(MotionEvent event) 
	{
		return false;
	}

	@Override
	public boolean addToSelectedInstruments(Instrument instrument) 
	{
		// not implemented
		return false;
	}

	@Override
	public void removeSelectedInstrument(Instrument instrumentToRemove) 
	{
		// not implemented
	}
	
	public void selectedInstrumentChanged(final String instrument)
	{
		// Only acts when the chart container currently holds a ChartFragment; any other fragment,
		// or none, is ignored.
		final Fragment fragment = getFragmentManager().findFragmentById(R.id.chart_container);
		if (fragment instanceof ChartFragment)
		{
			final ChartFragment chartFragment = (ChartFragment)fragment;
			chartFragment.onInstrumentChanged(mTradeApplication.instrumentLookup(instrument));
		}
	}
	
	/**
	 * Public entry point for re-reading the saved rows. VerticalRatesAvailableFragment calls it
	 * after it saves a change.
	 */
	public void updateRowData()
	{
		final QuoteInstrument[] selectedQuotes = QuoteInstrument.getQuoteInstruments(
				mTradeApplication.getAppDb(), ChartPersistence.getPlatformCode(mTradeApplication.isTradePlatform()),
				mTradeApplication.getActiveAccount().accountId());
		updateRowData(selectedQuotes);
	}

	/**
	 * Rows whose symbol is missing from the application's instrument map are dropped, and row
	 * order is kept. For example, rows A, B and C with only A and C known give [A, C]. If the map
	 * is null, the adapter keeps its old list and no watch is started.
	 */
	private void updateRowData(final QuoteInstrument[] quoteInstruments)
	{
		final Map<String, Instrument> allInstrumentsMap = mTradeApplication.getAllInstrumentsMap();
		if (allInstrumentsMap != null)
		{
			final List<Instrument> updatedQuotes = new ArrayList<Instrument>();
			for (final QuoteInstrument quote : quoteInstruments)
			{
				// only allow allowed quotes
				if (allInstrumentsMap.containsKey(quote.getSymbol()))
				{
					updatedQuotes.add(allInstrumentsMap.get(quote.getSymbol()));
				}
			}

			mRatesAdapter.set(updatedQuotes);

			notifyRowAdapter();

			watchPrices();
		}
	}

	private void updateAvailableInstruments(final FxAccount newAccount)
	{
		// loadRates reads the application's current active account, not the account passed in
		// here.
		loadRates();
	}

	@Override
	public boolean showsChartDrawer()
	{
		return true;
	}
	
	public void setListBottomPadding(final int listBottomPadding)
	{
		mListBottomPadding = listBottomPadding;

		// Applied at once only while the fragment is visible; otherwise onViewCreated applies the
		// stored value later.
		if (isVisible())
		{
			final int bottomPadding = (int) getResources().getDimension(R.dimen.button_height);
			mListView.setPadding(0, 0, 0, bottomPadding + mListBottomPadding);
		}
	}
	
	private ImageViewActivity getImageViewActivity()
	{
		return (ImageViewActivity)getActivity();
	}

	@Override
	public void setActive(boolean active) 
	{
		// Becoming active restarts the price watch; becoming inactive clears it but keeps the
		// account handler.
		if (active)
		{
			watchPrices();
		}
		else
		{
			unregisterListeners();
		}
	}
}
