// Stand-in for Caldroid's month grid adapter: the served one (com.roomorama:caldroid 3.0.1) takes its
// inflater from CaldroidFragment, a fragment of the old Android support library, which is not served, so
// it can't load here (build/aapt.sh leaves it out of the unpacked AAR). The days of the weeks of one month,
// with the selected days taken from the shared caldroid data ("selectedDates"); the served CellView,
// CalendarHelper and cell colours (days of the neighbouring months in grey) are used.
package com.roomorama.caldroid;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;

public class CaldroidGridAdapter extends BaseAdapter {
    protected ArrayList<DateTime> datetimeList;
    protected int month;
    protected int year;
    protected Context context;
    protected ArrayList<DateTime> selectedDates = new ArrayList<>();
    protected DateTime today;
    protected int startDayOfWeek = 1;
    /**
     * Six weeks is fixed here. Caldroid reads sixWeeksInCalendar from the caldroid data, but
     * populateFromCaldroidData in this stub never does.
     */
    protected boolean sixWeeksInCalendar = true;
    protected Resources resources;
    protected int defaultCellBackgroundRes;
    protected ColorStateList defaultTextColorRes;
    protected Map<String, Object> caldroidData;
    protected Map<String, Object> extraData;

    public CaldroidGridAdapter(Context context, int month, int year, Map<String, Object> caldroidData,
            Map<String, Object> extraData) {
        this.context = context;
        this.month = month;
        this.year = year;
        this.caldroidData = caldroidData;
        this.extraData = extraData;
        this.resources = context.getResources();
        this.defaultCellBackgroundRes = 0;
        this.defaultTextColorRes = resources.getColorStateList(com.caldroid.R.color.cell_text_color, context.getTheme());
        populateFromCaldroidData();
    }

    @SuppressWarnings("unchecked")
    private void populateFromCaldroidData() {
        selectedDates = new ArrayList<>();
        // Only selectedDates and startDayOfWeek are read. Caldroid also reads the disabled dates
        // and the minimum and maximum dates, which this stub ignores, so no day is ever shown
        // disabled.
        Object selected = caldroidData == null ? null : caldroidData.get("selectedDates");
        if (selected instanceof ArrayList) {
            selectedDates = (ArrayList<DateTime>) selected;
        }
        Object start = caldroidData == null ? null : caldroidData.get("startDayOfWeek");
        if (start instanceof Integer) {
            startDayOfWeek = (Integer) start;
        }
        datetimeList = CalendarHelper.getFullWeeks(month, year, startDayOfWeek, sixWeeksInCalendar);
    }

    public void setAdapterDateTime(DateTime dateTime) {
        month = dateTime.getMonth();
        year = dateTime.getYear();
        datetimeList = CalendarHelper.getFullWeeks(month, year, startDayOfWeek, sixWeeksInCalendar);
    }

    public ArrayList<DateTime> getDatetimeList() {
        return datetimeList;
    }

    public Map<String, Object> getCaldroidData() {
        return caldroidData;
    }

    public void setCaldroidData(Map<String, Object> caldroidData) {
        this.caldroidData = caldroidData;
        populateFromCaldroidData();
    }

    public Map<String, Object> getExtraData() {
        return extraData;
    }

    public void setExtraData(Map<String, Object> extraData) {
        this.extraData = extraData;
    }

    protected DateTime getToday() {
        if (today == null) {
            today = DateTime.today(TimeZone.getDefault());
        }
        return today;
    }

    /** Marks a selected day with a background, today with bold text. */
    protected void setCustomResources(DateTime dateTime, View backgroundView, TextView textView) {
        // Caldroid marks selected days and today with cell states and takes colours from the
        // background and text colour maps in the caldroid data. This stub instead paints a fixed
        // tint and sets bold text.
        if (selectedDates != null && selectedDates.contains(dateTime)) {
            backgroundView.setBackgroundColor(Color.argb(60, 58, 123, 213));
        }
        textView.setTypeface(null, dateTime.equals(getToday()) ? android.graphics.Typeface.BOLD
                : android.graphics.Typeface.NORMAL);
    }

    protected void customizeTextView(int position, CellView cellView) {
        DateTime dateTime = datetimeList.get(position);
        cellView.resetCustomStates();
        if (dateTime.getMonth() != month) {
            cellView.addCustomState(CellView.STATE_PREV_NEXT_MONTH);
        }
        cellView.setBackgroundResource(defaultCellBackgroundRes);
        cellView.setTextColor(defaultTextColorRes);
        cellView.refreshDrawableState();
        cellView.setText(String.valueOf(dateTime.getDay()));
        setCustomResources(dateTime, cellView, cellView);
    }

    @Override
    public int getCount() {
        return datetimeList.size();
    }

    @Override
    public Object getItem(int position) {
        return datetimeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CellView cell = convertView instanceof CellView ? (CellView) convertView : new CellView(context);
        cell.setGravity(android.view.Gravity.CENTER);
        customizeTextView(position, cell);
        return cell;
    }
}
