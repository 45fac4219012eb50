/*
 * Lists every instrument with the quote-panel ones marked, and lets the user add or remove them
 * from the panel. Each change is saved as QuoteInstrument rows keyed by platform code, active
 * account and instrument name. The new list then goes to the adapter, the application's
 * quote-panel list, the parent VerticalRatesFragment (which re-reads the rows) and the host
 * activity. onAttach must run before any add or remove, because it captures the application and
 * builds the adapter. Removing the last selected instrument is refused with a dialog, so at least
 * one always stays selected.
 */
package com.solnofen.fxtrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solnofen.fxtrade.lib.BackPressedListFragment;
import com.solnofen.fxtrade.lib.appdao.QuoteInstrument;
import com.solnofen.fxtrade.lib.candlesui.ChartPersistence;
import com.solnofen.fxtrade.sdk.Instrument;

import java.util.ArrayList;
import java.util.List;

public class VerticalRatesAvailableFragment extends BackPressedListFragment implements RatesAdapterInterface
{
	private TradeApplication mTradeApplication;
	private VerticalInstrumentsAvailableAdapter mInstrumentsAvailableAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		final RelativeLayout currencyPairsContainer = (RelativeLayout)inflater.inflate(R.layout.vertical_rates_available_fragment, null);
		
		final View button = currencyPairsContainer.findViewById(R.id.done);
		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Done closes the screen the same way as a back press.
				finish();
			}
		});
		return currencyPairsContainer;
	}
	
	public void finish()
	{
		onBackPressedFragment();
	}
	
	@Override
	public void onAttach(final Activity activity)
	{
		super.onAttach(activity);

		// The adapter is built here rather than in onCreateView, so it exists before the list view
		// is shown. It is seeded with the application's current quote-panel instruments and the
		// full instrument list.
		mTradeApplication = (TradeApplication)activity.getApplication();
		mInstrumentsAvailableAdapter = new VerticalInstrumentsAvailableAdapter(activity, mTradeApplication.getQuotePanelInstruments(),
														mTradeApplication.getAllInstruments(), this);
		
		// A toggle only redraws the rows; the saving is done through the add and remove callbacks
		// below.
		mInstrumentsAvailableAdapter.setOnQuoteToggleListener(new AvailableInstrumentView.OnQuoteToggleListener()
		{
			@Override
			public void onAddRemoveQuote()
			{
				mInstrumentsAvailableAdapter.notifyDataSetChanged();
			}
		});
		
		setListAdapter(mInstrumentsAvailableAdapter);
	}
	
	@Override
	public void addAChartLongClick(int chartSequence)
	{
		// not implemented
	}

	@Override
	public void toggleShowAllInstruments() 
	{
		// not implemented
	}

	@Override
	public void removeInstrument(String instrumentToRemove) 
	{
		// not implemented
	}

	@Override
	public boolean passTouch(MotionEvent event) 
	{
		// not implemented
		return false;
	}

	@Override
	public boolean addToSelectedInstruments(Instrument instrument)
	{
		boolean ret = false;
		List<Instrument> instruments = mInstrumentsAvailableAdapter.getSelectedInstruments();
		// A duplicate is ignored and reported as false, with nothing saved or refreshed.
		if (!instruments.contains(instrument))
		{
			// Builds a fresh list holding the current selection plus the new instrument, instead
			// of appending to the list the adapter returned.
			final ArrayList<Instrument> listOfInstrument = new ArrayList<Instrument>(instruments.size());
			listOfInstrument.addAll(instruments);
			listOfInstrument.add(instrument);
			setSelectedInstruments(listOfInstrument);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Saves a row for every instrument in the list, not only the changed one; adding a third
	 * instrument saves three rows. The rows are written before updateSelectedInstruments runs,
	 * because the parent fragment rebuilds its rows from the database.
	 */
	private void setSelectedInstruments(ArrayList<Instrument> listOfInstrument)
	{
		final String rateSetting = ChartPersistence.getPlatformCode(mTradeApplication.isTradePlatform());
		final String activeAccountId = mTradeApplication.getActiveAccount().accountId();

		for (final Instrument beSaved : listOfInstrument)
		{
			final QuoteInstrument	quoteInstrument = new QuoteInstrument(rateSetting, activeAccountId, beSaved.getName());
			quoteInstrument.save(mTradeApplication.getAppDb());
		}

		mInstrumentsAvailableAdapter.setSelectedInstruments(listOfInstrument);
		mInstrumentsAvailableAdapter.notifyDataSetChanged();

		updateSelectedInstruments(listOfInstrument);
	}

	@Override
	public void removeSelectedInstrument(Instrument instrumentToRemove)
	{
		// remove below acts directly on the list returned by the adapter.
		final List<Instrument> instruments = mInstrumentsAvailableAdapter.getSelectedInstruments();
		if (instruments.contains(instrumentToRemove))
		{
			// With one instrument left nothing is removed or deleted; the dialog only explains
			// why.
			if (instruments.size() == 1)
			{
				showZeroRatesDialog();
			}
			else
			{
				instruments.remove(instrumentToRemove);
				mTradeApplication.setQuotePanelInstruments(instruments);

				// The delete uses the same platform code, account id and name keys that
				// setSelectedInstruments saves with, so it targets that instrument's row.
				final QuoteInstrument quoteInstrumentDelete = new QuoteInstrument(ChartPersistence.getPlatformCode(mTradeApplication.isTradePlatform()),
						mTradeApplication.getActiveAccount().accountId(), instrumentToRemove.getName());
				quoteInstrumentDelete.remove(mTradeApplication.getAppDb());

				// The remaining instruments are re-saved and pushed to the adapter, the parent and
				// the activity.
				setSelectedInstruments(new ArrayList<Instrument>(instruments));
			}
	 	}
	}
	
	/**
	 * Requires the parent fragment to be a VerticalRatesFragment and the activity to be a
	 * PhoneImageViewActivity; any other host makes these casts throw ClassCastException.
	 */
	private void updateSelectedInstruments(List<Instrument> listOfInstruments)
	{
		mTradeApplication.setQuotePanelInstruments(listOfInstruments);
		((VerticalRatesFragment)getParentFragment()).updateRowData();
    	((PhoneImageViewActivity)getActivity()).updateInstrumentScroller();
	}

	@Override
	public boolean onBackPressedFragment()
	{
		return super.onBackPressedFragment();
	}

	@Override
	public void setActive(boolean active) 
	{
		// not implemented
	}
	
	private void showZeroRatesDialog()
	{
		// The dialog only informs the user. Dismissing it leaves the selection as it was.
		new AlertDialog.Builder(getActivity())
			.setTitle(R.string.currency_selection_error)
			.setMessage(R.string.select_at_least_one_currency)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		}).show();
	}	
}
