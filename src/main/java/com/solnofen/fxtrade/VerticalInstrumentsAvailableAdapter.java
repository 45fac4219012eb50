/*
 * Backs a list of two sections, the instruments the user has selected and every available
 * instrument, each under its own header row. Positions are mapped arithmetically: position 0 is
 * the first header, the selected instruments follow, then the second header and then the full
 * instrument array. An available instrument that is also in the selection is shown as added with
 * its removal control visible. Callers can swap the selection list and attach a toggle listener
 * that each new row view receives.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnofen.fxtrade.sdk.Instrument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VerticalInstrumentsAvailableAdapter extends BaseAdapter {
	protected final Context mContext;

	/**
	 * The full array, shown in the second section even for instruments that are also selected.
	 */
	protected final Instrument[] mInstruments;

	protected List<Instrument> mSelectedInstruments;

	protected final RatesAdapterInterface mRatesAdapterInterface;

	private static final int TYPE_SEPARATOR = 2;
	private static final int ADDED_ITEM = 0;
	private static final int AVAILABLE_ITEM = 1;
	protected AvailableInstrumentView.OnQuoteToggleListener mToggleListener;

	public VerticalInstrumentsAvailableAdapter(Context c,
			final Instrument[] selectedInstruments,
			final Instrument[] allInstruments,
			RatesAdapterInterface ratesadapterinterface) {
		mContext = c;
		mInstruments = allInstruments;
		mRatesAdapterInterface = ratesadapterinterface;
		// Copies the given array into a new mutable list, so later changes to the list do not
		// touch the caller's array.
		mSelectedInstruments = new ArrayList<Instrument>(
				selectedInstruments.length);
		Collections.addAll(mSelectedInstruments, selectedInstruments);
	}

	public List<Instrument> getSelectedInstruments() {
		return mSelectedInstruments;
	}

	@Override
	public int getItemViewType(int position) {
		// base the view type on the item. E.g. if we have selected or available instruments
		int type;
		// The position represents the instrument list that it
		// would be if all the selected instruments went to the top. The "selected instruments" part
		// of the list starts at 1, to leave room for the header. The header rows display the name of the
		// list (selected rates/ available rates)
		
		if (position == 0 ) {
			type = TYPE_SEPARATOR;
		} else if (position <= mSelectedInstruments.size()) {
			// With 3 selected instruments: position 0 is a header, 1 to 3 are added items, 4 is
			// the second header, and 5 onward are available items.
			type = ADDED_ITEM;
		} else if (position == mSelectedInstruments.size() + 1) {
			type = TYPE_SEPARATOR;
		}else{
			type = AVAILABLE_ITEM;
		}

		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getCount() {
		int count;
		if (mInstruments == null) {
			count = 0;
		} else {
			// Selected plus all instruments plus two headers; with 3 selected and 10 in all the
			// count is 15. With no instrument array the count is just the two headers.
			count = mSelectedInstruments.size() + mInstruments.length;
		}
		count += 2;// two header rows
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		// A new view is built on every call, so a recycled view is never reused and the view type
		// decides what is created.
		convertView = null;
		switch (type) {
		case ADDED_ITEM:			
			int addedPos = position - 1; //account for header
			AvailableInstrumentView aiv_added = new AvailableInstrumentView(mContext);
			if(mToggleListener != null){
				aiv_added.setOnQuoteToggleListener(mToggleListener);
			}
			aiv_added.setRatesAdapterInterface(mRatesAdapterInterface);
			aiv_added.setInstrument(mSelectedInstruments.get(addedPos));
			aiv_added.added();
			aiv_added.findViewById(R.id.removal).setVisibility(View.VISIBLE);
			// Show X button
			
			convertView = aiv_added;
			break;
		case AVAILABLE_ITEM:
			// Continuing the example of 3 selected, position 5 maps to index 5 - 2 - 3 = 0 of the
			// full array.
			int availablePos = position - 2 - mSelectedInstruments.size(); //account for 2 headers
			AvailableInstrumentView aiv_available = new AvailableInstrumentView(mContext);
			if(mToggleListener != null){
				aiv_available.setOnQuoteToggleListener(mToggleListener);
			}
			aiv_available.setRatesAdapterInterface(mRatesAdapterInterface);
			aiv_available.setInstrument(mInstruments[availablePos]);

			if(mSelectedInstruments.contains(mInstruments[availablePos])){
				aiv_available.added();
				aiv_available.findViewById(R.id.removal).setVisibility(View.VISIBLE);
			} else {
				aiv_available.findViewById(R.id.removal).setVisibility(View.GONE);
			}
			
			convertView = aiv_available;
			break;

		case TYPE_SEPARATOR:
			LayoutInflater vi;
			vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			TextView header;
			header = (TextView) vi.inflate(R.layout.available_instrument_header, null);
			// Only position 0 and the header after the selection reach this case, so any other
			// position gets the second title.
			if(position == 0){
				header.setText("Selected Rates");
			}else{
				header.setText("Available Rates");
			}
			convertView = header;
			
		default:

			break;
		}

		return convertView;
	}

	public void setOnQuoteToggleListener(
			AvailableInstrumentView.OnQuoteToggleListener listener) {
		mToggleListener = listener;
	}

	/**
	 * Stores the caller's list itself, not a copy, so position math and the added markers follow
	 * that list from now on.
	 */
	public void setSelectedInstruments(List<Instrument> selectedInstrument) {
		mSelectedInstruments = selectedInstrument;
	}
}
