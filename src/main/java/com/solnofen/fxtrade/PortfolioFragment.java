/*
 * Hosts four pager tabs (trades, orders, positions, activity) under a tab strip and keeps
 * references to the child fragments the inner adapter instantiates, so it can route state to them.
 * The adapter fills those fields in instantiateItem. After each pager update that changes the
 * page, it pushes the active flag through updateChildActive, and setActive does the same when the
 * host toggles this fragment. Back presses go first to the superclass, then pop the child back
 * stack of the trades or orders page when that page is current. On resume, a pending FragmentStack
 * cached under this fragment's back stack tag is removed and replayed, and TabSelectAction is the
 * page object that later restores a tab index.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solnofen.fxtrade.lib.BackPressedFragment;
import com.solnofen.fxtrade.sdk.FxAccount;

import java.util.HashMap;
import java.util.Objects;

import unnamed.AddFundsListener;
import unnamed.Analytics;
import unnamed.BaseFragmentPagerAdapter;
import unnamed.BasePage;
import unnamed.FragmentStack;
import unnamed.OrdersContainerFragment;
import unnamed.PositionsListFragment;
import unnamed.ScrollListener;
import unnamed.TabPage;
import unnamed.TicketHostFragment;
import com.solnofen.fxtrade.TabTarget;
import unnamed.TrackedScreen;

/**
 * Fragment that displays the contents of an account's folio.
 */
