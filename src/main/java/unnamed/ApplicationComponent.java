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

    /** The gateway (the signed-in user and its accounts), over the primary client. */
    public synchronized GatewayDataSource gatewayDataSource() {
        return new com.solnofen.fxtrade.core.network.datasource.GatewayDataSourceImpl(primaryClient(), objectMapper());
    }

    // ---- HTTP clients: the component makes three (primary: the gateway; secondary: the push
    // registration; tertiary: the topical instruments), each with the app's interceptors (the network simulator's
    // among them), and hands the three to MainApplication, which clears them at log out.
    private okhttp3.OkHttpClient primaryClient;
    private okhttp3.OkHttpClient secondaryClient;
    private okhttp3.OkHttpClient tertiaryClient;

    /** The app's interceptors (NetworkModule's debug ones), then the user's access token. */
    private java.util.List<okhttp3.Interceptor> interceptors() {
        java.util.List<okhttp3.Interceptor> interceptors = new java.util.ArrayList<>(
                com.solnofen.fxtrade.core.network.di.NetworkModule.INSTANCE.createDebugInterceptors());
        interceptors.add(chain -> chain.proceed(chain.request().newBuilder()
                .header("Authorization", "Bearer " + tokenManager().getAccessToken().getRaw()).build()));
        return interceptors;
    }

    /** The sign-in endpoint setting as it is at each request. */
    private String signInEndpoint() {
        return com.solnofen.fxtrade.sdk.network.legacy.LegacyEndpoints.getEndpoints(application).getProperty("practice");
    }

    /** The gateway's client: its host and the topical instruments' are the sign-in endpoint setting. */
    public synchronized okhttp3.OkHttpClient primaryClient() {
        if (primaryClient == null) {
            primaryClient = com.solnofen.fxtrade.core.network.di.NetworkModule.INSTANCE.provideGatewayHttpClient(
                    java.util.Collections.emptyList(), interceptors(), new NotificationModule(this::signInEndpoint, this::signInEndpoint));
        }
        return primaryClient;
    }

    /**
     * The push registration service's client: practice accounts on the "practice" endpoint setting, live ones on
     * "trade" (endpoints-legacy.txt); the hosts are the settings as they are at each request.
     */
    public synchronized okhttp3.OkHttpClient secondaryClient() {
        if (secondaryClient == null) {
            String tradeHost = okhttp3.HttpUrl.get(com.solnofen.fxtrade.sdk.network.legacy.LegacyEndpoints.getEndpoints(application).getProperty("trade")).host();
            java.util.List<okhttp3.Interceptor> interceptors = interceptors();
            interceptors.add(0, chain -> {
                java.util.Properties now = com.solnofen.fxtrade.sdk.network.legacy.LegacyEndpoints.getEndpoints(application);
                String requestHost = chain.request().url().host();
                okhttp3.HttpUrl base = okhttp3.HttpUrl.get(now.getProperty(
                        requestHost.equals(tradeHost) || requestHost.equals(okhttp3.HttpUrl.get(now.getProperty("trade")).host())
                                ? "trade" : "practice"));
                return chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder()
                        .scheme(base.scheme()).host(base.host()).port(base.port()).build()).build());
            });
            secondaryClient = com.solnofen.fxtrade.core.network.di.NetworkModule.INSTANCE.buildDefaultClient(
                    java.util.Collections.emptyList(), interceptors);
        }
        return secondaryClient;
    }

    /** The topical instruments service's client, on the sign-in endpoint setting (as the gateway). */
    public synchronized okhttp3.OkHttpClient tertiaryClient() {
        if (tertiaryClient == null) {
            tertiaryClient = com.solnofen.fxtrade.core.network.di.NetworkModule.INSTANCE.provideTopicalInstrumentsHttpClient(
                    java.util.Collections.emptyList(), interceptors(), new NotificationModule(this::signInEndpoint, this::signInEndpoint));
        }
        return tertiaryClient;
    }

    /** The clients MainApplication clears at log out (the component's clientsProvider). */
    public java.util.Set<okhttp3.OkHttpClient> httpClients() {
        return com.solnofen.fxtrade.core.network.di.NetworkModule.INSTANCE.createClientSet(primaryClient(), secondaryClient(), tertiaryClient());
    }

    private TopicalInstrumentsRepository topicalInstrumentsRepository;

    /**
     * The popular instruments of the rates screen, from the topical instruments service over the tertiary
     * client.
     */
    public synchronized TopicalInstrumentsRepository topicalInstrumentsRepository() {
        if (topicalInstrumentsRepository == null) {
            topicalInstrumentsRepository = new com.solnofen.data.topicalinstruments.TopicalInstrumentsRepositoryImpl(
                    new com.solnofen.fxtrade.core.network.datasource.TopicalNetworkDataSourceImpl(tertiaryClient(), objectMapper()),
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

    /** The push registration service over the secondary client, on the endpoint settings (practice and live). */
    public synchronized PushNotifyDataSource pushNotifyDataSource() {
        java.util.Properties endpoints = com.solnofen.fxtrade.sdk.network.legacy.LegacyEndpoints.getEndpoints(application);
        return new com.solnofen.fxtrade.core.network.datasource.PushNotifyDataSourceImpl(dispatchersProvider(),
                new Environment(new Environment.Target(endpoints.getProperty("practice"), ""),
                        new Environment.Target(endpoints.getProperty("trade"), "")),
                secondaryClient(), objectMapper());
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
