/*
 * Drives the economic calendar through the ServerCalls helpers. Each test opens the platform
 * screen against the standIn rule's server, reaches the calendar fragment from the More menu, and
 * polls its list adapter with waitUntil until the loaded rows meet a condition. The week strip's
 * WeeklyAdapter is then checked cell by cell: each event's or header's local day becomes a
 * position counted in days from getFirstDay, and that position's view is built under a throwaway
 * FrameLayout. headerDays and oldestEventDaysAgo read the adapter afresh on each call, so they can
 * sit inside polling loops.
 */
package com.solnofen.fxtrade.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solnofen.fxtrade.DateSeparator;
import com.solnofen.fxtrade.EconomicCalendarFragment;
import com.solnofen.fxtrade.HorizontalListView;
import com.solnofen.fxtrade.ImpactLevels;
import com.solnofen.fxtrade.PhoneImageViewActivity;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.WeeklyAdapter;
import com.solnofen.fxtrade.proprietary.CalendarItem;
import com.solnofen.fxtrade.sdk.ServerCalls;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J10 from the start: signed in, the More tab's economic calendar lists the stand-in's events
 * (through the app's own proprietary client); its week strip, switched on, shows each listed day
 * with one circle per event, the highest impact first; scrolled to its oldest row, the list loads
 * the events older than three months.
 */
@RunWith(RobolectricTestRunner.class)
public class EconomicCalendarWeekTest {

    /**
     * JUnit runs this public rule around each test; its server is what each test passes to
     * platformScreen.
     */
    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();

    /**
     * Compares fill colours rather than drawable objects, so a drawable loaded from resources can
     * match one set on a view; a drawable that is not a GradientDrawable throws
     * ClassCastException.
     */
    private static int colorOf(android.graphics.drawable.Drawable drawable) {
        return ((GradientDrawable) drawable).getColor().getDefaultColor();
    }

    @Test
    public void weekStripShowsTheListedEventsOfEachDayByImpact() throws Exception {
        PhoneImageViewActivity screen = ServerCalls.platformScreen(standIn.server);
        EconomicCalendarFragment calendar = (EconomicCalendarFragment) ServerCalls.moreMenuItem(screen, R.id.economic_calendar);
        ListAdapter rows = calendar.getListAdapter();
        // Rows arrive asynchronously; without this wait the loop below sees no rows and the size
        // check fails.
        ServerCalls.waitUntil(() -> rows.getCount() > 0, 15000);

        View view = calendar.requireView();
        view.findViewById(R.id.toggle_week_view).performClick();
        HorizontalListView weekView = view.findViewById(R.id.week_view);
        assertEquals(View.VISIBLE, weekView.getVisibility());

        // The listed events' impacts, by day.
        Map<DateTime, List<Integer>> byDay = new TreeMap<>();
        // Rows mix CalendarItem events with other kinds, such as date headers, so only
        // CalendarItem rows are counted.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof CalendarItem) {
                CalendarItem event = (CalendarItem) rows.getItem(i);
                // Truncating in the default time zone gives all events of one local day the same
                // key, and the TreeMap keeps days ascending.
                DateTime day = DateTime.forInstant(event.getTimestamp(), TimeZone.getDefault()).truncate(DateTime.Unit.DAY);
                byDay.computeIfAbsent(day, d -> new ArrayList<>()).add(event.getImpact());
            }
        }
        // Two or more days are required so more than one cell is checked; the map's text is the
        // failure message.
        assertTrue(byDay.toString(), byDay.size() > 1);

        WeeklyAdapter week = (WeeklyAdapter) weekView.getAdapter();
        // Truncated so numDaysFrom counts whole days: with the first day on the 3rd and an event
        // on the 7th, the cell index is 4.
        DateTime first = week.getFirstDay().truncate(DateTime.Unit.DAY);
        FrameLayout parent = new FrameLayout(screen);
        for (Map.Entry<DateTime, List<Integer>> day : byDay.entrySet()) {
            View cell = week.getView(first.numDaysFrom(day.getKey()), null, parent);
            assertEquals(String.valueOf(day.getKey().getDay()), ((TextView) cell.findViewById(R.id.calendar_tv)).getText().toString());
            List<Integer> impacts = day.getValue();
            // Sorting descending puts the highest impact first, which the top-left circle must
            // show: for impacts 1, 3, 2 its expected colour is impact 3's.
            Collections.sort(impacts, Collections.reverseOrder());
            ImageView highest = cell.findViewById(R.id.top_left_impact_circle);
            assertEquals(View.VISIBLE, highest.getVisibility());
            assertEquals(colorOf(screen.getDrawable(ImpactLevels.getDrawableResId(impacts.get(0), 0))), colorOf(highest.getDrawable()));
            int shown = 0;
            for (int id : new int[] {R.id.top_left_impact_circle, R.id.top_mid_impact_circle, R.id.top_right_impact_circle,
                    R.id.bottom_left_impact_circle, R.id.bottom_mid_impact_circle, R.id.bottom_right_impact_circle}) {
                shown += cell.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
            }
            // There are six circle slots, so a day with nine events shows six and a day with two
            // shows two.
            assertEquals(Math.min(6, impacts.size()), shown);
        }
    }

    @Test
    public void scrolledToItsOldestRowTheListLoadsOlderEvents() throws Exception {
        PhoneImageViewActivity screen = ServerCalls.platformScreen(standIn.server);
        EconomicCalendarFragment calendar = (EconomicCalendarFragment) ServerCalls.moreMenuItem(screen, R.id.economic_calendar);
        ListAdapter rows = calendar.getListAdapter();
        // The stand-in's events lie up to 120 days back; the first load reaches three months.
        ServerCalls.waitUntil(() -> oldestEventDaysAgo(rows) > 60, 15000);
        assertTrue(oldestEventDaysAgo(rows) < 90);

        ListView list = calendar.getListView();
        // Position 0 is the list's oldest row; selecting it starts the older load, which the wait
        // detects as an event past 90 days.
        list.setSelection(0);
        ServerCalls.waitUntil(() -> oldestEventDaysAgo(rows) > 90, 15000);

        // The older events loaded, every listed day, the coming ones too, keeps its circles in the strip.
        WeeklyAdapter week = (WeeklyAdapter) ((HorizontalListView) calendar.requireView().findViewById(R.id.week_view)).getAdapter();
        DateTime first = week.getFirstDay().truncate(DateTime.Unit.DAY);
        FrameLayout parent = new FrameLayout(screen);
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof CalendarItem) {
                // Kept untruncated so the failure message shows the event's full time; only the
                // cell index uses the truncated day.
                DateTime day = DateTime.forInstant(((CalendarItem) rows.getItem(i)).getTimestamp(), TimeZone.getDefault());
                View cell = week.getView(first.numDaysFrom(day.truncate(DateTime.Unit.DAY)), null, parent);
                assertEquals(day.toString(), View.VISIBLE, cell.findViewById(R.id.top_left_impact_circle).getVisibility());
            }
        }
    }

    @Test
    public void withFavouritesOnlyADayLeftOutTappedInTheStripListsTheNextDayShown() throws Exception {
        PhoneImageViewActivity screen = ServerCalls.platformScreen(standIn.server);
        EconomicCalendarFragment calendar = (EconomicCalendarFragment) ServerCalls.moreMenuItem(screen, R.id.economic_calendar);
        ListAdapter rows = calendar.getListAdapter();
        // Waiting for 60 days of events gives several day headers before the filter narrows them.
        ServerCalls.waitUntil(() -> oldestEventDaysAgo(rows) > 60, 15000);
        TreeSet<String> allDays = headerDays(rows);

        View view = calendar.requireView();
        view.findViewById(R.id.filterButton).performClick();
        // The dialog's item at index 1 is picked, and idling the main looper lets the list rebuild
        // before its headers are read again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        TreeSet<String> favouriteDays = headerDays(rows);
        // The first day left out that has a favourite day after it.
        String left = null;
        // Days iterate in string order; a day qualifies only if it is not in favouriteDays and a
        // later favourite exists. For days d1 to d4 with favourites d1 and d4, d2 qualifies and
        // the list should open at d4.
        for (String day : allDays) {
            if (!favouriteDays.contains(day) && favouriteDays.higher(day) != null) {
                left = day;
                break;
            }
        }
        assertTrue(allDays + " " + favouriteDays, left != null);

        view.findViewById(R.id.toggle_week_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HorizontalListView weekView = view.findViewById(R.id.week_view);
        DateTime first = ((WeeklyAdapter) weekView.getAdapter()).getFirstDay().truncate(DateTime.Unit.DAY);
        ((ViewGroup) weekView.getChildAt(0)).getChildAt(first.numDaysFrom(new DateTime(left))).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The left-out day has no rows, so the top visible row must be the next favourite day's
        // header; an event row there fails the cast.
        Object top = rows.getItem(calendar.getListView().getFirstVisiblePosition());
        assertEquals(favouriteDays.higher(left), ((DateSeparator) top).getDate());
    }

    /**
     * Collects each DateSeparator's date string, sorted and without duplicates.
     */
    private static TreeSet<String> headerDays(ListAdapter rows) {
        TreeSet<String> days = new TreeSet<>();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof DateSeparator) {
                days.add(((DateSeparator) rows.getItem(i)).getDate());
            }
        }
        return days;
    }

    /**
     * Starting from now means an adapter with no events yields 0 days; toDays truncates, so 89.9
     * days counts as 89.
     */
    private static long oldestEventDaysAgo(ListAdapter rows) {
        long oldest = System.currentTimeMillis();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof CalendarItem) {
                oldest = Math.min(oldest, ((CalendarItem) rows.getItem(i)).getTimestamp());
            }
        }
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - oldest);
    }
}
