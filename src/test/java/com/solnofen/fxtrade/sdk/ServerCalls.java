package com.solnofen.fxtrade.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Test helper: runs an FxClient-style call against the stand-in server and waits for its answer,
 * running the main looper, where Volley delivers the app's callbacks.
 */
public final class ServerCalls {

    private ServerCalls() {
    }

    public interface Call<T> {
        void run(FxClient.CompletionHandler<T> handler) throws Exception;
    }

    private static final class Failure {
        final Exception error;
        Failure(Exception error) { this.error = error; }
    }

    private static final Object NOTHING = new Object();

    public static <T> T await(Call<T> call) throws Exception {
        Object result = run(call);
        if (result instanceof Failure) {
            Exception e = ((Failure) result).error;
            throw new AssertionError("request failed: " + e, e);
        }
        @SuppressWarnings("unchecked") T value = (T) result;
        return value;
    }

    public static Exception awaitError(Call<?> call) throws Exception {
        Object result = run(call);
        if (!(result instanceof Failure)) {
            fail("expected an error, got " + result);
        }
        return ((Failure) result).error;
    }

    /** Runs the main looper until the condition holds (or fails after the timeout). */
    /** Runs the main looper (where Volley answers) until the TradeFacade callback has been called. */
    public static <T> T awaitFacade(java.util.function.Consumer<unnamed.TradeFacade.Callback<T>> call) throws Exception {
        java.util.concurrent.atomic.AtomicReference<Object> answer = new java.util.concurrent.atomic.AtomicReference<>();
        call.accept(new unnamed.TradeFacade.Callback<T>() {
            @Override
            public void onSuccess(T t) {
                answer.compareAndSet(null, new Object[]{t});
            }

            @Override
            public void onError(Exception exc) {
                answer.compareAndSet(null, exc);
            }
        });
        waitUntil(() -> answer.get() != null, 15000);
        if (answer.get() instanceof Exception) {
            throw new AssertionError("request failed: " + answer.get(), (Exception) answer.get());
        }
        @SuppressWarnings("unchecked") T value = (T) ((Object[]) answer.get())[0];
        return value;
    }

