/*
 * Tablet variant of the news list, shown beside an article pane. The hosting activity must
 * implement OnHeadlineSelectedListener, and selected articles go to it instead of being pushed
 * here. Attaching also shows the options of any article fragment already in the container. The
 * back button hides those options and removes this fragment; a back press only removes it. A
 * swipe-to-refresh layout re-runs getNewsList, and the spinner stops through onNewsUpdateComplete.
 */
package com.solnofen.fxtrade.news;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solnofen.fxtrade.R;

public class TabletNewsFragment extends NewsFragment {
    private OnHeadlineSelectedListener mListener;
    private SwipeRefreshLayout mSwipeRefresh;

    public void onAttach (Context context) {
        super.onAttach(context);

        final Activity activity = getActivity();
        try {
             // Fails fast with a message naming the activity if it does not implement the
             // listener.
             mListener = (OnHeadlineSelectedListener) activity;
             // Replaces the adapter set by super.onAttach with one built on getActivity(); both
             // wrap mNewsItems.
             mRowAdapter = new NewsItemRowAdapter(activity);
             setListAdapter(mRowAdapter);
         } catch (ClassCastException e) {
             throw new ClassCastException(activity.toString() +
                     " must implement OnHeadlineSelectedListener");
         }

         // The article pane is looked up by container id; when one is present, its options are
         // shown.
         final NewsArticleFragment newsArticleFragment =
                 (NewsArticleFragment) getActivity().
                         getSupportFragmentManager().findFragmentById(R.id.news_article_fragment_container);
         if (newsArticleFragment != null) {
             // If the article fragment is present, show its options
             newsArticleFragment.showOptions();
         }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // The cast requires the root of news_fragment to be a RelativeLayout.
        RelativeLayout layout = (RelativeLayout) inflater
                .inflate(R.layout.news_fragment, null);

        mSwipeRefresh =
                layout.findViewById(R.id.swipe_container);
        mSwipeRefresh.setColorSchemeResources(
                R.color.holo_blue_light,
                R.color.holo_green_light,
                R.color.holo_orange_light,
                R.color.holo_red_light);
        mSwipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        mSwipeRefresh.setRefreshing(true);
                        getNewsList();
                    }
                }
        );
        final View backButton = layout.findViewById(R.id.news_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looked up at click time, since the article shown in the pane can change after
                // the view is built.
                final NewsArticleFragment newsArticleFragment =
                        (NewsArticleFragment) getActivity().getSupportFragmentManager().
                                findFragmentById(R.id.news_article_fragment_container);
                if (newsArticleFragment != null) {
                    newsArticleFragment.hideOptions();
                }
                finish();
            }
        });

        return layout;
    }

    @Override
    protected void showNewsArticle(NewsArticleFragment newsArticleFragmentFragment) {
        // The hosting activity decides where the article appears.
        mListener.onArticleSelected(newsArticleFragmentFragment);
    }

    @Override
    protected void onNewsUpdateComplete () {
        if (mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(false);
        }
    }

    public void finish() {
        // commit schedules the removal rather than performing it immediately.
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    // The container Activity must implement this interface so the frag can
    // deliver messages
    public interface OnHeadlineSelectedListener {
        void onArticleSelected(NewsArticleFragment newsArticleFragment);
    }

    /**
     * Always schedules removal and returns true, reporting the back press as handled.
     */
    public boolean onBackPressedFragment() {
        finish();
        return true;
    }

    @Override
    public void setActive(boolean active) {
    }
}
