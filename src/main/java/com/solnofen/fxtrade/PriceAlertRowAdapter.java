/*
 * Adapts a list of price alerts into rows that show the pair's display name, the alert price, the
 * expiry and the pip distance from the current midpoint. At most one row is expanded to show its
 * cancel and modify buttons. mActiveId holds that row's item id, or -1 when none is expanded, and
 * mPreviousItem holds the view showing it. populateData reapplies the expansion whenever a
 * recycled view is bound. Price and instrument maps are held by reference and looked up by the
 * alert's symbol, so fresh prices appear on the next bind. The cancel, modify and selection
 * listeners are optional and are skipped when null.
 */
package com.solnofen.fxtrade;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solnofen.fxtrade.lib.util.StringUtils;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.PriceAlert;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class PriceAlertRowAdapter extends ArrayAdapter<PriceAlert> {

	/**
	 * Pip distances are shown with one decimal place.
	 */
	private static final int PRICE_ALERT_SCALE = 1;
	/**
	 * Short date and short time in the default locale, shared by every adapter instance.
	 */
	private static final DateFormat mDateFormat = DateFormat
			.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	private final LayoutInflater mLayoutInflater;
	private final ArrayList<PriceAlert> mRowData;
	private final Map<String, Price> mPriceMap;
	private final Map<String, Instrument> mInstrumentMap;
	private OnModifyListener mModifyListener;
	private OnCancelListener mCancelListener;
	private OnSelectedRowChangedListener mSelectedRowChangedListener;
	private final Locale mLocale;
	/**
	 * With view recycling this view may later show another alert, so populateData reassigns it
	 * whenever the active alert is bound.
	 */
	private View mPreviousItem;
	private long mActiveId;
	private final int mTransparentColor;
	private final int mActiveColor;
	private final String mPriceX;
	private final String mExpiresX;

	// Toggles the cancel/modify container of the clicked row.
	public void onItemClick(View view, int position, long id) {
		Holder holder = (Holder) view.getTag();
		// Close the previously open row if another row was clicked.
		if (mPreviousItem != null && mPreviousItem != view) {
			((Holder) mPreviousItem.getTag()).container
					.setVisibility(View.GONE);
			mPreviousItem.setBackgroundColor(mTransparentColor);
		}
		// Rows are compared by alert id rather than position, so the expansion follows its alert
		// when the list order changes.
		long itemid = getItemId(position);
		if (mActiveId != itemid) {
			// Notify the listener that the selected pair has changed.
			if (mSelectedRowChangedListener != null) {
				mSelectedRowChangedListener.onSelectedRowChanged(getItem(
						position).getSymbol());
			}
			// Open the clicked row.
			holder.container.setVisibility(View.VISIBLE);
			view.setBackgroundColor(mActiveColor);
			mActiveId = itemid;
			mPreviousItem = view;
		} else {
			// The active row was clicked again, so close it.
			holder.container.setVisibility(View.GONE);
			view.setBackgroundColor(mTransparentColor);
			mActiveId = -1;
			mPreviousItem = null;
		}
	}

	public void setOnModifyListener(OnModifyListener listener) {
		mModifyListener = listener;
	}

	public void setOnCancelListener(OnCancelListener listener) {
		mCancelListener = listener;
	}

	public void setOnSelectedRowChangedListener(
			OnSelectedRowChangedListener listener) {
		mSelectedRowChangedListener = listener;
	}

	public PriceAlertRowAdapter(Context context,
			ArrayList<PriceAlert> rowData, Map<String, Price> priceMap,
			Map<String, Instrument> instrumentMap) {
		super(context, R.layout.leftpanel_pricealert_row, rowData);
		// The context must be an Activity, or this cast throws ClassCastException.
		mLayoutInflater = ((Activity) context).getLayoutInflater();
		mRowData = rowData;
		mPriceMap = priceMap;
		mInstrumentMap = instrumentMap;
		Resources res = context.getResources();
		// The locale from the resources configuration is used for pip formatting, while the date
		// format uses the default locale.
		mLocale = res.getConfiguration().locale;
		mPreviousItem = null;
		mActiveId = -1;
		mTransparentColor = res.getColor(R.color.transparent);
		mActiveColor = res.getColor(R.color.active_trade_row);
		mPriceX = res.getString(R.string.price_x);
		mExpiresX = res.getString(R.string.expires_x);
	}

	@Override
	public View getView(final int position, View row, ViewGroup parent) {
		Holder holder;
		if (row == null) {
			row = mLayoutInflater.inflate(R.layout.leftpanel_pricealert_row,
					parent, false);
			holder = new Holder();
			holder.pair = (TextView) row.findViewById(R.id.price_alert_pair);
			holder.price = (TextView) row.findViewById(R.id.price_alert_price);
			holder.expiry = (TextView) row
					.findViewById(R.id.price_alert_expires_x);
			holder.difference = (TextView) row
					.findViewById(R.id.price_alert_difference);
			holder.modify = row.findViewById(R.id.modify);
			holder.cancel = row.findViewById(R.id.cancel);
			holder.container = row
					.findViewById(R.id.price_alert_cancel_modify_container);
			row.setTag(holder);
		} else {
			holder = (Holder) row.getTag();
		}
		// Listeners are reattached on every bind because they capture the position, which changes
		// when a row view is recycled.
		initClickListeners(position, holder);
		return populateData(position, row, holder);
	}

	@Override
	public long getItemId(int position) {
		return mRowData.get(position).getId();
	}

	private void initClickListeners(final int position, Holder holder) {
		holder.cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCancelListener != null) {
					mCancelListener.onCancel(mRowData.get(position));
				}
			}
		});
		holder.modify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mModifyListener != null) {
					mModifyListener.onModify(mRowData.get(position));
				}
			}
		});
	}

	/**
	 * Pip distance is distance divided by the pip size, e.g. 0.0025 / 0.0001 = 25, formatted with
	 * scale 1. BigDecimal.divide without a MathContext is exact and throws ArithmeticException
	 * when the quotient does not terminate.
	 */
	public String getNumericPipDistance(BigDecimal distance,
			Instrument instrument) {
		BigDecimal pipDistance = distance.divide(instrument.getPip());
		return StringUtils.bigDecimalToCurrencyString(pipDistance, mLocale,
				PRICE_ALERT_SCALE, 6);
	}

	private View populateData(int position, View row, Holder holder) {
		PriceAlert priceAlert = mRowData.get(position);
		// The symbol must be present in the instrument map, because getDisplayName is called on
		// the result.
		Instrument instrument = mInstrumentMap.get(priceAlert.getSymbol());
		BigDecimal pricePoint = priceAlert.getPrice();
		holder.price.setText(String.format(mPriceX,
				StringUtils.formatPrice(pricePoint)));
		holder.expiry.setText(String.format(mExpiresX,
				mDateFormat.format(priceAlert.getExpiry())));
		holder.pair.setText(instrument.getDisplayName());

		Price currentPricePoint = mPriceMap.get(priceAlert.getSymbol());
		if (currentPricePoint != null) {
			BigDecimal midPoint = currentPricePoint.getMidpoint();
			// Absolute value, so the direction is lost, e.g. alert 1.2000 and midpoint 1.1975 give
			// 0.0025, which is 25 pips with a pip of 0.0001. Without a current price the field is
			// blank.
			BigDecimal difference = pricePoint.subtract(midPoint).abs();
			holder.difference.setText(String.format(getContext().getResources()
					.getString(R.string.x_pips),
					getNumericPipDistance(difference, instrument)));
		} else {
			holder.difference.setText("");
		}
		// A recycled view may carry another row's expansion, so the state is set every time. The
		// expanded row becomes mPreviousItem so that the next click collapses the right view.
		if (mActiveId == getItemId(position)) {
			holder.container.setVisibility(View.VISIBLE);
			mPreviousItem = row;
			row.setBackgroundColor(mActiveColor);
		} else {
			holder.container.setVisibility(View.GONE);
			row.setBackgroundColor(mTransparentColor);
		}
		return row;
	}

	public interface OnModifyListener {
		public void onModify(PriceAlert priceAlert);
	}

	public interface OnCancelListener {
		public void onCancel(PriceAlert priceAlert);
	}

	public interface OnSelectedRowChangedListener {
		public void onSelectedRowChanged(String symbol);
	}

	/**
	 * A set of references views on each row, never have to use findViewById()
	 * more than once for each view!
	 */

	private static class Holder {
		TextView pair;
		TextView price;
		TextView expiry;
		TextView difference;
		View modify;
		View cancel;
		View container;
	}

}
