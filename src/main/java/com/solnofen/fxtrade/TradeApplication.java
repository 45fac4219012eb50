/*
 * Holds the app-wide state for a trading client: the session client, the active account with its
 * instruments, user preferences, funding cards and navigation stacks. Loading starts in doLoading,
 * whose LoginTask builds a new FxClient, logs in with the saved session token, fetches the account
 * list, picks the active account, migrates legacy settings and fetches instruments and account
 * details together before opening the main screen. The active account is an immutable
 * ActiveFxAccount that is replaced whole on each change, and instrument lists are copy-on-write,
 * so background callbacks can read them without locks. onCreate must run first because
 * mPreferences and mFxApp are set there, and mFxClient stays null until LoginTask runs.
 */
package com.solnofen.fxtrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.LongSparseArray;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braintreepayments.api.Braintree;
import com.braintreepayments.api.BraintreeApi;
import com.braintreepayments.api.exceptions.BraintreeException;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.models.PaymentMethod;
import com.crashlytics.android.Crashlytics;
import com.solnofen.fxtrade.gcm.PushNotifications;
import com.solnofen.fxtrade.lib.ChartApplication;
import com.solnofen.fxtrade.lib.appdao.FxTradeDBOpenHelper;
import com.solnofen.fxtrade.lib.appdao.QuoteInstrument;
import com.solnofen.fxtrade.lib.candlesui.ChartPersistence;
import com.solnofen.fxtrade.lib.config.Platform;
import com.solnofen.fxtrade.login.FXTradeApplication;
import com.solnofen.fxtrade.login.LoginApplicationInterface;
import com.solnofen.fxtrade.login.PlatformSelectActivity;
import com.solnofen.fxtrade.login.RegistrationWebInterstitial;
import com.solnofen.fxtrade.login.lib.backend.NetworkStateBroadcastReceiver;
import com.solnofen.fxtrade.login.lib.common.LoginTradeApplication;
import com.solnofen.fxtrade.navigation.RecoveryStack;
import com.solnofen.fxtrade.proprietary.CalendarItem;
import com.solnofen.fxtrade.proprietary.NewsItem;
import com.solnofen.fxtrade.proprietary.ProprietaryClient;
import com.solnofen.fxtrade.proprietary.ProprietaryUtilities;
import com.solnofen.fxtrade.sdk.ConcurrentRequestHandler;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.FxClientError;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.Position;
import com.solnofen.fxtrade.sdk.PriceAlert;
import com.solnofen.fxtrade.sdk.RequestType;
import com.solnofen.fxtrade.sdk.Session;
import com.solnofen.fxtrade.sdk.SynchronousCompletionHandler;
import com.solnofen.fxtrade.sdk.dao.FxDatabaseHelper;
import com.solnofen.fxtrade.util.ThreadUtil;
import com.solnofen.logging.Log;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Single Application object that implements both the login and chart interfaces; much of its
 * login, tracking, permission and update work is handed straight to mFxApp.
 */
public class TradeApplication extends MultiDexApplication implements LoginApplicationInterface, ChartApplication {

    // Codes for various sub-activities.
    public static final int REQUEST_CODE_LOADING_ACTIVITY = 1000;
    public static final int REQUEST_CODE_FIX_PLAY_SERVICES = 1001;

    private final static String TAG = "TradeApplication";
    
    /**
     * Name of the app-private preferences file opened in onCreate; it holds session and login
     * state, while per-user display settings live in getUserPreferences.
     */
    private final String PREFERENCES_FILENAME = "FXTrade_Preferences";
    
    /**
     * Login-side helper built in onCreate; its config, server, tracker and network monitor are
     * reached through this field, so any use before onCreate finds it null.
     */
    private FXTradeApplication mFxApp;
    
    /**
     * Null until LoginTask calls newFxClient; logout clears it only after the server confirms.
     * Several methods below dereference it directly and so rely on loading having run.
     */
    private FxClient mFxClient;
    
    /**
     * The most recent account status. Read this to get the current account
     * information, but don't cache a reference to it or expect it to
     * update immediately once it's been received.
     */
    private ActiveFxAccount mActiveAccount;
    
    /**
     * Wraps the app-private shared preferences: session token, saved username and password,
     * remember flag, selected platform and last active account id.
     */
    private Preferences mPreferences;
    
    private FxDatabaseHelper mAppDb;
    
    /**
     * Built lazily by getProprietaryClient from the active platform's URLs and reset on logout, so
     * the next use picks up whatever platform is then active; showDepositConfirmation shows
     * nothing while it is null.
     */
    private ProprietaryClient mProprietaryClient;
    
    /**
     * Created lazily by getPushNotificationHandler or set through setPushNotifaction; logout drops
     * it on success.
     */
    private PushNotifications mPushNotify;
    
    /**
     * Copy-on-write so replaceActiveAccount can iterate it from a network callback while screens
     * register or unregister on other threads without a ConcurrentModificationException.
     */
    private List<UpdateOnAccountChange> mAccountChanges = new CopyOnWriteArrayList<UpdateOnAccountChange>();
    /**
     * Replaced as a whole list by setQuotePanelInstruments rather than edited in place, so a
     * reader iterating the old list keeps a stable snapshot.
     */
    private List<Instrument> mQuotePanelInstruments = new CopyOnWriteArrayList<Instrument>();
    /**
     * Changed only by addChartInstrument and removeChartInstrument; add does no duplicate check,
     * so one symbol can appear more than once.
     */
    private List<Instrument> mChartInstruments = new CopyOnWriteArrayList<Instrument>();

    /**
     * Both set together by createBraintree once a token arrives; the token is what
     * listenForCompletionOfCards needs before it can start a card fetch.
     */
    private Braintree mBraintree;
    private String mBraintreeToken;

    /**
     * Cached card list; null means not fetched yet, a fetch is in progress, or clearPaymentMethods
     * ran.
     */
    private List<PaymentMethod> mPaymentMethods;
    /**
     * Handlers waiting for the card fetch; GetPaymentMethodTask drains every one of them on the
     * main thread when it finishes, on success or failure.
     */
    private ConcurrentLinkedQueue<FxClient.CompletionHandler<List<PaymentMethod>>> mPaymentCompletionHandlers;
    /**
     * Non-null while a fetch is running or after it has succeeded, which stops
     * listenForCompletionOfCards from starting a second fetch; a failed task clears it so a later
     * call can retry.
     */
    private GetPaymentMethodTask mGetPaymentMethodTask;

    /**
     * Keyed by a base tag and not synchronized; get and clear assert the main thread to keep all
     * access on one thread.
     */
    private Map<String, RecoveryStack> mRecoveryStacks;

    public TradeApplication() {
        super();
        mPaymentCompletionHandlers = new ConcurrentLinkedQueue<>();
        mRecoveryStacks = new HashMap<>();
    }

    /**
     * MultiDex must be installed here, before onCreate, so that classes in the secondary dex files
     * can be loaded by anything onCreate touches.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        // Logging is set up before anything else so the later init steps can log.
        Log.init(this);
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // The order matters: the database and preferences exist before FXTradeApplication is
        // built, and newFxClient and getPushNotificationHandler read mPreferences later.
        mAppDb = initAppDb();


        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        mPreferences = new Preferences(getSharedPreferences(PREFERENCES_FILENAME, 0));
        mFxApp = new FXTradeApplication(this, this);
        mFxApp.setMainScreen(getMainActivityClass());
    }

    /**
     * Called by activities from their own onResume; creates the push handler if none exists yet.
     */
    public void onResume(Activity activity) {
        getPushNotificationHandler().onResume(activity);
    }

    /**
     * Called by activities from their own onPause; both members may still be null before login or
     * after logout, hence the checks.
     */
    public void onPause(Activity activity) {
        if (mFxClient != null) {
            // Shut down any long polls or similar background requests.
            mFxClient.onServiceStop();
        }

        if (mPushNotify != null){
            mPushNotify.onPause(activity);
        }
    }