public class PortfolioFragment extends BackPressedFragment
        implements TabPage, ScrollListener, TrackedScreen, AddFundsListener {

    /**
     * Host activity, reassigned from getActivity in each onCreateView; used to open deposit
     * screens and dialogs and to replay stored operations.
     */
    public ImageViewActivity activity;

    /**
     * The view pager holding the portfolio tabs.
     */
    public OptionalSwipeableViewPager pager;

    public TabLayout tabLayout;
    /**
     * Whether the host has marked this fragment active; combined with the pager position to decide
     * which single child is active.
     */
    public boolean active;

    /**
     * Child page references are set by TabPagerAdapter.instantiateItem, so each stays null until
     * the pager has created that page; the positions reference is also cleared when the pager
     * destroys that page.
     */
    public TradesFragment tradesFragment;
    public OrdersContainerFragment ordersFragment;
    public PositionsListFragment positionsFragment;
    public ReactFragment activityFragment;


    public PortfolioFragment() {
    }

    @Override
    public boolean isTabbed() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // Keeps this instance across configuration changes, so its fields outlive the recreated
        // view until onCreateView reassigns the pager, tab layout and activity.
        setRetainInstance(true);

    }

    /**
     * Forwards the back press to the child fragment of the current tab
     * when the superclass does not handle it.
     */
    @Override
    public boolean onBackPressedFragment() {
        // The superclass gets the first chance; the children are only consulted when it returns
        // false.
        boolean handled = super.onBackPressedFragment();

        if (!handled) {
            Fragment fragment = null;
            // Trades page: pop one entry from its child back stack only when that stack is
            // non-empty and the pager shows page 0.
            if (tradesFragment != null && tradesFragment.isAdded() && tradesFragment.getChildFragmentManager().getBackStackEntryCount() > 0 && pager.getCurrentItem() == 0) {
                tradesFragment.getChildFragmentManager().popBackStack();
                handled = true;
            }
            fragment = ordersFragment;

            // Orders page gets the same check against page 1; since both checks compare the same
            // current item, at most one pop happens per press.
            if (fragment != null && fragment.isAdded() && ordersFragment.getChildFragmentManager().getBackStackEntryCount() > 0 && pager.getCurrentItem() == 1) {
                ordersFragment.getChildFragmentManager().popBackStack();
                handled = true;
            }
        }
        // After a child pop while this fragment is active, a phone host recomputes chart
        // visibility; isTabbed always passes true here.
        if (handled && active && activity instanceof PhoneImageViewActivity)
            ((PhoneImageViewActivity)activity).updateChartVisibility(isTabbed());
        return handled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_portfolio, null);

        // Follows the current host activity; the cast fails with ClassCastException if the host is
        // not an ImageViewActivity.
        activity = (ImageViewActivity)getActivity();

        // The pages are registered with this fragment's child fragment manager.
        TabPagerAdapter tabAdapter = new TabPagerAdapter(getChildFragmentManager());

        pager = (OptionalSwipeableViewPager)root.findViewById(R.id.portpager);
        // The adapter is set before setupWithViewPager so the tab strip is built from the
        // adapter's four titles when it is linked.
        pager.setAdapter(tabAdapter);

        tabLayout = root.findViewById(R.id.port_tab_layout);
        // make sure the tabLayout is and stays linked with the viewPager
        tabLayout.setupWithViewPager(pager);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // replay a pending operation stored for this back stack key
        FragmentStack pending = MainApplication.instance.getFragmentCache(getPageId());
        // The cache entry is removed before restore runs, so the same operation is not replayed on
        // the next resume.
        if(pending != null) {
            MainApplication.instance.removeFragmentCache(getPageId());
            pending.restore(activity,this);
        }
    }

    @Override
    public BasePage createAction(TabTarget target) {

        // Only targets carrying details produce a page, which records the target's index for
        // TabSelectAction.apply; all other targets give null.
        if (target.hasDetails()) {
            return new TabSelectAction(target.getIndex());
        }

        return null;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;

        // Only the child at the pager's current page can receive true; e.g. setActive(false)
        // deactivates every child, while setActive(true) on page 2 activates only positions.
        int currentTab = pager.getCurrentItem();
        updateChildActive(currentTab);
    }

    /**
     * At most one child is active at a time: the page at currentTab, and only while this fragment
     * is active. The orders container forwards the flag only when its current child is an orders
     * list or a modify page (TicketHostFragment).
     */
    private void updateChildActive(int currentTab) {
        if (tradesFragment != null) {
            tradesFragment.setActive(active && currentTab == 0);
        }

        if (ordersFragment != null) {
            // The orders container's current child decides who gets the flag; if it is neither
            // type, nothing is forwarded for the orders tab.
            Fragment currentFrag = ordersFragment.getCurrentFragment();
            if (currentFrag instanceof OrdersListFragment) {
                ((OrdersListFragment) currentFrag).setActive(active && 1 == currentTab);
            } else if (currentFrag instanceof TicketHostFragment) {
                ((TicketHostFragment) currentFrag).setActive(active && 1 == currentTab);
            }
        }

        if (positionsFragment != null) {
            positionsFragment.setActive(active && 2 == currentTab);
        }

        if (activityFragment != null) {
            activityFragment.setActive(active && 3 == currentTab);
        }
    }

    @Override
    public String getSourceTab() {
        // Maps the pager position to a label; any index outside 0..3 falls back to Trades.
        int currentPosition = pager.getCurrentItem();
        switch (currentPosition) {
            case 0:
                return "Trades";
            case 1:
                return "Orders";
            case 2:
                return "Positions";
            case 3:
                return "Activity";
            default:
                return "Trades";
        }
    }

    @Override
    public void onAddFunds(FundingAccountInfo optionOrAcct, String sourceTab) {
        // The tap is tracked before branching, so both the deposit path and the dialog path record
        // it; the Source recorded is the fixed string, not sourceTab.
        Analytics.getInstance().track("Tapped Add Funds", new HashMap<String, Object>() {
            {
                put("Account Number", optionOrAcct.getAccountId());
                put("Source", "Account List");
            }
        });
        // Selectable accounts open a deposit screen in the deposit container and hide the
        // keyboard; otherwise the dialog built for sourceTab is shown.
        if (MainApplication.instance.isFundingAccountSelectable(optionOrAcct)) {
            activity.onDrawingSelected(activity.createDepositFragment(optionOrAcct), R.id.deposit);
            activity.hideKeyboard();
        } else {
            activity.createDialog(sourceTab).show();
        }
    }

    @Override
    public String getPageId() {
        // The back stack tag is also the key under which onResume looks up a pending
        // FragmentStack.
        return getBackStackTag();
    }

    public Fragment getActiveFragment() {
        Fragment fragment = null;
        // Unlike getCurrentFragment, this covers all four tabs and returns null before the pager
        // exists, since index -1 matches no case.
        if (null != pager) {
            int currentPosition = getCurrentTabIndex();
            switch (currentPosition) {
                case 0:
                    fragment = tradesFragment;
                    break;
                case 1:
                    fragment = ordersFragment;
                    break;
                case 2:
                    fragment = positionsFragment;
                    break;
                case 3:
                    fragment = activityFragment;
                    break;
            }
        }
        return fragment;
    }

    public Fragment getCurrentFragment() {
        // Only the trades and orders pages are returned; positions, activity and any other index
        // give null. Reads the pager directly, so onCreateView must have run.
        int currentTab = pager.getCurrentItem();
        switch (currentTab) {
            case 0:
                return tradesFragment;
            case 1:
                return ordersFragment;
            default:
                break;
        }
        return null;
    }

    public int getCurrentTabIndex() {
        // Returns -1 before onCreateView has assigned the pager.
        if (null != pager) {
            return pager.getCurrentItem();
        } else {
            return -1;
        }
    }

    public void forwardPosition(int pageBottom) {
        // Sends the bottom offset to every child that has been created; positions applies it as
        // bottom padding, the others through onPositionChanged. Children not yet instantiated are
        // skipped.
        if (tradesFragment != null) {
            tradesFragment.onPositionChanged(pageBottom);
        }

        if (ordersFragment != null) {
            ordersFragment.onPositionChanged(pageBottom);
        }

        if (positionsFragment != null) {
            positionsFragment.setBottomPadding(pageBottom);
        }

        if (activityFragment != null) {
            activityFragment.onPositionChanged(pageBottom);
        }
    }

    @Override
    public String getScreenId() {
        // The positions tab and the -1 no-pager case both yield a null screen id.
        switch (getCurrentTabIndex()) {
            case 0:
                return "com.solnofen.fxtrade.open-trades";
            case 1:
                return "com.solnofen.fxtrade.open-orders";
            case 2:
                return null;
            case 3:
                return "com.solnofen.fxtrade.recent-activity";
            default:
                return null;
        }
    }

    @Override
    public boolean restore(FragmentStack opCode) {
        Context context = getActivity();
        // Replays the operation only while attached; it passes the stored activity field, not the
        // context read here, and returns false when detached.
        if (null != context) {
            opCode.restore(activity, this);
            return true;
        }

        return false;
    }

    /**
     * Pager adapter for the four portfolio tabs.
     */
    public class TabPagerAdapter extends BaseFragmentPagerAdapter {

        /**
         * Titles are read from resources once; their count is the page count, so getCount is
         * always 4.
         */
        public final String[] titles;

        /**
         * Last page for which active flags were pushed; starting at -1 makes the first
         * finishUpdate always push.
         */
        public int lastPage = -1;

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
            // getResources belongs to the enclosing fragment, so the adapter must be built while
            // the fragment is attached.
            Resources res = getResources();
            titles = new String[] {
                res.getString(com.solnofen.fxtrade.core.model.R.string.trades_portfolio),
                res.getString(com.solnofen.fxtrade.core.model.R.string.orders_portfolio),
                res.getString(com.solnofen.fxtrade.core.model.R.string.positions),
                res.getString(com.solnofen.fxtrade.core.model.R.string.activity) };
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new page for the position; an index outside 0..3 yields a trades page.
            switch (position) {
                case 0:
                    return new TradesFragment();
                case 1:
                    return new OrdersContainerFragment();
                case 2:
                    return new PositionsListFragment();
                case 3:
                    // The activity tab is a React screen named Transactions, launched with the
                    // active account id from createArguments.
                    return new ReactFragment.Builder("Transactions")
                            .setLaunchOptions(createArguments())
                            .build();
                default:
                    return new TradesFragment();
            }
        }

        public final Bundle createArguments() {
            Bundle args = new Bundle();
            FxAccount account = MainApplication.instance.getActiveAccount();
            // Throws NullPointerException when there is no active account, before the Bundle is
            // filled.
            Objects.requireNonNull(account);
            args.putString("accountID", account.accountId());
            return args;
        }

        /**
         * Only the positions page is destroyed; its reference is cleared first.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages 0, 1 and 3 are never passed to the superclass here, so their fragments and
            // references stay in place when the pager drops them.
            if (position == 2) {
                // clear the positions reference before destroying the page
                positionsFragment = null;
                super.destroyItem(container, position, object);
            }
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // Reads the pager from the fragment's view rather than the field; requireView throws
            // IllegalStateException if there is no view.
            ViewPager pager = requireView()
                    .findViewById(R.id.portpager);
            int currentPage = pager.getCurrentItem();
            // Only a page change triggers updateChildActive; e.g. moving from page 0 to 2 sets
            // lastPage to 2 and activates positions, while a repeated update on page 2 does
            // nothing.
            if (lastPage != currentPage) {
                lastPage = currentPage;
                updateChildActive(currentPage);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Whatever instance the superclass returns is stored in the matching field, so later
            // calls reach the live page.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                tradesFragment = (TradesFragment) fragment;
            } else if (position == 1) {
                ordersFragment = (OrdersContainerFragment) fragment;
            } else if (position == 2) {
                positionsFragment = (PositionsListFragment) fragment;
            } else if (position == 3) {
                activityFragment = (ReactFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position is taken modulo the title count, e.g. position 5 gives the Orders
            // title.
            return titles[position % titles.length];
        }

    }

    /**
     * Page that selects the stored tab when it is restored.
     */
    public class TabSelectAction extends BasePage {

        /**
         * Pager index selected when this page is applied.
         */
        public final int tabIndex;

        public TabSelectAction(int tabIndex) {
            // Bound to the enclosing fragment, whose pager apply changes.
            super(PortfolioFragment.this);
            this.tabIndex = tabIndex;
        }

        @Override
        public void saveState(Bundle savedInstanceState) {}

        @Override
        public void apply(ImageViewActivity activity, Fragment ignore) {
            // Jumps to the stored tab without animation.
            pager.setCurrentItem(tabIndex, false);

        }
    }

    public void selectTab(String tabName) {
        int tab;
        // Upper-case names map to pager indices; TRADES and any unknown string select page 0, and
        // a null tabName throws NullPointerException from the string switch.
        switch (tabName) {
            case "ORDERS":
                tab = 1;
                break;
            case "ACTIVITY":
                tab = 3;
                break;
            case "POSITIONS":
                tab = 2;
                break;
            case "TRADES":
            default:
                tab = 0;
                break;
        }
        // Smooth-scrolls to the chosen page.
        pager.setCurrentItem(tab, true);
    }

    public void setSwipeable(boolean swipeable) {
        // Swiping and the tab strip are toggled together: tabs are visible while swipeable and
        // gone otherwise.
        if (swipeable) {
            // make pager swipeable
            pager.setSwipeable(true);
            // make sure the tab layout is visible
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            pager.setSwipeable(false);
            // hide the tab layout when pager is not swipeable
            tabLayout.setVisibility(View.GONE);
        }
    }

}
