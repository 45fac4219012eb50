/*
 * Runs the phone main screen: a ViewPager whose pages follow the order of TabDefinition.values(),
 * a TabLayout drawn with custom row views, a navigation drawer holding the accounts list, and a
 * sliding chart drawer whose size is passed to the tab pages. Callers name a tab by its title
 * string resource ("tab type"), and findTabDefinitionIndex turns that into a pager position.
 * Screens opened inside a tab go on that tab fragment's child back stack. For TabPage tabs each
 * push and pop is also recorded in a FragmentStack held by MainApplication per page id, which
 * instantiateItem and selectTarget replay through restore. Intent extras become a TabTarget;
 * before onResume it waits in pendingTarget, and afterwards it is applied at once.
 */
package com.solnofen.fxtrade;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.transition.TransitionInflater;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solnofen.fxtrade.lib.BackPressHandler;
import com.solnofen.fxtrade.lib.graphs.customviews.CombinedChartComponents;
import com.solnofen.fxtrade.lib.ui.TrackedFieldLayout;
import com.solnofen.fxtrade.navigation.Navigator;
import com.solnofen.fxtrade.news.NewsArticleFragment;
import com.solnofen.fxtrade.news.NotificationCenter;
import com.solnofen.fxtrade.payment.ConfirmDepositFragment;
import com.solnofen.fxtrade.payment.DepositFragment;
import com.solnofen.fxtrade.rates.RatesFragment;
import com.solnofen.fxtrade.reactnative.ReduxActionsKt;
import com.solnofen.fxtrade.reactnative.ReduxStore;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.Trade;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.ActiveStateListener;
import unnamed.AddFundsListener;
import unnamed.ActivityStateChecker;
import unnamed.Analytics;
import unnamed.BasePage;
import unnamed.ChartDataSource;
import unnamed.DeeplinkHandler;
import unnamed.DisplayUtils;
import unnamed.EditModeHolder;
import unnamed.FragmentStack;
import unnamed.FragmentPage;
import unnamed.FundingFlow;
import unnamed.Logger;
import unnamed.MainScreenHost;
import unnamed.PlatformProvider;
import unnamed.QuoteInstrument;
import unnamed.QuoteInstrumentSchema;
import unnamed.ResettableTab;
import unnamed.ScrollListener;
import unnamed.SharedElementTarget;
import unnamed.SourceTabProvider;
import unnamed.TabPage;
import com.solnofen.fxtrade.TabTarget;
import unnamed.ThemeColors;
import unnamed.TicketHostFragment;
import unnamed.TradeFacade;
import unnamed.TrackingActivityResolver;

/**
 * This activity is responsible for main screen management and navigation
 * (portfolio, instruments, open order, notifications, menu buttons).
 * It has nested fragments and a back stack.
 */