    /**
     * Assigns the field as well as returning it; the last argument picks the platform, 1 for the
     * trade platform and 0 for practice.
     */
    private FxClient newFxClient() {
        return mFxClient = new FxClient(this, SOLNOFEN_BRAND_API_KEY, (mPreferences.isTradePlatform()) ? 1 : 0);
    }

    @Override
    public boolean isTradePlatform(){
        return mPreferences.isTradePlatform();
    }


    /**
     * The client is tied to the platform that is active when it is first built; after a platform
     * change it keeps the old URLs until logout nulls it.
     */
    public ProprietaryClient getProprietaryClient() {
        if (mProprietaryClient == null) {
            Platform activePlatform = mFxApp.config.getActivePlatform();
            mProprietaryClient = new ProprietaryClient(this, activePlatform.URL, activePlatform.fundingURL, activePlatform.apiURL, activePlatform.openApiKey);
        }
        return mProprietaryClient;
    }


    public Preferences getPreferences() {
        return mPreferences;
    }


    public PushNotifications getPushNotificationHandler(){
    	if (mPushNotify == null){
    		mPushNotify = new PushNotifications(this, mFxApp, mPreferences);
    	}
    	return mPushNotify;
    }

    // Display a simple dialog with an error explaining why you can't perform
    // the requested action. Returns true if you should not attempt to perform
    // this action. 
    public boolean showReadOnlyDialog(Context activity) {
        // Dereferences mActiveAccount, so this may only be called after loading has set an active
        // account.
        boolean show = mActiveAccount.getAccount().isReadOnly();
        if (show) {
            new AlertDialog.Builder(activity)
            .setPositiveButton(R.string.ok, null)
            .setMessage(R.string.read_only_account)
            .show();
        }

        return show;
    }

    @Override
    public String getUsername() {
        return mFxApp.config.getUsername();
    }
    
    /**
     * Set the specified account as the active one. If this account is
     * equivalent to the existing active account -- i.e. if only the balance
     * has changed -- it will be replaced; otherwise, the new account's
     * instruments will be fetched.
     * @param account
     */
    public void setActiveAccount(final FxAccount account) {
        if (account.isEquivalent(mActiveAccount.getAccount())) {
            doSetActiveAccount(account);
        } else {
            replaceActiveAccount(account);
        }
    }
    
    /**
     * Builds a new snapshot from a freshly fetched instrument map, which also re-sorts the
     * instruments.
     */
    private void doSetActiveAccount(FxAccount account, Map<String, Instrument> instrumentsMap) {
        mActiveAccount = new ActiveFxAccount(account, instrumentsMap);
    }

    /**
     * Keeps the previous snapshot's map and sorted array and changes only the account object, so
     * no re-sort is needed.
     */
    private void doSetActiveAccount(FxAccount account) {
        mActiveAccount = new ActiveFxAccount(account, mActiveAccount);
    }

    /**
     * Both return null until loading has produced an active account.
     */
    public Map<String, Instrument> getAllInstrumentsMap() {
        return mActiveAccount == null ? null : mActiveAccount.getInstrumentsMap();
    }

    public Instrument[] getAllInstruments() {
        return mActiveAccount == null ? null : mActiveAccount.getSortedInstruments();
    }

    /**
     * Registers the specified account change handler. <b>You must unregister this
     * once you're finished with it!</b> Failing to do so will leak memory.
     * @param accountChange
     */
    public void registerActiveAccountChangeHandler(UpdateOnAccountChange accountChange) {
        // The list allows duplicates: registering the same handler twice means it is called twice,
        // and each unregister removes one copy.
        mAccountChanges.add(accountChange);
    }

    /**
     * Unregister the specified account change handler. Doesn't complain if
     * this handler has *not* been registered.
     * @param handler
     */
    public void unregisterActiveAccountChangeHandler(UpdateOnAccountChange handler) {
        mAccountChanges.remove(handler);
    }

    // Return true if the user prefers show a confirmation dialog 
    // before making a trade request. 
    public boolean areConfirmationsEnabled() {
        // Reads the per-user preferences from mFxApp.config; when the key has never been written
        // the answer is true.
        return getUserPreferences().getBoolean(
                getResources().getString(R.string.pref_key_trading_confirmations), true);
    }
    
    // Return true if the user has enabled notifications.
    public boolean areNotificationsEnabled(){
        return getUserPreferences().getBoolean(
                getResources().getString(R.string.pref_key_push_notifications), true);
    }

    // Enable notifications. Returns true if this was successful.
    public boolean setNotificationsEnabled(boolean value){
    	// commit writes to disk synchronously and returns its success, which is what the caller
    	// gets back.
    	return getUserPreferences()
    		   .edit()
    		   .putBoolean(getResources().getString(R.string.pref_key_push_notifications), value)
    		   .commit();
    }
    
    @Override
    public void doLoading(Activity activity, boolean startLoginOnError) {
        // Every call starts its own LoginTask, which shows the loading screen and ends by
        // launching the main activity.
        new LoginTask(activity, startLoginOnError).execute();
    }
    
    @Override
    public FxDatabaseHelper getAppDb() {
        return mAppDb;
    }
    
    private FxDatabaseHelper initAppDb() {
        FxTradeDBOpenHelper openHelper = new FxTradeDBOpenHelper(this, "fxTradeApp.db");
        return new FxDatabaseHelper(openHelper);
    }
    
    public void setPushNotifaction(PushNotifications pushNotifactions){
    	mPushNotify = pushNotifactions;
    }
    
    /**
     * is_tablet is a resource boolean, so the choice follows the device's resource qualifiers
     * rather than any runtime check.
     */
    public Class<?> getMainActivityClass() {
        if (getResources().getBoolean(R.bool.is_tablet)) {
            return TabletImageViewActivity.class;
        } else {
            return PhoneImageViewActivity.class;
        }
    }
    
    @Override
    public void launchMainActivity(Activity caller) {
        // The caller is finished right after the start, and the zero-animation transition must
        // follow startActivity and finish to replace the default animation.
        Intent mainIntent = new Intent(caller, getMainActivityClass());
        caller.startActivity(mainIntent);
        caller.finish();
        caller.overridePendingTransition(0, 0);
    }

    
    /**
     * Blocks the calling thread until the login response or error arrives; its only caller is
     * LoginTask's background thread, which catches any failure and carries on.
     */
    private void login(String sessionToken, String username) throws Exception {
        SynchronousCompletionHandler<Session> request = new SynchronousCompletionHandler<Session>();
        getFxClient().loginWithSessionToken(sessionToken, username, request);
        // There's no response to this request; we just need to know whether
        // the login succeeded.
        request.awaitResponse();
    }

    /**
     * Given a list of accounts, find the one that we were last using or,
     * if we haven't been using any, the first one.
     * @param accounts The list of accounts. This method guarantees that it
     *                 will not modify this value.
     * @return The most recently used account, or the first one if none was.
     *         Returns null if the list was empty.
     */
    private FxAccount loadActiveAccount(List<FxAccount> accounts) throws Exception {
        FxAccount activeAccount = null;
        String previousActiveAccount = mPreferences.getActiveAccount();
        if (!previousActiveAccount.isEmpty()) {
            search: for (FxAccount account : accounts) {
                if (previousActiveAccount.equals(account.accountId())) {
                    activeAccount = account;
                    break search;
                }
            }
        }
        if (activeAccount == null && accounts.size() > 0) activeAccount = accounts.get(0);
        Log.d("getAccountList", "active: " + activeAccount);
        return activeAccount;
    }

