/*
 * Shared base for the news list screens. It owns the newsItems list and the NewsListAdapter built
 * over it, the set of subscribed ids and the user's alert profile, and it answers the adapter's
 * NewsAlertCallbacks. Subclasses supply openNewsItem, initSubscriptions, saveSubscriptions and
 * loadNews: onAttach builds the adapter before onCreate restores subscriptions and starts loading,
 * and onDestroy persists the subscriptions. Row clicks pass through isItemEnabled before
 * openNewsItem. bindAlertButton maps a news source through keyMap into the alert profile to choose
 * the label, colour and weight of a status text that opens the alert list when clicked.
 */
package com.solnofen.fxtrade.news;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.fxtrade.ImageViewActivity;
import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.core.model.R;
import com.solnofen.fxtrade.gcm.AlertListFragment;
import com.solnofen.fxtrade.gcm.BaseAlertManagementFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import unnamed.ProfileUpdate;
import unnamed.NewsArticle;
import unnamed.SourceContent;
import unnamed.NewsItem;
import unnamed.ThemeColors;

public abstract class BaseNewsFragment extends BaseAlertManagementFragment implements
NewsListAdapter.NewsAlertCallbacks{

    public ImageViewActivity activity;
    public NewsListAdapter adapter;
    /**
     * The adapter is built over this same list instance, so subclasses must change it in place
     * with clear and add, not reassign it, and then call notifyDataSetChanged.
     */
    public List<SourceContent> newsItems = new ArrayList<>();
    public HashSet<Long> subscribedIds = new HashSet<>();
    public ProfileUpdate alertSettings = null;
    /**
     * Translates a source name as passed to bindAlertButton into the key used in the alert
     * profile's values map; for example "SignalsByAutochartist" becomes "autochartist". A source
     * not listed gives a null key.
     */
    public final static Map<String, String> keyMap;
    static {
        keyMap = new HashMap<>();
        keyMap.put("MarketPriceLevels", "marketPriceLevels");
        keyMap.put("OrderBookSummary", "orderBookSummary");
        keyMap.put("OpenPositionMovement", "openPositionMovement");
        keyMap.put("MacroNewsAndForecasts", "macroNewsAndForecasts");
        keyMap.put("SignalsByAutochartist", "autochartist");
    }

    public abstract void openNewsItem(SourceContent newsItem);
    public abstract void initSubscriptions();
    public abstract void saveSubscriptions();
    public abstract void loadNews();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host activity to be an ImageViewActivity; any other host throws
        // ClassCastException here.
        activity = (ImageViewActivity)getActivity();
        // The adapter is created in onAttach, which runs before onCreate, so it already exists
        // when loadNews and its callback use it.
        adapter = new NewsListAdapter(activity, newsItems, this);
        alertSettings = loadProfileFromPreferences();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSubscriptions();
        loadNews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        saveSubscriptions();
    }

    /**
     * Decides whether a row can be opened. For example, a NewsItem with an empty image url whose
     * instrument is in the instrument map still returns true; only the combination of no image and
     * an unknown instrument returns false.
     */
    public final boolean isVisibleItem(SourceContent item) {
        if (item instanceof NewsArticle) {
            return ((NewsArticle)item).isOpenable();
        }
        else if (item instanceof NewsItem) {
            NewsItem newsItem = (NewsItem)item;

            // Items without an image and without a known instrument cannot be opened
            String url = newsItem.getImageUrl();
            // getImageUrl must not return null, because isEmpty is called on it directly; a url of
            // a single space counts as missing.
            return ((url.isEmpty() || url.equals(" ")) &&
                !MainApplication.instance.getInstrumentMapCopy().containsKey(newsItem.getInstrument())) ? false : true;
        } else {
            return false;
        }
    }

    public static boolean isItemEnabled(BaseNewsFragment fragment, SourceContent newsItem) {
        return fragment.isVisibleItem(newsItem);
    }

    public NewsListAdapter getAdapter() { return adapter; }

    public ImageViewActivity getHostActivity() { return activity; }

    @Override
    public SparseArray getAlertConfigs() { return new SparseArray<>(); }

    @Override
    public RecyclerView getRecyclerView() { return null; }

    /**
     * Clicks on rows that isItemEnabled rejects do nothing.
     */
    public void setupListClicks(StickyListHeadersListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (isItemEnabled(BaseNewsFragment.this, newsItems.get(position))) {
                    openNewsItem(newsItems.get(position));
                }
            }

        });
    }

    /**
     * Picks the status string resource for a category. "Unsubscribe" takes precedence for any
     * source. For MarketPriceLevels, "All" means all regions and anything else means region only;
     * for other sources, "All" means all alerts and anything else means highlights only. For
     * example, ("OrderBookSummary", "Top") gives alert_status_highlights_only.
     */
    public static int alertStatusFor(String newsSource, String category) {
        if ("Unsubscribe".equals(category)) {
            return R.string.alert_status_unsubscribed;
        }
        if ("MarketPriceLevels".equals(newsSource)) {
            if ("All".equals(category)) {
                return R.string.alert_status_all_regions;
            } else {
                return R.string.alert_status_region_only;
            }
        }
        else {
            if ("All".equals(category)) {
                return R.string.alert_status_all_alerts;
            } else {
                return R.string.alert_status_highlights_only;
            }
        }
    }

    @Override
    public boolean isSubscribed(long id) {
        return subscribedIds.contains(Long.valueOf(id));
    }

    public void setupManageClick(TextView status, final String alertType) {
        status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The source string passed to bindAlertButton becomes the alert type of the list
                // that opens.
                AlertListFragment fragment = AlertListFragment.newInstance(alertType);
                androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.drawerxFrameLayout, fragment, "AlertManagementFragment");
                transaction.commit();
            }
        });
    }

    public void setAlertSettings(ProfileUpdate alerts) {
        alertSettings = alerts;
    }

    @Override
    public void bindAlertButton(TextView txtStatus, String source) {
        // Two colour attributes and two weights mark the states: no profile, or a null or
        // unsubscribed category, shows the bold subscribe prompt; a real category shows its status
        // text in normal weight.
        String labelText = null;
        int textColour = 0;

        int labelFontStyle = Typeface.BOLD;
        if (alertSettings == null) {
            labelText = getContext().getString(R.string.subscribe);
            textColour = ThemeColors.resolveColor(getContext(), 2130969352);
            labelFontStyle = Typeface.BOLD;
        }
        else {
            // The value is cast to String. A source missing from keyMap or from the alert levels
            // gives no category and shows the subscribe prompt.
            String category = (String) alertSettings.getValues().get(keyMap.get(source));
            if (category == null || category.equals("Unsubscribe")) {
                labelText = getContext().getString(R.string.subscribe);
                textColour = ThemeColors.resolveColor(getContext(), 2130969352);
                labelFontStyle = Typeface.BOLD;
            }
            else {
                // For example, source "MarketPriceLevels" with category "All" shows
                // alert_status_all_regions in normal weight.
                labelText = getContext().getString(alertStatusFor(source, category));
                textColour = ThemeColors.resolveColor(getContext(), 2130970030);
                labelFontStyle = Typeface.NORMAL;
            }
        }

        txtStatus.setTypeface(null, labelFontStyle);
        txtStatus.setText(labelText);
        txtStatus.setTextColor(textColour);
        // The click listener is replaced on every bind, so a recycled row opens the alert list for
        // the source it currently shows.
        setupManageClick(txtStatus, source);
    }
}
