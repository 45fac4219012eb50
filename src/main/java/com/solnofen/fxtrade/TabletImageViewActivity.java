/*
 * Runs the tablet trading screen. It shows a tabbed pager of trades, orders, positions and
 * activity, a chart grid, a deck panel that can be swiped aside, and an accounts panel, and it
 * places detail, alert, deposit, settings and news screens into fixed containers through fragment
 * transactions. onCreate registers back-stack tracking, inflates the views, attaches click and
 * swipe listeners and routes the launch intent through onNewIntent. An account change closes any
 * open tickets and editors, then reloads. The back button walks backStackTags, a list of markers
 * that shadows the fragment back stack, and drawerWasOpen remembers the swipe panel across chart
 * mode and swipes so it can be put back.
 */
package com.solnofen.fxtrade;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solnofen.fxtrade.gcm.AlertListFragment;
import com.solnofen.fxtrade.lib.BackPressHandler;
import com.solnofen.fxtrade.lib.BackPressedFragment;
import com.solnofen.fxtrade.lib.BackPressedInterface;
import com.solnofen.fxtrade.navigation.Navigator;
import com.solnofen.fxtrade.navigation.WebViewParam;
import com.solnofen.fxtrade.news.NewsArticleFragment;
import com.solnofen.fxtrade.news.NotificationCenter;
import com.solnofen.fxtrade.news.TabletAlertsFeedFragment;
import com.solnofen.fxtrade.payment.ConfirmDepositFragment;
import com.solnofen.fxtrade.payment.DepositFragment;
import com.solnofen.fxtrade.sdk.Division;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.PriceAlert;
import com.solnofen.fxtrade.sdk.Trade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ActiveStateListener;
import unnamed.Analytics;
import unnamed.BaseFragmentPagerAdapter;
import unnamed.BuildTapListener;
import unnamed.DepositCoordinator;
import unnamed.FeedImageFragment;
import unnamed.GridFragmentListener;
import unnamed.HeadlinesFragment;
import unnamed.DeeplinkHandler;
import unnamed.Logger;
import unnamed.TicketHostFragment;
import unnamed.PositionsListFragment;
import unnamed.TrackingActivityResolver;
import unnamed.TradeRowClickListener;