    /**
     * Both requests are started before any waiting, so they run in parallel; awaitResponses then
     * blocks this thread until both end. On success the snapshot is set before the quote panel is
     * refreshed, because the refresh looks instruments up in it. On failure it logs which request
     * failed and takes the loading-error path.
     */
    private void fetchInstrumentsAndAccountDetails(final String accountId, final Activity activity, final boolean startLoginOnError) {
        // Start up both fetches concurrently and block until both complete.
        final SynchronousCompletionHandler<Map<String, Instrument>> instrumentsHandler = new SynchronousCompletionHandler<Map<String, Instrument>>();
        final SynchronousCompletionHandler<FxAccount> detailsHandler = new SynchronousCompletionHandler<FxAccount>();
        getFxClient().getInstruments(accountId, instrumentsHandler);
        getFxClient().getAccountDetails(accountId, detailsHandler);
        ConcurrentRequestHandler requestHandler = new ConcurrentRequestHandler(false, true, instrumentsHandler, detailsHandler) {
            @Override
            public void onSuccess() throws Exception {
                FxAccount accountDetails = detailsHandler.awaitResponse();
                Map<String, Instrument> instrumentsMap = instrumentsHandler.awaitResponse();
                // Yay we've got all the info we need.
                doSetActiveAccount(accountDetails, instrumentsMap);
                refreshQuotePanelInstruments(accountDetails);
            }

            @Override
            public void onError(SynchronousCompletionHandler request, Exception e) {
                if (request == instrumentsHandler) {
                    Log.e(TAG, "getInstruments:", e);
                } else {
                    Log.e(TAG, "getAccountDetails:", e);
                }
                _onLoadingError(e, activity, startLoginOnError);
            }
        };
        requestHandler.awaitResponses();
    }

    private void replaceActiveAccount(final FxAccount account) {
        // Nothing changes on failure: the old account stays active and listeners are not told.
        getFxClient().getInstruments(account.accountId(), new FxClient.CompletionHandler<Map<String, Instrument>>() {
            @Override
            public void onSuccess(Map<String, Instrument> response) {
                // The snapshot must be set before refreshQuotePanelInstruments, which looks
                // symbols up through instrumentLookup on mActiveAccount, and before listeners are
                // told, so they see the new instruments.
                doSetActiveAccount(account, response);
                refreshQuotePanelInstruments(account);
                for (UpdateOnAccountChange update : mAccountChanges) {
                    update.onAccountChanged(account);
                }

                // Saved last, so the next login's loadActiveAccount picks this account again.
                mPreferences.setActiveAccount(account.accountId()).apply();
            }

            @Override
            public void onError(Exception error) {
                Log.e(TAG, "Error retrieving instruments for account " + account.accountId());
            }
        });
    }

