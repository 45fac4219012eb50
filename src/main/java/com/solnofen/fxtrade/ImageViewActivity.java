/*
 * An abstract base activity that hosts the trading screens. It wires network watching, a floating
 * number-pad surface, dialogs, funding, trade closing and React Native screens onto one
 * FragmentManager, and leaves layout-specific work to subclasses through abstract methods such as
 * setChartMode, openOrderScreen, the theme resources and getCurrentFragment. onCreate builds the
 * helpers and view models. initSurface creates the network receivers, the monitor and the surface
 * controller, so those must exist before any surface or network callback runs. onResume and
 * onPause pair up: resume registers the connectivity receiver again, renews the session, re-shows
 * registered dialogs and reloads instruments, while pause unregisters the receiver, stops the
 * clients and dismisses the dialogs. The static isResumed flag, set by that pair, decides how
 * commitTransaction commits.
 */
package com.solnofen.fxtrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.solnofen.appupdate.AppUpdateViewModel;
import com.solnofen.data.viewmodel.UserViewModel;
import com.solnofen.fxtrade.account.AccountSwitcherSelectionUseCase;
import com.solnofen.fxtrade.account.ImageViewSessionManager;
import com.solnofen.fxtrade.appreview.AppReviewViewModel;
import com.solnofen.fxtrade.authentication.AuthenticationViewModel;
import com.solnofen.fxtrade.core.model.TradingAccount;
import com.solnofen.fxtrade.gcm.TradingPushNotificationsRepository;
import com.solnofen.fxtrade.lib.BackPressHandler;
import com.solnofen.fxtrade.lib.ChartApplication;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;
import com.solnofen.fxtrade.lib.graphs.objects.HorizontalRay;
import com.solnofen.fxtrade.lib.graphs.objects.HorizontalTrendline;
import com.solnofen.fxtrade.lib.graphs.objects.Vector;
import com.solnofen.fxtrade.lib.ui.TrackedFieldLayout;
import com.solnofen.fxtrade.network.NetworkChangeReceiver;
import com.solnofen.fxtrade.news.BaseNewsFragment;
import com.solnofen.fxtrade.news.NotificationCenter;
import com.solnofen.fxtrade.payment.DepositFragment;
import com.solnofen.fxtrade.reactnative.ReduxActionsKt;
import com.solnofen.fxtrade.reactnative.ReduxStore;
import com.solnofen.fxtrade.sdk.CloseTradeResponse;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.Division;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradingSide;
import com.solnofen.fxtrade.ui.AlertDialogProxy;
import com.solnofen.fxtrade.ui.FloatingViewBoundsSurface;
import com.solnofen.fxtrade.ui.fragments.moreFragments.DeveloperMenuFragment;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import org.json.JSONArray;

import com.solnofen.fxtrade.lib.candlesui.CandlesGraphModel;
import unnamed.AccountItem;
import unnamed.ChartModel;
import unnamed.AccountListener;
import unnamed.CardReadingManager;
import unnamed.ActionListener;
import unnamed.ActivityDelegate;
import unnamed.ActivityLifecycleObserver;
import unnamed.Analytics;
import unnamed.AppContainer;
import unnamed.AuthCallback;
import unnamed.AuthConfig;
import unnamed.AuthFlow;
import unnamed.BaseActivity;
import unnamed.ApiResponse;
import unnamed.BoundsDelegate;
import unnamed.FieldBoundsDelegate;
import unnamed.FundingHost;
import unnamed.HeaderInputMethodProvider;
import unnamed.InputMethodProvider;
import unnamed.LegacyFundingManager;
import unnamed.TradeRowClickListener;
import unnamed.ViewIdProvider;
import com.google.firebase.analytics.FirebaseAnalytics;
import unnamed.AnalyticsConsent;
import unnamed.ChartInterface;
import unnamed.ChartListener;
import unnamed.ChartRequestsHandler;
import unnamed.ConfirmDialogFragment;
import unnamed.FormatUtils;
import unnamed.DepositListener;
import unnamed.DialogListener;
import unnamed.FeatureFlagManager;
import unnamed.FeedbackHelper;
import unnamed.FragmentCallbacks;
import unnamed.FundingDialogFragment;
import unnamed.FundingNavigator;
import unnamed.GroupTitleHandler;
import unnamed.InstrumentCache;
import unnamed.LayoutCallback;
import unnamed.LoginRouter;
import unnamed.Logger;
import unnamed.NativeConfigsModule;
import unnamed.NavigationListener;
import unnamed.NetworkMonitor;
import unnamed.NetworkUtils;
import unnamed.ProfileUpdate;
import unnamed.OrderListener;
import unnamed.PaymentListener;
import unnamed.PermissionHandler;
import unnamed.PermissionListener;
import unnamed.PreferenceListenerObserver;
import unnamed.PriceAlertListener;
import unnamed.PriceSignalInterface;
import unnamed.ProgressHelper;
import unnamed.ReviewObserver;
import unnamed.ScreenTitleStore;
import unnamed.SessionTracker;
import unnamed.SettingsListener;
import unnamed.SurfaceController;
import unnamed.ThemeHelper;
import unnamed.TradeActionHandler;
import unnamed.TradeClosingListener;
import unnamed.TradeFacade;
import unnamed.TradeListInterface;

/**
 * The class implements many host interfaces so that charts, lists, funding screens and React
 * Native screens can call back into one activity. Several of those callbacks are empty here, so a
 * subclass that needs one of them overrides it.
 */
