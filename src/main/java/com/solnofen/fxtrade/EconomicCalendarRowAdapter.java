/*
 * Builds list rows for an economic calendar from one mixed list, where CalendarItem entries become
 * event rows and every other entry is read as a DateSeparator header. getItemViewType picks the
 * row kind, and getView reuses or inflates the matching layout. It then either fills an event row
 * through populateData or sets the header's date text. Event rows show currency, a
 * locale-formatted time, a title with its unit, actual, previous and forecast values, and an
 * impact-coloured circle. The values table is hidden when the unit is empty.
 */
package com.solnofen.fxtrade;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnofen.fxtrade.lib.util.StringUtils;
import com.solnofen.fxtrade.proprietary.CalendarItem;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EconomicCalendarRowAdapter extends ArrayAdapter<Object> {

	/**
	 * Static, so each new adapter replaces the time format for every instance; the constructor
	 * sets it from the context's locale time format.
	 */
	private static DateFormat formatter;
	
	private final LayoutInflater mLayoutInflater;
	private final Resources mResources;
	private final int mRowHeaderLayoutId;
	private final int mRowDataLayoutId;
	
	private static final int DATE_HEADER  			= 0;
	private static final int CALENDAR_ITEM			= 1;
	
	private static final int ECONOMIC_CALENDAR_ROW_TYPE_COUNT = 2;
	
	/**
	 * The same list handed to ArrayAdapter; row kinds and row contents are both read from it by
	 * position.
	 */
	private final ArrayList mRowData;

	public EconomicCalendarRowAdapter(Context context, int rowLayoutId, int rowHeaderLayoutId,
			ArrayList<Object> rowData) {
		super(context, rowLayoutId, rowData);
		mRowData = rowData;
		// The context must be an Activity, or this cast throws ClassCastException.
		mLayoutInflater = ((Activity) context).getLayoutInflater();
		mResources = context.getResources();
		formatter = android.text.format.DateFormat.getTimeFormat(context);
		mRowHeaderLayoutId = rowHeaderLayoutId;
		mRowDataLayoutId = rowLayoutId;
	}

	@Override
	public int getItemViewType(int position) {
		// Any entry that is not a CalendarItem, null included, is reported as a header row.
		return mRowData.get(position) instanceof CalendarItem ? CALENDAR_ITEM : DATE_HEADER;
	}

	@Override
	public int getViewTypeCount() {
		return ECONOMIC_CALENDAR_ROW_TYPE_COUNT;
	}
	
	private static class Holder {
		TextView title;
		TextView time;
		ImageView impactCircle;
		TextView actualValue;
		TextView previousValue;
		TextView forecastValue;
		TextView currency;
	}
	
	/**
	 * Tests a recycled view for an id that only its own layout has: title for event rows,
	 * separator for headers. It returns false when the view was built for the other row kind.
	 */
	private boolean convertViewIsCorrect(int position, View convertView) {
		boolean correctLayout = true;
		if (getItemViewType(position) == CALENDAR_ITEM) {
			// This is different this isn't the row we're looking for.
			if (convertView.findViewById(R.id.title) == null) {
				correctLayout = false;
			}
		} else {
			// This is different this isn't the row we're looking for.
			if (convertView.findViewById(R.id.separator) == null) {
				correctLayout = false;
			}
		}
		return correctLayout;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		
		if (convertView != null) {
			// A view of the wrong kind is dropped so that the block below inflates a fresh one of
			// the right kind.
			if ( !convertViewIsCorrect(position, convertView)) {
				// Stop trying to use this view it is different, use the correct one.
				convertView = null;
			}
		}

		if (convertView == null) {
			if (getItemViewType(position) == CALENDAR_ITEM) {
				convertView = mLayoutInflater
						.inflate(mRowDataLayoutId, parent, false);
				holder = new Holder();
				holder.title = convertView.findViewById(R.id.title);
				holder.actualValue = convertView
						.findViewById(R.id.actual_value);
				holder.previousValue = convertView
						.findViewById(R.id.previous_value);
				holder.forecastValue = convertView
						.findViewById(R.id.forecast_value);
				holder.currency = convertView
						.findViewById(R.id.currency);
				holder.time = convertView.findViewById(R.id.event_time);
				holder.impactCircle = convertView.findViewById(R.id.impactCircle);
			} else {
				convertView = mLayoutInflater.inflate(mRowHeaderLayoutId, parent, false);
				// Header rows keep no holder; their tag is null and the separator text view is
				// looked up on each bind.
				holder = null;
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
				
		if (getItemViewType(position) == CALENDAR_ITEM) {
			convertView = populateData(position, convertView, holder);
		} else {
			TextView dateHeader = convertView.findViewById(R.id.separator);
			DateSeparator separator = (DateSeparator) mRowData.get(position);
			dateHeader.setText(separator.getDate());
		}
		
		return convertView;
	}
	
	private View populateData(int position, View row, Holder holder) {
		CalendarItem ci = (CalendarItem) mRowData.get(position);
		
		if (ci != null) {
			holder.currency.setText(ci.getCurrency());
			// The timestamp is taken as milliseconds since the epoch and shown in the device's
			// time format.
			String date = formatter.format(new Date(ci.getTimestamp()));
			
			holder.time.setText(date);
			BigDecimal actual = ci.getActual();
			BigDecimal previous = ci.getPrevious();
			BigDecimal forecast = ci.getForecast();
			
			// getUnit must not return null. Visibility of the values table is set on both branches
			// because a recycled row may still have it hidden from an earlier item.
			if (ci.getUnit().isEmpty()) {
				holder.title.setText(ci.getTitle());
				row.findViewById(R.id.valuesTable).setVisibility(View.GONE);
			}
			else {
				holder.title.setText(ci.getTitle() + " (" + ci.getUnit() + ")");
				row.findViewById(R.id.valuesTable).setVisibility(View.VISIBLE);
				holder.actualValue.setText(getCurrencyValueString(actual));
				holder.previousValue
						.setText(getCurrencyValueString(previous));
				holder.forecastValue
						.setText(getCurrencyValueString(forecast));
				
				// The colour compares the actual value with the previous one, not with the
				// forecast.
				setActualValueTextColour(holder.actualValue, ci.getActual(), ci.getPrevious());
			}
			
			setCalendarItemImpactColour(holder.impactCircle, ci.getImpact());
		}
		
		return row;
	}
	
	/**
	 * Impacts 1, 2 and 3 tint the circle low, medium and high. Any other value hides it with
	 * INVISIBLE, so the circle keeps its space and the row layout does not shift.
	 */
	private void setCalendarItemImpactColour(ImageView impactCircle, int impactValue) {
		switch(impactValue) {
		case 1:
			impactCircle.setVisibility(View.VISIBLE);
			impactCircle.setColorFilter(mResources.getColor(R.color.economic_calendar_low_impact), PorterDuff.Mode.MULTIPLY);
			break;
		case 2:
			impactCircle.setVisibility(View.VISIBLE);
			impactCircle.setColorFilter(mResources.getColor(R.color.economic_calendar_med_impact), PorterDuff.Mode.MULTIPLY);
			break;
		case 3:
			impactCircle.setVisibility(View.VISIBLE);
			impactCircle.setColorFilter(mResources.getColor(R.color.economic_calendar_high_impact), PorterDuff.Mode.MULTIPLY);
			break;
		default:
			impactCircle.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	/**
	 * A missing value is shown as "-" rather than left blank.
	 */
	private String getCurrencyValueString(BigDecimal value) {
		String result = "-";
		if (value != null) {
			result = StringUtils.formatPrice(value);
		}
		return result;
	}
	
	/**
	 * Colours the actual value by its change from the previous value. With actual 1.5 and previous
	 * 1.2, compareTo gives 1 and the greater colour is used. Values equal in number but not in
	 * scale, such as 2.0 and 2.00, compare as 0 and keep the normal colour, as does any case with
	 * a null value.
	 */
	private void setActualValueTextColour(TextView actualValueTV, BigDecimal actualValue, BigDecimal previousValue) {
		int textColour = mResources.getColor(R.color.normal_text);
		if (actualValue != null && previousValue != null) {
			int valueCompared = actualValue.compareTo(previousValue);
			if (valueCompared == 1) {
				textColour = mResources.getColor(R.color.economic_calendar_greater_actual_value);
			}
			else if (valueCompared == -1) {
				textColour = mResources.getColor(R.color.economic_calendar_lesser_actual_value);
			}
		}
		actualValueTV.setTextColor(textColour);
	}
}
