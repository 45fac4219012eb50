/*
 * Shows news items fetched through the application, keeping only those from sources the user has
 * enabled in shared preferences, and marks opened articles as read. onAttach binds the row adapter
 * to mNewsItems. onCreate builds the source set and starts the first fetch. Each successful fetch
 * refills mNewsItems in place and redraws the list. Any preference change rebuilds the sources and
 * fetches again. Selecting a row records its uid, redraws, and passes a new NewsArticleFragment to
 * showNewsArticle, which subclasses implement; onNewsUpdateComplete is the hook they override to
 * stop refresh indicators.
 */
package com.solnofen.fxtrade.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnofen.fxtrade.ImageViewActivity;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.TradeApplication;
import com.solnofen.fxtrade.lib.BackPressedListFragment;
import com.solnofen.fxtrade.proprietary.NewsItem;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.logging.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class NewsFragment extends BackPressedListFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    NewsItemRowAdapter mRowAdapter;
    /**
     * Display names of the enabled providers. initNewsSources rebuilds this set as a whole, and
     * getNewsList compares it against each item's getSource() by exact string equality.
     */
    Set<String> mSources;
    /**
     * Row times use 24-hour hours and minutes, for example 14:05.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
    /**
     * The adapter is built over this exact list reference, so fetches clear and refill it rather
     * than assigning a new list.
     */
    List<NewsItem> mNewsItems = new ArrayList<NewsItem>();
    /**
     * Uids of opened articles. The set is saved under "ReadArticles" and restored in onCreate.
     * Rows whose uid is in it draw a gray headline.
     */
    HashSet<Long> mReadArticles = new HashSet<Long>();

    /**
     * Set in onAttach; getTradeApplication and the preference listener calls go through it, so
     * they are valid only after attach.
     */
    private ImageViewActivity mImageViewActivity;

    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // The position indexes mNewsItems directly, which matches the adapter because the adapter
        // wraps this same list.
        final long uid = mNewsItems.get(position).getUid();
        mReadArticles.add(uid);
        // Redraws at once so the clicked headline turns gray before the article opens.
        mRowAdapter.notifyDataSetChanged();
        onArticleSelected(uid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after onAttach, so getTradeApplication inside initNewsSources can already
        // reach the activity.
        if (savedInstanceState != null &&
                savedInstanceState.containsKey("ReadArticles")) {
            mReadArticles = (HashSet<Long>) savedInstanceState.getSerializable(
                    "ReadArticles");
        }
        // The sources must exist before the fetch callback filters with mSources.
        initNewsSources();
        getNewsList();
    }

    /**
     * Fetches the news list and keeps only items from the enabled sources.
     */
    protected void getNewsList() {
        // The language comes from the user's preference, falling back to "ENG" when it has never
        // been set.
        getTradeApplication().getNewsList(new FxClient.CompletionHandler<List<NewsItem>>() {
            @Override
            public void onSuccess(List<NewsItem> newsItems) {
                // For example, with sources {"Dow Jones"} and a fetch returning Dow Jones, 4CAST
                // LTD and Dow Jones items, two items remain.
                mNewsItems.clear();
                for (NewsItem item : newsItems) {
                    if (mSources.contains(item.getSource()))
                        mNewsItems.add(item);
                }
                mRowAdapter.notifyDataSetChanged();
                // Called on both success and error, so subclasses can stop a spinner either way.
                onNewsUpdateComplete();
            }

            @Override
            public void onError(Exception exception) {
                // On error the previous mNewsItems stay shown unchanged.
                Log.e("getNewsList", "onError", exception);
                onNewsUpdateComplete();
            }
        }, getTradeApplication().getUserPreferences().
                getString(
                        getResources().getString(R.string.pref_key_news_language),
                        "ENG"));

    }

    /**
     * Default does nothing; subclasses override it.
     */
    protected void onNewsUpdateComplete() {
        return;
    }

    protected TradeApplication getTradeApplication() {
        return (TradeApplication) mImageViewActivity.getApplication();
    }

    protected ImageViewActivity getImageViewActivity() {
        return mImageViewActivity;
    }

    private void initNewsSources () {
        // A fresh set replaces the old one, so disabling a provider removes its name.
        mSources = new HashSet<String>();
        final Resources res = getResources();
        final SharedPreferences preferences = getTradeApplication().getUserPreferences();
        // Each provider has its own preference key; a bool resource supplies the value when the
        // user never set one. The names added here must match NewsItem sources and the icon checks
        // in getView.
        if (preferences.getBoolean(res.getString(R.string.pref_key_dow_jones_provider),
                res.getBoolean(R.bool.dow_jones_default_value)))
            mSources.add("Dow Jones");
        if (preferences.getBoolean(res.getString(R.string.pref_key_solnofen_forex_blog_provider),
                res.getBoolean(R.bool.solnofen_forex_blog_default_value)))
            mSources.add("SOLNOFEN Forex Blog");
        if (preferences.getBoolean(res.getString(R.string.pref_key_fourcast_provider),
                res.getBoolean(R.bool.fourcast_default_value)))
            mSources.add("4CAST LTD");
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        mImageViewActivity = (ImageViewActivity)getActivity();
        // The adapter wraps mNewsItems, which is why later fetches only notify it.
        mRowAdapter = new NewsItemRowAdapter(mImageViewActivity);
        setListAdapter(mRowAdapter);
    }

    /**
     * Needs to be overwritten in each derived class
     * @param newFragment NewsArticleFragment instance
     */
    protected abstract void showNewsArticle(NewsArticleFragment newFragment);

    /**
     * Registers the preference listener.
     * @param savedInstanceState Bundle object
     */
    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        // Registration here is paired with unregistration in onDestroyView, so the listener is
        // held only while the view exists.
        super.onActivityCreated(savedInstanceState);
        ((TradeApplication)mImageViewActivity.getApplication()).
                getUserPreferences().
                registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        ((TradeApplication)mImageViewActivity.getApplication()).
                getUserPreferences().
                unregisterOnSharedPreferenceChangeListener(this);
    }


    /**
     *
     * OnSharedPreferenceChangeListener interface
     *
     * */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Any changed key, including news language, rebuilds the sources and refetches.
        initNewsSources();
        getNewsList();
        // mNewsItems will be updated asynchronously so we need to
        // redraw into the existing `ArrayList` reference.
        mRowAdapter.notifyDataSetChanged();
    }

    public void onArticleSelected(long id) {
        // The article is identified by uid alone; the subclass decides where it is shown.
        final NewsArticleFragment newFragment = NewsArticleFragment.Companion.newInstance(id);
        showNewsArticle(newFragment);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // HashSet is Serializable, so the read set fits in the bundle.
        outState.putSerializable("ReadArticles", mReadArticles);
    }

    /*
    *  H E L P   C L A S S E S
    */

    class NewsItemRowAdapter extends ArrayAdapter<NewsItem> {
        LayoutInflater mInflater;

        NewsItemRowAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1, mNewsItems);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        /**
         * Holder pattern: a new row is inflated once and its child views are cached in the tag, so
         * recycled rows skip findViewById.
         */
        public View getView(int position, View row, ViewGroup parent) {
            Holder holder;
            if (row == null) {
                holder = new Holder();
                row = mInflater.inflate(R.layout.leftpanel_news_row,
                        parent, false);
                holder.icon = row
                        .findViewById(R.id.news_listitem_sourceimage);
                holder.sourceName= row.findViewById(
                        R.id.news_listitem_source);
                holder.headline = row.findViewById(
                        R.id.news_listitem_headline);
                holder.summary = row.findViewById(
                        R.id.news_listitem_summary);
                holder.time= row.findViewById(
                        R.id.news_listitem_time);
                row.setTag(holder);
            } else
                holder = (Holder) row.getTag();

            final NewsItem item = mNewsItems.get(position);
            final String source = item.getSource();

            // draw the view
            holder.sourceName.setText(source);
            holder.headline.setText(item.getHeadline());
            holder.time.setText(formatter.format(item.getTime()));
            // strip off any HTML from the preview
            String preview = item.getPreview();
            // The non-greedy pattern replaces each tag with a space before trimming, so
            // "<p>Rates</p>" becomes "Rates" and "<br>" becomes empty.
            preview = preview.replaceAll("<(.*?)>", " ").trim();
            if (preview.length() == 0 || preview.equals(" ")) {
                // Visibility is set in both branches because a recycled row may carry the previous
                // item's state.
                holder.summary.setVisibility(View.GONE);
            } else {
                holder.summary.setVisibility(View.VISIBLE);
                holder.summary.setText(preview);
            }
            // The icon is chosen by exact source name, the same strings added in initNewsSources.
            if (source.equals("4CAST LTD"))
                holder.icon.setImageResource(R.drawable.fourcast);
            else if (source.equals("SOLNOFEN Forex Blog"))
                holder.icon.setImageResource(R.drawable.forexblog);
            else if (source.equals("Dow Jones"))
                holder.icon.setImageResource(R.drawable.dj);
            // Both colors are set explicitly, because recycled rows would otherwise keep the
            // previous item's color.
            if (mReadArticles.contains(item.getUid()))
                holder.headline.setTextColor(Color.GRAY);
            else
                holder.headline.setTextColor(Color.WHITE);
            return (row);
        }
    }

    /**
     * Static, holding only the five cached views of one row.
     */
    static private class Holder {
        ImageView icon;
        TextView sourceName;
        TextView headline;
        TextView summary;
        TextView time;
    }
}
