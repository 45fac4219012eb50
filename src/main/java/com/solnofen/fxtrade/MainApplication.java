/*
 * Runs the trading app's process-wide state as its Android Application: onCreate builds the
 * components, settings, feature configuration, analytics hooks and startup service, and publishes
 * the object through the static instance. It keeps two TradeFacade clients, the primary for the
 * current platform and the secondary for the paired trade or practice platform, and swapClients
 * exchanges them when the mode flips. The active account and its instrument map live in
 * activeAccountState, which applyActiveAccount replaces and most instrument lookups read.
 * LoginTask fetches the user and accounts, picks a default account, loads its data and routes to
 * the sign-in flow or the main screen. logout, resetSession and resetForLogin drop the clients and
 * account state again, so any caller that dereferences primaryClient must run after createClients.
 */
package com.solnofen.fxtrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adjust.sdk.Adjust;
import com.android.volley.AuthFailureError;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReactContext;
import com.facebook.soloader.SoLoader;
import com.solnofen.data.viewmodel.UserViewModel;
import com.solnofen.fxtrade.account.AccountInfo;
import com.solnofen.fxtrade.account.AccountInfoSchema;
import com.solnofen.fxtrade.account.AccountInstrumentQuery;
import com.solnofen.fxtrade.authentication.AuthenticationViewModel;
import com.solnofen.fxtrade.config.PlatformType;
import com.solnofen.fxtrade.config.UserSettingsManager;
import com.solnofen.fxtrade.core.model.User;
import com.solnofen.fxtrade.feature.networksimulator.NetworkSimulator;
import com.solnofen.fxtrade.funding.FundingManagerBase;
import com.solnofen.fxtrade.funding.SolnofenFundingManager;
import com.solnofen.fxtrade.gcm.TradingPushNotificationsRepository;
import com.solnofen.fxtrade.login.lib.backend.NetworkStateBroadcastReceiver;
import com.solnofen.fxtrade.login.lib.loginui.LoginActivityBase;
import com.solnofen.fxtrade.notice.I18NConfigString;
import com.solnofen.fxtrade.notice.OAUNoticeModel;
import com.solnofen.fxtrade.payment.DepositFragment;
import com.solnofen.fxtrade.proprietary.CalendarItem;
import com.solnofen.fxtrade.proprietary.ProprietaryClient;
import com.solnofen.fxtrade.reactnative.ReduxActionsKt;
import com.solnofen.fxtrade.reactnative.ReduxStore;
import com.solnofen.fxtrade.sdk.Division;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.FxClientError;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.RequestType;
import com.solnofen.fxtrade.sdk.Session;
import com.solnofen.fxtrade.sdk.session.SessionManager;
import com.solnofen.fxtrade.util.KotlinCoroutines;
import com.solnofen.fxtrade.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

import unnamed.AccountPreferences;
import unnamed.ActiveAccountState;
import unnamed.ActiveStateListener;
import unnamed.ActivityParams;
import unnamed.ActivityState;
import unnamed.ActivityStateChecker;
import unnamed.Analytics;
import unnamed.AnalyticsTracker;
import unnamed.AppCallbacks;
import unnamed.AppComponents;
import unnamed.AppContainer;
import unnamed.AppEvent;
import unnamed.AppEventBus;
import unnamed.AppRestarter;
import com.solnofen.fxtrade.lib.ChartApplication;
import com.solnofen.fxtrade.lib.appdao.FxTradeDBOpenHelper;
import com.solnofen.fxtrade.sdk.dao.FxDatabaseHelper;
import unnamed.App;
import unnamed.StateRegistry;
import unnamed.AppConfig;
import unnamed.AppSettings;
import unnamed.AccountSwitcher;
import unnamed.ApplicationInterface;
import unnamed.LoginApp;
import unnamed.BaseApplication;
import unnamed.BlockingResult;
import unnamed.CacheCleaner;
import unnamed.ChartDataSource;
import unnamed.ChartEventListener;
import unnamed.CompactMap;
import unnamed.CrashConfig;
import unnamed.CrashlyticsLogger;
import unnamed.DataSources;
import unnamed.Database;
import unnamed.DatabaseProvider;
import unnamed.DebugFlags;
import unnamed.DebugSetup;
import unnamed.FeatureConfigRepository;
import unnamed.FeedbackHelper;
import unnamed.FragmentStack;
import unnamed.FundingManager;
import unnamed.InstrumentCache;
import unnamed.Logger;
import unnamed.LoginNavigator;
import unnamed.NetworkCleaner;
import unnamed.NetworkHolder;
import unnamed.NetworkStack;
import unnamed.NewsArticle;
import unnamed.NewsItem;
import unnamed.OrderBookCache;
import unnamed.PendingResults;
import unnamed.Platform;
import unnamed.PlatformConfig;
import unnamed.Position;
import unnamed.PrefsHolder;
import unnamed.QuoteInstrument;
import unnamed.QuoteInstrumentSchema;
import unnamed.ReactBridge;
import unnamed.ReactStateCleaner;
import unnamed.RemoteFeatureConfigRepository;
import unnamed.SsoPreferences;
import unnamed.StartupService;
import unnamed.SyntheticMarker;
import unnamed.SystemInfo;
import unnamed.TrackingActivityResolver;
import unnamed.TradeFacade;
import unnamed.TradeList;
import unnamed.UserPreferencesResolver;
import unnamed.UserTracker;

/**
 * Several interfaces are implemented on this one object, so other parts of the app reach the same
 * clients, settings and account state through whichever view they hold. Most fields are public and
 * mutable, and many methods assume onCreate has finished and the clients exist.
 */
