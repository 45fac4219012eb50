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
public class ApplicationComponent {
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

    public synchronized FeatureFlagManager featureFlagManager() {
        if (featureFlagManager == null) {
            featureFlagManager = new FeatureFlagManager(
                    com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance());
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
    private com.auth0.android.Auth0 auth0;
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
        if (auth0 == null) {
            String url = com.solnofen.fxtrade.sdk.network.legacy.LegacyEndpoints.getEndpoints(application).getProperty("practice");
            // Auth0 takes the host only and always speaks HTTPS to it.
            auth0 = new com.auth0.android.Auth0("fxtrade-android", url.replaceFirst("^https?://", ""));
        }
        return auth0;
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
}