    // Inform the user that we couldn't retrieve their account
    // information.
    private void showAccountListError(Exception e, final Activity activity) {
        // AuthFailureError gets no message here at all; every other error gets either a toast or a
        // dialog.
        if (!(e instanceof AuthFailureError)) {
            // If we're not redirecting the user back to the login page, give them an error message.
            Log.e(TAG, "getAccountList:", e);
            // A finishing activity can no longer host a dialog, so a toast on the application
            // context is used instead.
            if (activity.isFinishing()) {
                Toast.makeText(this, getString(R.string.account_error), Toast.LENGTH_LONG).show();
            } else {
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.access_denied_explanation)
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (activity instanceof RegistrationWebInterstitial) {
                                    // Avoid trying to re-register the user
                                    ((RegistrationWebInterstitial) activity).goToLoginScreen();
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        }).create().show();
            }
        }
    }


    /**
     * Closes the loading activity started with REQUEST_CODE_LOADING_ACTIVITY. It then either runs
     * the full logout sequence back to platform selection or just clears the stored session token
     * so the next launch does not reuse it.
     */
    private void _onLoadingError(Exception e, Activity activity, boolean startLoginOnError) {
        Log.e(TAG, "onLoadingError: ", e);
        activity.finishActivity(REQUEST_CODE_LOADING_ACTIVITY);
        if (startLoginOnError) {
            logoutSequence(activity);
        } else {
            setSessionToken("");
        }
    }

    @Override
    public void setSessionToken(String sessionToken) {
        // apply writes asynchronously; logoutSequence uses commit when the empty token must be on
        // disk before the next screen starts.
        mPreferences.setSessionToken(sessionToken).apply();
    }
    
    @Override
    public void setUsername(String username) {
        mPreferences.setSavedUsername(username).apply();
    }
    
    @Override
    public String getSessionToken() {
        return mPreferences.getSessionToken();
    }

    @Override
    public String getVersionName() {
        return "5.1.9";
    }
    
    /**
     * Requires mFxClient to be set. The server logout is asynchronous and logoutSequence runs at
     * once without waiting, so the clients are dropped later, and only if the server call
     * succeeds.
     */
    public void logout(final Activity activity){
    	clearAllRecoveryStacks();
        getApp().setAlreadyRunning(false);
        mFxClient.logout(new FxClient.CompletionHandler() {
            @Override
            public void onSuccess(Object result) {
                Log.d(TAG, "Successfully logged out");
                mProprietaryClient = null;
                mPushNotify = null;
                mFxClient = null;
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "Error logging out");
            }
        });
        logoutSequence(activity);
    }
    
    public void logoutSequence(final Activity activity) {
        // commit rather than apply makes the cleared token durable before the platform-select
        // screen starts and may read it.
        mPreferences.setSessionToken("").commit();
        mFxApp.server.logout();
        activity.startActivity(new Intent(activity, PlatformSelectActivity.class));
        activity.finish();
    }

    /**
     * Each side uses its instrument's display name when the symbol is known and the raw symbol
     * otherwise. For example, a known lhs with display name "EUR/USD" against an unknown rhs "XAU"
     * compares "EUR/USD" with "XAU".
     */
    public int compareDisplayNamesOrSymbol(String lhsSymbol, String rhsSymbol) {
        //Ensures null objects are sorted by symbol
        Instrument lhsInstrument = instrumentLookup(lhsSymbol);
        Instrument rhsInstrument = instrumentLookup(rhsSymbol);
        String lhsComparator = lhsInstrument != null ? lhsInstrument.getDisplayName() : lhsSymbol;
        return lhsComparator.compareTo(rhsInstrument != null ? rhsInstrument.getDisplayName() : rhsSymbol);
    }

    /**
     * Null both before any account is loaded and for a symbol the active account does not have.
     */
    public Instrument instrumentLookup(String symbol) {
        Instrument result = null;
        if (mActiveAccount != null) {
            result = mActiveAccount.getInstrument(symbol);
        }
        return result;
    }

    /**
     * Get Instruments which the current active account displays
     * by default. (IE What someone gets if they don't customize their default hit list)
     * Gets a list of the defaults, if retrieved successfully, automatically adds 
     * these instruments to the database.
     * @param handler Be prepared: it'll either succeed or fail on a different background
     *                thread.
     */
    public void getDefaultInstruments(FxClient.CompletionHandler<List<Instrument>> handler) {
        getDefaultInstruments(getActiveAccount().accountId(), handler);
    }

    /**
     * Retrieve default instruments for a specific account. Does *not* set these
     * to be the current hit list.
     * @param accountId the account for which you want to retrieve instruments.
     * @param handler A callback; will be invoked on some background thread.
     */
    public void getDefaultInstruments(final String accountId, final FxClient.CompletionHandler<List<Instrument>> handler) {
        mFxClient.getDefaultInstruments(accountId, new FxClient.CompletionHandler<List<Instrument>>() {
            @Override
            public void onSuccess(List<Instrument> instruments) {
                // All done! Update the selected symbols list.
                String platform = ChartPersistence.getPlatformCode(isTradePlatform());
                for (Instrument instrument : instruments) {
                    QuoteInstrument dao = new QuoteInstrument(platform, accountId, instrument.getName());
                    dao.save(getAppDb());
                    Log.d(TAG, "account " + accountId + ":  added instrument: " + instrument.getName());
                }
                if (handler != null) handler.onSuccess(instruments);
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Couldn't retrieve default instruments for account " + accountId, e);
                if (handler != null) handler.onError(e);
            }
        });
    }

    public Instrument[] getQuotePanelInstruments() {
        // Returns a fresh array each time, so callers may change it freely.
        return mQuotePanelInstruments.toArray(new Instrument[mQuotePanelInstruments.size()]);
    }

    public void setQuotePanelInstruments(List<Instrument> instruments) {
        // Copies the given list, so later changes to the caller's list are not seen here.
        mQuotePanelInstruments = new CopyOnWriteArrayList<>(instruments);
    }

    /**
     * Works in three tiers: stored rows for this platform and account; else legacy symbols are
     * imported and the query is run again; else defaults are fetched from the server, which also
     * stores them as rows for next time. Any exception is logged and swallowed, leaving the
     * previous panel in place.
     */
    private void refreshQuotePanelInstruments(FxAccount account) {
        List<Instrument> selectedQuotes = new ArrayList<>();
        try {
            String platform = ChartPersistence.getPlatformCode(isTradePlatform());
            QuoteInstrument[] selectedQuoteParams = QuoteInstrument.getQuoteInstruments(getAppDb(), platform, account.accountId());
            if (selectedQuoteParams.length == 0) {
                // importQuoteInstruments reads the account id from the current active account, so
                // this step relies on doSetActiveAccount having run first, as both callers ensure.
                importQuoteInstruments();
                selectedQuoteParams = QuoteInstrument.getQuoteInstruments(getAppDb(), platform, account.accountId());
            }
            if (selectedQuoteParams.length == 0) {
                final String accountId = account.accountId();
                // This branch finishes asynchronously, so when refreshQuotePanelInstruments
                // returns the panel may still hold the previous list.
                getDefaultInstruments(accountId, new FxClient.CompletionHandler<List<Instrument>>() {
                    @Override
                    public void onSuccess(List<Instrument> instruments) {
                        setQuotePanelInstruments(instruments);
                        Log.e(TAG, "Loaded " + instruments.size() + " default instruments for account " + accountId);
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e(TAG, "Couldn't retrieve default instruments for account " + accountId, e);
                    }});
            } else {
                for (QuoteInstrument dao : selectedQuoteParams) {
                    Instrument quote = instrumentLookup(dao.getSymbol());
                    // Stored symbols that the account's instrument map does not know are logged
                    // and left out of the panel; their rows stay in the database.
                    if (quote == null) {
                        Log.e(TAG, "Unknown symbol " + dao.getSymbol() + " for account " + dao.getAccountId());
                    } else {
                        selectedQuotes.add(quote);
                    }
                }
                setQuotePanelInstruments(selectedQuotes);
            }
        } catch (Exception e) {
            Log.e(TAG, "Caught exception refreshing QuotePanel instruments", e);
        }
    }

    public void addChartInstrument(String symbol) {
        // Unknown symbols are silently ignored because there is no Instrument to store.
        Instrument instrument = instrumentLookup(symbol);
        if (instrument != null) mChartInstruments.add(instrument);
    }

    public void removeChartInstrument(String symbol) {
        Instrument target = null;
        // Matches on instrument name and removes only the first match, so a symbol added twice
        // needs two removals.
        for (Instrument nextInstrument : mChartInstruments) {
            if (nextInstrument.getName().equals(symbol)) {
                target = nextInstrument;
                break;
            }
        }
        if (target != null) mChartInstruments.remove(target);
    }

    /**
     * Active instruments include:
     * any in the quote panel;
     * any being charted;
     * any with an open order;
     * any with an open position.
     */
    public void getActiveInstruments(final FxClient.CompletionHandler<Map<String, Instrument>> handler) {
        // Concurrent map because the positions and orders callbacks may run on different threads
        // and both write into it.
        final ConcurrentHashMap<String, Instrument> activeInstruments = new ConcurrentHashMap<>();
        for (Instrument instrument : mQuotePanelInstruments) {
            activeInstruments.put(instrument.getName(), instrument);
        }
        for (Instrument instrument : mChartInstruments) {
            activeInstruments.put(instrument.getName(), instrument);
        }

        // TODO: understand why getActiveAccount() is null.
        final AtomicInteger fetchCount = new AtomicInteger(2);

        // Without an active account the handler is called at once, on the calling thread, with
        // only the quote-panel and chart instruments.
        if (getActiveAccount() == null) {
            String msg = "TradeApplication#getActiveInstruments: getActiveAccount() is null";
            Crashlytics.log(msg);
            Crashlytics.logException(new Throwable(msg));
            handler.onSuccess(activeInstruments);
        } else {
            mFxClient.getPositions(getActiveAccount().accountId(), new FxClient.CompletionHandler<Map<String, Position>>() {
                @Override
                public void onSuccess(Map<String, Position> response) {
                    for (String symbol : response.keySet()) {
                        // Later puts overwrite earlier ones for the same symbol, so an instrument
                        // that is both charted and held in a position appears once.
                        activeInstruments.put(symbol, instrumentLookup(symbol));
                    }
                    // Call in the handler after gather up to date trade information.
                    if (fetchCount.decrementAndGet() == 0) {
                        handler.onSuccess(activeInstruments);
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "getPositions error:", e);
                    // Even if there was an error, we can still make a valid response.
                    if (fetchCount.decrementAndGet() == 0) {
                        handler.onSuccess(activeInstruments);
                    }
                }
            });

            mFxClient.getOpenOrders(getActiveAccount().accountId(), new FxClient.CompletionHandler<LongSparseArray<Order>>() {
                @Override
                public void onSuccess(LongSparseArray<Order> response) {
                    for (int i = 0; i < response.size(); i++) {
                        String symbol = response.valueAt(i).getInstrument();
                        activeInstruments.put(symbol, instrumentLookup(symbol));
                    }

                    // Call in the handler after gather up to date trade information.
                    if (fetchCount.decrementAndGet() == 0) {
                        handler.onSuccess(activeInstruments);
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "getOpenOrders error:", e);

                    // Even if there was an error, we can still make a valid response.
                    if (fetchCount.decrementAndGet() == 0) {
                        handler.onSuccess(activeInstruments);
                    }
                }
            });
        }
    }

    @Override
    public void updatePreferencesFromLogin() {
        String username = mFxApp.config.getUsername();
        String password = mFxApp.config.getPassword();
        boolean rememberPassword = mFxApp.config.rememberCredentials();
        int activePlatformIndex = mFxApp.config.getActivePlatformIndex();

        Preferences.Platform platform = Preferences.Platform.PRACTICE;

        // for selected platform 0 is fxTrade, > 0 is a practice account
        if (activePlatformIndex > 0) {
            setPlatformForSDK(mFxApp.config.getActivePlatform());
        } else {
            platform = Preferences.Platform.TRADE;
        }

        mPreferences.setSelectedPlatform(platform);
        if (rememberPassword) {
            mPreferences.setSavedPassword(password);
        } else {
            mPreferences.setSavedPassword("");
        }

        mPreferences.setSavedUsername(username).setRememberPassword(rememberPassword).commit();
    }

    @Override
    public NetworkStateBroadcastReceiver networkMonitor() {
        return mFxApp.networkMonitor;
    }

    @Override
    public IntentFilter networkStateFilter() {
        return mFxApp.networkStateFilter;
    }
    
    @Override
	public LoginTradeApplication getApp() {
        if (mFxApp == null) {
            // This is bad. Everything is going to blow up.
            // Bit of a hack, but it'll be nicer for the poor soul who catches this.
            Log.e("early", "called before creation");
        }
		return mFxApp;  
    }

    public void track(String action, Object... parameters) {
        mFxApp.track(action, parameters);
    }

    private void trackCharge(BigDecimal amount) {
        // Called only from a successful deposit, with the amount as parsed from the user's input.
        mFxApp.trackCharge(amount);
    }
    
    public void flushTracker() {
        mFxApp.flushTracker();
    }
    
    private void setupTracker() {
    	// The platform label sent with the tracker follows the stored platform choice, not the
    	// live client.
    	String platform = getString(mPreferences.isTradePlatform() ? 
    				R.string.track_fxtrade_platform_name : R.string.track_practice_platform_name);
    	mFxApp.setupTracker(mPreferences.getSavedUsername(), platform, getVersionName());
    }

    public void checkSession(FxClient.CompletionHandler handler) {
        // Uses a network request and allows one re-login; the handler receives the account list or
        // the final error.
        _fetchAccountList(handler, RequestType.NETWORK, true /* Attempt re-login */);
    }

    /**
     * When retry is set, the error is INVALID_ACCESS_TOKEN and the password is remembered, it logs
     * in again with the saved credentials, stores the new session token and repeats once with
     * retry false. A second failure, or any other error, goes straight to the handler, so there is
     * never more than one re-login per call.
     */
    private void _fetchAccountList(final FxClient.CompletionHandler<List<FxAccount>> handler, final RequestType type, final boolean retry) {
        mFxClient.getAccountList(type, new FxClient.CompletionHandler<List<FxAccount>>() {
            @Override
            public void onSuccess(List<FxAccount> accounts) {
                handler.onSuccess(accounts);
            }

            @Override
            public void onError(Exception e) {
                if (retry && e instanceof FxClientError
                        && ((FxClientError) e).getCode() == FxClientError.ErrorCode.INVALID_ACCESS_TOKEN
                        && mPreferences.getRememberPassword()) {
                    mFxClient.login(
                            mPreferences.getSavedUsername(),
                            mPreferences.getSavedPassword(),
                            new FxClient.CompletionHandler<Session>() {
                                @Override
                                public void onSuccess(Session session) {
                                    mPreferences.setSessionToken(session.sessionToken()).apply();
                                    _fetchAccountList(handler, type, false);
                                }

                                @Override
                                public void onError(Exception e) {
                                    handler.onError(e);
                                }});
                } else {
                    handler.onError(e);
                }
            }
        });
    }

    /**
     * Retrieve all of the price alerts for an account.
     */
    public void getPriceAlerts(FxClient.CompletionHandler<ArrayList<PriceAlert>> handler, String accountId) {
        // Each of these proprietary calls reads the session token from preferences at call time,
        // so they follow the latest login or re-login.
        getProprietaryClient().getPriceAlerts(handler, accountId, mPreferences.getSessionToken());
    }

    public void createPriceAlert(FxClient.CompletionHandler<PriceAlert> handler, String symbol, PriceAlert.PriceType priceType, BigDecimal price, long userExpiresAt, String accountId) {
        getProprietaryClient().createPriceAlert(handler, symbol, priceType, price, userExpiresAt, accountId, mPreferences.getSessionToken());
    }

    public void modifyPriceAlert(FxClient.CompletionHandler handler, PriceAlert priceAlert, BigDecimal newPrice, long newExpiresAt, String accountId) {
        getProprietaryClient().changePriceAlert(handler, priceAlert.getId(), newPrice, newExpiresAt, accountId, mPreferences.getSessionToken());
    }

    public void deletePriceAlert(FxClient.CompletionHandler handler, PriceAlert priceAlert, String accountId) {
        getProprietaryClient().deletePriceAlert(handler, priceAlert.getId(), accountId, mPreferences.getSessionToken());
    }

    public void getNewsList(FxClient.CompletionHandler<List<NewsItem>> handler, String lang) {
        getProprietaryClient().getNewsList(handler, lang, mPreferences.getSessionToken());
    }

    public void getNewsArticle(FxClient.CompletionHandler<NewsItem> handler, long uid) {
        getProprietaryClient().getNewsArticle(handler, uid, mPreferences.getSessionToken());
    }
    
    public void toggleLock() {
        // Flips the platform lock stored in mFxApp's config.
        Log.i(TAG, "Toggled platform lock");
        mFxApp.config.togglePlatformLock();
    }

    @Override
    public FxClient getFxClient() {
        return mFxClient;
    }
    
    @Override
    public FxAccount getActiveAccount() {
        return (mActiveAccount == null ? null : mActiveAccount.getAccount());
    }

    public void listenForCompletionOfCards(FxClient.CompletionHandler<List<PaymentMethod>> completionHandler) {
        // Lazy creation of payment methods
        if (mPaymentMethods != null) {
            completionHandler.onSuccess(mPaymentMethods);
        } else {
            String braintreeToken = getBraintreeToken();
            // A fetch starts only when none has been started and a Braintree token exists; without
            // a token the handler just waits until prepareFundingCards is called.
            if (mGetPaymentMethodTask == null && braintreeToken != null) {
                prepareFundingCards(new BraintreeApi(this, braintreeToken));
            }
            addCardCompletionHandler(completionHandler);
        }
    }

    private void addCardCompletionHandler(FxClient.CompletionHandler<List<PaymentMethod>> completionHandler) {
        mPaymentCompletionHandlers.add(completionHandler);
    }

    /**
     * Replaces the tracked task; a task already running is not stopped, and whichever finishes
     * also drains the queue.
     */
    public void prepareFundingCards(BraintreeApi braintreeApi) {
        mGetPaymentMethodTask = new GetPaymentMethodTask(braintreeApi);
        mGetPaymentMethodTask.execute();
    }

    public void clearPaymentMethods() {
        // Forgetting both the task and the cache makes the next listenForCompletionOfCards start a
        // new fetch, once a token exists.
        mGetPaymentMethodTask = null;
        mPaymentMethods = null;
    }

    public void createBraintree(final FxClient.CompletionHandler<Void> completionHandler){
        // Requires an active account, whose currency is sent with the token request.
        getProprietaryClient().getBrainTreeToken(mPreferences.getSessionToken(), getActiveAccount().accountCurrency(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only a response without "DOCTYPE" is used as a token, after its quote characters
                // are stripped: a body of "\"abc\"" becomes abc.
                if(!response.contains("DOCTYPE")) {
                    String token = response.replace("\"", "");
                    mBraintree = Braintree.getInstance(TradeApplication.this, token);
                    mBraintreeToken = token;
                    completionHandler.onSuccess(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                completionHandler.onError(volleyError);
                Log.e("Funding", "Failed to retrieve braintree token/instance", volleyError);
            }
        });
    }


    public Braintree getBrainTree(){
        return mBraintree;
    }

    public String getBraintreeToken(){
        return mBraintreeToken;
    }
    /**
     * Before the request it records the current username, so the confirmation is shown only if the
     * same user is still signed in when the reply comes back. The activity must also implement
     * VisibilityInterface because of the casts below. On success the charge is tracked, the
     * caller's listener runs and then a message is shown.
     */
    public void deposit(final FragmentActivity activity, final FundingAccountInfo accountInfo, final String nonce, final String depositAmount,
                        final Response.Listener<JSONObject> successHandler,
                        final Response.ErrorListener errorListener){

        final String currentUser = getUsername();
        final String accountCurrency = accountInfo.getAccountCurrency();
        final String accountName = accountInfo.getAccountName();
        final String accountId = accountInfo.getAccountId();
        // Parsed synchronously, so a non-numeric amount throws NumberFormatException here, before
        // any request is sent.
        final BigDecimal amount = new BigDecimal(depositAmount);
        getProprietaryClient().createBraintreeDeposit(mPreferences.getSessionToken(), nonce, accountId, accountInfo.getType(), accountCurrency, amount.doubleValue(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // success, record for revenue tracking
                trackCharge(amount);
                successHandler.onResponse(jsonObject);
                String successMsg = getResources().getString(R.string.funding_succeeded_popup_message, depositAmount, accountCurrency, accountName);
                showDepositConfirmation((VisibilityInterface)activity, activity, successMsg, currentUser);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                errorListener.onErrorResponse(volleyError);
                // Network failures such as timeouts come without a response
                String responseToString = volleyError.networkResponse != null
                        ? new String(volleyError.networkResponse.data) : "";
                // The error text is chosen from the response body; with no body, the empty string
                // is passed.
                String errorMsg = ProprietaryUtilities.getFundingErrorString(TradeApplication.this, responseToString);
                showDepositConfirmation((VisibilityInterface)activity, activity, errorMsg, currentUser);
            }
        });
    }

    // Give the user a message about whether their deposit was successful.
    private void showDepositConfirmation(VisibilityInterface visibilityInterface, Activity activity, String msg, String depositedUserName){
        String userName = getUsername();
        if(mProprietaryClient != null && userName != null && userName.equals(depositedUserName)) {
            if (visibilityInterface.isVisible()) {
                new AlertDialog.Builder(activity)
                        .setMessage(msg)
                        .setCancelable(true)
                        .setPositiveButton(activity.getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Currency code to maximum deposit amount; null before the first reply and after a failed
     * fetch.
     */
    private Map<String, BigDecimal> mCurrencyToMaxDepositMap;

    private void updateFundableCurrencies(){
        final String sessionToken = mPreferences.getSessionToken();
        // Cleared first, so isCurrencyFundable reports false until the new reply arrives rather
        // than using an old list.
        mCurrencyToMaxDepositMap = null;
        if(sessionToken != null) {
            getProprietaryClient().getFundableCurrencies(new FxClient.CompletionHandler<Map<String, BigDecimal>>() {
                @Override
                public void onSuccess(Map<String, BigDecimal> currencies) {
                    mCurrencyToMaxDepositMap = currencies;
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "Unable to retrieve currencies to fund", e);
                }
            }, sessionToken);
        } else {
            Log.e(TAG, "Could not retrieve currencies for funding");
        }
    }

    /**
     * Checks if the account's currency can be funded through the funding API.
     */
    public boolean isCurrencyFundable(String currency){
        // False while the map is loading or after it failed to load, as well as for currencies
        // missing from it.
        return mCurrencyToMaxDepositMap != null && mCurrencyToMaxDepositMap.containsKey(currency);
    }

    public boolean isDebitCardOnly() {
        return getProprietaryClient().isDebitCardOnly();
    }

    private BigDecimal getMaxDeposit(String currency) {
        // May be null; DepositFragment then receives no maximum.
        return mCurrencyToMaxDepositMap == null ? null : mCurrencyToMaxDepositMap.get(currency);
    }

    /*
    Sets the FxClient platform.
     */
    private void setPlatformForSDK(Platform platform) {
        // Both overrides are stored under the "practice" key; updatePreferencesFromLogin calls
        // this only for a practice platform.
        EndpointOverride.createLegacyOverride(this, "practice", platform.URL);
        EndpointOverride.createNormalOverride(this, "practice", platform.normalURL);
    }

    public void goToWebFunding() {
        // The trade platform opens a fixed funding page; practice opens a page for the active
        // account, so an active account is required there.
        String url = mPreferences.isTradePlatform()
                ? "https://broker.example/funding/"
                : "https://broker.example/account/fms-demo/subaccount/edit/" + getActiveAccount().accountId();

        Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        // Put the users current session in the cookie so they do not have to login again
        String sessionToken = getSessionToken();

        Bundle bundle = new Bundle();
        // The session token is sent as two cookie values in a header bundle that the browser reads
        // from this extra.
        bundle.putString("Cookie", "TRADE_SSO_TOKEN=\"" + sessionToken + "\"; SSO_TOKEN=\"" + sessionToken + "\";");
        i.putExtra("com.android.browser.headers", bundle);
        // NEW_TASK is needed because startActivity is called on the application context, not on an
        // activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    public DepositFragment getDepositFragment(FundingAccountInfo fundingAccountInfo) {
        return DepositFragment.newInstance(fundingAccountInfo, getMaxDeposit(fundingAccountInfo.getAccountCurrency()));
    }

    /**
     * Get the economic calendar alert information
     * @param instrument  the instrument to get calendar events for
     * @param period      the period to cover
     * @param handler     receives the calendar items
     */
    public void getEconomicCalendar(String instrument, long period, FxClient.CompletionHandler<List<CalendarItem>> handler ){
        // Only the session token, the period and the handler are passed through, with the fixed
        // count of 5.
        getProprietaryClient().getEconomicCalendar(mPreferences.getSessionToken(), period, handler, 5);
    }

    public String getUserPreferencesName() {
        // Per-user preference file name and preferences from mFxApp.config; importUserPreferences
        // uses the name to find the file on disk.
        return mFxApp.config.getUserPreferencesName();
    }

    public SharedPreferences getUserPreferences(){
        return mFxApp.config.getUserPreferences();
    }

    /**
     * Helper function for importing legacy settings.
     * Only call this if the user has no stored preferences.
     * And if they *do* have defunct symbols filter preferences
     * being used under the old system.
     */
    private void importQuoteInstruments() {
        final String accountId = getActiveAccount().accountId();
        final String platform = ChartPersistence.getPlatformCode(isTradePlatform());

        // Checked again here so that a second call, once rows exist, adds nothing.
        QuoteInstrument[] currentInstruments = QuoteInstrument.getQuoteInstruments(getAppDb(), platform, accountId);
        if (currentInstruments.length <= 0) {
            String[] oldSymbols = getDeprecatedQuoteList();

            FxDatabaseHelper db = getAppDb();
            if (oldSymbols.length != 0) {
                // Symbols are saved without checking them against the account's instruments;
                // refreshQuotePanelInstruments later drops any it cannot look up.
                for (String nextSymbol : oldSymbols) {
                    QuoteInstrument selectedQuote = new QuoteInstrument(platform, accountId, nextSymbol);
                    selectedQuote.save(db);
                }
            }
        }
    }

    /**
     * Get the quote list prior to our 5.0 release
     * If the user has a deprecated quote list, return that
     * If not, get the old log in demo filter selected. 
     * Returns an empty array if neither exists, in case the user has been using default instruments
     */
    private String[] getDeprecatedQuoteList() {
        String[] oldSymbols;
        if (mPreferences.deprecated_5_0QuoteListExists()) {
            // The legacy list is one comma-separated string; "EUR_USD,USD_JPY" yields two symbols.
            oldSymbols = mPreferences.getdeprecated_5_0QuoteList().split(",");
        } else {
            // A null filter from config becomes an empty array, so callers can always take length.
            oldSymbols = getApp().config.getSelectedSymbolsFilter();

            if (oldSymbols == null) {
              oldSymbols = new String[0];
            }
        }

        return oldSymbols;
    }

    /**
     *  The user can select different preferences for each account they log in with.
     *  To accomplish this, the "user preferences name" varies.
     *  If a customer is updating, we should try and move over their preferences for the current trade platform 
     * @param accounts  We need this to match accounts with quote instruments
     */
    private void importUserPreferences(List<FxAccount> accounts) {

        // Platform codes are assigned to existing quote rows before the preference files are
        // looked at.
        updateQuoteInstruments(accounts);

        // The shared_prefs folder sits beside the files folder in the app's data folder; it is
        // found by path because SharedPreferences cannot tell whether a file already exists.
        File prefsDir = new File(getApplicationContext().getFilesDir().getParentFile(), "shared_prefs");

        // File in the current style we might like to make
        File currentTradeDefaultsFile = new File(prefsDir, getUserPreferencesName() + ".xml");

        // Copying happens only when the per-user file is missing and the old package-default file
        // exists, so settings already in the per-user file are never overwritten.
        if (!currentTradeDefaultsFile.exists()) {
            // File in old style we might like to read from
            String oldTradeDefaultsName = getPackageName() + "_preferences.xml";
            File oldTradeDefaultsFile = new File(prefsDir, oldTradeDefaultsName);

            if (oldTradeDefaultsFile.exists()) {
                copyUserPreferences(
                        getSharedPreferences(getPreferencesName(oldTradeDefaultsFile), 0),
                        getSharedPreferences(getPreferencesName(currentTradeDefaultsFile), 0));
            }
        }
    }

    private void updateQuoteInstruments(List<FxAccount> accounts) {
        String platform = ChartPersistence.getPlatformCode(isTradePlatform());
        FxDatabaseHelper db = getAppDb();
        for (FxAccount account : accounts) {
            // Rows stored under the literal platform code "==set me==" for each of the user's
            // accounts are rewritten with the current platform code.
            QuoteInstrument[] unclaimedQuotes = QuoteInstrument.getQuoteInstruments(db, "==set me==", account.accountId());
            for (QuoteInstrument unclaimed : unclaimedQuotes) {
                // The row's own id is kept, so each save targets the same row with the new
                // platform code.
                QuoteInstrument claimed = new QuoteInstrument(unclaimed.getId(), platform, unclaimed.getAccountId(), unclaimed.getSymbol());
                claimed.save(db);
            }
        }
    }

    /**
     * getSharedPreferences takes a name without an extension: "abc.xml" becomes "abc", and a name
     * without ".xml" is returned unchanged.
     */
    private String getPreferencesName(File prefsFile) {
        String name = prefsFile.getName();
        if (name.endsWith(".xml")) name = name.substring(0, name.length() - 4);
        return name;
    }

    /**
     * Copies only the listed keys, and only those present in the source, so the destination keeps
     * its own defaults for the rest. The sl, bounds, tp and ts type values go through the
     * "percentNAV" filter, and the changes are applied asynchronously in one batch.
     */
    private void copyUserPreferences(SharedPreferences source, SharedPreferences dest) {
        SharedPreferences.Editor destEditor = dest.edit();
        final boolean useSlash = true;

        copyBooleanPreference(source, destEditor, R.string.pref_key_trade_defaults_sl_enable, false);
        copyStringPreference(source, destEditor, R.string.pref_key_trade_defaults_sl_type, DEFAULT_TYPE_PERCENT_PRICE, useSlash);
        copyStringPreference(source, destEditor, R.string.pref_key_trade_defaults_sl_value, DEFAULT_VALUE_PERCENT_PRICE);

        copyBooleanPreference(source, destEditor, R.string.pref_key_trade_defaults_bounds_enable, false);
        copyStringPreference(source, destEditor, R.string.pref_key_trade_defaults_bounds_type, DEFAULT_TYPE_PERCENT_PRICE, useSlash);
        copyStringPreference(source, destEditor, R.string.pref_key_trade_defaults_bounds_value, "0.03");

        copyBooleanPreference(source, destEditor, R.string.pref_key_trade_defaults_tp_enable, false);
        copyStringPreference(source, destEditor, R.string.pref_key_trade_defaults_tp_type, DEFAULT_TYPE_PERCENT_PRICE, useSlash);
        copyStringPreference(source, destEditor, R.string.pref_key_trade_defaults_tp_value, DEFAULT_VALUE_PERCENT_PRICE);

        copyBooleanPreference(source, destEditor, R.string.pref_key_trade_defaults_ts_enable, false);
        copyStringPreference(source, destEditor, R.string.pref_key_trade_defaults_ts_type, DEFAULT_TYPE_PERCENT_PRICE, useSlash);
        copyStringPreference(source, destEditor, R.string.pref_key_trade_defaults_ts_value, DEFAULT_VALUE_PERCENT_PRICE);

        copyBooleanPreference(source, destEditor, R.string.pref_key_trade_defaults_units_enable, false);
        copyStringPreference(source, destEditor, R.string.pref_key_trade_defaults_units_type, "units");
        copyStringPreference(source, destEditor, R.string.pref_key_trade_defaults_units_value, "0");

        copyBooleanPreference(source, destEditor, R.string.pref_key_push_notifications, true);

        copyBooleanPreference(source, destEditor, R.string.pref_key_hide_empty_candles, false);

        Resources res = getResources();
        copyBooleanPreference(source, destEditor, R.string.pref_key_dow_jones_provider, res.getBoolean(R.bool.dow_jones_default_value));
        copyBooleanPreference(source, destEditor, R.string.pref_key_solnofen_forex_blog_provider, res.getBoolean(R.bool.solnofen_forex_blog_default_value));
        copyBooleanPreference(source, destEditor, R.string.pref_key_fourcast_provider, res.getBoolean(R.bool.fourcast_default_value));

        copyStringPreference(source, destEditor, R.string.pref_key_news_language, "ENG");

        destEditor.apply();
    }

    /**
     * Writes only when the source has the key, so the default argument matters only as
     * getBoolean's required fallback.
     */
    private void copyBooleanPreference(SharedPreferences source, SharedPreferences.Editor destEditor, int keyResId, boolean defaultValue) {
        String key = getString(keyResId);
        if (source.contains(key)) {
            destEditor.putBoolean(key, source.getBoolean(key, defaultValue));
        }
    }

    private void copyStringPreference(SharedPreferences source, SharedPreferences.Editor destEditor, int keyResId, String defaultValue) {
        copyStringPreference(source, destEditor, keyResId, defaultValue, false);
    }

    /**
     * With percentNavFilter set, the value "percentNAV" is stored as "percentNav"; every other
     * value is copied unchanged.
     */
    private void copyStringPreference(SharedPreferences source, SharedPreferences.Editor destEditor, int keyResId, String defaultValue, boolean percentNavFilter) {
        String key = getString(keyResId);
        if (source.contains(key)) {
            String value = source.getString(key, defaultValue);
            if (percentNavFilter && value.equals("percentNAV")) {
                value = "percentNav";
            }
            destEditor.putString(key, value);
        }
    }

    public RecoveryStack getRecoveryStack(String baseTag) {
        // The main-thread assertion protects the plain HashMap; a missing tag gets a new empty
        // stack that is stored and returned, so the result is never null.
        ThreadUtil.assertMainThread("Must perform Fragment management in the main thread");
        RecoveryStack stack = mRecoveryStacks.get(baseTag);
        if (stack == null) {
            stack = new RecoveryStack();
            mRecoveryStacks.put(baseTag, stack);
        }
        return stack;
    }

    public void clearRecoveryStack(String baseTag) {
        ThreadUtil.assertMainThread("Must perform Fragment management in the main thread");
        mRecoveryStacks.remove(baseTag);
    }

    private void clearAllRecoveryStacks() {
        // Unlike the tag-based methods this does not assert the main thread; logout calls it.
        mRecoveryStacks.clear();
    }

    /**
     * These methods pass their arguments straight to mFxApp, so they need onCreate to have run.
     */
    public String getInstallSource() {
        return mFxApp.getInstallSource();
    }

    public boolean mustCheckForUpdates() {
        return mFxApp.mustCheckForUpdates();
    }

    public boolean hasAppPermission(Activity host, String permissionName) {
        return mFxApp.hasAppPermission(host, permissionName);
    }

    public void requestAppPermission(Activity host, String permissionName, int requestCode, int promptResId) {
        mFxApp.requestAppPermission(host, permissionName, requestCode, promptResId);
    }

    public boolean isPermissionGranted(String targetPermission, String[] permissions, int[] grantResults) {
        return mFxApp.isPermissionGranted(targetPermission, permissions, grantResults);
    }

    public void performCheckForUpdates(Activity host) {
        mFxApp.performCheckForUpdates(host);
    }

    public void setHasCheckedForUpdates() {
        mFxApp.setHasCheckedForUpdates();
    }

    public void clearHasCheckedForUpdates() {
        mFxApp.clearHasCheckedForUpdates();
    }

    public void checkForCrashes(Activity host) {
        mFxApp.checkForCrashes(host);
    }

    /**
     * Wrapper for details of an account which we need all over the place.
     * 
     * Since this object has a single immutable state, we can do fast,
     * lock-free lookups to extract all the important data about an account --- but
     * we have to create a new one whenever one of its properties changes,
     * or when the account itself changes.
     */
    private class ActiveFxAccount {
        private final FxAccount mAccount;
        private final Map<String, Instrument> mAllInstruments;
        private final Instrument[] mSortedInstruments;
        
        /**
         * The map is wrapped in an unmodifiable view, not copied; the sorted array is built once
         * here using Instrument's natural ordering, so lookups and sorted reads need no locking
         * afterwards.
         */
        public ActiveFxAccount(FxAccount account, Map<String, Instrument> instrumentMap) {
            mAccount = account;
            mAllInstruments = Collections.unmodifiableMap(instrumentMap);
            Instrument[] sortedInstruments = instrumentMap.values().toArray(new Instrument[instrumentMap.size()]);
            Arrays.sort(sortedInstruments);
            mSortedInstruments = sortedInstruments;
        }
        
        /**
         * Used when only account fields such as the balance change: the new account shares the old
         * snapshot's map and sorted array.
         */
        public ActiveFxAccount(FxAccount account, ActiveFxAccount that) {
            mAccount = account;
            this.mAllInstruments = that.mAllInstruments;
            this.mSortedInstruments = that.mSortedInstruments;
        }
        
        public FxAccount getAccount() {
            return mAccount;
        }
        
        public Map<String, Instrument> getInstrumentsMap() {
            return mAllInstruments;
        }
        
        public Instrument[] getSortedInstruments() {
            return mSortedInstruments;
        }
        
        /**
         * Null for a symbol this account does not have.
         */
        public Instrument getInstrument(String symbol) {
            return mAllInstruments.get(symbol);
        }
    }
    
    /**
     * A monster of a task responsible for setting up our entire application
     * at the beginnning of login. Doesn't finish until the user is ready to
     * start using the application. Shows the loading activity until that time.
     */
    private class LoginTask extends AsyncTask<Void, LoadedState, Void> {

        /**
         * The activity that started loading; it hosts the loading screen, receives error dialogs
         * and is finished when the main activity is launched.
         */
        final Activity mActivity;
        final boolean mStartLoginOnError;
        
        LoginTask(Activity activity, boolean startLoginOnError) {
            mActivity = activity;
            mStartLoginOnError = startLoginOnError;
        }
        
        @Override
        protected void onPreExecute() {
        	// Runs on the main thread before the background work starts; the request code lets
        	// finishActivity close the loading screen later.
        	super.onPreExecute();
            mActivity.startActivityForResult(new Intent(mActivity, LoadingActivity.class),
                    REQUEST_CODE_LOADING_ACTIVITY);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A new client is made on each load, replacing any client from an earlier session.
            newFxClient();
            try {
                // A failed token login is only logged; the account list request then decides
                // whether the session works, and its failure goes to the catch below.
                login(mPreferences.getSessionToken(), mPreferences.getSavedUsername());
            } catch (Exception e) {
                // Even if this login fails, carry on to the account list
                // request below.
                Log.e(TAG, "loginWithSessionToken:", e);
            }
            
            try {
                SynchronousCompletionHandler<List<FxAccount>> request = new SynchronousCompletionHandler<List<FxAccount>>();
                mFxClient.getAccountList(RequestType.STANDARD, request);
                List<FxAccount> accounts = request.awaitResponse();

                // Select the user's most recently used account --- or if they don't
                // have any logged accounts, just the first one in the list.
                FxAccount accountSummary = loadActiveAccount(accounts); 
                // Each publishProgress reaches onProgressUpdate on the main thread, which turns it
                // into a local broadcast.
                publishProgress(LoadedState.ACCOUNTS_LOADED);
                // Migrate settings from the older preferences layout
                importUserPreferences(accounts);
                // Updates the currencies which can be funded
                updateFundableCurrencies();

                // Blocks this background thread until both the instruments and the account details
                // have finished.
                fetchInstrumentsAndAccountDetails(accountSummary.accountId(), mActivity, mStartLoginOnError);
                publishProgress(LoadedState.INSTRUMENTS_LOADED);

                ChartPersistence chartPersistence = new ChartPersistence(TradeApplication.this);
                // The last-used graph interval from the login config is handed to ChartPersistence
                // to bring into the chart preferences.
                int chartFrequency3x = mFxApp.config.getLastUsedGraphInterval();
                chartPersistence.importChartPreferences(TradeApplication.this, chartFrequency3x);

                setupTracker();
                String username = mPreferences.getSavedUsername();
                if (!username.isEmpty()) {
                    // Send username data to Crashlytics
                    Crashlytics.setUserIdentifier(username);
                }
            } catch (final Exception e) {
                // The dialog must be built on the UI thread, hence runOnUiThread, while the
                // loading-error handling runs right here on the background thread.
                mActivity.runOnUiThread(new Runnable() {
                	public void run() {
                		showAccountListError(e, mActivity);
                	}
                });
                _onLoadingError(e, mActivity, mStartLoginOnError);
            }
            return null;
        }
        
        @Override
        protected void onProgressUpdate(LoadedState... values) {
            // Every publishProgress call passes exactly one state, so only the first value is
            // read.
            switch (values[0]) {
                case ACCOUNTS_LOADED:
                    LocalBroadcastManager.getInstance(mActivity)
                            .sendBroadcast(new Intent("com.solnofen.fxtrade.ACTION_ACCOUNTS_LOADED"));
                    break;
                case INSTRUMENTS_LOADED:
                    LocalBroadcastManager.getInstance(mActivity)
                            .sendBroadcast(new Intent("com.solnofen.fxtrade.ACTION_INSTRUMENTS_LOADED"));
                    break;
            }
        }
        
        @Override
        protected void onPostExecute(Void result) {
            // Runs after doInBackground whichever way it ended: it closes the loading screen and
            // then launches the main activity.
            mActivity.finishActivity(REQUEST_CODE_LOADING_ACTIVITY);
            launchMainActivity(mActivity);
        }
    }

    /**
     * Fetches the card list off the main thread and reports to every queued handler when done.
     */
    private class GetPaymentMethodTask extends AsyncTask<Void, Void, List<PaymentMethod>> {
        BraintreeApi mBraintreeApi;
        Exception mError;

        GetPaymentMethodTask(BraintreeApi braintreeApi) {
            mBraintreeApi = braintreeApi;
        }
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the fetch; clearing the cache makes
            // listenForCompletionOfCards queue new handlers instead of returning stale cards.
            mPaymentMethods = null;
        }

        @Override
        protected ArrayList<PaymentMethod> doInBackground(Void... params) {
            // On failure the list stays empty and mError records the cause; onPostExecute checks
            // mError, not the list.
            ArrayList<PaymentMethod> methods = new ArrayList<>();
            try {
                methods.addAll(mBraintreeApi.getPaymentMethods());
            } catch (ErrorWithResponse errorWithResponse) {
                Log.e("ErrorWithResponse", PAYMENT_RETRIEVAL_FAILURE_MSG, errorWithResponse);
                mError = errorWithResponse;
            } catch (BraintreeException e) {
                Log.e("BraintreeException", PAYMENT_RETRIEVAL_FAILURE_MSG, e);
                mError = e;
            }
            return methods;
        }

        @Override
        protected void onPostExecute(List<PaymentMethod> paymentMethods) {
            FxClient.CompletionHandler<List<PaymentMethod>> ch;
            if (mError != null) {
                // Clears the tracked task only if it is still this one, so a newer fetch started
                // meanwhile is not forgotten; every queued handler then gets the error.
                if (mGetPaymentMethodTask == this) mGetPaymentMethodTask = null;
                while ((ch = mPaymentCompletionHandlers.poll()) != null) {
                    ch.onError(mError);
                }
                return;
            }
            // Cached before the queue is drained, so handlers added from now on are answered
            // straight from the cache.
            mPaymentMethods = paymentMethods;
            while ((ch = mPaymentCompletionHandlers.poll()) != null) {
                ch.onSuccess(mPaymentMethods);
            }
        }
    }
    
    /**
     * The order in which LoginTask publishes its progress: accounts first, then instruments.
     */
    private enum LoadedState {
        ACCOUNTS_LOADED,
        INSTRUMENTS_LOADED,
    }
    
    /**
     * Passed to the FxClient constructor in newFxClient.
     */
    static final String SOLNOFEN_BRAND_API_KEY = "YOUR_API_KEY";
    
    private static final String PAYMENT_RETRIEVAL_FAILURE_MSG = "Failed to retrieve payment methods from braintree";

    /**
     * Fallback values for copyUserPreferences; they are never written unless the key already
     * exists in the source.
     */
    private static final String DEFAULT_VALUE_PERCENT_PRICE = "0.15";

    private static final String DEFAULT_TYPE_PERCENT_PRICE = "percentPrice";

}