public class MainApplication extends BaseApplication implements AppCallbacks, AppContainer, ReactApplication,
        ApplicationInterface, App, ChartApplication {

    /**
     * Assigned during onCreate, after super.onCreate and the network simulator install, so it is
     * null for anything that runs earlier. LoginTask, setSelectedAccount, isOcanDivision and
     * createDepositFragment all read state through it rather than through this.
     */
    public static MainApplication instance;

    public LoginNavigator loginNavigator;
    public CacheCleaner cacheCleaner;
    public SharedPreferences prefs;
    /**
     * The same preferences name is passed literally in onCreate and through this field in getApp
     * and commitSession, so the app settings, the sign-in configuration and the stored platform
     * index all share one file.
     */
    public final String prefsName = "FXTrade_Preferences";
    /**
     * Set to true by startLogoutFlow and resetForLogin. LoginTask reads it after a successful load
     * to decide whether to send the "Login Succeeded" analytics event.
     */
    public boolean loggingOut = false;
    /**
     * True once onActivityReadyForLogin hands over to the React Native screen, and reset by logout
     * and resetForLogin. While it is true, resumeClients leaves the clients' caches alone.
     */
    public boolean inRnFlow = false;

    /**
     * Null until applyActiveAccount runs, and null again after resetSession or resetForLogin. The
     * getters fall back to empty results when it is null, but checkReadOnly, switchAccount,
     * updateActiveAccount and refreshAccountInstruments dereference it directly.
     */
    public ActiveAccountState activeAccountState;
    public UserSettingsManager userSettings;
    /**
     * The primary client talks to the current platform and the secondary to its paired platform.
     * swapClients exchanges the two references, and getActiveClient chooses between them by trade
     * mode.
     */
    public TradeFacade primaryClient;
    public TradeFacade secondaryClient;
    /**
     * Created lazily by getProprietaryPrimary and getProprietarySecondary. resetForLoginState
     * clears only the primary one, which the next getter call rebuilds.
     */
    public ProprietaryClient proprietaryClientPrimary;
    public ProprietaryClient proprietaryClientSecondary;
    public ReactNativeHost rnHost;
    public OrderBookCache notificationManager;
    /**
     * These network stacks are assigned as a side effect of createClients,
     * createProprietaryPrimary and createProprietarySecondary, and collectHttpClients gathers
     * their HTTP clients for cleanup at logout.
     */
    public NetworkStack primaryInterceptors;
    public NetworkStack secondaryInterceptors;
    public NetworkStack backupInterceptors;
    public FundingManagerBase fundingManager;
    /**
     * Copy-on-write lists let a listener add or remove itself while onAccountChanged or
     * onPriceSignal is iterating, because each loop walks a snapshot.
     */
    public final List<ActiveStateListener> activeStateListeners = new CopyOnWriteArrayList<>();
    public final List<ChartEventListener> chartEventListeners = new CopyOnWriteArrayList<>();
    public TradingPushNotificationsRepository pushRepository;

    /**
     * A plain HashMap, so getFragmentCache and removeFragmentCache assert the main thread before
     * they touch it. logout and resetForLogin empty it.
     */
    public final Map<String, FragmentStack> fragmentCache = new HashMap<>();

    public final AppEventBus eventBus = new AppEventBus();
    /**
     * Emptied on logout and on resetForLogin together with the other per-session caches.
     */
    public final Map<Integer, Long> hiddenAccountIds = new CompactMap<>();

    public StartupService startupService;
    public UserTracker userTracker;
    public AdjustManager adjustManager;
    public UserPreferencesResolver settingsProvider;
    public ReactStateCleaner reactStateCleaner;
    public UserViewModel userViewModel;
    public DataSources dataSources;
    public AppSettings appSettings;
    public SessionManager sessionManager;
    public Set<OkHttpClient> httpClients;
    public AnalyticsTracker widgetConfig;
    public AnalyticsTracker widgetConfigBackup;
    public AuthenticationViewModel authViewModel;

    public AppComponents appComponents;
    /**
     * configureRedux, createClients and swapClients cast this to RemoteFeatureConfigRepository, so
     * it must be that type or those calls throw ClassCastException. It also answers feature flags,
     * risk warnings and the notice text.
     */
    public FeatureConfigRepository platformLock;

    @Override
    public void onCreate() {
        // Scheduled on the IO dispatcher before super.onCreate, so the app restarter is registered
        // off the main thread while the rest of startup continues here.
        KotlinCoroutines.runOnIO(this::initAfterCoroutine);
        DebugFlags.setDebug(false);
        super.onCreate();
        NetworkSimulator.install(this);
        instance = this;
        TrackingActivityResolver.init(this);
        DebugSetup.init();
        // SoLoader has to be initialised before any React Native native library is loaded.
        SoLoader.init(this, false);
        // getComponents and the settings on the next lines read appComponents.platforms, so the
        // components must be built before anything below asks for the account identifier or the
        // current platform.
        this.appComponents = new AppComponents(this, this);

        // The app settings are built from the named preferences file and keyed by the signed-in
        // account identifier that the platform list reports.
        this.appSettings = new AppSettings(getSharedPreferences("FXTrade_Preferences", 0), getComponents().platforms.getAccountIdentifier());
        PrefsHolder.INSTANCE.init(prefs);
        CrashConfig.init(this);
        // Points the feature configuration at the current platform and refreshes it, which the
        // debug-logging flag on the next line then reads.
        configureRedux();
        DebugFlags.setLoggingEnabled(this.platformLock.isFeatureEnabled("debugLoggingEnabled"));
        this.notificationManager = new OrderBookCache(getApplicationContext(), this);
        createSettings();
        // Registers the Adjust session and the activity lifecycle callbacks that forward pause and
        // resume to it for every activity.
        initAdjust();
        // The startup service starts last, once settings, configuration, notifications and
        // analytics are in place.
        this.startupService.start();
    }

    /**
     * Takes a Void so that it can serve as the callback passed to runOnIO in onCreate.
     */
    public final void initAfterCoroutine(Void v) {
        AppRestarter.register(this);
    }

    public String getAccountKey() {
        return this.appComponents.getAccountKey();
    }

    public String getAccountSecret() {
        return this.appComponents.getAccountSecret();
    }

    @Override
    public SharedPreferences getPreferences() {
        // The preferences come from the settings provider, so reads such as isDebugLogging and
        // isCloseConfirmationEnabled follow whichever store that provider resolves.
        return this.settingsProvider.resolve();
    }

    @Override
    public String getVersionName() {
        return "5.6.23208";
    }

    public String getAccountIdentifier() {
        return this.appComponents.platforms.getAccountIdentifier();
    }

    public String getPlatformName() {
        return this.settingsProvider.getName();
    }

    @Override
    public SystemInfo getSystemInfo() {
        return this.appComponents.platforms.getSystemInfo();
    }

    @Override
    public boolean isTradeMode() {
        return this.appSettings.isTradeMode();
    }

    public AppSettings getAppSettings() {
        return this.appSettings;
    }

    public boolean isDebugLogging() {
        // Debug logging is reported as on when the key is absent, because the default passed is
        // true.
        return getPreferences().getBoolean(getResources().getString(R.string.key_debug_logging), true);
    }

    public final void createSettings() {
        this.userSettings = new UserSettingsManager(this);
    }

    @Override
    public void setLoggingOut(boolean loggingOut) {
        this.loggingOut = loggingOut;
    }

    /**
     * Clears each client that exists but keeps both references, unlike resetSession, which also
     * sets them to null.
     */
    public void stopClients() {
        if (primaryClient != null) {
            this.primaryClient.clearAll();
        }
        if (secondaryClient != null) {
            this.secondaryClient.clearAll();
        }
    }

    public final void clearFragmentCache() {
        this.fragmentCache.clear();
    }

    /**
     * The device is unsubscribed from push before anything else, so pushRepository must be set.
     * The per-session caches and the Redux store are cleared next. When no primary client exists
     * the method returns before startLogoutFlow, so no login screen is started in that case.
     */
    public void logout() {
        this.pushRepository.unsubscribeDevice();
        inRnFlow = false;
        hiddenAccountIds.clear();
        SyntheticMarker.reset();
        clearFragmentCache();
        ReduxStore.Companion.logout();
        if (primaryClient == null) {
            return;
        }
        startLogoutFlow();
    }

    /**
     * In trade mode the primary client is active; otherwise it is the secondary. For example, in
     * practice mode getActiveClient returns secondaryClient and getInactiveClient returns
     * primaryClient.
     */
    public TradeFacade getActiveClient() {
        return isTradeMode() ? primaryClient : secondaryClient;
    }

    public TradeFacade getInactiveClient() {
        return isTradeMode() ? secondaryClient : primaryClient;
    }

    @Override
    public void launchFirebaseConfig(Activity activity) {
        // The configuration loading screen is started with request code 1, so the calling activity
        // sees its result under that code.
        activity.startActivityForResult(new Intent(activity, FirebaseConfigLoadingActivity.class), 1);
    }

    public void resumeClients() {
        // The authentication state is pushed to React Native before any client is rebuilt.
        this.authViewModel.pushAuthToReactNative();
        if (this.primaryClient == null || this.secondaryClient == null) {
            // If either client is missing, createClients builds both again and replaces the one
            // that still existed.
            createClients();
        }
        TradeFacade primaryClientLocal = this.primaryClient;
        if (primaryClientLocal != null && !inRnFlow) {
            primaryClientLocal.clearAllCaches();
        }
        // The active client (the other platform's in practice mode) is polled too, so the lists
        // that watch through it follow the server.
        TradeFacade activeClient = getActiveClient();
        if (activeClient != null && activeClient != primaryClientLocal && !inRnFlow) {
            activeClient.clearAllCaches();
        }
    }

    /**
     * The sign-in's restore without its screen (the widget's): the clients and the session, then the
     * sign-in task loads the user's accounts and the active account.
     */
    public void restoreSession(Activity activity, boolean reloadUi) {
        resumeClients();
        loadLoginTask(activity, reloadUi);
    }

    /**
     * When the requested mode differs from the current one the clients are swapped first. That
     * moves the current platform, so the last account id is then saved under the new platform's
     * preferences key.
     */
    public void setAccountId(String accountId, boolean tradeMode) {
        if (isTradeMode() != tradeMode) {
            swapClients();
        }
        AccountPreferences.get(getDatabase(), getComponents().platforms.getCurrentPlatform().getPreferencesKey())
                .setLastAccountId(accountId).save(getDatabase());
    }

    /**
     * When no manager has been stored this returns a fresh SolnofenFundingManager on every call
     * without keeping it. initFundingManager is the method that stores one.
     */
    public FundingManagerBase getFundingManager() {
        FundingManagerBase localManager = this.fundingManager;
        return localManager == null ? new SolnofenFundingManager(getAccountIdentifier()) : localManager;
    }

    public void addInstrumentListener(ChartEventListener listener) {
        this.chartEventListeners.add(listener);
    }

    public void removeAccountListener(ActiveStateListener listener) {
        this.activeStateListeners.remove(listener);
    }

    public void addAccountListener(ActiveStateListener listener) {
        this.activeStateListeners.add(listener);
    }

    public void removeInstrumentListener(ChartEventListener listener) {
        this.chartEventListeners.remove(listener);
    }

    /**
     * Does the same work as setAccountId, but compares against PlatformType.TRADE and logs any
     * exception instead of throwing it. accountSwitcher hands out this method as a reference.
     */
    @Override public void setSelectedAccount(String accountId, PlatformType intendedMode) {
        try {
            Logger.debug("Active account set: %s", accountId);
            boolean actualMode = instance.isTradeMode();
            if (actualMode != (intendedMode == PlatformType.TRADE)) {
                swapClients();
            }
            AccountPreferences.get(getDatabase(), getComponents().platforms.getCurrentPlatform().getPreferencesKey())
                    .setLastAccountId(accountId).save(getDatabase());
        } catch (Exception ex) {
            Logger.logException(ex, "Cannot set active account %s", accountId);
        }
    }

    public String getDivisionName() {
        // The active account's division id is parsed as an integer to look up its risk warning, so
        // it needs an active account with a numeric division id. The text for the default locale
        // is returned, or null when no warning is configured.
        I18NConfigString config = this.platformLock.getRiskWarning(Integer.parseInt(getActiveAccount().divisionId()));
        return config == null ? null : config.getValue(Locale.getDefault());
    }

    @Override public TradeFacade getPrimaryClient() {
        return this.primaryClient;
    }

    public TradeFacade getSecondaryClient() {
        return this.secondaryClient;
    }

    /**
     * With an active account, funding is allowed when the account and the funding target agree on
     * live or practice. Without one, the user view model's fund string decides: "LIVE" allows only
     * live targets and "DEMO" only practice ones. Any other value gives false. The fund string
     * must not be null.
     */
    public boolean isFundingAllowed(FundingAccountInfo fundingAccountInfo) {
        FxAccount account = getActiveAccount();
        if (account != null) {
            return getActiveAccount().isTrade() == fundingAccountInfo.isLive();
        } else {
            String fund = this.userViewModel.getActiveAccount().getFund();
            if (fund.equals("LIVE") && fundingAccountInfo.isLive())
                return true;
            if (fund.equals("DEMO") && !fundingAccountInfo.isLive())
                return true;
        }
        return false;
    }

    public void dismissActivityDialogs(FragmentActivity fragmentActivity) {
        if (fragmentActivity != null) {
            ActivityStateChecker.dismissDialogs(fragmentActivity);
        }
        if (this.primaryClient != null) {
            // Listeners of the primary client are notified with null after the activity's dialogs
            // have been dismissed.
            this.primaryClient.notifyListeners(null);
        }
    }

    /**
     * Checks only the exception itself and its direct cause, so an FxClientError wrapped two
     * levels deep is not recognised and the method returns false.
     */
    public final boolean isInvalidAccessToken(Exception ex) {
        FxClientError error;
        if (ex instanceof FxClientError) {
            error = (FxClientError) ex;
        } else if (ex.getCause() instanceof FxClientError) {
            error = (FxClientError) ex.getCause();
        } else {
            return false;
        }
        return error.getCode() == FxClientError.ErrorCode.INVALID_ACCESS_TOKEN;
    }

    public boolean isOcanDivision() {
        // Parses the active account's division id and compares it with the OCAN id. The first
        // check keeps a missing account from being dereferenced.
        return instance.getActiveAccount() != null
                && Integer.parseInt(instance.getActiveAccount().divisionId()) == Division.OCAN.getId();
    }

    /**
     * Returns null without any request when no primary client exists. Otherwise the account list
     * comes from a BlockingResult that fetchAccounts fills.
     */
    @Override public FxAccount getLastAccount() {
        if (primaryClient == null) {
            return null;
        }
        try {
            final BlockingResult<List<FxAccount>> accList = new BlockingResult<>();
            this.primaryClient.fetchAccounts(accList);
            FxAccount result = null;
            for (FxAccount acc : accList.get()) {
                // Keeps the account whose id sorts lowest as a string. For example, between
                // "101-002" and "101-001" the compareTo is positive, so "101-001" wins. An empty
                // list leaves result null, and any exception is logged and gives null.
                if (result == null || result.accountId().compareTo(acc.accountId()) > 0) {
                    result = acc;
                }
            }
            return result;
        } catch (Exception e) {
            Logger.logException(e, "Caught exception retrieving account list");
        }
        return null;
    }

    public Map<String, Instrument> getInstrumentMapCopy() {
        // Without an active account a new empty map is returned, so callers can iterate it without
        // checking for null.
        if (this.activeAccountState == null) {
            return new HashMap<>();
        }
        return this.activeAccountState.getInstruments();
    }

    @Override public void setPlatformAccount(PlatformType type, String accountId) {
        getAppSettings().setPlatformAccount(type, accountId);
    }

    public Instrument findInstrument(String symbol) {
        if (this.activeAccountState != null) {
            return this.activeAccountState.getInstrument(symbol);
        }
        return null;
    }

    public void loadAccountsForeground(final TradeFacade.Callback<List<FxAccount>> accountListener) {
        loadAccountsWithType(accountListener, RequestType.NETWORK, true);
    }

    /**
     * Does nothing and calls no callback when no primary client exists. Otherwise the request type
     * is passed through, and the wrapped callback below filters errors before the caller's
     * listener sees them.
     */
    public final void loadAccountsWithType(final TradeFacade.Callback<List<FxAccount>> accountListener,
            final RequestType type, final boolean checkSession) {
        TradeFacade client = this.primaryClient;
        if (client == null) {
            return;
        }
        client.fetchAccountsByType(type, new TradeFacade.Callback<List<FxAccount>>() {
            // Transient failures are not passed on to the listener
            public final boolean isReportable(Exception ex) {
                if (ex instanceof FxClientError) {
                    FxClientError error = (FxClientError) ex;
                    if (error.getCode() == FxClientError.ErrorCode.UNKNOWN
                            || error.getCode() == FxClientError.ErrorCode.NO_NETWORK_CONNECTION
                            || error.getCode() == FxClientError.ErrorCode.TOO_MANY_REQUESTS) {
                        return false;
                    }
                }
                return true;
            }

            @Override public void onSuccess(List<FxAccount> accounts) {
                accountListener.onSuccess(accounts);
            }

            @Override public void onError(Exception ex) {
                // Every failure is logged with the request type before it is filtered.
                CrashlyticsLogger.INSTANCE.getInstance().logError(ex, String.format("Cannot get account list with type %s", type));
                // With checkSession set, an invalid-token error reaches the listener only when no
                // SSO session is stored; with a stored session it is swallowed, because the else
                // branch is skipped. All other errors go through isReportable.
                if (checkSession && ex instanceof FxClientError
                        && ((FxClientError) ex).getCode() == FxClientError.ErrorCode.INVALID_ACCESS_TOKEN) {
                    if (SsoPreferences.getSession(MainApplication.instance) == null) {
                        accountListener.onError(ex);
                    }
                } else if (isReportable(ex)) {
                    accountListener.onError(ex);
                }
            }
        });
    }

    /**
     * For the OJ and OJ_CORP divisions a token is fetched first and the browser opens only after
     * it arrives; if the fetch fails the failure is only logged and no page opens. Every other
     * division opens at once without a token.
     */
    public void openWebFunding(final String place, final Boolean isLive, final String accountId) {
        Division activeDivision = userViewModel.getUser() != null ? userViewModel.getUser().getDivision() : null;

        if (activeDivision != null && (activeDivision == Division.OJ || activeDivision == Division.OJ_CORP)) {
            getPrimaryClient().fetchAccountIds(new TradeFacade.Callback<String>() {
                @Override public void onSuccess(String token) {
                    launchWebFunding(token, place, activeDivision, isLive, accountId);
                }

                @Override public void onError(Exception ex) {
                    Logger.logException(ex, "Failed to exchange JWT for SSO Token");
                }
            });
        } else {
            launchWebFunding(null, place, activeDivision, isLive, accountId);
        }
    }

    /**
     * Resolves the division when the caller has none by asking the primary client through a
     * BlockingResult. A failed lookup falls back to NONE, which leads to the hub URL branch.
     */
    public final String buildWebFundingUrl(String place, Division activeDivision, Boolean isLive, String accountId) {
        Division division = activeDivision;
        if (division == null || division == Division.NONE) {
            BlockingResult<Division> blockingResult = new BlockingResult<>();
            this.primaryClient.fetchDivision(blockingResult);
            try {
                division = blockingResult.get();
            } catch (Exception e) {
                division = Division.NONE;
            }
        }
        Platform env = getComponents().platforms.getCurrentPlatform();
        if (division == Division.OJ || division == Division.OJ_CORP) {
            // A null isLive falls back to the app's current trade mode.
            boolean tradeMode = isLive != null ? isLive : this.appSettings.isTradeMode();
            if (tradeMode) {
                return "https://www.fxbroker-jp.example/trade/web/fxTradeLogin.do";
            }
            return "https://www.fxbroker-jp.example/trade/practice/login.do";
        } else if (division == Division.OGM && !this.platformLock.isFeatureEnabled("enableHubComponentsInOGM")) {
            boolean tradeMode = isLive != null ? isLive : this.appSettings.isTradeMode();
            if (tradeMode) {
                return "https://portal.fxbroker.example/FundTransfer/FundAccount";
            }
            return "https://desk.fxbroker.example/FundTransfer/FundAccount";
        } else {
            // Builds hubUrl/place/accountId. For example, hub URL H, place deposit and account
            // 001-1 give H/deposit/001-1. A null accountId is taken from the active account, which
            // must then exist.
            StringBuilder url = new StringBuilder().append(env.getHubUrl()).append("/")
                    .append(place).append("/");
            if (accountId == null) {
                accountId = getActiveAccount().accountId();
            }
            return url.append(accountId).toString();
        }
    }

    public final void launchWebFunding(String token, String place, Division activeDivision, Boolean isLive, String accountId) {
        String website = buildWebFundingUrl(place, activeDivision, isLive, accountId);
        Logger.debug("goToWebFundingWithToken URL: %s", website);
        Intent launchBrowser = new Intent("android.intent.action.VIEW", Uri.parse(website));

        // When a token is present it is sent as a Cookie header carrying two cookie names with the
        // same value, passed in the headers extra that the browser reads.
        if (token != null) {
            Bundle headers = new Bundle();
            String userHeader = "Cookie";
            String loginMechanism = "TRADE_SSO_TOKEN=\"" + token + "\";";
            headers.putString(userHeader, loginMechanism + " SSO_TOKEN=\"" + token + "\";");
            launchBrowser.putExtra("com.android.browser.headers", headers);
        }

        // Activities started from an Application context need FLAG_ACTIVITY_NEW_TASK, or Android
        // refuses the start.
        launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launchBrowser);
    }

    public static void restartToMain(Activity activity) {
        Intent home = new Intent(activity, PlatformConfig.getInstance().getLoginActivityClass());
        // Clearing the task removes every activity above the login screen, and the caller is
        // finished as well.
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(home);
        activity.finish();
    }

    public void toggleLock() {
        Logger.info("Toggled platform lock");
        this.appComponents.platforms.togglePlatformLock();
    }

    public void fetchDefaultInstruments(TradeFacade.Callback<List<Instrument>> instrumentsCallback) {
        // Requires an active account, since its id is read without a null check.
        fetchDefaultInstrumentsOn(getActiveAccount().accountId(), instrumentsCallback);
    }

    public void fetchDefaultInstrumentsOn(final String accountId, final TradeFacade.Callback<List<Instrument>> instrumentsCallback) {
        this.primaryClient.fetchInstruments(accountId, new TradeFacade.Callback<List<Instrument>>() {
            @Override public void onSuccess(List<Instrument> instruments) {
                String platformName = ChartDataSource.getPlatformName(isTradeMode());
                for (Instrument instrument : instruments) {
                    // Each fetched instrument is saved as a quote row for this account with
                    // position Integer.MAX_VALUE before the caller hears of success. The callback
                    // is optional on both paths.
                    new QuoteInstrument(platformName, accountId, instrument.getName(), Integer.MAX_VALUE).save(getDatabase());
                    Logger.debug("added instrument: %s", instrument.getName());
                }
                if (instrumentsCallback != null) {
                    instrumentsCallback.onSuccess(instruments);
                }
            }

            @Override
            public void onError(Exception ex) {
                Logger.logException(ex, "Couldn't retrieve default instruments");
                if (instrumentsCallback != null) {
                    instrumentsCallback.onError(ex);
                }
            }
        });
    }

    public final void registerEvents() {
        // Posts a fresh event object on the shared bus each time LoginTask finishes loading.
        AppEvent event = new AppEvent();
        AppEventBus eventManager = getEventBus();
        eventManager.post(event);
    }

    public final void saveAccountInfo(FxAccount account) {
        // The saved record is tagged with the current trade-mode platform name, the V20 version
        // and the signed-in identifier.
        AccountInfo
                .create(ChartDataSource.getPlatformName(isTradeMode()),
                        AccountInfo.PlatformVersion.V20, getAccountIdentifier(),
                        account.accountId(), account.accountName())
                .save(getDatabase());
    }

    /**
     * Fills the quote panel's instruments through three paths. Saved quotes for this account id
     * replace the cached instruments. Otherwise saved quotes found by the account's name are
     * copied to the new account id. If there are none, the server's defaults are fetched. Any
     * exception is logged rather than thrown.
     */
    public final void refreshAccountInstruments(FxAccount account) {
        List<Instrument> instruments = new ArrayList<>();
        try {
            String platformName = ChartDataSource.getPlatformName(isTradeMode());
            QuoteInstrument[] quoteActive =
                    QuoteInstrumentSchema.Companion.findAll(getDatabase(), platformName, account.accountId());
            if (quoteActive.length > 0) {
                // Reads activeAccountState, so applyActiveAccount has to run before this method,
                // as onAccountChanged and loadAccountData do.
                InstrumentCache.replaceWithQuotes(this.activeAccountState.getInstruments(), quoteActive);
            } else {
                String newAccountId = account.accountId();
                Map<AccountInfo, List<QuoteInstrument>> result =
                        AccountInstrumentQuery.queryAccountInstruments(
                                getDatabase(), platformName, getAccountIdentifier(), account.accountName());
                if (!result.isEmpty()) {
                    List<QuoteInstrument> quoteList = new ArrayList<>();
                    // A LEGACY entry wins and stops the loop. Without one, the list of whichever
                    // entry the loop visits last is used.
                    for (Map.Entry<AccountInfo, List<QuoteInstrument>> entry : result.entrySet()) {
                        if (entry.getKey().getPlatformVersion() == AccountInfo.PlatformVersion.LEGACY) {
                            quoteList = entry.getValue();
                            break;
                        } else {
                            quoteList = entry.getValue();
                        }
                    }
                    for (QuoteInstrument quote : quoteList) {
                        QuoteInstrument newQuote = new QuoteInstrument(platformName, newAccountId, quote.getSymbol(), quote.getPosition());
                        newQuote.save(getDatabase());
                        // A copied symbol that the active instrument map does not know is logged
                        // and left out of the cache, though its quote row has already been saved.
                        Instrument instrument = findInstrument(newQuote.getSymbol());
                        if (instrument == null) {
                            Logger.error("Unknown symbol %s", newQuote.getSymbol());
                        } else {
                            instruments.add(instrument);
                        }
                    }
                    InstrumentCache.setInstruments(instruments);
                } else {
                    fetchDefaultInstrumentsOn(newAccountId, new TradeFacade.Callback<List<Instrument>>() {
                        @Override public void onSuccess(List<Instrument> result) {
                            InstrumentCache.setInstruments(result);
                            Logger.verbose("Loaded %s default instruments", result.size());
                        }

                        @Override public void onError(Exception ex) {
                            Logger.logException(ex, "Couldn't retrieve default instruments");
                        }
                    });
                }
            }
        } catch (Exception e) {
            Logger.logException(e, "Caught exception refreshing QuotePanel instruments");
        }
    }

    public final void loadInstruments(final FxAccount account) {
        // On success, the fetched map and the account go to onAccountChanged; a failure is only
        // logged and the active account stays as it was.
        getPrimaryClient().fetchInstrumentMap(account.accountId(), new TradeFacade.Callback<Map<String, Instrument>>() {
            @Override public void onSuccess(Map<String, Instrument> instrumentMap) {
                onAccountChanged(instrumentMap, account);
            }

            @Override public void onError(Exception ex) {
                Logger.logException(ex, "Error retrieving instruments");
            }
        });
    }

    /**
     * The order matters: the new state is applied first, so refreshAccountInstruments and
     * findInstrument see the new map. Listeners hear of the change after that, and the last
     * account id is persisted at the end.
     */
    public final void onAccountChanged(Map<String, Instrument> instruments, FxAccount account) {
        Logger.debug("Account changed %s", account.toString());
        applyActiveAccount(account, instruments);
        refreshAccountInstruments(account);

        for (ActiveStateListener listener : this.activeStateListeners) {
            listener.onAccountChanged(account);
        }

        AccountPreferences.get(getDatabase(), getComponents().platforms.getCurrentPlatform().getPreferencesKey())
                .setLastAccountId(account.accountId()).save(getDatabase());
    }

    @Override public FxAccount getActiveAccount() {
        if (this.activeAccountState == null) {
            return null;
        }
        return this.activeAccountState.getAccount();
    }

    public Map<String, Instrument> getInstrumentMap() {
        if (this.activeAccountState == null) {
            return new HashMap<>();
        }
        return this.activeAccountState.getInstruments();
    }

    public Instrument[] getInstruments() {
        // A missing active account is reported to the crash log and yields an empty array instead
        // of null.
        if (this.activeAccountState == null) {
            CrashlyticsLogger.INSTANCE.getInstance().logMessage("Active Account is null while fetching Instruments");
            return new Instrument[0];
        }
        return this.activeAccountState.getInstrumentArray();
    }

    public FragmentStack getFragmentCache(String key) {
        // The cache map is not synchronised, so all access is held to the main thread.
        ThreadUtil.assertMainThread("Must perform Fragment management in the main thread");
        FragmentStack stack = this.fragmentCache.get(key);
        // A stack is created and stored on the first request for a key, so the same key returns
        // the same stack later.
        if (stack == null) {
            stack = new FragmentStack();
            this.fragmentCache.put(key, stack);
        }
        return stack;
    }

    public void removeFragmentCache(String key) {
        ThreadUtil.assertMainThread("Must perform Fragment management in the main thread");
        this.fragmentCache.remove(key);
    }

    public AppEventBus getEventBus() {
        return this.eventBus;
    }

    public SessionManager getSessionManager() {
        return this.sessionManager;
    }

    public UserSettingsManager getUserSettings() {
        return this.userSettings;
    }

    public boolean checkReadOnly(Context context) {
        // Requires an active account. A read-only account gets an alert with an OK button, and the
        // flag is returned either way.
        boolean readOnly = this.activeAccountState.getAccount().isReadOnly();
        if (readOnly) {
            new AlertDialog.Builder(context)
                    .setPositiveButton(com.solnofen.fxtrade.core.model.R.string.ok, null)
                    .setMessage(com.solnofen.fxtrade.core.model.R.string.read_only_account)
                    .show();
        }
        return readOnly;
    }

    public int compareInstruments(String instId1, String instId2) {
        Instrument instrument1 = findInstrument(instId1);
        Instrument instrument2 = findInstrument(instId2);
        // Unknown ids compare by the id itself and known ones by display name. For example, an
        // unknown "XAU_USD" is compared as that raw string against the other instrument's display
        // name.
        return (instrument1 != null ? instrument1.getDisplayName() : instId1)
                .compareTo(instrument2 != null ? instrument2.getDisplayName() : instId2);
    }

    @Deprecated
    public boolean isLegacyLoggedIn() {
        return this.userViewModel.getUser() != null;
    }

    @Override
    public void resetForLoginState() {
        // Only the primary proprietary client is dropped; the next getProprietaryPrimary or
        // getProprietarySecondary call builds it again.
        this.proprietaryClientPrimary = null;
    }

    /**
     * Despite its name, this only points the remote feature configuration at the current platform
     * and refreshes it.
     */
    public void configureRedux() {
        RemoteFeatureConfigRepository repo = (RemoteFeatureConfigRepository) this.platformLock;
        repo.setEnvironment(appComponents.platforms.getCurrentPlatform());
        repo.refresh();
    }

    public void switchAccount(FxAccount account) {
        // The first two characters of the account ids decide whether the account belongs to the
        // other platform. For example, "101-..." against "001-..." compares "10" with "00", so the
        // clients are swapped. Ids shorter than two characters throw.
        if (!this.activeAccountState.getAccount().accountId().substring(0, 2).equals(account.accountId().substring(0, 2))) {
            swapClients();
        }
        // The same account only has its account object replaced, keeping the loaded instruments.
        // Any other account reloads its instruments and feedback details and makes sure a funding
        // manager exists.
        if (account.accountId().equals(this.activeAccountState.getAccount().accountId())) {
            updateActiveAccount(account);
        } else {
            loadInstruments(account);
            FeedbackHelper.update(getApplicationContext());
            initFundingManager();
        }
    }

    public final void updateActiveAccount(FxAccount account) {
        // The existing instrument map is carried over unchanged into the new state.
        this.activeAccountState = this.activeAccountState.withAccount(account, this.activeAccountState.getInstruments());
    }

    public void startLogoutFlow() {
        // The flag is set and the session reset before the token refresh is cancelled, and the
        // login screen starts last on a cleared task.
        CrashlyticsLogger.INSTANCE.getInstance().logMessage("Logout Sequence started");
        this.loggingOut = true;
        resetSession();
        resetForLoginState();
        this.authViewModel.cancelTokenUpdate();
        Intent restart = new Intent(getApplicationContext(), PlatformConfig.getInstance().getLoginActivityClass());
        restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(restart);
    }

    public final void resetSession() {
        resetForLoginState();
        if (this.primaryClient != null) {
            this.primaryClient.clearAll();
        }
        if (this.primaryClient != null) {
            this.secondaryClient.clearAll();
        }
        // Both clients and the account-bound state are dropped, so later calls rebuild them
        // through createClients and the login flow.
        this.primaryClient = null;
        this.secondaryClient = null;
        this.activeAccountState = null;
        this.fundingManager = null;
        // The widget ids are read here so that the widgets can be told to redraw once the session
        // data below has been cleared.
        int[] widgetIds = AppWidgetManager.getInstance(getApplicationContext())
                .getAppWidgetIds(new ComponentName(getApplicationContext(), WidgetProvider.class));
        Analytics.getInstance().reset();
        this.cacheCleaner.clear();
        this.userViewModel.logout();
        // The network cleaner receives every HTTP client the app built, including the ones inside
        // the interceptor stacks.
        NetworkCleaner.clearClients(this, collectHttpClients());
        if (widgetIds.length != 0) {
            try {
                Intent i = new Intent(getApplicationContext(), WidgetProvider.class);
                i.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                i.putExtra("appWidgetIds", widgetIds);
                // A failed send is only logged; the reset itself is already complete at this
                // point.
                PendingIntent.getBroadcast(getApplicationContext(), 0, i, 268435456).send();
            } catch (Exception e) {
                Logger.error("[Intent send error] widget update");
            }
        }
    }

    /**
     * The user's trading confirmations setting (on unless turned off), which closing asks about.
     */
    public boolean isCloseConfirmationEnabled() {
        return getPreferences().getBoolean(getString(R.string.pref_key_trading_confirmations), true);
    }

    /**
     * True while at least one of the app's rate widgets is on the home screen.
     */
    public boolean isWidgetEnabled() {
        return AppWidgetManager.getInstance(getApplicationContext())
                .getAppWidgetIds(new ComponentName(getApplicationContext(), WidgetProvider.class)).length != 0;
    }

    /**
     * Both proprietary clients are created if either is missing, so the pair is always built
     * together before the primary one is returned.
     */
    public ProprietaryClient getProprietaryPrimary() {
        if (this.proprietaryClientPrimary == null) {
            createProprietaryPrimary();
        }
        if (this.proprietaryClientSecondary == null) {
            createProprietarySecondary();
        }
        return this.proprietaryClientPrimary;
    }

    public ProprietaryClient getProprietarySecondary() {
        // Mirrors getProprietaryPrimary and returns the alternate platform's client.
        if (this.proprietaryClientPrimary == null) {
            createProprietaryPrimary();
        }
        if (this.proprietaryClientSecondary == null) {
            createProprietarySecondary();
        }
        return this.proprietaryClientSecondary;
    }

    public final void createProprietaryPrimary() {
        Platform env = this.appComponents.platforms.getCurrentPlatform();
        // The primary proprietary client uses the current platform's service URLs and the
        // trust_all_certs resource flag, and the new network stack it gets is stored in
        // secondaryInterceptors.
        this.proprietaryClientPrimary = new ProprietaryClient(this, env.getProprietaryUrl(), env.getAuthUrl(), env.getNewsUrl(),
                env.getCalendarUrl(), env.getStreamUrl(), env.getSignalsUrl(), getVersionName(),
                getResources().getBoolean(R.bool.trust_all_certs), secondaryInterceptors = new NetworkStack());
    }

    public final void createProprietarySecondary() {
        Platform env = this.appComponents.platforms.getAlternatePlatform();
        // Uses the alternate platform's URLs, and its new network stack is stored in
        // backupInterceptors.
        this.proprietaryClientSecondary = new ProprietaryClient(this, env.getProprietaryUrl(), env.getAuthUrl(), env.getNewsUrl(),
                env.getCalendarUrl(), env.getStreamUrl(), env.getSignalsUrl(), getVersionName(),
                getResources().getBoolean(R.bool.trust_all_certs), backupInterceptors = new NetworkStack());
    }

    public final TradeFacade createClients() {
        // The builder receives 1 for trade mode and 0 for practice, and its new network stack is
        // stored in primaryInterceptors.
        NetworkHolder.Builder builder = new NetworkHolder.Builder(this, sessionManager,
                this.appSettings.isTradeMode() ? 1 : 0, getVersionName(),
                getResources().getBoolean(R.bool.trust_all_certs), primaryInterceptors = new NetworkStack());

        Platform primaryEnv = getComponents().platforms.getCurrentPlatform();
        ((RemoteFeatureConfigRepository) this.platformLock).setEnvironment(primaryEnv);
        // The user settings refresh task runs synchronously on the calling thread before the
        // clients are built.
        getUserSettings().getRefreshTask().run();
        int i = getComponents().platforms.getCurrentIndex();
        // The paired platform is the neighbouring list entry: one below when the current platform
        // is live, one above otherwise. For example, a live platform at index 3 pairs with index
        // 2. A neighbour outside the list throws.
        int otherIndex = primaryEnv.isLive() ? i - 1 : i + 1;
        Platform secondaryEnvironment = PlatformConfig.getInstance().getPlatforms().get(otherIndex);

        builder.setV20Url(primaryEnv.getApiUrl())
                .setV20Token(primaryEnv.getStreamUrl())
                .setOpenUrl(primaryEnv.getAuthUrl())
                .setLimboAuthToken(primaryEnv.getClientName())
                .setCandlesNetworkName("V20NetworkManager");
        this.primaryClient = new TradeFacade(builder.build());
        // The builder is reused with the secondary platform's URLs, while the client name stays
        // the primary platform's.
        builder.setV20Url(secondaryEnvironment.getApiUrl())
                .setV20Token(secondaryEnvironment.getStreamUrl())
                .setOpenUrl(secondaryEnvironment.getAuthUrl())
                .setLimboAuthToken(primaryEnv.getClientName());
        this.secondaryClient = new TradeFacade(builder.build());
        // When the secondary client's account list arrives, stale per-account preference keys are
        // removed and account records are saved through the secondary client. Errors here are
        // dropped without a log.
        this.secondaryClient.fetchAccounts(new TradeFacade.Callback<List<FxAccount>>() {
            @Override public void onSuccess(List<FxAccount> accounts) {
                MainApplication.this.clearAccountPrefs(accounts);
                MainApplication.this.refreshAccountsWithClient(accounts, MainApplication.this.secondaryClient);
            }

            @Override
            public void onError(Exception e) {
            }
        });
        primaryClient.notifyListeners(null);
        return this.primaryClient;
    }

    public final void clearAccountPrefs(List<FxAccount> accounts) {
        // Removes default-preference entries whose key is an account id; apply writes the changes
        // asynchronously.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = prefs.edit();
        for (FxAccount fxAccount : accounts) {
            if (prefs.contains(fxAccount.accountId())) {
                edit.remove(fxAccount.accountId());
            }
        }
        edit.apply();
    }

    public final void refreshAccounts(List<FxAccount> fxAccounts) {
        refreshAccountsWithClient(fxAccounts, this.primaryClient);
    }

    /**
     * With no saved account records for this user and platform, every account's details are
     * fetched and saved.
     */
    public final void refreshAccountsWithClient(List<FxAccount> fxAccounts, TradeFacade client) {
        String platformName = ChartDataSource.getPlatformName(isTradeMode());
        AccountInfo[] infoList = AccountInfoSchema.Companion.findAccountsByUser(getDatabase(), platformName, getAccountIdentifier());
        List<FxAccount> accountsToParse = new ArrayList<>();
        if (infoList.length == 0) {
            for (FxAccount account : fxAccounts) {
                client.fetchAccount(account.accountId(), new TradeFacade.Callback<FxAccount>() {
                    @Override public void onSuccess(FxAccount result) {
                        saveAccountInfo(result);
                    }

                    @Override public void onError(Exception ex) {
                        Logger.logException(ex, "Failed to retrieve account details");
                    }
                });
            }
            return;
        }
        // Otherwise only accounts without a saved record of this platform name are fetched. For
        // example, with accounts A and B and a saved record only for A, only B is requested.
        accountsToParse.addAll(fxAccounts);
        for (FxAccount account : fxAccounts) {
            AccountInfo[] newaifs = infoList;
            int i = 0;
            int length = newaifs.length;
            while (true) {
                if (i >= length) {
                    break;
                }
                AccountInfo info = newaifs[i];
                if (info.getAccountId().equals(account.accountId())
                        && info.getPlatformCode().equals(platformName)) {
                    accountsToParse.remove(account);
                    break;
                }
                i++;
            }
        }
        if (!accountsToParse.isEmpty()) {
            for (FxAccount account : accountsToParse) {
                client.fetchAccount(account.accountId(), new TradeFacade.Callback<FxAccount>() {
                    @Override public void onSuccess(FxAccount result) {
                        saveAccountInfo(result);
                    }

                    @Override public void onError(Exception ex) {
                        Logger.logException(ex, "Failed to retrieve account details");
                    }
                });
            }
        }
    }

    public void initFundingManager() {
        // Creating the manager only when none exists keeps its currency caches across repeated
        // account switches.
        if (this.fundingManager == null) {
            this.fundingManager = new SolnofenFundingManager(getAccountIdentifier());
        }
    }

    @Override public void initializeAppEnvironment() {
        createClients();
        this.authViewModel.pushAuthToReactNative();
    }

    @Override public void loadLoginTask(Activity context, boolean isResuming) {
        // The settings are reloaded before the task starts, so LoginTask sees the current mode and
        // platform.
        this.appSettings.reload();
        new LoginTask(context, isResuming).execute(new Void[0]);
    }

    public final void onLoadingFailed(Exception ex, Activity activity, boolean reloadUi) {
        Logger.logException(ex, "onLoadingError: ");
        // Closes the loading screen that LoginTask opened with request code 1000.
        activity.finishActivity(1000);
        // When the UI is to be reloaded the whole logout flow runs; otherwise only the proprietary
        // client is dropped.
        if (reloadUi) {
            this.authViewModel.cancelTokenUpdate();
            startLogoutFlow();
        } else {
            resetForLoginState();
        }
    }

    public final void loadAccountData(String accountId, final Activity activity, final boolean reloadUi) {
        final BlockingResult<Map<String, Instrument>> instrumentsResult = new BlockingResult<>();
        final BlockingResult<FxAccount> accountResult = new BlockingResult<>();
        // Both requests start together, and PendingResults waits for both before it applies the
        // account, or reports the first failure.
        getPrimaryClient().fetchInstrumentMap(accountId, instrumentsResult);
        getPrimaryClient().fetchAccount(accountId, accountResult);
        new PendingResults(false, true, instrumentsResult, accountResult) {
            @Override
            public void onAllSucceeded() {
                FxAccount account = accountResult.get();
                Map<String, Instrument> instruments = instrumentsResult.get();
                applyActiveAccount(account, instruments);
                refreshAccountInstruments(account);
            }

            @Override
            public void onFailed(BlockingResult result, Exception ex) {
                if (result == instrumentsResult) {
                    Logger.logException(ex, "getInstruments:");
                } else {
                    Logger.logException(ex, "getAccountDetails:");
                }
                // A failure is always logged, but the loading screen is closed and the session
                // handled only when an activity was given.
                if (activity != null) {
                    onLoadingFailed(ex, activity, reloadUi);
                }
            }
        }.start();
    }

    public void loadActiveInstruments(final TradeFacade.Callback<Map<String, Instrument>> callback) {
        final ConcurrentHashMap<String, Instrument> instruments = new ConcurrentHashMap<>();
        // Counts the two outstanding requests, positions and orders. Whichever finishes second
        // invokes the callback exactly once. An error still reports onSuccess, with whatever the
        // map holds at that point. A symbol absent from the active instrument map is left out.
        final AtomicInteger latch = new AtomicInteger(2);
        // The map starts with the cached and selected instruments, so they are reported even when
        // both requests fail.
        for (Instrument instrument : InstrumentCache.getInstruments()) {
            instruments.put(instrument.getName(), instrument);
        }
        for (Instrument instrument : InstrumentCache.getSelected()) {
            instruments.put(instrument.getName(), instrument);
        }
        // Without an active account the method returns without calling the callback at all.
        if (getActiveAccount() == null) {
            Logger.tag("__CRASHLYTICS__")
                    .error("MainApplication#getActiveInstruments: getActiveAccount() is null");
            return;
        }
        this.primaryClient.fetchPositions(getActiveAccount().accountId(), new TradeFacade.Callback<Map<String, Position>>() {
            @Override public void onSuccess(Map<String, Position> result) {
                for (String symbol : result.keySet()) {
                    Instrument instrument = findInstrument(symbol);
                    if (instrument != null) {
                        instruments.put(symbol, instrument);
                    }
                }
                if (latch.decrementAndGet() == 0) {
                    callback.onSuccess(instruments);
                }
            }

            @Override public void onError(Exception ex) {
                Logger.logException(ex, "getPositions error:");
                if (latch.decrementAndGet() == 0) {
                    callback.onSuccess(instruments);
                }
            }
        });
        this.primaryClient.fetchOrdersForAccount(getActiveAccount().accountId(), new TradeFacade.Callback<TradeList<Order>>() {
            @Override public void onSuccess(TradeList<Order> result) {
                for (int i = 0; i < result.size(); i++) {
                    String instrumentID = result.get(i).getInstrument();
                    Instrument instrument = findInstrument(instrumentID);
                    if (instrument != null) {
                        instruments.put(instrumentID, instrument);
                    }
                }
                if (latch.decrementAndGet() == 0) {
                    callback.onSuccess(instruments);
                }
            }

            @Override public void onError(Exception ex) {
                Logger.error("getOpenOrders error:");
                if (latch.decrementAndGet() == 0) {
                    callback.onSuccess(instruments);
                }
            }
        });
    }

    public DepositFragment createDepositFragment(FundingAccountInfo accountInfo) {
        boolean allowed = instance.isFundingAllowed(accountInfo);
        // Requires a stored funding manager; the fundable amount depends on the account currency
        // and on whether funding is allowed for this target.
        return DepositFragment.newInstance(accountInfo, this.fundingManager.getFundableAmount(accountInfo.getAccountCurrency(), allowed));
    }

    public FundingManager getFundingPolicy() {
        return this.fundingManager;
    }

    public void fetchOrderStatus(TradeFacade.Callback<NewsArticle> callback, long latid) {
        // Requests a single item from the proprietary service by id, sending the current session
        // token.
        getProprietaryPrimary().getNewsArticle(callback, latid, this.sessionManager.getSessionToken());
    }

    public boolean isFundingAccountSelectable(FundingAccountInfo accountInfo) {
        boolean allowed = isFundingAllowed(accountInfo);
        return getFundingPolicy().hasCurrency(allowed, accountInfo.getAccountCurrency());
    }

    public void fetchPaymentMethods(TradeFacade.Callback<List<NewsArticle>> callback, String paymentMethod) {
        // Passes the given string to the proprietary client's news request together with the
        // session token.
        getProprietaryPrimary().getNews(callback, paymentMethod, this.sessionManager.getSessionToken());
    }

    public FxAccount pickDefaultAccount(List<FxAccount> accounts) {
        // The last account id stored for the current platform selects the default account.
        FxAccount defaultAccount = findAccountById(accounts,
                AccountPreferences.get(getDatabase(), getComponents().platforms.getCurrentPlatform().getPreferencesKey()).getLastAccountId());
        return defaultAccount;
    }

    /**
     * An empty id or no match falls back to the first account. For example, with stored id "B" and
     * accounts [A, B] the result is B; with stored id "C" it is A. An empty list gives null.
     */
    public final FxAccount findAccountById(List<FxAccount> accounts, String lastLoggedIn) {
        FxAccount result = null;
        if (!TextUtils.isEmpty(lastLoggedIn)) {
            for (FxAccount acc : accounts) {
                if (lastLoggedIn.equals(acc.accountId())) {
                    result = acc;
                    break;
                }
            }
        }
        return (result == null && accounts.size() > 0) ? accounts.get(0) : result;
    }

    public final void applyActiveAccount(FxAccount account, Map<String, Instrument> instruments) {
        Logger.debug("Do set active account %s", account);

        // The whole state is replaced, so the previous account's instrument map is discarded.
        this.activeAccountState = new ActiveAccountState(account, instruments);

        Logger.info("Active trading account %s", this.userViewModel.getActiveAccount());
    }

    @Override public void onActivityReadyForLogin(Activity activity) {
        inRnFlow = true;
        String account = ActivityParams.getAccountKey(activity);
        // The account id is the text between the first and the last underscore of the key. For
        // example, "user_101-001_live" gives "101-001". The key needs at least two underscores, or
        // the substring call throws.
        String accountID = account.substring(account.indexOf("_") + 1, account.lastIndexOf("_"));
        ReduxActionsKt.userSetPreferences(ReduxStore.Companion, accountID);
        activity.startActivity(new Intent(activity, UniversalPlatformActivity.class));
        // The current activity is finished only for users who have signed in before; otherwise it
        // stays below the new screen.
        if (PrefsHolder.INSTANCE.getPreferences().getBoolean("LOGGED_BEFORE", false)) {
            activity.finish();
        }
    }

    /**
     * Clears the same per-session state as logout, plus the clients and the active account,
     * without unsubscribing push. The app returns to the login screen only after React Native has
     * been reloaded.
     */
    public void resetForLogin(Activity activity) {
        inRnFlow = false;
        hiddenAccountIds.clear();
        SyntheticMarker.reset();
        clearFragmentCache();
        ReduxStore.Companion.logout();
        this.loggingOut = true;
        if (this.primaryClient != null) {
            this.primaryClient.clearAll();
        }
        if (this.secondaryClient != null) {
            this.secondaryClient.clearAll();
        }
        this.primaryClient = null;
        this.secondaryClient = null;
        this.activeAccountState = null;
        reloadReactNative(() -> restartToMain(activity));
    }

    public void swapClients() {
        if (this.primaryClient != null) {

            this.primaryClient.clearAll();

            TradeFacade luh = this.secondaryClient;
            this.secondaryClient = this.primaryClient;
            this.primaryClient = luh;
            this.primaryClient.clearAllCaches();
        }
        ProprietaryClient thingy = this.proprietaryClientPrimary;
        this.proprietaryClientPrimary = this.proprietaryClientSecondary;
        this.proprietaryClientSecondary = thingy;
        // Trade mode steps the platform index down by one to the pair's practice platform and
        // records PRACTICE; practice mode steps it up and records TRADE, as createClients takes the
        // neighbour. For example, index 3 in trade mode becomes 2. The index is written with
        // commit(), which writes synchronously, so it is on disk before this method returns.
        int prevIndex = getComponents().platforms.getCurrentIndex();
        PlatformType ptype;
        int currentIndex;
        if (isTradeMode()) {
            currentIndex = prevIndex - 1;
            ptype = PlatformType.PRACTICE;
        } else {
            currentIndex = prevIndex + 1;
            ptype = PlatformType.TRADE;
        }
        // The trade mode is read before the index changes, so ptype names the mode being switched
        // to.
        this.appSettings.setPlatformAccount(ptype, getAccountIdentifier());
        this.appComponents.platforms.setCurrentIndex(currentIndex);
        Platform plat = getComponents().platforms.getCurrentPlatform();
        ((RemoteFeatureConfigRepository) this.platformLock).setEnvironment(plat);
        // The feature configuration and the Redux store are both pointed at the new current
        // platform.
        ReduxActionsKt.userSetEnvironment(ReduxStore.Companion, plat.getEnvironmentName(), plat.getEnvironmentUrl());
        prefs.edit().putInt("ACTIVE_ACCOUNT_INDEX_KEY", currentIndex).commit();
        if (this.fundingManager != null) {
            // The funding manager swaps its per-mode currency caches to follow the new mode.
            this.fundingManager.swapCurrencyCaches();
        }
        Logger.info("Swap clients to %s, prevIndex: %s -> currentIndex: %s", ptype.name(), prevIndex, currentIndex);
    }

    public final List<OkHttpClient> collectHttpClients() {
        // httpClients must not be null, since the ArrayList copy constructor throws on null. The
        // interceptor stacks that exist are added after the copied set.
        List<OkHttpClient> httpClientList = new ArrayList<>(httpClients);
        if (primaryInterceptors != null) {
            httpClientList.add(primaryInterceptors.getClient());
        }
        if (secondaryInterceptors != null) {
            httpClientList.add(secondaryInterceptors.getClient());
        }
        if (backupInterceptors != null) {
            httpClientList.add(backupInterceptors.getClient());
        }
        return httpClientList;
    }

    public void fetchFeedItem(TradeFacade.Callback<NewsItem> callback, long latid) {
        getProprietaryPrimary().getFeedItem(callback, latid, this.sessionManager.getSessionToken());
    }

    /**
     * Copies the quotes saved under the account's name to this account id, choosing the list the
     * same way refreshAccountInstruments does, and returns them. With no match an empty array is
     * returned and nothing is saved.
     */
    public QuoteInstrument[] loadCalendarItems(FxAccount account) {
        String platformName = ChartDataSource.getPlatformName(isTradeMode());
        String newAccountId = account.accountId();
        Map<AccountInfo, List<QuoteInstrument>> result = AccountInstrumentQuery.queryAccountInstruments(getDatabase(), platformName, getAccountIdentifier(), account.accountName());
        if (!result.isEmpty()) {
            List<QuoteInstrument> quoteList = new ArrayList<>();
            for (Map.Entry<AccountInfo, List<QuoteInstrument>> entry : result.entrySet()) {
                if (entry.getKey().getPlatformVersion() == AccountInfo.PlatformVersion.LEGACY) {
                    quoteList = entry.getValue();
                    break;
                } else {
                    quoteList = entry.getValue();
                }
            }
            Iterator it = quoteList.iterator();
            while (it.hasNext()) {
                QuoteInstrument quote = (QuoteInstrument) it.next();
                new QuoteInstrument(platformName, newAccountId, quote.getSymbol(), quote.getPosition()).save(getDatabase());
            }
            return quoteList.toArray(new QuoteInstrument[0]);
        }
        return new QuoteInstrument[0];
    }

    public void fetchCalendar(long latid, final TradeFacade.Callback<List<CalendarItem>> calendarCallback) {
        // Calendar items are requested with the session token and the given id; the literal 5 is
        // passed through as the client expects it.
        getProprietaryPrimary().getEconomicCalendar(this.sessionManager.getSessionToken(), latid, calendarCallback, 5);
    }

    public void fetchTradeSignal(TradeFacade.Callback<List<NewsItem>> callback) {
        getProprietaryPrimary().getFeed(callback, this.sessionManager.getSessionToken());
    }

    public void onPriceSignal() {
        Logger.debug("Price signal received");
        // Every registered chart listener receives the signal, in registration order.
        for (ChartEventListener listener : this.chartEventListeners) {
            listener.onPriceSignal();
        }
    }

    public void onAppReady() {
        Logger.info("App READY");
    }

    @Override
    public String getNoticeMessage() {
        // Returns null when either the notice or its message is missing; otherwise the text for
        // the default locale.
        OAUNoticeModel notice = this.platformLock.getRiskWarningInfo();
        if (notice == null) {
            return null;
        }
        I18NConfigString message = notice.getMessage();
        if (message == null) {
            return null;
        }
        return message.getValue(Locale.getDefault());
    }

    @Override
    public Database getDatabase() {
        return DatabaseProvider.get();
    }

    @Override public AppComponents getComponents() {
        // Before onCreate has built the components this only logs and still returns null, so
        // callers fail on their own dereference.
        if (this.appComponents == null) {
            Logger.error("[early] called before creation");
        }
        return this.appComponents;
    }

    @Override
    public IntentFilter getNetworkFilter() {
        return this.appComponents.networkFilter;
    }

    @Override
    public NetworkStateBroadcastReceiver getNetworkReceiver() {
        return this.appComponents.networkReceiver;
    }

    public void setPushToken(String token) {
        this.appComponents.setPushToken(token);
    }

    @Override
    public OrderBookCache getNotificationManager() {
        return this.notificationManager;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return rnHost;
    }

    @Override
    public ReactHost getReactHost() {
        // The bridge is prepared on every call, and the method returns no host.
        ReactBridge.prepare(this);
        return null;
    }

    public final void reloadReactNative(Runnable cb) {

        Logger.debug("Reloading RN, will execute callback on completion.");

        // The listener is registered before the recreate is posted, so the initialisation event
        // cannot arrive before anyone is listening.
        ReactInstanceManager holder = rnHost.getReactInstanceManager();

        // One-time listener: runs the callback once the context is re-initialized.
        holder.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
            @Override
            public void onReactContextInitialized(ReactContext context) {
                Logger.debug("RN context re-initialized. Executing callback on UI thread.");
                // The callback is posted to the main looper because it starts activities, and the
                // listener removes itself so later reloads do not run it again.
                new Handler(Looper.getMainLooper()).post(cb);
                holder.removeReactInstanceEventListener(this); // Remove one-time listener after execution.
            }
        });

        // Re-initialize React Native on the UI thread.
        new Handler(Looper.getMainLooper()).post(holder::recreateReactContextInBackground);
    }

    public void trackEvent(String eventToken, String instrument, String units,
                           String direction, String action, String accountCurrency, String accountId,
                           String assetType, String orderType, String divisionId) {
        // All trade details are handed to the Adjust manager as strings, unchanged.
        this.adjustManager.trackTradeDetails(eventToken, instrument, units, direction,
                action, accountCurrency, accountId, assetType, orderType, divisionId);
    }

    public final void initAdjust() {
        Adjust.onCreate(AdjustManager.Companion.createConfig(this));
        registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    }

    public final void showAccountError(Exception ex, Activity activity) {
        // Authentication failures are ignored here without logging.
        if (ex instanceof AuthFailureError) {
            return;
        }
        Logger.logException(ex, "Caught exception getting the account list");
        // An invalid token shows a toast through the application context; any other error shows a
        // dialog, but only while the activity is not finishing.
        if (isInvalidAccessToken(ex)) {
            Toast.makeText(this, getString(com.solnofen.fxtrade.core.model.R.string.account_error), Toast.LENGTH_LONG).show();
        } else if (!ActivityStateChecker.isFinishing(activity)) {
            new AlertDialog.Builder(activity)
                    .setMessage(com.solnofen.fxtrade.core.model.R.string.access_denied_explanation)
                    .setPositiveButton(com.solnofen.fxtrade.core.model.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        }
    }

    @Override
    public void onActivityReadyForMain(Activity activity) {
        // The main screen class is resolved for this app at call time, and the launching intent's
        // extras are carried over.
        Intent nextStep = new Intent(activity, TrackingActivityResolver.getMainActivityClass(this));

        if (activity.getIntent().getExtras() != null) {
            nextStep.putExtras(activity.getIntent().getExtras());
        }
        if (this.selectedFunction != null) {
            // The tablet screen reads the function as its pager's index (trades, orders, positions, activity).
            if (TabletImageViewActivity.class.getName().equals(nextStep.getComponent().getClassName())) {
                // Unknown function names give indexOf -1, which Math.max turns into 0. For
                // example, "com.solnofen.fxtrade.positions" gives 2.
                nextStep.putExtra("SelectedFunction", Math.max(0, java.util.Arrays.asList("com.solnofen.fxtrade.open-trades",
                        "com.solnofen.fxtrade.open-orders", "com.solnofen.fxtrade.positions", "com.solnofen.fxtrade.recent-activity")
                        .indexOf(this.selectedFunction)));
            } else {
                nextStep.putExtra("SelectedFunction", this.selectedFunction);
            }
            // The selection is used once; clearing it keeps it from applying to a later launch.
            this.selectedFunction = null;
        }

        activity.startActivity(nextStep);
        activity.finish();
        // Passing 0 for both animations shows the main screen without a transition.
        activity.overridePendingTransition(0, 0);
    }

    private LoginApp loginApp;
    private String selectedFunction;

    private FxClient fxClient;

    /** The sdk client of the legacy ticket and the charts, made on first use for the current platform. */
    public FxClient getFxClient() {
        if (this.fxClient == null) {
            // Created once with the trade flag of that moment, so a later mode change does not
            // rebuild this client.
            this.fxClient = new FxClient(this, getComponents().platforms.getCurrentPlatform().getClientName(), isTradeMode() ? 1 : 0);
        }
        // Its requests carry the signed-in session: the hosted sign-in's token, as the clients' SessionManager reads it.
        this.fxClient.loginWithSessionToken(this.sessionManager.getSessionToken(), getAccountIdentifier(), new FxClient.CompletionHandler<Session>() {
            // Both completion handlers are empty, so the client is returned without waiting for
            // the login to finish and without reporting a failure.
            @Override public void onSuccess(Session session) {
            }

            @Override public void onError(Exception e) {
            }
        });
        return this.fxClient;
    }

    /** Tracks an action with its parameters given as name, value pairs. */
    public void track(String action, Object... parameters) {
        Map<String, Object> properties = new HashMap<>();
        // Values are read in name, value pairs. For example, track("x", "a", 1, "b") gives {a=1},
        // because a trailing unpaired name is dropped. A repeated name keeps its last value.
        for (int i = 0; i + 1 < parameters.length; i += 2) {
            properties.put(String.valueOf(parameters[i]), parameters[i + 1]);
        }
        Analytics.getInstance().track(action, properties);
    }

    @Override
    public Country getCountry() {
        // The country code comes from a native configs module built on this application and the
        // feature configuration.
        return new Country(new unnamed.NativeConfigsModule(this, this.platformLock).detectCountryCode());
    }

    private final StateRegistry stateRegistry = new StateRegistry();
    /** The trading screens on display (a chart registers itself while it is resumed). */
    public final Set<TradingScreen> openScreens = new java.util.concurrent.CopyOnWriteArraySet<>();
    private FxDatabaseHelper appDb;

    public StateRegistry getStateRegistry() {
        return this.stateRegistry;
    }

    public void addScreen(TradingScreen screen) {
        this.openScreens.add(screen);
    }

    public void removeScreen(TradingScreen screen) {
        this.openScreens.remove(screen);
    }

    /** ChartApplication: the signed-in user, as the charts' tables key their rows. */
    @Override
    public String getUsername() {
        return getAccountIdentifier();
    }

    /** ChartApplication: the database of the chart tables (the other version's "fxTradeApp.db"). */
    @Override
    public synchronized FxDatabaseHelper getAppDb() {
        // Synchronised lazy creation keeps two threads from opening two helpers on the same
        // database file.
        if (this.appDb == null) {
            this.appDb = new FxDatabaseHelper(new FxTradeDBOpenHelper(this, "fxTradeApp.db"));
        }
        return this.appDb;
    }

    @Override
    public boolean isTradePlatform() {
        return isTradeMode();
    }

    /** The support code (shown for the active account's id in the settings) needs an active account. */
    public boolean isSupportCodeAvailable() {
        // Availability depends only on whether an account is active.
        return getActiveAccount() != null;
    }

    /** The alerts feed (the broker's feed of a signed-in account) is offered while an account is active. */
    public boolean areAlertsEnabled() {
        return getActiveAccount() != null;
    }

    /** The sign-in configuration (selected platform index, users, consent) in the application preferences. */
    @Override
    public LoginApp getApp() {
        if (this.loginApp == null) {
            this.loginApp = new LoginApp(new AppConfig(getSharedPreferences(prefsName, 0)));
        }
        return this.loginApp;
    }

    @Override
    public LoginNavigator getLoginNavigator() {
        return this.loginNavigator;
    }

    @Override
    public LoginApp settings() {
        return getApp();
    }

    /** A sign-in chose the platform type for the user. */
    @Override
    public void updateSession(PlatformType platformType, String email) {
        this.appSettings.setPlatformAccount(platformType, email);
    }

    /**
     * The platform the sign-in selected becomes the current one. The sign-in counts live first in
     * each pair (even TRADE, odd PRACTICE, as AccountViewModel resolves it); the platform list has
     * practice first, so the other index of the same pair is taken.
     */
    @Override
    public void applySession() {
        // XOR with 1 swaps within a pair of indices. For example, 4 becomes 5 and 5 becomes 4.
        this.appComponents.platforms.setCurrentIndex(getApp().getConfig().accountIndex() ^ 1);
    }

    /** The platform index is on disk before the main screen starts, as swapClients writes it. */
    @Override
    public void commitSession() {
        getSharedPreferences(prefsName, 0).edit()
                .putInt("ACTIVE_ACCOUNT_INDEX_KEY", this.appComponents.platforms.getCurrentIndex()).commit();
    }

    @Override
    public AccountSwitcher accountSwitcher() {
        // setSelectedAccount already matches the switcher's shape, so the method reference serves
        // as its implementation.
        return this::setSelectedAccount;
    }

    /** The screen (function) the main screen opens on next. */
    @Override
    public void selectFunction(String function) {
        this.selectedFunction = function;
    }

    /**
     * Keeps Adjust's session in step with every activity: a config is passed again on each
     * activity creation, and each pause and resume is forwarded. A resume also marks the app as
     * being in the foreground in the Redux store.
     */
    public static final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Logger.debug("Callback:: onActivityCreated %s", activity.getLocalClassName());
            Adjust.onCreate(AdjustManager.Companion.createConfig(MainApplication.instance));
        }

        @Override public void onActivityDestroyed(Activity activity) {
            Logger.debug("Callback:: onActivityDestroyed %s", activity.getLocalClassName());
        }

        @Override public void onActivityPaused(Activity activity) {
            Adjust.onPause();
            Logger.debug("Callback:: onActivityPaused %s", activity.getLocalClassName());
        }

        @Override public void onActivityResumed(Activity activity) {
            Adjust.onResume();
            ReduxActionsKt.appForeground(ReduxStore.Companion);
            Logger.debug("Callback:: onActivityResumed %s", activity.getLocalClassName());
        }

        @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            Logger.debug("Callback:: onActivitySaveInstanceState %s", activity.getLocalClassName());
        }

        @Override public void onActivityStarted(Activity activity) {
            Logger.debug("Callback:: onActivityStarted %s", activity.getLocalClassName());
        }

        @Override public void onActivityStopped(Activity activity) {
            Logger.debug("Callback:: onActivityStopped %s", activity.getLocalClassName());
        }

        public LifecycleCallbacks() {
        }
    }

    /**
     * Runs the sign-in load off the main thread. doInBackground returns true on failure and false
     * on success, and onPostExecute receives that value as its error flag. The loading screen
     * opens first and closes when the task ends.
     */
    public class LoginTask extends AsyncTask<Void, LoadedState, Boolean> {
        public Division division;
        public final Activity activity;
        public final boolean reloadUi;

        public LoginTask(Activity activity, boolean isNetworkChanging) {
            this.division = Division.NONE;
            this.activity = activity;
            this.reloadUi = isNetworkChanging;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (this.activity != null) {
                // Request code 1000 is the code that onPostExecute and onLoadingFailed pass to
                // finishActivity to close this screen.
                this.activity.startActivityForResult(new Intent(this.activity, LoadingActivity.class), 1000);
            }
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            try {
                BlockingResult<SystemInfo> sysLatch = new BlockingResult<>();
                // The user's system info is fetched first and stored on the platform list, since
                // the tracker identifies the user with its user id.
                getPrimaryClient().fetchUser(sysLatch);
                SystemInfo sysInfo = sysLatch.get();
                MainApplication.this.appComponents.platforms.setSystemInfo(sysInfo);
                User user = userViewModel.getUser();
                userTracker.identify(user, userViewModel.getActiveAccount(), sysInfo.getUserId());
                BlockingResult<List<FxAccount>> accountsLatch = new BlockingResult<>();
                getPrimaryClient().fetchAccountsByType(RequestType.STANDARD, accountsLatch);
                List<FxAccount> accounts = accountsLatch.get();
                // An empty account list makes pickDefaultAccount return null; the dereference on
                // the load line then throws, and the error path below handles it.
                FxAccount accountToActivate = pickDefaultAccount(accounts);
                publishProgress(new LoadedState[] {
                        LoadedState.ACCOUNTS_LOADED
                });
                loadAccountData(accountToActivate.accountId(), this.activity, this.reloadUi);
                clearAccountPrefs(accounts);
                refreshAccounts(accounts);
                publishProgress(new LoadedState[] {
                        LoadedState.INSTRUMENTS_LOADED
                });
                // When no language preference is stored, "new_york_1700" is sent as the shared
                // setting.
                String lang = instance.getPreferences().getString(getString(R.string.pref_key_language), "new_york_1700");
                ReduxStore.Companion companion = ReduxStore.Companion;
                ReduxActionsKt.userSetSharedSettings(companion, lang);
                ReduxActionsKt.setSelectedAccount(companion, userViewModel.getActiveAccount());
                ChartDataSource chartDataSource = new ChartDataSource(instance, MainApplication.this.getApplicationContext());
                int gtPlatform = MainApplication.this.appComponents.platforms.getPlatformId();
                chartDataSource.configure(instance, gtPlatform);
                try {
                    // A failure to read the division is logged and leaves NONE, which
                    // onPostExecute then treats as a division that is not OAU.
                    this.division = user.getDivision();
                } catch (Exception e) {
                    Logger.logException(e, "Failed to setup the division");
                    this.division = Division.NONE;
                }
                if (loggingOut) {
                    Analytics.getInstance().track("Login Succeeded", new HashMap<String, Object>() {
                        {
                            put("Login Client", "Auth0");
                        }
                    });
                }
                // Settings, feature configuration, the app event and the funding manager are set
                // up only after the account data load has started.
                createSettings();
                platformLock.refresh();
                registerEvents();
                initFundingManager();
                return false;
            } catch (Exception e) {
                if (this.activity != null) {
                    // The error UI is posted to the main thread, because this method runs on the
                    // background thread.
                    this.activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            MainApplication.this.showAccountError(e, LoginTask.this.activity);
                        }
                    });
                    // The session is unwound only when an active account exists and the activity
                    // is still active; otherwise only the error message is shown.
                    if (userViewModel.getActiveAccount() != null
                            && ActivityState.isActive(this.activity)) {
                        MainApplication.this.onLoadingFailed(e, this.activity, this.reloadUi);
                    }
                }
                return true;
            }
        }

        public final void onRiskWarningAccepted(View view) {
            // Acceptance is recorded for this account identifier and the current mode before the
            // login flow continues.
            SsoPreferences.markRiskWarningAccepted(MainApplication.this, MainApplication.this.getAccountIdentifier(), MainApplication.this.isTradeMode() ? PlatformType.TRADE : PlatformType.PRACTICE);
            ((LoginActivityBase) this.activity).startLoginFlow();
        }

        @Override
        public void onPostExecute(Boolean error) {
            if (this.activity != null) {
                this.activity.finishActivity(1000);
                if (!error.booleanValue()) {
                    if (this.activity instanceof LoginActivityBase) {
                        // Only the OAU division has to accept the risk warning first; a previously
                        // recorded acceptance for this identifier and mode skips the sheet.
                        if (this.division != Division.OAU) {
                            ((LoginActivityBase) this.activity).startLoginFlow();
                        } else if (SsoPreferences.isRiskWarningAccepted(MainApplication.this, MainApplication.this.getAccountIdentifier(), MainApplication.this.isTradeMode() ? PlatformType.TRADE : PlatformType.PRACTICE)) {
                            ((LoginActivityBase) this.activity).startLoginFlow();
                        } else {
                            ((LoginActivityBase) this.activity).showRiskWarningSheet(new View.OnClickListener() {
                                @Override public void onClick(View view) {
                                    onRiskWarningAccepted(view);
                                }
                            });
                        }
                    } else {
                        // Any activity that is not a login screen goes straight to the main
                        // screen.
                        MainApplication.this.onActivityReadyForMain(this.activity);
                    }
                }
            }
            if (!error.booleanValue()) {
                // On success the feedback details are refreshed even when no activity was given.
                FeedbackHelper.update(MainApplication.this.getApplicationContext());
            }
        }

        @Override
        public void onProgressUpdate(LoadedState... progress) {
            if (this.activity != null) {
                // Each stage is announced as a local broadcast, so only receivers inside this app
                // hear it.
                switch (progress[0]) {
                    case ACCOUNTS_LOADED:
                        LocalBroadcastManager.getInstance(this.activity).sendBroadcast(new Intent("com.solnofen.fxtrade.ACTION_ACCOUNTS_LOADED"));
                        break;
                    case INSTRUMENTS_LOADED:
                        LocalBroadcastManager.getInstance(this.activity).sendBroadcast(new Intent("com.solnofen.fxtrade.ACTION_INSTRUMENTS_LOADED"));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The two load stages LoginTask reports as progress, in the order they are published.
     */
    public enum LoadedState {
        ACCOUNTS_LOADED,
        INSTRUMENTS_LOADED;

        LoadedState() {
        }
    }
}
