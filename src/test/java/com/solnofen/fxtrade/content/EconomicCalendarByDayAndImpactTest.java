/*
 * Checks how three calendar adapters turn event data into views inside one Robolectric activity.
 * For the week and month adapters, days map to lists of impact levels, and each cell holds six
 * circle images. shown reads a circle's fill color, or 0 when it is hidden, and colorOf resolves
 * the expected colors from the impact drawables, so the tests compare colors. The row adapter gets
 * a mixed list of date headers and calendar items. Its test checks the header text, the title with
 * its unit, the color of the actual value, and what a recycled row hides for an item without a
 * unit or impact.
 */
package com.solnofen.fxtrade.content;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnofen.fxtrade.DateSeparator;
import com.solnofen.fxtrade.EconomicCalendarGridAdapter;
import com.solnofen.fxtrade.EconomicCalendarRowAdapter;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.WeeklyAdapter;
import com.solnofen.fxtrade.proprietary.CalendarItem;

import hirondelle.date4j.DateTime;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J10: calendar events grouped by day, shown by impact. */
@RunWith(RobolectricTestRunner.class)
public class EconomicCalendarByDayAndImpactTest {
    /**
     * JUnit 4 builds a new test instance per test method, so each test gets its own fresh
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Index order: top row left to right, then bottom row; shown(cell, i) takes i from 0 to 5.
     */
    private static final int[] CIRCLES = {R.id.top_left_impact_circle, R.id.top_mid_impact_circle,
            R.id.top_right_impact_circle, R.id.bottom_left_impact_circle, R.id.bottom_mid_impact_circle,
            R.id.bottom_right_impact_circle};

    private int shown(View cell, int i) {
        ImageView circle = cell.findViewById(CIRCLES[i]);
        // Any visibility other than VISIBLE (INVISIBLE or GONE) reads as 0, meaning no dot.
        return circle.getVisibility() == View.VISIBLE ? colorOf(circle.getDrawable()) : 0;
    }

    private int colorOf(Drawable drawable) {
        // The circles must be GradientDrawables or this cast throws; the color compared is the
        // default color of the fill's state list.
        return ((GradientDrawable) drawable).getColor().getDefaultColor();
    }

    private int colorOf(int drawableId) {
        return colorOf(activity.getDrawable(drawableId));
    }

    @Test
    public void weekCellsShowTheirDaysEventsHighestImpactFirst() {
        WeeklyAdapter adapter = new WeeklyAdapter(activity, 100);
        DateTime first = new DateTime(2024, 1, 1, 0, 0, 0, 0); // a Monday
        HashMap<DateTime, List<Integer>> events = new HashMap<>();
        // An unknown impact level (7) takes a circle but draws none.
        events.put(DateTime.forDateOnly(2024, 1, 3), new ArrayList<>(Arrays.asList(1, 3, 2, 7)));
        // The range runs from Monday the 1st to Sunday the 7th, so position 0 is the 1st.
        adapter.update(events, first, new DateTime(2024, 1, 7, 0, 0, 0, 0));
        FrameLayout parent = new FrameLayout(activity);

        // Position 2 is Wednesday the 3rd. The levels [1,3,2,7] are placed highest first: 7 takes
        // circle 0 but draws nothing, 3 gives high in circle 1, 2 gives medium in circle 2, 1
        // gives low in circle 3, and circle 4 stays empty.
        View wednesday = adapter.getView(2, null, parent);
        assertEquals("3", ((TextView) wednesday.findViewById(R.id.calendar_tv)).getText().toString());
        assertEquals(0, shown(wednesday, 0));
        assertEquals(colorOf(R.drawable.ecalendar_high_impact_circle), shown(wednesday, 1));
        assertEquals(colorOf(R.drawable.ecalendar_med_impact_circle), shown(wednesday, 2));
        assertEquals(colorOf(R.drawable.ecalendar_low_impact_circle), shown(wednesday, 3));
        assertEquals(0, shown(wednesday, 4));

        View tuesday = adapter.getView(1, null, parent);
        // Tuesday has no entry in the map, so none of its six circles is visible.
        for (int i = 0; i < CIRCLES.length; i++) {
            assertEquals(0, shown(tuesday, i));
        }
        // 7 days in range plus a week of padding.
        assertEquals(14, adapter.getCount());
    }