public abstract class ImageViewActivity extends BaseActivity implements PriceAlertListener, NavigationListener, TradeClosingListener, TradeListInterface, ChartRequestsHandler,
        ChartInterface, OrderListener, SettingsListener, PriceSignalInterface, PermissionListener,
        ChartListener, AccountListener, FragmentCallbacks, DepositListener, ActionListener, PaymentListener, FundingDialogFragment.Listener,
        unnamed.ProgressDialogHost, unnamed.ProgressHost,
        AbstractTradeListInterface, FundingHost, LegacyFundingManager, InputMethodProvider, ViewIdProvider,
        TradeRowClickListener, com.facebook.react.modules.core.DefaultHardwareBackBtnHandler,
        com.solnofen.fxtrade.lib.graphs.handlers.SymbolsHandler {
    /**
     * Static, so one flag is shared by every instance of every subclass: the last onResume sets it
     * true and the last onPause sets it false, whichever activity ran them.
     */
    public static boolean isResumed;
    /**
     * Starts at 1, so nextRequestCode hands out 1, 2, 3 and so on; the atomic increment keeps
     * codes distinct even if two threads ask at once.
     */
    public final AtomicInteger requestCounter = new AtomicInteger(1);
    /**
     * Set as the first step of onDestroy, so isDestroyed reports true from then on, including
     * while super.onDestroy is still running.
     */
    public boolean destroyed = false;
    /**
     * The chart mode that updateConnectionState applies when the network is lost; this class only
     * reads it.
     */
    public boolean showOnResume = false;
    /**
     * Holds the last network-available value recorded by updateConnectionState, so a later call
     * can tell a reconnection (false to true) from a repeat (true to true).
     */
    public boolean editChartActive = false;
    /**
     * Dialogs registered through registerDialog: onResume shows each again, onPause dismisses each
     * but keeps it in the list, and the list is saved under "ActiveDialogs" in
     * onSaveInstanceState.
     */
    public ArrayList<AlertDialogProxy> activeDialogs = new ArrayList<>();
    public ProgressHelper progressHelper;
    /**
     * Raw list of formatted instrument symbols, rebuilt in sorted order by loadActiveInstruments
     * and passed to order screens by createOrderArgs.
     */
    public ArrayList favourites = new ArrayList();
    public SurfaceController surfaceController;
    /**
     * Null while the activity is paused: onPause sets it to null after unregistering, and onResume
     * creates and registers a new one only when it is null.
     */
    public ImageViewActivity.ConnectivityReceiver connectivityReceiver;
    /**
     * Created in initSurface; onDestroy clears its listeners and unregisters its callback only
     * when networkChangeReceiver is non-null.
     */
    public NetworkMonitor networkMonitor;
    public NetworkChangeReceiver networkChangeReceiver;
    /**
     * Built once in initSurface and reused by onResume to register the connectivity receiver
     * again, so initSurface has to have run before the first resume that needs it.
     */
    public IntentFilter connectivityFilter;
    /**
     * Looked up by R.id.floatingContainer in initSurface and handed to the surface controller;
     * showFragmentWithBounds sets its bounds delegate.
     */
    public FloatingViewBoundsSurface floatingSurface;
    /**
     * pushRepository, activityDelegate, permissionHandler, settingsStore, authViewModel and
     * cardReadingManager are not assigned in this class, yet onCreate and later methods
     * dereference them, so they must be set by the time super.onCreate returns.
     */
    public UserViewModel userViewModel;
    public AuthenticationViewModel authViewModel;
    public ActivityDelegate activityDelegate;
    public AccountSwitcherSelectionUseCase accountSwitcher;
    public TradingPushNotificationsRepository pushRepository;
    public FeatureFlagManager settingsStore;
    public PermissionHandler permissionHandler;
    public ImageViewSessionManager sessionManager;
    /**
     * The FundingNavigator built in onCreate; funding, transfer, withdrawal, the launch of funding
     * and dialog creation all go through it.
     */
    public FundingNavigator dialogManager;
    /**
     * The TradeActionHandler built in onCreate; closeTrade, closeOrder and cancelPendingTrades
     * delegate to it.
     */
    public TradeActionHandler tradeCloser;
    public AppUpdateViewModel appUpdateViewModel;
    public AppReviewViewModel appReviewViewModel;
    public CardReadingManager cardReadingManager;
    /** The row views of the trade and order lists on screen, by list id (registerRow). */
    public final SparseArray<List<TradeRowView>> registeredRows = new SparseArray<>();

    /**
     * Static entry point used by the runnable in showFragmentWhenMeasured, which runs after the
     * layout has had a chance to be measured.
     */
    public static void showFragment2(ImageViewActivity activity, final Fragment fragment, final TrackedFieldLayout layout, final LayoutCallback callback) {
        activity.applyFragmentToLayout(fragment, layout, callback);
    }

    /**
     * Static wrapper used by the anonymous callback in loadActiveInstruments to reach this
     * activity's sortNames.
     */
    public static void sortNamesOn(ImageViewActivity activity, List<String> list) {
        activity.sortNames(list);
    }

    @Override
    public void onSymbolChanged(String previous, String next) {
        // The previous symbol is removed from the static InstrumentCache before the next one is
        // added, so switching from A to B leaves B; if previous equals next, the removal is undone
        // by the add when the symbol is active in the app's instrument map.
        MainApplication app = MainApplication.instance;
        // A null previous symbol, as on the first selection, skips the removal.
        if (previous != null) {
            InstrumentCache.removeBySymbol(previous);
        }
        InstrumentCache.addIfActive(app.getInstrumentMap(), next);
    }

    @Override
    public void onSubmittedDialogClosed(String tag) {
        // Only these two tags reach the review prompt check; the constant-first equals also
        // handles a null tag without throwing.
        if ("TradeSubmittedDialog".equals(tag) || "OrderSubmittedDialog".equals(tag)) {
            appReviewViewModel.onOrdersExecutedShowEnjoyDialog();
        }
    }

    public void showExtendedDialog(final String requestKey, final String title, final String message, final boolean cancelable, final String position, final int positiveButtonTextId, final int negativeButtonTextId, final int neutralButtonTextId) {
        // The dialog receives the request key, title, cancel flag, position and three button text
        // ids; the message argument goes to ft.add below as the fragment's tag.
        ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstanceWithDrawable(requestKey, title, cancelable, position, positiveButtonTextId, negativeButtonTextId, neutralButtonTextId);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(fragment, message);
        commitTransaction(ft);
    }

    /**
     * The breakdown is added on top of whatever is in its container and put on the back stack, so
     * a back press removes it.
     */
    public void showTransactionBreakdown(String instrumentName, String requestId, TransactionDetailsBreakdownFragment.TransactionDetailType transactionDetailType) {
        Fragment fragment = TransactionDetailsBreakdownFragment.newInstance(instrumentName, requestId, transactionDetailType);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.transaction_breakdown_container, fragment, "TransactionBreakdownFragment");
        // ft.add has already given the fragment its tag, so the back-stack entry is named
        // "TransactionBreakdownFragment", and findTopFragment can find it by that name.
        ft.addToBackStack(fragment.getTag());
        ft.commit();
    }

    /**
     * If there is no notification center or no news feed, nothing happens.
     */
    public void refreshNewsCenter(ProfileUpdate preferences) {
        NotificationCenter notificationCenter = getNotificationCenter();
        if (notificationCenter != null) {
            BaseNewsFragment newsFeed = notificationCenter.getNewsFeed();
            if (newsFeed != null) {
                BaseAdapter newsAdapter = newsFeed.getAdapter();
                // The new alert settings are applied before the adapter is invalidated and
                // notified, so the rows are bound again with the updated preferences.
                newsFeed.setAlertSettings(preferences);
                newsAdapter.notifyDataSetInvalidated();
                newsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void registerDialog(AlertDialogProxy dialog) {
        // A duplicate is not added again, but show(this) is still called for it.
        if (!activeDialogs.contains(dialog)) {
            activeDialogs.add(dialog);
        }
        dialog.show(this);
    }

    /**
     * Called with (false, true) from onResume and with (false, false) from ConnectivityReceiver
     * when connectivity changes after registration.
     */
    public void updateSession(boolean showError, boolean autoState) {
        sessionManager.renewSession(showError, autoState);
    }

    /** Add funds for the account (the React Native screens' card deposit). */
    public void addDialogListener(DialogListener listener) {
        // The listener is cast to AccountItem, so a DialogListener that is not an AccountItem
        // throws ClassCastException here.
        dialogManager.startFunding((AccountItem) listener);
    }

    @Override
    public int nextRequestCode() {
        // getAndIncrement returns the value before the increment: the first call returns 1, the
        // next returns 2.
        return this.requestCounter.getAndIncrement();
    }

    public void showDeveloperMenu() {
        DeveloperMenuFragment frag = new DeveloperMenuFragment();
        final String developerMenuTag = DeveloperMenuFragment.class.getSimpleName();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // On a phone the menu replaces whatever is in R.id.popup; when the is_tablet resource is
        // true it goes into R.id.container instead.
        int viewId = R.id.popup;
        if (getResources().getBoolean(R.bool.is_tablet)) {
            viewId = R.id.container;
        }
        ft.replace(viewId, frag, developerMenuTag);
        // The back-stack name equals the fragment tag, which is what findTopFragment relies on to
        // find the fragment again.
        ft.addToBackStack(developerMenuTag);
        commitTransaction(ft);
        // The keyboard and the floating number pad are hidden once the menu is committed.
        hideKeyboard();
    }

    public void showFragmentWithBounds(Fragment fragment, TrackedFieldLayout containerView, BoundsDelegate boundsDelegate, LayoutCallback callback) {
        // The delegate is set before the show, so the surface is placed using the new bounds
        // rather than those of the previous field.
        floatingSurface.setBoundsDelegate(boundsDelegate);
        showFragmentWhenMeasured(fragment, containerView, callback);
    }

    private void showFragmentWhenMeasured(final Fragment fragment, final TrackedFieldLayout layout, final LayoutCallback callback) {

        // A width of 0 means the layout has not been measured yet, so the show is posted to the
        // view's queue and runs later through showFragment2 instead of now.
        if (layout.getWidth() == 0) {
            // Keep trying to acquire the size of the layout
            layout.post(new Runnable() {
                @Override
                public void run() {
                    showFragment2(ImageViewActivity.this, fragment, layout, callback);
                }
            });
        } else {
            applyFragmentToLayout(fragment, layout, callback);
        }
    }

    /** Transfer funds of the account (More menu, React Native screens). */
    public void removeDialogListener(DialogListener listener) {
        // Same cast rule as addDialogListener: the listener must be an AccountItem.
        dialogManager.startTransfer((AccountItem) listener);
    }

    @Override
    public void onConnectionChanged(boolean connectionState) {
        // Restored or lost is told in a toast, and showMessage also hides any progress indicator.
        String connectedMessage = connectionState ? getString(R.string.pricing_connection_restored) : getString(R.string.pricing_connection_lost);
        showMessage(connectedMessage);
    }

    /**
     * Returns Unit so it can be used as the Kotlin lambda that onActivityResult hands to the
     * activity delegate.
     */
    public final Unit startAuthFlow(Activity activity, AuthConfig config, AuthCallback callback) {
        AuthFlow.INSTANCE.start(activity, config, callback);
        return Unit.INSTANCE;
    }

    @Override
    public DepositFragment createDepositFragment(FundingAccountInfo depositAccountInfo) {
        return MainApplication.instance.createDepositFragment(depositAccountInfo);
    }

    /** Withdraw funds of the account (More menu, React Native screens). */
    public void clearDialogListener(DialogListener listener) {
        // Same cast rule: the listener must be an AccountItem.
        dialogManager.startWithdrawal((AccountItem) listener);
    }

    public Dialog createDialog(String tag) {
        // Passes null for the division, the SSO migration flag and the fragment type.
        return this.createDialogWithDivision(tag, null, null, null);
    }

    public Dialog createDialogWithDivision(String tag, Division division, Boolean isSsoMigrationRequest, String fragmentType) {
        // Only the tag, the SSO flag and the fragment type reach the navigator; the division
        // argument is not forwarded.
        return dialogManager.createDialog(tag, isSsoMigrationRequest, fragmentType);
    }

    @Override
    public void updateConnectionState(boolean networkAvailable, boolean supportsProgress) {
        // connection state changed to "connected"
        if (networkAvailable && !editChartActive) {
            if (supportsProgress) {
                setChartMode(true);
            }
        } else if (!networkAvailable && supportsProgress) {
            setChartMode(showOnResume);
        }
        // Recorded last, so the next call compares against this call's state.
        editChartActive = networkAvailable;
    }

    public boolean dismissBottomSheet() {
        // Looks up the sheet under the tag "BottomSheetDialogFragment" and returns true only when
        // it was showing and not already being removed, so a caller can treat true as a consumed
        // back press.
        FragmentManager fragmentManager = getSupportFragmentManager();
        BottomSheetDialogFragment fragment = (BottomSheetDialogFragment) fragmentManager.findFragmentByTag("BottomSheetDialogFragment");
        if (fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing() && !fragment.isRemoving()) {
            fragment.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onFundingLaunched(DialogListener listener) {
        // Same AccountItem cast as the other funding entry points.
        dialogManager.launchFunding((AccountItem) listener);
    }

    @Override
    public void onSurfaceHidden() {
        surfaceController.hide();
    }

    /** The app's own number pad (the floating field surface) goes with the system keyboard. */
    @Override
    public void hideKeyboard() {
        // The system keyboard is hidden first; the null check covers calls made before initSurface
        // has created the controller.
        super.hideKeyboard();
        if (surfaceController != null) {
            surfaceController.hide();
        }
    }

    @Override
    public void attachFragment(Fragment fragment, TrackedFieldLayout layout, BoundsDelegate delegate) {
        // No layout callback is passed, so nothing is told when the surface is shown.
        showFragmentWithBounds(fragment, layout, delegate, null);
    }

    @Override
    public void setScreenTitle(String title) {
        ScreenTitleStore.setTitle(title);
    }

    @Override
    public List<Instrument> getActiveInstruments() {
        // Served from the static InstrumentCache, which onSymbolChanged keeps up to date.
        return InstrumentCache.getInstruments();
    }

    public void openPriceOrder(double price, boolean isBuyClicked, String instrumentName) {
        // When the subclass has a price alerts screen, the tapped price opens the alert editor
        // filled with that price and symbol instead of an order.
        PriceAlertsFragment fragment = getPriceAlertsFragment();
        if (fragment != null) {
            final Bundle bundle = new Bundle();
            bundle.putDouble(CreateOrModifyPAFrag.priceKey, price);
            bundle.putString(CreateOrModifyPAFrag.symbolKey, instrumentName);
            fragment.openAlertEditor(bundle);

        } else {
            OpenTradeFragment.OpenTradeArgsBuilder builder = new OpenTradeFragment.OpenTradeArgsBuilder(
                    getAppContainer().getActiveAccount());
            Bundle bundle;
            // Both branches share the symbol, the "Price Gutter" source and the confirm step.
            builder.setSymbolKey(instrumentName).setSourceKey("Price Gutter").setConfirmEnabled(true);
            // Buy opens a new trade with no price set; sell opens a new order at the tapped price.
            // For example, tapping sell at 1.1 builds order args with side SELL and price 1.1,
            // while tapping buy ignores the price.
            if (isBuyClicked) {
                builder.setSide(TradingSide.BUY);
                bundle = builder.createNewTradeArgs();
            } else {
                builder.setSide(TradingSide.SELL).setPrice(price);
                bundle = builder.createNewOrderArgs();
            }
            openOrderScreen(bundle);
        }
    }

    public void showSimpleDialog(final String requestKey, final String title, final String message,
                                 final boolean cancelable, final String position, final int positiveButtonTextId) {
        // The first button text is always the shared "ok" string and positiveButtonTextId comes
        // second; the message argument is used as the fragment tag, not passed into the dialog.
        ConfirmDialogFragment newFragment = ConfirmDialogFragment.newInstance(requestKey, title, cancelable, position,
                com.solnofen.fxtrade.core.model.R.string.ok, positiveButtonTextId);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.add(newFragment, message);
        commitTransaction(ft);
    }

    public void showInfoDialog(final String requestKey, final String title, final String message, final boolean cancelable) {
        // Only the request key, title and cancel flag go into the dialog; the message becomes the
        // fragment tag.
        FundingDialogFragment newFragment = FundingDialogFragment.newInstance(requestKey, title, cancelable);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.add(newFragment, message);
        commitTransaction(ft);
    }

    @Override
    public void onAppUnfocused() {
    }

    @Override
    public void onActivityCreated(Activity activity) {
        activityDelegate.onActivityCreated(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityDelegate.onActivityStopped(activity);
    }

    @Override
    public void onAccountLinked(Activity activity) {
        activityDelegate.onAccountLinked(activity);
    }

    public void initSurface() {
        // The connectivity receiver is registered first; on registration it receives the current
        // state as the initial sticky broadcast, which only updates the no-network view.
        connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, connectivityFilter);
        // The network's loss and return (onNetworkChanged, from the connectivity thread) and a
        // changed connection, told in a message only when it changes (onConnectionChanged), for the
        // activity's lifetime.
        networkMonitor = new NetworkMonitor(this);
        // The monitor's callback may arrive off the main thread, so it hops to the UI thread
        // because onNetworkChanged can change the chart mode and its views.
        networkMonitor.setListeners(Collections.<kotlin.jvm.functions.Function1<Boolean, Unit>>singletonList(hasNetwork -> {
            runOnUiThread(() -> onNetworkChanged(hasNetwork));
            return Unit.INSTANCE;
        }));
        // The callback is registered only after the listener is in place, so the first report is
        // not lost.
        networkMonitor.registerCallback();
        networkChangeReceiver = new NetworkChangeReceiver();
        networkChangeReceiver.setListeners(Collections.<kotlin.jvm.functions.Function1<Boolean, Unit>>singletonList(connected -> {
            // The sticky broadcast delivered at registration is skipped, so opening the screen
            // does not toast "connection restored".
            if (!networkChangeReceiver.isInitialStickyBroadcast()) {
                onConnectionChanged(connected);
            }
            return Unit.INSTANCE;
        }));
        registerReceiver(networkChangeReceiver, connectivityFilter);

        // The controller is built with the field host layout and theme; findViewById finds
        // floatingContainer only once the subclass has set its content view.
        surfaceController = new SurfaceController(this, R.layout.floating_field_host, R.style.FieldWindowHostTheme);
        floatingSurface = findViewById(R.id.floatingContainer);
        surfaceController.attachSurface(floatingSurface);
    }

    @Override
    public boolean isLightTheme() {
        return !ThemeHelper.isDarkTheme(this);
    }

    @Override
    public boolean isDestroyed() {
        // Reports true from the start of onDestroy, not only after the platform has finished
        // destroying the activity.
        return super.isDestroyed() || destroyed;
    }

    public void loadActiveInstruments() {

        // The result arrives through the app's callback. Errors are only logged and favourites
        // keeps its previous contents.
        MainApplication.instance.loadActiveInstruments(new TradeFacade.Callback<Map<String, Instrument>>() {
            @Override
            public void onSuccess(Map<String, Instrument> instrumentMap) {
                // An empty map gets the EUR/USD instrument as a fallback, so favourites never ends
                // up empty after a successful load.
                if (instrumentMap.isEmpty()) {
                    Instrument instrument = MainApplication.instance.findInstrument("EUR/USD");
                    instrumentMap.put(instrument.getName(), instrument);
                }
                List<String> instrumentList = new ArrayList<String>(instrumentMap.keySet());
                // The names are sorted with the app's instrument comparison before favourites is
                // rebuilt, so favourites follows that order.
                sortNamesOn(ImageViewActivity.this, instrumentList);
                // Cleared just before refilling, so instruments that are no longer active drop out
                // and nothing appears twice.
                favourites.clear();
                for (String key : instrumentList) {
                    favourites.add(FormatUtils.formatSymbol(instrumentMap.get(key).getName()));
                }
            }

            @Override
            public void onError(Exception error) {
                Logger.error(error, "getActiveInstruments error:");
            }
        });
    }

    @Override
    public void onNoThanksSelected() {
        appReviewViewModel.onNoThanksSelected();
    }

    @Override
    public void onReviewDismissed() {
        appReviewViewModel.onNotNowSelected();
    }

    public boolean isSurfaceVisible() {
        return surfaceController.isVisible();
    }

    /**
     * Returns Unit because it is the Kotlin callback that the account switcher calls with the new
     * account; the keyboard is hidden after the app switches.
     */
    public final Unit onAccountSwitched(MainApplication app, FxAccount account, TradingAccount tradingAccount) {
        app.switchAccount(account);
        hideKeyboard();
        return Unit.INSTANCE;
    }

    @Override
    public AppContainer getAppContainer() {
        return MainApplication.instance;
    }

    public final void onAccountReady(MainApplication app) {
        app.onActivityReadyForMain(this);
    }

    /**
     * The Handler is bound to the calling thread's looper, and onAccountReady runs 500 ms after
     * this call.
     */
    public final Unit scheduleAccountReady(MainApplication app) {
        new Handler().postDelayed(() -> onAccountReady(app), 500L);
        return Unit.INSTANCE;
    }

    public void switchAccount(String accountId) {
        MainApplication app = MainApplication.instance;
        // The switcher is given the current active and inactive clients before each switch, so it
        // never works with clients from an earlier switch.
        accountSwitcher.setFxClients(app.getActiveClient(), app.getInactiveClient());
        // Two callbacks go to the use case: the first switches the app's account and hides the
        // keyboard, the second schedules onAccountReady.
        accountSwitcher.invoke(accountId, (active, tradingAccount) -> onAccountSwitched(app, active, tradingAccount), () -> scheduleAccountReady(app));
    }

    @Override
    public void unregisterDialog(AlertDialogProxy dialog) {
        // Null is ignored. Otherwise dismiss() runs before the entry is dropped from the list.
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
        activeDialogs.remove(dialog);
    }

    public LinearLayout createDisclaimerLayout(String message) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        // setPadding takes raw pixels, while setTextSize treats 16 and 12 as scaled pixels.
        layout.setPadding(68, 0, 40, 0);
        TextView tv = new TextView(this);
        // The white message line is added only for a non-empty message, and the disclaimer line is
        // added in every case; a null message gives a layout with just the disclaimer.
        if (message != null && message.length() > 0) {
            tv.setText(message);
            tv.setTextSize(16);
            tv.setTextColor(Color.WHITE);
            tv.setPadding(0, 12, 0, 0);
            layout.addView(tv);
        }

        tv = new TextView(this);
        tv.setText(com.solnofen.fxtrade.core.model.R.string.trade_disclaimer);
        tv.setTextSize(12);
        tv.setPadding(0, 12, 0, 0);
        layout.addView(tv);

        return layout;
    }

    public final void sortNames(List<String> names) {
        // Sorts the caller's list in place using the app's compareInstruments, so the order is
        // whatever the app defines for instruments.
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                return MainApplication.instance.compareInstruments(first, second);
            }
        });
    }

    public void showExitConfirmation() {
        new AlertDialog.Builder(this).setTitle(com.solnofen.fxtrade.core.model.R.string.exit_app)
                .setMessage(com.solnofen.fxtrade.core.model.R.string.confirm_exit_prompt)
                .setNegativeButton(com.solnofen.fxtrade.core.model.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(com.solnofen.fxtrade.core.model.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    public Bundle createOrderArgs(String tradingDirection, String instrumentId) {
        Bundle args = new Bundle();
        args.putString("tradingDirection", tradingDirection);
        // Reads the active account's id, so an active account must exist when this is called.
        args.putString("accountID", MainApplication.instance.getActiveAccount().accountId());
        // The order screen receives the same sorted favourites that loadActiveInstruments built.
        args.putParcelableArrayList("favourites", favourites);
        args.putString("instrumentID", instrumentId);
        args.putBoolean("displayFinancingInfo", true);
        return args;
    }

    /**
     * The message props of the order ticket screen (a ReactFragment under "OrderTicket"): the text
     * to show and the screen it is tracked under.
     */
    public Bundle buildMessageProps(String trackingScreenName, String message) {
        Bundle props = new Bundle();
        props.putString("message", message);
        props.putString("trackingScreenName", trackingScreenName);
        return props;
    }

    /** Closes the order ticket screen (shown under the back-stack name "OrderTicket"), if open. */
    public void closeOrderTicket() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Popping only when a ticket exists leaves the back stack untouched otherwise; INCLUSIVE
        // pops the "OrderTicket" entry and every entry above it.
        if (fragmentManager.findFragmentByTag("OrderTicket") != null) {
            fragmentManager.popBackStack("OrderTicket", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public boolean isStandaloneMode() {
        return false;
    }

    @Override
    public void closeTrade(Trade trade, ClosingInterface.EnforceOption enforceOption, String clientRequestId, boolean isReview, TradeFacade.Callback<CloseTradeResponse> callback) {
        tradeCloser.confirmTradeClose(trade, enforceOption, clientRequestId, isReview, callback);
    }

    @Override
    public void closeOrder(Order order, ClosingInterface.EnforceOption enforceOption, String clientRequestId, boolean isReview, TradeFacade.Callback callback) {
        tradeCloser.confirmOrderCancel(order, enforceOption, clientRequestId, isReview, callback);
    }

    public void cancelPendingTrades() {
        // Calls the trade action handler's watchAllPrices; onResume runs it each time the activity
        // resumes.
        tradeCloser.watchAllPrices();
    }

    @Override
    public Instrument findInstrument(String instrument) {
        return MainApplication.instance.findInstrument(instrument);
    }

    public final String describeDrawingObject(DrawingObject object) {
        // Only three drawing types get a label; for any other type this returns null, and the
        // analytics calls that use it pass that null on.
        if (object instanceof HorizontalTrendline) {
            return "Horizontal Line";
        }
        if (object instanceof Vector) {
            return "Vector Line";
        }
        if (object instanceof HorizontalRay) {
            return "Horizontal Ray";
        }
        return null;
    }

    @Override
    public void onDrawingAdded(DrawingObject drawing, String instrumentName) {
        Analytics.getInstance().trackDrawingAdded(describeDrawingObject(drawing), instrumentName);
    }

    @Override
    public void onDrawingShared(DrawingObject drawing, String instrumentName) {
        Analytics.getInstance().trackDrawingShared(describeDrawingObject(drawing), instrumentName);
    }

    @Override
    public void onNetworkChanged(boolean hasNetwork) {
        // This path always passes true, so every change reported by the network monitor can switch
        // the chart mode.
        boolean supportsProgressWheel = true;
        updateConnectionState(hasNetwork, supportsProgressWheel);
    }

    public Fragment getTopFragment() {
        FragmentManager manager = getSupportFragmentManager();
        return findTopFragment(manager);
    }

    /**
     * Uses the name of the top back-stack entry as a fragment tag, so it finds the fragment only
     * when the entry was named after its tag, as showReactScreen, showDeveloperMenu and
     * showTransactionBreakdown do. With an empty back stack it returns null.
     */
    public Fragment findTopFragment(FragmentManager manager) {
        int count = manager.getBackStackEntryCount();
        if (count == 0) {
            return null;
        }

        FragmentManager.BackStackEntry fragmentBackStackEntry = manager.getBackStackEntryAt(count - 1);
        String name = fragmentBackStackEntry.getName();
        return manager.findFragmentByTag(name);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // The subclass's current fragment comes first and the top back-stack fragment is the
        // fallback; a visible React fragment gets the key first, and the activity's default
        // handling runs only if it did not consume the key.
        boolean reactHandled = false;
        Fragment fragment = getCurrentFragment();
        if (null == fragment) {
            fragment = getTopFragment();
        }
        if (fragment instanceof ReactFragment && fragment.isVisible()) {
            reactHandled = ((ReactFragment) fragment).handleKeyEvent(keyCode, keyEvent);
        }
        return reactHandled || super.onKeyUp(keyCode, keyEvent);
    }

    /**
     * Overload with a View argument so a button can trigger back navigation; it goes through
     * onBackPressed, including any subclass override.
     */
    public void onBackPressed(View v) {
        onBackPressed();
    }

    /**
     * Skips any subclass override of onBackPressed and goes straight to the platform's default.
     */
    public void superBackPressed() {
        super.onBackPressed();
    }

    public void logDebug(String label, String message) {
        Logger.debug("---%s %s", label, message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pushRepository is used right after super.onCreate, so it must already be set at that
        // point.
        pushRepository.subscribeDevice(this);
        // Set the application theme
        if (ThemeHelper.isDarkTheme(this)) {
            setTheme(getDarkThemeRes());
            Analytics.getInstance().setTheme("Dark");
        } else {
            setTheme(getLightThemeRes());
            Analytics.getInstance().setTheme("Light");
        }
        // The helpers are created before the observers below are added, since those observers and
        // later callbacks may use them.
        progressHelper = new ProgressHelper(this);
        sessionManager = new ImageViewSessionManager(this, authViewModel);
        dialogManager = new FundingNavigator(this, settingsStore);
        tradeCloser = new TradeActionHandler(this);
        // activityDelegate follows the activity lifecycle as an observer, in addition to the calls
        // this class forwards to it.
        getLifecycle().addObserver(activityDelegate);
        getLifecycle().addObserver(new PreferenceListenerObserver(this));
        getLifecycle().addObserver(new ActivityLifecycleObserver(this));

        MainApplication.instance.getFundingManager().initDropIn(this);
        permissionHandler.attach(this);

        ViewModelProvider appUpdateProvider = new ViewModelProvider(this);
        appUpdateViewModel = appUpdateProvider.get(AppUpdateViewModel.class);
        // onUpdateFinished is passed as the completion callback of the update check.
        appUpdateViewModel.update(this, () -> onUpdateFinished());

        appReviewViewModel = new ViewModelProvider(this).get(AppReviewViewModel.class);
        // Review events are observed with this activity as lifecycle owner, so delivery stops once
        // it is destroyed.
        appReviewViewModel.getEvents().observe(this, new ReviewObserver(this));
    }

    public static Unit onUpdateFinished() {
        return null;
    }

    public void restoreDialogs(Bundle savedInstanceState) {
        // A null bundle, as on a first launch, leaves the current list in place; otherwise the
        // list is replaced by the one saved under the same "ActiveDialogs" key.
        if (savedInstanceState == null) {
            return;
        }
        activeDialogs = savedInstanceState.getParcelableArrayList("ActiveDialogs");
    }

    @Override
    public void onDestroy() {
        // Marked first, so isDestroyed is already true during the teardown below.
        destroyed = true;
        appUpdateViewModel = null;
        // The non-null check skips the teardown when initSurface never ran; the connectivity
        // receiver is handled in onPause instead.
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
            // The listeners are cleared before the callback is unregistered, so a late report
            // cannot reach this activity.
            networkMonitor.setListeners(Collections.emptyList());
            networkMonitor.unregisterCallback();
        }
        super.onDestroy();
    }

    /** A back press that the React screens' JavaScript did not handle: the activity's own default. */
    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    public boolean redirectToLoginIfNeeded() {
        // Starts the login activity when there is no user or no active account and returns true,
        // so the caller can stop its own work; this activity is not finished here.
        if (MainApplication.instance.userViewModel.getUser() == null
                || MainApplication.instance.getActiveAccount() == null) {
            Intent intent = new Intent(ImageViewActivity.this, LoginRouter.getInstance().getLoginActivity());
            startActivity(intent);
            Logger.info("Launch login is needed");
            return true;
        }
        return false;
    }

    public void commitTransaction(FragmentTransaction ft) {
        // isResumed is static and shared by every instance, so this activity's own saved state is
        // checked too. While either says so, commit() would throw, so the transaction is committed
        // allowing state loss and may be dropped on restore.
        if (isResumed && !getSupportFragmentManager().isStateSaved()) {
            ft.commit();
        } else {
            ft.commitAllowingStateLoss();
        }
    }

    public void handleNotificationIntent(Bundle extras) {
        // Only intents with the tracking key produce the resume event and the app-open event.
        if (extras.containsKey("tracking_notification_type")) { // tracking push notification on app resume
            String notificationType = extras.getString("tracking_notification_type");
            if (notificationType != null && !notificationType.isEmpty()) {
                // "LINE" is reported as "Price Signal", any other non-empty type as it is, and a
                // null or empty type as "None".
                final String finalType = notificationType.equals("LINE") ? "Price Signal" : notificationType;
                Analytics.getInstance().trackEvent("Session Resumed", new HashMap<String, Object>() {{
                    put("Source", "Push Notification");
                    put("Notification Type", finalType);
                }});
            } else {
                Analytics.getInstance().trackEvent("Session Resumed", new HashMap<String, Object>() {{
                    put("Source", "Push Notification");
                    put("Notification Type", "None");
                }});
            }
            MainApplication.instance.adjustManager.trackAppOpenEvent();
        }
        // The group title is handled whether or not the tracking key was present.
        String groupTitle = extras.getString("group_title");
        if (groupTitle != null) {
            GroupTitleHandler.setGroupTitle(groupTitle);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set right after super.onResume, so commitTransaction commits normally from here until
        // onPause.
        isResumed = true;
        String themeName = ThemeHelper.getThemeName(this);
        // Takes the part of the theme name between its first and last underscore; for a name
        // "x_y_z" that is "y", which is sent to the Redux store as the user preference.
        String user = themeName.substring(themeName.indexOf("_") + 1, themeName.lastIndexOf("_"));
        new SessionTracker(this).start();
        ReduxStore.Companion companion = ReduxStore.Companion;

        ReduxActionsKt.userSetPreferences(companion, user);
        ReduxActionsKt.setLocalOverrideTradeDefaults(companion, this.getResources());
        // onPause sets the receiver to null, so a new one is made and registered on every resume
        // that follows a successful unregister.
        if (connectivityReceiver == null) {
            connectivityReceiver = new ImageViewActivity.ConnectivityReceiver();
            registerReceiver(connectivityReceiver, connectivityFilter);
        }

        // The session is renewed before the dialogs dismissed in onPause are shown again.
        updateSession(false, true);
        for (AlertDialogProxy dialog : activeDialogs) {
            dialog.show(this);
        }

        // Price watching is restarted and the instruments reloaded on every resume, since onPause
        // stops the clients.
        cancelPendingTrades();
        loadActiveInstruments();
        NativeConfigsModule configsModule = new NativeConfigsModule(this, settingsStore);
        configsModule.push();
    }

    @Override
    public void onPause() {
        super.onPause();
        FeedbackHelper.onPause(getApplicationContext());
        // Cleared before the clients stop, so fragment commits from here on allow state loss.
        isResumed = false;
        MainApplication.instance.stopClients();
        if (connectivityReceiver != null) {
            try {
                unregisterReceiver(connectivityReceiver);
                connectivityReceiver = null;
            } catch (Exception e) {
                String msg = e.getMessage();
                // An exception whose message says the receiver is not registered is expected and
                // dropped; any other failure is logged.
                if (msg == null || !msg.contains("Receiver not registered")) {
                    Logger.error(e, "unregisterReceiver");
                }
            }
        }
        // The dialogs are dismissed but kept in activeDialogs, so onResume can show them again and
        // onSaveInstanceState can save them.
        for (AlertDialogProxy dialog : activeDialogs) {
            dialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "ActiveDialogs", the key restoreDialogs reads.
        outState.putParcelableArrayList("ActiveDialogs", activeDialogs);
    }

    public void onLogoutClicked(View view) {
        MainApplication.instance.logout();
    }

    @Override
    public void onEditChartChanged(boolean isEditing) {
        // Entering edit mode is tracked as an action and opens the chart editor; leaving it tracks
        // the screen again.
        if (isEditing) {
            Analytics.getInstance().trackAction("Edit Chart");
            openChartEditor();
        } else {
            Analytics.getInstance().trackScreen(this);
        }
    }

    @Override
    public void onRateAppSelected() {
        appReviewViewModel.onRateAppSelected(this);
    }

    public final void applyFragmentToLayout(Fragment fragment, TrackedFieldLayout layout, LayoutCallback callback) {
        // The surface is shown when there is no fragment, or when the fragment's view contains the
        // field layout; otherwise nothing is shown.
        if (fragment == null || isFragmentLaidOut(fragment, layout)) {
            surfaceController.showInBounds(layout, callback);
        }
    }

    public boolean isFragmentLaidOut(Fragment fragment, TrackedFieldLayout layout) {
        View root = fragment.getView();
        // Matches by the layout's id inside the fragment's view, so this is false before the
        // fragment has a view or when the layout is null.
        return root != null && layout != null && root.findViewById(layout.getId()) != null;
    }

    @Override
    public void requestCloseTrade(final FxClient.CompletionHandler<CloseTradeResponse> closeTradeHandler, Trade trade) {
        // Closes with the default enforce option, no client request id and no review step, and
        // passes success or error straight to the FxClient handler.
        closeTrade(trade, ClosingInterface.EnforceOption.DEFAULT, null, false, new TradeFacade.Callback<CloseTradeResponse>() {
            @Override
            public void onSuccess(CloseTradeResponse response) {
                closeTradeHandler.onSuccess(response);
            }

            @Override
            public void onError(Exception error) {
                closeTradeHandler.onError(error);
            }
        });
    }

    @Override
    public void registerRow(int listId, TradeRowView row) {
        // Each list id gets its own list on first use, and a row registered twice is kept once;
        // for example registering row R under id 3 twice leaves [R] for 3.
        List<TradeRowView> rows = registeredRows.get(listId);
        if (rows == null) {
            rows = new ArrayList<>();
            registeredRows.put(listId, rows);
        }
        if (!rows.contains(row)) {
            rows.add(row);
        }
    }

    @Override
    public void unregisterRow(int listId, TradeRowView row) {
        List<TradeRowView> rows = registeredRows.get(listId);
        if (rows != null) {
            // An unregistered row or an unknown list id changes nothing; an emptied list stays in
            // the map.
            rows.remove(row);
        }
    }

    /** The navigator's add-funds route: opens add funds for the account (nothing without one). */
    @Override
    public void onAccountUpdated(AccountItem account) {
        if (account != null) {
            // After the screen's first layout: a deep link's account arrives while the screen starts, before the phone's pager has a page.
            getWindow().getDecorView().post(() -> addAccountFunds(account));
        }
    }

    /** Opens the add-funds flow for the account (the React Native screens' "add account funds"). */
    public void addAccountFunds(AccountItem account) {
        dialogManager.startFunding(account);
    }

    public void saveFundingAccountInfo(FundingAccountInfo fundingAccountInfo) {
        // Stored on the app's funding manager, where the deposit screens read it.
        MainApplication.instance.fundingManager.setFundingAccountInfo(fundingAccountInfo);
    }

    /** Closes the screen shown over the lists in R.id.popup (showReactScreen's), if there is one. */
    public void dismissPopup() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // With the popup container empty, nothing is popped.
        if (fragmentManager.findFragmentById(R.id.popup) != null) {
            fragmentManager.popBackStack();
        }
    }

    /** Closes the native screen that showNativeScreen opened, if any. */
    public void resetNativeScreens() {
        // Pops the "NativeScreenComponent" entry and everything above it; with no such entry,
        // nothing is popped.
        getSupportFragmentManager().popBackStack("NativeScreenComponent", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void showCardScan(Activity activity) {
        // The scan result comes back through onActivityResult, which hands it to the card reading
        // manager.
        cardReadingManager.startScanIfSupported(activity);
    }

    public void showCardGallery(Activity activity) {
        cardReadingManager.pickFromGallery(activity);
    }

    // FundingFlowInterface (the deposit screens): closeFlow is the subclass's; going back from the
    // deposit screen leaves the flow the same way.
    @Override
    public void onNextPressed() {
    }

    @Override
    public void onBackNavigated() {
        // Going back from the deposit screen closes the whole funding flow instead of returning to
        // an earlier step.
        closeFlow();
    }

    // FloatingFieldHost: the deposit screens' amount field on the floating surface.
    @Override
    public void attachFloatingField(Fragment parent, TrackedFieldLayout fieldContainer, FieldBoundsDelegate boundsDelegate) {
        // The field's delegate is cast to BoundsDelegate, so it must implement that type too.
        attachFragment(parent, fieldContainer, (BoundsDelegate) boundsDelegate);
    }

    @Override
    public void dismissFloatingField() {
        onSurfaceHidden();
    }

    @Override
    public void onFloatingFieldShown() {
    }

    @Override
    public void onFloatingFieldHidden() {
    }

    // InputMethodProvider: the chart's entry fields use the floating surface as their number pad.
    @Override
    public void show(View anchor, TrackedFieldLayout fieldLayout, HeaderInputMethodProvider bounds) {
        // The anchor and the header bounds are ignored; the surface is placed on the field layout
        // without a callback.
        surfaceController.showInBounds(fieldLayout, null);
    }

    @Override
    public void hideInputMethod() {
        surfaceController.hide();
    }

    @Override
    public int nextViewId() {
        // Uses the platform's generator, so each id is unique within the process and does not
        // clash with ids from layout files.
        return View.generateViewId();
    }

    // SymbolsHandler: the rates list's instruments (the calendar's favourite currencies come from them).
    @Override
    public Instrument[] getSelectedInstruments() {
        // A new array is built on every call from the current cache contents.
        return getActiveInstruments().toArray(new Instrument[0]);
    }

    @Override
    public String[] getSelectedInstrumentsSymbols() {
        // The symbols follow the same order as getSelectedInstruments, one name per instrument.
        Instrument[] instruments = getSelectedInstruments();
        String[] symbols = new String[instruments.length];
        for (int i = 0; i < instruments.length; i++) {
            symbols[i] = instruments[i].getName();
        }
        return symbols;
    }

    // ChartRequestsHandler / PriceSignalInterface: what the charts ask of their host.
    @Override
    public List<Instrument> getInstruments() {
        return getActiveInstruments();
    }

    @Override
    public void changeInstrument(String instrument, String instrumentText) {
        // The first argument is treated as the previous symbol and the second as the new one.
        onSymbolChanged(instrument, instrumentText);
    }

    @Override
    public void setTradingMode(boolean tradingMode) {
        onEditChartChanged(tradingMode);
    }

    @Override
    public void setGraphExpanded(boolean expanded) {
        // The expanded and collapsed states, a restore and an animation all come down to
        // setChartMode; the order panel flag is not used.
        setChartMode(expanded);
    }

    @Override
    public void onGraphCollapsed() {
    }

    /** The chart's trade button: order entry for the chart's instrument. */
    @Override
    public void onTradeRequested(Fragment chart) {
        // The chart is cast to ChartFragment, and the trade is tagged with the source "Chart".
        openOrderScreen(new OpenTradeFragment.OpenTradeArgsBuilder(getAppContainer().getActiveAccount())
                .setSymbolKey(((ChartFragment) chart).getInstrument().getName()).setSourceKey("Chart")
                .createNewTradeArgs());
    }

    /** The full (expanded) trade ticket for the chart's instrument. */
    @Override
    public void openTradeTicket(Fragment chart) {
        openOrderScreen(new OpenTradeFragment.OpenTradeArgsBuilder(getAppContainer().getActiveAccount())
                .setSymbolKey(((ChartFragment) chart).getInstrument().getName()).setSourceKey("Chart")
                .setExpanded(true).createNewTradeArgs());
    }

    /** Chart trading ended at once: the chart mode goes back to what it was before. */
    @Override
    public void restoreLayout(boolean expanded) {
        setChartMode(expanded);
    }

    @Override
    public void animateLayout(boolean expanded, boolean orderPanelShown) {
        setChartMode(expanded);
    }

    /** The analytics opt-out changed in the settings: the trackers follow it from now on. */
    public void onAnalyticsSettingChanged() {
        // Collection is turned off while the user has opted out and turned back on when they opt
        // in.
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(!AnalyticsConsent.isOptedOut(this));
    }

    @Override
    public void onTradeClosed(String tradeId) {
    }

    @Override
    public void onPriceSignalPosted(DrawingObject drawing, ApiResponse signal) {
        // Only the drawing label is tracked; the response from the server is not used.
        Analytics.getInstance().trackEvent("Price Signal Posted", new HashMap<String, Object>() {{
            put("Drawing", describeDrawingObject(drawing));
        }});
    }

    @Override
    public void onPriceSignalCanceled(DrawingObject drawing, String instrument) {
        Analytics.getInstance().trackEvent("Price Signal Canceled", new HashMap<String, Object>() {{
            put("Drawing", describeDrawingObject(drawing));
            put("Instrument", instrument);
        }});
    }

    // PriceAlertListener: the price alert editor's events. The screens that react to one override it.
    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onPositionSelected(CreateOrModifyPAFrag createOrModifyPAFrag, int position) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onSwitchChanged(boolean checked) {
    }

    /** The candle model of the chart on screen (R.id.graphFragment), or null when none is shown. */
    public CandlesGraphModel getChartDataSource() {
        // Returns null when the graph container holds no ChartFragment or its candle view's model
        // is not a CandlesGraphModel.
        Fragment chart = getSupportFragmentManager().findFragmentById(R.id.graphFragment);
        if (chart instanceof ChartFragment) {
            ChartModel model = ((ChartFragment) chart).getChartComponents().getCandlesGraphView().getModel();
            if (model instanceof CandlesGraphModel) {
                return (CandlesGraphModel) model;
            }
        }
        return null;
    }

    /** Opens the chart editor: the chart grid (tablet layout) goes into edit mode. */
    public void openChartEditor() {
        // When the container holds no ChartGridDragLayerFragment, nothing happens.
        Fragment grid = getSupportFragmentManager().findFragmentById(R.id.chartGridDragFragmentContainer);
        if (grid instanceof ChartGridDragLayerFragment) {
            ((ChartGridDragLayerFragment) grid).enterEditMode();
        }
    }

    public void showUserAgreement() {
        // The screen name serves as both the back-stack tag and the React component to load.
        String screenName = "UserAgreement";
        showReactScreen(null, screenName, screenName);
    }

    public void openPositionCalculator(Activity activity) {
        String screenName = "PositionCalculator";
        showReactScreen(null, screenName, screenName);
    }

    public void openCryptoActivation() {
        String screenName = "CryptoActivationForm";
        showReactScreen(null, screenName, screenName);
    }

    public void sendNewsSources() {
        // Each of the two news sources is added when its preference is on, with a resource boolean
        // as the default when unset; with both off, an empty array is tracked.
        JSONArray array = new JSONArray();
        SharedPreferences prefs = MainApplication.instance.getPreferences();
        Resources res = getResources();
        if (prefs.getBoolean(res.getString(R.string.pref_key_news_dow_jones), res.getBoolean(R.bool.dow_jones_default_value))) {
            array.put("Dow Jones");
        }
        if (prefs.getBoolean(res.getString(R.string.pref_key_news_market_pulse), res.getBoolean(R.bool.solnofen_forex_blog_default_value))) {
            array.put("MarketPulse");
        }
        Analytics.getInstance().trackNewsSources(array);
    }

    public final void showReactScreen(Bundle extras, String tag, String nativeScreen) {
        // A null bundle becomes an empty one, so the React screen always gets launch options.
        if (extras == null) {
            extras = new Bundle();
        }
        ReactFragment reactFragment = new ReactFragment.Builder(nativeScreen)
                .setLaunchOptions(extras)
                .build();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // R.id.popup on a phone and R.id.popup_tablet on a tablet; replace takes the place of any
        // screen already in that container.
        int viewId = R.id.popup;
        if (getResources().getBoolean(R.bool.is_tablet)) {
            viewId = R.id.popup_tablet;
        }
        ft.replace(viewId, reactFragment, tag);
        // The back-stack entry is named after the tag, so findTopFragment, dismissPopup and a pop
        // by that name all work with it.
        ft.addToBackStack(tag);
        ft.commit();
        hideKeyboard();
    }

    public void showNativeScreen(Bundle extras) {
        // The same tag is what resetNativeScreens pops.
        String tag = "NativeScreenComponent";
        showReactScreen(extras, tag, tag);
    }

    public void dismissSsoPrompt() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        String fragmentTag = "SsoMigrationPromptFragment";
        // When the prompt was added under its tag, it is removed without touching the back stack;
        // otherwise the top back-stack entry is popped.
        Fragment ssoPrompt = fragmentManager.findFragmentByTag(fragmentTag);
        if (ssoPrompt != null) {
            fragmentManager.beginTransaction().remove(ssoPrompt).commit();
        } else {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The handler gets the results after the fragments have seen them through super.
        permissionHandler.handleResult(requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1344 starts the logout flow; the result is still passed to the delegate and
        // the card reader below.
        if (requestCode == 1344) {
            MainApplication.instance.startLogoutFlow();
        }
        // Every result goes to the activity delegate and then to the card reading manager,
        // whatever the request code; each decides for itself whether to act on it.
        activityDelegate.handleActivityResult(
                this,
                (activity, authConfig, authCallback) -> startAuthFlow(activity, authConfig, authCallback),
                requestCode,
                resultCode,
                data
        );
        // The card reader's camera and photo screens (showCardScan, showCardGallery) answer here.
        cardReadingManager.handleActivityResult(this, (activity, card, handler) -> {
            unnamed.CardResultSender.send(activity, card, handler);
            return Unit.INSTANCE;
        }, requestCode, resultCode, data);
    }

    @Override
    public void hideProgress() {
        progressHelper.hide();
    }

    public void showMessage(String message) {
        // The toast is shown and then any progress indicator is hidden.
        ThemeHelper.showToast(this, message);
        hideProgress();
    }

    /**
     * Subclasses supply the layout-specific parts below; this class calls them from network
     * changes, chart callbacks, price taps and key handling.
     */
    public abstract void pushFragment(final Fragment fragment, BackPressHandler overlay, int layoutId);

    public abstract void onDrawingSelected(BackPressHandler overlay, int layoutId);

    public abstract void showAccountChartFragment();

    public abstract void openOrderScreen(Bundle orderFragArgs);

    public abstract void removeChartFragment();

    /**
     * Called from updateConnectionState, the chart expand, restore and animate callbacks, and the
     * account flow.
     */
    public abstract void setChartMode(boolean show);

    public abstract int getDarkThemeRes();

    public abstract int getLightThemeRes();

    public abstract NotificationCenter getNotificationCenter();

    public abstract PriceAlertsFragment getPriceAlertsFragment();

    /**
     * May return null: onKeyUp then falls back to the top back-stack fragment.
     */
    public abstract Fragment getCurrentFragment();

    public abstract void showSnackbar(String message, String title);

    /**
     * Receiver for connectivity messages
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The no-network message is shown while the device is not connected and hidden once it
            // is.
            View messageView = findViewById(R.id.no_network_message);
            messageView.setVisibility(NetworkUtils.isConnected(context) ?
                    View.GONE : View.VISIBLE);

            // The sticky broadcast delivered at registration only updates the message; later
            // changes also renew the session with autoState false.
            if (!isInitialStickyBroadcast()) {
                updateSession(false, false);
            }
        }
    }

    /** The older rates adapters' chart application. */
    public ChartApplication getChartApplication() {
        // The cast requires the application object to be a ChartApplication.
        return (ChartApplication) getApplication();
    }

    /** The older screens' push of a fragment into a container of the current page. */
    public void pushNestedFragment(BackPressHandler fragment, int containerId) {
        // The subclass's current fragment becomes the parent of the pushed screen in the given
        // container.
        pushFragment(getCurrentFragment(), fragment, containerId);
    }

    /** The accounts panel's deposit buttons follow the older funding flow's screens. */
    public void refreshDepositButtons() {
        // The panel is found under its simple class name as tag; if it is absent or of another
        // type, nothing happens.
        Fragment panel = getSupportFragmentManager().findFragmentByTag(AccountPanelFragment.class.getSimpleName());
        if (panel instanceof AccountPanelFragment) ((AccountPanelFragment) panel).notifyFragmentUpdated();
    }
}