    public static void waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            fail("no answer within " + timeoutMs + " ms");
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> Object run(Call<T> call) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>(NOTHING);
        call.run(new FxClient.CompletionHandler() {
            @Override public void onSuccess(Object response) {
                result.compareAndSet(NOTHING, response);
            }
            @Override public void onError(Exception error) {
                result.compareAndSet(NOTHING, new Failure(error));
            }
        });
        waitUntil(() -> result.get() != NOTHING, 15000);
        return result.get();
    }

    /** The stand-in trading server for one test: started before it on a free loopback port, stopped after. */
    public static final class StandIn extends org.junit.rules.ExternalResource {
        public stubs.server.TradingServer server;

        @Override
        protected void before() {
            server = stubs.server.TradingServer.start(0);
            newProcess();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** As on a new start of the app: no watchlist cached, the app's database not yet opened (statics outlive a test in this JVM). */
    private static void newProcess() {
        unnamed.InstrumentCache.setInstruments(java.util.Collections.emptyList());
        org.robolectric.util.ReflectionHelpers.setStaticField(unnamed.DatabaseProvider.class, "database", null);
    }

    /** Points the app's endpoint override files at the stand-in and logs its seed user in: the session token. */
    public static String signIn(stubs.server.TradingServer server) throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        com.solnofen.fxtrade.EndpointOverride.createLegacyOverride(context, "practice", server.baseUrl());
        com.solnofen.fxtrade.EndpointOverride.createNormalOverride(context, "practice", server.baseUrl());
        return sessionToken("demo", "demo1234");
    }

    /** A user's session token from the stand-in the endpoint files point at. */
    private static String sessionToken(String user, String password) throws Exception {
        FxClient fx = new FxClient(org.robolectric.RuntimeEnvironment.getApplication(), "test-client", 0);
        Session session = await(h -> fx.login(user, password, h));
        return session.sessionToken();
    }

    /** The TradeFacade as MainApplication.createClients builds it: NetworkHolder.Builder over the signed-in session. */
    public static unnamed.TradeFacade facade(stubs.server.TradingServer server) throws Exception {
        return facade(server, signIn(server));
    }

    private static unnamed.TradeFacade facade(stubs.server.TradingServer server, String token) {
        unnamed.NetworkHolder.Builder builder = new unnamed.NetworkHolder.Builder(org.robolectric.RuntimeEnvironment.getApplication(),
                new com.solnofen.fxtrade.sdk.session.SessionManager(() -> token), 0, "1.0", false, new unnamed.NetworkStack());
        builder.setV20Url(server.baseUrl()).setV20Token(server.baseUrl()).setOpenUrl(server.baseUrl())
                .setLimboAuthToken("test-client").setCandlesNetworkName("V20NetworkManager");
        return new unnamed.TradeFacade(builder.build());
    }

    /** The user's account with this id, as the facade lists it. */
    public static FxAccount account(unnamed.TradeFacade facade, String accountId) throws Exception {
        java.util.List<FxAccount> accounts = ServerCalls.<java.util.List<FxAccount>>awaitFacade(facade::fetchAccounts);
        for (FxAccount a : accounts) {
            if (accountId.equals(a.accountId())) {
                return a;
            }
        }
        throw new AssertionError(accountId + " not listed: " + accounts);
    }

    /**
     * The app from its start, signed in as a person does it: the sign-in screen (privacy policy agreed,
     * log in), the hosted sign-in page completed for a user registered on the stand-in; then the platform screen
     * that the sign-in opens (PhoneImageViewActivity), started from the app's own intent, with the app
     * signed in: its clients, user and active account.
     */
    public static com.solnofen.fxtrade.PhoneImageViewActivity platformScreen(stubs.server.TradingServer server) throws Exception {
        // A new user with practice accounts, made on the broker's web registration page.
        java.net.HttpURLConnection form = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "/register/mobile").openConnection();
        form.setRequestMethod("POST");
        form.setDoOutput(true);
        form.getOutputStream().write("username=trader&password=secret99&email=trader%40example.com".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        if (form.getResponseCode() != 200) {
            fail("registration refused: HTTP " + form.getResponseCode());
        }
        return platformScreen(server, "trader", "secret99");
    }

    /** The same, for another user of the stand-in (e.g. canada/canada1234, who funds a live account by card). */
    public static com.solnofen.fxtrade.PhoneImageViewActivity platformScreen(stubs.server.TradingServer server, String user, String password) throws Exception {
        return platformScreen(signedIn(server, user, password));
    }

    /** The platform screen last started here (a restart ends it). */
    private static org.robolectric.android.controller.ActivityController<com.solnofen.fxtrade.PhoneImageViewActivity> shown;

    private static com.solnofen.fxtrade.PhoneImageViewActivity platformScreen(android.content.Intent main) throws Exception {
        // The sign-in task's last step, the active account and its instruments, answers on the main looper.
        waitUntil(() -> com.solnofen.fxtrade.MainApplication.instance.getActiveAccount() != null, 15000);
        shown = org.robolectric.Robolectric.buildActivity(com.solnofen.fxtrade.PhoneImageViewActivity.class, main).setup();
        return shown.get();
    }

    /**
     * The app started again, as after its process ended: the platform screen closed, no watchlist cached, the
     * database closed; the sign-in screen signs the user in again by itself and opens the platform screen.
     */
    public static com.solnofen.fxtrade.PhoneImageViewActivity restart() throws Exception {
        shown.pause().stop().destroy();
        newProcess();
        org.robolectric.Robolectric.buildActivity(com.solnofen.fxtrade.login.PlatformSelectActivity.class).setup();
        return platformScreen(mainScreenIntent());
    }

    /** The sign-in of platformScreen, up to the app's intent for the platform screen (not started). */
    public static android.content.Intent signedIn(stubs.server.TradingServer server, String user, String password) throws Exception {
        hostedSignIn(server);
        if (!stubs.signin.HostedSignIn.complete(user, password)) {
            fail("no sign-in open");
        }
        return mainScreenIntent();
    }

    /** The app's intent for its platform screen, once its sign-in task asks for it. */
    private static android.content.Intent mainScreenIntent() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        AtomicReference<android.content.Intent> main = new AtomicReference<>();
        waitUntil(() -> {
            android.content.Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(unnamed.TrackingActivityResolver.getMainActivityClass(app).getName())) {
                main.set(next);
            }
            return main.get() != null;
        }, 15000);
        return main.get();
    }

    /** The app's sign-in screen, pointed at the stand-in, after "log in": the hosted sign-in page is open. */
    public static com.solnofen.fxtrade.login.PlatformSelectActivity hostedSignIn(stubs.server.TradingServer server) throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Both platforms in each override file (EndpointOverride.create*Override writes one key a file).
        for (String file : new String[] {"endpoints.txt", "endpoints-legacy.txt"}) {
            java.util.Properties p = new java.util.Properties();
            p.setProperty("practice", server.baseUrl());
            p.setProperty("trade", server.baseUrl());
            try (java.io.OutputStream os = app.openFileOutput(file, 0)) {
                p.store(os, null);
            }
        }
        // Process start: the manifest's androidx.startup provider; a current remote config; a browser for the hosted page.
        androidx.startup.AppInitializer.getInstance(app).initializeComponent(androidx.work.WorkManagerInitializer.class);
        unnamed.Preferences.put("FRCLastFetchBuildNumber", unnamed.BuildInfo.getBuildNumber());
        unnamed.Preferences.put("FRCLastFetchedAt", String.valueOf(System.currentTimeMillis()));
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "com.android.browser.BrowserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("http://www.example.com")), browser);

        com.solnofen.fxtrade.login.PlatformSelectActivity signIn = org.robolectric.Robolectric.buildActivity(com.solnofen.fxtrade.login.PlatformSelectActivity.class).setup().get();
        waitUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null, 15000);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        signIn.findViewById(com.solnofen.fxtrade.R.id.login_button).performClick();
        waitUntil(stubs.signin.HostedSignIn::isPending, 15000);
        return signIn;
    }

    /**
     * What a React Native screen sends (they don't run on the JVM): the action TYPE, with the account the app last
     * handed them (SET_SELECTED_ACCOUNT), through the app's ReduxStore to the activity whose React screens send it.
     */
    public static void reactNativeAction(android.app.Activity activity, String type) {
        reactNativeAction(activity, type, new String[0]);
    }

    /** The same, with the action's own fields as name, value pairs (e.g. a Transactions row's transactionID, accountID). */
    public static void reactNativeAction(android.app.Activity activity, String type, String... fields) {
        // The React context that the activity's React screens started and resumed (e.g. the accounts list in the phone's drawer).
        com.facebook.react.bridge.ReactContext context = com.solnofen.fxtrade.MainApplication.instance.getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        if (context == null || context.getCurrentActivity() != activity) {
            throw new IllegalStateException("No React Native screen runs in " + activity);
        }
        com.solnofen.fxtrade.reactnative.ReduxStore store = context.getNativeModule(com.solnofen.fxtrade.reactnative.ReduxStore.class);
        // The screens' store tells the app it is ready (the app then sends its queued actions, SET_SELECTED_ACCOUNT among them).
        store.ready();
        com.facebook.react.bridge.ReadableMap account = null;
        for (com.facebook.react.modules.core.DeviceEventManagerModule.Event e : com.facebook.react.modules.core.DeviceEventManagerModule.getEmittedEvents()) {
            com.facebook.react.bridge.ReadableMap sent = (com.facebook.react.bridge.ReadableMap) e.data;
            if ("SET_SELECTED_ACCOUNT".equals(sent.getString("type"))) account = sent.getMap("account");
        }
        com.facebook.react.bridge.JavaOnlyMap action = new com.facebook.react.bridge.JavaOnlyMap();
        action.putString("type", type);
        // With fields given, the action names its own (e.g. the account row tapped: accountID).
        if (account != null && fields.length == 0) action.putMap("account", account);
        for (int i = 0; i + 1 < fields.length; i += 2) action.putString(fields[i], fields[i + 1]);
        store.dispatch(action);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drop-in's card screens (Braintree's activity, outside the app, where the card is picked or entered) answer the
     * activity that started them with a card nonce, as they do once Braintree has taken the card.
     */
    public static void dropInAnswers(android.app.Activity activity, android.content.Intent dropIn, String nonce) throws Exception {
        shadowOf(activity).receiveResult(dropIn, android.app.Activity.RESULT_OK, dropInResult(nonce));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The result Drop-in's card screens finish with once Braintree has taken the card: its nonce. */
    public static android.content.Intent dropInResult(String nonce) throws Exception {
        com.braintreepayments.api.DropInResult result = org.robolectric.util.ReflectionHelpers.callConstructor(com.braintreepayments.api.DropInResult.class);
        com.braintreepayments.api.PaymentMethodNonce card = org.robolectric.util.ReflectionHelpers.callStaticMethod(com.braintreepayments.api.CardNonce.class, "fromJSON",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(org.json.JSONObject.class, new org.json.JSONObject(
                        "{\"nonce\":\"" + nonce + "\",\"details\":{\"cardType\":\"Visa\",\"lastTwo\":\"11\",\"lastFour\":\"1111\"}}")));
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(result, "setPaymentMethodNonce",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(com.braintreepayments.api.PaymentMethodNonce.class, card));
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(result, "setDeviceData",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "{\"correlation_id\":\"" + nonce + "\"}"));
        return new android.content.Intent().putExtra(com.braintreepayments.api.DropInResult.EXTRA_DROP_IN_RESULT, result);
    }

    /**
     * Taps the platform screen's More tab, then the More menu's item: the screen that the menu pushes
     * into the tab's container.
     */
    public static androidx.fragment.app.Fragment moreMenuItem(com.solnofen.fxtrade.PhoneImageViewActivity screen, int itemId) {
        screen.viewPager.setCurrentItem(com.solnofen.fxtrade.TabDefinition.MORE_BUTTON.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        com.solnofen.fxtrade.NavigationOverflowFragment more = (com.solnofen.fxtrade.NavigationOverflowFragment) screen.pagerAdapter.getCurrentFragment();
        more.onMenuItemSelected(itemId);
        shadowOf(Looper.getMainLooper()).idle();
        return more.getChildFragmentManager().findFragmentById(com.solnofen.fxtrade.R.id.drawer_container);
    }
}
