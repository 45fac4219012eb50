/*
 * Shows one month as a seven-column grid of EconomicCalendarGridAdapter cells under a title with
 * previous and next buttons, and reports day taps and month changes to a CaldroidListener. Month
 * and year start at the current month, can be replaced by the "month" and "year" arguments read in
 * onCreateView, and change through showMonth, which refreshes the adapters before it notifies the
 * listener. The selection is a list that caldroidData holds under "selectedDates", so
 * setSelectedDates and clearSelectedDates change what the adapters draw at the next refreshView.
 */
package com.solnofen.fxtrade;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The economic calendar's month grid: one month of EconomicCalendarGridAdapter cells with previous and
 * next buttons. Months are 1-based, as in the "month" argument.
 */
public class ECalendarFragment extends Fragment {

    public interface OnViewCreatedListener {
        void onViewCreated(View v);
    }

    private static final String SELECTED_DATES = "selectedDates";

    private int month;
    private int year;
    private final ArrayList<DateTime> selectedDates = new ArrayList<>();
    private final HashMap<String, Object> caldroidData = new HashMap<>();
    private final HashMap<String, Object> extraData = new HashMap<>();
    private final ArrayList<CaldroidGridAdapter> datePagerAdapters = new ArrayList<>();
    private CaldroidListener caldroidListener;
    private OnViewCreatedListener onViewCreatedListener;
    private TextView monthTitle;

    public ECalendarFragment() {
        Calendar now = Calendar.getInstance();
        month = now.get(Calendar.MONTH) + 1;
        year = now.get(Calendar.YEAR);
        // The map holds the list itself, so later changes to selectedDates reach the adapters
        // through caldroidData without putting it again.
        caldroidData.put(SELECTED_DATES, selectedDates);
    }

    public void setCaldroidListener(CaldroidListener listener) {
        caldroidListener = listener;
    }

    public void setOnViewCreatedListener(OnViewCreatedListener listener) {
        onViewCreatedListener = listener;
    }

    public ArrayList<CaldroidGridAdapter> getDatePagerAdapters() {
        return datePagerAdapters;
    }

    public HashMap<String, Object> getCaldroidData() {
        return caldroidData;
    }

    public HashMap<String, Object> getExtraData() {
        return extraData;
    }

    public void clearSelectedDates() {
        selectedDates.clear();
    }

    /**
     * Replaces the selection with every day from fromDate to toDate, both ends included; when
     * fromDate is after toDate the loop never runs and the selection is left empty. Nothing
     * redraws until refreshView.
     */
    public void setSelectedDates(Date fromDate, Date toDate) {
        selectedDates.clear();
        DateTime day = CalendarHelper.convertDateToDateTime(fromDate);
        DateTime last = CalendarHelper.convertDateToDateTime(toDate);
        while (day.lteq(last)) {
            selectedDates.add(day);
            day = day.plusDays(1);
        }
    }

    /** Shows the month of the date; a change of month is reported to the listener. */
    public void moveToDate(Date date) {
        DateTime dateTime = CalendarHelper.convertDateToDateTime(date);
        // Only a different month or year moves the view, so a date in the month already shown
        // neither refreshes nor calls onChangeMonth.
        if (dateTime.getMonth() != month || dateTime.getYear() != year) {
            showMonth(dateTime.getMonth(), dateTime.getYear());
        }
    }

    /**
     * Each adapter gets the shared data again and is pointed at day 1 of the current month before
     * it redraws; the title follows.
     */
    public void refreshView() {
        for (CaldroidGridAdapter adapter : datePagerAdapters) {
            adapter.setCaldroidData(caldroidData);
            adapter.setAdapterDateTime(DateTime.forDateOnly(year, month, 1));
            adapter.notifyDataSetChanged();
        }
        updateTitle();
    }

    /**
     * Month and year go into a bundle of their own under key, so several calendars can share one
     * outState.
     */
    public void saveStatesToKey(Bundle outState, String key) {
        Bundle state = new Bundle();
        state.putInt("month", month);
        state.putInt("year", year);
        outState.putBundle(key, state);
    }

    public void restoreStatesFromKey(Bundle savedInstanceState, String key) {
        Bundle state = savedInstanceState == null ? null : savedInstanceState.getBundle(key);
        if (state != null) {
            // The saved bundle becomes the arguments, which onCreateView reads back as "month" and
            // "year" when it builds the view.
            setArguments(state);
        }
    }

    /**
     * The month is stored and drawn before onChangeMonth, so a listener that reads the adapters
     * already sees the new month.
     */
    private void showMonth(int newMonth, int newYear) {
        month = newMonth;
        year = newYear;
        refreshView();
        if (caldroidListener != null) {
            caldroidListener.onChangeMonth(month, year);
        }
    }

    private void updateTitle() {
        if (monthTitle != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            // Calendar counts months from 0, hence month - 1; clear() first drops the current time
            // so only year, month and day 1 are set.
            calendar.set(year, month - 1, 1);
            monthTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTime()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Arguments win over the fields; a missing key keeps the value already held, which
            // starts as the current month.
            month = args.getInt("month", month);
            year = args.getInt("year", year);
        }
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(requireContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button prev = new Button(requireContext());
        prev.setText("<");
        monthTitle = new TextView(requireContext());
        monthTitle.setGravity(Gravity.CENTER);
        Button next = new Button(requireContext());
        next.setText(">");
        header.addView(prev);
        header.addView(monthTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next);
        root.addView(header);

        GridView grid = new GridView(requireContext());
        grid.setId(R.id.months_infinite_pager);
        grid.setNumColumns(7);
        EconomicCalendarGridAdapter adapter = new EconomicCalendarGridAdapter(requireContext(), month, year,
                caldroidData, extraData);
        // Each new view gets a new adapter; clearing first keeps the list to this one, so
        // refreshView and taps never use an adapter of an older view.
        datePagerAdapters.clear();
        datePagerAdapters.add(adapter);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (caldroidListener != null) {
                    // The tapped position indexes the adapter's list of days, so the date passed
                    // on is the day of the cell that was tapped.
                    DateTime day = datePagerAdapters.get(0).getDatetimeList().get(position);
                    caldroidListener.onSelectDate(CalendarHelper.convertDateTimeToDate(day), view);
                }
            }
        });
        root.addView(grid);

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The day before the first of the month lies in the previous month, across a year
                // too: month 1 of year Y gives month 12 of Y - 1.
                DateTime first = DateTime.forDateOnly(year, month, 1).minusDays(1);
                showMonth(first.getMonth(), first.getYear());
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The day after the month's last day is the first of the next month: month 12 of
                // year Y gives month 1 of Y + 1.
                DateTime first = DateTime.forDateOnly(year, month, 1).getEndOfMonth().plusDays(1);
                showMonth(first.getMonth(), first.getYear());
            }
        });
        updateTitle();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (onViewCreatedListener != null) {
            onViewCreatedListener.onViewCreated(view);
        }
        if (caldroidListener != null) {
            caldroidListener.onCaldroidViewCreated();
        }
    }
}
