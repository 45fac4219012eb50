/*
 * Exercises the feeds screen, NotificationCenter, from a signed-in session on the standIn server.
 * The two article tests wait until the headlines fragment has items, tap the first row through the
 * sticky list's wrapped ListView, and idle the main looper so the fragment transaction runs. They
 * then wait until the opened NewsArticleFragment's title matches the tapped headline. On the phone
 * the article goes into the feeds fragment's child container, and on the tablet into the
 * activity's detail container. The last test detaches and re-attaches the fragment and counts its
 * entries in the application's listener list.
 */
package com.solnofen.fxtrade.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.PhoneImageViewActivity;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.TabDefinition;
import com.solnofen.fxtrade.TabletImageViewActivity;
import com.solnofen.fxtrade.news.FilteredNewsFragment;
import com.solnofen.fxtrade.news.NotificationCenter;
import com.solnofen.fxtrade.sdk.ServerCalls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import unnamed.NewsArticle;
import unnamed.NewsArticleFragment;


/**
 * J11 from the start: signed in, the platform screen's feeds tab lists the stand-in's headlines
 * (through the app's own proprietary client); tapping one opens its article over the list, with
 * the article's own headline; the alerts feed shows its Japanese item's text. On the tablet, More options >
 * Notifications lists them in its own pages and the article opens beside them. The feeds screen,
 * its view destroyed and made again, listens to account changes once.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadlineArticleTest {

    /**
     * Runs around each test; its server is what the ServerCalls sign-in helpers are given.
     */
    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();

    @Test
    public void aTappedHeadlineOpensItsArticle() throws Exception {
        PhoneImageViewActivity screen = ServerCalls.platformScreen(standIn.server);
        // The pager creates the feeds page only once the main looper runs, hence the idle before
        // reading it.
        screen.viewPager.setCurrentItem(TabDefinition.FEEDS.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        NotificationCenter feeds = screen.getNotificationCenter();
        // newsFeed stays null until the child fragment exists, and its list stays empty until
        // headlines arrive, so both are polled.
        ServerCalls.waitUntil(() -> feeds.newsFeed != null && !feeds.newsFeed.newsItems.isEmpty(), 15000);
        FilteredNewsFragment headlines = feeds.newsFeed;
        NewsArticle tapped = (NewsArticle) headlines.newsItems.get(0);

        StickyListHeadersListView list = headlines.requireView().findViewById(R.id.news_list);
        // A null view suffices for the item-click listener; the article fragment is added by a
        // transaction that runs on the following idle.
        list.getWrappedList().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        NewsArticleFragment article = (NewsArticleFragment) feeds.getChildFragmentManager()
                .findFragmentById(R.id.nested_fragment_container);
        TextView title = article.requireView().findViewById(R.id.title);
        // The title fills in after the article loads, so its text is polled; the fragment's
        // articleId argument must equal the tapped item's id.
        ServerCalls.waitUntil(() -> tapped.getHeadline().contentEquals(title.getText()), 15000);
        assertEquals(tapped.getId(), article.requireArguments().getLong("articleId"));

        // The alerts feed's Japanese item keeps its text (the feed's answer read as ISO-8859-1, taken back to UTF-8).
        ServerCalls.waitUntil(() -> feeds.alertsFeed != null && !feeds.alertsFeed.newsItems.isEmpty(), 15000);
        assertTrue(feeds.alertsFeed.newsItems.stream().anyMatch(item -> item.getContent().startsWith("ドル円、介入警戒で小動き")));
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h720dp-land")
    public void onTheTabletNotificationsListTheHeadlinesAndOpenAnArticle() throws Exception {
        // The tablet activity is built directly rather than through platformScreen, so the sign-in
        // and the active account are awaited first.
        Intent main = ServerCalls.signedIn(standIn.server, "demo", "demo1234");
        ServerCalls.waitUntil(() -> MainApplication.instance.getActiveAccount() != null, 15000);
        TabletImageViewActivity screen = Robolectric.buildActivity(TabletImageViewActivity.class, main).setup().get();
        screen.findViewById(R.id.button_notification_center).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationCenter feeds = (NotificationCenter) screen.getSupportFragmentManager()
                .findFragmentById(R.id.overlay_container);
        ServerCalls.waitUntil(() -> feeds.newsFeed != null && !feeds.newsFeed.newsItems.isEmpty(), 15000);
        // On the tablet, the headlines fragment must be a child of the notification overlay.
        assertTrue(feeds.getChildFragmentManager().getFragments().contains(feeds.newsFeed));
        NewsArticle tapped = (NewsArticle) feeds.newsFeed.newsItems.get(0);

        StickyListHeadersListView list = feeds.newsFeed.requireView().findViewById(R.id.news_list);
        list.getWrappedList().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Here the article opens in the activity's detail_container beside the list, not inside
        // the feeds fragment.
        NewsArticleFragment article = (NewsArticleFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.detail_container);
        TextView title = article.requireView().findViewById(R.id.title);
        ServerCalls.waitUntil(() -> tapped.getHeadline().contentEquals(title.getText()), 15000);
    }

    @Test
    public void theFeedsScreenMadeAgainListensToAccountChangesOnce() throws Exception {
        PhoneImageViewActivity screen = ServerCalls.platformScreen(standIn.server);
        NotificationCenter feeds = screen.getNotificationCenter();
        FragmentManager manager = feeds.getParentFragmentManager();
        // commitNow runs each transaction at once: the detach destroys the fragment's view and the
        // attach creates it again.
        manager.beginTransaction().detach(feeds).commitNow();
        manager.beginTransaction().attach(feeds).commitNow();
        // One entry means re-creating the view added no second registration to the listener list.
        assertEquals(1, Collections.frequency(MainApplication.instance.activeStateListeners, feeds));
    }
}
