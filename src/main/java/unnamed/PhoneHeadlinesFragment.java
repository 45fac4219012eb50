package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solnofen.fxtrade.news.FilteredNewsFragment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The headlines page of the phone's news tab (HeadlinesFragment is the tablet's): the filtered
 * news list with pull to refresh; a headline opens its article in the news tab itself.
 */
public class PhoneHeadlinesFragment extends FilteredNewsFragment {
    public SwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_news_category, container, false);

        emptyView = view.findViewById(R.id.empty_view);
        emptyView.setText(com.solnofen.fxtrade.core.model.R.string.loading);

        refreshLayout = view.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(true);
            loadNews();
        });

        StickyListHeadersListView listView = view.findViewById(R.id.news_list);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        setupListClicks(listView);
        return view;
    }

    /** The article opens in the current tab's container (-1), on top of the list. */
    @Override
    public void openNewsItem(SourceContent sourceContent) {
        if (getHostActivity() != null) {
            getHostActivity().onDrawingSelected(NewsArticleFragment.newInstance(sourceContent.getId()), -1);
        }
    }

    @Override
    public void onNewsLoadFinished() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
}
