/*
 * Builds and runs the overflow ("More") menu. getOverflowMenuItems inflates R.menu.overflow into a
 * detached menu, updateMenu hides rows by account division, buildMenuItems filters them through
 * isItemVisible, and the result goes to the NavigationOverflowAdapter behind a ListView. A row
 * click passes the row id to onMenuItemSelected, which uses the host ImageViewActivity to open
 * screens in R.id.drawer_container, open URLs, log out or start funding flows. onCreateView
 * registers an account listener and a child back-stack listener, and onDestroyView removes both,
 * so the rows are rebuilt whenever the active account changes. onAttach must run before
 * onCreateView, because the adapter and every click path use the cached activity field.
 */
package com.solnofen.fxtrade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.solnofen.fxtrade.lib.BackPressHandler;
import com.solnofen.fxtrade.lib.BackPressedFragment;
import com.solnofen.fxtrade.navigation.WebViewParam;
import com.solnofen.fxtrade.registration.BuildRegistrationUrlUseCase;
import com.solnofen.fxtrade.sdk.Division;
import com.solnofen.fxtrade.sdk.FxAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

import unnamed.ActiveStateListener;
import unnamed.Analytics;
import unnamed.DocumentShareHelper;
import unnamed.FragmentStack;
import unnamed.FragmentPage;
import unnamed.BasePage;
import unnamed.FundingAccountListener;
import unnamed.AccountItem;
import unnamed.Logger;
import unnamed.BuildTapListener;
import unnamed.SourceTabProvider;
import unnamed.TabPage;

/**
 * A list fragment for overflow menu options.
 */
