/*
 * Phone alerts feed, built on the all-news feed, with pull-to-refresh and analytics for viewed and
 * tapped alerts. Activating the feed loads news and starts a three-second timer. If the feed stays
 * active that long, the timer records an alerts view with the first item's instrument, the
 * instruments from the last hour and the first five instruments. Tapping an alert for a known
 * instrument records the tap and opens the article in a fragment container. Other items with an
 * image open an image view. A cached navigation stack is restored once on resume.
 */
package com.solnofen.fxtrade.news;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solnofen.fxtrade.ImageViewActivity;
import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.TabTarget;

import java.util.ArrayList;
import java.util.HashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import unnamed.Analytics;
import unnamed.BasePage;
import unnamed.FeedImageFragment;
import unnamed.FragmentStack;
import unnamed.NewsItem;
import unnamed.SourceContent;
import unnamed.SourceTabProvider;
import unnamed.TabPage;

public class PhoneAlertsFeedFragment extends AllNewsFragment implements SourceTabProvider, TabPage {
    /**
     * Assigned in onCreateView; null before that, which onNewsLoaded checks for.
     */
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Non-null only while an alerts-view countdown is pending; setActive and openNewsItem cancel
     * it and set it back to null.
     */
    public CountDownTimer refreshTimer = null;

    public static SwipeRefreshLayout getSwipeRefreshLayout(PhoneAlertsFeedFragment fragment) {
        return fragment.swipeRefreshLayout;
    }

    public static void setRefreshTimer(PhoneAlertsFeedFragment fragment, CountDownTimer timer) {
        fragment.refreshTimer = timer;
    }

    /**
     * Static accessors let anonymous classes reach these helpers through an explicit instance.
     */
    public static ArrayList getRecentInstruments(PhoneAlertsFeedFragment fragment) {
        return fragment.collectRecentInstruments();
    }

    public static ArrayList getFirstFiveInstruments(PhoneAlertsFeedFragment fragment) {
        return fragment.collectFirstFiveInstruments();
    }

    /*
    * (non-Javadoc)
    *
    * @see com.solnofen.fxtrade.news.AllNewsFragment#onCreateView(android.view
    * .LayoutInflater, android.view.ViewGroup, android.os.Bundle)
    */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The base view is not returned; this method inflates and returns its own layout, which
        // uses the base class's adapter.
        super.onCreateView(inflater, container, savedInstanceState);

        // Basic layout inflation.
        View newsView = inflater.inflate(R.layout.news_feed, null);

        // Get the textView in case we need to display whether there are
        // any news.
        noNewsView = newsView.findViewById(R.id.empty);
        // The text is shown only while the list is empty, because the text view is set as the
        // list's empty view below.
        noNewsView.setText(com.solnofen.fxtrade.core.model.R.string.loading);

