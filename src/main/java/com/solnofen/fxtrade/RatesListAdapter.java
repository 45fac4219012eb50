/*
 * Abstract adapter base for a list of quote rows followed by one "add quote" row. The instruments
 * are kept sorted in a copy-on-write list. The latest price for each instrument name is cached in
 * mPrices, so a row bound later shows the last known price. setPrices also pushes fresh prices
 * straight into the panels in mRateQuotePanels. That set is emptied on every notifyDataSetChanged.
 * Subclasses provide the click handling.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.BaseAdapter;

import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.InstrumentQuote;

public abstract class RatesListAdapter extends BaseAdapter implements
		View.OnClickListener, View.OnTouchListener {

    /**
     * Used as both name and symbol of the placeholder instrument given to the add-quote row.
     */
    public static final String ADD_QUOTE_PLACEHOLDER = "Add/Remove";

	protected final Context mContext;
	protected final RatesAdapterInterface mRatesAdapterInterface;
	protected final PauseLongClickInterface mLongClickInterface;
	protected List<Instrument> mRowData;
	protected final int mWidth;
	protected final int mHeight;

	protected boolean mShowRemoveButtons = false;

	/**
	 * Cleared on each ACTION_DOWN in onTouch; only while it is true are later events of the
	 * gesture passed to passTouch.
	 */
	protected boolean mAdded = false;

	/**
	 * Latest price per instrument name, merged over successive setPrices calls; remove drops an
	 * instrument's entry.
	 */
	Map<String,Price> mPrices = new HashMap<String,Price>();
	/**
	 * Panels that setPrices updates directly; emptied on each data change, since a rebind can give
	 * a panel another instrument.
	 */
	Set<RateQuotePanel> mRateQuotePanels = new HashSet<RateQuotePanel>();

	public RatesListAdapter(Context context, RatesAdapterInterface rai,
			PauseLongClickInterface lci,
			List<Instrument> rowData) {
		super();
		set(rowData);
		mContext = context;
		mRatesAdapterInterface = rai;
		mLongClickInterface = lci;

		final Resources r = context.getResources();
		mWidth = (int) r.getDimension(R.dimen.quote_width);
		mHeight = (int) r.getDimension(R.dimen.quote_height);
	}

    @Override
    public void notifyDataSetChanged() {
        // Cleared before the refresh so setPrices cannot write a price into a panel the rebind has
        // moved to another row.
        mRateQuotePanels.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Panels whose symbol is missing from this map keep their current price. Rows bound later read
     * the merged cache instead.
     */
    public void setPrices(Map<String,Price> prices) {
        mPrices.putAll(prices);
        for (RateQuotePanel panel : mRateQuotePanels) {
            final String symbol = panel.getSymbol();
            Price price = prices.get(symbol);
            if (price != null) {
                panel.setPrice(price);
            }
        }
    }

    /**
     * Sorts the given list in place, then copies it, so later changes to the caller's list do not
     * reach the adapter.
     */
    public void set(List<Instrument> newInstruments) {
        Collections.sort(newInstruments);
        mRowData = new CopyOnWriteArrayList<Instrument>(newInstruments);
    }

    /**
     * Keeps the list sorted by copying, appending, sorting and replacing the contents; a duplicate
     * instrument is not rejected.
     */
    public void add(Instrument rd) {
        List<Instrument> temp = new ArrayList<Instrument>(mRowData);
        temp.add(rd);
        Collections.sort(temp);
        mRowData.clear();
        mRowData.addAll(temp);
    }

    /**
     * Dropping the cached price means a re-added instrument shows no stale quote until a new price
     * arrives.
     */
    public void remove(Instrument rd) {
        mRowData.remove(rd);
        mPrices.remove(rd.getName());
    }

    public List<Instrument> getInstruments() {
        return mRowData;
    }

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// The add-quote row at index size, and any index past it, yields null.
		return position < mRowData.size() ? mRowData.get(position) : null;
	}


    /**
     * For example, with three instruments, positions 0 to 2 show quotes, position 3 shows the add
     * button and position 4 onward is hidden. A row with no cached price gets null.
     */
    void processRateItemView(RateQuotePanel rateItem, int position) {
        int numInstruments = mRowData.size();
        if (position < numInstruments) {
            final Instrument instrument = mRowData.get(position);
            final String symbol = instrument.getName();
            rateItem.setInstrument(new InstrumentQuote(instrument));
            rateItem.setPrice(mPrices != null ? mPrices.get(symbol) : null);
            rateItem.setType(RateQuotePanel.TypeShown.RATE_QUOTE_DISPLAY);
            rateItem.setVisibilityOfRemoveQuoteButton(mShowRemoveButtons ? View.VISIBLE
                    : View.GONE);
        } else if (position == numInstruments) {
            rateItem.setType(RateQuotePanel.TypeShown.ADD_QUOTE_BUTTON);

            rateItem.setInstrument(new InstrumentQuote(new Instrument(ADD_QUOTE_PLACEHOLDER,
                    ADD_QUOTE_PLACEHOLDER,
                    BigDecimal.ZERO, 0, BigDecimal.ZERO, BigDecimal.ZERO)));
        } else {
            rateItem.setType(RateQuotePanel.TypeShown.HIDDEN);
        }
        rateItem.setPosition(position);
    }

	/**
	 * Rebinds the rows so each quote row picks up the new remove-button visibility.
	 */
	public void setShowRemoveButtons(boolean showRemove) {
		mShowRemoveButtons = showRemove;
		notifyDataSetChanged();
	}

	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {
		boolean result = false;
		ViewParent vp = v.getParent();
		vp.requestDisallowInterceptTouchEvent(true);

        switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mAdded = false;
            break;
        default:
            if (mAdded) {
                result = mRatesAdapterInterface.passTouch(motionEvent);
            }
            break;
        }

		return result;
	}

	/**
	 * Linear scan returning the first instrument whose name equals the symbol, or null for a null
	 * or unknown symbol.
	 */
	public Instrument getBySymbol(String symbol) {
		Instrument result = null;
		if (symbol != null) {
			for (Instrument instrument : mRowData) {
				if (instrument.getName().equals(symbol)) {
					result = instrument;
					break;
				}
			}
		}
		return result;
	}


	@Override
	public abstract void onClick(View view);
}
