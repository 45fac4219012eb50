/*
 * Builds a NewsListAdapter over four fixed items in a bare Robolectric activity and checks its
 * output without any server. It checks the header ids that group items by day, the header text for
 * today and for an older day, and the views built for an article row and a feed item row.
 * Timestamps are in seconds relative to today's local noon, and the callbacks record each source
 * for which the adapter binds an alert button.
 */
package com.solnofen.fxtrade.content;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.news.NewsListAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.NewsArticle;
import unnamed.NewsItem;
import unnamed.SourceContent;

/** J11: headlines listed under one header per day, today's first, each row showing its article. */
@RunWith(RobolectricTestRunner.class)
public class NewsHeadlinesByDayTest {
    /**
     * One day in seconds, the unit of the items' timestamps.
     */
    private static final long DAY = 24 * 3600;

    @Test
    public void headlinesAreGroupedByDayAndShowTheirArticle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Today's local noon, so that a minute either side of a row stays on its day whatever the clock.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        // Dividing by 1000 gives seconds, the unit the item constructors receive here.
        long now = noon.getTimeInMillis() / 1000;
        List<SourceContent> items = new ArrayList<>();
        items.add(new NewsArticle(11, "Dollar firms", "Rates steady", "Dow Jones", now, null, null));
        items.add(new NewsArticle(12, "Euro slips", "", "Dow Jones", now - 2 * DAY, null, null));
        // Sixty seconds before the item above, and near noon, so it stays on the same local day
        // and shares header 1.
        items.add(new NewsArticle(13, "Yen flat", "Quiet session", "MarketPulse", now - 2 * DAY - 60, null, null));
        items.add(new NewsItem(14, "Gold rallies", "MarketPulse", "XAU_USD", now - 5 * DAY, "", "en"));
        final List<String> alertButtons = new ArrayList<>();
        // Only id 11 counts as subscribed; bindAlertButton records each source it is called with.
        NewsListAdapter adapter = new NewsListAdapter(activity, items, new NewsListAdapter.NewsAlertCallbacks() {
            @Override
            public boolean isSubscribed(long id) {
                return id == 11;
            }

            @Override
            public void bindAlertButton(TextView status, String source) {
                alertButtons.add(source);
            }
        });
        FrameLayout parent = new FrameLayout(activity);

        // Header ids count distinct days in list order: today is 0, both rows two days back are 1,
        // and five days back is 2.
        assertEquals(0, adapter.getHeaderId(0));
        assertEquals(1, adapter.getHeaderId(1));
        assertEquals(1, adapter.getHeaderId(2));
        assertEquals(2, adapter.getHeaderId(3));
        assertEquals(activity.getString(R.string.today), headerText(adapter.getHeaderView(0, null, parent)));
        // An older day's header is that day in the medium date format; position 2 shares its
        // header with position 1.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date((now - 2 * DAY) * 1000)),
                headerText(adapter.getHeaderView(2, null, parent)));

        View first = adapter.getView(0, null, parent);
        assertEquals("Dollar firms", text(first, R.id.news_list_title));
        assertEquals("Rates steady", text(first, R.id.news_list_summary));
        assertEquals("Dow Jones", text(first, R.id.news_list_source));
        assertEquals(View.VISIBLE, first.findViewById(R.id.news_list_subscribe_status).getVisibility());

        // A feed item shows its content; its alert button is bound for its source and then hidden.
        View feed = adapter.getView(3, null, parent);
        assertEquals("Gold rallies", text(feed, R.id.news_list_title));
        assertEquals(View.GONE, feed.findViewById(R.id.news_list_subscribe_status).getVisibility());
        // Of the two rows built, only the feed item called bindAlertButton, so exactly one source
        // is recorded.
        assertEquals(List.of("MarketPulse"), alertButtons);
    }

    private static String headerText(View header) {
        return text(header, R.id.sort_group_header);
    }

    /**
     * Fails with an exception if the id is absent or not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
