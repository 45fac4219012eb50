package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.ViewModel;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The application's dependency component, written by hand: it makes the real classes that the
 * injected application, activities and fragments receive, each application-wide one once.
 */
public class ApplicationComponent implements FcmServiceInjector {
    public final Application application;
    private SharedPreferences sharedPreferences;
    private ObjectMapper objectMapper;
    private FeatureFlagManager featureFlagManager;
    private AnalyticsTracker analyticsTracker;

    public ApplicationComponent(Application application) {
        this.application = application;
    }

    public ActivityComponent activityComponent(Activity activity) {
        return new ActivityComponent(this, activity);
    }

    /** The view models made here; null for any other class. */
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T createViewModel(Class<T> modelClass) {
        if (modelClass == com.solnofen.fxtrade.devmenu.DeveloperMenuViewModel.class) {
            return (T) new com.solnofen.fxtrade.devmenu.DeveloperMenuViewModel(application, sharedPreferences(),
                    userViewModel(), tokenManager(), chartBundleVersionRepository());
        }
        if (modelClass == com.solnofen.fxtrade.config.RemoteConfigViewModel.class) {
            return (T) new com.solnofen.fxtrade.config.RemoteConfigViewModel((FeatureConfigRepository) featureFlagManager());
        }
        if (modelClass == com.solnofen.fxtrade.charts.VersionInfoViewModel.class) {
            return (T) new com.solnofen.fxtrade.charts.VersionInfoViewModel(chartBundleVersionRepository(), analyticsTracker());
        }
        if (modelClass == com.solnofen.fxtrade.appreview.AppReviewViewModel.class) {
            // The rate-the-app prompt of the platform screens (ImageViewActivity).
            return (T) new com.solnofen.fxtrade.appreview.AppReviewViewModel(
                    new com.solnofen.appreview.ui.GoogleInAppReviewManager(application), analyticsTracker(),
                    new ReviewPreferences(sharedPreferences()));
        }
        if (modelClass == com.solnofen.appupdate.AppUpdateViewModel.class) {
            // The update check: a required update (remote config), then an optional one.
            com.solnofen.appupdate.ui.GoogleInAppUpdateManager updates =
                    new com.solnofen.appupdate.ui.GoogleInAppUpdateManager(application);
            return (T) new com.solnofen.appupdate.AppUpdateViewModel(
                    new MandatoryUpdateDialogManager(sharedPreferences(), new MandatoryUpdateDataSource(remoteConfigProvider()),
                            new com.solnofen.fxtrade.appupdate.MandatoryUpdatePresenterImpl(updates)),
                    new com.solnofen.appupdate.OptionalUpdateUseCaseImpl(sharedPreferences(),
                            new RemoteUpdateInfoSource(remoteConfigProvider(), objectMapper()),
                            new com.solnofen.fxtrade.appupdate.OptionalUpdatePresenterImpl(updates)));
        }
        return null;
    }

    private com.solnofen.fxtrade.charts.ChartBundleVersionRepository chartBundleVersionRepository;

    public synchronized com.solnofen.fxtrade.charts.ChartBundleVersionRepository chartBundleVersionRepository() {
        if (chartBundleVersionRepository == null) {
            chartBundleVersionRepository = new com.solnofen.fxtrade.charts.ChartBundleVersionRepository(application);
        }
        return chartBundleVersionRepository;
    }

    private com.solnofen.firebase.FirebaseRemoteConfigProvider remoteConfigProvider;

    /** The remote config with the app's defaults. */
    public synchronized com.solnofen.firebase.FirebaseRemoteConfigProvider remoteConfigProvider() {
        if (remoteConfigProvider == null) {
            remoteConfigProvider = new com.solnofen.firebase.FirebaseRemoteConfigProvider(
                    application, com.solnofen.fxtrade.R.xml.remote_config_defaults);
        }
        return remoteConfigProvider;
    }

