/*
 * Shows economic calendar events as one scrolling list of day separators and event rows, kept in
 * step with a month calendar (ECalendarFragment) and a horizontal week strip. The first load asks
 * for the next month, then chains a request for the past three months, and merges both into one
 * sorted batch. Scrolling toward older rows calls fetchEventsIfNeeded, which asks for the next
 * older period under mFetchLock. refreshRowAdapterData places each new batch in front of the
 * existing rows and shifts every stored separator position by the number of rows added. mBlock is
 * held around programmatic calendar moves so the month-change callback does not scroll the list
 * back, and a currency filter based on the favourite instruments is stored in shared preferences.
 */
package com.solnofen.fxtrade;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solnofen.fxtrade.lib.BackPressHandler;
import com.solnofen.fxtrade.lib.BackPressedListFragment;
import com.solnofen.fxtrade.lib.graphs.handlers.SymbolsHandler;
import unnamed.ActivityStateChecker;
import unnamed.TradeFacade;
import com.solnofen.fxtrade.proprietary.CalendarItem;
import com.solnofen.fxtrade.sdk.DefaultCompletionHandler;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.logging.Log;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CaldroidListener;

import hirondelle.date4j.DateTime;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

public class EconomicCalendarFragment extends BackPressedListFragment implements BackPressHandler {

    /**
     * Each CalendarPeriod takes its value from this array by index; that value goes to
     * fetchCalendar and also serves as the key in sTimeArray, so the values used by the constants
     * must stay distinct.
     */
    private static final int[] INTERVALS = {-2592000, 2592000, 7776000, 15552000, 31104000};

    /**
     * Reverse lookup from a saved period value back to its constant, used by
     * CalendarPeriod.getState when LIST_STATE is read back from a restored bundle.
     */
    private static SparseArray<CalendarPeriod> sTimeArray = new SparseArray<>();

    static {
        // SparseArray accepts negative int keys, so FutureMonth's negative value is looked up like
        // the others.
        sTimeArray.put(CalendarPeriod.FutureMonth.getPeriodVal(),CalendarPeriod.FutureMonth);
        sTimeArray.put(CalendarPeriod.ThreeMonthsPast.getPeriodVal(),CalendarPeriod.ThreeMonthsPast);
        sTimeArray.put(CalendarPeriod.SixMonthsPast.getPeriodVal(),CalendarPeriod.SixMonthsPast);
        sTimeArray.put(CalendarPeriod.OneYearPast.getPeriodVal(),CalendarPeriod.OneYearPast);
    }


