/*
 * Phone variant of the news list. It inflates the news layout with a swipe-to-refresh container
 * that re-runs getNewsList, and opens articles by pushing them as nested fragments into the
 * article container. On resume it replays any recovery stack stored under its back-stack tag. The
 * swipe turns the spinner on, and onNewsUpdateComplete turns it off when the fetch ends, on
 * success or error.
 */
package com.solnofen.fxtrade.news;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.TradeApplication;
import com.solnofen.fxtrade.navigation.RecoveryStack;
import com.solnofen.fxtrade.navigation.StackableBaseInterface;

public class PhoneNewsFragment extends NewsFragment
        implements StackableBaseInterface {
    private SwipeRefreshLayout mSwipeRefresh;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view returned by the superclass is not used; this inflated layout is the fragment's
        // view.
        View layout = inflater.inflate(R.layout.news_fragment, null);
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
                        // The spinner is set on here and cleared in onNewsUpdateComplete once the
                        // fetch callback runs.
                        mSwipeRefresh.setRefreshing(true);
                        getNewsList();
                    }
                }
        );
        return layout;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retains the fragment instance, with its fields such as the read set and news list,
        // across activity recreation.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        TradeApplication app =
                (TradeApplication) getImageViewActivity().getApplication();
        // The stack is cleared before it is recovered, so it is applied only once.
        RecoveryStack recoveryStack = app.getRecoveryStack(
                getBaseTag());
        if (recoveryStack != null) {
            app.clearRecoveryStack(getBaseTag());
            recoveryStack.recoverChildStack(
                    getImageViewActivity(), this);
        }
    }

    @Override
    public String getBaseTag() {
        return getBackStackTag();
    }

    @Override
    public boolean applyOutstandingStack(RecoveryStack recoveryStack) {
        // Without an attached activity it leaves the stack untouched and returns false.
        if (getActivity() != null) {
            recoveryStack.recoverChildStack(
                    getImageViewActivity(), this);
            return true;
        }
        return false;
    }

    @Override
    public void setActive(boolean active) {

    }

    @Override
    protected void showNewsArticle(NewsArticleFragment newFragment) {
        getImageViewActivity().pushNestedFragment(newFragment,
                R.id.news_article_fragment_container);
    }

    /** mSwipeRefresh exists only once the view has been created
     */
    @Override
    protected void onNewsUpdateComplete() {
        if (mSwipeRefresh != null)
            mSwipeRefresh.setRefreshing(false);
    }
}
