package com.solnofen.fxtrade;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CellView;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Caldroid month grid that draws up to six impact dots per day cell, taken from the "Events" map
 * in the extra data.
 */
public class EconomicCalendarGridAdapter extends CaldroidGridAdapter {
	
	LayoutInflater mInflater;
	
	/**
	 * For efficiency, keep track of which dates require their ImpactDots populated.
	 */
	List<Boolean> mImpactDotsRefresh = new ArrayList<Boolean>();
	
	/**
	 * Economic Calendar Data
	 */
	HashMap<DateTime, List<Integer>> mCalendarItems = null;
	
	/**
	 * A copy of the list of impacts for each day in the
	 * current month being displayed.
	 */
	List<List<Integer>> mCalendarImpacts = null;
	
	private static class Holder {
		List<ImageView> impactCircles;
		CellView cellTextView;
	}

	public EconomicCalendarGridAdapter(Context context, int month, int year,
			HashMap<String, Object> caldroidData,
			HashMap<String, Object> extraData) {
		super(context, month, year, caldroidData, extraData);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public void setAdapterDateTime(DateTime dateTime) {
		// Flag every known cell so its dots are redrawn for the new month. The list keeps its old
		// size here; only notifyImpactDotsChanged resizes it.
		int impactDotsSize = mImpactDotsRefresh.size();
		for (int i = 0; i < impactDotsSize; i++) {
			mImpactDotsRefresh.set(i, true);
		}
		// The super call must come first, since refreshCalendarImpacts reads datetimeList, which
		// is rebuilt for the new month.
		super.setAdapterDateTime(dateTime);
		refreshCalendarImpacts();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.calendar_date_cell_view,
					parent, false);
			holder = new Holder();
			holder.cellTextView = convertView
					.findViewById(R.id.calendar_cv);
			holder.impactCircles = new ArrayList<ImageView>();
			holder.impactCircles.add(convertView.findViewById(R.id.top_left_impact_circle));
			holder.impactCircles.add(convertView.findViewById(R.id.top_mid_impact_circle));
			holder.impactCircles.add(convertView.findViewById(R.id.top_right_impact_circle));
			holder.impactCircles.add(convertView.findViewById(R.id.bottom_left_impact_circle));
			holder.impactCircles.add(convertView.findViewById(R.id.bottom_mid_impact_circle));
			holder.impactCircles.add(convertView.findViewById(R.id.bottom_right_impact_circle));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		customizeTextView(position, holder.cellTextView);
		
		// Dots are populated on every call, since a recycled view may still show another day's
		// dots. The flag for the position is cleared once its dots have been drawn.
		convertView = populateDatesWithImpactLevel(position, convertView, holder);
		if (mImpactDotsRefresh.size() > position) {
			mImpactDotsRefresh.set(position, false);
		}
		

		return convertView;
	}
	
	private void resetCustomResources(CellView cellView) {
		cellView.setBackgroundResource(defaultCellBackgroundRes);
		cellView.setTextColor(defaultTextColorRes);
	}
	
	@Override
	protected void customizeTextView(int position, CellView cellview) {
		// Padding is saved and restored because setting a background resource replaces the view's
		// padding with the drawable's.
		int topPadding = cellview.getPaddingTop();
		int leftPadding = cellview.getPaddingLeft();
		int bottomPadding = cellview.getPaddingBottom();
		int rightPadding = cellview.getPaddingRight();

		DateTime dateTime = this.datetimeList.get(position);

		cellview.resetCustomStates();

		// Set color of the dates in previous / next month
		if (dateTime.getMonth() != month) {
			cellview.addCustomState(CellView.STATE_PREV_NEXT_MONTH);
		}
		
		resetCustomResources(cellview);
		cellview.refreshDrawableState();
		
		cellview.setText("" + dateTime.getDay());
		setCustomResources(dateTime, cellview, cellview);

		cellview.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
	}
	
	private View populateDatesWithImpactLevel(int position, View dayViewCell, Holder holder) {

		// Works on a copy, because the loop below removes entries and must not change the shared
		// per-day list.
		List<Integer> impactList = new ArrayList<Integer>();		
		if (mCalendarItems != null) {
			// Indexes match datetimeList positions. An entry is null for a day with no events.
			List<Integer> impacts = mCalendarImpacts.get(position);
			if (impacts != null) {
				for (int impact : impacts) {
					impactList.add(impact);
				}
				// Sorted ascending and taken from the end, so the highest impact fills the
				// top-left circle first. For example, [1, 3, 2] gives 3, 2, 1, and the last three
				// circles stay hidden. Impacts beyond the sixth are not shown.
				Collections.sort(impactList);
			}
		}
		
		for (ImageView iv : holder.impactCircles) {
			int currentImpact = 0;
			int viewVisibility = View.INVISIBLE;
			
			if (!impactList.isEmpty()) {
				currentImpact = impactList.remove(impactList.size() - 1);
				int resId = ImpactLevels.getDrawableResId(currentImpact, 0);
				
				// A resource id of 0 means no drawable for that level, so the circle stays
				// invisible.
				if (resId != 0) {
					viewVisibility = View.VISIBLE;
					iv.setImageResource(resId);
				}
			}
			
			// Set view visibility for dates with or without ImpactLevel information.
			iv.setVisibility(viewVisibility);
		}
		
		return dayViewCell;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Always redraws, since selection and other calendar state may have changed.
		super.notifyDataSetChanged();
	}
	
	/**
	 * Notify when ImpactLevel should be repopulated, and specifically which
	 * dates should update those values.
	 */
	@SuppressWarnings("unchecked")
	public void notifyImpactDotsChanged() {
		try {
			mCalendarItems = (HashMap<DateTime, List<Integer>>) getExtraData().get("Events");
			refreshCalendarImpacts();
		} catch (ClassCastException cce) {
			Log.e("ClassCastException", "EconomicCalendarGridAdapter");
		}
		
		// Reset the refresh impact list.
		mImpactDotsRefresh.clear();
		// One flag per grid cell, all set, so every cell repaints its dots.
		for (int i = 0; i < getCount(); i++) {
			/**
			 * Recreate ImpactDots since selected/unselected dates might render
			 * incorrectly.
			 * */
			mImpactDotsRefresh.add(true);
		}
		
		// Update Dates.
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}

	/**
	 * Refresh the impact list data to match the
	 * newly selected month displayed.
	 */
	private void refreshCalendarImpacts() {
		mCalendarImpacts = new ArrayList<List<Integer>>();
		if ((mCalendarItems != null) && (datetimeList != null)) {
			for (DateTime datetime : datetimeList) {
				// Truncated to the day so it matches the day-level keys of the events map.
				datetime = datetime.truncate(DateTime.Unit.DAY);
				mCalendarImpacts.add(mCalendarItems.get(datetime));
			}
		}
	}
}
