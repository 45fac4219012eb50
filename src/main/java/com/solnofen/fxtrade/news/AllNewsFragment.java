/*
 * Supplies the all-news variant of the base news list: subscribed ids are read from and written
 * back to NewsIdStore, and loadNews asks the application for a list of NewsItem objects and copies
 * them into the shared newsItems list that the adapter displays. The base class calls
 * initSubscriptions and then loadNews from onCreate, and calls saveSubscriptions from onDestroy.
 * onNewsLoaded is an empty hook that runs after each successful load.
 */
package com.solnofen.fxtrade.news;

import android.util.Log;
import android.widget.TextView;

import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.core.model.R;

import java.util.HashSet;
import java.util.List;

import unnamed.ActivityStateChecker;
import unnamed.NewsIdStore;
import unnamed.TradeFacade;
import unnamed.NewsItem;

public abstract class AllNewsFragment extends BaseNewsFragment implements
NewsListAdapter.NewsAlertCallbacks {
    public TextView noNewsView;

    public void onNewsLoaded() {
    }

    @Override
    public void initSubscriptions() {
        // The HashSet copy constructor gives this fragment its own set, so changes stay local
        // until saveSubscriptions writes them back.
        subscribedIds = new HashSet<Long>(NewsIdStore.load());
    }

    @Override
    public void saveSubscriptions() {
        NewsIdStore.save(subscribedIds);
    }

    @Override
    public void loadNews() {
        MainApplication.instance.fetchTradeSignal(new TradeFacade.Callback<List<NewsItem>>() {
            @Override
            public void onSuccess(List<NewsItem> result) {
                if (ActivityStateChecker.isActive(getActivity())) {
                    return;
                }
    
                // Clearing first makes a repeat load replace the rows instead of appending
                // duplicates.
                newsItems.clear();
                for (NewsItem item : result) {
                    newsItems.add(item);
                }
    
                adapter.notifyDataSetChanged();
                onNewsLoaded();
    
                if (newsItems.isEmpty()) {
                    noNewsView.setText(R.string.no_recent_news_available);
                }
            }
    
            @Override
            public void onError(Exception exception) {
                Log.e("AllNewsFragment", "News fetch failed", exception);
            }
        });
    }
}
