/*
 * Shows an account's trades or orders in a sorted list and keeps their live prices and
 * trailing-stop prices current for the row adapter. Subclasses supply the layout, the price-watch
 * key and watch(accountId), which is called whenever listeners are registered or the active
 * account changes. processTradesList turns a fetched id-keyed trade array into the sorted list,
 * starts a price watch for its instruments and refreshes the adapter. Refreshes that arrive while
 * the user scrolls are held back by flags and replayed when scrolling stops. setActive,
 * onDestroyView and account changes start or stop the client watches, each under a key so it can
 * be cleared later.
 */
package com.solnofen.fxtrade;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import android.util.LongSparseArray;
import android.widget.AbsListView;
import android.widget.ListView;

import com.solnofen.fxtrade.sdk.AbstractTrade;
import com.solnofen.fxtrade.sdk.FifoRules;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.logging.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract  class AbstractTradesListFragment
		extends ListFragment implements TradesInterface, TradingViewInterface, UpdateOnAccountChange {

  	protected TradeApplication mTradeApplication;

	protected TradeRowAdapter mTradesAdapter;

	protected TrackingInterface mEventTrackingCallBack;

    protected  AbstractTradeListInterface  mTradeListInterface;

	/**
	 * Cleared and refilled in place by processTradesList, so it stays the same list object that
	 * was handed to the adapter in onActivityCreated.
	 */
	protected  List<AbstractTrade> mTrades = new ArrayList<AbstractTrade>();

	/**
	 * Trailing-stop prices keyed by trade id; replaced whole by each trailing-stop watch update,
	 * and getTrailingStop returns null for an id it lacks.
	 */
	private LongSparseArray<BigDecimal>  mTrailingStopPrices = new LongSparseArray<BigDecimal>();
	
	/**
	 * Latest price per instrument symbol; watch updates are merged in with putAll, so a symbol no
	 * longer watched keeps its last price.
	 */
	private Map<String, Price> mSymbolPriceMap = new HashMap<String, Price>();

	boolean mIsScrolling=false;		// user is scrolling a list
	boolean mMissedAnUpdate=false;	// data changed while user is scrolling a list
	boolean mMissedAPriceUpdate=false; // prices changed while user was scrolling

	/**
	 * Null until set; if setListBottomPadding runs before the view exists, its value is used in
	 * onActivityCreated instead of the button_height default.
	 */
	private Integer mListBottomPadding;

	private FifoRules mFifoRules;
	
  	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
        FragmentActivity fragmentActivity = null;
		try {
            fragmentActivity = getActivity();
            // The activity must implement TrackingInterface; a failing cast is rethrown with the
            // activity's class name in the message.
            mEventTrackingCallBack = (TrackingInterface) fragmentActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragmentActivity.getClass().getName()
                    + " must implement TrackingInterface");
        }
	}
  	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mTradesAdapter = new TradeRowAdapter(getActivity(), getLayoutId(), mTrades, this);
		
		setListAdapter(mTradesAdapter);
		
		ListView listView = getListView();
		
		// transparent cache colour hint so the list background shows through while scrolling
		listView.setCacheColorHint(Color.TRANSPARENT);

        // Unchecked cast: the host activity must implement AbstractTradeListInterface or a
        // ClassCastException is thrown here.
        mTradeListInterface= (AbstractTradeListInterface)getActivity();
		
		mTradeApplication= (TradeApplication) getActivity().getApplication();
		mTradeApplication.registerActiveAccountChangeHandler(this);

		if (mListBottomPadding==null) {
			mListBottomPadding = (int)getResources().getDimension(R.dimen.button_height);
		}

		// Bottom padding with clipToPadding off lets the last rows scroll up above the padded
		// strip while rows still draw inside it.
		listView.setPadding(0, 0, 0, mListBottomPadding);
		listView.setClipToPadding(false);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {								
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any non-idle state, touch scroll or fling, counts as scrolling. On return to
				// idle the deferred refreshes are replayed, so a trade list that arrived mid-fling
				// is shown once the fling stops.
				if (scrollState!= AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mIsScrolling=true;
				} else {
					mIsScrolling=false;
					if (mMissedAnUpdate) {
						notifyDataSetChanged();
					}
					if (mMissedAPriceUpdate) {
						mTradesAdapter.notifyPricesChanged();
					}
				}
				
			}
		});
	}
	
    @Override
    public void onDestroyView() {
		// Clears both client watches and the account-change registration before the view is torn
		// down.
		unregisterListeners();
		super.onDestroyView();
	}

	protected void watchPrices(List<String> tradeSymbols, String accountId) {
		// An empty symbol list clears this fragment's price watch; otherwise a watch is requested
		// under the same key for the given symbols.
		if (tradeSymbols.size()==0) {
            mTradeApplication.getFxClient().clearPriceWatch(getWatchPricesKey());
        } else {
            mTradeApplication.getFxClient().watchPrices(getWatchPricesKey(),
                    tradeSymbols, accountId,
                    new FxClient.CompletionHandler<Map<String, Price>>() {

                        @Override
                        public void onSuccess(Map<String, Price> stringPriceMap) {
                            mSymbolPriceMap.putAll(stringPriceMap);

                            // Prices that arrive after the fragment is detached are still merged
                            // into the map but trigger no redraw; while scrolling, the redraw is
                            // deferred to the scroll listener.
                            Activity activity = getActivity();
                            if (activity != null) {
                                if (mIsScrolling) {
                                    mMissedAPriceUpdate = true;
                                } else {
                                    mMissedAPriceUpdate = false;
                                    mTradesAdapter.notifyPricesChanged();
                                }
                            }
                        }

                        @Override
                        public void onError(Exception caughtException) {
                            Log.e("AbstractTradesListFragment", "watchPrices", caughtException);
                        }
                    }
            );

		}

	}

	@Override
	public Price getPrice(String symbol) {
		return mSymbolPriceMap.get(symbol);
	}

	/**
	 * Starts watching the given account's data; called from registerListeners and on each
	 * active-account change.
	 */
	abstract protected void  watch(String accountId);

	@Override
    public void onAccountChanged(final FxAccount account) {
        watch(account.accountId());
    }    
	/**
	 * true starts the watches for the active account, false stops them; either way the rows are
	 * redrawn once the adapter exists.
	 */
	public void setActive(boolean active) {
		if (active) {
			registerListeners();
		} else {
			unregisterListeners();	
		}
		if (mTradesAdapter!=null) {
			mTradesAdapter.notifyDataSetChanged();
		}
	}    
	
	abstract int getLayoutId();

	abstract protected String getWatchPricesKey();

	@Override
	public BigDecimal getTrailingStop(long tradeId) {
		return mTrailingStopPrices.get(tradeId);
	}	
	
	
	

	/**
	 * Does nothing while detached. While scrolling it only records the missed update; otherwise it
	 * refreshes both the rows and their prices.
	 */
	final protected void notifyDataSetChanged() {
		if (getActivity()!=null) {
			if (mIsScrolling) {
				mMissedAnUpdate=true;
			} else {				
				mMissedAnUpdate=false;
				mTradesAdapter.notifyDataSetChanged();
				mTradesAdapter.notifyPricesChanged();
			}
		} 
	}
	

	/**
	 * Key used both to start and to clear the trailing-stop watch.
	 */
	private static final String WATCH_TRAILING_STOPS_KEY
			=  "AbstractTradesListFragment#WatchTrailingStops";

    /**
     * Needs mTradeApplication, which is set in onActivityCreated, so earlier calls do nothing;
     * with no client or no active account only the account-change handler is registered.
     */
    protected void registerListeners() {
		if (mTradeApplication!=null) {
			FxClient fxClient = mTradeApplication.getFxClient();
            FxAccount account = mTradeApplication.getActiveAccount();
			if(fxClient!=null && account!=null) {
                watch(account.accountId());

				fxClient.watchTrailingStopPrices(WATCH_TRAILING_STOPS_KEY, account.accountId(),
						new FxClient.CompletionHandler<LongSparseArray<BigDecimal>>() {
					@Override
						public void onError(Exception error) {
							Log.e("TradeRowAdapter", "watchTrailingStopPrices", error);
						}
					@Override
						public void onSuccess(LongSparseArray<BigDecimal> response) {
						// The whole array is replaced, so trade ids missing from the latest
						// response lose their trailing-stop price.
						mTrailingStopPrices = response;
						mTradesAdapter.notifyTrailingStopChanged();
					}
				});
			}
            mTradeApplication.registerActiveAccountChangeHandler(this);
		}
	}
	protected void unregisterListeners() {
		if (mTradeApplication!=null) {
			FxClient fxClient = mTradeApplication.getFxClient();

			if (fxClient!=null) {
                fxClient.clearPriceWatch(getWatchPricesKey());
                fxClient.clearTrailingStopPricesWatch(WATCH_TRAILING_STOPS_KEY);
            }
            mTradeApplication.unregisterActiveAccountChangeHandler(this);
		}
	}
	/**
	 * Formats string resource id with three arguments in order: the trade price cast to int, the
	 * instrument, and the amount as text.
	 */
	protected static String format(Resources res, int id, AbstractTrade trade) {
		return res.getString(id, (int) trade.getPrice(), trade.getInstrument(), trade.getAmount().toString());
	}

	@Override
	public Instrument instrumentLookup(String instrumentCode) {
		return mTradeApplication.instrumentLookup(instrumentCode);
	}

	@Override
	public boolean showsChartDrawer() {
		return true;
	}

    /**
     * Orders by instrument display name or symbol, then by date, then by trade id. Example: two
     * trades on one instrument with equal dates and ids 12 and 9 give signum(12 - 9) = 1, so trade
     * 9 comes first.
     */
    public Comparator<AbstractTrade> getComparator() {
        return new Comparator<AbstractTrade>() {
            @Override
            public int compare(AbstractTrade lhs, AbstractTrade rhs) {
                int delta;
                if ((delta = mTradeApplication.compareDisplayNamesOrSymbol(
						lhs.getInstrument(), rhs.getInstrument())) == 0) {
                    if ((delta = lhs.getDate().compareTo(rhs.getDate())) == 0) {
                        delta = Long.signum(lhs.getTradeId() - rhs.getTradeId());
                    }
                }
                return delta;
            }
        };
    }

	/**
	 * Stored for the next onActivityCreated and applied to the list now only if the fragment is
	 * visible.
	 */
	public void setListBottomPadding(int length) {
		mListBottomPadding = length;
		if (isVisible()) {
			getListView().setPadding(0, 0, 0, length);
		}
	}

	/**
	 * The adapter must already exist, so this works only after onActivityCreated.
	 */
	protected void setFifoRules(FifoRules fifoRules) {
		this.mFifoRules = fifoRules;
		mTradesAdapter.setFifoRules(this.mFifoRules);
	}

	protected FifoRules getFifoRules() {
		return this.mFifoRules;
	}

	/**
	 * Copies the trades out of the id-keyed array, sorts them, then watches prices for their
	 * instruments. The symbol list follows response order and repeats an instrument once per trade
	 * on it; an empty response clears the price watch.
	 */
	protected void processTradesList(LongSparseArray<? extends AbstractTrade> response, String accountId) {
		mTrades.clear();
		int numTrades = response.size();

		for (int ii= 0; ii< numTrades; ii++) {

			mTrades.add(response.valueAt(ii));

		}
		Collections.sort(mTrades, getComparator());

		List<String> tradeSymbols= new ArrayList<String>();
		for (int ii= 0; ii< numTrades; ii++) {

			String symbol = response.valueAt(ii).getInstrument();
			tradeSymbols.add(symbol);
		}
		watchPrices(tradeSymbols, accountId);
		notifyDataSetChanged();

	}
}