public class TabletImageViewActivity extends TabletBaseActivity
        implements TradeRowClickListener,
                   GridFragmentListener,
                   HeadlinesFragment.OnHeadlineSelectedListener,
                   TabletAlertsFeedFragment.OnFeedImageSelectedListener,
                   TabletAlertsFeedFragment.OnSingleFeedSelectedListener,
                   ActiveStateListener,
                   DepositCoordinator.Host,
                   BackPressedInterface,
                   AccountsDisplayInterface,
                   SwipeAnimationListener.SwipeStateListener {
    /**
     * Back-button markers, newest last. The value "TRANSACTION" stands for a fragment back-stack
     * entry, and any other value is a fragment tag. The back-stack listener and addBackEntry add
     * entries; onBackPressed, closeOrderTicket and removeBackEntry remove them.
     */
    public List<String>        backStackTags     = new ArrayList<>();
    public ReactFragment       activityFragment;
    /**
     * Found lazily from accounts_panel_drawer by getAccountsPanel, onRetry and onRefresh. onCancel
     * does nothing while it is still null.
     */
    public AccountsPanelRelativeLayout accountsPanel = null;
    public boolean             isWideLayout;
    public OrdersListFragment  ordersFragment;
    public Navigator           navigator;
    public PositionsListFragment positionsFragment;
    /**
     * Assigned only in showDetailFragment. Until then openSwipePanel and closeSwipePanel do
     * nothing, and saveSwipePanelState clears drawerWasOpen.
     */
    public SwipePanelRelativeLayout swipePanel;
    public TradesFragment  tradesFragment;
    /**
     * Three states: null when nothing is saved or there was no swipe panel, TRUE when panelOpen
     * was false at save time, and FALSE otherwise. Only TRUE makes restoreSwipePanelState close
     * the panel.
     */
    public Boolean             drawerWasOpen;

    /** Whether the deck panel is swiped open (onSwipeStateChanged). */
    public boolean isSwiped;

    public DeeplinkHandler intentHandler;

    /**
     * Back-stack size seen at the previous change, used by the listener to detect growth.
     */
    public int lastBackStackCount = 0;

    /**
     * Skips the push if the execution report already fills topContainer, so repeated taps don't
     * stack copies. A push grows the back stack, and the listener then adds a "TRANSACTION"
     * marker.
     */
    public void showTransactions() {
        if (!(getSupportFragmentManager().findFragmentById(R.id.topContainer) instanceof ExecutionReportFragment)) {
            FragmentTransaction v = getSupportFragmentManager().beginTransaction();
            v.replace(R.id.topContainer, ExecutionReportFragment.Companion.newInstance(), ExecutionReportFragment.class.getSimpleName());
            v.addToBackStack(ExecutionReportFragment.class.getSimpleName());
            v.commit();
        }
    }

    @Override
    public void pushFragment(Fragment fragment, BackPressHandler backPressHandler, int containerId) {
        // The tablet places its screens in fixed containers, so this generic push always throws.
        throw new UnsupportedOperationException("Invalid operation for Tablet");
    }

    @Override
    public void onDrawingSelected(BackPressHandler backPressHandler, int containerId) {
        throw new UnsupportedOperationException("Invalid operation for Tablet");
    }

    @Override
    public Fragment getCurrentFragment() {
        return null;
    }

    @Override
    public void onSwitchChanged(boolean on) {}

    @Override
    public void onPositionSelected(CreateOrModifyPAFrag fragment, int index) {}

    public void onTicketDismissed() {}

    /**
     * Screens tied to the old account are shut in turn: trade ticket, price-alert editor, alerts
     * list, modify ticket, tech analysis, the deposit flow, then the order ticket. Instruments
     * reload and refreshUi run last.
     */
    @Override
    public void onAccountChanged(FxAccount account) {
        updateHeaderVisibility(MainApplication.instance.isTradeMode());
        updateSwipeHeight();

        final FragmentManager fragmentManager = this.getSupportFragmentManager();
        final OpenTradeFragment editPriceAlertFrag =
            (OpenTradeFragment)fragmentManager.findFragmentByTag(OpenTradeFragment.class.getSimpleName());

        if(editPriceAlertFrag != null) {
            editPriceAlertFrag.finish();
        }

        final CreateOrModifyPAFrag createPAFrag =
            (CreateOrModifyPAFrag)fragmentManager.findFragmentByTag(CreateOrModifyPAFrag.class.getSimpleName());

        if(createPAFrag != null) {
            // The alert editor is closed through its back handling with true rather than through
            // finish.
            createPAFrag.handleBackPressed(true);
        }

        final PriceAlertsFragment priceAlerts =
            (PriceAlertsFragment)fragmentManager.findFragmentByTag(PriceAlertsFragment.class.getSimpleName());

        if(priceAlerts != null) {
            priceAlerts.finish();
        }

        final TicketHostFragment modifyFrag =
            (TicketHostFragment)fragmentManager.findFragmentByTag(TicketHostFragment.class.getSimpleName());

        if(modifyFrag != null) {
            modifyFrag.finish();
        }

        final CommonWebViewFragment techAnalysisFrag =
            (CommonWebViewFragment)fragmentManager.findFragmentByTag(CommonWebViewFragment.class.getSimpleName());

        if(techAnalysisFrag != null) {
            techAnalysisFrag.finish();
        }

        this.closeFlow();

        // closeOrderTicket also drops a "TRANSACTION" marker, so it runs only when an order ticket
        // exists.
        if(this.getSupportFragmentManager().findFragmentByTag("OrderTicket") != null) {
            this.closeOrderTicket();
        }

        this.loadActiveInstruments();
        this.refreshUi();
    }

    /**
     * List.remove(Object) drops only the first equal element, so with two "TRANSACTION" markers
     * the oldest one goes.
     */
    public void removeBackEntry(String tag) {
        this.backStackTags.remove(tag);
    }

    @Override
    public void openOrderScreen(final Bundle bundle) {
        final OpenTradeFragment fragment = OpenTradeFragment.newInstance(bundle);
        this.showDetailFragment(fragment);
    }

    public AccountsPanelRelativeLayout getAccountsPanel() {
        if(this.accountsPanel == null) {
            this.accountsPanel = this.findViewById(R.id.accounts_panel_drawer);
        }

        return this.accountsPanel;
    }

    /**
     * The image replaces the detail container without a back-stack entry, so no marker is added.
     */
    @Override
    public void onImageSelected(FeedImageFragment feedImageFragment) {
        final FragmentTransaction ftx = this.getSupportFragmentManager().beginTransaction();
        ftx.replace(R.id.detail_container, feedImageFragment, FeedImageFragment.class.getSimpleName());
        ftx.commit();
    }

    /**
     * Acts only while the accounts panel is showing, that is with panelOpen false as
     * isShowingPanel reads it. It then flips the flag and returns the panel to its first view.
     */
    @Override
    public void onCancel() {
        if(this.accountsPanel != null && !this.accountsPanel.panelOpen) {
            this.accountsPanel.panelOpen = true;
            this.accountsPanel.showFirstPanel();
        }
    }

    /**
     * Besides the base close, one "TRANSACTION" marker is removed, and it is the oldest.
     */
    @Override
    public void closeOrderTicket() {
        super.closeOrderTicket();
        this.removeBackEntry("TRANSACTION");
    }

    /**
     * The deposit screen is pushed on the back stack, which adds a marker through the listener.
     * executePendingTransactions runs the commit now, so the deposit container holds the screen as
     * soon as this returns.
     */
    @Override
    public void startFundingFor(FundingAccountInfo fundingAccountInfo) {
        final FragmentTransaction ftx = this.getSupportFragmentManager().beginTransaction();
        final DepositFragment depositFragment = this.createDepositFragment(fundingAccountInfo);
        ftx.replace(R.id.depositFragmentContainer, depositFragment, DepositFragment.TAG)
            .addToBackStack(DepositFragment.TAG)
            .commit();
        this.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * At most one editor is refreshed, and the trade ticket wins over the price-alerts editor when
     * both exist.
     */
    public void refreshUi() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        OpenTradeFragment editPriceAlertFrag =
            (OpenTradeFragment)fragmentManager.findFragmentByTag(OpenTradeFragment.class.getSimpleName());
        PriceAlertsFragment priceAlertsFrag =
            (PriceAlertsFragment)fragmentManager.findFragmentByTag(PriceAlertsFragment.class.getSimpleName());
        if(editPriceAlertFrag != null) {
            editPriceAlertFrag.refreshTicket();
        }
        else if(priceAlertsFrag != null) {
            priceAlertsFrag.refreshAlertEditor();
        }
    }

    @Override
    public void onGridFragmentDetached(Fragment fragment) {
        // Mirrors onGridFragmentAttached: the workspace forgets the cell and the cell shrinks.
        final GridFragment gridFragment = (GridFragment)fragment;
        gridFragment.getWorkspaceFragment().setGridFragment(null);
        gridFragment.shrink();
    }

    /**
     * Switches chart mode on or off. showOnResume holds the mode from the previous call, so a
     * second call to enter chart mode skips the entry steps.
     */
    @Override
    public void setChartMode(boolean chartModeOn) {
        GridAndDrawerContainer gridAndDrawerContainer;
        View v = this.findViewById(R.id.chartGridContainer);
        // Layouts without the chart grid container leave chart mode unchanged.
        if(v == null) {
            return;
        }

        gridAndDrawerContainer = (GridAndDrawerContainer)v;
        QuotePanelSwipeRelativeLayout ratesDrawer = gridAndDrawerContainer.getRatesDrawer();
        if(chartModeOn && !this.showOnResume) {
            ratesDrawer.savePendingShowing();
            // In the OFFSET state a single news item is on screen, and it is removed before the
            // panel collapses.
            if(ratesDrawer.getQuotePanelStatus() == QuotePanelSwipeRelativeLayout.Showing.OFFSET) {
                Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("SingleFeedItemFragment");
                if(fragment != null) {
                    this.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }

            ratesDrawer.collapsePanel(false);
            // The swipe state is saved before onCancel and openSwipePanel change it, so leaving
            // chart mode restores the state from before. Passing true opens the panel in any
            // orientation.
            this.saveSwipePanelState();
            this.onCancel();
            this.openSwipePanel(true);
        }
        else if(!chartModeOn) {
            // Leaving chart mode reapplies the rates drawer state saved on entry and restores the
            // swipe panel.
            ratesDrawer.applyPendingShowing();
            this.restoreSwipePanelState();
        }

        this.showOnResume = chartModeOn;
    }

    public void onPanelMoved() {
    }

    @Override
    public int getDarkThemeRes() {
        return 2132017826;
    }

    @Override
    public int getLightThemeRes() {
        return 2132017828;
    }

    @Override
    public void modifyOrder(int position, TradeRowView rowView) {
        // The row must hold an Order, or the cast throws. showDetailFragment may still refuse in
        // read-only mode.
        final Order order = (Order)rowView.trade;
        final FxAccount account = MainApplication.instance.getActiveAccount();
        final TicketHostFragment modifyFragment = TicketHostFragment.forOrder(order, account, rowView.getTrailingStop(), "Orders");
        this.showDetailFragment((modifyFragment));
    }

    @Override
    public NotificationCenter getNotificationCenter() {
        return (NotificationCenter)this.getSupportFragmentManager().findFragmentByTag(NotificationCenter.class.getSimpleName());
    }

    @Override
    public PriceAlertsFragment getPriceAlertsFragment() {
        return (PriceAlertsFragment)this.getSupportFragmentManager().findFragmentByTag(PriceAlertsFragment.class.getSimpleName());
    }

    public final void bringSwipePanelToFront() {
        // Raises the swipe button above its siblings in the swipe panel container so it stays on
        // top and can take touches.
        this.findViewById(R.id.swipe_panel_container)
            .findViewById(R.id.swipe_panel_button)
            .bringToFront();
    }

    @Override
    public void onGridFragmentAttached(Fragment fragment) {
        final GridFragment gridFragment = (GridFragment)fragment;
        gridFragment.getWorkspaceFragment().setGridFragment(gridFragment);
        gridFragment.expand();
    }

    /**
     * Only growth adds a marker, and a jump of several entries at once adds just one. Shrinking
     * never removes markers; onBackPressed, closeOrderTicket and removeBackEntry do that.
     */
    public FragmentManager.OnBackStackChangedListener createBackStackListener() {
        final FragmentManager fragmentManager = this.getSupportFragmentManager();
        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                final int count = fragmentManager.getBackStackEntryCount();
                // Compared before the update. With counts 2 to 3 one marker is added; 3 to 1 adds
                // none and records 1, so a later push to 2 adds one again.
                final boolean increased = TabletImageViewActivity.this.lastBackStackCount < count;
                TabletImageViewActivity.this.lastBackStackCount = count;

                if (increased) {
                    TabletImageViewActivity.this.backStackTags.add("TRANSACTION");
                }
            }
        };
    }

    /**
     * Searches each top-level fragment's child manager in getFragments order and returns the first
     * match, or null when none has the tag.
     */
    public Fragment findFragmentInChildren(final String tag) {
        Fragment fragment = null;

        for (final Fragment parent : this.getSupportFragmentManager().getFragments()) {
            if(parent == null) continue;
            fragment = parent.getChildFragmentManager().findFragmentByTag(tag);
            if(fragment != null) {
                break;
            }
        }
        return fragment;
    }

    public void displaySettingsPanel(View view) {
        this.openSettings();
    }

    @Override
    public void onConfirmDepositBack() {
        // Forwards the back press only when the confirmation step fills the deposit container; any
        // other content is left alone.
        final Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.depositFragmentContainer);
        if (fragment instanceof ConfirmDepositFragment) {
            ((ConfirmDepositFragment)fragment).onBackPressedFragment();
        }
    }

    /**
     * Shows the first panel only if it is not already open. Without a drag it also requires
     * portrait, so landscape with hasDragged false does nothing.
     */
    public void openSwipePanel(final boolean hasDragged) {
        if(this.swipePanel != null && !this.swipePanel.panelOpen &&
                (hasDragged || this.getResources().getConfiguration().orientation ==
                               Configuration.ORIENTATION_PORTRAIT)) {
            this.swipePanel.showFirstPanel();
        }
    }

    public void hideHeaderView() {
        this.findViewById(R.id.header_container).setVisibility(View.GONE);
    }

    public final void setupClickListeners() {
        final FragmentManager fragmentManager = this.getSupportFragmentManager();

        this.findViewById(R.id.button_fab_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Buy and sell build the same new-trade arguments for the active account and
                // differ only in side.
                final OpenTradeFragment.OpenTradeArgsBuilder PAOFBuilder =
                    new OpenTradeFragment.OpenTradeArgsBuilder(MainApplication.instance.getActiveAccount());
                PAOFBuilder.setSourceKey("New Trade Button");
                TabletImageViewActivity.this.openOrderScreen(PAOFBuilder.setSide(com.solnofen.fxtrade.sdk.TradingSide.BUY).createNewTradeArgs());
            }
        });

        this.findViewById(R.id.button_fab_sell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final OpenTradeFragment.OpenTradeArgsBuilder PAOFBuilder =
                    new OpenTradeFragment.OpenTradeArgsBuilder(MainApplication.instance.getActiveAccount());
                PAOFBuilder.setSourceKey("New Trade Button");
                TabletImageViewActivity.this.openOrderScreen(PAOFBuilder.setSide(com.solnofen.fxtrade.sdk.TradingSide.SELL).createNewTradeArgs());
            }
        });

        // The swipe listener is built here, after setContentView, because its constructor looks up
        // views and the chart fragment.
        this.findViewById(R.id.slidingThumbnailButton)
            .setOnTouchListener(new SwipeTouchListener(this, fragmentManager));
    }

    public final boolean isChartDragActive() {
        // Assumes the drag-layer fragment is present, since the cast result is used without a null
        // check.
        return ((ChartGridDragLayerFragment)this.getSupportFragmentManager().findFragmentById(R.id.chartGridDragFragmentContainer)).hasAnyChartChange();
    }

    public void onFeedRefreshed() {}

    @Override
    public void onSwipeStateChanged(boolean swiped, boolean hasDragged) {
        // Panels are adjusted only in the wide layout, but isSwiped is recorded in every layout. A
        // swipe saves the state, hides the accounts panel and opens the swipe panel; returning
        // restores the saved state.
        if(this.isWideLayout) {
            if(swiped) {
                this.saveSwipePanelState();
                this.onCancel();
                this.openSwipePanel(true);
            }
            else {
                this.restoreSwipePanelState();
            }
        }

        this.isSwiped = swiped;
    }

    public final void restoreSwipePanelState() {
        // Boolean.TRUE.equals treats null and FALSE alike. Clearing afterwards makes a second call
        // do nothing.
        if(Boolean.TRUE.equals(this.drawerWasOpen)) {
            this.closeSwipePanel();
        }

        this.drawerWasOpen = null;
    }

    public void onFeedUpdated() {}

    public final void updateSwipeHeight() {
        final LinearLayout accountsContainer = this.findViewById(R.id.swipe_accounts_container);
        int visibleCount = 0;
        // GONE and INVISIBLE children both count as hidden.
        for(int i = 0; i < accountsContainer.getChildCount(); ++i) {
            View child = accountsContainer.getChildAt(i);
            if(child.getVisibility() == View.VISIBLE) {
                ++visibleCount;
            }
        }

        final FrameLayout swipe = this.findViewById(R.id.swipe_panel);
        RelativeLayout.LayoutParams swipeLayoutParams =
            (RelativeLayout.LayoutParams)swipe.getLayoutParams();
        // One row height per visible account plus the drawable's height. For example, 3 visible
        // rows at 48 px with a 20 px drawable give 164 px.
        swipeLayoutParams.height = visibleCount *
            (int)this.getResources().getDimension(2131165630) +
            this.getResources().getDrawable(2131231544).getIntrinsicHeight();
        swipe.setLayoutParams(swipeLayoutParams);
    }

    /**
     * The grid's chart asks for the whole grid or gives it back (its expand button, its options):
     * its cell's GridFragment is ready or reset (the cell expands or shrinks), then the chart mode
     * follows.
     */
    @Override
    public void setGraphExpanded(boolean expanded) {
        // Only a change of state reaches the cell, so asking for the current state leaves it
        // alone, while super always runs.
        final GridFragment cell = (GridFragment)this.getSupportFragmentManager().findFragmentByTag(ChartCellFragment.TAG);
        if(cell != null && cell.isExpanded() != expanded) {
            if(expanded) {
                cell.onCellReady();
            }
            else {
                cell.onCellReset();
            }
        }
        super.setGraphExpanded(expanded);
    }

    @Override
    public void removeChartFragment() {
        // Dropping the chart means leaving chart mode, which restores the panels saved on entry.
        this.setChartMode(false);
    }

    public final void setPagerBottomPadding(int padding) {
        ((ViewPager)this.findViewById(R.id.pager)).setPadding(0, 0, 0, padding);
    }

    public final void updateHeaderVisibility(boolean enabled) {
        final FragmentManager fragmentManager = this.getSupportFragmentManager();
        final CreateOrModifyPAFrag createAlertFrag =
            (CreateOrModifyPAFrag)fragmentManager.findFragmentByTag(CreateOrModifyPAFrag.class.getSimpleName());
        // An open alert editor is removed, whatever the value of enabled.
        if(createAlertFrag != null) {
            final FragmentTransaction ftx = fragmentManager.beginTransaction();
            ftx.remove(createAlertFrag);
            ftx.commit();
        }

        this.findViewById(R.id.button_alert_list).setVisibility(View.GONE);
        this.findViewById(R.id.button_tech_analysis)
            .setVisibility(enabled ? View.VISIBLE : View.GONE);
        // Transactions are offered only when the active account's division id equals
        // Division.OC's.
        this.findViewById(R.id.button_transactions).setVisibility(MainApplication.instance.getActiveAccount().divisionIdInt() == Division.OC.getId() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void modifyTrade(int position, TradeRowView rowView) {
        final Trade trade = (Trade)rowView.trade;
        final FxAccount account = MainApplication.instance.getActiveAccount();
        final TicketHostFragment modifyFragment = TicketHostFragment.forTrade(trade, account, rowView.getTrailingStop(), "Trades");
        this.showDetailFragment(modifyFragment);
    }

    /**
     * The source names the deposit step being dismissed. Any container content that is not the
     * amount screen counts as the confirmation screen.
     */
    @Override
    public void closeFlow() {
        final String source;
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.depositFragmentContainer);
        if (fragment instanceof DepositFragment) {
            source = "From Amount Screen";
        } else {
            source = "From Confirmation Screen";
        }

        // With an empty container nothing is removed and no event is tracked.
        // executePendingTransactions empties the container before this returns.
        if (fragment != null) {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            fragmentManager.beginTransaction().remove(fragment).commit();
            fragmentManager.executePendingTransactions();
            Analytics.getInstance().trackEvent("Funding Did Dismiss", new HashMap<String, Object>() {
                {
                    put("Source", source);
                }
            });
        }
    }

    /**
     * Going back from the deposit screen closes the deposit flow. The deposit screen tells of it as
     * it stops, inside the transaction that removes it, so the flow closes once that has run.
     */
    @Override
    public void onBackNavigated() {
        // Posting defers closeFlow to a later main-looper message.
        new Handler(Looper.getMainLooper()).post(this::closeFlow);
    }

    public final void setupHeaderWidthSync() {
        final View header = this.findViewById(R.id.deck_panel_container);
        // Runs once after the first layout: the measured width is written into the layout params
        // as a fixed pixel value, and the listener then removes itself.
        header.getViewTreeObserver()
              .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                  @Override
                  public void onGlobalLayout() {
                      int newWidth = header.getWidth();
                      RelativeLayout.LayoutParams swipeLayoutParams =
                          (RelativeLayout.LayoutParams)header.getLayoutParams();
                      swipeLayoutParams.width = newWidth;
                      header.setLayoutParams(swipeLayoutParams);
                      header.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                  }
                });
    }

    @Override
    public void onRetry() {
        if(this.accountsPanel == null) {
            this.accountsPanel = this.findViewById(R.id.accounts_panel_drawer);
        }
        // Opens the accounts panel on its second view, then puts the settings in the slot
        // container.
        this.accountsPanel.showSecondPanel();
        this.openSettings();
    }

    public final void showDetailFragment(final BackPressedFragment fragment) {
        // In read-only mode no detail screen opens, and existing tickets stay open.
        if (MainApplication.instance.checkReadOnly(this)) {
            return;
        }

        // Any open modify or trade ticket is finished first.
        final TicketHostFragment modifyTrade =
            (TicketHostFragment)this.getSupportFragmentManager().findFragmentByTag(TicketHostFragment.class.getSimpleName());
        if(modifyTrade != null) {
            modifyTrade.finish();
        }

        final OpenTradeFragment editPriceAlert =
            (OpenTradeFragment)this.getSupportFragmentManager().findFragmentByTag(OpenTradeFragment.class.getSimpleName());
        if(editPriceAlert != null) {
            editPriceAlert.finish();
        }

        fragment.setEnterTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.fade));
        fragment.setExitTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.fade));

        final FragmentTransaction ftx = this.getSupportFragmentManager().beginTransaction();
        // Added, not replaced, under the fragment's own back-stack tag, which addBackEntry and
        // onBackPressed can use for lookup.
        ftx.add(R.id.trade_detail_container, fragment, fragment.getBackStackTag());
        this.commitTransaction(ftx);
        // The field is assigned here. If the deck panel is open it moves to its second view, and
        // swiping is turned off either way.
        this.swipePanel = this.findViewById(R.id.deck_panel_container);
        if(this.swipePanel.panelOpen) {
            this.swipePanel.showSecondPanel();
        }

        this.swipePanel.setShouldRespondToSwipe(false);
    }

    public void addBackEntry(final String tag) {
        // Headlines and the alerts feed are never recorded, so Back skips over them.
        if(!tag.equals(HeadlinesFragment.class.getSimpleName()) && !tag.equals(TabletAlertsFeedFragment.class.getSimpleName())) {
            this.backStackTags.add(tag);
        }
    }

    public void hideAccountsPanelInner() {
        // Returns the accounts panel to its accounts list.
        this.getAccountsPanel().showAccountsFragment();
    }

    @Override
    public void onBackPressed() {
        boolean isHandled = false;
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // While a chart drag has changes, Back is swallowed without touching markers or the back
        // stack.
        if(this.isChartDragActive()) {
            return;
        }

        if(this.dismissBottomSheet()) {
            return;
        }

        int backStackTagCount = this.backStackTags.size();
        if(backStackTagCount != 0) {
            // Only the newest marker is considered on each press.
            String tag = this.backStackTags.get(backStackTagCount - 1);
            if(tag.equals("TRANSACTION")) {
                // The newest back-stack entry's name doubles as the fragment tag. A ReactFragment
                // handles Back itself and its marker stays in place.
                FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
                final Fragment backStackFragment = fragmentManager.findFragmentByTag(entry.getName());
                if (backStackFragment instanceof ReactFragment) {
                    ((ReactFragment)backStackFragment).onBackPressedFragment();
                    return;
                }
                fragmentManager.popBackStack();
                isHandled = true;
            }
            else {
                // The tag is looked up among top-level fragments first, then among child
                // fragments.
                Fragment fragment = fragmentManager.findFragmentByTag(tag);
                if(fragment == null) {
                    fragment = this.findFragmentInChildren(tag);
                }
                if(fragment instanceof ConfirmDepositFragment) {
                    // The deposit confirmation in the deposit container goes back through the
                    // screen's deposit host.
                    this.onConfirmDepositBack();
                    isHandled = true;
                }
                else if(fragment != null) {
                    // The fragment must implement BackPressHandler. Its marker is removed only
                    // when it reports the press handled.
                    isHandled = ((BackPressHandler)fragment).onBackPressedFragment();
                }
                else {
                    Logger.error("[OnBackPressed] FragmentCount: %s Looking For: %s", backStackTagCount, tag);
                }
            }

            if(isHandled && backStackTagCount > 0) {
                this.backStackTags.remove(backStackTagCount - 1);
            }
        }
        else if(fragmentManager.getBackStackEntryCount() == 0) {
            this.showExitConfirmation();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Logger.debug(String.valueOf(newConfig));

        // Below 600 dp smallest width, TrackingActivityResolver.resolve and onActivityReadyForMain
        // are called; wider configurations are only logged.
        if (newConfig.smallestScreenWidthDp < 600) {
            TrackingActivityResolver.resolve(this);
            MainApplication.instance.onActivityReadyForMain(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so fragments restored inside it are already tracked.
        this.getSupportFragmentManager().addOnBackStackChangedListener(this.createBackStackListener());
        // A screen shown in one of the main area's containers comes over the screens shown before it.
        this.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                // The fragment id is its container's view id, which is what gets raised.
                final View container = TabletImageViewActivity.this.findViewById(f.getId());
                if(container != null && container.getParent() == TabletImageViewActivity.this.findViewById(R.id.screen_containers)) {
                    container.bringToFront();
                }
            }
        }, false);
        super.onCreate(savedInstanceState);

        this.restoreDialogs(savedInstanceState);

        // When a login redirect is needed the screen finishes and none of the setup below runs.
        if(this.redirectToLoginIfNeeded()) {
            this.finish();
        }
        else {
            this.setContentView(2131558565);
            this.isWideLayout = this.getResources().getBoolean(2131034119);
            this.bringSwipePanelToFront();
            this.initSurface();
            this.setupClickListeners();
            this.bringSwipePanelToFront();
            this.setupHeaderWidthSync();
            TabsPagerAdapter adapter = new TabsPagerAdapter(this.getSupportFragmentManager());
            ViewPager pager = this.findViewById(R.id.pager);
            pager.setAdapter(adapter);
            ((TabLayout)this.findViewById(R.id.tabs)).setupWithViewPager(pager);
            // The launch intent is routed through the same path as later intents. navigator and
            // intentHandler must already be set.
            // After the pager's adapter: its SelectedFunction is the pager's index, which a pager without one drops.
            this.onNewIntent(this.getIntent());
            // Paired with removeAccountListener in onDestroy.
            MainApplication.instance.addAccountListener(this);
            this.updateHeaderVisibility(MainApplication.instance.isTradeMode());
            final AccountInfoView headerView = this.findViewById(R.id.activity_header);

            // A restored state reapplies the saved header; a fresh start always hides the details.
            if(headerView != null && savedInstanceState != null) {
                if(savedInstanceState.getBoolean("HeaderOpen")) {
                    headerView.showDetails();
                }
                else {
                    headerView.hideDetails();
                }
            }
            else if(headerView != null) {
                headerView.hideDetails();
            }

            final SlidingDrawer drawer = this.findViewById(R.id.add_content);
            if(drawer != null) {
                drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
                    @Override
                    public void onDrawerOpened() {
                        Analytics.getInstance().trackEvent("Show More Options Drawer");
                        // Padding equals the drawer's visible height minus the drawable's height.
                        // With height 900, top offset 300 and a 40 px drawable it is 560.
                        int padding = drawer.getHeight() - drawer.getTopOffset() - TabletImageViewActivity.this.getResources().getDrawable(2131231544).getIntrinsicHeight();
                        TabletImageViewActivity.setBottomPadding(TabletImageViewActivity.this, padding);
                    }
                });
                drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
                    @Override
                    public void onDrawerClosed() {
                        TabletImageViewActivity.setBottomPadding(TabletImageViewActivity.this, 0);
                    }
                });
                drawer.setOnDrawerAdjustListener(new SlidingDrawer.OnDrawerAdjustListener() {
                    @Override
                    public void onDrawerAdjusted() {
                        int padding = drawer.getHeight() - drawer.getTopOffset() - TabletImageViewActivity.this.getResources().getDrawable(2131231544).getIntrinsicHeight();
                        TabletImageViewActivity.setBottomPadding(TabletImageViewActivity.this, padding);
                    }
                });
                drawer.setVisibility(View.VISIBLE);
            }

            // Restored open, the drawer waits for layout, reapplies a non-negative saved top
            // offset and opens; a fresh start just opens after layout; restored closed stays
            // closed. Each listener removes itself, so it runs once.
            if(savedInstanceState != null && drawer != null) {
                if(savedInstanceState.getBoolean("DrawerOpen", false)) {
                    drawer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int topOffset = savedInstanceState.getInt("DrawerTopOffset");
                            if(topOffset >= 0) {
                                drawer.setTopOffset(topOffset);
                            }

                            drawer.open();
                            drawer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
            }
            else if(savedInstanceState == null && drawer != null) {
                drawer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        drawer.open();
                        drawer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }

            // Run last, after every view above is in place.
            this.updateSwipeHeight();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainApplication.instance.removeAccountListener(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();

        // navigator runs on every intent and again on each resume.
        navigator.navigate(this);

        ViewPager viewPager = this.findViewById(R.id.pager);
        if(bundle != null) {
            // SelectedFunction is used as the pager index.
            if(bundle.containsKey("SelectedFunction")) {
                viewPager.setCurrentItem(bundle.getInt("SelectedFunction"));
            }

            this.handleNotificationIntent(bundle);
        }
        else if(this.getSupportFragmentManager().findFragmentById(R.id.chartFragmentContainer) == null) {
            viewPager.setCurrentItem(0);
        }

        intentHandler.handle(this, intent);
    }

    @Override
    public void onPause() {
        // Unregistering here is paired with start in onResume.
        super.onPause();
        ((GridAndDrawerContainer)this.findViewById(R.id.chartGridContainer)).unregisterListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((GridAndDrawerContainer)this.findViewById(R.id.chartGridContainer)).start();
        navigator.navigate(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys are read back in onCreate: HeaderOpen, DrawerOpen and DrawerTopOffset.
        super.onSaveInstanceState(outState);
        AccountInfoView headerView = this.findViewById(R.id.activity_header);
        SlidingDrawer drawer = this.findViewById(R.id.add_content);

        if(headerView != null) {
            outState.putBoolean("HeaderOpen", headerView.isHeaderOpen());
        }

        if(drawer != null) {
            outState.putBoolean("DrawerOpen", drawer.isOpened());
            outState.putInt("DrawerTopOffset", drawer.getTopOffset());
        }
    }

    public void showFragmentInSlot(String name, Fragment newFragment) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        Fragment oldFragment = fragmentManager.findFragmentById(R.id.slot_container);
        // Replacing with the same instance is skipped. No back-stack entry is made.
        if (newFragment == oldFragment) return;

        FragmentTransaction ftx = fragmentManager.beginTransaction();
        ftx.replace(R.id.slot_container, newFragment, name);
        ftx.commit();
    }

    @Override
    public void onHeadlineSelected(final unnamed.NewsArticleFragment headline) {
        final FragmentTransaction ftx = this.getSupportFragmentManager().beginTransaction();
        // Replaces the detail view without a back-stack entry.
        ftx.replace(R.id.detail_container, headline, unnamed.NewsArticleFragment.class.getSimpleName());
        ftx.commit();
    }

    public final void closeSwipePanel() {
        // Only an assigned, open swipe panel is moved to its second view.
        if(this.swipePanel != null && this.swipePanel.panelOpen) {
            this.swipePanel.showSecondPanel();
        }
    }

    @Override
    public void onReduceTradeClick(final int position, final TradeRowView rowView) {
        final Trade trade = (Trade)rowView.trade;
        final FxAccount account = MainApplication.instance.getActiveAccount();
        final TicketHostFragment reduceFrag =
            TicketHostFragment.reduce(trade, account, rowView.getTrailingStop(), "Trades");
        this.showDetailFragment(reduceFrag);
    }

    public void openSettings() {
        // An existing settings fragment is reused, so its state is kept; only a new one gets the
        // unlock listener.
        Fragment settingsPanel = this.getSupportFragmentManager().findFragmentByTag(SettingsFragment.class.getSimpleName());
        if(settingsPanel == null) {
            settingsPanel = new com.solnofen.fxtrade.SettingsFragment();
            ((SettingsFragment)settingsPanel).setBuildTapListener(new BuildTapListener() {
                @Override
                public void onUnlocked(String source) {
                    Logger.info("Unlocked via %s", source);
                    // Toggles only when still locked, so a second unlock never locks again.
                    if (!MainApplication.instance.getComponents().platforms.isUnlocked()) {
                        MainApplication.instance.toggleLock();
                    }
                }
            }, 10);
        }

        final FragmentTransaction ftx = this.getSupportFragmentManager().beginTransaction();
        ftx.replace(R.id.slot_container, settingsPanel, SettingsFragment.class.getSimpleName());
        ftx.commit();
        // The settings shown again come over a screen opened since.
        this.findViewById(R.id.slot_container).bringToFront();
    }

    public final void saveSwipePanelState() {
        // Saves the inverse of panelOpen: panelOpen false stores TRUE, and a later restore then
        // closes the panel.
        if(this.swipePanel == null) {
            this.drawerWasOpen = null;
        }
        else {
            this.drawerWasOpen = Boolean.valueOf(!this.swipePanel.panelOpen);
        }
    }

    public void showFragment(View view) {
        Fragment fragment;
        // The overlay container is the default, and the economic calendar and price alerts
        // override it. Unknown ids add nothing.
        int containerId = R.id.overlay_container;
        switch(view.getId()) {
        case R.id.button_transactions:
            showTransactions();
            // falls through: the transactions screen is shown directly, nothing else to add
        default:
            containerId = -1;
            fragment = null;
            break;
        case R.id.button_economic_calendar:
            Analytics.getInstance().trackEconomicCalendarOpened();
            fragment = new EconomicCalendarFragment();
            containerId = R.id.bottomContainer;
            break;
        case R.id.button_notification_center:
            fragment = new NotificationCenter();
            break;
        case R.id.button_alert_list:
            fragment = new AlertListFragment();
            break;
        case R.id.button_price_alerts:
            Analytics.getInstance().trackPriceAlertsOpened();
            fragment = new PriceAlertsFragment();
            containerId = R.id.trade_detail_container;
            break;
        case R.id.button_tech_analysis:
            Analytics.getInstance().trackTechAnalysisOpened();
            fragment = new CommonWebViewFragment();
            fragment.setArguments(WebViewParam.TECH_ANALYSIS.toBundle());
            break;
        }

        if (fragment != null) {
            FragmentTransaction ftx = this.getSupportFragmentManager().beginTransaction();
            // Tagged with the class's simple name, which getNotificationCenter,
            // getPriceAlertsFragment and onAccountChanged look up.
            ftx.replace(containerId, fragment, fragment.getClass().getSimpleName());
            this.commitTransaction(ftx);
        }
    }

    // AccountsDisplayInterface: the header's profile image (AccountInfoView) toggles the accounts
    // panel that slides in over the portfolio (onRefresh); onRetry shows it with the settings and
    // onCancel takes it back.
    @Override
    public void showPanel() {
        this.onRetry();
    }

    @Override
    public void hidePanel() {
        // The call is there for its lookup, so onCancel sees a non-null field.
        this.getAccountsPanel();
        this.onCancel();
    }

    @Override
    public void showChart() {
        this.showAccountChartFragment();
    }

    @Override
    public void toggleAccountsPanel() {
        this.onRefresh();
    }

    @Override
    public MainApplication getTradeApplication() {
        return MainApplication.instance;
    }

    @Override
    public boolean isShowingPanel() {
        // Showing means panelOpen is false.
        return !this.getAccountsPanel().panelOpen;
    }

    @Override
    public void onSingleFeedSelected(final NewsArticleFragment newsArticleFrag) {
        final FragmentTransaction ftx = this.getSupportFragmentManager().beginTransaction();
        // Uses the tag that setChartMode looks up to remove this item.
        ftx.replace(R.id.detail_container, newsArticleFrag, "SingleFeedItemFragment");
        ftx.commit();
    }

    @Override
    public void onRefresh() {
        if(this.accountsPanel == null) {
            this.accountsPanel = this.findViewById(R.id.accounts_panel_drawer);
        }
        this.accountsPanel.togglePanel();
    }

    @Override
    public void setScreenTitle(String title) {
        // An open order ticket is closed before switching pages.
        if (this.getSupportFragmentManager().findFragmentByTag("OrderTicket") != null) {
            closeOrderTicket();
        }

        int pageIndex = 0;
        // Unknown titles fall back to page 0; for example "POSITIONS" gives 2.
        switch (title) {
            case "ORDERS":
                pageIndex = 1;
                break;
            case "POSITIONS":
                pageIndex = 2;
                break;
            case "ACTIVITY":
                pageIndex = 3;
                break;
            case "TRADES":
            default:
                pageIndex = 0;
                break;
        }

        ViewPager viewPager = this.findViewById(R.id.pager);
        viewPager.setCurrentItem(pageIndex);
    }

    @Override
    public void showSnackbar(String text, String trackingScreenName) {
        final FragmentManager fragmentManager = this.getSupportFragmentManager();
        final OpenTradeFragment openTradeFragment =
            (OpenTradeFragment)fragmentManager.findFragmentByTag(OpenTradeFragment.class.getSimpleName());

        // The trade ticket takes the message first. Otherwise only an order ticket that is a
        // ReactFragment gets it, and in any other case it is dropped.
        if (openTradeFragment != null) {
            openTradeFragment.showMessage(text, trackingScreenName);
            return;
        }

        final Fragment fragment = fragmentManager.findFragmentByTag("OrderTicket");

        if (!(fragment instanceof ReactFragment)) {
            return;
        }

        final ReactFragment reactFragment = (ReactFragment) fragment;
        reactFragment.updateAppProperties(this.buildMessageProps(trackingScreenName, text));
    }

    @Override
    public void showAccountChartFragment() {
        this.setChartMode(true);
    }

    /**
     * Four fixed pages. instantiateItem and destroyItem keep the activity's page fields in step,
     * so setActiveTab reaches only live pages.
     */
    public class TabsPagerAdapter extends BaseFragmentPagerAdapter {
        public final String[] titles;
        public int    lastPage;

        public TabsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            // Starting at -1 makes the first page change always update the tabs.
            this.lastPage = -1;
            Resources res = TabletImageViewActivity.this.getResources();
            this.titles = new String[]{res.getString(com.solnofen.fxtrade.core.model.R.string.trades_portfolio), res.getString(com.solnofen.fxtrade.core.model.R.string.orders_portfolio), res.getString(com.solnofen.fxtrade.core.model.R.string.positions), res.getString(com.solnofen.fxtrade.core.model.R.string.activity)};
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object object) {
            // Clearing the field keeps setActiveTab from touching a destroyed page.
            switch (position) {
                case 0:
                    TabletImageViewActivity.setTradesFragment(TabletImageViewActivity.this, null);
                    break;
                case 1:
                    TabletImageViewActivity.setOrdersFragment(TabletImageViewActivity.this, null);
                    break;
                case 2:
                    TabletImageViewActivity.setPositionsFragment(TabletImageViewActivity.this, null);
                    break;
                case 3:
                    TabletImageViewActivity.setActivityFragment(TabletImageViewActivity.this, null);
                    break;
            }

            super.destroyItem(viewGroup, position, object);
        }

        @Override
        public void onPageChanged(ViewGroup viewGroup) {
            super.onPageChanged(viewGroup);
            final ViewPager viewPager = TabletImageViewActivity.this.findViewById(R.id.pager);
            final int currentPage = viewPager.getCurrentItem();

            if(this.lastPage != currentPage) {
                this.lastPage = currentPage;
                TabletImageViewActivity.updateTabSelection(TabletImageViewActivity.this, viewPager.getCurrentItem());
            }
        }

        @Override
        public int getCount() {
            return this.titles.length;
        }

        @Override
        public CharSequence getPageTitle(int index) {
            // The modulo wraps indexes, so 5 maps to the second title.
            return this.titles[index % this.titles.length];
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            // Whatever super returns is recorded, and the casts follow getItem's position mapping.
            Fragment fragment = (Fragment)super.instantiateItem(viewGroup, position);
            switch (position) {
                case 0:
                    TabletImageViewActivity.setTradesFragment(TabletImageViewActivity.this, (TradesFragment) fragment);
                    break;
                case 1:
                    TabletImageViewActivity.setOrdersFragment(TabletImageViewActivity.this, (OrdersListFragment) fragment);
                    break;
                case 2:
                    TabletImageViewActivity.setPositionsFragment(TabletImageViewActivity.this, (PositionsListFragment) fragment);
                    break;
                case 3:
                    TabletImageViewActivity.setActivityFragment(TabletImageViewActivity.this, (ReactFragment) fragment);
                    break;
            }
            return fragment;
        }

        @Override
        public void startUpdate(ViewGroup viewGroup) {
            super.startUpdate(viewGroup);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new TradesFragment();
                case 1:
                    return new OrdersListFragment();
                case 2:
                    return new PositionsListFragment();
                case 3:
                    // The activity page is built with the active account's id as it stands at
                    // creation.
                    final Bundle transactionParams = this.buildTransactionArgs();

                    return new ReactFragment.Builder("Transactions")
                      .setLaunchOptions(transactionParams)
                      .build();
                default:
                    return null;
            }
        }

      private Bundle buildTransactionArgs() {
        final Bundle bundle = new Bundle();

        bundle.putString("accountID", MainApplication.instance.getActiveAccount().accountId());

        return bundle;
      }
    }

    public static boolean isWideLayout(final TabletImageViewActivity mainActivity) {
        return mainActivity.isWideLayout;
    }

    public static void setActivityFragment(final TabletImageViewActivity mainActivity, final ReactFragment activityFragment) {
        mainActivity.activityFragment = activityFragment;
    }

    public static void setOrdersFragment(final TabletImageViewActivity mainActivity, final OrdersListFragment ordersFragment) {
        mainActivity.ordersFragment = ordersFragment;
    }

    public static void setPositionsFragment(final TabletImageViewActivity mainActivity, final PositionsListFragment positionsFragment) {
        mainActivity.positionsFragment = positionsFragment;
    }

    public static void setTradesFragment(final TabletImageViewActivity mainActivity, final TradesFragment tradesFragment) {
        mainActivity.tradesFragment = tradesFragment;
    }

    public static void setBottomPadding(final TabletImageViewActivity mainActivity, final int bottomPadding) {
        // Routed here from the drawer listeners in onCreate.
        mainActivity.setPagerBottomPadding(bottomPadding);
    }

    public static void updateTabSelection(final TabletImageViewActivity mainActivity, final int currentItem) {
        mainActivity.setActiveTab(currentItem);
    }

    /**
     * Exactly the page at the given position is marked active. Pages that are not instantiated
     * are skipped.
     */
    private void setActiveTab(final int position) {
        boolean active = true;
        final TradesFragment tradesFragment = this.tradesFragment;
        if (tradesFragment != null) {
            tradesFragment.setActive(0 == position);
        }
        final OrdersListFragment ordersFragment = this.ordersFragment;
        if (ordersFragment != null) {
            ordersFragment.setActive(1 == position);
        }
        final PositionsListFragment positionsFragment = this.positionsFragment;
        if (positionsFragment != null) {
            positionsFragment.setActive(2 == position);
        }
        final ReactFragment activityFragment = this.activityFragment;
        if (activityFragment != null) {
            // True only for page 3, matching the other pages' equality checks.
            if (3 != position) {
                active = false;
            }
            activityFragment.setActive(active);
        }
    }
}