public class NavigationOverflowFragment extends BackPressedFragment implements UpdateOnAccountChange,
    ActiveStateListener, FundingAccountListener, TabPage, SourceTabProvider {
    /**
     * Set by the build-label tap counter. Once true, isItemVisible shows the developer_menu row on
     * the next updateMenu. It is not saved, so it lasts as long as this instance, which
     * setRetainInstance keeps across configuration changes.
     */
    public boolean feedbackUnlocked = false;
    /**
     * Created in onCreateView. updateMenu writes into it, so updateMenu needs onCreateView to have
     * run first.
     */
    public NavigationOverflowAdapter adapter;
    /**
     * Cached in onAttach by casting the host, so the fragment must be attached to an
     * ImageViewActivity.
     */
    public ImageViewActivity activity;

    /**
     * Built in onCreateView from the Firebase Analytics instance. Only onOpenLiveAccountClicked
     * invokes it.
     */
    public BuildRegistrationUrlUseCase registrationUrlUseCase;
    /**
     * Held so that onDestroyView removes the same listener instance that onCreateView added.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;


    @Override
    public void onAccountChanged(FxAccount newAccount) {
        // Reached through the account listener registered in onCreateView. It rebuilds the rows
        // for the new account, which may be null.
        updateMenu(newAccount);
    }

    @Override
    public String getScreenId() {
        return "com.solnofen.fxtrade.overflow";
    }

    public String getLoginUrl() {
        final String baseUrl = MainApplication.instance.getComponents().platforms.getCurrentPlatform().getHubUrl();

        // Both OJ divisions get a fixed login page, chosen by trade versus practice mode. Any
        // other division, or no active account, gets the current platform's hub URL.
        return isOjDivision() ?
            MainApplication.instance.isTradeMode() ?
                "https://www.solnofen.jp/trade/web/fxTradeLogin.do" :
                "https://www.solnofen.jp/trade/practice/login.do" :
            baseUrl;
    }

    public MenuItem[] getOverflowMenuItems() {
        // A standalone MenuBuilder lets the menu resource be inflated without an action bar. Each
        // call makes fresh MenuItems, so setVisible changes made by updateMenu never carry over to
        // the next call. getActivity() must be non-null here.
        final Menu menu = new MenuBuilder(getContext());
        getActivity().getMenuInflater().inflate(R.menu.overflow, menu);

        MenuItem[] items = new MenuItem[menu.size()];
        for (int i = 0; i < items.length; ++i) {
            items[i] = menu.getItem(i);
        }

        return items;
    }

    @Override
    public boolean restore(FragmentStack action) {
        // When detached, this returns false without restoring. Otherwise it replays the stack onto
        // the cached activity.
        if (getActivity() != null) {
            action.restore(activity, this);
            return true;
        }
        return false;
    }

    /**
     * Handles click on an overflow menu item.
     */
    public void onMenuItemSelected(@IdRes int itemId) {
        // Ids not listed fall to default and do nothing.
        switch (itemId) {
            default:
                // do nothing
                break;
            case R.id.settings:
                SettingsFragment settings = new SettingsFragment();
                // The listener is given a tap count of 10. When it fires, toggleLock runs only if
                // the platform is still locked, so a repeated unlock never locks it again.
                settings.setBuildTapListener(new BuildTapListener() {
                    @Override
                    public void onUnlocked(@NonNull String source) {
                        Logger.log("Unlocked via %s", source);
                        if (!MainApplication.instance.getComponents().platforms.isUnlocked()) {
                            MainApplication.instance.toggleLock();
                        }
                    }
                }, 10);
                activity.onDrawingSelected(settings, R.id.drawer_container);
                break;
            case R.id.chart_position_calculator:
                activity.openPositionCalculator(activity);
                break;
            case R.id.developer_menu:
                activity.showDeveloperMenu();
                break;
            case R.id.help:
                // The help URL is built with an empty extra argument and opened outside the
                // fragment through DocumentShareHelper.
                final String helpUrl = WebViewParam.HELP_AND_SUPPORT.buildUrl(activity, "");
                DocumentShareHelper.INSTANCE.openUrl(requireContext(), helpUrl);

                Analytics.getInstance().trackHelpOpened();
                break;
            case R.id.website:
                // Opens the division- and mode-dependent page from getLoginUrl.
                DocumentShareHelper.INSTANCE.openUrl(requireContext(), getLoginUrl());
                break;
            case R.id.user_agreement:
                activity.showUserAgreement();
                break;
            case R.id.tech_analysis:
                CommonWebViewFragment techAnalysisView = new CommonWebViewFragment();
                techAnalysisView.setArguments(WebViewParam.TECH_ANALYSIS.toBundle());
                activity.onDrawingSelected(techAnalysisView, R.id.drawer_container);
                Analytics.getInstance().trackTechAnalysisOpened();
                break;
            case R.id.economic_calendar:
                Analytics.getInstance().trackEconomicCalendarOpened();
                EconomicCalendarFragment calendar = new EconomicCalendarFragment();
                activity.onDrawingSelected(calendar, R.id.drawer_container);
                break;
            case R.id.logout:
                MainApplication.instance.logout();
                break;
            // The three funding rows go through trackAction, which reads the current account's id,
            // so they need a current account to be set. Each opens the funding page for the
            // signed-in user's active account.
            case R.id.fund_transfers:
                trackAction("Transfers");
                // The three funding rows differ only in the event name and in which activity
                // method receives the wrapped active account.
                AccountItem faqFragment = AccountItem.from(MainApplication.instance.userViewModel.getActiveAccount());
                activity.removeDialogListener(faqFragment);
                break;
            case R.id.price_alerts:
                activity.onDrawingSelected(new PriceAlertsFragment(), R.id.drawer_container);
                Analytics.getInstance().trackPriceAlertsOpened();
                break;
            case R.id.fund_withdrawals:
                trackAction("Withdrawal");
                faqFragment = AccountItem.from(MainApplication.instance.userViewModel.getActiveAccount());
                activity.clearDialogListener(faqFragment);
                break;
            case R.id.fund_deposits:
                trackAction("Tapped Add Funds");
                faqFragment = AccountItem.from(MainApplication.instance.userViewModel.getActiveAccount());
                activity.dialogManager.startFunding(faqFragment);
                break;
        }
    }

    public boolean isOjDivision() {
        // False when there is no active account. Otherwise true when the account's division id
        // equals either the OJ or the OJ_CORP id.
        return MainApplication.instance.getActiveAccount() != null &&
            (MainApplication.instance.getActiveAccount().divisionIdInt() == Division.OJ.getId() ||
                MainApplication.instance.getActiveAccount().divisionIdInt() == Division.OJ_CORP.getId());
    }

    public final boolean isOcDivisionLive() {
        // True only for an OC account while the app is in trade mode. This gates the
        // user_agreement row.
        return MainApplication.instance.getActiveAccount() != null &&
            MainApplication.instance.getActiveAccount().divisionIdInt() == Division.OC.getId() &&
            MainApplication.instance.isTradeMode();
    }

    public boolean isItemVisible(NavigationOverflowFragment navigationOverflowFragment, int id) {
        // These rules layer on top of the menu resource. The position calculator is always hidden,
        // user_agreement needs an OC account in trade mode, tech_analysis needs trade mode, and
        // any id not listed is shown.
        switch (id) {
            case R.id.chart_position_calculator:
                return false;
            case R.id.user_agreement:
                return isOcDivisionLive();
            case R.id.tech_analysis:
                return MainApplication.instance.isTradeMode();
            case R.id.developer_menu:
                // Reads the flag from the passed fragment, not from this; or developer mode, which the settings' build label turns on.
                return navigationOverflowFragment.feedbackUnlocked || MainApplication.instance.getComponents().platforms.isUnlocked();
            default:
                return true;
        }
    }

    /**
     * No row is ever checked. The value only feeds each MenuItemData.
     */
    public final boolean isItemChecked(int id) {
        return false;
    }

    /**
     * Handles a click on an overflow list row.
     */
    public final void onOverflowItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on the adapter reporting each row's menu item id as the row id. Resource ids fit
        // in an int, so the cast keeps them intact.
        onMenuItemSelected((int) id);
    }

    /**
     * Opens the URI in a new task. It returns Unit.INSTANCE so it can be passed as a Kotlin
     * function reference, as onOpenLiveAccountClicked does.
     */
    public final Unit openUri(Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        return Unit.INSTANCE;

    }

    /**
     * Static, so the anonymous build-label listener can set the flag on the outer instance. It
     * does not rebuild the menu, so callers follow it with updateMenu.
     */
    public static void setFeedbackUnlocked(NavigationOverflowFragment navigationOverflowFragment,
                                           boolean unlocked) {
        navigationOverflowFragment.feedbackUnlocked = unlocked;
    }

    public final void showRiskDisclaimer(String riskDisclaimer, View v) {
        // The dialog is cancelable. Cancel only logs, and the positive button starts the
        // registration flow through onOpenLiveAccountClicked.
        Analytics.getInstance().trackRiskDisclaimerShown();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(com.solnofen.fxtrade.core.model.R.string.risk_disclaimer)
            .setMessage(riskDisclaimer)
            .setNegativeButton(com.solnofen.fxtrade.core.model.R.string.cancel,
                NavigationOverflowFragment::onCancelLiveAccountClicked)
            .setCancelable(true)
            .setPositiveButton(com.solnofen.fxtrade.core.model.R.string.open_live_account,
                this::onOpenLiveAccountClicked);
        builder.show();
    }

    /**
     * Touches no fragment state, so it can be a static method reference. It only logs the cancel
     * action.
     */
    public static void onCancelLiveAccountClicked(DialogInterface dialog, int which) {
        Analytics.getInstance().logAction("Action | Cancel live account opening");
    }

    public final void onOpenLiveAccountClicked(DialogInterface dialog, int which) {
        // Logs two events, then asks the use case to build the registration URL from the current
        // platform's hub URL. The use case opens the URL through openUri.
        Analytics.getInstance().logAction("Action | Open live account");
        Analytics.getInstance().trackEvent("Show fxTrade Registration", new HashMap<String, String>() {{
            put("Source", "More");
        }});

        registrationUrlUseCase.invoke(MainApplication.instance.appComponents.platforms.getCurrentPlatform()
            .getHubUrl(), this::openUri);
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        activity = (ImageViewActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as feedbackUnlocked
        // survive a rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        registrationUrlUseCase = new BuildRegistrationUrlUseCase(FirebaseAnalytics.getInstance(requireContext()));
        // Must exist before updateMenu on the next line, which fills it.
        adapter = new NavigationOverflowAdapter(activity);

        // The first fill uses the current active account. If that is null, updateMenu skips the
        // division check.
        updateMenu(MainApplication.instance.getActiveAccount());

        // Inflated with no parent, so the layout's root layout params are not resolved against
        // container.
        ViewGroup list = (ViewGroup) inflater.inflate(R.layout.overflow_menu, null);
        ListView lv = list.findViewById(R.id.more_list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this::onOverflowItemClick);

        lv.setDivider(null); // do not show default divider lines
        // A screen the menu opens (drawer_container) takes the place of the menu and its banner
        // until back closes it.
        View menu = (View) lv.getParent();
        backStackListener = () -> menu.setVisibility(
                getChildFragmentManager().getBackStackEntryCount() > 0 ? View.INVISIBLE : View.VISIBLE);
        getChildFragmentManager().addOnBackStackChangedListener(backStackListener);
        // Registered here and removed in onDestroyView, matching the view's lifetime.
        MainApplication.instance.addAccountListener(this);


        // simple unlock
        if (MainApplication.instance.userViewModel.getUser().getEmail().matches(".*@oanda\\.com")) {
            final View buildLabelView = list.findViewById(R.id.build_label);

            buildLabelView.setOnClickListener(new View.OnClickListener() {
                // The count lives in this listener, so it restarts whenever the view is recreated.
                // The unlock fires only on exactly the tenth tap; on tap 11 and later the == check
                // fails and nothing happens.
                private int clickCount = 0;
                private final int unlockCount = 10;

                @Override
                public void onClick(View v) {
                    if (++clickCount == unlockCount) {
                        Toast.makeText(NavigationOverflowFragment.this.getActivity(),
                            "Pressed Feedback Label " + unlockCount + " times",
                            Toast.LENGTH_LONG).show();
                        setFeedbackUnlocked(NavigationOverflowFragment.this, true);
                        updateMenu(MainApplication.instance.getActiveAccount());
                    }
                }
            });
        }

        // The division name is also the disclaimer text. When it is null, the banner stays hidden.
        String riskDisclaimer = MainApplication.instance.getDivisionName();
        // The banner shows only when not in trade mode, with a known division, and when not logged
        // in through the legacy path.
        if (!MainApplication.instance.isTradeMode() && riskDisclaimer != null && !MainApplication.instance.isLegacyLoggedIn()) {
            final View liveAccountBanner = list.findViewById(R.id.live_account_banner);
            liveAccountBanner.setVisibility(View.VISIBLE);
            list.findViewById(R.id.live_open_account_text)
                .setOnClickListener((View v) -> {
                    showRiskDisclaimer(riskDisclaimer, v);
                });
        }
        return list;
    }

    public final NavigationOverflowAdapter.MenuItemData[] buildMenuItems(MenuItem[] menuItems) {
        // Keeps the menu's order. A row is dropped when isItemVisible rejects it or when the item
        // itself was hidden. Example: for an OJ account outside trade mode, fund_transfers,
        // tech_analysis and chart_position_calculator are all dropped.
        final List<NavigationOverflowAdapter.MenuItemData> res = new ArrayList<>();

        for (MenuItem item : menuItems) {
            if (!isItemVisible(this, item.getItemId()) || !item.isVisible()) {
                continue;
            }

            res.add(new NavigationOverflowAdapter.MenuItemData(item, isItemChecked(item.getItemId())));
        }

        return res.toArray(new NavigationOverflowAdapter.MenuItemData[0]);
    }

    @Override
    public void setActive(boolean active) {
    }

    @Override
    public void onDestroyView() {
        // Both listeners are removed before super, so an account change can no longer rebuild rows
        // for a view that is gone.
        MainApplication.instance.removeAccountListener(this);
        getChildFragmentManager().removeOnBackStackChangedListener(backStackListener);

        super.onDestroyView();
    }

    public final void trackAction(String action) {
        // Requires a non-null active account. Its id is sent as the Account Number.
        trackEvent(action, MainApplication.instance.getActiveAccount()
            .accountId());
    }

    private void openFundingFragment(final FundingAccountInfo info) {
        // Replaces the drawer container with the deposit screen for the chosen account, then hides
        // the soft keyboard.
        activity.onDrawingSelected(activity.createDepositFragment(info), R.id.drawer_container);
        activity.hideKeyboard();
    }

    @Override
    public void onFundingAccountSelected(FundingAccountInfo info, String alertMessage) {
        // The tap is logged with the chosen account's id before the check, so refused selections
        // are tracked too. A refused account shows alertMessage in a dialog instead of opening
        // funding.
        trackEvent("Tapped Add Funds", info.getAccountId());
        if (MainApplication.instance.isFundingAccountSelectable(info)) {
            openFundingFragment(info);
        } else {
            activity.createDialog(alertMessage)
                .show();
        }
    }

    @Override
    public String getPageId() {
        // The back-stack tag also keys the fragment cache read in onResume.
        return getBackStackTag();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A cached stack for this page is removed before it is restored, so it is replayed at most
        // once.
        FragmentStack fragmentCache = MainApplication.instance.getFragmentCache(getPageId());
        if (fragmentCache != null) {
            MainApplication.instance.removeFragmentCache(getPageId());
            fragmentCache.restore(activity, this);
        }
    }

    @Override
    public BasePage createAction(TabTarget fragmentRequest) {
        // Page 1 is the economic calendar and page 2 is tech analysis; any other index returns
        // null. The page keeps the fragment's own arguments (tech analysis names its web page).
        int page = fragmentRequest.getIndex();

        BackPressHandler fragment = null;
        switch (page) {
            default:
                // not implemented or not a requested page
                return null;
            case 1:
                fragment = new EconomicCalendarFragment();
                break;
            case 2:
                fragment = new CommonWebViewFragment();
                ((CommonWebViewFragment) fragment).setArguments(WebViewParam.TECH_ANALYSIS.toBundle());
                break;
        }
        // Each fragment built above is also a Fragment, which the cast needs in order to read its
        // arguments.
        return new FragmentPage(fragment, ((Fragment) fragment).getArguments(), getContainerId());
    }

    @Override
    public String getSourceTab() {
        // Matches the "Source" value that this fragment attaches to its analytics events.
        return "More";
    }

    public final void trackEvent(String event, String accountNumber) {
        // Each event carries the account number and the "More" source.
        Analytics.getInstance().trackEvent(event, new HashMap<String, Object>() {{
            put("Account Number", accountNumber);
            put("Source", "More");
        }});
    }

    public void updateMenu(FxAccount mAccount) {
        MenuItem[] menuItems = getOverflowMenuItems();
        if (mAccount != null) {
            // divisionId is a string. A non-numeric value makes parseInt throw
            // NumberFormatException.
            int accountDivision = Integer.parseInt(mAccount.divisionId());
            // Hides transfers only for OJ, not for OJ_CORP, and stops scanning once the row is
            // hidden.
            for (MenuItem menuItem : menuItems) {
                if (menuItem.getItemId() == R.id.fund_transfers &&
                    accountDivision == Division.OJ.getId()) {
                    menuItem.setVisible(false);
                    break;
                }
            }
        }
        // The filtered rows replace the adapter's entries, and notifyDataSetChanged redraws the
        // list.
        adapter.setEntries(buildMenuItems(menuItems));
        adapter.notifyDataSetChanged();
    }

    public int getContainerId() {
        // The same container holds screens opened from the menu and pages built by createAction.
        return R.id.drawer_container;
    }
}
