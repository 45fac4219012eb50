package unnamed;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.solnofen.fxtrade.AdjustManager;
import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.sdk.session.SessionManager;

import java.util.Collections;
import java.util.List;

/**
 * Injects MainApplication's fields from the application component (what Hilt's generated
 * injector does): BaseApplication calls it before the application's onCreate runs.
 */
public final class MainApplicationInjector {
    private MainApplicationInjector() {
    }

    public static void inject(MainApplication app, ApplicationComponent c) {
        app.prefs = c.sharedPreferences();
        app.loginNavigator = new LoginNavigator(app);
        app.cacheCleaner = new CacheCleaner(app);
        // The app's settings (the app resolver, apart from the user's own data): a file named after
        // the current platform, so each platform keeps its own settings.
        app.settingsProvider = new UserPreferencesResolver(app) {
            @Override
            public String getName() {
                return "FXTrade_" + ChartDataSource.getPlatformName(app.isTradeMode());
            }
        };
        app.userViewModel = c.userViewModel();
        app.authViewModel = c.authenticationViewModel();
        app.sessionManager = new SessionManager(() -> c.tokenManager().getAccessToken().getRaw());
        // The one remote feature config the component hands out as the feature flags.
        app.platformLock = (FeatureConfigRepository) c.featureFlagManager();
        app.pushRepository = c.tradingPushNotificationsRepository();
        app.adjustManager = new AdjustManager(app, app.userViewModel);
        app.startupService = new StartupService();
        app.userTracker = new UserTracker();
        app.dataSources = new DataSources();
        app.reactStateCleaner = new ReactStateCleaner();
        app.httpClients = c.httpClients();
        app.widgetConfig = c.analyticsTracker();
        app.widgetConfigBackup = c.analyticsTracker();
        app.rnHost = new ReactNativeHost(app) {
            @Override
            public boolean getUseDeveloperSupport() {
                return false;
            }

            @Override
            protected List<ReactPackage> getPackages() {
                return Collections.singletonList(c.reduxStorePackage());
            }
        };
    }
}
