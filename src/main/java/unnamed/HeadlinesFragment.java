/*
 * Shows news headlines in a swipe-to-refresh list with sticky headers and hands a selected article
 * to the hosting activity. onAttach captures the activity as the selection listener, and
 * onCreateView wires up the list, the empty view and the refresh gesture. When a load finishes,
 * the refresh spinner is cleared. Opening an item notifies the activity, clicks a feeds button if
 * the activity has one, and then passes a new article fragment to the listener.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solnofen.fxtrade.ImageViewActivity;
import com.solnofen.fxtrade.news.FilteredNewsFragment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Special filtered view for headlines
 */

public class HeadlinesFragment extends FilteredNewsFragment {
    public OnHeadlineSelectedListener listener;
    public SwipeRefreshLayout refreshLayout;

    public interface OnHeadlineSelectedListener {
        void onHeadlineSelected(NewsArticleFragment fragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity activity = getActivity();
        try {
            // The host activity must implement OnHeadlineSelectedListener. Otherwise attaching
            // fails with a ClassCastException that names the activity.
            listener = (OnHeadlineSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public String getScreenId() {
        return null;
    }

    @Override
    public void setActive(boolean active) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view built by super.onCreateView is discarded, and this layout is returned in its
        // place.
        View view = (RelativeLayout) inflater.inflate(R.layout.fragment_news_category, null);

        emptyView = view.findViewById(R.id.empty_view);
        emptyView.setText(com.solnofen.fxtrade.core.model.R.string.loading);

        refreshLayout = view.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner turned on here stays on until onNewsLoadFinished turns it off.
                refreshLayout.setRefreshing(true);
                loadNews();
            }
        });

        StickyListHeadersListView listView = view.findViewById(R.id.news_list);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        setupListClicks(listView);
        return view;
    }

    @Override
    public void openNewsItem(SourceContent sourceContent) {
        // Does nothing while the fragment is detached. The cast below requires the host to be an
        // ImageViewActivity.
        if (getActivity() != null) {
            ((ImageViewActivity) getActivity()).sendNewsSources();
            Button feedsButton = (Button) getActivity().findViewById(R.id.feeds_button);
            if (feedsButton != null) {
                feedsButton.performClick();
            }
            NewsArticleFragment article = NewsArticleFragment.newInstance(sourceContent.getId());
            listener.onHeadlineSelected(article);
        }
    }

    @Override
    public void onNewsLoadFinished() {
        // The field is null before onCreateView runs, so a load that finishes earlier leaves no
        // spinner to clear.
        final SwipeRefreshLayout refreshLayout = this.refreshLayout;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
}
