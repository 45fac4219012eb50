/*
 * Fragment hosting a news tab and, when alerts are enabled, an alerts tab in a ViewPager linked to
 * a TabLayout. onCreateView picks the fragment manager by device type, builds the pager adapter
 * and links the tabs. It also registers for account changes until onDestroyView. The adapter
 * creates phone or tablet feed fragments per page and records the live news and alerts feeds on
 * this fragment. setFeedActive, driven by page selection and setActive, uses those references so
 * only the feed on the selected page is active. When an account change flips whether alerts are
 * enabled, the tab adapter is rebuilt and the tab strip is shown or hidden.
 */
package com.solnofen.fxtrade.news;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solnofen.fxtrade.FundingAccountInfo;
import com.solnofen.fxtrade.ImageViewActivity;
import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.TabTarget;
import com.solnofen.fxtrade.lib.BackPressedFragment;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.ui.CustomToolbar;

import java.util.HashMap;

import unnamed.ActiveStateListener;
import unnamed.AddFundsListener;
import unnamed.Analytics;
import unnamed.BasePage;
import unnamed.BaseFragmentPagerAdapter;
import unnamed.FragmentStack;
import unnamed.HeadlinesFragment;
import unnamed.PhoneHeadlinesFragment;
import unnamed.ScrollListener;
import unnamed.SourceTabProvider;
import unnamed.TabPage;

/**
 * Fragment to display the tabs of the alert center and news tab
 *
 */