    private static final String LOG_TAG = "EconomicCalendar";
    /**
     * Bundle key under which ECalendarFragment saves and restores its own state, inside this
     * fragment's bundle.
     */
    private static final String CALENDAR_SAVED_STATE = "CALENDAR_SAVED_STATE";
    /**
     * Key in the calendar's extra data for the map from local day to the list of impact values of
     * that day's events; the grid adapters read it to draw impact dots.
     */
    public static final String EVENTS = "Events";
    /**
     * Written as true on every visible save; onChangeMonth skips the first month change after such
     * a restore and then removes the key so later changes are handled.
     */
    private static final String IS_CONFIGURATION_CHANGE = "IS_CONFIGURATION_CHANGE";
    private static final String LIST_KEY = "LIST";
    private static final String CALENDAR_EVENTS = "CalendarEvents";
    private static final String FUTURE_EVENTS = "FutureEvents";
    private static final String LIST_STATE = "ListState";
    private static final String FILTER_KEY = "Filter";
    private static final String PREFERENCE_KEY = "Economic";
    /**
     * Filter indexes match the order of the two options in the filter dialog and are stored as is
     * under FILTER_KEY.
     */
    private static final int SHOW_ALL_SELECTION = 0;
    private static final int SHOW_FAVORITE_SELECTION = 1;
    private static final int SMOOTH_SCROLL_DURATION = 250;
    /**
     * Separator rows hold dates in this pattern, and the same formatter parses them back, so
     * formatting and parsing must keep one pattern for those strings to round-trip.
     */
    private static final DateFormat mFormatter = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.US);
    /**
     * Divides the deck width into seven equal week-strip cells.
     */
    private static final int WEEKDAYS = 7;
    /**
     * Maps a month (zero-based, as Calendar.MONTH) to the list position of its earliest separator
     * row; onChangeMonth uses it to jump the list to a month.
     */
    private HashMap<MonthYearKey, Integer> mFirstDateSeparatorOfMonths = new HashMap<>();
    /**
     * Rows handed to the row adapter in onCreate: a mix of DateSeparator and CalendarItem objects
     * in display order, where every day's events come right after that day's separator.
     */
    private ArrayList<Object> mCalendarRowData = new ArrayList<>();
    /**
     * Every item received so far, before any filter; new batches are prepended by
     * setCalendarItems, and this list is saved in onSaveInstanceState.
     */
    private ArrayList<CalendarItem> mCalendarItems = new ArrayList<>();
    /**
     * Holds the next-month batch so that mPastHandler can merge it with the past items into one
     * sorted list.
     */
    private ArrayList<CalendarItem> mUnfilteredFutureRowData = new ArrayList<>();
    /**
     * Oldest period loaded so far; advanced one step by fetchMoreEvents and saved as its int
     * value.
     */
    private CalendarPeriod mDataState = CalendarPeriod.FutureMonth;
    private ECalendarFragment mCalendarFragment;
    /**
     * Row object currently at the top of the list, set by the scroll listeners; used to pick dates
     * for the calendar and to find the old top index in refreshRowAdapterData.
     */
    private Object mTopView;
    private AlertDialog mFilterDialog;
    private int mSelectedFilter = SHOW_ALL_SELECTION;
    /**
     * Maps each day that has a separator to that separator's list position; after a filter toggle
     * its iteration order comes from a HashMap, so it is not ordered by date.
     */
    private LinkedHashMap<DayMonthYearKey, Integer> mDateSeparatorToListPositionMap =
            new LinkedHashMap<DayMonthYearKey, Integer>();
    /**
     * Day of the first separator in the newest batch; a batch with no new rows, or a filter
     * toggle, keeps the previous value.
     */
    private DayMonthYearKey mFirstDateHeader;
    /**
     * Raised while code moves the calendar or the list itself, so that onChangeMonth and the idle
     * handler of the monthly listener ignore the movement this causes.
     */
    private AtomicBoolean mBlock = new AtomicBoolean(false);
    /**
     * Target list position set by scrollListView; the monthly onScroll clears mBlock once the
     * first visible row reaches it.
     */
    private int mDestination;
    /**
     * Records whether the week strip or the list is being dragged: BOTH when idle, SCROLLLIST
     * while the strip is dragged, WEEKLIST while the list is dragged. Only SCROLLLIST lets strip
     * scrolling move the list.
     */
    private Blocking mBlocking = Blocking.BOTH;
    private MainApplication mTradeApplication;
    private String mBaseFragmentTag;
    private SwipePanelRelativeLayout mDeck;
    private View mCalendarFrame;
    private HorizontalListView mWeekView;
    private TextView mWeekViewMonth;
    private WeeklyAdapter mWeeklyAdapter;
    CalendarOverlay mCalendarOverlay;
    /**
     * formatDateRange appends to this builder through monthYearFormatter, so the builder must be
     * emptied before each call or the month texts would pile up.
     */
    private final StringBuilder monthYearStringBuilder = new StringBuilder(50);
    private Formatter monthYearFormatter = new Formatter(monthYearStringBuilder, Locale.getDefault());
    /**
     * Formats month and year without a day of month, for the week strip's month label.
     */
    private static final int MONTH_YEAR_FLAG = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY
            | DateUtils.FORMAT_SHOW_YEAR;

    /**
     * Merges the three past months with the stored future batch, so one sorted list holding both
     * reaches acceptCalendarItems; rows already in the list are skipped there as duplicates. On
     * failure only the future rows stay shown.
     */
    private FxClient.CompletionHandler<List<CalendarItem>> mPastHandler = new FxClient.CompletionHandler<List<CalendarItem>>(){
        @Override
        public void onSuccess(List<CalendarItem> calendarItems) {
            List<CalendarItem> allItems = new ArrayList<>();
            allItems.addAll(mUnfilteredFutureRowData);
            allItems.addAll(calendarItems);
            acceptCalendarItems(allItems);
        }

        @Override
        public void onError(Exception e) {
            Log.e(LOG_TAG, "Request for economic calendar data for last 3 months failed", e);
        }
    };

    /**
     * Stores the next-month batch, shows it and then requests the past three months. A failure
     * still moves on to the past request, with an empty future batch, so the past rows load in
     * either case.
     */
    private FxClient.CompletionHandler<List<CalendarItem>> mFutureHandler = new FxClient.CompletionHandler<List<CalendarItem>>(){
        @Override
        public void onSuccess(List<CalendarItem> calendarItems) {
            mUnfilteredFutureRowData.clear();
            mUnfilteredFutureRowData.addAll(calendarItems);
            List<CalendarItem> allItems = new ArrayList<>();
            allItems.addAll(calendarItems);
            acceptCalendarItems(allItems);
            requestPastData();
        }

        @Override
        public void onError(Exception e) {
            Log.e(LOG_TAG, "Request for economic calendar data for the next month failed", e);
            mUnfilteredFutureRowData.clear();
            requestPastData();
        }

        private void requestPastData() {
            getCalendarItems(CalendarPeriod.ThreeMonthsPast, mPastHandler);
        }
    };

    /**
     * Does nothing once the activity is released. Sorts the batch in place by ascending timestamp,
     * comparing values instead of subtracting them so long timestamps cannot overflow. On the UI
     * thread it then rebuilds rows and selects today's separator, or position 0 when today has no
     * events. The list must be an ArrayList, because refreshRowAdapterData casts it.
     */
    private void acceptCalendarItems(final List<CalendarItem> allItems) {
        if (!ActivityStateChecker.isReleased(getActivity())) {
            Collections.sort(allItems, new Comparator<CalendarItem>() {
                public int compare(CalendarItem object1, CalendarItem object2) {
                    return object1.getTimestamp() == object2.getTimestamp() ? 0 : (object1.getTimestamp() > object2.getTimestamp() ? 1 : -1);
                }
            });
            // The first load asks for the next month and then the three months past, so either
            // accepted batch leaves the loaded range at ThreeMonthsPast, whichever of them succeeds.
            mDataState = CalendarPeriod.ThreeMonthsPast;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    refreshRowAdapterData(allItems, DataRetrievalType.LoadEvents);
                    DayMonthYearKey dateSeparator = new DayMonthYearKey(Calendar.getInstance());
                    int position = 0;
                    if (mDateSeparatorToListPositionMap != null && mDateSeparatorToListPositionMap.containsKey(dateSeparator)) {
                        position = mDateSeparatorToListPositionMap.get(dateSeparator);
                    }
                    getListView().setSelection(position);
                }
            });
        }
    }

    @Override
    public void setActive(boolean shouldBeActive) {
    }

    /**
     * Aligns the strip with the top row first, then swaps the month calendar for the strip and
     * puts the weekly scroll listeners on both the strip and the list.
     */
    public void showWeekView() {
        updateWeekListView();
        mCalendarFrame.setVisibility(View.GONE);
        mWeekView.setVisibility(View.VISIBLE);
        mWeekViewMonth.setVisibility(View.VISIBLE);
        setupWeeklyScrollListeners(mWeekView, getListView());
    }

    /**
     * The strip has one cell per day, counted from the adapter's first day, so the day difference
     * is the strip position. For example, a first day on the 1st and a top row on the 10th give 9.
     * A top row of neither type gives a difference of 0.
     */
    private void updateWeekListView() {
        Object topView = mTopView;

        DateTime dateTime = mWeeklyAdapter.getFirstDay();
        DateTime topDateTime = dateTime;
        if (topView instanceof DateSeparator) {
            topDateTime = new DateTime(((DateSeparator)topView).getDate());
        } else if (topView instanceof CalendarItem) {
            topDateTime = DateTime.forInstant(((CalendarItem)topView).getTimestamp(), TimeZone.getDefault());
        }

        int difference = dateTime.numDaysFrom(topDateTime);
        mWeekView.setSelection(difference);

        updateWeekViewMonthText(topDateTime);
    }

    /**
     * Reinstalls the monthly list listener, which also removes the strip's listener, and
     * highlights the top row's date in the calendar when the list has such a row.
     */
    public void showMonthView() {
        mCalendarFrame.setVisibility(View.VISIBLE);
        mWeekView.setVisibility(View.GONE);
        mWeekViewMonth.setVisibility(View.GONE);
        setupMonthlyScrollListeners(getListView());

        int topItemId = getListView().getFirstVisiblePosition();
        if(mCalendarRowData.size() > topItemId) {
            Object topView = mCalendarRowData.get(topItemId);
            updateHighlightedMonthDate(topView);
        }
    }

    /**
     * Uses now by default, and keeps now if a separator date fails to parse. The calendar is moved
     * with mBlock raised so the resulting month change does not scroll the list. The single day is
     * then selected and the calendar redrawn; refreshCalendar moves it again to mTopView's date.
     */
    private void updateHighlightedMonthDate(Object topView) {
        Date date = Calendar.getInstance().getTime();
        if (topView instanceof DateSeparator) {
            try {
                date = mFormatter.parse(((DateSeparator) topView).getDate());
            } catch (ParseException exception) {
                Log.e(LOG_TAG, "Error parsing date from DateSeparatorObject.date string", exception);
            }
        } else if (topView instanceof CalendarItem) {
            date = new Date(((CalendarItem)topView).getTimestamp());
        }

        mCalendarFragment.clearSelectedDates();
        mBlock.set(true);
        mCalendarFragment.moveToDate(date);
        mBlock.set(false);
        mCalendarFragment.setSelectedDates(date, date);
        refreshCalendar();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Takes the application from its static instance; onSaveInstanceState and getCalendarItems
        // both need it.
        mTradeApplication = MainApplication.instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built over mCalendarRowData, so rows are changed by changing that list.
        EconomicCalendarRowAdapter calendarRowAdapter = new EconomicCalendarRowAdapter(getActivity(),
                R.layout.economic_calendar_row, R.layout.economic_calendar_row_date_header, mCalendarRowData);

        // Cell width is the deck width over seven, cut to an int; for example 350 px gives 50 px
        // cells.
        int cellSize = (int)(getResources().getDimension(R.dimen.deck_width) / WEEKDAYS);
        mWeeklyAdapter = new WeeklyAdapter(getActivity(), cellSize);

        setListAdapter(calendarRowAdapter);

        // Only a fresh start fetches; a restored fragment rebuilds its rows from the bundle in
        // unpackBundle.
        if(savedInstanceState==null) {
            getCalendarItems(CalendarPeriod.FutureMonth, mFutureHandler);
        }
    }

    /**
     * Batch that has been fetched but not yet shown, held while the list is scrolling; not null
     * means a batch is waiting and mFetchLock is still held.
     */
    List<CalendarItem> mFetchedCalendarItems = null;
    
    /**
     * Moves mDataState one period older and asks for it. A success is shown at once if the list is
     * idle; otherwise it waits in mFetchedCalendarItems until a scroll listener sees the idle
     * state. mFetchLock is released when the batch is shown or when the request fails.
     */
    private void fetchMoreEvents() {
        mDataState = CalendarPeriod.next(mDataState);
        getCalendarItems(mDataState, new DefaultCompletionHandler<List<CalendarItem>>() {
            @Override
            public void onSuccess(List<CalendarItem> calendarItems) {
                mFetchedCalendarItems = calendarItems;
                if(mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    updateListViewWithFetchedItems(mFetchedCalendarItems);
                }
            }

            @Override
            public void onError(Exception e) {
                mFetchLock.set(false);
            }
        });
    }

    private void fetchEventsIfNeeded() {
        // The first check-and-set lets only one fetch run at a time: a lock already held belongs
        // to a running fetch and is left to it. Fetching stops once the oldest period has been
        // loaded. Every other path that starts no fetch falls through to the release at the end.
        // A started fetch releases the lock when its items are put into the list or its request
        // fails.
        if(mFetchLock.getAndSet(true)) {
            return;
        }
        // No period is older than OneYearPast, so nothing more is fetched once it is reached.
        if(mDataState != CalendarPeriod.OneYearPast) {
            Date date = null;
            if (mTopView instanceof DateSeparator) {
                try {
                    date = mFormatter.parse(((DateSeparator) mTopView).getDate());
                } catch (ParseException exception) {
                    Log.e(LOG_TAG, "Error parsing date from DateSeparatorObject.date string", exception);
                }
            } else if (mTopView instanceof CalendarItem) {
                date = new Date(((CalendarItem)mTopView).getTimestamp());
            }

            // A top row of neither type, or an unparseable separator date, leaves date null, so no
            // fetch starts.
            if(date != null) {
                // lastEventMonth is the first day of the month before the top row's month.
                // lastDataMonth is now, minus three or six months for the matching loaded period.
                // Example: with ThreeMonthsPast loaded and now mid-June, lastDataMonth is
                // mid-March; a top row in April gives the 1st of March, which is earlier, so
                // SixMonthsPast is fetched, while a top row in May gives the 1st of April and no
                // fetch.
                Calendar lastEventMonth = Calendar.getInstance();
                lastEventMonth.setTime(date);
                lastEventMonth.set(Calendar.DAY_OF_MONTH, 1);
                lastEventMonth.add(Calendar.MONTH, -1);
                Calendar lastDataMonth = Calendar.getInstance();

                switch (mDataState) {
                    case ThreeMonthsPast:
                        lastDataMonth.add(Calendar.MONTH, -3);
                        break;
                    case SixMonthsPast:
                        lastDataMonth.add(Calendar.MONTH, -6);
                        break;
                }

                // fetchMoreEvents now owns the lock, so this path returns without releasing it.
                if (lastDataMonth.compareTo(lastEventMonth) > 0) {
                    fetchMoreEvents();
                    return;
                }
            }
        }

        mFetchLock.set(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unpackBundle(savedInstanceState == null ? getArguments() : savedInstanceState);
        // Setting a list scroll listener reports a scroll right away; holding the lock meanwhile
        // makes any fetchEventsIfNeeded call from that callback return early without fetching.
        mFetchLock.set(true);
        setupMonthlyScrollListeners(getListView());
        mFetchLock.set(false);
    }

    /**
     * Runs after onCreateView, so mCalendarFragment already exists. Restores only when the
     * list-state parcelable is present, which onSaveInstanceState writes only while the view is
     * visible. Rows are rebuilt with RestoreEvents so the restored items are not merged into
     * mCalendarItems again, and impact dots are redrawn once the calendar's view exists.
     */
    private void unpackBundle(Bundle args) {
        Parcelable parcelable = null;
        if(args != null){
            parcelable = args.getParcelable(LIST_KEY);
        }

        if (parcelable != null) {
            getListView().onRestoreInstanceState(parcelable);
            mCalendarItems = args.getParcelableArrayList(CALENDAR_EVENTS);
            mUnfilteredFutureRowData = args.getParcelableArrayList(FUTURE_EVENTS);
            // An unknown saved value falls back to FutureMonth in getState.
            mDataState = CalendarPeriod.getState(args.getInt(LIST_STATE));
            refreshRowAdapterData(mCalendarItems, DataRetrievalType.RestoreEvents);
            mCalendarFragment.setOnViewCreatedListener(new ECalendarFragment.OnViewCreatedListener() {
                public void onViewCreated(View v) {
                    notifyImpactDotsChanged();
                }
            });
            // Read only here; onSaveInstanceState uses it to pick the fragment cache.
            mBaseFragmentTag = args.getString("BaseFragmentTag");
        }
    }

    /**
     * Periods run from the next month back to one year; each holds the value sent to fetchCalendar
     * for that range.
     */
    public enum CalendarPeriod {

        FutureMonth(EconomicCalendarFragment.INTERVALS[0]),
        ThreeMonthsPast(EconomicCalendarFragment.INTERVALS[2]),
        SixMonthsPast(EconomicCalendarFragment.INTERVALS[3]),
        OneYearPast(EconomicCalendarFragment.INTERVALS[4]);

        private int seconds;

        CalendarPeriod(int intervalVal) {
            seconds = intervalVal;
        }
        public int getPeriodVal() {
            return seconds;
        }

        /**
         * Steps one period older: FutureMonth, ThreeMonthsPast, SixMonthsPast, OneYearPast.
         * OneYearPast has no case and is returned unchanged.
         */
        public static CalendarPeriod next(CalendarPeriod currentState) {

            switch(currentState){
                case FutureMonth:
                    currentState = ThreeMonthsPast;
                    break;
                case ThreeMonthsPast:
                    currentState = SixMonthsPast;
                    break;
                case SixMonthsPast:
                    currentState = OneYearPast;
                    break;
            }

            return currentState;
        }

        public static CalendarPeriod getState(int seconds) {
            return sTimeArray.get(seconds, FutureMonth);
        }
    }

    /**
     * Tells refreshRowAdapterData how to treat a batch. RestoreEvents skips the merge into
     * mCalendarItems, FutureEvents also appends new rows to the future batch, ToggleFilter
     * rebuilds every row and its maps from scratch, and LoadEvents only merges and prepends.
     */
    public enum DataRetrievalType {
        FutureEvents,
        RestoreEvents,
        LoadEvents,
        ToggleFilter
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setDivider(getResources().getDrawable(R.color.leftpanel_accountinfo_line_color));
        getListView().setDividerHeight((int) getResources().getDimension(R.dimen.divider_line_height));
        getListView().setFooterDividersEnabled(false);
        // When the activity has this swipe layout, its swipe response is turned off while the
        // calendar is shown.
        mDeck = getActivity().findViewById(R.id.relative_layout_top);
        if (mDeck != null) {
            mDeck.setShouldRespondToSwipe(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Lets the screen rotate freely while this fragment is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        View v = inflater.inflate(R.layout.economic_calendar_content, container, false);

        // This view is supposed to act like an overlay
        mCalendarOverlay = v.findViewById(R.id.calendar_overlay);
        DateTime today = DateTime.today(TimeZone.getDefault());
        // The overlay starts on today's date; moveToDate later keeps it on the top row's date.
        mCalendarOverlay.setSelectedDate(today);

        View backView = v.findViewById(R.id.back);

        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressedFragment();
                }
            });
        }

        // A new calendar fragment is created for each view, and the replace below puts it in the
        // calendar container.
        mCalendarFragment = new ECalendarFragment();

        // The stored filter choice is read before the dialog is built, so the dialog opens with
        // that option checked.
        mSelectedFilter = getActivity()
                .getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE)
                .getInt(FILTER_KEY, SHOW_ALL_SELECTION);

        if (savedInstanceState != null) {
            mCalendarFragment.restoreStatesFromKey(savedInstanceState,
                    CALENDAR_SAVED_STATE);
        } else {
            // Setup arguments
            Calendar cal = Calendar.getInstance();
            Bundle args = new Bundle();
            // Calendar.MONTH counts from zero, while the calendar's "month" argument here is
            // one-based, hence the +1.
            args.putInt("month", cal.get(Calendar.MONTH) + 1);
            args.putInt("year", cal.get(Calendar.YEAR));
            mCalendarFragment.setArguments(args);
        }

        CaldroidListener calendarListener = new CaldroidListener() {
            // Jumps the list to the tapped day's separator, or keeps the current top row when that
            // day has no events, then syncs the calendar to the top row.
            public void onSelectDate(Date date, View view) {
                DayMonthYearKey dateSeparator = new DayMonthYearKey(date);
                int selectDatePosition;
                if (mDateSeparatorToListPositionMap.containsKey(dateSeparator)) {
                    selectDatePosition = mDateSeparatorToListPositionMap
                            .get(dateSeparator);
                } else {
                    selectDatePosition = getListView().getFirstVisiblePosition();
                }
                getListView().setSelection(selectDatePosition);
                moveDate();
            }

            @Override
            public void onChangeMonth(int month, int year) {
                // After a restore that saved this flag, the first month change comes from the
                // calendar rebuilding its state, so it is skipped and the flag is removed; later
                // month changes are handled.
                if (savedInstanceState == null
                        || !savedInstanceState
                        .containsKey(IS_CONFIGURATION_CHANGE)) {
                    if (!mBlock.get()) {
                        // The callback's month is one-based, while the map keys use
                        // Calendar.MONTH, hence month - 1. A month with no separator hides the
                        // overlay instead of scrolling.
                        final MonthYearKey monthYearKey = new MonthYearKey(month - 1, year);
                        Integer position = mFirstDateSeparatorOfMonths.get(monthYearKey);
                        if(position != null) {
                            getListView().setSelection(position);
                            mCalendarOverlay.show();
                        } else {
                            mCalendarOverlay.hide();
                        }

                    }

                } else {
                    savedInstanceState.remove(IS_CONFIGURATION_CHANGE);
                }
            }
        };

        mCalendarFragment.setCaldroidListener(calendarListener);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.calendar, mCalendarFragment).commit();

        // Option order must match SHOW_ALL_SELECTION (0) and SHOW_FAVORITE_SELECTION (1), because
        // the tapped index is stored as the filter.
        CharSequence[] options = { getResources().getString(
                R.string.ecalendar_show_all_filter), getResources().getString(
                R.string.ecalendar_show_favorites_filter)};

        // Picking the current option just closes the dialog. Otherwise the choice is stored, the
        // top row is captured before the rebuild, every item is rebuilt under the new filter, and
        // the list moves back to the captured row's date, or the nearest day that remains.
        DialogInterface.OnClickListener filterListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                if (mSelectedFilter == position) {
                    dialog.dismiss();
                    return;
                }
                mSelectedFilter = position;

                SharedPreferences preferences = getActivity()
                        .getSharedPreferences(PREFERENCE_KEY,
                                Context.MODE_PRIVATE);
                preferences.edit().putInt(FILTER_KEY, position).apply();
                Object topView = !mCalendarRowData.isEmpty() ? mCalendarRowData
                        .get(getListView().getFirstVisiblePosition()) : null;
                refreshRowAdapterData(mCalendarItems,
                        DataRetrievalType.ToggleFilter);
                setListPositionAfterFilterToggled(topView);
                dialog.dismiss();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.economic_filter_events))
                .setSingleChoiceItems(options, mSelectedFilter, filterListener);

        mFilterDialog = builder.create();

        View btnFilterPopup = v.findViewById(R.id.filterButton);
        btnFilterPopup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mFilterDialog.show();
            }
        });

        mCalendarFrame = v.findViewById(R.id.calendar);
        // Whenever the bottom edge changes, the overlay offset is the calendar frame's height
        // minus the month pager's height.
        mCalendarFrame.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom != oldBottom) {
                    View monthFrame = v.findViewById(R.id.months_infinite_pager);
                    float offset = v.getHeight() - monthFrame.getHeight();
                    mCalendarOverlay.setHeightOffset(offset);
                    mCalendarOverlay.invalidate();
                }
            }
        });

        mWeekView = v.findViewById(R.id.week_view);
        mWeekViewMonth = v.findViewById(R.id.week_view_month);

        // The month label starts on today, before the strip has any position.
        updateWeekViewMonthText(DateTime.today(TimeZone.getDefault()));
        mWeekView.setAdapter(mWeeklyAdapter);
        ToggleButton weekViewToggle = v.findViewById(R.id.toggle_week_view);
        weekViewToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showWeekView();
                } else {
                    showMonthView();
                }
            }
        });

        return v;
    }

    /**
     * Syncs the calendar and overlay to the top row's date, or to now when the top row has no
     * usable date.
     */
    private void moveDate() {
        Date date = Calendar.getInstance().getTime();
        if (mTopView instanceof DateSeparator) {
            try {
                date = mFormatter.parse(((DateSeparator) mTopView).getDate());
            } catch (ParseException exception) {
                Log.e(LOG_TAG, "Error parsing date from DateSeparatorObject.date string", exception);
            }
        } else if (mTopView instanceof CalendarItem) {
            date = new Date(((CalendarItem) mTopView).getTimestamp());
        }
        moveToDate(date);
    }

    /**
     * mBlock is raised around the calendar move so onChangeMonth ignores the page change it
     * causes. An exception from the move is logged, and mBlock is still lowered afterwards.
     */
    private void moveToDate(Date date) {
        mCalendarOverlay.setSelectedDate(DateTime.forInstant(date.getTime(), TimeZone.getDefault()));

        if (mCalendarFragment != null) {
            mBlock.set(true);
            try {
                mCalendarFragment.moveToDate(date);
            } catch (Exception e) {
                Log.e("MoveToDate", e.getLocalizedMessage());
            }
            mBlock.set(false);
        }
    }

    /**
     * Shows the waiting batch, clears it and releases mFetchLock, ending the fetch started by
     * fetchEventsIfNeeded.
     */
    private void updateListViewWithFetchedItems(List<CalendarItem> fetchedCalendarItems) {
        refreshRowAdapterData(fetchedCalendarItems, DataRetrievalType.LoadEvents);
        mFetchedCalendarItems = null;
        mFetchLock.set(false);
    }

    /**
     * Every grid adapter of the calendar must be an EconomicCalendarGridAdapter, or the cast
     * throws.
     */
    public void notifyImpactDotsChanged() {
        for (CaldroidGridAdapter adapter : mCalendarFragment.getDatePagerAdapters()) {
            ((EconomicCalendarGridAdapter) adapter).notifyImpactDotsChanged();
        }
    }

    /**
     * Held from the start of a fetch until its batch is shown or its request fails, so only one
     * older period is requested at a time.
     */
    AtomicBoolean mFetchLock = new AtomicBoolean(false);

    /**
     * Only the monthly list listener writes this; fetchMoreEvents reads it to choose between
     * showing a batch now and holding it.
     */
    int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * While the list is idle and no programmatic scroll holds mBlock, a waiting batch is shown.
     * Each change of the first visible row updates mTopView, checks whether an older period is
     * needed and syncs the calendar. The week strip's listener is removed because the strip is
     * hidden in this mode.
     */
    private void setupMonthlyScrollListeners(ListView eventList){
        eventList.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Starts at -1 so the first callback counts as a new top row.
            int mPrevFirstVisibleItem = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                mScrollState = scrollState;
                if(scrollState == SCROLL_STATE_IDLE) {
                    if (!mBlock.get()) {
                        if(mFetchedCalendarItems != null) {
                            updateListViewWithFetchedItems(mFetchedCalendarItems);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                boolean scrolledToNewItem = mPrevFirstVisibleItem != firstVisibleItem;
                if(scrolledToNewItem) {
                    mPrevFirstVisibleItem = firstVisibleItem;
                }


                // The programmatic scroll is over once its target row is at the top, or once the
                // list cannot scroll further because its last row is visible.
                if (mDestination == firstVisibleItem || firstVisibleItem + visibleItemCount == totalItemCount) {
                    mBlock.set(false);
                }

                if (!mCalendarRowData.isEmpty() && mCalendarRowData.size() > firstVisibleItem) {
                    mTopView = mCalendarRowData.get(firstVisibleItem);
                    if(scrolledToNewItem) {
                        fetchEventsIfNeeded();
                        moveDate();
                    }
                }
            }
        });

        mWeekView.setOnScrollListener(null);
    }

    /**
     * Which view currently drives the other during week-view scrolling; see mBlocking.
     */
    private enum Blocking{
        BOTH,
        WEEKLIST,
        SCROLLLIST,
        NEITHER,
    }

    /**
     * Installs three listeners that keep the week strip and the list in step: a tap on the strip,
     * a drag of the strip, and a drag of the list.
     */
    private void setupWeeklyScrollListeners(final HorizontalListView weekView, final ListView listView) {
        // Scroll the list to the tapped week day
        weekView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Cell position plus the adapter's first day gives the tapped day. The search
                // stops at the last held item's time; for example, a tap on a day without events
                // whose next two days also have none, followed by a day with its separator at 42,
                // selects row 42 and shows that day's month.
                weekView.setSelection(position);
                if(!mCalendarItems.isEmpty())
                {
                    DateTime dateTime = mWeeklyAdapter.getFirstDay();
                    dateTime = dateTime.plusDays(position);

                    DateTime lastEventTime = DateTime.forInstant(mCalendarItems.get(mCalendarItems.size() - 1).getTimestamp(), TimeZone.getDefault());

                    // Search forward for the next date with events, else select the end of the list
                    int scrollToPosition = listView.getCount();
                    while(dateTime.lteq(lastEventTime)) {
                        Calendar gcal = Calendar.getInstance();
                        gcal.setTimeInMillis(dateTime.getMilliseconds(TimeZone.getDefault()));
                        DayMonthYearKey dmy = new DayMonthYearKey(gcal);
                        if(mDateSeparatorToListPositionMap.containsKey(dmy)) {
                            scrollToPosition = mDateSeparatorToListPositionMap.get(dmy);
                            break;
                        }

                        dateTime = dateTime.plusDays(1);
                    }

                    listView.setSelection(scrollToPosition);
                    updateWeekViewMonthText(dateTime);
                }
            }
        });

        // Track the list position matching the scrolled week day
        weekView.setOnScrollListener(new HorizontalListView.OnScrollListener() {
            // Position and date picked while dragging the strip, applied when it goes idle,
            // together with the last day passed that had a separator, used as a fallback.
            DateTime mNewDateTime = null;
            DateTime mPrevPassedDateTime = null;
            int mNewListPosition = -1;
            int mPrevPassedListPosition = -1;

            @Override
            public void onScrollStateChanged(HorizontalListView view, int scrollState) {
                // On idle both views go back to BOTH, the waiting list position is applied if one
                // was picked, and an older period is fetched if needed. While dragging, SCROLLLIST
                // lets strip movement pick list positions.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mBlocking = Blocking.BOTH;
                    if(mNewListPosition != -1 && mNewDateTime != null) {
                        listView.setSelection(mNewListPosition);
                        updateWeekViewMonthText(mNewDateTime);
                        mNewListPosition = -1;
                        mNewDateTime = null;
                    }
                    fetchEventsIfNeeded();
                } else {
                    mBlocking = Blocking.SCROLLLIST;
                }
            }

            @Override
            public void onScroll(HorizontalListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The first visible cell's day maps to its separator position when that day has
                // events. A day without events reuses the last passed day's position and date,
                // which are -1 and null until some day with events has been passed, so an idle
                // strip then moves nothing.
                boolean shouldUpdate = mNewListPosition != firstVisibleItem;
                if(shouldUpdate) {
                    mNewListPosition = firstVisibleItem;
                    switch(mBlocking) {
                        case BOTH:
                            break;
                        case SCROLLLIST:
                        case NEITHER:
                            DateTime dateTime = mWeeklyAdapter.getFirstDay();
                            mNewDateTime = dateTime.plusDays(mNewListPosition);

                            Calendar gcal = Calendar.getInstance();
                            gcal.setTimeInMillis(mNewDateTime.getMilliseconds(TimeZone.getDefault()));
                            DayMonthYearKey dmy = new DayMonthYearKey(gcal);
                            if(mDateSeparatorToListPositionMap.containsKey(dmy)) {
                                mNewListPosition = mDateSeparatorToListPositionMap.get(dmy);
                                mPrevPassedListPosition = mNewListPosition;
                                mPrevPassedDateTime = mNewDateTime;
                            } else {
                                mNewListPosition = mPrevPassedListPosition;
                                mNewDateTime = mPrevPassedDateTime;
                            }
                            break;
                    }
                }
            }
        });

        // Sync the week view with the list's top item
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int mFirstVisibleItem = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                 // fetchEventsIfNeeded runs before the waiting batch is shown, so while a batch
                 // waits the lock is still held and no second fetch starts. The strip is then
                 // moved to the top row's day, the month label updated, and both views returned to
                 // BOTH.
                 if(scrollState == SCROLL_STATE_IDLE) {
                     fetchEventsIfNeeded();

                     if(mFetchedCalendarItems != null) {
                         updateListViewWithFetchedItems(mFetchedCalendarItems);
                     }

                     Object topView = mCalendarRowData.get(mFirstVisibleItem);
                     DateTime firstDay = mWeeklyAdapter.getFirstDay();

                     DateTime top = null;
                     if (topView instanceof DateSeparator) {
                         top = new DateTime(((DateSeparator)topView).getDate());
                     } else if (topView instanceof CalendarItem) {
                         top = DateTime.forInstant(((CalendarItem)topView).getTimestamp(), TimeZone.getDefault());
                     }

                     if(top != null) {
                         int numDays = firstDay.numDaysFrom(top);
                         weekView.setSelection(numDays);
                     }

                     updateWeekViewMonthText(top);
                     mBlocking = Blocking.BOTH;
                } else {
                    mBlocking = Blocking.WEEKLIST;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Tracks the top row by the list's own first visible position, starting from -1 so
                // the first callback counts as new; the idle handler above reads it.
                boolean scrolledToNewItem = mFirstVisibleItem != firstVisibleItem;
                if (scrolledToNewItem) {
                    if (!mCalendarRowData.isEmpty())
                    {
                        mTopView = mCalendarRowData.get(firstVisibleItem);
                    }

                    mFirstVisibleItem = firstVisibleItem;
                }
            }
        });
    }

    /**
     * Turns the day into milliseconds in the default zone and formats it as month and year,
     * uppercased, into the label above the strip.
     */
    private void updateWeekViewMonthText(DateTime dateTime) {

        long millis = dateTime.getMilliseconds(TimeZone.getDefault());

        monthYearStringBuilder.setLength(0);
        String monthText = DateUtils.formatDateRange(getActivity(), monthYearFormatter, millis, millis, MONTH_YEAR_FLAG).toString();

        mWeekViewMonth.setText(monthText.toUpperCase());

    }

    /**
     * Pushes the calendar's current data into each month page adapter, redraws them, and then
     * moves the calendar to the top row's date.
     */
    private void refreshCalendar() {
        for (CaldroidGridAdapter adapter : mCalendarFragment.getDatePagerAdapters()) {
            adapter.setCaldroidData(mCalendarFragment.getCaldroidData());
            adapter.notifyDataSetChanged();
        }
        moveDate();
    }

    /**
     * Sets mBlock and mDestination so the monthly onScroll clears the block once the list reaches
     * the target.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private void scrollListView(final int destination, final ListView calendarList) {

        mBlock.set(true);
        mDestination = destination;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            calendarList.smoothScrollToPositionFromTop(destination, 0, SMOOTH_SCROLL_DURATION);
        } else {
            // Scrolling down targets a position further on so that the
            // destination ends up near the top of the visible range
            int first = calendarList.getFirstVisiblePosition();
            int last = calendarList.getLastVisiblePosition();

            if (destination < first) {
                calendarList.smoothScrollToPosition(destination);
            } else {
                // For example, with rows 10 to 19 visible and destination 30, the target is 30 +
                // 19 - 10 - 1 = 38; bringing 38 into view at the bottom leaves 30 near the top.
                calendarList.smoothScrollToPosition(destination + last - first - 1);
            }
        }
    }

    /**
     * Takes the date of the row captured before the rebuild, or today if there was none or its
     * date would not parse. An exact day match gives that separator's position; otherwise the
     * nearest remaining day is chosen, and the calendar moves there. The day is then selected, the
     * list set to the position and the calendar redrawn.
     */
    private void setListPositionAfterFilterToggled(Object top) {
        Date date = null;
        int position = 0;
        DayMonthYearKey dateSeparator = null;
        if (top == null) {
            Calendar today = Calendar.getInstance();
            dateSeparator = new DayMonthYearKey(today);
            date = today.getTime();
        } else {
            if (top instanceof DateSeparator) {
                try {
                    date = mFormatter.parse(((DateSeparator) top).getDate());
                    dateSeparator = new DayMonthYearKey(date);
                } catch (ParseException exception) {
                    Calendar today = Calendar.getInstance();
                    dateSeparator = new DayMonthYearKey(today);
                    date = today.getTime();
                }
            } else {
                date = new Date(((CalendarItem)top).getTimestamp());
                dateSeparator = new DayMonthYearKey(date);
            }
        }

        if (mDateSeparatorToListPositionMap.containsKey(dateSeparator)) {
            position = mDateSeparatorToListPositionMap.get(dateSeparator);
        } else {
            long selectedTime;
            if (!mDateSeparatorToListPositionMap.isEmpty()) {
                Iterator<Map.Entry<DayMonthYearKey, Integer>> iterator = mDateSeparatorToListPositionMap
                        .entrySet().iterator();
                // Starting from Long.MAX_VALUE makes the first difference larger than any real one
                // for positive epoch milliseconds, so the first entry is always taken. Because of
                // the <= test, a tie goes to the entry met later in the map's iteration; for
                // example, with days 3 and 7 left around a removed day 5, whichever of them comes
                // later wins.
                long newDiff = Long.MAX_VALUE;
                selectedTime = newDiff;
                long aTime = date.getTime();
                long oldDiff = Math.abs(selectedTime - aTime);

                while (iterator.hasNext()) {
                    Map.Entry<DayMonthYearKey, Integer> entry = iterator.next();
                    long thisTime = entry.getKey().getTime();
                    newDiff = Math.abs(aTime - thisTime);
                    if (newDiff <= oldDiff) {
                        selectedTime = thisTime;
                        position = entry.getValue();
                        oldDiff = newDiff;
                    }
                }
            } else {
                // With no separators left, the calendar moves to now and the list to position 0.
                selectedTime = Calendar.getInstance().getTimeInMillis();
            }
            date = new Date(selectedTime);
            mCalendarFragment.moveToDate(date);
        }
        if (date == null) {
            date = Calendar.getInstance().getTime();
        }
        mCalendarFragment.setSelectedDates(date, date);
        getListView().setSelection(position);
        refreshCalendar();
    }

    /**
     * Groups impact values by local calendar day. A new list starts whenever the day differs from
     * the previous item's day, so the input must be in time order: a day appearing again after
     * another day would have its earlier list replaced.
     */
    private HashMap<DateTime, List<Integer>> dateBucketCalendarEvents(List<CalendarItem> calendarEvents) {

        HashMap<DateTime, List<Integer>> dateBucket = new HashMap<DateTime, List<Integer>>();

        DateTime prevDate = null;
        for (CalendarItem item : calendarEvents) {
            // check for local timezone before extracting YMD so the right day
            // will be highlighted
            DateTime date = DateTime.forInstant(item.getTimestamp(), TimeZone.getDefault());
            date = date.truncate(DateTime.Unit.DAY);

            if (prevDate == null || !date.isSameDayAs(prevDate)) {
                // Reach new day. Create a new list to store events for that day
                dateBucket.put(date, new ArrayList<Integer>());
                prevDate = date;
            }
            // Append event to the list of the day
            dateBucket.get(date).add(item.getImpact());
        }

        return dateBucket;
    }

    // Need to add additional items to the start of the list
    private void setCalendarItems(ArrayList<CalendarItem> calendarItems) {
        // Skips items that mCalendarItems already contains, by equals, keeps the batch order, and
        // puts the rest at the front. Ascending order holds when the batch is sorted and older
        // than everything already held.
        ArrayList<CalendarItem> itemsToAdd = new ArrayList<>();
        for(CalendarItem item : calendarItems){
            if(!mCalendarItems.contains(item)) {
                itemsToAdd.add(item);
            }
        }
        mCalendarItems.addAll(0, itemsToAdd);
    }


    /**
     * Prepends rows for the batch items that are not yet shown, adding a separator at each new
     * day, then restores the old scroll position. It also updates the position maps, impact dots
     * and week strip. Old rows keep their order after the new ones, and every stored position
     * moves by the number of rows added.
     */
    private void refreshRowAdapterData(List<CalendarItem> calendarItems, DataRetrievalType retrievalType) {
        ListView listView = getListView();

        int priorListPosition = 0;
        int priorListSize = 0;
        int scrollOffset = 0;

        // Records the top row's old index, the old row count and how far, in pixels, the first
        // visible child is scrolled past the top, so the same content can be shown after rows are
        // prepended.
        if (!mCalendarRowData.isEmpty()) {
            priorListPosition = mCalendarRowData.indexOf(mTopView);
            priorListSize = mCalendarRowData.size();

            View view = listView.getChildAt(0);
            // How far the first visible child is scrolled past the top of the list
            scrollOffset = view != null ? -view.getTop() : 0;
        }

        boolean configurationChange = retrievalType.equals(DataRetrievalType.RestoreEvents);
        boolean futureDataEvent = retrievalType.equals(DataRetrievalType.FutureEvents);
        boolean toggleFilterEvent = retrievalType.equals(DataRetrievalType.ToggleFilter);

        if(!configurationChange) {
            // The cast needs an ArrayList; every caller shown passes one.
            setCalendarItems((ArrayList<CalendarItem>)calendarItems);
        }

        if (mSelectedFilter == SHOW_FAVORITE_SELECTION) {
            calendarItems = filterCalendarEventsByFavouriteInstruments(calendarItems);
        }

        // A filter toggle clears every row and both maps, so the whole batch (all of
        // mCalendarItems) becomes new rows under the new filter.
        if (toggleFilterEvent) {
            mCalendarRowData.clear();
            mFirstDateSeparatorOfMonths.clear();
            mDateSeparatorToListPositionMap.clear();
        }

        ArrayList<Object> previousRows = (ArrayList<Object>) mCalendarRowData.clone();
        mCalendarRowData.clear();
        DayMonthYearKey lastDateSeparator = new DayMonthYearKey(Calendar.getInstance());
        final DayMonthYearKey previousFirstDateHeader = mFirstDateHeader;
        mFirstDateHeader = null;
        final HashMap<MonthYearKey, Integer> tempFirstDateSeparatorOfMonths = new HashMap<>();
        final HashMap<DayMonthYearKey, Integer> tempDateSeparatorToListPosition = new HashMap<>();

        int position = 0;

        // position equals the next row's index in mCalendarRowData. For example, two items on day
        // A and one on day B give rows A-separator 0, items 1 and 2, B-separator 3, item 4,
        // leaving position at 5. The first new row always gets a separator because the row list
        // starts empty.
        for (CalendarItem item : calendarItems) {
            if (!previousRows.contains(item)) {
                long timeStamp = item.getTimestamp();

                DayMonthYearKey dateSeparator = new DayMonthYearKey(new Date(timeStamp));

                if (mCalendarRowData.isEmpty() || !lastDateSeparator.equals(dateSeparator)) {
                    DateSeparator dateSeparatorObject = new DateSeparator(dateHeaderFormat(timeStamp));
                    mCalendarRowData.add(dateSeparatorObject);

                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(timeStamp);
                    MonthYearKey monthYearKey = new MonthYearKey(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR));

                    // Positions only grow during this loop, so the first separator of a month is
                    // kept and later ones never replace it.
                    final Integer listPosition = tempFirstDateSeparatorOfMonths.get(monthYearKey);
                    if(listPosition != null) {
                        if(listPosition > position) {
                            tempFirstDateSeparatorOfMonths.put(monthYearKey, position);
                        }
                    } else {
                        tempFirstDateSeparatorOfMonths.put(monthYearKey, position);
                    }

                    lastDateSeparator = dateSeparator;

                    if (mFirstDateHeader == null) {
                        mFirstDateHeader = dateSeparator;
                    }
                    tempDateSeparatorToListPosition.put(dateSeparator, position);
                    position++;
                }
                mCalendarRowData.add(item);
                if(futureDataEvent) {
                    mUnfilteredFutureRowData.add(item);
                }
                position++;
            }
        }

        if (mFirstDateHeader == null || 
            toggleFilterEvent) {
            mFirstDateHeader = previousFirstDateHeader;
        } 

        mCalendarRowData.addAll(previousRows);

        // delta is the number of rows added; on a filter toggle it is the new total minus the old
        // total and can be negative. For example, 40 old rows and 12 new ones give 12, so a day
        // stored at 5 moves to 17.
        int delta = mCalendarRowData.size() - priorListSize;

        for (Iterator<MonthYearKey> iterator =
             mFirstDateSeparatorOfMonths.keySet().iterator(); iterator.hasNext();) {
            MonthYearKey key = iterator.next();
            mFirstDateSeparatorOfMonths.put(key, mFirstDateSeparatorOfMonths.get(key) + delta);
        }

        // putAll runs after the shift, so a day or month found in both the new and the old rows
        // keeps the new batch's position.
        mFirstDateSeparatorOfMonths.putAll(tempFirstDateSeparatorOfMonths);

        for (Iterator<DayMonthYearKey> iterator =
            mDateSeparatorToListPositionMap.keySet().iterator(); iterator.hasNext();) {
            DayMonthYearKey key = iterator.next();
            mDateSeparatorToListPositionMap.put(key, mDateSeparatorToListPositionMap.get(key) + delta);
        }

        mDateSeparatorToListPositionMap.putAll(tempDateSeparatorToListPosition);

        // automatically scroll up by delta lines
        listView.setSelection(priorListPosition +delta);
        listView.scrollBy(0, scrollOffset);
        // Only the filter toggle notifies the adapter here.
        if (toggleFilterEvent) {
            EconomicCalendarRowAdapter rowAdapter = (EconomicCalendarRowAdapter)getListAdapter();
            rowAdapter.notifyDataSetChanged();
        }

        //Update the hash map of impact dots
        HashMap<String, Object> extraData = mCalendarFragment.getExtraData();
        // Dots are rebuilt from every held item, filtered the same way as the rows, and not only
        // from this batch.
        HashMap<DateTime, List<Integer>> dateBucket = dateBucketCalendarEvents(mSelectedFilter == SHOW_FAVORITE_SELECTION
                ? filterCalendarEventsByFavouriteInstruments(mCalendarItems) : mCalendarItems);
        extraData.put(EVENTS, dateBucket);
        notifyImpactDotsChanged();

        //Always refresh the calendar for changes to displayed dots.
        mCalendarFragment.refreshView();

        DateTime firstDay = null;
        DateTime lastDay = null;

        if (mCalendarItems != null && !mCalendarItems.isEmpty()) {
            firstDay = DateTime.forInstant(mCalendarItems.get(0).getTimestamp(), TimeZone.getDefault());
            lastDay = DateTime.forInstant(mCalendarItems.get(mCalendarItems.size() - 1).getTimestamp(), TimeZone.getDefault());
        }

        // mBlocking is forced to BOTH while the strip is updated and repositioned, so the strip's
        // scroll callbacks do not move the list, and it is set back afterwards.
        Blocking block = mBlocking;
        mBlocking = Blocking.BOTH;

        int numWeeksBefore = mWeeklyAdapter.getCount();
        mWeeklyAdapter.update(dateBucket, firstDay, lastDay);
        if(numWeeksBefore != 0) {
            // The strip moves by the growth in its count minus one; for example, a count going
            // from 30 to 42 selects 11. An empty strip before the update is left where it is.
            int numWeeksChanged = mWeeklyAdapter.getCount() - numWeeksBefore - 1;
            mWeekView.setSelection(numWeeksChanged);
        }
        mBlocking = block;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // List state, items, future batch and period are saved only while the view exists and is
        // visible; unpackBundle restores only when that list state is present.
        if (getView() != null && isVisible()) {
            Parcelable listState = getListView().onSaveInstanceState();
            outState.putParcelable(LIST_KEY, listState);
            outState.putParcelableArrayList(CALENDAR_EVENTS, mCalendarItems);
            outState.putParcelableArrayList(FUTURE_EVENTS, mUnfilteredFutureRowData);
            outState.putInt(LIST_STATE, mDataState.getPeriodVal());
            outState.putBoolean(IS_CONFIGURATION_CHANGE, true);

            if(mCalendarFragment != null) {
                mCalendarFragment.saveStatesToKey(outState, CALENDAR_SAVED_STATE);
            }
        }

        // The bundle is always stored in the application's fragment cache, under this fragment's
        // back-stack tag.
        mTradeApplication.getFragmentCache(mBaseFragmentTag).saveState(getBackStackTag(), outState);

        super.onSaveInstanceState(outState);
    }

    /**
     * Passes the period's value to fetchCalendar and forwards the result to the given handler; on
     * failure the handler is called before the error is logged.
     */
    private void getCalendarItems(final CalendarPeriod period,final FxClient.CompletionHandler<List<CalendarItem>> response) {
        mTradeApplication.fetchCalendar(period.getPeriodVal(), new TradeFacade.Callback<List<CalendarItem>>() {
            @Override
            public void onSuccess(List<CalendarItem> calendarItems) {
                response.onSuccess(calendarItems);
            }

            @Override
            public void onError(Exception e) {
                response.onError(e);
                Log.e("EconomicCalFragment", "getCalendarItems", e);
            }
        });
    }

    /**
     * The activity must implement SymbolsHandler. Builds the set of base and quote currencies of
     * the selected instruments and keeps events whose currency is in it; for example, EUR/USD and
     * USD/JPY give EUR, USD and JPY, so a GBP event is dropped. No selected instruments leave
     * nothing.
     */
    private List<CalendarItem> filterCalendarEventsByFavouriteInstruments(List<CalendarItem> calendarEvents) {

        Instrument[] selectedInstr =
                ((SymbolsHandler) getActivity()).getSelectedInstruments();
        List<CalendarItem> filteredCalendarEvents = new ArrayList<CalendarItem>();

        Set<String> currencySet = new HashSet<>();

        for(Instrument instrument : selectedInstr){
            currencySet.add(instrument.getBaseCurrency());
            currencySet.add(instrument.getQuoteCurrency());
        }

        for (CalendarItem calendarEvent : calendarEvents) {
            String currency = calendarEvent.getCurrency();
            if (currencySet.contains(currency)) {
                filteredCalendarEvents.add(calendarEvent);
            }
        }
        return filteredCalendarEvents;
    }

    /**
     * Separator text; mFormatter parses it back, and the week-view code also parses it with
     * DateTime's string constructor, so it must stay in the yyyy-MM-dd pattern.
     */
    private String dateHeaderFormat(long timeStamp) {
        return mFormatter.format(new Date(timeStamp));
    }
}
