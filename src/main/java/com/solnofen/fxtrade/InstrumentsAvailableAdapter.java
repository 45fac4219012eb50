/*
 * Feeds the list of instruments a user can add to the rates list. Each row is an
 * AvailableInstrumentView bound to one instrument, marked as added when that instrument is in the
 * selected set. The toggle listener and the selected set are read when a row is built, so changes
 * show up only in rows created afterwards.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solnofen.fxtrade.sdk.Instrument;

import java.util.Arrays;
import java.util.List;

public class InstrumentsAvailableAdapter extends BaseAdapter {

    private final Instrument[] mInstruments;

    private final Context mContext;

    private List<Instrument> mSelectedInstruments;

    private final RatesAdapterInterface mRatesAdapterInterface;

    private AvailableInstrumentView.OnQuoteToggleListener mListener;

    public InstrumentsAvailableAdapter(Context context, Instrument[] selectedInstruments, Instrument[] instruments,
            RatesAdapterInterface ratesAdapterInterface) {
        mContext = context;
        mInstruments = instruments;
        mRatesAdapterInterface = ratesAdapterInterface;
        // Arrays.asList wraps the array as a fixed-size list so contains can use equals to test
        // membership.
        mSelectedInstruments = Arrays.asList(selectedInstruments);
    }

    @Override
    public int getCount() {
        // A null instrument array gives an empty list instead of failing.
        return mInstruments == null ? 0 : mInstruments.length;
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
        // convertView is ignored, so every call builds a fresh row and no state from another
        // instrument can carry over.
        AvailableInstrumentView availableInstrument = new AvailableInstrumentView(mContext);
        // With no listener set, rows are built without one.
        if (mListener != null) {
            availableInstrument.setOnQuoteToggleListener(mListener);
        }
        availableInstrument.setRatesAdapterInterface(mRatesAdapterInterface);
        availableInstrument.setInstrument(mInstruments[position]);

        if (mSelectedInstruments.contains(mInstruments[position])) {
            availableInstrument.added();
        }

        return availableInstrument;
    }

    public void setOnQuoteToggleListener(AvailableInstrumentView.OnQuoteToggleListener listener) {
        mListener = listener;
    }

    public void setSelectedInstruments(Instrument[] selectedInstrument) {
        mSelectedInstruments = Arrays.asList(selectedInstrument);
    }

}