public class NotificationCenter extends BackPressedFragment implements SourceTabProvider,
                                                                       TabPage,
                                                                       ScrollListener,
                                                                       ActiveStateListener,
                                                                       AddFundsListener {

    /**
     * Pager adapter whose page count is the number of titles read when it is built, so it only
     * reflects the current alerts setting if it is rebuilt.
     */
    public class TabPagerAdapter extends BaseFragmentPagerAdapter {

        /**
         * One title when alerts are disabled (news only), two when enabled (news, alerts); page
         * indexes follow this order.
         */
        public String[] titles;
        /**
         * Starts at -1 so the first finishUpdate always stores the pager's current item.
         */
        public int currentPosition = -1;

        /**
         * Get the news and alerts string resource
         * @param fm
         */
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            Resources res = getResources();
            if (MainApplication.instance.areAlertsEnabled()) {
                titles = new String[] {res.getString(com.solnofen.fxtrade.core.model.R.string.news),
                        res.getString(com.solnofen.fxtrade.core.model.R.string.alerts_title)
                };
            } else {
                titles = new String[] {res.getString(com.solnofen.fxtrade.core.model.R.string.news)
                };
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int i) {
            Fragment newView = null;
            // Any index other than 0 or 1 returns null; getCount never exceeds 2, so the pager
            // only asks for these two.
            switch (i) {
                case 0:
                    // Reads the flag set in onCreateView, which is set before this adapter is
                    // constructed.
                    if (NotificationCenter.isTablet(NotificationCenter.this)) {
                        newView = new HeadlinesFragment();
                    } else {
                        newView = new PhoneHeadlinesFragment();
                    }
                    break;
                case 1:
                    if (NotificationCenter.isTablet(NotificationCenter.this)) {
                        newView = new TabletAlertsFeedFragment();
                    } else {
                        newView = new PhoneAlertsFeedFragment();
                    }
                    break;
            }
            // Return the Fragment for the page
            return newView;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            // The modulo keeps the index inside the array; for example, with one title, index 1
            // maps to 1 % 1 = 0.
            return titles[i % titles.length];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base call returns either an existing or a new fragment, so the feed references
            // are refreshed every time a page is attached.
            Fragment fragment = (Fragment)super.instantiateItem(container, position);
            switch(position) {
                case 0:
                    NotificationCenter.setNewsFeed(NotificationCenter.this, (FilteredNewsFragment)fragment);
                    break;
                case 1:
                    NotificationCenter.setAlertsFeed(NotificationCenter.this, (AllNewsFragment)fragment);
                    break;
            }
            // Return the Fragment
            return fragment;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            //fetch the reference new fragment
            int i = ((ViewPager)NotificationCenter.this.getView().findViewById(R.id.pager))
                .getCurrentItem();
            if(currentPosition != i) {
                currentPosition = i;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the matching feed reference before the page is removed, so setFeedActive
            // stops calling a destroyed feed.
            switch(position) {
                case 0:
                    NotificationCenter.setNewsFeed(NotificationCenter.this, null);
                    break;
                case 1:
                    NotificationCenter.setAlertsFeed(NotificationCenter.this, null);
                    break;
            }
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Inner page class that switches tabs
     *
     */
    public class TabSelector extends BasePage {

        /**
         * Index of the tab to select when this page action is applied.
         */
        public final int tabIndex;

        /**
         * Create a page instance that selects the given tab
         *
         */
        public TabSelector(int tabIx) {
            super(NotificationCenter.this);
            tabIndex = tabIx;
        }

        /**
         * Select the tab at the stored index.
         */
        @Override
        public void apply(ImageViewActivity activity, Fragment visiblePage) {
            // getTabAt returns null for an index with no tab, for example 1 when only the news tab
            // exists, so the null check skips selection.
            TabLayout.Tab theTab = NotificationCenter.getTabLayout(NotificationCenter.this).getTabAt(tabIndex);
            if (theTab != null) {
                theTab.select();
            }
        }

		/*
         * Currently no data to be cached
		 */
        @Override
        public void saveState(Bundle state) {
        }
    }

    /**
     * Assigned in onCreateView; methods that read it directly, such as getScreenId and
     * onAccountChanged, expect the view to exist.
     */
    public TabLayout tabLayout;
    /**
     * Read from resources in onCreateView; decides both the fragment manager and the tablet or
     * phone feed classes.
     */
    public boolean isTablet;
    /**
     * Set and cleared by the pager adapter as pages are attached and destroyed; null while the
     * page does not exist.
     */
    public FilteredNewsFragment newsFeed;
    public AllNewsFragment alertsFeed;

    /**
     * Tablet header close action; finishing removes this fragment through a transaction.
     */
    public final CustomToolbar.NavigationListener toolbarListener =
        this::finish;

    @Override
    public boolean restore(FragmentStack cache) {
        // Restoring needs the host activity; returns false while detached so the caller knows
        // nothing was restored.
        if (getActivity() != null) {
            ImageViewActivity activity = (ImageViewActivity) getActivity();
            cache.restore(activity, this);
            return true;
        }
        return false;
    }

    public void finish() {
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Get the current active tab layout object
     *
     * @param notificationCenterFragment
     * @return a TabLayout object that holds the news and the alerts center string.
     */
    public static TabLayout getTabLayout(NotificationCenter notificationCenterFragment) {
        return notificationCenterFragment.tabLayout;
    }

    /**
     * Get whether or not we are a tablet
     *
     * @param notificationCenterFragment
     * @return isTablet boolean variable
     */
    public static boolean isTablet(NotificationCenter notificationCenterFragment) {
        return notificationCenterFragment.isTablet;
    }

    /**
     * Assign the passed object to the class variable
     *
     * @param activeTabs
     * @param allNewsFragment
     */
    public static void setAlertsFeed(NotificationCenter activeTabs,
            AllNewsFragment allNewsFragment) {
        activeTabs.alertsFeed = allNewsFragment;
    }

    /**
     * Assign the passed object to the class variable
     *
     * @param activeTabs
     * @param filteredNewsFragment
     */
    public static void setNewsFeed(NotificationCenter activeTabs,
            FilteredNewsFragment filteredNewsFragment) {
        activeTabs.newsFeed = filteredNewsFragment;
    }

    /**
     * Notify the specified feed to activate itself
     *
     * @see ActiveStateListener#setActive(boolean)
     * @param activeTabs
     * @param enabled
     * @param tabIndex
     */
    public static void notifyFeedActive(NotificationCenter activeTabs, boolean enabled,
        int tabIndex) {
        // Static bridge so the anonymous page listener can reach setFeedActive.
        activeTabs.setFeedActive(enabled, tabIndex);
    }

    /**
     * Notify the specified feed to activate itself
     *
     * @see ActiveStateListener#setActive(boolean)
     * @param enabled
     * @param tabIndex
     */
    public final void setFeedActive(boolean enabled, int tabIndex) {
        // Example: enabled true, tabIndex 1 deactivates news and activates alerts; enabled false
        // deactivates both whatever the index.
        if (this.newsFeed != null) {
            this.newsFeed.setActive(enabled && (tabIndex == 0));
        }
        if (this.alertsFeed != null) {
            this.alertsFeed.setActive(enabled && (tabIndex == 1));
        }
    }

    @Override
    public void setActive(boolean enabled) {
        View newsView = getView();
        // Called possibly before or after the view exists; without a view there is no pager to
        // read the current page from.
        if (newsView == null) {
            return;
        }
        ViewPager pager = newsView.findViewById(R.id.pager);
        setFeedActive(enabled, pager.getCurrentItem());
    }

    @Override
    public String getScreenId() {
        String ret = null;
        // Returns null when no tab is selected, because getSelectedTabPosition then gives -1.
        int idx = tabLayout.getSelectedTabPosition();
        switch (idx) {
            case 0:
                ret = "com.solnofen.fxtrade.news-feed";
                break;

            case 1:
                ret = "com.solnofen.fxtrade.alerts-feed";
                break;

            default:
                ret = null;
                break;
        }
        return ret;
    }

    @Override
    public boolean isChartVisible() {
        return true;
    }

    @Override
    public String getSourceTab() {
        // Delegates to the feed on the selected tab; with no tab selected (-1) a fixed label is
        // returned.
        int idx = tabLayout.getSelectedTabPosition();
        switch (idx) {
            case 0:
                return newsFeed.getSourceTab();

            case 1:
                return alertsFeed.getSourceTab();

            default:
                return "Acme Alerts";
        }
    }

    @Override
    public void onAccountChanged(FxAccount newAccount) {
        // Acts only when visibility disagrees with the alerts setting, for example alerts just
        // turned off while tabs are visible. refreshTabs then rebuilds with one title and the
        // strip is hidden.
        if (MainApplication.instance.areAlertsEnabled()) {
            if (tabLayout.getVisibility() == View.GONE) {
                refreshTabs();
                tabLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (tabLayout.getVisibility() == View.VISIBLE) {
                refreshTabs();
                tabLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        View notificationcenter_container =
                inflater.inflate(R.layout.notification_center, container, false);
        ViewPager viewPager = notificationcenter_container.findViewById(R.id.pager);
        //Initialize the pageradapter class
        FragmentManager fragmentManager = null;
        // Must be set before the adapter is created, because the adapter's getItem reads it.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            // Tablets host the pages in this fragment's child manager; phones use the parent
            // manager.
            fragmentManager = getChildFragmentManager();
        } else {
            fragmentManager = getFragmentManager();
        }

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(fragmentManager);
        viewPager.setAdapter(tabPagerAdapter);
        //Populate the tab layout object from the layout of the viewPager
        tabLayout = notificationcenter_container.findViewById(R.id.sliding_tabs);
        if (MainApplication.instance.areAlertsEnabled()) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        if (isTablet) {
            CustomToolbar header = notificationcenter_container.findViewById(R.id.header);
            header.setListener(toolbarListener);
        }
        // Called after setAdapter so the tab strip is built from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page change activates the newly selected feed and deactivates the other.
                NotificationCenter.notifyFeedActive(NotificationCenter.this, true, position);
            }
        });
        // Listen to changes in the selected account, until onDestroyView
        MainApplication.instance.addAccountListener(this);
        return notificationcenter_container;
    }

    @Override
    public void onDestroyView() {
        MainApplication.instance.removeAccountListener(this);
        super.onDestroyView();
    }

    @Override
    public BasePage createAction(TabTarget state) {
        BasePage thePage = null;
        // Only a target with details produces a tab-selecting page; otherwise null is returned.
        if (state.hasDetails()) {
            thePage = new TabSelector(state.getIndex());
        }
        return thePage;
    }

    public final void refreshTabs() {
        if (getView() == null) { // Guard against null pointers
            return;
        }

        ViewPager viewPager = getView().findViewById(R.id.pager);
        // The view may exist before tabLayout is assigned or without a pager, so both are checked.
        if (viewPager == null || tabLayout == null) { // Guard against null pointers
            return;
        }
        // A new adapter rereads the alerts setting, which changes the page count and titles; the
        // fragment manager is chosen as in onCreateView.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(isTablet
            ? getChildFragmentManager() : getFragmentManager());
        viewPager.setAdapter(tabPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onAddFunds(FundingAccountInfo accountInfo, final String message) {
        Analytics analytics = Analytics.getInstance();
        // Double-brace initialization creates an anonymous HashMap subclass that captures
        // accountInfo for the event properties.
        HashMap<String,Object> args = new HashMap<String,Object>() {{
            put("Account Number", accountInfo.getAccountId());
            put("Source", "Account List");
        }};
        analytics.track("Tapped Add Funds", args);
        ImageViewActivity activity = (ImageViewActivity) getActivity();

        // Selectable funding accounts open a deposit screen and hide the keyboard; others show a
        // dialog with the caller's message.
        if (MainApplication.instance.isFundingAccountSelectable(accountInfo)) {
            activity.onDrawingSelected(activity.createDepositFragment(accountInfo), 2131362147);
            activity.hideKeyboard();
        } else {
            activity.createDialog(message).show();
        }
    }

    /**
     * Retreive the AllNewsFragment for the AlertsFeed tab
     *
     * @return the AlertsFeed AllNewsFragment
     */
    public AllNewsFragment getAlertsFeed() {
        // May be null when the alerts page is not currently instantiated.
        return this.alertsFeed;
    }

    @Override
    public String getPageId() {
        // The class's simple name serves as the page identifier.
        return getClass().getSimpleName();
    }

    /**
     * Retreive the FilteredNewsFragment for the NewsFeed tab
     *
     * @return the FilteredNewsFragment for the news feed tab
     */
    public FilteredNewsFragment getNewsFeed() {
        // May be null when the news page is not currently instantiated.
        return this.newsFeed;
    }
}
