/*
 * Feeds a calendar grid of day cells that starts at a given first day. Each cell shows its weekday
 * abbreviation, its day of the month and up to six impact icons. update supplies the impact levels
 * per day and the date range, and each cell's date is the first day plus its position. Cells are
 * recycled through a Holder stored as the view tag, and their width is set when the cell is
 * created.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WeeklyAdapter extends BaseAdapter {
	private static final int WEEKDAYS = 7;
	/**
	 * Keys must be DateTimes truncated to the day, because each cell looks itself up with a
	 * day-truncated date.
	 */
	private HashMap<DateTime, List<Integer>> mImpactItems;
	private DateTime mFirstDay;
	/**
	 * Stored as one day past the last day passed to update.
	 */
	private DateTime mLastDay;
	private List<String> mDaysOfWeek;
	LayoutInflater mInflater;
	private int mCellWidth;
	
	public WeeklyAdapter(Context context, int cellWidth) {
		mCellWidth = cellWidth;
		mDaysOfWeek = getDaysOfWeek();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}	

	/**
	 * Builds seven uppercase weekday abbreviations in the default locale, with Sunday at index 0.
	 * This matches the one-based Sunday-first weekday used to look them up when cells are filled.
	 */
	protected ArrayList<String> getDaysOfWeek() {
		ArrayList<String> listDaysWeek = new ArrayList<String>();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE", Locale.getDefault());
		
		// Gregorian Calendar Jan 1, 2012 was a Sunday, so we are guaranteed to have all 7 days of the week by looking at the first 7 days of 2012
		DateTime startDate = new DateTime(2012, 1, 1, 0, 0, 0, 0);
		
		for (int i = 0; i < WEEKDAYS; i++)
		{
			Date date = CalendarHelper.convertDateTimeToDate(startDate);
			listDaysWeek.add(simpleDateFormat.format(date).toUpperCase());
			startDate = startDate.plusDays(1);
		}
		
		return listDaysWeek;
	}
	
	public void update(HashMap<DateTime, List<Integer>> items, DateTime firstDay, DateTime lastDay)
	{
		mImpactItems = items;
		mFirstDay = firstDay;
		// A null lastDay leaves any earlier mLastDay in place.
		if (lastDay != null)
		{
			mLastDay = lastDay.plusDays(1);
		}
	}
	
	public DateTime getFirstDay()
	{
		// Falls back to today in the default time zone without storing it, so mFirstDay stays
		// null.
		return mFirstDay == null ? DateTime.today(TimeZone.getDefault()) : mFirstDay;  
	}
		
	@Override
	public int getCount() {
		if ((mFirstDay == null) || (mLastDay == null))
		{
			// Default number of one week 
			return WEEKDAYS;
		}
		
		// Worked example: first day the 1st and last day the 7th gives mLastDay the 8th,
		// numDaysFrom returns 7, and the count is 7 + 7 = 14 cells.
		return WEEKDAYS + mFirstDay.numDaysFrom(mLastDay);
	}

	@Override
	public Object getItem(int position) {
		// Calendar does not need to use this method
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.weekly_calendar_date_cell_view, parent, false);
			
			holder = new Holder();
			holder.cellTextView = (TextView) convertView.findViewById(R.id.calendar_tv);
			holder.weekDayTextView = (TextView) convertView.findViewById(R.id.week_day);
			
			holder.impactCircles = new ArrayList<ImageView>();
			holder.impactCircles.add((ImageView) convertView.findViewById(R.id.top_left_impact_circle));
			holder.impactCircles.add((ImageView) convertView.findViewById(R.id.top_mid_impact_circle));
			holder.impactCircles.add((ImageView) convertView.findViewById(R.id.top_right_impact_circle));
			holder.impactCircles.add((ImageView) convertView.findViewById(R.id.bottom_left_impact_circle));
			holder.impactCircles.add((ImageView) convertView.findViewById(R.id.bottom_mid_impact_circle));
			holder.impactCircles.add((ImageView) convertView.findViewById(R.id.bottom_right_impact_circle));
			
			convertView.setTag(holder);

			// Customize cell sizes
			ViewGroup.LayoutParams params = convertView.getLayoutParams();
			// Inflating with the parent but without attaching gives the view layout params, so
			// params is non-null here. The width is set only on creation; recycled cells keep it.
			params.width = mCellWidth;
			convertView.setLayoutParams(params);
			
		} 
		else 
		{
			holder = (Holder) convertView.getTag();
		}
		
		return populateDatesWithImpactLevel(position, convertView, holder);
	}

	private View populateDatesWithImpactLevel(final int position, final View dayViewCell, final Holder holder) {
		// With no first day, nothing is filled in. A recycled cell keeps whatever it last showed.
		if (mFirstDay != null)
		{
			DateTime cellViewDate = mFirstDay.plusDays(position);
			cellViewDate = cellViewDate.truncate(DateTime.Unit.DAY);
			// getWeekDay is 1 for Sunday, so subtracting one indexes mDaysOfWeek.
			String weekDayString = mDaysOfWeek.get(cellViewDate.getWeekDay().intValue() - 1);
			holder.weekDayTextView.setText(weekDayString);
			holder.cellTextView.setText(Integer.toString(cellViewDate.getDay()));
			
			// Copies the day's levels so the sort and removals below leave the lists in
			// mImpactItems unchanged.
			List<Integer> allImpactEvents = new ArrayList<Integer>();
			if (mImpactItems != null)
			{
				List<Integer> impactEvents = mImpactItems.get(cellViewDate);
				if (impactEvents != null) 
				{
					for (Integer impact : impactEvents) 
					{
						allImpactEvents.add(impact);
					}
					
					// After the ascending sort, taking from the end fills the circles highest
					// level first. For example, [1, 3, 2] puts 3 top-left, 2 top-middle, 1
					// top-right, and hides the other three circles. Levels beyond the sixth are
					// not shown.
					Collections.sort(allImpactEvents);
				}
			}
			
			for (ImageView impactImage : holder.impactCircles)
			{
				int viewVisibility = View.INVISIBLE;
				if (!allImpactEvents.isEmpty())
				{
					int impactLevelImageResId = allImpactEvents.remove(allImpactEvents.size() - 1);
					int impactLevelResourceId = ImpactLevels.getDrawableResId(impactLevelImageResId, 0);
					
					// A resource id of 0 means no drawable for that level. The circle stays hidden
					// and that level is used up.
					if (impactLevelResourceId != 0)
					{
						impactImage.setImageResource(impactLevelResourceId);
						viewVisibility = View.VISIBLE;
					}
				}
				
				// Every circle's visibility is set on each bind, so a recycled cell never keeps
				// icons from an earlier date.
				impactImage.setVisibility(viewVisibility);
			}
		}

		return dayViewCell;
	}

	private static class Holder {
		TextView cellTextView;
		TextView weekDayTextView;
		List<ImageView> impactCircles;
	}
}
