/*
 * Binds TransactionRowData items to list rows and lets the user highlight one row at a time by
 * tapping it. The selection is kept both as a position (mActive) and as a transaction id
 * (mActiveId), so setTransactions can move the highlight to the same transaction in a new list.
 * mPreviousItem holds the view currently painted in the active colour, so a tap elsewhere can
 * repaint it. getView reuses row views through a Holder stored as the view's tag and rebinds the
 * click listener every time.
 */
package com.solnofen.fxtrade;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TransactionRowAdapter extends BaseAdapter {

    private Context mContext;
	private List<TransactionRowData> mRowData = new ArrayList<>();
    /**
     * Row view last painted active, or null; a tap on another row resets its background.
     */
    private View mPreviousItem;
	private int mRowLayoutId;
    /**
     * Selected position, or -1 when no row is selected.
     */
    private int mActive;
    /**
     * Id of the selected transaction; read only while mActive is not -1.
     */
    private long mActiveId;
    private final int mTransparentColor;
    private final int mActiveColor;

	public TransactionRowAdapter(Context c, int rowLayoutId) {
		super();
		mContext = c;
		mRowLayoutId = rowLayoutId;
        Resources resources = c.getResources();
        mTransparentColor = resources.getColor(R.color.transparent);
        mActiveColor = resources.getColor(R.color.active_trade_row);
        mPreviousItem = null;
        mActive = -1;
	}

	/**
	 * Replaces the rows and, if a row was selected, finds its id in the new list: e.g. selected id
	 * 42 now at index 1 gives mActive 1, and if the id is gone the selection is dropped.
	 * mPreviousItem is cleared because the views are about to be rebound.
	 */
	public void setTransactions(List<TransactionRowData> rowData) {
		mRowData = rowData;
		if (mActive != -1) {
			mActive = -1;
			mPreviousItem = null;
			for (int i = 0; i < rowData.size(); i++) {
				if (rowData.get(i).getId() == mActiveId) {
					mActive = i;
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mRowData.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end gives null here, and 0 from getItemId, instead of throwing.
		return (position < mRowData.size()) ? mRowData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return (position < mRowData.size()) ? mRowData.get(position).getId() : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder pim;
		// A new row view has its child views looked up once and cached in a Holder tag; recycled
		// views reuse that Holder.
		if (convertView == null) {
			// The context must be an Activity, since it is cast to reach its layout inflater.
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			convertView = inflater.inflate(mRowLayoutId, parent, false);
			pim = new Holder();

            pim.instrument = (TextView) convertView.findViewById(R.id.transaction_instrument);
			pim.header = (TextView) convertView.findViewById(R.id.transaction_header);
			pim.profitLoss = (TextView) convertView.findViewById(R.id.transaction_profit_loss);
            pim.details = convertView.findViewById(R.id.transaction_instrument_details);
            pim.units = (TextView) convertView.findViewById(R.id.transaction_units);
            pim.side = (TextView) convertView.findViewById(R.id.transaction_side);
            pim.quote = (TextView) convertView.findViewById(R.id.transaction_quote);
            pim.date = (TextView) convertView.findViewById(R.id.transaction_date);
            pim.balance = (TextView) convertView.findViewById(R.id.transaction_balance);
            pim.ticketNum = (TextView) convertView.findViewById(R.id.transaction_ticket_number);

			convertView.setTag(pim);
		} else {
			pim = (Holder) convertView.getTag();
		}

        // recycled rows need a listener bound to their current position
        initClickListeners(position, convertView);

		// With no rows nothing is bound. Otherwise the selected position is painted active and
		// every other row transparent, which also clears a highlight left on a recycled view.
		if (getCount() != 0) {
			populateData(position, pim);

            if (mActive == position) {
                // The view now showing the selected position becomes the one a later tap will
                // clear.
                mPreviousItem = convertView;
                convertView.setBackgroundColor(mActiveColor);
            } else {
                convertView.setBackgroundColor(mTransparentColor);
            }
		}

		return convertView;
	}

    private void initClickListeners(final int position, View convertView) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The previous highlight is cleared unless it belongs to the tapped view, whose
                // colour the branch below sets anyway.
                if (mPreviousItem != null && mPreviousItem != v) {
                    mPreviousItem.setBackgroundColor(mTransparentColor);
                }

                // Tapping an unselected row selects it; tapping the selected row deselects it.
                if (mActive != position) {
                    v.setBackgroundColor(mActiveColor);
                    mActive = position;
                    mActiveId = getItemId(position);
                    mPreviousItem = v;
                } else {
                    v.setBackgroundColor(mTransparentColor);
                    mActive = -1;
                    mPreviousItem = null;
                }
            }
        });
    }

    private void populateData(int position, Holder pim) {
        TransactionRowData currentRowData = (TransactionRowData) getItem(position);
        if (currentRowData != null) {
            pim.header.setText(currentRowData.getHeader());

            pim.instrument.setText(currentRowData.getInstrument());
            pim.instrument.setVisibility(currentRowData.getInstrumentVisibility());

            pim.profitLoss.setText(currentRowData.getProfitLoss());
            int colour = currentRowData.getProfitLossColour();
            // A value of -1 from the row data keeps the view's current text colour.
            if (colour != -1) {
                pim.profitLoss.setTextColor(colour);
            }

            pim.details.setVisibility(currentRowData.getDetailsVisibility());
            pim.units.setText(currentRowData.getUnits());
            pim.side.setText(currentRowData.getSide());
            pim.quote.setText(currentRowData.getQuote());
            pim.date.setText(currentRowData.getDate());

            pim.balance.setText(currentRowData.getBalance());
            pim.balance.setVisibility(currentRowData.getBalanceVisibility());

            pim.ticketNum.setText(currentRowData.getTicketNum());
        }
    }

    /**
     * Cached child views of one row, found once per inflated view.
     */
    private static class Holder {
        TextView instrument;
        TextView header;
        TextView profitLoss;
        View details;
        TextView units;
        TextView side;
        TextView quote;
        TextView date;
        TextView balance;
        TextView ticketNum;
    }

}
