/*
 * Hand-written dependency injection for one activity and its fragments. Each inject method takes
 * what the target needs from the ApplicationComponent app, so those objects are shared across
 * activities, while deep-link handlers, telemetry, card-reading managers and account-switching use
 * cases are built anew on each call. The image view activities share a common step,
 * injectImageViewActivity, and then get their navigator and link handler. generatedComponent
 * lazily builds and caches the view-model entry point for Hilt's factory.
 */
package unnamed;

import android.app.Activity;

/**
 * The component of one activity (and of its fragments), written by hand: it injects them with
 * what the application component makes.
 */
public class ActivityComponent implements PlatformSelectActivityInjector, LoginFragmentGeneratedInjector, LauncherTargetInjector,
        FirebaseConfigLoadingInjector, UniversalPlatformInjector,
        PhoneActivityInjector, TabletActivityInjector, ChartFragmentGeneratedInjector, VerticalRatesFragmentInjector,
        dagger.hilt.internal.GeneratedComponentManager<Object> {
    public final ApplicationComponent app;
    public final Activity activity;

    public ActivityComponent(ApplicationComponent app, Activity activity) {
        this.app = app;
        this.activity = activity;
    }

    @Override
    public void injectPlatformSelectActivity(com.solnofen.fxtrade.login.PlatformSelectActivity activity) {
        // Both trackers below (716 and 717) receive the same app.analyticsTracker() result, so one
        // object serves both roles.
        activity.setAppSession(app.appSession());
        activity.setApplicationSharedPreferences(app.sharedPreferences());
        activity.setOrchestrationManager(app.orchestrationManager());
        activity.setFirebaseAnalytics(app.analyticsTracker());
        activity.setAmplitudeTracker(app.analyticsTracker());
        activity.setUserViewModel(app.userViewModel());
        activity.setAuth0Client(app.auth0());
        activity.setBuildRegistrationUrlUseCase(app.buildRegistrationUrlUseCase());
        activity.setV20TradingEnvironmentViewModel(app.accountViewModel());
        activity.setTokenManager(app.tokenManager());
        activity.setFeatureFlagManager(app.featureFlagManager());
        activity.setAppMonitoring(app.appMonitoring());
    }

    @Override
    public void injectLauncherTarget(com.solnofen.fxtrade.login.LauncherTarget activity) {
        // Casts app.application to App, so a different Application subclass fails here with a
        // ClassCastException.
        activity.setApplication2((App) app.application);
        activity.setTokenManager(app.tokenManager());
        // The component's link handlers (getSetOfDeepLinkHandler) that the program holds, in their order.
        activity.setDeeplinkHandler(new DeeplinkHandler(java.util.Arrays.asList(new UniversalDeepLinkHandler((App) app.application),
                new AddFundsDeepLinkHandler(app.navigator()))));
        activity.setUserViewModel(app.userViewModel());
        activity.setSettings(app.accountViewModel());
        // A fresh Telemetry instance is made on every injection.
        activity.setTelemetry(new Telemetry());
    }

    @Override
    public void injectLoginFragment(com.solnofen.fxtrade.login.LoginFragment fragment) {
        // The login fragment is filled through a static helper rather than a setter on the
        // fragment.
        LoginFragmentInjector.injectRegistrationUrlUseCase(fragment, app.buildRegistrationUrlUseCase());
    }

    @Override
    public void injectActivity(com.solnofen.fxtrade.FirebaseConfigLoadingActivity activity) {
        activity.featureFlagManager = app.featureFlagManager();
        activity.amplitudeTracker = app.analyticsTracker();
    }

    @Override
    public void injectActivity(com.solnofen.fxtrade.UniversalPlatformActivity activity) {
        // The same handler instance is passed for both handler parameters of the card reading
        // manager, so one object receives both roles.
        CardReadingHandler toStore = new ReduxCardReadingHandler();
        activity.setCardReadingManager(new com.solnofen.fxtrade.feature.cardreader.MicroblinkCardReadingManager(
                activity.getApplicationContext(), toStore, toStore));
        activity.setPushNotificationsPermissionHandler(new PushNotificationsPermissionHandler());
        activity.setUserViewModel(app.userViewModel());
        activity.setFeatureFlagManager(app.featureFlagManager());
        activity.setNavigator(app.navigator());
        activity.setTradingPushNotificationsRepository(app.tradingPushNotificationsRepository());
        activity.setAuthenticationViewModel(app.authenticationViewModel());
        // A new use case is made for each activity, built from the app's shared dispatchers and
        // view models.
        activity.setAccountSwitcherSelectionUseCase(new com.solnofen.fxtrade.account.AccountSwitcherSelectionUseCase(
                app.dispatchersProvider(), app.userViewModel(), app.authenticationViewModel()));
    }
    @Override
    public void injectPhoneImageViewActivity(com.solnofen.fxtrade.PhoneImageViewActivity activity) {
        // The shared fields are set first; the handler list below puts AddFundsDeepLinkHandler
        // ahead of UniversalDeepLinkHandler, the reverse of injectLauncherTarget's order.
        injectImageViewActivity(activity);
        activity.navigator = app.navigator();
        activity.deepLinkRouter = new DeeplinkHandler(java.util.Arrays.asList(new AddFundsDeepLinkHandler(app.navigator()),
                new UniversalDeepLinkHandler((App) app.application)));
    }

    @Override
    public void injectTabletImageViewActivity(com.solnofen.fxtrade.TabletImageViewActivity activity) {
        injectImageViewActivity(activity);
        activity.navigator = app.navigator();
        activity.intentHandler = new DeeplinkHandler(java.util.Arrays.asList(new AddFundsDeepLinkHandler(app.navigator()),
                new UniversalDeepLinkHandler((App) app.application)));
    }

    @Override
    public void injectChartFragment(com.solnofen.fxtrade.ChartFragment fragment) {
        ChartFragmentInjector.injectAnalyticsTracker(fragment, app.analyticsTracker());
    }

    @Override
    public void injectVerticalRatesFragment(com.solnofen.fxtrade.rates.VerticalRatesFragment fragment) {
        fragment.setTopicalInstrumentsRepository(app.topicalInstrumentsRepository());
    }

    /** The fields ImageViewActivity.onCreate reads before it builds the rest. */
    private void injectImageViewActivity(com.solnofen.fxtrade.ImageViewActivity activity) {
        activity.userViewModel = app.userViewModel();
        activity.authViewModel = app.authenticationViewModel();
        // Each activity gets its own delegate, built from the app's shared Auth0 client and token
        // manager.
        activity.activityDelegate = new ActivityDelegate(app.auth0(), app.tokenManager());
        activity.accountSwitcher = new com.solnofen.fxtrade.account.AccountSwitcherSelectionUseCase(
                app.dispatchersProvider(), app.userViewModel(), app.authenticationViewModel());
        activity.pushRepository = app.tradingPushNotificationsRepository();
        activity.settingsStore = app.featureFlagManager();
        activity.permissionHandler = new PermissionHandler();
        CardReadingHandler toStore = new ReduxCardReadingHandler();
        // getApplicationContext needs the activity's base context already attached, so this must
        // run after the activity is attached.
        activity.cardReadingManager = new com.solnofen.fxtrade.feature.cardreader.MicroblinkCardReadingManager(
                activity.getApplicationContext(), toStore, toStore);
    }

    // ---- Hilt's view-model entry point (ext part)
    private Object viewModelEntryPoint;

    /** What HiltViewModelFactory asks the activity for: hiltViewModel() in the Compose screens. */
    @Override
    public synchronized Object generatedComponent() {
        // The method is synchronized and null-checked, so the entry point is built once on first
        // use and every later caller gets the same object.
        if (viewModelEntryPoint == null) {
            viewModelEntryPoint = HiltViewModelComponents.activityEntryPoint(app);
        }
        return viewModelEntryPoint;
    }
}