public class PhoneImageViewActivity extends PhoneBaseActivity
        implements MainScreenHost, ActiveStateListener, FundingFlow.Listener,
        com.solnofen.fxtrade.lib.utils.BackPressedCallback, AccountsDisplayInterface {

    /**
     * Fills tabs with fragments.
     */
    public class TabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        /**
         * Currently active fragments in tabs.
         */
        public final SparseArray<Fragment> fragments =
                new SparseArray<>();

        /**
         * Inflates one navigation_row per tab in createTabView; supplied by setupViewPager from
         * the layout inflater system service.
         */
        public final LayoutInflater inflater;

        /**
         * Tab index of the fragment recreated in this pager adapter.
         */
        public int pendingPosition = -1;
        /**
         * Arguments from the latest selectTabWithArgs call; getItem hands them to the recreated
         * new-order page only when matchesTabState accepts them.
         */
        public Bundle pendingArgs;
        /**
         * Title resource of the tab whose fragment the next notifyDataSetChanged should rebuild.
         * getItemPosition sets it back to 0 after the first match, so one call rebuilds at most
         * one page.
         */
        public int pendingTabType;

        /**
         * Used to resolve page titles and theme colours for the tab rows.
         */
        public final Context context;


        public TabPagerAdapter(Context context,
                               FragmentManager fm,
                               LayoutInflater inflater) {
            // The fragments in the cache below are filled in by instantiateItem and removed in
            // destroyItem, not by this constructor.
            super(fm);
            this.context = context;
            this.inflater = inflater;
        }

        /**
         * Returns tab identifier of the tab that needs to be shown/selected.
         * @param tab tab index.
         * @return tab identifier.
         */

        public int getTabIdentifier(int tab) {
            // The tab index is an ordinal into TabDefinition.values(), so an index outside that
            // array throws. pushFragment and openFragmentInTab use the returned container id when
            // they receive a stub of -1.
            return TabDefinition.values()[tab].getContainerId();
        }

        /**
         * Return title resource id for specified tab.
         * @param tabIndex tab index.
         * @return title resource id.
         */

        public int getTabTitleRes(int tabIndex) {
            return TabDefinition.values()[tabIndex].getTitleRes();
        }

        /**
         * Finds tab index for pager adapter for specific tab type.
         *
         * @param tabType tab type.
         * @return tab index or -1 if such tab is not available.
         */
        public final int findTabDefinitionIndex(int tabType) {
            // Tab types are title resources, and positions are enum ordinals. getCount and getItem
            // walk the same enum, so the ordinal found here is also the pager position of that
            // tab. An unknown type gives -1, and fragments.get(-1) then yields null.
            TabDefinition collectionDefinition =
                    TabDefinitionLookup.findByTitleResId(
                            TabDefinition.Companion, tabType);
            if (collectionDefinition == null) {
                return -1;
            }
            return collectionDefinition.ordinal();
        }

        /**
         * Returns tab display component.
         *
         * @param tabIndex tab index.
         * @param active tab is in active state
         * @return new view.
         */
        public View createTabView(int tabIndex, boolean active) {
            // The row is inflated with no parent and tagged with its index. Both states start with
            // the active tint; for an inactive tab the label colour and the icon are then
            // re-tinted to the plain text colour.
            final View rowView = inflater.inflate(R.layout.navigation_row,
                                                  null);
            rowView.setTag(tabIndex);

            TabDefinition definition = TabDefinition.values()[tabIndex];

            // The label is looked up by a raw resource id, not a named R constant.
            TextView label = rowView.findViewById(2131363345);
            label.setText(definition.getTitleRes());

            Drawable image =
                    getResources().getDrawable(definition.getIconRes());
            if (image != null) {
                // The icon is tinted with the active colour first, so an active tab keeps this
                // tint and the inactive branch below overrides it.
                ThemeColors.tintDrawable(image,
                               context,
                               R.attr.navigation_row_image_active_color);
            }
            if (!active) {
                label.setTextColor(ThemeColors.resolveColor(
                        context,
                        R.attr.navigation_row_text_color));
                if (image != null) {
                    ThemeColors.tintDrawable(image,
                                   context,
                                   R.attr.navigation_row_text_color);
                }
            }

            ImageView icon = rowView.findViewById(com.plaid.R.id.icon);
            icon.setImageDrawable(image);
            return rowView;
        }

        /**
         * Returns true if fragment limit changed and regeneration of
         * fragments is in order.
         *
         * @return true if number of fragments has changed.
         */
        public boolean hasTabCountChanged() {
            // The cache holds only pages the pager has instantiated and not yet destroyed. With
            // the offscreen limit of 4, some pages may be missing until the pager lays them out.
            // For example, 6 definitions with 5 cached pages gives true, and selectTabAt then
            // defers updateDrawerForTab by a post.
            return TabDefinition.values().length != fragments.size();
        }

        public final boolean matchesTabState(int pos,
                                        int tabType,
                                        Bundle args)
        {
            // Used only by getItem for the new-order page. It passes only when pending arguments
            // exist, pos lies within the definitions, and the definition at pos has the requested
            // title. The pos value comes from pendingPosition, which getItemPosition sets just
            // before the pager rebuilds that page.
            return args != null
                    && pos <= TabDefinition.values().length - 1
                    && TabDefinition
                            .values()[pos].getTitleRes() == tabType ;
        }

        /**
         * Tries to delegate back press to currently active fragment.
         */

        public boolean handleBackPress() {
            // The outer getCurrentFragment returns the top fragment of the current tab's child
            // back stack, not the tab page itself. If there is no such fragment, or none consumes
            // the press, this returns false and onBackPressed shows the exit confirmation.
            BackPressHandler fragment =
                    (BackPressHandler) PhoneImageViewActivity.this.getCurrentFragment();

            if (fragment != null) {
                if (fragment.onBackPressedFragment()) {
                    return true;
                }
            }

            fragment = (BackPressHandler) getCurrentFragment();
            if (fragment != null) {
                return fragment.onBackPressedFragment();
            }

            return false;
        }

        /**
         * Selects tab on with fragment at specified index.
         * @param tabType tab type
         */

        public void selectTab(int tabType) {
            selectTabWithArgs(tabType, null);
        }

        /**
         * Selects tab on with fragment at specified index.
         * @param tabType tab type
         * @param args specific arguments of the tab if any.
         */

        public void selectTabWithArgs(int tabType, Bundle args) {
            // Records the tab type and arguments for a following notifyDataSetChanged, which
            // openOrderScreen and accountChangeListener both issue. pendingPosition is cleared so
            // that getItem cannot reuse an older position. If the tab's current page is a
            // ResettableTab, it is reset right away.
            pendingPosition = -1;
            pendingArgs = args;
            pendingTabType = tabType;

            int tabIndex = findTabDefinitionIndex(tabType);

            Fragment fragment = getFragmentAt(tabIndex);

            if (fragment instanceof ResettableTab) {
                ResettableTab tabFragment = (ResettableTab) fragment;
                tabFragment.reset();
            }

        }

        /**
         * Checks whether chart is visible in specified tab.
         *
         * @param tabIndex tab index.
         * @return true if chart is visible.
         */
        public Boolean isTabChartEnabled(int tabIndex) {
            // Returns null rather than false when the page is not instantiated yet. Every caller
            // then skips updateChartVisibility instead of hiding the chart.
            Fragment fragment = getFragmentAt(tabIndex);
            if (fragment == null) {
                return null;
            }
            return isChartEnabledForFragment(fragment);
        }

        /**
         * {@inheritDoc}
         *
         * Removes fragment from cache.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropping the entry keeps the cache matched to the live pages, which
            // hasTabCountChanged and every getFragmentAt lookup depend on.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            // The page count is the number of TabDefinition entries.
            return TabDefinition.values().length;
        }

        /**
         * {@inheritDoc}
         *
         * Marks the fragment of the pending tab type for recreation.
         */
        @Override
        public int getItemPosition(Object item) {
            // Worked trace from openOrderScreen: pendingTabType is new_order, notifyDataSetChanged
            // asks each page, and the OpenTradeFragment matches. The new-order index goes to
            // pendingPosition, the type is cleared, and POSITION_NONE makes the pager destroy that
            // page and call getItem for it. Every other page reports POSITION_UNCHANGED.
            boolean isEqual = false;
            switch (pendingTabType) {
                case com.solnofen.fxtrade.core.model.R.string.settings:
                    isEqual = item instanceof SettingsFragment;
                    break;
                case com.solnofen.fxtrade.core.model.R.string.portfolio:
                    isEqual = item instanceof PortfolioFragment;
                    break;
                case com.solnofen.fxtrade.core.model.R.string.new_order:
                    isEqual = item instanceof OpenTradeFragment;
                    break;
                case com.solnofen.fxtrade.core.model.R.string.instruments:
                    isEqual = item instanceof RatesFragment;
                    break;
                case com.solnofen.fxtrade.core.model.R.string.feeds:
                    isEqual = item instanceof NotificationCenter;
                    break;
                case com.solnofen.fxtrade.core.model.R.string.more_button:
                    isEqual = item instanceof NavigationOverflowFragment;
                    break;
                default:
                    break;
            }
            if (isEqual) {
                pendingPosition = findTabDefinitionIndex(pendingTabType);
                pendingTabType = 0;
                return POSITION_NONE;
            }
            return POSITION_UNCHANGED;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return context.getString(getTabTitleRes(position));
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            // super returns the existing fragment or one built by getItem, and it is cached under
            // its position. A TabPage restores its nested screens from MainApplication's
            // FragmentStack for its page id. That restore is posted to the container so it runs
            // after the current pass instead of inside instantiation.
            final Fragment fragment =(Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);

            if (fragment instanceof TabPage) {
                final TabPage page = (TabPage) fragment;
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        FragmentStack cache =
                                MainApplication.instance
                                        .getFragmentCache(page.getPageId());

                        page.restore(cache);
                    }
                });
            }

            // For the current page, the drawer update and activation are posted, and the position
            // is checked again inside the runnable because the user may have moved to another page
            // by then. The cast assumes every tab fragment is a BackPressHandler.
            if (viewPager.getCurrentItem() == position) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (viewPager.getCurrentItem() == position) {
                            updateDrawerForTab(position);
                            BackPressHandler handler =
                                    (BackPressHandler) fragment;
                            handler.setActive(true);
                        }
                    }
                });
            }
            return fragment;
        }

        /**
         * {@inheritDoc}
         * Creates fragment for specific tab.
         */
        @Override
        public Fragment getItem(int position) {
            // Maps the tab at this position to a new fragment by its title resource. An unmatched
            // title gives null.
            Fragment result;
            switch (getTabTitleRes(position)) {
                case com.solnofen.fxtrade.core.model.R.string.portfolio:
                    result = new PortfolioFragment();
                    break;
                case com.solnofen.fxtrade.core.model.R.string.new_order:
                    if (matchesTabState(
                            pendingPosition,
                            com.solnofen.fxtrade.core.model.R.string.new_order,
                            pendingArgs))
                    {
                        // A rebuild requested by openOrderScreen carries its arguments into the
                        // new page.
                        result = OpenTradeFragment.newInstance(pendingArgs);
                    }
                    else {
                        // Otherwise the page gets default arguments for the active account, tagged
                        // with the source "New Trade Button" and not expanded.
                        OpenTradeFragment.OpenTradeArgsBuilder builder =
                                new OpenTradeFragment.OpenTradeArgsBuilder(
                                        MainApplication.instance.getActiveAccount());
                        builder.setSourceKey("New Trade Button");
                        builder.setExpanded(false);
                        result = OpenTradeFragment.newInstance(builder.createNewTradeArgs());
                    }
                    break;
                case com.solnofen.fxtrade.core.model.R.string.instruments:
                    result = new RatesFragment();
                    break;
                case com.solnofen.fxtrade.core.model.R.string.feeds:
                    result = new NotificationCenter();
                    break;
                case com.solnofen.fxtrade.core.model.R.string.settings:
                    result = new SettingsFragment();
                    break;
                case com.solnofen.fxtrade.core.model.R.string.more_button:
                    result = new NavigationOverflowFragment();
                    break;
                default:
                    result = null;
                    break;
            }
            return result;
        }

        public Fragment getCurrentFragment() {
            // Returns the top-level page of the current tab. The activity's getCurrentFragment
            // goes one level deeper, to the page's top child fragment.
            int position = viewPager.getCurrentItem();
            return getFragmentAt(position);
        }

        public Fragment getFragmentAt(int index) {
            return fragments.get(index);
        }

        public Fragment getFragmentForTab(int tabType) {
            // Null when the tab type has no definition or its page is not instantiated.
            TabDefinition definiton =
                    TabDefinitionLookup
                            .findByTitleResId(TabDefinition.Companion, tabType);
            if (definiton == null) {
                return null;
            }

            return fragments.get(
                    definiton.ordinal());
        }
    }

    static {
        // Enables compat vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Built without a Looper argument, so it posts to the thread that creates the activity. It
     * defers work until the current layout or transaction pass has finished.
     */
    public final Handler mainHandler = new Handler();

    /**
     * Guard against re-entering the tab listener. onTabSelected sets it before rebuilding and
     * reselecting tabs, because select() fires the listener again, and refreshTabIndicators clears
     * it at the end.
     */
    public boolean tabSwitching = false;

    /**
     * Whether the accounts-list hint has already been settled. It is saved as 1 or 0 under
     * "InitComplete", and setupDrawer only closes the drawer when it is set.
     */
    public boolean initComplete = false;

    /**
     * True between onResume() and onPause().
     */
    public boolean resumed = false;

    /**
     * Set when the chart drawer first opens outside a state restore, and cleared on close.
     * Analytics uses it so that one open or close event is tracked per user gesture.
     */
    public boolean drawerOpenByUser = false;

    /**
     * Marks an opening that ended below the drawer's minimum height. The next close then clears
     * this flag instead of tracking a "Close" event.
     */
    public boolean chartHandleDragged = false;

    /**
     * Header view, which may be absent from the layout. It is fetched in onCreate and again lazily
     * through findAccountInfoView.
     */
    public AccountInfoView accountInfoView;

    /**
     * Stores fragments for tabs.
     * The list of fragments is filled and regenerated when
     * list of tabs changes.
     */
    public TabPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public DrawerLayout drawerLayout;
    public Navigator navigator;
    /**
     * The bundle passed to onCreate. restoreDialogs reads edit mode from it, and
     * onSaveInstanceState copies drawer values from it when no chart drawer is found.
     */
    public Bundle savedState;
    /**
     * Whether the rates list is being edited. It is only relevant on the first tab: selectTabAt
     * ends it when another index is chosen, and reselecting tab 0 while it is set triggers
     * onBackPressed.
     */
    public boolean editMode = false;
    /**
     * Assigned in onNewIntent, read in onResume.
     */
    public TabTarget pendingTarget;
    /**
     * Receives every intent as the last step of onNewIntent.
     */
    public DeeplinkHandler deepLinkRouter;

    @Override
    public int getDarkThemeRes() {
        return R.style.LandscapeTheme;
    }

    @Override
    public int getLightThemeRes() {
        return R.style.PortraitTheme;
    }

    /**
     * This method should only be called once from onCreate method.
     */
    public final void setupViewPager() {

        // Must run once, before onNewIntent; that method only parses tab targets when pagerAdapter
        // is not null.
        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager(),
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to four pages on each side of the current one alive, which limits destroyItem
        // and instantiateItem churn and the restore replays that come with it.
        viewPager.setOffscreenPageLimit(4);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Creates one tab per page, titled with getPageTitle. The selection indicator is removed
        // because the selected state is drawn by the custom views from createTabView.
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        tabLayout.setSelectedTabIndicator(null);

        //This listener is needed so UI is updated on swipes between tabs
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position,
                    float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe first shows the account header, then routes through selectTabAt, which
                // selects the tab and so reaches onTabSelected.
                if (accountInfoView != null) {
                    accountInfoView.setVisibility(View.VISIBLE);
                }
                selectTabAt(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabLayout.setOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Sequence: jump to the page without animation, rebuild the tabs (which drops
                // their custom views), redraw them and reselect through refreshTabIndicators,
                // which also clears tabSwitching, and finally activate the page and its nested
                // children.
                if (!tabSwitching) {
                    tabSwitching = true;
                    int position = tab.getPosition();
                    viewPager.setCurrentItem(position, false);
                    tabLayout.setTabsFromPagerAdapter(pagerAdapter);
                    refreshTabIndicators(position);
                    setFragmentActive(position, true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (!tabSwitching) {
                    // Tracks the screen being left, preferring the top nested fragment over the
                    // tab page. The name is the provider's source tab, or else the class's simple
                    // name. Deactivation below runs even while tabSwitching is set.
                    Fragment fragment = pagerAdapter.getFragmentAt(tab.getPosition());
                    Fragment nestedFragment = findNestedFragment(fragment);
                    if (nestedFragment != null) {
                        fragment = nestedFragment;
                    }
                    if (fragment != null) {
                        if (fragment instanceof SourceTabProvider) {
                            String sourceTab =
                                    ((SourceTabProvider) fragment).getSourceTab();
                            if (sourceTab != null) {
                                Analytics.getInstance().trackScreen(sourceTab);
                            }
                            else {
                                Analytics.getInstance().trackScreen(fragment.getClass().getSimpleName());
                            }
                        } else {
                            Analytics.getInstance().trackScreen(fragment.getClass().getSimpleName());
                        }
                    }
                }
                setFragmentActive(tab.getPosition(), false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the first tab during edit mode acts as a back press before the usual
                // reselect handling.
                if(tab.getPosition() == 0 && editMode){
                    onBackPressed();
                }
                if (!tabSwitching) {
                    tabSwitching = true;
                    int tabNumber = tab.getPosition();
                    // Reselecting a tab unwinds its nested stack and clears its cache. Every tab
                    // except the portfolio then goes through selectTabAt again.
                    releaseTabAt(tabNumber);
                    final Fragment currentFragment = pagerAdapter.getFragmentAt(tabNumber);
                    if (!(currentFragment instanceof PortfolioFragment)) {
                        selectTabAt(tabNumber);
                    }
                    tabSwitching = false;
                }
            }
        });

        // Draws the initial rows with the pager's starting page marked active.
        refreshTabIndicators(viewPager.getCurrentItem());
    }

    /**
     * Refreshes the tabs and sets the current tab indicator
     * @param selectedTab the index of the tab that should be set as the tab indicator
     */
    public final void refreshTabIndicators(int selectedTab) {
        // Replaces each tab's view with a fresh row so that exactly the selected index gets the
        // active colours, then selects it and clears the switching guard.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView
                    (pagerAdapter.createTabView(i, selectedTab == i));
        }
        tabLayout.getTabAt(selectedTab).select();
        tabLayout.requestLayout();
        tabSwitching = false;
    }

    @Override
    public void restoreDialogs(Bundle outState) {
        // A null bundle (first start) leaves the defaults. Edit mode is read from savedState,
        // which onCreate assigns before calling this, so the field is already set both here and
        // from onRestoreInstanceState.
        if (outState == null) {
            return;
        }
        super.restoreDialogs(outState);

        // Saved as 1 or 0, so any positive value means the hint has been handled.
        initComplete = outState.getInt("InitComplete", 0) > 0;

        editMode = savedState.getBoolean("IsInEditMode");
    }

    public final void selectTabAt(final int index) {
        // Selecting the tab fires onTabSelected unless tabSwitching is set.
        tabLayout.getTabAt(index).select();

        // While some pages are still missing from the cache, the tab's fragment may not exist yet.
        // The drawer update is therefore posted to run after the pager's pending work.
        if (pagerAdapter.hasTabCountChanged()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateDrawerForTab(index);
                }
            });
        }
        else {
            updateDrawerForTab(index);
        }

        // Leaving the first tab ends edit mode locally and broadcasts the change to other EventBus
        // subscribers.
        if(index != 0 && editMode){
            applyEditMode(false);
            EventBus.getDefault().post(new EditModeHolder(false));
        }
        // The header's right-side action depends on the tab index.
        updateRightAction(index);
    }

    private void applyEditMode(boolean mode) {
        // Updates the field and the header only, without posting an event. The EventBus subscriber
        // and the account listener both use it, so it cannot post back to itself.
        editMode = mode;
        final AccountInfoView accountInfoView = this.accountInfoView;
        if (accountInfoView != null) {
            accountInfoView.setEditMode(mode);
        }
    }

    /**
     * Switches the chart to the instrument with the given name.
     */
    public static class ChartInstrumentAction extends BasePage {

        /**
         * Page action whose target instrument is resolved once, at construction, through the
         * activity's findInstrument. If the host is not this activity or the name is null, both
         * fields stay null and apply does nothing. saveState writes nothing, so the action is not
         * kept across state saves.
         */
        public final PhoneImageViewActivity activity;
        public final Instrument instrument;

        public ChartInstrumentAction(Activity activity,
                                     BackPressHandler handler,
                                     String name) {
            super(handler);
            if (activity instanceof PhoneImageViewActivity && name != null) {
                this.activity = (PhoneImageViewActivity) activity;
                instrument = this.activity.findInstrument(name);
            } else {
                this.activity = null;
                instrument = null;
            }
        }

        @Override
        public void saveState(Bundle actionState) {

        }

        @Override
        public void apply(ImageViewActivity context,
                Fragment fragment) {
            // Changes the instrument only on a chart that exists and is not interactive, moving
            // from its current instrument name to the new one, then leaves chart mode.
            if (instrument != null) {
                ChartFragment chart =
                        activity.findChartFragment();
                if (chart != null && !chart.isInteractive()) {
                    chart.getChartComponents().changeInstrument(
                            chart.getInstrument().getName(),
                            instrument.getName());
                    activity.setChartMode(false);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     * Stores the current screen id before delegating.
     */
    @Override
    public void onAppUnfocused() {
        // Stores the current screen id through setPushToken before the superclass runs; onStop
        // calls this each time the activity stops.
        MainApplication
                .instance
                .setPushToken(getCurrentScreenId());
        super.onAppUnfocused();
    }

    public String getSourceTabName() {
        // Uses the top nested fragment of the current tab when there is one. A SourceTabProvider
        // may return null here; there is no fallback to the class name, unlike in onTabUnselected.
        Fragment fragment = pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
        Fragment nestedFragment = findNestedFragment(fragment);
        if(nestedFragment!=null){
            fragment = nestedFragment;
        }
        if (fragment instanceof SourceTabProvider) {
            return ((SourceTabProvider) fragment).getSourceTab();
        }
        return fragment.getClass().getSimpleName();
    }

    /**
     * Returns active state target for the given action.
     *
     * @param action action name.
     * @param arg action argument.
     * @return target if found.
     */
    public final TabTarget createTarget(String action, String arg) {

        // Maps an action to a tab type plus a sub-page number. Portfolio: 0 open trades, 1 open
        // orders, 2 positions, 3 recent activity. Feeds: 0 news, 1 alerts. Instruments: 1 for
        // "price-signal". Rates, new order and overflow use -1. For example
        // "com.solnofen.fxtrade.open-orders" with arg "x" yields (portfolio, 1, "x"), and any
        // unknown action yields null.
        if ("com.solnofen.fxtrade.recent-activity".equals(action)) {
            return new TabTarget(
                    com.solnofen.fxtrade.core.model.R.string.portfolio,
                    3,
                    arg);
        }

        if ("com.solnofen.fxtrade.positions".equals(action)) {
            return new TabTarget(
                    com.solnofen.fxtrade.core.model.R.string.portfolio,
                    2,
                    arg);
        }
        if ("price-signal".equals(action)) {
            return new TabTarget(
                    com.solnofen.fxtrade.core.model.R.string.instruments,
                    1,
                    arg);
        }

        if ("com.solnofen.fxtrade.rates".equals(action)) {
            return new TabTarget(
                    com.solnofen.fxtrade.core.model.R.string.instruments,
                    -1,
                    arg);
        }

        if ("com.solnofen.fxtrade.open-trades".equals(action)) {
            return new TabTarget(
                    com.solnofen.fxtrade.core.model.R.string.portfolio,
                    0,
                    arg);
        }

        if ("com.solnofen.fxtrade.open-orders".equals(action)) {
            return new TabTarget(
                    com.solnofen.fxtrade.core.model.R.string.portfolio,
                    1,
                    arg);
        }

        if ("com.solnofen.fxtrade.news-feed".equals(action)) {
            return new TabTarget(
                com.solnofen.fxtrade.core.model.R.string.feeds,
                    0,
                    arg);
        }

        if ("com.solnofen.fxtrade.alerts-feed".equals(action)) {
            return new TabTarget(
                com.solnofen.fxtrade.core.model.R.string.feeds,
                    1,
                    arg);
        }

        if ("com.solnofen.fxtrade.new-order".equals(action)) {
            return new TabTarget(
                    com.solnofen.fxtrade.core.model.R.string.new_order,
                    -1,
                    arg);
        }

        if ("com.solnofen.fxtrade.overflow".equals(action)) {
            return new TabTarget(
                    com.solnofen.fxtrade.core.model.R.string.more_button,
                    -1,
                    arg);
        }

        return null;
    }

    /**
     * Returns tab definition if found in the argument bundle.
     *
     * @param args arguments.
     * @return target or null of not found.
     */

    public final TabTarget parseTarget(Bundle args) {
        if (args == null) {
            return null;
        }

        String action;
        // A "SelectedFunction" extra names the action. Without that key the value from
        // MainApplication's getAccountSecret is used instead.
        if (args.containsKey("SelectedFunction")) {
            action = args.getString("SelectedFunction");
        }
        else {
            action = MainApplication.instance.getAccountSecret();
        }

        if (action == null) {
            return null;
        }

        // The "actionArg" extra may be missing, in which case the target carries a null argument.
        String tabArgs = args.getString("actionArg");
        return createTarget(action, tabArgs);
    }

    public String getCurrentScreenId() {
        // Null when the current page is neither a TabPage nor an OpenTradeFragment, or has not
        // been instantiated.
        Fragment fragment = pagerAdapter.getCurrentFragment();
        if (fragment instanceof TabPage) {
            return ((TabPage) fragment).getScreenId();
        }

        if (fragment instanceof OpenTradeFragment) {
            return ((OpenTradeFragment) fragment).getScreenId();
        }
        return null;
    }

    @Override
    public void openOrderScreen(Bundle args) {
        // Nothing opens for a read-only session or in landscape.
        if (MainApplication.instance.checkReadOnly(this)) {
            return;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }

        hideKeyboard(this);
        // Request a rebuild of the new-order page with these arguments. notifyDataSetChanged runs
        // the getItemPosition and getItem trace, and only then does the pager jump to that tab
        // without animation.
        pagerAdapter.selectTabWithArgs(com.solnofen.fxtrade.core.model.R.string.new_order, args);
        pagerAdapter.notifyDataSetChanged();

        int idx =
                pagerAdapter.findTabDefinitionIndex(
                        com.solnofen.fxtrade.core.model.R.string.new_order);
        viewPager.setCurrentItem(idx, false);
    }

    @Override
    public void showSnackbar(String currency, String amount) {
        // Pre-fills currency and amount only when the new-order page is instantiated.
        Fragment page = pagerAdapter.getFragmentForTab(
            com.solnofen.fxtrade.core.model.R.string.new_order);
        if (page instanceof OpenTradeFragment) {
            OpenTradeFragment fragment =
                (OpenTradeFragment) page;
            if(fragment!=null) {
              fragment.prefill(currency, amount);
            }
        }
    }

    public final void releaseTabAt(int position) {
        // Skipped while the activity is finishing.
        if (isFinishing()) {
            return;
        }

        TabPage fragment = popTabBackStack(position);
        if (fragment == null) {
            return;
        }

        // Clearing the page's FragmentStack after its child back stack was emptied keeps a later
        // restore from replaying screens that are gone.
        FragmentStack cache =
                MainApplication.instance.getFragmentCache(
                        fragment.getPageId());
        cache.clear();
    }

    /**
     * Normalizes pop back stack of tab with specified index.
     *
     * @param index tab index.
     * @return tab page if stack was poped.
     */
    public final TabPage popTabBackStack(int index) {
        // A portfolio page first gets its own back handling. Popping with a null name and
        // POP_BACK_STACK_INCLUSIVE then empties the page's whole child back stack at once. The
        // stack is not popped for a non-TabPage, and null is returned so releaseTabAt leaves every
        // cache alone.
        Fragment fragment = pagerAdapter.getFragmentAt(index);

        if (fragment instanceof PortfolioFragment) {
            PortfolioFragment portfolio =
                    (PortfolioFragment) fragment;
            portfolio.onBackPressedFragment();
        }

        if (fragment instanceof TabPage) {
            TabPage page = (TabPage) fragment;
            fragment.getChildFragmentManager()
                    .popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return page;
        }

        return null;
    }


    public RatesFragment getRatesFragment() {
        // The cast returns null when the instruments page is not instantiated.
        Fragment instruments = pagerAdapter.getFragmentForTab(com.solnofen.fxtrade.core.model.R.string.instruments);
        return (RatesFragment) instruments;
    }

    /**
     * Gives access PortfolioFragment stored in tab.
     *
     * @return fragment if found.
     */

    public PortfolioFragment getPortfolioFragment() {
        // Only found while the portfolio is the current page, which is why setScreenTitle selects
        // that tab first.
        Fragment portfolio = pagerAdapter.getCurrentFragment();
        if (!(portfolio instanceof PortfolioFragment)) {
            return null;
        }
        return (PortfolioFragment) portfolio;
    }

    @Override
    public PriceAlertsFragment getPriceAlertsFragment() {
        // Found only while the overflow tab is current and its drawer container (where the More menu pushes) holds the alerts
        // screen.
        if(pagerAdapter.getCurrentFragment() instanceof NavigationOverflowFragment){
            // The overflow page is looked up by tab type, and its drawer_container child is
            // checked for the alerts screen.
            NavigationOverflowFragment moreOptions = (NavigationOverflowFragment) pagerAdapter.getFragmentForTab(com.solnofen.fxtrade.core.model.R.string.more_button);
            if (moreOptions != null) {
                FragmentManager fragmentManager = moreOptions.getChildFragmentManager();
                Fragment fragment = fragmentManager.findFragmentById(R.id.drawer_container);
                if (fragment instanceof PriceAlertsFragment) {
                    return (PriceAlertsFragment) fragment;
                }
                return null;
            }
        }
        return null;
    }

    @Override
    public NotificationCenter getNotificationCenter() {
        // Cast of the feeds page; null until that page exists.
        Fragment fragment = pagerAdapter.getFragmentForTab(com.solnofen.fxtrade.core.model.R.string.feeds);
        return (NotificationCenter) fragment;
    }

    /**
     * @return chart drawer height. Used for fragments.
     */
    public int getChartDrawerHeight() {
        SlidingDrawer drawer =
                findViewById(R.id.chart_drawer);
        // When open, the visible part is the drawer height minus its top offset: a 1600 px drawer
        // with an offset of 600 gives 1000. When closed, it is the handle height dimension.
        if (drawer != null && drawer.isOpened()) {
            return drawer.getHeight() - drawer.getTopOffset();
        }
        else {
            return (int) getResources().getDimension(R.dimen.drawer_handle_height);
        }
    }

    public final void setupDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        // The accounts drawer reports its open and close to the Redux store, and opening it also
        // hides the keyboard.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                ReduxActionsKt.accountSwitcherDismissed(ReduxStore.Companion);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                //close keyboard
                hideKeyboard(PhoneImageViewActivity.this);
                ReduxActionsKt.accountSwitcherOpened(ReduxStore.Companion);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });


        // After a restore with the hint already handled, the drawer close is posted so it runs
        // after the current pass.
        if (initComplete) {
            closeDrawerLater();
        }
        else {
            // The ACCOUNT_LIST_SHOWN flag decides whether the hint runs. When the flag is false,
            // init is already complete; when true, the drawer opens 800 ms later through
            // showAccountListHint.
            PlatformProvider platformProvider = MainApplication.instance.settings().getConfig();
            boolean showHint = platformProvider.getFlag("ACCOUNT_LIST_SHOWN");
            initComplete = !showHint;
            if (showHint) {
                final Runnable showAccountListHintTask =
                        () -> showAccountListHint(platformProvider);
                drawerLayout.postDelayed(showAccountListHintTask, 800);
            }
        }
    }

    public void closeDrawerLater() {
        // Posted so the close runs after the current pass.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                closeNavDrawer();
            }
        });
    }

    public void showAccountsList() {
        // The accounts list is built only while the drawer is closed. It replaces the contents of
        // drawer_parent with a React-backed fragment tagged "AccountsList", in a commit that runs
        // later.
        if (!isNavDrawerOpen()) {
            Fragment fragment = new ReactFragment.Builder("AccountsList").build();

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.drawer_parent, fragment, "AccountsList");
            ft.commit();
        }
    }

    public void showAccountsListIfNeeded() {
        showAccountsList();
    }

    public final void showAccountListHint(final PlatformProvider platformProvider) {
        // The hint is posted with a delay, so the activity may already be destroyed when it runs.
        if (ActivityStateChecker.isDestroyed(this)) {
            return;
        }

        openNavDrawer();
        initComplete = true;
        // Clearing the flag keeps the hint from opening the drawer on later starts.
        platformProvider.setFlag("ACCOUNT_LIST_SHOWN", false);
    }

    public void openNavDrawer() {
        // openNavDrawer, closeNavDrawer and isNavDrawerOpen all pass the same gravity value, so
        // they act on the same drawer.
        drawerLayout.openDrawer(8388611);
    }

    /** If drawerLayout is opened/closed, closes/opens the drawer */
    @Override
    public void toggleNavDrawer() {
        if (isNavDrawerOpen()) {
            closeNavDrawer();
        }
        else {
            openNavDrawer();
        }
    }

    public boolean isNavDrawerOpen() {
        return drawerLayout.isDrawerOpen(8388611);
    }

    // The header's profile image (AccountInfoView) toggles the accounts panel: on the phone, the
    // navigation drawer that holds the accounts list.
    @Override
    public void showPanel() {
        openNavDrawer();
    }

    @Override
    public void hidePanel() {
        closeNavDrawer();
    }

    @Override
    public void showChart() {
        showAccountChartFragment();
    }

    @Override
    public void toggleAccountsPanel() {
        toggleNavDrawer();
    }

    @Override
    public MainApplication getTradeApplication() {
        return MainApplication.instance;
    }

    @Override
    public boolean isShowingPanel() {
        return isNavDrawerOpen();
    }

    @Override
    public void setScreenTitle(String tabName) {
        // The tabName parameter is forwarded to the portfolio's inner tab selection after the
        // portfolio tab is selected.
        selectTabAt(pagerAdapter.findTabDefinitionIndex(com.solnofen.fxtrade.core.model.R.string.portfolio));
        PortfolioFragment frag = getPortfolioFragment();
        if(frag != null) {
          frag.selectTab(tabName);
        }
    }

    /** The chart's settings button: the settings tab. */
    @Override
    public void openSettings() {
        selectTabAt(pagerAdapter.findTabDefinitionIndex(com.solnofen.fxtrade.core.model.R.string.settings));
    }

    @Override
    public void closeNavDrawer() {
        drawerLayout.closeDrawer(8388611);
    }

    @Override
    public void onRatesEditModeChanged(boolean editMode) {
        // Updates the field and the rates page only. Unlike applyEditMode, the header's edit state
        // is not touched.
        this.editMode = editMode;
        RatesFragment ratesFragment = getRatesFragment();
        if( ratesFragment !=null) {
            ratesFragment.setEditMode(editMode);
        }
    }

    public void hideKeyboard(Activity activity) {
        final InputMethodManager imm =
            (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // If no view currently has focus, create a new one,
            // just so we can grab a window token from it
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Dismisses the deposit confirmation if it is the current nested fragment.
     */
    @Override
    public void dismissDepositConfirmation() {
        // Acts on the top nested fragment of the current tab; other screens are left alone.
        Fragment current = getCurrentFragment();
        if (current instanceof ConfirmDepositFragment) {
            ((ConfirmDepositFragment) current).onBackPressedFragment();
        }
    }

    @Override
    public boolean popBackStackTo(String fragmentName) {
        // Pops entries above the named one while keeping it, since the flag is 0. The cache is
        // then popped once per removed entry: a stack of 5 reduced to 2 pops the cache 3 times.
        // Without a child back stack it returns false. Either way the chart visibility is re-read
        // from the new top.
        Fragment currentFragment = pagerAdapter.getCurrentFragment();
        FragmentManager mgr = getChildManagerIfAny(currentFragment);
        if (mgr == null) {
            return false;
        }
        int countBefore = mgr.getBackStackEntryCount();
        boolean result = mgr.popBackStackImmediate(fragmentName, 0);
        if (result && currentFragment instanceof TabPage) {
            FragmentStack cache = MainApplication.instance
                    .getFragmentCache(((TabPage) currentFragment).getPageId());
            for (int i = mgr.getBackStackEntryCount(); i < countBefore; i++) {
                cache.pop();
            }
        }
        Boolean chartVisible =
                pagerAdapter.isTabChartEnabled(viewPager.getCurrentItem());
        if (chartVisible != null) {
            updateChartVisibility(chartVisible);
        }
        return result;
    }

    /** BackPressedCallback (the tabs' nested pages): the current tab's child stack. */
    @Override
    public boolean popNestedFragment() {
        return popCurrentTab();
    }

    @Override
    public boolean popToNestedFragment(String tag) {
        return popBackStackTo(tag);
    }

    @Override
    public boolean popCurrentTab() {
        Fragment fragment = pagerAdapter.getCurrentFragment();
        FragmentManager mgr = getChildManagerIfAny(fragment);

        if (mgr == null) {
            return false;
        }
        boolean result = mgr.popBackStackImmediate();
        // The tab's FragmentStack is popped in step with a successful pop, so the cache mirrors
        // the child back stack. The cast assumes a tab with a child stack is a TabPage.
        if (result) {
            FragmentStack cache = MainApplication.instance
                    .getFragmentCache(((TabPage) fragment).getPageId());
            cache.pop();
        }
        Boolean chartVisible =
                pagerAdapter.isTabChartEnabled(viewPager.getCurrentItem());
        if (chartVisible != null) {
            updateChartVisibility(chartVisible);
        }
        return result;
    }

    /**
     * Does nothing while a news article is shown in the modal container. The requested state is
     * kept in showOnResume.
     */
    @Override
    public void setChartMode(boolean show) {
        if (isNewsArticleShown()) {
            return;
        }

        showOnResume = show;

        SlidingDrawer drawer = findViewById(R.id.chart_drawer);
        // Showing the chart removes the drawer's bottom margin; hiding it restores
        // main_bottom_margin.
        int dp = (show)? 0:(int)getResources().getDimension(R.dimen.main_bottom_margin);
        if (drawer != null) {
            RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) drawer.getLayoutParams();
            params.bottomMargin = dp;
        }

        Fragment fragment = pagerAdapter.getCurrentFragment();

        // With no current page yet, the slide waits for the drawer's next global layout. It then
        // runs once, without animation, and the listener removes itself.
        if (fragment == null) {
            if (drawer != null) {
                drawer.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                drawer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                Fragment fragment = pagerAdapter.getCurrentFragment();
                                slideDrawerForFragment(show, drawer, fragment, false);
                            }
                        });
            }
        }
        else {
            slideDrawerForFragment(show, drawer, fragment, true);
        }
    }

    @Override
    public void onAccountChanged(FxAccount newAccount) {
        // On an account switch every tab's nested stack and cache are cleared. The selected tab is
        // then reactivated and the superclass's onAccountSwitched is notified.
        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            releaseTabAt(i);
        }

        int position = tabLayout.getSelectedTabPosition();
        setFragmentActive(position, true);

        onAccountSwitched(MainApplication.instance, newAccount, null);
    }

    @Override
    public void showAccountChartFragment() {
        setChartMode(true);
    }

    @Override
    public void removeChartFragment() {
        setChartMode(false);
    }

    @Override
    public void onFragmentClosed(Fragment fragment) {

    }

    /**
     * @return fragment that can be found in current open fragment.
     */
    @Override
    public Fragment getCurrentFragment() {
        // Null when the current tab page is missing, not added, or has no child back stack, so
        // this never returns the tab page itself.
        Fragment fragment = pagerAdapter.getCurrentFragment();
        if (fragment == null) {
            return null;
        }
        else {
            return findNestedFragment(fragment);
        }
    }

    @Override
    public void onReduceTradeClick(int position, TradeRowView trade) {
        // The row's trade is cast to a Trade and reopened as a reduce ticket with the source
        // "Trades".
        final Trade closeTrade = (Trade) trade.trade;

        //set the fragment and open the screen
        final SharedElementTarget newFragment =
            TicketHostFragment.reduce(closeTrade,
                MainApplication.instance.getActiveAccount(), trade.getTrailingStop(), "Trades");
        openModifyScreen(newFragment, position, trade);
    }

    @Override
    public void startFundingFor(FundingAccountInfo info) {
        // Nothing happens before a tab page exists.
        Fragment fragment = pagerAdapter.getCurrentFragment();
        if (fragment == null) {
            return;
        }
        if (hasDepositFragment()) {
            // When any tab already holds a deposit screen, the pager switches to the first such
            // tab with animation, the drawer closes, and no second deposit flow starts.
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                if (findDepositInChild(pagerAdapter.getFragmentAt(i)) != null) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
            closeNavDrawer();
            return;
        }
        // The current tab's stack is cleared before the deposit opens. The cast assumes the
        // current tab fragment implements AddFundsListener.
        releaseTabAt(viewPager.getCurrentItem());
        closeNavDrawer();
        ((AddFundsListener) fragment).onAddFunds(info, getSourceTabName());
    }

    @Override
    public void submitActiveForm() {
        // The new-order page takes priority whenever it is instantiated; the alerts editor is
        // submitted only when that page is absent.
        OpenTradeFragment ordersFragment =
            (OpenTradeFragment) pagerAdapter.getFragmentForTab(com.solnofen.fxtrade.core.model.R.string.new_order);
        PriceAlertsFragment alertsFragment = getPriceAlertsFragment();
        if(ordersFragment != null){
            ordersFragment.submit();
        }
        else if(alertsFragment != null) {
            alertsFragment.submit();
        }
    }

    @Override
    public void modifyOrder(int position, TradeRowView trade) {
        // The row's item is cast to an Order and opened as an order ticket with the source
        // "Orders".
        final Order modifyOrder = (Order) trade.trade;
        //set the fragment and open the screen
        openModifyScreen(
            TicketHostFragment.forOrder(
                modifyOrder,
                MainApplication.instance.getActiveAccount(),
                trade.getTrailingStop(),
                "Orders"), position, trade);
    }

    @Override
    public void modifyTrade(int position, TradeRowView trade) {
        // Same as modifyOrder, but for a Trade, with the source "Trades".
        final Trade modifyTrade = (Trade) trade.trade;
        //set the fragment and open the screen
        openModifyScreen(
            TicketHostFragment.forTrade(
                modifyTrade,
                MainApplication.instance.getActiveAccount(),
                trade.getTrailingStop(),
                "Trades"), position, trade);
    }

    public final void openModifyScreen(final SharedElementTarget fragment, final int position, TradeRowView trade) {
        // Nothing opens before a tab page exists or in a read-only session.
        if (pagerAdapter.getCurrentFragment() == null
            || MainApplication.instance.checkReadOnly(this)) {
            return;
        }
        Fragment target = (Fragment) fragment;
        // The symbol gets a shared-element image transform, and the screen fades in over
        // SECOND_IN_MILLIS / 5 = 200 ms. The position argument is passed on and becomes
        // openFragmentInTab's stub, where -1 selects the tab's container.
        target.setSharedElementEnterTransition(TransitionInflater.from(this).inflateTransition(R.transition.change_image_transform));
        target.setEnterTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.fade).setDuration(DateUtils.SECOND_IN_MILLIS / 5));
        openFragmentWithTransition(fragment, position, trade.findViewById(R.id.symbol));
    }

    /**
     * Replaces current fragment with a new fragment. 
     * @param fragment the new fragment
     * @param position the current position of cursor
     * @param view if view is not null, there will be a shared element transition
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void openFragmentWithTransition(final SharedElementTarget fragment, int position, View view) {
        Fragment portfolioFragment = pagerAdapter.getCurrentFragment();
        if (portfolioFragment == null) {
            return;
        }
        // A ticket opened over the portfolio goes into the portfolio's current inner page rather
        // than the portfolio itself.
        if (portfolioFragment instanceof PortfolioFragment) {
            if (fragment instanceof TicketHostFragment) {
                PortfolioFragment portfolio = (PortfolioFragment) portfolioFragment;
                portfolioFragment = portfolio.getCurrentFragment();
            }
        }
        if(view!=null) {
            // The shared element name is taken from the source view so enter and exit transitions
            // pair up.
            fragment.setSharedElementName(view.getTransitionName());
        }
        openFragmentInTab(portfolioFragment, (BackPressHandler) fragment, position, view);
    }

    
    @Override
    public void onFragmentOpened(Fragment fragment) {
    }

    @Override
    public void showOverlayFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The overlay goes into a raw container id on the activity's own manager with a back stack
        // entry, so onBackPressed (count > 0) pops it.
        transaction.replace(2131362465, OverlayFragment.Companion.newInstance(), OverlayFragment.class.getSimpleName());
        transaction.addToBackStack(OverlayFragment.class.getSimpleName());
        transaction.commit();
    }

    @Override
    public void pushFragment(final Fragment parent,
            final BackPressHandler fragment,
            int stub)
    {
        // A stub of -1 means the current tab's container from TabDefinition.
        FragmentStack.attach(parent, fragment);
        FragmentManager mgr = parent.getChildFragmentManager();
        final int tabIdentifier;
        if (stub != -1) {
            tabIdentifier = stub;
        }
        else {
            tabIdentifier = pagerAdapter.getTabIdentifier(
                    viewPager.getCurrentItem());
        }

        // add rather than replace keeps the previous screen underneath. The zero animations mean
        // none.
        commitFragment(mgr,
            fragment,
            tabIdentifier,
            0,
            0,
            0,
            0);

        // Running the pending transaction immediately lets the cache push and the chart check
        // below see the new fragment.
        mgr.executePendingTransactions();

        Bundle args = null;
        if (fragment instanceof Fragment) {
            args = ((Fragment)fragment).getArguments();
        }

        // Only TabPage parents record the push in their FragmentStack, so the cache stays in step
        // with the child back stack that releaseTabAt and popCurrentTab unwind.
        if (parent instanceof TabPage) {
            TabPage page = (TabPage) parent;
            FragmentStack cache =
                    MainApplication.instance.getFragmentCache(page.getPageId());
            // The page entry stores the fragment, its arguments and its container, which is what
            // restore needs to rebuild it.
            cache.push(new FragmentPage(fragment, args, tabIdentifier));
        }

        Boolean chartVisible = pagerAdapter.isTabChartEnabled(viewPager.getCurrentItem());
        if (chartVisible != null) {
            updateChartVisibility(chartVisible);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void replaceFragmentWithTransition(
        FragmentManager mgr,
        BackPressHandler fragment,
        int stub, View view)
    {

        FragmentTransaction transaction = mgr.beginTransaction();
        // The fragment tag doubles as the back stack entry name. popBackStackTo and
        // setChildFragmentsActive rely on that when they look fragments up by entry name.
        final String tabTag = fragment.getBackStackTag();

        transaction.replace(stub,
            (Fragment) fragment,
            tabTag).addToBackStack(tabTag);

        // A shared element is added only when a source view was given.
        if(view!=null) {
            transaction.addSharedElement(view,
                view.getTransitionName());
        }
        commitTransaction(transaction);
    }

    @Override
    public void onDrawingSelected(BackPressHandler fragment, int identifier) {
        // Ignored before a tab page exists.
        Fragment parent = pagerAdapter.getCurrentFragment();
        if (parent == null) {
            return;
        }
        // A tab page that opens a screen from its own view names the pager, and the funding flow names the
        // phone's fragment container: the tab's container takes it.
        pushFragment(parent, fragment, identifier == R.id.viewpager || identifier == R.id.fragment_container_phone ? -1 : identifier);
    }

    @Override
    public void openPriceAlertEditor(CreateOrModifyPAFrag fragment,
            int identifier) {
        // Price alert editors open like any other nested screen through onDrawingSelected.
        onDrawingSelected(fragment, identifier);
    }

    /**
     * Commits new fragment to container.
     *
     * @param mgr fragment manager.
     * @param fragment pushed fragment.
     * @param tab managed tab.
     * @param enterAnimation animation for enter.
     * @param exitAnimation animation of exit.
     * @param enterAnimationPop animation of enter in pop situation.
     * @param exitAnimationPop animation of exit in pop situation.
     */
    public final void commitFragment(FragmentManager mgr,
                                BackPressHandler fragment,
                                int tab,
                                int enterAnimation, int exitAnimation,
                                int enterAnimationPop, int exitAnimationPop)
    {
        // Adds the fragment to the container and to the back stack under the same tag, so entry
        // name and fragment tag match.
        FragmentTransaction transaction = mgr.beginTransaction();

        final String tabTag =
                fragment.getBackStackTag();

        transaction.setCustomAnimations(enterAnimation, exitAnimation,
                enterAnimationPop, exitAnimationPop);

        transaction.add(tab, (Fragment) fragment, tabTag);
        transaction.addToBackStack(tabTag);
        commitTransaction(transaction);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void openFragmentInTab(Fragment parent,
                               final BackPressHandler fragment,
                               int stub, View view)
    {
        // Same bookkeeping as pushFragment, but the fragment replaces the container's content so a
        // shared-element transition can run.
        FragmentStack.attach(parent, fragment);
        FragmentManager mgr = parent.getChildFragmentManager();
        final int tabIdentifier;
        if (stub != -1) {
            tabIdentifier = stub;
        }
        else {
            tabIdentifier = pagerAdapter.getTabIdentifier(
                    viewPager.getCurrentItem());
        }


        replaceFragmentWithTransition(mgr,
                fragment, tabIdentifier, view);

        mgr.executePendingTransactions();

         Bundle args = null;
        if (fragment instanceof Fragment) {
            args = ((Fragment)fragment).getArguments();
        }

        if (parent instanceof TabPage) {
            TabPage page = (TabPage) parent;
            FragmentStack cache =
                    MainApplication.instance.getFragmentCache(page.getPageId());
            cache.push(new FragmentPage(fragment, args, tabIdentifier));
        }

        Boolean chartVisible = pagerAdapter.isTabChartEnabled(viewPager.getCurrentItem());
        // A fragment that reports its own chart visibility overrides the tab's value.
        if (fragment instanceof ScrollListener) {
            chartVisible = ((ScrollListener) fragment).isChartVisible();
        }

        if (chartVisible != null) {
            updateChartVisibility(chartVisible);
        }
    }

    public final FragmentManager getChildManagerIfAny(Fragment parent) {
        // A null parent, or one with an empty child back stack, gives null. The pop methods then
        // return false.
        if (parent == null) {
            return null;
        }
        FragmentManager mgr = parent.getChildFragmentManager();
        if (mgr.getBackStackEntryCount() == 0) {
            return null;
        }
        return mgr;
    }

    public Fragment findNestedFragment(Fragment parent) {
        // A fragment that is not added, or has an empty child back stack, gives null rather than
        // the parent itself.
        if (parent == null || !parent.isAdded()) {
            return null;
        }

        FragmentManager manager = parent.getChildFragmentManager();
        if (manager.getBackStackEntryCount() == 0) {
            return null;
        }

        return findTopFragment(manager);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info(String.valueOf(newConfig));
        // A smallest width of 600 dp or more makes the tracking resolver reset and hands the
        // activity to MainApplication.onActivityReadyForMain.
        if (newConfig.smallestScreenWidthDp >= 600) {
            TrackingActivityResolver.reset(this);
            MainApplication.instance.onActivityReadyForMain(this);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // savedState must be assigned before restoreDialogs, which reads edit mode from it.
        savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
        restoreDialogs(savedInstanceState);

        // When a redirect to login happens, the activity finishes before any view is set up.
        if (redirectToLoginIfNeeded()) {
            finish();
            return;
        }

        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape runs full screen and counts as a chart view for analytics.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Analytics.getInstance().trackEvent("Show Chart", new HashMap<String, Object>() {{
                    put("Source", "Rotated to Landscape");
            }});
        }

        setContentView(R.layout.main_portrait_layout);
        initSurface();


        // The pager must exist before onNewIntent so the launch intent's target can be parsed.
        // resumed is still false at that point, so the target waits for onResume.
        setupViewPager();
        loadInstrumentsIfNeeded();
        onNewIntent(getIntent());

        // The drawer must exist before showAccountsListIfNeeded, which checks isNavDrawerOpen.
        setupDrawer();

        showAccountsListIfNeeded();


        accountInfoView = findViewById(R.id.accountinfoview_lvl1);
        if (accountInfoView != null) {
            accountInfoView.setShowDetails(false);
            accountInfoView.setEditMode(editMode);
            accountInfoView.setRightActionVisibility(viewPager.getCurrentItem());
        }

        MainApplication.instance.addAccountListener(this);

        final boolean isLandscape = getResources().getBoolean(R.bool.is_landscape);
        // The chart is added only on a fresh landscape start; after a restore the fragment manager
        // brings back the existing one.
        if(isLandscape && savedState == null) {
            ChartFragment chartFragment = ChartFragment.newInstance(1);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.graphFragment, chartFragment)
                    .commit();
        }

        SlidingDrawer drawer = findViewById(R.id.chart_drawer);
        if (drawer != null) {
            drawer.setOnDrawerOffsetListener(new SlidingDrawer.OnDrawerOffsetListener() {
                @Override
                public void onOffsetChanged(int topOffset) {
                    // The visible drawer height goes to the pages as bottom space. The raw top
                    // offset is saved under "DRAWER_HEIGHT".
                    int height = drawer.getHeight() - topOffset;
                    updateFragmentsHeight(height);

                    MainApplication.instance.getPreferences()
                            .edit()
                            .putInt("DRAWER_HEIGHT", topOffset)
                            .apply();
                }

                @Override
                public int getDefaultOffset() {
                    // The default offset is 55% of a raw-id view's height minus the status bar:
                    // 2000 px minus 100 gives 1045. It applies only when no "DRAWER_HEIGHT" has
                    // been saved.
                    final int defaultHeight = (int) ((findViewById(2131362302)
                            .getHeight() - DisplayUtils
                            .getStatusBarHeight(getResources()))
                            * 0.55);
                    return MainApplication.instance.getPreferences()
                        .getInt("DRAWER_HEIGHT", defaultHeight);
                }
            });

            drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
                @Override
                public void onDrawerOpened() {
                    // Both heights are converted from pixels to dp by the display density. At
                    // density 3, a minimum position of 300 px becomes 100.
                    double scale = getResources().getDisplayMetrics().density;
                    int minimumHeight = (int) (drawer.getMinimumPosition() / scale);
                    int currentHeight = (int) (((drawer.getHeightFromBottom() -
                            drawer.getHandle().getHeight())) / scale);
                    // The first open after a restore that saved the drawer open removes the key
                    // and skips analytics, so re-opening on rotation is not counted as a user
                    // gesture.
                    if (savedInstanceState != null && savedInstanceState.getBoolean("DrawerOpen", false)) {
                        savedInstanceState.remove("DrawerOpen");
                    }
                    else {
                        if (!drawerOpenByUser) {
                            // An open at or above the minimum height is tracked as "Open"; a
                            // shorter one only marks the handle as dragged.
                            if (currentHeight >= minimumHeight) {
                                Analytics.getInstance().trackEvent("Show Chart", new HashMap<String, Object>() {{
                                        put("Source", "Chart Drawer Handle");
                                        put("Source Tab", getSourceTabName());
                                        put("Action", "Open");
                                }});
                            } else {
                                chartHandleDragged = true;
                            }
                            drawerOpenByUser = true;
                            Analytics.getInstance().setChartOpen(true);
                        }
                    }
                    int height = drawer.getHeight() - drawer.getTopOffset();
                    updateFragmentsHeight(height);
                    setChartActive(true);
                }
            });

            drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
                @Override
                public void onDrawerClosed() {
                    // A close is tracked only after a user-opened, non-dragged drawer; otherwise
                    // the dragged mark is cleared.
                    if (!chartHandleDragged && drawerOpenByUser) {
                        Analytics.getInstance().trackEvent("Show Chart", new HashMap<String, Object>() {{
                            put("Source", "Chart Drawer Handle");
                            put("Source Tab", getSourceTabName());
                            put("Action", "Close");
                        }});
                    } else {
                        chartHandleDragged = false;
                    }
                    if (drawerOpenByUser) {
                        drawerOpenByUser = false;
                        Analytics.getInstance().setChartOpen(false);
                    }
                    // Closed, the pages only need room for the handle.
                    int height = drawer.getHandle().getHeight();
                    updateFragmentsHeight(height);
                    setChartActive(false);
                }
            });
        }

        if (savedInstanceState != null) {
            // When the drawer was open at save time, its top offset is reapplied once after the
            // first layout. A negative saved offset is ignored.
            if (drawer != null && savedInstanceState.getBoolean("DrawerOpen", false)) {
                drawer.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                drawer.updateLayout();
                                int offset =
                                        savedInstanceState.getInt("DrawerTopOffset");
                                if (offset >= 0) {
                                    drawer.setTopOffset(offset);
                                }
                                drawer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
            }
        }

    }

   public final void loadInstrumentsIfNeeded() {
        String dataSource  =
                ChartDataSource.getPlatformName(MainApplication.instance.isTradeMode());

        // Default instruments are fetched only when the database has no quote instruments for this
        // data source and account and the application has none loaded either.
        if (QuoteInstrumentSchema.Companion.findAll(
                MainApplication.instance.getDatabase(),
                dataSource,
                MainApplication.instance.getActiveAccount().accountId()).length == 0) {
            MainApplication application = MainApplication.instance;

            if (application.getInstruments().length == 0) {
                loadDefaultInstruments();
            }
        }
    }

    public final void loadDefaultInstruments() {
        // On error nothing is saved; the failure is only logged.
        MainApplication.instance.fetchDefaultInstruments(
                new TradeFacade.Callback<List<Instrument>>() {
                    @Override
                    public void onSuccess(List<Instrument> instruments) {
                        subscribeInstruments(instruments);
                    }

                    @Override
                    public void onError(Exception error) {
                        Logger.error(error, "Couldn't retrieve default instruments");
                    }
                });
    }

    public void subscribeInstruments(List<Instrument> instruments) {
        final String datasource =
                ChartDataSource.getPlatformName(
                        MainApplication.instance.isTradeMode()
                );
        final String accountId =
                MainApplication
                .instance
                .getActiveAccount()
                .accountId();
        // Each instrument is saved as a quote row for the current data source and account, with
        // Integer.MAX_VALUE as the last constructor argument.
        for (Instrument i : instruments) {
            QuoteInstrument quote =
                    new QuoteInstrument(
                            datasource,
                            accountId,
                            i.getName(),
                            Integer.MAX_VALUE);
            quote.save(MainApplication.instance.getDatabase());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // findAccountInfoView may look the header up again before release. The activity's own
        // listener, added in onCreate, is removed here; accountChangeListener is paired with
        // onPause and onResume instead.
        if (findAccountInfoView() != null) {
            accountInfoView.release();
        }
        MainApplication.instance.removeAccountListener(this);
    }

    @Subscribe
    public void onEditModeChanged(EditModeHolder event) {
        // Delivered while registered between onStart and onStop. selectTabAt posts this event too,
        // so the activity also receives its own edit-mode change.
        applyEditMode(event.getEditMode());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle extras = intent.getExtras();

        // An intent without extras falls back to the parent activity intent's extras for tab
        // targeting.
        if (extras == null && getParentActivityIntent() != null) {
            Intent parentActivityIntent = getParentActivityIntent();
            extras = parentActivityIntent.getExtras();
        }

        navigator.navigate(this);
        if (pagerAdapter != null) {
            TabTarget target = parseTarget(extras);
            // Before onResume the target is stored and applied there; when already resumed it is
            // applied at once.
            if (target != null) {
                if (!resumed) {
                    setPendingTarget(target);
                }
                else {
                    selectTarget(target);
                }
            }
        }

        // Notification handling reads the new intent's own extras, not the parent fallback.
        Bundle args = intent.getExtras();
        if (args != null) {
            handleNotificationIntent(args);
        }

        this.deepLinkRouter.handle(this, intent);
    }

    // may be called in onNewIntent or onResume.
    public final void selectTarget(final TabTarget target) {
        // Selects the tab, empties its nested stack and shows it without animation. When the
        // target has details, the page's createAction result is pushed onto its cache so the
        // restore posted by dispatchChartResult opens it.
        int tabIndex = pagerAdapter.findTabDefinitionIndex(target.getTabType());
        selectTabAt(tabIndex);

        popTabBackStack(tabIndex);
        viewPager.setCurrentItem(tabIndex, false);

        if (target.hasDetails()) {
            final Fragment fragment = pagerAdapter.getFragmentForTab(target.getTabType());
            TabPage fragmentPage = null;
            FragmentStack cache = null;

            if (fragment instanceof TabPage) {
                fragmentPage = (TabPage) fragment;
                BasePage result =
                        fragmentPage.createAction(target);
                if (result != null) {
                    cache = MainApplication
                            .instance
                            .getFragmentCache(
                                    fragmentPage.getPageId());
                    cache.push(result);
                }
            }
            dispatchChartResult(fragmentPage, cache);
        }
    }

    public final void dispatchChartResult(
            final TabPage chartPage,
            final FragmentStack cache)
    {
        // Clears the value stored by setPushToken before restoring. When the page made no action,
        // restore receives a null cache.
        MainApplication
                .instance
                .setPushToken(null);

        if (chartPage != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    chartPage.restore(cache);
                }
            });
        }
    }

    @Override
    public void onPause() {
        // resumed goes false before anything else, so an intent arriving during the pause is
        // deferred.
        resumed = false;
        super.onPause();

        MainApplication.instance.removeAccountListener(
                PhoneImageViewActivity.this.accountChangeListener);

    }

    @Override
    public void onResume() {
        super.onResume();
        // resumed turns true only at the end, after any pending target has been posted.
        MainApplication.instance.addAccountListener(
                PhoneImageViewActivity.this.accountChangeListener);

        final TabTarget target = takePendingTarget();
        if (target != null) {
            // Posted to the pager: on a first start it runs after the pager's first layout has made the tab's
            // page, which the target's page inside the tab (createAction) needs.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    PhoneImageViewActivity.this.selectTarget(target);
                }
            });
        }

        navigator.navigate(this);
        resumed = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers for edit-mode events; onStop unregisters it after calling onAppUnfocused.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        onAppUnfocused();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Chooses pending active state target.
     * Can be called from onResume.
     *
     * @return pending active state target or the stored action target, if available.
     */
    public final TabTarget takePendingTarget() {
        // A pending target from onNewIntent wins. Otherwise a value from getAccountSecret becomes
        // an action with no argument, and setPushToken(null) clears it so it is used once.
        TabTarget target = consumePendingTarget();
        if (target == null) {
            String action = MainApplication.instance.getAccountSecret();

            if (action != null) {
                MainApplication
                        .instance
                        .setPushToken(null);
                target = createTarget(action, null);
            }
        }
        return target;
    }

    public TabTarget consumePendingTarget() {
        // Reading clears the field, so a target is applied at most once.
        TabTarget target = pendingTarget;
        pendingTarget = null;
        return target;
    }

    public final void setPendingTarget(TabTarget target) {
        this.pendingTarget = target;
    }

    public void updateChartVisibility(boolean isVisible) {
        View drawer = findViewById(R.id.chart_drawer);
        if (drawer instanceof SlidingDrawer) {
            // The chart is added in landscape only (onCreate): in portrait the drawer would open empty.
            if (isVisible && getResources().getBoolean(R.bool.is_landscape)) {
                drawer.setVisibility(View.VISIBLE);
            }
            else {
                drawer.setVisibility(View.GONE);
            }
            ChartFragment chartFragment = findChartFragment();
            if (chartFragment != null) {
                boolean drawerOpen = ((SlidingDrawer) drawer).isOpened();
                // The chart is active only when it is both visible and its drawer is open.
                boolean active = (isVisible && drawerOpen)? true:false;
                chartFragment.setActive(active);
            }
        }
    }

    /**
     * Stores drawer and edit mode state.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Edit mode and the hint state travel in the bundle for restoreDialogs.
        bundle.putInt("InitComplete", initComplete ? 1 : 0);
        bundle.putBoolean("IsInEditMode", editMode);

        SlidingDrawer drawer = findViewById(R.id.chart_drawer);
        if (drawer != null) {
            bundle.putBoolean("DrawerOpen", drawer.isOpened());
            bundle.putInt("DrawerTopOffset", drawer.getTopOffset());
        }
        else if (savedState != null) {
            bundle.putBoolean("DrawerOpen", savedState.getBoolean("DrawerOpen", false));
            bundle.putInt("DrawerTopOffset", savedState.getInt("DrawerTopOffset", 0));
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreDialogs(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Order of handling: bottom sheet, then the activity's own back stack, then the accounts
        // drawer, then the chart, then the tab's nested handler, and last the exit confirmation.
        int count = getSupportFragmentManager().getBackStackEntryCount();

        ChartFragment chartFragment = findChartFragment();
        CombinedChartComponents graph = null;
        if (chartFragment != null) {
            graph = chartFragment.getChartComponents();
        }

        if (dismissBottomSheet()) {
            return;
        }

        if (count > 0) {
            Fragment frag = getTopFragment();

            // When a news article is on top, a ready chart swallows the press without popping. Any
            // other BackPressHandler on top may consume it first.
            if (frag instanceof NewsArticleFragment) {
                if (graph != null) {
                    if (graph.isGraphReady()) {
                        return;
                    }
                }
            }
            else {
                if (frag instanceof BackPressHandler) {
                    if (((BackPressHandler) frag).onBackPressedFragment()) {
                        return;
                    }
                }
            }
            getSupportFragmentManager().popBackStack();
            return;
        }

        if (isNavDrawerOpen()) {
            toggleNavDrawer();
        } else if (pagerAdapter != null
                && Boolean.TRUE.equals
                (pagerAdapter.isTabChartEnabled(viewPager.getCurrentItem()))
                && graph != null
                && graph.isGraphReady()) {
            // the chart consumed the back press
        }
        else if (!pagerAdapter.handleBackPress()) {
            showExitConfirmation();
        }
    }

    public final boolean isNewsArticleShown() {
        // A news article is recognised by the fragment in the activity's modal_content container.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.modal_content);
        return fragment instanceof NewsArticleFragment;
    }

    public final boolean isChartEnabledForFragment(Fragment fragment) {

        // The top nested fragment decides when it is a ScrollListener. The tab page is asked only
        // when nothing is nested; a nested fragment that is not a ScrollListener gives false.
        Fragment parent = findNestedFragment(fragment);
        BackPressHandler page = (BackPressHandler) parent;

        if (page instanceof ScrollListener) {
            return ((ScrollListener) page).isChartVisible();
        }

        if (page == null && fragment instanceof ScrollListener) {
            return ((ScrollListener) fragment).isChartVisible();
        }

        return false;
    }

    @Override
    public boolean isFragmentLaidOut(Fragment fragment, TrackedFieldLayout field) {
        if (!super.isFragmentLaidOut(fragment, field)) {
            return false;
        }

        // After the superclass check, ticket hosts and the chart count as laid out. Any other
        // fragment must be the current nested fragment, or the tab page when nothing is nested.
        if (fragment instanceof TicketHostFragment) {
            return true;
        }

        Fragment page = getCurrentFragment();

        if (page == null) {
            page = pagerAdapter.getCurrentFragment();
        }

        if (fragment instanceof ChartFragment) {
            return true;
        }
        else {
            return fragment.equals(page);
        }
    }

    public final void setChartActive(boolean active) {
        ChartFragment chartFragment = findChartFragment();
        if (chartFragment != null) {
            chartFragment.setActive(active);
        }
    }

    public final void slideDrawerForFragment(boolean show,
                                        SlidingDrawer drawer,
                                        Fragment fragment,
                                        boolean animation) {
        // Only pages that allow the chart move the drawer. Showing sets the top offset to minus
        // the handle height; hiding returns to the drawer's saved offset. Handle visibility is
        // applied only at the end of the animated path.
        if (fragment != null && isChartEnabledForFragment(fragment)) {
            int maxTopOffset = show ? -drawer.getHandle().getHeight()
                : drawer.getSavedTopOffset();

            int offsetVisibility = show ? View.GONE : View.VISIBLE;
            if (animation) {
                animateDrawerOffset(drawer, maxTopOffset, offsetVisibility);
            } else {
                drawer.setTopOffset(maxTopOffset);
            }
            drawer.updateLayout();
        }
    }

    public final void animateDrawerOffset(final SlidingDrawer drawer,
                                     final int maxTopOffset,
                                     final int offsetVisibility) {
        final int initialTopOffset = drawer.getTopOffset();
        // The offset is interpolated linearly: from 800 to -120, diff is -920, so halfway gives
        // 340. The end callback sets the exact final value and the handle visibility, after 300
        // ms.
        final int diff = maxTopOffset - initialTopOffset;
        final Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                int topOffset = (int) (initialTopOffset + diff * interpolatedTime);
                drawer.setTopOffset(topOffset);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                drawer.setTopOffset(maxTopOffset);
                View drawerHandle = findViewById(R.id.drawer_handle);
                drawerHandle.setVisibility(offsetVisibility);
                drawer.updateLayout();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.setDuration(300L);
        drawer.startAnimation(animation);
    }

    public final void updateDrawerForTab(int position) {
        // On the portfolio tab, a ticket open inside the current inner page decides chart
        // visibility and disables swiping between the portfolio's inner pages. A null result
        // leaves the chart unchanged.
        Boolean isVisible =  pagerAdapter.isTabChartEnabled(position);
        if(pagerAdapter!=null) {
            int tab = pagerAdapter.getTabTitleRes(position);
            if (tab == com.solnofen.fxtrade.core.model.R.string.portfolio) {
                Fragment fragment = pagerAdapter.getCurrentFragment();
                if (fragment instanceof PortfolioFragment) {
                    PortfolioFragment portfolioFragment = (PortfolioFragment) fragment;
                    Fragment nestedFragment =
                            findNestedFragment(portfolioFragment.getCurrentFragment());
                    if (nestedFragment instanceof TicketHostFragment) {
                        isVisible =
                                ((ScrollListener) nestedFragment).isChartVisible();
                        portfolioFragment.setSwipeable(false);
                    }
                }
            }
        }
        if (isVisible != null) {
            updateChartVisibility(isVisible);
        }
    }

    public final void updateFragmentsHeight(int height) {
        // Sends the drawer height to the portfolio, the rates list and, only while the overflow
        // tab is current, the price alerts screen.
        PortfolioFragment portfolioFragment =
            (PortfolioFragment) pagerAdapter.getFragmentForTab(com.solnofen.fxtrade.core.model.R.string.portfolio);
        RatesFragment ratesFragment = getRatesFragment();
        PriceAlertsFragment priceAlertsFragment = getPriceAlertsFragment();
        if (portfolioFragment != null) {
            portfolioFragment.forwardPosition(height);
        }
        if (ratesFragment != null) {
            ratesFragment.setListBottomPadding(height);
        }
        if (priceAlertsFragment != null) {
            priceAlertsFragment.setBottomPadding(height);
        }
    }

    public final void setFragmentActive(int index, boolean isActive) {
        // Children change state before the page itself. Both casts assume BackPressHandler
        // fragments.
        Fragment fragment = pagerAdapter.getFragmentAt(index);
        if (fragment == null) {
            return;
        }
        setChildFragmentsActive(fragment, isActive);
        BackPressHandler page = (BackPressHandler) fragment;
        page.setActive(isActive);
    }


    public final void setChildFragmentsActive(Fragment fragment,
                                         boolean isActive) {
        FragmentManager mgr = fragment.getChildFragmentManager();
        int backStackEntryCount = mgr.getBackStackEntryCount();
        // Walks from the newest entry to the oldest, finding each fragment by its entry name; this
        // depends on commitFragment and replaceFragmentWithTransition using the same string for
        // tag and entry.
        for (int index = backStackEntryCount - 1; index >= 0; --index) {
            BackPressHandler childFragment =
                    (BackPressHandler) mgr.findFragmentByTag(mgr.getBackStackEntryAt(index).getName());
            childFragment.setActive(isActive);
        }
    }

    @Override
    public void closeFlow() {
        Fragment currentFragment = getCurrentFragment();
        String sourceValue;
        int step;

        // A deposit screen on top means the flow ended on the amount step (0); anything else
        // counts as the confirmation step (1).
        if (currentFragment instanceof DepositFragment) {
            sourceValue = "From Amount Screen";
            step = 0;
        }
        else {
            sourceValue = "From Confirmation Screen";
            step = 1;
        }

        // The dismissal is tracked only when some nested screen is present.
        if (currentFragment != null) {
            final String source = sourceValue;
            Analytics.getInstance().trackEvent("Funding Did Dismiss", new HashMap<String, Object>() {{
                    put("Source", source);
            }});
        }

        openAccountsList();
        // After the confirmation step the current tab's stack and cache are cleared as well.
        if (step != 0) {
            releaseTabAt(viewPager.getCurrentItem());
        }
    }

    @Override
    public void openAccountsList() {
        showAccountsList();
    }

    @Override
    public void showAccounts() {
        openAccountsList();
    }

    @Override
    public void showAccountDetails() {
        if (findAccountInfoView() != null) {
            accountInfoView.showDetails();
        }
    }

    @Override
    public void hideAccountDetails() {
        if (findAccountInfoView() != null) {
            accountInfoView.hideDetails();
        }
    }

    @Override
    public void hideChart() {
        View view = findViewById(R.id.graphFragment);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public final ChartFragment findChartFragment() {
        // The chart exists only if the graphFragment container holds a ChartFragment.
        Fragment chartContainer =
                getSupportFragmentManager().findFragmentById(R.id.graphFragment);
        if (chartContainer instanceof ChartFragment) {
            return (ChartFragment) chartContainer;
        }

        return null;
    }

    public final AccountInfoView findAccountInfoView() {
        // The header is looked up lazily and stays null when the layout has none.
        if (accountInfoView == null) {
            accountInfoView = findViewById(R.id.accountinfoview_lvl1);
        }
        return accountInfoView;
    }

    public final DepositFragment findDepositFragment() {
        // Tabs are checked in index order and the first deposit found is returned.
        int count = pagerAdapter.getCount();
        DepositFragment result = null;
        for (int i = 0; i < count; ++i) {
            Fragment fragment =
                    pagerAdapter.getFragmentAt (i);
            result = findDepositInChild(fragment);
            if (result != null) {
                break;
            }
        }
        return result;
    }

    public boolean hasDepositFragment() {
        return findDepositFragment() != null;
    }

    public final DepositFragment findDepositInChild(Fragment fragment) {
        if (fragment == null) {
            return null;
        }

        FragmentManager mgr = fragment.getChildFragmentManager();

        // Only a tab with a non-empty child back stack is searched, by DepositFragment.TAG.
        if (mgr.getBackStackEntryCount() == 0) {
            return null;
        }

        Fragment result = mgr.findFragmentByTag(DepositFragment.TAG);
        if (result == null) {
            return null;
        }

        return (DepositFragment) result;
    }

    @Override
    public void onFundingCompleted() {
    }

    public final ActiveStateListener accountChangeListener =
            new ActiveStateListener() {

        @Override
        public void onAccountChanged(FxAccount newAccount) {
            // On an account change edit mode ends and the instrument list reloads. selectTab
            // passes no arguments, so the rebuilt new-order page fails matchesTabState and getItem
            // builds default arguments for the new active account.
            applyEditMode(false);
            loadActiveInstruments();

            pagerAdapter.selectTab(com.solnofen.fxtrade.core.model.R.string.new_order);
            pagerAdapter.notifyDataSetChanged();
        }
    };

    public void updateRightAction(int position) {
        if (findAccountInfoView() != null) {
            // Does nothing when the layout has no header view.
            accountInfoView.setRightActionVisibility(position);
        }

    }

    /** The New order page's instrument scroller follows the watchlist that the older rates screen edits. */
    public void updateInstrumentScroller() {
        // Does nothing until the new-order page is instantiated.
        Fragment page = pagerAdapter.getFragmentForTab(com.solnofen.fxtrade.core.model.R.string.new_order);
        if (page instanceof OpenTradeFragment) ((OpenTradeFragment) page).updateInstrumentScroller();
    }
}