    @Test
    public void monthGridShowsTheEventsOfEachDay() {
        HashMap<DateTime, List<Integer>> events = new HashMap<>();
        events.put(DateTime.forDateOnly(2024, 1, 3), new ArrayList<>(Arrays.asList(2, 3)));
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("Events", events);
        // The events reach the grid adapter only through the extra-data map, under the key
        // "Events".
        EconomicCalendarGridAdapter adapter = new EconomicCalendarGridAdapter(activity, 1, 2024,
                new HashMap<String, Object>(), extra);
        // Asked before any cell is built, so the first getView already reflects the events.
        adapter.notifyImpactDotsChanged();
        FrameLayout parent = new FrameLayout(activity);

        // Caldroid's grid days carry a midnight time: found by their day.
        int third = 0;
        // Scans from the first grid day; it throws IndexOutOfBounds if January 3rd is missing from
        // the grid.
        while (!adapter.getDatetimeList().get(third).isSameDayAs(DateTime.forDateOnly(2024, 1, 3))) {
            third++;
        }
        View cell = adapter.getView(third, null, parent);
        // Levels [2,3] are drawn highest first: high in circle 0, medium in circle 1, and nothing
        // after them.
        assertEquals(colorOf(R.drawable.ecalendar_high_impact_circle), shown(cell, 0));
        assertEquals(colorOf(R.drawable.ecalendar_med_impact_circle), shown(cell, 1));
        assertEquals(0, shown(cell, 2));
        assertEquals(0, shown(adapter.getView(third + 1, null, parent), 0));
        // The 3rd's cell recycled for the 4th shows the 4th's dots (none).
        assertEquals(0, shown(adapter.getView(third + 1, cell, parent), 0));
    }

    @Test
    public void listRowsShowHeadersValuesAndImpact() {
        ArrayList<Object> rows = new ArrayList<>();
        // Position 0 is a DateSeparator, so it is built from the header layout and shows its text
        // in the separator view.
        rows.add(new DateSeparator("Wednesday, January 3"));
        rows.add(new CalendarItem("CPI", 1704283200000L, "%", "USD", new BigDecimal("3.1"),
                new BigDecimal("3.0"), new BigDecimal("3.4"), null, 3));
        rows.add(new CalendarItem("Speech", 1704290400000L, "", "EUR", null, null, null, null, 0));
        EconomicCalendarRowAdapter adapter = new EconomicCalendarRowAdapter(activity,
                R.layout.economic_calendar_row, R.layout.economic_calendar_row_date_header, rows);
        FrameLayout parent = new FrameLayout(activity);

        View header = adapter.getView(0, null, parent);
        assertEquals("Wednesday, January 3", ((TextView) header.findViewById(R.id.separator)).getText().toString());

        View cpi = adapter.getView(1, null, parent);
        // The title is the name followed by the unit in parentheses. The speech item's empty unit
        // gives just "Speech".
        assertEquals("CPI (%)", ((TextView) cpi.findViewById(R.id.title)).getText().toString());
        TextView actual = cpi.findViewById(R.id.actual_value);
        assertEquals("3.4", actual.getText().toString());
        // The actual value 3.4 is drawn in the color reserved for a greater actual value.
        assertEquals(activity.getColor(R.color.economic_calendar_greater_actual_value), actual.getCurrentTextColor());
        assertEquals(View.VISIBLE, cpi.findViewById(R.id.impactCircle).getVisibility());

        // A recycled item row is reused for another item: no unit hides the values, no impact hides the dot.
        View speech = adapter.getView(2, cpi, parent);
        assertEquals("Speech", ((TextView) speech.findViewById(R.id.title)).getText().toString());
        // No values: the table is GONE. Impact 0: the dot is INVISIBLE, so it keeps its place in
        // the row.
        assertEquals(View.GONE, speech.findViewById(R.id.valuesTable).getVisibility());
        assertEquals(View.INVISIBLE, speech.findViewById(R.id.impactCircle).getVisibility());
    }
}