    /** The application preferences (the same file MainApplication reads). */
    public synchronized SharedPreferences sharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = application.getSharedPreferences("FXTrade_Preferences", 0);
        }
        return sharedPreferences;
    }

    /** The app's feature flags: the one remote feature config (MainApplication's platformLock too). */
    public synchronized FeatureFlagManager featureFlagManager() {
        if (featureFlagManager == null) {
            featureFlagManager = new RemoteFeatureConfigRepository(sharedPreferences(), remoteConfigProvider(),
                    userViewModel(), objectMapper());
        }
        return featureFlagManager;
    }

    /** The analytics trackers (Firebase, Amplitude) record into the app's own event log. */
    public synchronized AnalyticsTracker analyticsTracker() {
        if (analyticsTracker == null) {
            analyticsTracker = new AnalyticsTracker() {
                @Override
                public void track(AnalyticsEvent event) {
                    Analytics.get().track(event.getName(), event.getParams());
                }

                @Override
                public void setUserId(UserData userData) {
                    Analytics.get().track("set_user", java.util.Collections.singletonMap("id", userData.getId()));
                }
            };
        }
        return analyticsTracker;
    }

    public synchronized ObjectMapper objectMapper() {
        if (objectMapper == null) {
            objectMapper = new ObjectMapper();
        }
        return objectMapper;
    }

    // ---- sign-in (login part)
    private com.solnofen.fxtrade.auth.TokenManager tokenManager;
    private OrchestrationManager orchestrationManager;
    private com.solnofen.fxtrade.registration.BuildRegistrationUrlUseCase buildRegistrationUrlUseCase;
    private MonitoringConfiguration appMonitoring;
    private AppSession appSession;

    /**
     * The Auth0 account of the sign-in: its domain is the app's sign-in endpoint setting (the
     * "practice" key of endpoints-legacy.txt, as Platform.getAuthUrl reads it).
     */
    public synchronized com.auth0.android.Auth0 auth0() {
        // Made on each call from the sign-in endpoint setting as it is then (a sign-in screen takes its own).
        String url = com.solnofen.fxtrade.sdk.network.legacy.LegacyEndpoints.getEndpoints(application).getProperty("practice");
        // Auth0 takes the host only and always speaks HTTPS to it.
        return new com.auth0.android.Auth0("fxtrade-android", url.replaceFirst("^https?://", ""));
    }

    public synchronized com.solnofen.fxtrade.auth.TokenManager tokenManager() {
        if (tokenManager == null) {
            com.auth0.android.authentication.storage.CredentialsManager manager =
                    new com.auth0.android.authentication.storage.CredentialsManager(
                            new com.auth0.android.authentication.AuthenticationAPIClient(auth0()),
                            new com.auth0.android.authentication.storage.SharedPreferencesStorage(application));
            tokenManager = new com.solnofen.fxtrade.auth.TokenManager(new CredentialsStorage(manager), new DispatchersProvider());
        }
        return tokenManager;
    }

    public synchronized OrchestrationManager orchestrationManager() {
        if (orchestrationManager == null) {
            orchestrationManager = new OrchestrationManager();
        }
        return orchestrationManager;
    }

    public synchronized com.solnofen.fxtrade.registration.BuildRegistrationUrlUseCase buildRegistrationUrlUseCase() {
        if (buildRegistrationUrlUseCase == null) {
            buildRegistrationUrlUseCase = new com.solnofen.fxtrade.registration.BuildRegistrationUrlUseCase(
                    com.google.firebase.analytics.FirebaseAnalytics.getInstance(application));
        }
        return buildRegistrationUrlUseCase;
    }

    /** Crash monitoring of the signed-in user: kept in the crash log (no monitoring service is called). */
    public synchronized MonitoringConfiguration appMonitoring() {
        if (appMonitoring == null) {
            appMonitoring = new MonitoringConfiguration() {
                @Override
                public void setUser(UserData userData) {
                    Logger.tag("__CRASHLYTICS__").info("Monitoring user " + userData.getId());
                }

                @Override
                public void unsetUser() {
                    Logger.tag("__CRASHLYTICS__").info("Monitoring user cleared");
                }
            };
        }
        return appMonitoring;
    }

    public synchronized AppSession appSession() {
        if (appSession == null) {
            appSession = new AppSession();
        }
        return appSession;
    }

    private com.solnofen.data.viewmodel.UserViewModel userViewModel;
    private AccountViewModel accountViewModel;

    public synchronized com.solnofen.data.viewmodel.UserViewModel userViewModel() {
        if (userViewModel == null) {
            UserPreferencesResolver resolver = new UserPreferencesResolver(application);
            userViewModel = new com.solnofen.data.viewmodel.UserViewModel(
                    new com.solnofen.data.repository.UserRepositoryImpl(gatewayDataSource(), sharedPreferences(), resolver, objectMapper()),
                    new AccountPreferences(sharedPreferences(), resolver, objectMapper()),
                    appMonitoring(), analyticsTracker(), reactNativeActionDispatcher(), application);
        }
        return userViewModel;
    }

    /** The account side of a sign-in; the application keeps the session (ApplicationInterface). */
    public synchronized AccountViewModel accountViewModel() {
        if (accountViewModel == null) {
            accountViewModel = new AccountViewModel(userViewModel(), sharedPreferences(), (ApplicationInterface) application, application);
        }
        return accountViewModel;
    }

    /**
     * The gateway (the signed-in user and its accounts), on the app's sign-in endpoint setting,
     * with the user's access token.
     */
    public synchronized GatewayDataSource gatewayDataSource() {
        okhttp3.Interceptor bearer = chain -> chain.proceed(chain.request().newBuilder()
                .header("Authorization", "Bearer " + tokenManager().getAccessToken().getRaw()).build());
        // The gateway host is the sign-in endpoint setting, read for each request.
        okhttp3.OkHttpClient client = com.solnofen.fxtrade.core.network.di.NetworkModule.INSTANCE.buildClient(
                java.util.Collections.emptyList(), java.util.Collections.singletonList(bearer), new HostChangeInterceptor(
                        () -> com.solnofen.fxtrade.sdk.network.legacy.LegacyEndpoints.getEndpoints(application).getProperty("practice")));
        return new com.solnofen.fxtrade.core.network.datasource.GatewayDataSourceImpl(client, objectMapper());
    }

    private TopicalInstrumentsRepository topicalInstrumentsRepository;

    /**
     * The popular instruments of the rates screen, from the topical instruments service on the app's
     * sign-in endpoint setting (as the gateway), with the user's access token.
     */
    public synchronized TopicalInstrumentsRepository topicalInstrumentsRepository() {
        if (topicalInstrumentsRepository == null) {
            okhttp3.Interceptor bearer = chain -> chain.proceed(chain.request().newBuilder()
                    .header("Authorization", "Bearer " + tokenManager().getAccessToken().getRaw()).build());
            String host = com.solnofen.fxtrade.sdk.network.legacy.LegacyEndpoints.getEndpoints(application).getProperty("practice");
            okhttp3.OkHttpClient client = com.solnofen.fxtrade.core.network.di.NetworkModule.INSTANCE.provideTopicalInstrumentsHttpClient(
                    java.util.Collections.emptyList(), java.util.Collections.singletonList(bearer), new NotificationModule(host, host));
            topicalInstrumentsRepository = new com.solnofen.data.topicalinstruments.TopicalInstrumentsRepositoryImpl(
                    new com.solnofen.fxtrade.core.network.datasource.TopicalNetworkDataSourceImpl(client, objectMapper()),
                    sharedPreferences());
        }
        return topicalInstrumentsRepository;
    }

    /** Actions the app sends to the React Native store. */
    public com.solnofen.fxtrade.core.model.action.ReactNativeActionDispatcher reactNativeActionDispatcher() {
        return ReactNativeActionDispatcherProvider.provideDispatcher();
    }

    // ---- platform screen and application (app part)
    private DispatchersProvider dispatchersProvider;
    private com.solnofen.fxtrade.authentication.AuthenticationViewModel authenticationViewModel;
    private com.solnofen.fxtrade.gcm.TradingPushNotificationsRepository tradingPushNotificationsRepository;
    private com.solnofen.fxtrade.navigation.Navigator navigator;

    public synchronized DispatchersProvider dispatchersProvider() {
        if (dispatchersProvider == null) {
            dispatchersProvider = new DispatchersProvider();
        }
        return dispatchersProvider;
    }

    /** The sign-in session: token renewals, and the session handed to React Native. */
    public synchronized com.solnofen.fxtrade.authentication.AuthenticationViewModel authenticationViewModel() {
        if (authenticationViewModel == null) {
            authenticationViewModel = new com.solnofen.fxtrade.authentication.AuthenticationViewModel(
                    tokenManager(), accountViewModel(), new NetworkStateManager(application), application);
        }
        return authenticationViewModel;
    }

    /**
     * The push registration service: practice accounts on the "practice" endpoint setting, live ones on
     * "trade" (endpoints-legacy.txt), with the user's access token.
     */
    public synchronized PushNotifyDataSource pushNotifyDataSource() {
        java.util.Properties endpoints = com.solnofen.fxtrade.sdk.network.legacy.LegacyEndpoints.getEndpoints(application);
        okhttp3.Interceptor bearer = chain -> chain.proceed(chain.request().newBuilder()
                .header("Authorization", "Bearer " + tokenManager().getAccessToken().getRaw()).build());
        // The hosts are the endpoint settings as they are at each request (live accounts' on "trade").
        String tradeHost = okhttp3.HttpUrl.get(endpoints.getProperty("trade")).host();
        okhttp3.Interceptor current = chain -> {
            java.util.Properties now = com.solnofen.fxtrade.sdk.network.legacy.LegacyEndpoints.getEndpoints(application);
            okhttp3.HttpUrl base = okhttp3.HttpUrl.get(now.getProperty(
                    chain.request().url().host().equals(tradeHost) ? "trade" : "practice"));
            return chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder()
                    .scheme(base.scheme()).host(base.host()).port(base.port()).build()).build());
        };
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder().addInterceptor(current).addInterceptor(bearer).build();
        return new com.solnofen.fxtrade.core.network.datasource.PushNotifyDataSourceImpl(dispatchersProvider(),
                new Environment(new Environment.Target(endpoints.getProperty("practice"), ""),
                        new Environment.Target(endpoints.getProperty("trade"), "")),
                client, objectMapper());
    }

    public synchronized com.solnofen.fxtrade.gcm.TradingPushNotificationsRepository tradingPushNotificationsRepository() {
        if (tradingPushNotificationsRepository == null) {
            tradingPushNotificationsRepository = new com.solnofen.fxtrade.gcm.TradingPushNotificationsRepository(
                    pushNotifyDataSource(), userViewModel(), featureFlagManager(), dispatchersProvider());
        }
        return tradingPushNotificationsRepository;
    }

    /** Where the platform screen goes next (add funds, a screen named by a link). */
    public synchronized com.solnofen.fxtrade.navigation.Navigator navigator() {
        if (navigator == null) {
            navigator = new com.solnofen.fxtrade.navigation.Navigator(userViewModel());
        }
        return navigator;
    }

    // ---- push and React Native (ext part)
    private NotificationHandler notificationHandler;

    /** Turns pushed messages into notifications: price alerts and campaigns; other types are only logged. */
    public synchronized NotificationHandler notificationHandler() {
        if (notificationHandler == null) {
            java.util.Set<com.solnofen.fxtrade.gcm.processor.AlertProcessor> processors = new java.util.LinkedHashSet<>();
            processors.add(new com.solnofen.fxtrade.gcm.processor.FxAlertProcessor(userViewModel()));
            processors.add(new com.solnofen.fxtrade.gcm.processor.CampaignAlertProcessor());
            notificationHandler = new NotificationDispatcher(processors, new com.solnofen.fxtrade.gcm.processor.UnknownAlertProcessor());
        }
        return notificationHandler;
    }

    @Override
    public void injectFcmService(com.solnofen.fxtrade.gcm.FcmService service) {
        service.setTokenManager(tokenManager());
        service.setUserViewModel(userViewModel());
        service.setNotificationHandler(notificationHandler());
        service.setOrchestrationManager(orchestrationManager());
    }

    /** The React Native package of MainApplication's host: ReduxStore with the app's action processors. */
    public com.facebook.react.ReactPackage reduxStorePackage() {
        return new com.solnofen.fxtrade.reactnative.ReduxStorePackage(userViewModel(), authenticationViewModel(),
                buildRegistrationUrlUseCase());
    }

    /** The view models the Compose screens get through hiltViewModel(); createViewModel makes them. */
    public java.util.List<Class<? extends ViewModel>> hiltViewModelClasses() {
        return java.util.Arrays.asList(com.solnofen.fxtrade.devmenu.DeveloperMenuViewModel.class,
                com.solnofen.fxtrade.config.RemoteConfigViewModel.class);
    }
}
