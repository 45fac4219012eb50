/*
 * Shows news articles narrowed to the sources the user enabled in shared preferences.
 * updateSourceFilter rebuilds sourceNames from two boolean preferences in onCreate, after the base
 * onCreate has already called loadNews. The fragment listens for preference changes between
 * onActivityCreated and onDestroyView, and each change rebuilds the filter and reloads. Subscribed
 * ids are persisted through ArticleIdStore.
 */
package com.solnofen.fxtrade.news;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.core.model.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.Logger;
import unnamed.ActivityStateChecker;
import unnamed.NewsArticle;
import unnamed.ArticleIdStore;
import unnamed.SourceContent;
import unnamed.TradeFacade;

public abstract class FilteredNewsFragment extends BaseNewsFragment
implements SharedPreferences.OnSharedPreferenceChangeListener, NewsListAdapter.NewsAlertCallbacks {
    public TextView emptyView;

    public Set<String> sourceNames;

    public void onNewsLoadFinished() {
    }

    @Override
    public void initSubscriptions() {
        subscribedIds = new HashSet<Long>(ArticleIdStore.load());
    }

    @Override
    public void saveSubscriptions() {
        ArticleIdStore.save(subscribedIds);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainApplication.instance.getPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateSourceFilter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainApplication.instance.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
        String key) {
        // This runs for a change to any key, not only the source toggles, so every preference
        // write triggers a reload.
        updateSourceFilter();
        loadNews();
        adapter.notifyDataSetChanged();
    }

    public final void updateSourceFilter() {
        // A new empty set is assigned, so with both toggles off no article passes the filter and
        // the empty message shows.
        sourceNames = new HashSet<>();

        Resources res = getResources();
        SharedPreferences preferences = MainApplication.instance.getPreferences();
        // When the preference is unset, each toggle's default comes from a boolean resource.
        boolean filterHeadlines = preferences.getBoolean(
            res.getString(2131953426),
            res.getBoolean(2131034120));
        if (filterHeadlines) {
            sourceNames.add("Dow Jones");
        }

        boolean filterMarketPulse = preferences.getBoolean(
            res.getString(2131953437),
            res.getBoolean(2131034133));
        // One toggle enables three source names, so an article whose getSource equals any of them
        // passes.
        if (filterMarketPulse) {
            sourceNames.add("SOLNOFEN Forex Blog");
            sourceNames.add("SOLNOFEN MarketPulse");
            sourceNames.add("MarketPulse");
        }
    }

    @Override
    public void loadNews() {
        // The second argument is a preference string that defaults to "ENG" when unset.
        MainApplication.instance.fetchPaymentMethods(
        new TradeFacade.Callback<List<NewsArticle>>() {

            @Override
            public void onSuccess(List<NewsArticle> result) {
                if (ActivityStateChecker.isActive(getActivity())) {
                    return;
                }

                newsItems.clear();
                for (SourceContent item : result) {
                    // Matching is exact string equality on getSource; for example, "Dow Jones"
                    // passes only while the first toggle is on.
                    if (sourceNames.contains(item.getSource())) {
                        newsItems.add(item);
                    }
                }

                adapter.notifyDataSetChanged();
                onNewsLoadFinished();
                if (newsItems.isEmpty()) {
                    emptyView.setText(R.string.no_recent_news_available);
                } else {
                    // Clears the message left by an earlier empty load.
                    emptyView.setText("");
                }
            }

            @Override
            public void onError(Exception exception) {
                Logger.error(exception, "[getNewsList] onError");
                // The hook runs on failure as well as on success.
                onNewsLoadFinished();
            }
        }, MainApplication.instance.getPreferences().getString(
            getResources().getString(2131953434),
            "ENG"));
    }
}
