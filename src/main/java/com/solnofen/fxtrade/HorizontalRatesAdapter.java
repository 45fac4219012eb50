/*
 * Shows the instrument list as horizontally scrolling columns, each a vertical stack of ROWS rate
 * panels, and turns taps on those panels into actions. getCount sets how many columns exist, and
 * getView fills column position with list slots position*ROWS to position*ROWS+ROWS-1. Clicks are
 * routed by view id: to the order screen, or back to the rates interface to remove an instrument
 * or toggle the full list.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.TradingSide;

import java.util.List;

public class HorizontalRatesAdapter extends RatesListAdapter implements View.OnClickListener, View.OnTouchListener {

    private static final int ROWS = 2;

    public HorizontalRatesAdapter(Context context, RatesAdapterInterface ratesInterface, PauseLongClickInterface longClickInterface, List<Instrument> rowData) {
        super(context, ratesInterface, longClickInterface, rowData);
    }

    @Override
    public int getCount() {
        // Leaves room for one slot past the last instrument. For example, 4 instruments give
        // ceil(5/2) = 3 columns and 6 slots, numbered 0 to 5.
        return (int) Math.ceil((mRowData.size() + 1.0) / ROWS);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout stackedItemView;
        // A new column gets ROWS panels, each with equal weight, so they split the height evenly.
        // A recycled column reuses its existing children in the same order.
        if (convertView == null) {
            stackedItemView = new LinearLayout(mContext);
            stackedItemView.setLayoutParams(new HorizontalListView.LayoutParams(mWidth, mHeight));
            stackedItemView.setOrientation(LinearLayout.VERTICAL);
            stackedItemView.setWeightSum(ROWS);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, 0, 1.0f);

            for (int i = 0; i < ROWS; i++) {
                RateQuotePanel rateItemView = new RateQuotePanel(mContext, RateQuotePanel.ViewType.TABLET, false);
                rateItemView.setOnClickListeners(this);
                rateItemView.setLayoutParams(params);
                // Column 2 with ROWS = 2 binds slots 4 and 5.
                processRateItemView(rateItemView, (position * ROWS) + i);
                mRateQuotePanels.add(rateItemView);
                stackedItemView.addView(rateItemView);
            }

        } else {

            stackedItemView = (LinearLayout) convertView;
            for (int i = 0; i < ROWS; i++) {
                RateQuotePanel rateItemView = (RateQuotePanel) stackedItemView.getChildAt(i);
                // Each bound panel is appended to mRateQuotePanels on both the new and the
                // recycled path.
                mRateQuotePanels.add(rateItemView);
                processRateItemView(rateItemView, (position * ROWS) + i);
            }
        }

        return stackedItemView;
    }

    @Override
    public void onClick(View v) {

        // mContext must be an ImageViewActivity or this cast throws. The clicked view's tag is
        // read as the symbol key.
        OpenTradeFragment.OpenTradeArgsBuilder builder = new OpenTradeFragment.OpenTradeArgsBuilder(((ImageViewActivity) mContext).getChartApplication().getActiveAccount());
        builder.setSymbolKey((String) v.getTag()).setSourceKey(mContext.getString(R.string.track_quote_box));

        switch (v.getId()) {

            case R.id.sell_container: {
                builder.setSide(TradingSide.SELL);
                ((ImageViewActivity) mContext).openOrderScreen(builder.createNewTradeArgs());
                break;
            }

            case R.id.buy_container: {
                builder.setSide(TradingSide.BUY);
                ((ImageViewActivity) mContext).openOrderScreen(builder.createNewTradeArgs());

                break;
            }

            // The removal reuses the tag as the key of the instrument to drop.
            case R.id.item_button_remove: {
                mRatesAdapterInterface.removeInstrument((String) v.getTag());
                break;
            }

            case R.id.ratitem_button: {
                mRatesAdapterInterface.toggleShowAllInstruments();
                break;
            }
        }
    }

}