        swipeRefreshLayout = newsView.findViewById(R.id.pull_to_refresh);
        SwipeRefreshLayout.OnRefreshListener swipeRefreshListener =
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        swipeRefreshLayout.setRefreshing(true);
                        // The spinner is turned off again in onNewsLoaded.
                        loadNews();
                    }
                };
        swipeRefreshLayout.setOnRefreshListener(swipeRefreshListener);

        StickyListHeadersListView list = newsView.findViewById(R.id.newsList);
        list.setAdapter(adapter);
        list.setEmptyView(noNewsView);
        setupListClicks(list);

        return newsView;
    }

    @Override
    public void openNewsItem(SourceContent selectedItem) {
        NewsItem news = (NewsItem) selectedItem;
        String instrumentPair = news.getInstrument();
        String  imageURL = news.getImageUrl();
        // Items for a known instrument open in a single item view
        if (MainApplication.instance.getInstrumentMapCopy().containsKey(instrumentPair)) {
            // A pending countdown means the view has not been recorded yet, so it is cancelled and
            // the alerts view is recorded now instead.
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
                String instrument = ((NewsItem) newsItems.get(0)).getInstrument();
                Analytics.getInstance().trackAlertsView(
                    instrument, collectRecentInstruments(), collectFirstFiveInstruments()
                );
            }
            Analytics.getInstance().track(
                    "Tapped Alert",
                    new HashMap<String, Object>() {
                        {
                            put(
                                "Instrument",
                                ((NewsItem) selectedItem).getInstrument()
                            );
                            put(
                                "Instruments",
                                getRecentInstruments(PhoneAlertsFeedFragment.this)
                            );
                            put(
                                "First Five Instruments",
                                getFirstFiveInstruments(PhoneAlertsFeedFragment.this)
                            );
                            put("SOLNOFEN Alert Type", selectedItem.getSource());
                        }
                    }
            );
            FragmentManager fm = getFragmentManager();
            Fragment existingFragment = fm.findFragmentById(R.id.frag_container);
            // The article is added only when the container is empty, so repeated taps do not stack
            // articles. The back-stack entry lets Back remove it.
            if (existingFragment == null) {
                Fragment fragment = NewsArticleFragment.Companion.newInstance(selectedItem.getId());
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                trans.add(R.id.frag_container, fragment, "SingleFeedItemFragment");
                trans.addToBackStack(fragment.getTag());
                trans.commit();
            }
        }
        else if (!imageURL.isEmpty() && !imageURL.equals(" ")) {
            //Now check whether the news item contains an image
            FeedImageFragment displayImageFragment = FeedImageFragment.newInstance(selectedItem.getId());
            getHostActivity().onDrawingSelected(
                displayImageFragment,
                2131362148
            );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentStack newsNavStackState = MainApplication.instance.getFragmentCache(getPageId());

        // The cache entry is removed before restoring, so the saved stack is applied only once.
        if (newsNavStackState != null) {
            //clear the cache
            MainApplication.instance.removeFragmentCache(getPageId());
            // Restore the cached state
            newsNavStackState.restore(getHostActivity(), this);
        }
    }

    /**
     * Ages are compared in whole seconds. Example: now = 10000 s, an item at 7000 s (diff 3000) is
     * added, and one at 6000 s (diff 4000) ends the loop. Items after the first item older than an
     * hour are never examined.
     */
    public final ArrayList<String> collectRecentInstruments() {
        // Create a new list to store all of the instruments
        ArrayList<String> instruments = new
                ArrayList<String>();
        // Find the current time and convert it into seconds
        long currentTime = System.currentTimeMillis()/1000;
        // Loop through and evaluate the times of all current news items
        for (SourceContent feedItem : newsItems) {
            // If the current news item is still within the time range, add the instruments
            long timeStamp = feedItem.getTimestampMillis()/1000;
            long timeDiff = currentTime - timeStamp;
            if (timeDiff <= 3600) {
                instruments.add(((NewsItem) feedItem).getInstrument());
            }
            // Once the time is exceeded, return the array
            else {
                break;
            }
        }
        return instruments;
    }

    /**
     * Returns the instruments of the first five items in list order, or fewer if the list is
     * shorter, duplicates included.
     */
    public final ArrayList<String> collectFirstFiveInstruments() {
        // Create a new list to store all of the instruments
        ArrayList<String> instruments = new
                ArrayList<String>();

        // Loop through and evaluate the current first five news items
        for (SourceContent feedItem : newsItems) {
            // Add the current instrument
            instruments.add(((NewsItem) feedItem).getInstrument());
            // Exit if we've checked all five instruments
            if (instruments.size() == 5) {
                break;
            }
        }
        return instruments;
    }

    @Override
    public void setActive(boolean enabled) {
        if (enabled) {
            if (refreshTimer == null) {
                // Equal duration and interval give a single finish after 3000 ms; onTick does
                // nothing.
                refreshTimer = new CountDownTimer(3000, 3000) {
                    @Override
                    public void onTick(long timeTillCheck) {
                    }

                    @Override
                    public void onFinish() {
                        // Cleared first, so a later activation can start a new timer.
                        refreshTimer = null;
                        // With no items there is no first instrument to report, so nothing is
                        // tracked.
                        if (!newsItems.isEmpty()) {
                            String firstNewsItemInstrument = ((NewsItem) newsItems.get(0)).getInstrument();
                            Analytics.getInstance().trackAlertsView(
                                firstNewsItemInstrument, collectRecentInstruments(), collectFirstFiveInstruments()
                            );
                        }
                    }
                }.start();
            }
            // News loads on every activation, even when a countdown is already pending.
            loadNews();

        } else {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        }
    }

    @Override
    public void onNewsLoaded() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public BasePage createAction(TabTarget state) {
        // This feed offers no navigation action for a tab target.
        return null;
    }

    @Override
    public String getPageId() {
        // The back-stack tag doubles as the fragment-cache key used in onResume.
        return getBackStackTag();
    }

    @Override
    public boolean restore(FragmentStack cache) {

        if (getActivity() != null) {
            ImageViewActivity activity = getHostActivity();
            cache.restore(activity, this);
            return true;
        }
        return false;
    }

    @Override
    public String getSourceTab() {
        // Always reports the same source tab name.
        return "News";
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cause the fragment to be retained on rotates.
        setRetainInstance(true);
    }

}
