/*
 * Shows live rates in a vertical list, one quote panel per instrument, plus a final extra row for
 * the 'plus' button. It remembers one selected symbol: tapping a card, or a buy or sell area of an
 * unselected symbol, selects it, while tapping buy or sell on the symbol already selected opens
 * the order screen for that side. Every panel handed out by getView is kept in mRateQuotePanels,
 * and selectSymbol walks that collection to flip selection states without rebinding the list.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.TradingSide;

import java.util.List;

public class VerticalRatesAdapter extends RatesListAdapter implements View.OnClickListener, View.OnTouchListener {

	private final int mEvenRowBackground;
	private final int mEvenRowSpreadBackground;
	private final int mOddRowBackground;
	private final int mOddRowSpreadBackground;
	/**
	 * Empty string means no symbol is selected; it is never null, so the equals calls below need
	 * no null check.
	 */
	private String mSelectedSymbol = "";
	
	
	public VerticalRatesAdapter(Context context, VerticalRatesFragment rif, PauseLongClickInterface plcInterface, List<Instrument> instruments) {
		super(context, rif, plcInterface, instruments);
			
		// Get colours for even and odd rate item backgrounds
		Resources resources = context.getResources();
		mEvenRowBackground = resources.getColor(R.color.even_row_background);
		mEvenRowSpreadBackground = resources.getColor(R.color.even_row_spread_background);
		mOddRowBackground = resources.getColor(R.color.odd_row_background);
		mOddRowSpreadBackground = resources.getColor(R.color.odd_row_spread_background);
	}

	@Override
	public int getCount() {
		return mRowData.size() + 1; //extra item for the 'plus' button
	}

	@Override
	void processRateItemView(RateQuotePanel rateItemView, int pos){
		super.processRateItemView(rateItemView, pos); //superclass method
			
		// The last position is the 'plus' button, which has no instrument in mRowData.
		if(pos < mRowData.size()){
			Instrument inst  = mRowData.get(pos);
			String symbol = inst.getName();
			rateItemView.setSelectedState(symbol.equals(mSelectedSymbol) ? true : false);
			
			//set price
			if(mPrices.containsKey(symbol)){
				rateItemView.setPrice(mPrices.get(symbol));
			}
		}
	}

	@Override
	public View getView(int position, View convertView,	ViewGroup parent) {
		RateQuotePanel rateItemView;

		if(convertView == null) {
			rateItemView = new RateQuotePanel(mContext, RateQuotePanel.ViewType.PHONE, false);

			//set listener on received view
			rateItemView.setOnClickListeners(this);
		} else {
			rateItemView = (RateQuotePanel) convertView;
		}
		
		// Set colours for rows
		if (position % 2 == 1 || position == getCount() - 1) { // alternating
			rateItemView.setBackgroundColor(mOddRowBackground);
			rateItemView.setSpreadBackgroundColor(mOddRowSpreadBackground);
		} else {
			rateItemView.setBackgroundColor(mEvenRowBackground);
			rateItemView.setSpreadBackgroundColor(mEvenRowSpreadBackground);
		}

		//set values
		processRateItemView(rateItemView, position);
		
		// Recorded so selectSymbol can later update this panel's selected state directly.
		mRateQuotePanels.add(rateItemView);
		return rateItemView;
	}

	@Override
	public void onClick(View view) {
		// The context must be an ImageViewActivity, or this cast throws ClassCastException.
		ImageViewActivity ivActivity = (ImageViewActivity)mContext;
		OpenTradeFragment.OpenTradeArgsBuilder argsBuilder = new OpenTradeFragment.OpenTradeArgsBuilder(
				ivActivity.getChartApplication().getActiveAccount());
		argsBuilder.setSymbolKey((String) view.getTag()).setSourceKey(mContext.getString(R.string.track_quote_box));

		switch (view.getId()) {
			case R.id.sell_container:
				// Each clickable view's tag holds its instrument symbol, which is compared with
				// the current selection.
				if (mSelectedSymbol.equals(view.getTag())) {
					argsBuilder.setSide(TradingSide.SELL);
					ivActivity.openOrderScreen(argsBuilder.createNewTradeArgs());
				} else {
					selectSymbol(view);
				}
				break;
			case R.id.buy_container:
				if (mSelectedSymbol.equals(view.getTag())) {
					argsBuilder.setSide(TradingSide.BUY);
					ivActivity.openOrderScreen(argsBuilder.createNewTradeArgs());
				} else {
					selectSymbol(view);
				}
				break;
			case R.id.ratecard:
				selectSymbol(view);
				break;
			case R.id.item_button_remove:
				mRatesAdapterInterface.removeInstrument((String) view.getTag());
				break;
			case R.id.ratitem_button:
				mRatesAdapterInterface.toggleShowAllInstruments();
				break;

		}
	}

	/**
	 * Change the selected symbol
	 * @param v View
	 */
	private void selectSymbol(View v) {
		// The fragment is told the tapped symbol before any deselection, so tapping the selected
		// symbol again still reports that symbol even though the adapter then clears it.
		String oldSelectedSymbol = mSelectedSymbol;
		mSelectedSymbol = (String) v.getTag();

		//notify the rates fragment
		((VerticalRatesFragment) mRatesAdapterInterface).selectedInstrumentChanged(mSelectedSymbol);

		//if the symbol was previously selected, deselect it
		if(oldSelectedSymbol.equals(mSelectedSymbol)){
			mSelectedSymbol = "";
		}
		
		//select new symbol and deselect old selected symbol
		for(RateQuotePanel item : mRateQuotePanels){
			
			//ignore plus button
			if(item.getPosition() >= mRowData.size()) {
				continue;
			}
			
			// When the same symbol is tapped twice, mSelectedSymbol is now empty, so no panel
			// matches here and the check below clears the old symbol; for a new symbol the new
			// panel is set and the old one cleared.
			if(mRowData.get(item.getPosition()).getName().equals(mSelectedSymbol) ){
				item.setSelectedState(true);
			}

			if(mRowData.get(item.getPosition()).getName().equals(oldSelectedSymbol) ){
				item.setSelectedState(false);
			}
		}
	}
}
