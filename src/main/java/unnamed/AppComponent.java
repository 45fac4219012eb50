/*
 * Builds and holds the app's object graph for dependency injection. AppComponent.builder() takes
 * an hn module and creates AppComponentImpl, which keeps one provider field per application-wide
 * binding and builds each object in a SwitchingProvider switch keyed by a numeric id. Child scopes
 * (service, retained activity, activity, view model, fragment, view, and view inside a fragment)
 * are created by builders reached from their parent, and each child keeps references to its
 * ancestors so it can read root-level providers through componentImpl. The activity scope also
 * builds a few helpers afresh per injection, and the view-model scope has its own provider table
 * keyed by class name. SwitchingProvider reads the component's fields when get runs, so initialize
 * must assign every field before the first get.
 */
package unnamed;

import android.app.Activity;
import android.app.Service;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.solnofen.appreview.ui.GoogleInAppReviewManager;
import com.solnofen.appupdate.AppUpdateViewModel;
import com.solnofen.appupdate.ui.GoogleInAppUpdateManager;
import com.solnofen.data.viewmodel.UserViewModel;
import com.solnofen.firebase.FirebaseRemoteConfigProvider;
import com.solnofen.fxtrade.AccountsPanelRelativeLayout;
import com.solnofen.fxtrade.AdjustManager;
import com.solnofen.fxtrade.ChartFragment;
import com.solnofen.fxtrade.FirebaseConfigLoadingActivity;
import com.solnofen.fxtrade.ImageViewActivity;
import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.PhoneImageViewActivity;
import com.solnofen.fxtrade.TabletImageViewActivity;
import com.solnofen.fxtrade.UniversalPlatformActivity;
import com.solnofen.fxtrade.account.AccountSwitcherSelectionUseCase;
import com.solnofen.fxtrade.appreview.AppReviewViewModel;
import com.solnofen.fxtrade.auth.TokenManager;
import com.solnofen.fxtrade.authentication.AuthenticationViewModel;
import com.solnofen.fxtrade.charts.ChartBundleVersionRepository;
import com.solnofen.fxtrade.charts.VersionInfoViewModel;
import com.solnofen.fxtrade.config.RemoteConfigViewModel;
import com.solnofen.fxtrade.core.model.action.ReactNativeActionDispatcher;
import com.solnofen.fxtrade.core.network.datasource.GatewayDataSourceImpl;
import com.solnofen.fxtrade.core.network.datasource.PushNotifyDataSourceImpl;
import com.solnofen.fxtrade.core.network.datasource.TopicalNetworkDataSourceImpl;
import com.solnofen.fxtrade.devmenu.DeveloperMenuViewModel;
import com.solnofen.fxtrade.gcm.FcmService;
import com.solnofen.fxtrade.gcm.TradingPushNotificationsRepository;
import com.solnofen.fxtrade.gcm.processor.AlertProcessor;
import com.solnofen.fxtrade.gcm.processor.CampaignAlertProcessor;
import com.solnofen.fxtrade.gcm.processor.FxAlertProcessor;
import com.solnofen.fxtrade.gcm.processor.UnknownAlertProcessor;
import com.solnofen.fxtrade.login.LauncherTarget;
import com.solnofen.fxtrade.login.LoginFragment;
import com.solnofen.fxtrade.login.PlatformSelectActivity;
import com.solnofen.fxtrade.navigation.Navigator;
import com.solnofen.fxtrade.rates.VerticalRatesFragment;
import com.solnofen.fxtrade.registration.BuildRegistrationUrlUseCase;
import com.solnofen.fxtrade.sdk.session.AccessTokenProvider;
import com.solnofen.fxtrade.sdk.session.SessionManager;
import com.solnofen.fxtrade.ui.fragments.moreFragments.DeveloperMenuFragment;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Callers get a builder through builder(), set the module, and call build to obtain the root
 * component that everything else hangs from.
 */
public final class AppComponent {

    /**
     * Returns a new, empty builder on every call, so two callers never share builder state.
     */
    public static AppComponentBuilder builder() {
        return new AppComponentBuilder();
    }

    /**
     * Collects the single required input, an hn module, before the root component exists. The
     * builder holds no other state.
     */
    public static final class AppComponentBuilder {
        /**
         * Stays null until appModule(...) is called, and build passes on whatever it holds at that
         * moment.
         */
        public hn appModule;

        public AppComponentBuilder() {
        }

        /**
         * Passes the module through np4.b before storing it, then returns this builder so calls
         * chain as builder().appModule(m).build().
         */
        public AppComponentBuilder appModule(hn appModule) {
            this.appModule = np4.b(appModule);
            return this;
        }

        /**
         * Hands the stored module and hn.class to np4.a, then constructs a brand new
         * AppComponentImpl. Calling build twice yields two independent graphs with separate
         * provider fields, so objects obtained from one are never handed out by the other.
         */
        public AppComponentBase build() {
            np4.a(this.appModule, hn.class);
            return new AppComponentImpl(this.appModule);
        }
    }

    /**
     * Root scope. Each field below is the provider for one application-wide binding, and the
     * nested SwitchingProvider's switch decides how each binding is constructed. Child components
     * keep a reference to this object and read these fields directly, so renaming or retyping a
     * field affects every injector in the file that uses it.
     */
    public static final class AppComponentImpl extends AppComponentBase {
        public Provider<SaltStore> saltStoreProvider;
        public Provider<AuthenticationViewModel> authenticationViewModelProvider;
        public Provider<AuthValidationService> authValidationServiceProvider;
        public Provider<BuildRegistrationUrlUseCase> buildRegistrationUrlUseCaseProvider;
        public Provider<AuthenticationRouter> authenticationRouterProvider;
        public Provider<AuthenticationCoordinator> authenticationCoordinatorProvider;
        public Provider<PushSettings> pushSettingsProvider;
        /**
         * Three OkHttpClient bindings coexist. The primary client feeds the gateway data source,
         * the secondary feeds the push notify data source, and the tertiary feeds the topical data
         * source. All three are also gathered into clientsProvider for the application object.
         */
        public Provider<OkHttpClient> secondaryClientProvider;
        public Provider<PushNotifyDataSourceImpl> pushNotifyDataSourceProvider;
        public Provider<FirebaseRemoteConfigProvider> remoteConfigProvider;
        public Provider<InAppNotifier> inAppNotifierProvider;
        public Provider<AnalyticsTracker> analyticsTrackerProvider;
        public Provider<ChartService> chartServiceProvider;
        public Provider<ChartRepository> chartRepositoryProvider;
        public Provider<DefaultChartInstrument> defaultChartInstrumentProvider;
        public Provider<CannedResponsesInterceptor> cannedResponsesInterceptorProvider;
        public Provider<AdjustManager> adjustManagerProvider;
        public Provider<AccessTokenProvider> accessTokenProvider;
        /**
         * Unwrapped SwitchingProvider for id 42, so every get on this field builds a new
         * DefaultTradeRouter. tradeRouterProvider wraps this same object with da1.b, and every
         * injector in this file reads tradeRouterProvider rather than this field.
         */
        public Provider<DefaultTradeRouter> defaultTradeRouterProvider;
        public Provider<TradeRouter> tradeRouterProvider;
        public Provider<OkHttpClient> tertiaryClientProvider;
        /**
         * Filled by ClientsFactory from the primary, secondary and tertiary clients (id 43), so
         * reading it forces all three client bindings to be resolved.
         */
        public Provider<Set<OkHttpClient>> clientsProvider;
        public Provider<DeepLinkRouter> deepLinkRouterProvider;
        public Provider<NavigationDeepLinkHandler> navigationDeepLinkHandlerProvider;
        public Provider<ScreenDeepLinkHandler> screenDeepLinkHandlerProvider;
        public Provider<RouteDeepLinkHandler> routeDeepLinkHandlerProvider;
        public Provider<UniversalDeepLinkHandler> universalDeepLinkHandlerProvider;
        public Provider<Navigator> navigatorProvider;
        public Provider<List<Interceptor>> interceptorsProvider;
        public Provider<AddFundsDeepLinkHandler> addFundsDeepLinkHandlerProvider;
        public Provider<ChuckerLogger> chuckerLoggerProvider;
        public Provider<DeepLinkDispatcher> deepLinkDispatcherProvider;
        public Provider<List<Interceptor>> chuckerInterceptorsProvider;
        public Provider<TopicalNetworkDataSourceImpl> topicalNetworkDataSourceProvider;
        public Provider<OkHttpClient> primaryClientProvider;
        public Provider<TopicalRepository> topicalRepositoryProvider;
        public Provider<ObjectMapper> objectMapperProvider;
        public Provider<GoogleInAppReviewManager> appReviewManagerProvider;
        public Provider<GatewayDataSourceImpl> gatewayDataSourceProvider;
        public Provider<AppUpdateConfigSource> appUpdateConfigSourceProvider;
        public Provider<SharedPreferences> sharedPreferencesProvider;
        public Provider<GoogleInAppUpdateManager> appUpdateManagerProvider;
        /**
         * One of two UserPreferencesResolver bindings. This one (id 12) comes from ResolverFactory
         * and feeds the gateway repository and the preferences store; appResolverProvider (id 19)
         * comes from AppResolverFactory. UserViewModel receives both in separate argument slots,
         * so the two must not be swapped.
         */
        public Provider<UserPreferencesResolver> resolverProvider;
        public Provider<AppUpdateCheck> appUpdateCheckProvider;
        public Provider<GatewayRepository> gatewayRepositoryProvider;
        public Provider<CompositeUseCase<AppUpdateStatus>> appUpdateUseCaseProvider;
        public Provider<UserPreferencesStore> userPreferencesStoreProvider;
        public Provider<UpdatePromptConfigSource> updatePromptConfigSourceProvider;
        public Provider<List<AppConfig>> appConfigsProvider;
        public Provider<UpdatePromptCheck> updatePromptCheckProvider;
        public Provider<AppConfigRepository> appConfigRepositoryProvider;
        public Provider<CompositeUseCase<UpdatePromptStatus>> updatePromptUseCaseProvider;
        public Provider<TokenDataSource> tokenDataSourceProvider;
        public Provider<ChartBundleVersionRepository> chartBundleVersionRepositoryProvider;
        /**
         * Second AnalyticsTracker binding (id 16), built from the token data source and an in.a
         * value. It is distinct from analyticsTrackerProvider (id 35), whose factory takes no
         * inputs; MainApplication and PlatformSelectActivity each receive both trackers.
         */
        public Provider<AnalyticsTracker> applicationAnalyticsTrackerProvider;
        public Provider<FxAlertProcessor> fxAlertProcessorProvider;
        public Provider<ReactNativeActionDispatcher> reactNativeActionDispatcherProvider;
        public Provider<CampaignAlertProcessor> campaignAlertProcessorProvider;
        /**
         * Resolver from AppResolverFactory (id 19), taking the module-derived value and shared
         * preferences like resolverProvider but through a different factory. MainApplication and
         * UserViewModel read this one.
         */
        public Provider<UserPreferencesResolver> appResolverProvider;
        public Provider<UnknownAlertProcessor> unknownAlertProcessorProvider;
        public Provider<UserViewModel> userViewModelProvider;
        public Provider<AlertProcessorRegistry> alertProcessorRegistryProvider;
        public Provider<LoginService> loginServiceProvider;
        public Provider<LoginRepository> loginRepositoryProvider;
        public Provider<PlatformSettings> platformSettingsProvider;
        public Provider<AppDispatchers> appDispatchersProvider;
        public Provider<TokenManager> tokenManagerProvider;
        public Provider<SessionStore> sessionStoreProvider;
        public Provider<AccountViewModel> accountViewModelProvider;
        /**
         * Points at this component and is passed to every SwitchingProvider, so each provider can
         * reach its sibling provider fields when its get runs.
         */
        public final AppComponentImpl self = this;
        /**
         * Module supplied by the builder. Many switch cases pass it to jn.a or in.a to obtain one
         * of their inputs, so it is set before initialize runs.
         */
        public final hn appModule;

        /**
         * Stores the module and then calls initialize, so by the time the constructor returns,
         * every provider field is set and any get can resolve its dependencies.
         */
        public AppComponentImpl(hn appModule) {
            this.appModule = appModule;
            initialize(appModule);
        }

        /**
         * Always an empty immutable set; no Boolean entries are contributed at this scope.
         */
        @Override
        public Set<Boolean> b() {
            return ImmutableSet.of();
        }

        /**
         * Builds the handler set for DeepLinkDispatcher (id 45). Four handlers share the deep link
         * router and the fifth uses the navigator. ImmutableSet.of keeps this insertion order and
         * rejects null, so a provider returning null fails here with a NullPointerException.
         */
        public final Set<DeepLinkHandler> getSetOfDeepLinkHandler() {
            return ImmutableSet.of(this.navigationDeepLinkHandlerProvider.get(), this.screenDeepLinkHandlerProvider.get(), this.routeDeepLinkHandlerProvider.get(), this.universalDeepLinkHandlerProvider.get(), this.addFundsDeepLinkHandlerProvider.get());
        }

        /**
         * Contains only the FX and campaign processors. The unknown-alert processor stays out of
         * this set and is given to AlertProcessorRegistryFactory as a separate argument in case
         * 64.
         */
        public final Set<AlertProcessor> getSetOfProcessor() {
            return ImmutableSet.of(this.fxAlertProcessorProvider.get(), this.campaignAlertProcessorProvider.get());
        }

        /**
         * Builds a new SessionManager around the access token provider on every call;
         * MainApplication receives one such instance.
         */
        public final SessionManager getSessionManager() {
            return new SessionManager(this.accessTokenProvider.get());
        }

        /**
         * New ChuckerErrorLogger per call, wrapping whatever chuckerLoggerProvider returns. It is
         * used when the chucker interceptor list (id 8) is built.
         */
        public final ChuckerErrorLogger getChuckerErrorLogger() {
            return new ChuckerErrorLogger(this.chuckerLoggerProvider.get());
        }

        /**
         * Constructs a new RepositoryFactory per call from the chart repository, default
         * instrument, user view model and analytics tracker. injectMainApplication calls it twice,
         * once directly and once through getNavigationHelper, so the application's factory and the
         * navigation helper's factory are different objects.
         */
        public final RepositoryFactory getRepositoryFactory() {
            return new RepositoryFactory(this.chartRepositoryProvider.get(), this.defaultChartInstrumentProvider.get(), this.userViewModelProvider.get(), this.analyticsTrackerProvider.get());
        }

        /**
         * Each call yields a new repository over the push notify data source, user view model,
         * in-app notifier and dispatchers. Every activity injected below therefore receives its
         * own instance, distinct from the application's.
         */
        public final TradingPushNotificationsRepository getTradingPushNotificationsRepository() {
            return new TradingPushNotificationsRepository(this.pushNotifyDataSourceProvider.get(), this.userViewModelProvider.get(), this.inAppNotifierProvider.get(), this.appDispatchersProvider.get());
        }

        /**
         * Assigns one da1.b-wrapped SwitchingProvider to each field for ids 0 through 67, using
         * each id exactly once. The SwitchingProvider constructors only record the component and
         * the id, so the order of these lines does not resolve dependencies; resolution happens
         * when get runs. Adding a binding needs a field, a line here with a fresh id, and a
         * matching case in SwitchingProvider.get, or get throws AssertionError with that id.
         */
        public final void initialize(hn appModule) {
            this.interceptorsProvider = da1.b(new SwitchingProvider<>(this.self, 7));
            this.chuckerLoggerProvider = da1.b(new SwitchingProvider<>(this.self, 9));
            // The interceptor lists (ids 7 and 8) are read by all three client bindings (ids 6,
            // 32, 44). Id 8 is the only binding that reaches chuckerLoggerProvider through
            // getChuckerErrorLogger rather than directly.
            this.chuckerInterceptorsProvider = da1.b(new SwitchingProvider<>(this.self, 8));
            this.primaryClientProvider = da1.b(new SwitchingProvider<>(this.self, 6));
            this.objectMapperProvider = da1.b(new SwitchingProvider<>(this.self, 10));
            this.gatewayDataSourceProvider = da1.b(new SwitchingProvider<>(this.self, 5));
            this.sharedPreferencesProvider = da1.b(new SwitchingProvider<>(this.self, 11));
            this.resolverProvider = da1.b(new SwitchingProvider<>(this.self, 12));
            this.gatewayRepositoryProvider = da1.b(new SwitchingProvider<>(this.self, 4));
            this.userPreferencesStoreProvider = da1.b(new SwitchingProvider<>(this.self, 13));
            this.appConfigsProvider = da1.b(new SwitchingProvider<>(this.self, 15));
            this.appConfigRepositoryProvider = da1.b(new SwitchingProvider<>(this.self, 14));
            this.tokenDataSourceProvider = da1.b(new SwitchingProvider<>(this.self, 17));
            this.applicationAnalyticsTrackerProvider = da1.b(new SwitchingProvider<>(this.self, 16));
            this.reactNativeActionDispatcherProvider = da1.b(new SwitchingProvider<>(this.self, 18));
            this.appResolverProvider = da1.b(new SwitchingProvider<>(this.self, 19));
            // The user view model (id 3) is the most widely shared binding. Ids 2, 26, 33, 40, 52
            // and 65 read it, as do the activity, service and view-model injectors.
            this.userViewModelProvider = da1.b(new SwitchingProvider<>(this.self, 3));
            this.loginServiceProvider = da1.b(new SwitchingProvider<>(this.self, 23));
            this.loginRepositoryProvider = da1.b(new SwitchingProvider<>(this.self, 22));
            this.platformSettingsProvider = da1.b(new SwitchingProvider<>(this.self, 24));
            this.appDispatchersProvider = da1.b(new SwitchingProvider<>(this.self, 25));
            this.tokenManagerProvider = da1.b(new SwitchingProvider<>(this.self, 21));
            this.sessionStoreProvider = da1.b(new SwitchingProvider<>(this.self, 27));
            this.accountViewModelProvider = da1.b(new SwitchingProvider<>(this.self, 26));
            this.saltStoreProvider = da1.b(new SwitchingProvider<>(this.self, 28));
            this.authenticationViewModelProvider = da1.b(new SwitchingProvider<>(this.self, 20));
            this.authValidationServiceProvider = da1.b(new SwitchingProvider<>(this.self, 2));
            this.buildRegistrationUrlUseCaseProvider = da1.b(new SwitchingProvider<>(this.self, 29));
            this.authenticationRouterProvider = da1.b(new SwitchingProvider<>(this.self, 1));
            // The authentication coordinator (id 0) sits at the top of a chain. Id 0 needs the
            // router (1), which needs the validation service (2), the authentication view model
            // (20) and the registration URL use case (29). Id 2 in turn needs the user view model
            // (3) and id 20 again.
            this.authenticationCoordinatorProvider = da1.b(new SwitchingProvider<>(this.self, 0));
            this.pushSettingsProvider = da1.b(new SwitchingProvider<>(this.self, 31));
            this.secondaryClientProvider = da1.b(new SwitchingProvider<>(this.self, 32));
            this.pushNotifyDataSourceProvider = da1.b(new SwitchingProvider<>(this.self, 30));
            this.remoteConfigProvider = da1.b(new SwitchingProvider<>(this.self, 34));
            this.inAppNotifierProvider = da1.b(new SwitchingProvider<>(this.self, 33));
            this.analyticsTrackerProvider = da1.b(new SwitchingProvider<>(this.self, 35));
            this.chartServiceProvider = da1.b(new SwitchingProvider<>(this.self, 37));
            this.chartRepositoryProvider = da1.b(new SwitchingProvider<>(this.self, 36));
            this.defaultChartInstrumentProvider = da1.b(new SwitchingProvider<>(this.self, 38));
            this.cannedResponsesInterceptorProvider = da1.b(new SwitchingProvider<>(this.self, 39));
            this.adjustManagerProvider = da1.b(new SwitchingProvider<>(this.self, 40));
            this.accessTokenProvider = da1.b(new SwitchingProvider<>(this.self, 41));
            // The trade router binding is the cached form of the default trade router provider.
            this.tradeRouterProvider = da1.b(this.defaultTradeRouterProvider = new SwitchingProvider<>(this.self, 42));
            this.tertiaryClientProvider = da1.b(new SwitchingProvider<>(this.self, 44));
            // The clients set (id 43) is registered after all three clients it gathers, though its
            // get would read them whenever it is called regardless of this order.
            this.clientsProvider = da1.b(new SwitchingProvider<>(this.self, 43));
            this.deepLinkRouterProvider = da1.b(new SwitchingProvider<>(this.self, 47));
            this.navigationDeepLinkHandlerProvider = da1.b(new SwitchingProvider<>(this.self, 46));
            this.screenDeepLinkHandlerProvider = da1.b(new SwitchingProvider<>(this.self, 48));
            this.routeDeepLinkHandlerProvider = da1.b(new SwitchingProvider<>(this.self, 49));
            this.universalDeepLinkHandlerProvider = da1.b(new SwitchingProvider<>(this.self, 50));
            this.navigatorProvider = da1.b(new SwitchingProvider<>(this.self, 52));
            this.addFundsDeepLinkHandlerProvider = da1.b(new SwitchingProvider<>(this.self, 51));
            // The dispatcher (id 45) depends on the five handler bindings at 46, 48, 49, 50 and
            // 51, which need the router (47) and navigator (52).
            this.deepLinkDispatcherProvider = da1.b(new SwitchingProvider<>(this.self, 45));
            this.topicalNetworkDataSourceProvider = da1.b(new SwitchingProvider<>(this.self, 54));
            this.topicalRepositoryProvider = da1.b(new SwitchingProvider<>(this.self, 53));
            this.appReviewManagerProvider = da1.b(new SwitchingProvider<>(this.self, 55));
            this.appUpdateConfigSourceProvider = da1.b(new SwitchingProvider<>(this.self, 57));
            this.appUpdateManagerProvider = da1.b(new SwitchingProvider<>(this.self, 59));
            this.appUpdateCheckProvider = da1.b(new SwitchingProvider<>(this.self, 58));
            this.appUpdateUseCaseProvider = da1.b(new SwitchingProvider<>(this.self, 56));
            this.updatePromptConfigSourceProvider = da1.b(new SwitchingProvider<>(this.self, 61));
            this.updatePromptCheckProvider = da1.b(new SwitchingProvider<>(this.self, 62));
            this.updatePromptUseCaseProvider = da1.b(new SwitchingProvider<>(this.self, 60));
            this.chartBundleVersionRepositoryProvider = da1.b(new SwitchingProvider<>(this.self, 63));
            this.fxAlertProcessorProvider = da1.b(new SwitchingProvider<>(this.self, 65));
            this.campaignAlertProcessorProvider = da1.b(new SwitchingProvider<>(this.self, 66));
            this.unknownAlertProcessorProvider = da1.b(new SwitchingProvider<>(this.self, 67));
            // The registry (id 64) depends on ids 65 and 66 through getSetOfProcessor and on id 67
            // directly.
            this.alertProcessorRegistryProvider = da1.b(new SwitchingProvider<>(this.self, 64));
        }

        /**
         * Sets MainApplication's fields through MainApplicationInjector in the listed order. Each
         * provider get runs the SwitchingProvider chain for its binding, so one call can pull in
         * many others: userViewModelProvider alone touches ids 3, 4, 5, 6 through 13 and more. The
         * four get... helpers called here return freshly built objects, not provider values.
         */
        public final MainApplication injectMainApplication(MainApplication mainApplication) {
            MainApplicationInjector.injectAuthenticationCoordinator(mainApplication, this.authenticationCoordinatorProvider.get());
            MainApplicationInjector.injectTradingPushNotificationsRepository(mainApplication, getTradingPushNotificationsRepository());
            MainApplicationInjector.injectAnalyticsTracker(mainApplication, this.analyticsTrackerProvider.get());
            MainApplicationInjector.injectApplicationAnalyticsTracker(mainApplication, this.applicationAnalyticsTrackerProvider.get());
            MainApplicationInjector.injectNavigationHelper(mainApplication, getNavigationHelper());
            MainApplicationInjector.injectAccountViewModel(mainApplication, this.accountViewModelProvider.get());
            MainApplicationInjector.injectCannedResponsesInterceptor(mainApplication, this.cannedResponsesInterceptorProvider.get());
            MainApplicationInjector.injectInAppNotifier(mainApplication, this.inAppNotifierProvider.get());
            MainApplicationInjector.injectSharedPreferences(mainApplication, this.sharedPreferencesProvider.get());
            MainApplicationInjector.injectAdjustManager(mainApplication, this.adjustManagerProvider.get());
            MainApplicationInjector.injectAppConfigRepository(mainApplication, this.appConfigRepositoryProvider.get());
            MainApplicationInjector.injectRepositoryFactory(mainApplication, getRepositoryFactory());
            MainApplicationInjector.injectSessionManager(mainApplication, getSessionManager());
            MainApplicationInjector.injectUserViewModel(mainApplication, this.userViewModelProvider.get());
            MainApplicationInjector.injectAppResolver(mainApplication, this.appResolverProvider.get());
            MainApplicationInjector.injectTradeRouter(mainApplication, this.tradeRouterProvider.get());
            MainApplicationInjector.injectAuthenticationViewModel(mainApplication, this.authenticationViewModelProvider.get());
            // Resolving clientsProvider forces the primary, secondary and tertiary clients (ids 6,
            // 32, 44) to be obtained, so all three exist once the application is injected.
            MainApplicationInjector.injectOkHttpClients(mainApplication, this.clientsProvider.get());
            return mainApplication;
        }

        /**
         * New NavigationHelper per call, built from the app config repository, a fresh
         * RepositoryFactory, the analytics tracker and the value jn.a derives from the module.
         */
        public final NavigationHelper getNavigationHelper() {
            return new NavigationHelper(this.appConfigRepositoryProvider.get(), getRepositoryFactory(), this.analyticsTrackerProvider.get(), jn.a(this.appModule));
        }

        // Creates the binding registered under the given id.
        public static final class SwitchingProvider<T> implements Provider<T> {
            /**
             * Root component whose provider fields this object reads when get runs, not when it is
             * constructed.
             */
            public final AppComponentImpl componentImpl;
            /**
             * Chooses the switch case. Valid values are 0 to 67, and each matches exactly one
             * field assigned in initialize.
             */
            public final int id;

            public SwitchingProvider(AppComponentImpl componentImpl, int id) {
                this.componentImpl = componentImpl;
                this.id = id;
            }

            /**
             * Builds one instance per call according to id, so repeated calls on an unwrapped
             * provider return distinct objects; any reuse comes from the da1.b wrapper held by the
             * fields. The cast to T is unchecked, so a field's declared type must match what its
             * case returns or the mismatch surfaces later as a ClassCastException.
             */
            @Override
            public T get() {
                // Trace for id 5, the gateway data source. It first needs primaryClientProvider
                // (id 6), which reads the interceptor list (7), the chucker interceptor list (8,
                // which builds a ChuckerErrorLogger over id 9) and the chucker logger (9). Id 5
                // then needs the object mapper (10).
                switch (this.id) {
                    case 0:
                        return (T) AuthenticationCoordinatorFactory.create(in.a(this.componentImpl.appModule), this.componentImpl.authenticationRouterProvider.get());
                    case 1:
                        // The router receives the same authentication view model binding that id 2
                        // also requests inside authValidationServiceProvider.
                        return (T) AuthenticationRouterFactory.create(this.componentImpl.authValidationServiceProvider.get(), this.componentImpl.authenticationViewModelProvider.get(),
                                this.componentImpl.buildRegistrationUrlUseCaseProvider.get());
                    case 2:
                        return (T) AuthValidationServiceFactory.create(this.componentImpl.userViewModelProvider.get(), this.componentImpl.authenticationViewModelProvider.get());
                    case 3:
                        // The widest constructor. It needs the gateway repository (4), preferences
                        // store (13), app config repository (14), application analytics tracker
                        // (16), action dispatcher (18), a jn.a value, shared preferences (11), the
                        // app resolver (19) and the resolver (12), in that argument order.
                        return (T) UserViewModelFactory.create(this.componentImpl.gatewayRepositoryProvider.get(), this.componentImpl.userPreferencesStoreProvider.get(),
                                this.componentImpl.appConfigRepositoryProvider.get(), this.componentImpl.applicationAnalyticsTrackerProvider.get(),
                                this.componentImpl.reactNativeActionDispatcherProvider.get(), jn.a(this.componentImpl.appModule),
                                this.componentImpl.sharedPreferencesProvider.get(), this.componentImpl.appResolverProvider.get(), this.componentImpl.resolverProvider.get());
                    case 4:
                        return (T) GatewayRepositoryFactory.create(this.componentImpl.gatewayDataSourceProvider.get(), this.componentImpl.sharedPreferencesProvider.get(),
                                this.componentImpl.resolverProvider.get(), this.componentImpl.objectMapperProvider.get());
                    case 5:
                        // Uses the primary client. By contrast, the push data source (30) uses the
                        // secondary client and the topical data source (54) uses the tertiary one.
                        return (T) new GatewayDataSourceImpl(this.componentImpl.primaryClientProvider.get(), this.componentImpl.objectMapperProvider.get());
                    case 6:
                        // The primary and tertiary clients (44) receive the same three inputs; the
                        // secondary client (32) receives only the two interceptor lists and no
                        // chucker logger.
                        return (T) PrimaryClientFactory.create(this.componentImpl.interceptorsProvider.get(), this.componentImpl.chuckerInterceptorsProvider.get(),
                                this.componentImpl.chuckerLoggerProvider.get());
                    case 7:
                        return (T) InterceptorsFactory.create();
                    case 8:
                        // getChuckerErrorLogger reads chuckerLoggerProvider, so id 9 is requested
                        // before this list is created.
                        return (T) ChuckerInterceptorsFactory.create(this.componentImpl.getChuckerErrorLogger());
                    case 9:
                        return (T) ChuckerLoggerFactory.create();
                    case 10:
                        return (T) ObjectMapperFactory.create();
                    case 11:
                        return (T) SharedPreferencesFactory.create(jn.a(this.componentImpl.appModule));
                    case 12:
                        // Reads shared preferences (id 11), which itself needs only a jn.a value.
                        return (T) ResolverFactory.create(jn.a(this.componentImpl.appModule), this.componentImpl.sharedPreferencesProvider.get());
                    case 13:
                        return (T) UserPreferencesStoreFactory.create(this.componentImpl.sharedPreferencesProvider.get(), this.componentImpl.resolverProvider.get(),
                                this.componentImpl.objectMapperProvider.get());
                    case 14:
                        return (T) AppConfigRepositoryFactory.create(this.componentImpl.appConfigsProvider.get());
                    case 15:
                        return (T) AppConfigsFactory.create(jn.a(this.componentImpl.appModule));
                    case 16:
                        return (T) ApplicationAnalyticsTrackerFactory.create(this.componentImpl.tokenDataSourceProvider.get(), in.a(this.componentImpl.appModule));
                    case 17:
                        return (T) TokenDataSourceFactory.create(in.a(this.componentImpl.appModule));
                    case 18:
                        return (T) ReactNativeActionDispatcherFactory.create();
                    case 19:
                        return (T) AppResolverFactory.create(jn.a(this.componentImpl.appModule), this.componentImpl.sharedPreferencesProvider.get());
                    case 20:
                        // Constructed directly rather than through a factory, from the token
                        // manager (21), account view model (26), salt store (28) and an in.a
                        // value.
                        return (T) new AuthenticationViewModel(this.componentImpl.tokenManagerProvider.get(), this.componentImpl.accountViewModelProvider.get(),
                                this.componentImpl.saltStoreProvider.get(), in.a(this.componentImpl.appModule));
                    case 21:
                        // The token manager needs the login repository (22), which in turn needs
                        // shared preferences and the login service (23), plus platform settings
                        // (24) and dispatchers (25).
                        return (T) TokenManagerFactory.create(jn.a(this.componentImpl.appModule), this.componentImpl.loginRepositoryProvider.get(),
                                this.componentImpl.platformSettingsProvider.get(), this.componentImpl.appDispatchersProvider.get());
                    case 22:
                        return (T) LoginRepositoryFactory.create(this.componentImpl.sharedPreferencesProvider.get(), this.componentImpl.loginServiceProvider.get());
                    case 23:
                        return (T) LoginServiceFactory.create();
                    case 24:
                        return (T) PlatformSettingsFactory.create(jn.a(this.componentImpl.appModule));
                    case 25:
                        return (T) AppDispatchersFactory.create();
                    case 26:
                        // The account view model needs the user view model, shared preferences and
                        // the session store (27). The deep link router (47) reads the same session
                        // store binding.
                        return (T) AccountViewModelFactory.create(this.componentImpl.userViewModelProvider.get(), this.componentImpl.sharedPreferencesProvider.get(),
                                this.componentImpl.sessionStoreProvider.get(), in.a(this.componentImpl.appModule));
                    case 27:
                        return (T) SessionStoreFactory.create(jn.a(this.componentImpl.appModule));
                    case 28:
                        return (T) SaltStoreFactory.create(jn.a(this.componentImpl.appModule));
                    case 29:
                        return (T) BuildRegistrationUrlUseCaseFactory.create(this.componentImpl.tokenDataSourceProvider.get());
                    case 30:
                        // The push data source combines dispatchers, push settings (31, read from
                        // shared preferences), the secondary client (32) and the object mapper.
                        return (T) new PushNotifyDataSourceImpl(this.componentImpl.appDispatchersProvider.get(), this.componentImpl.pushSettingsProvider.get(),
                                this.componentImpl.secondaryClientProvider.get(), this.componentImpl.objectMapperProvider.get());
                    case 31:
                        return (T) PushSettingsFactory.create(this.componentImpl.sharedPreferencesProvider.get());
                    case 32:
                        return (T) SecondaryClientFactory.create(this.componentImpl.interceptorsProvider.get(), this.componentImpl.chuckerInterceptorsProvider.get());
                    case 33:
                        // The in-app notifier needs shared preferences, the remote config provider
                        // (34), the user view model and the object mapper.
                        return (T) InAppNotifierFactory.create(this.componentImpl.sharedPreferencesProvider.get(), this.componentImpl.remoteConfigProvider.get(),
                                this.componentImpl.userViewModelProvider.get(), this.componentImpl.objectMapperProvider.get());
                    case 34:
                        return (T) RemoteConfigProviderFactory.create(in.a(this.componentImpl.appModule));
                    case 35:
                        return (T) AnalyticsTrackerFactory.create();
                    case 36:
                        return (T) ChartRepositoryFactory.create(this.componentImpl.chartServiceProvider.get(), this.componentImpl.objectMapperProvider.get());
                    case 37:
                        // The chart service depends on the remote config provider. It is in turn
                        // read by the chart repository (36) and by both config sources (57 and
                        // 61).
                        return (T) ChartServiceFactory.create(this.componentImpl.remoteConfigProvider.get());
                    case 38:
                        return (T) DefaultChartInstrumentFactory.create();
                    case 39:
                        return (T) CannedResponsesInterceptorFactory.create(jn.a(this.componentImpl.appModule));
                    case 40:
                        return (T) AdjustManagerFactory.create(jn.a(this.componentImpl.appModule), this.componentImpl.userViewModelProvider.get());
                    case 41:
                        return (T) AccessTokenProviderFactory.create(this.componentImpl.tokenManagerProvider.get());
                    case 42:
                        // Built directly from an in.a value. Both defaultTradeRouterProvider and
                        // tradeRouterProvider end up calling this case.
                        return (T) new DefaultTradeRouter(in.a(this.componentImpl.appModule));
                    case 43:
                        return (T) ClientsFactory.create(this.componentImpl.primaryClientProvider.get(), this.componentImpl.secondaryClientProvider.get(),
                                this.componentImpl.tertiaryClientProvider.get());
                    case 44:
                        return (T) TertiaryClientFactory.create(this.componentImpl.interceptorsProvider.get(), this.componentImpl.chuckerInterceptorsProvider.get(),
                                this.componentImpl.chuckerLoggerProvider.get());
                    case 45:
                        // getSetOfDeepLinkHandler calls get on ids 46, 48, 49, 50 and 51 at this
                        // moment, so all five handlers are obtained before the dispatcher exists.
                        return (T) DeepLinkDispatcherFactory.create(this.componentImpl.getSetOfDeepLinkHandler());
                    case 46:
                        return (T) new NavigationDeepLinkHandler(this.componentImpl.deepLinkRouterProvider.get());
                    case 47:
                        return (T) DeepLinkRouterFactory.create(this.componentImpl.sessionStoreProvider.get());
                    case 48:
                        return (T) new ScreenDeepLinkHandler(this.componentImpl.deepLinkRouterProvider.get());
                    case 49:
                        return (T) new RouteDeepLinkHandler(this.componentImpl.deepLinkRouterProvider.get());
                    case 50:
                        return (T) new UniversalDeepLinkHandler(this.componentImpl.deepLinkRouterProvider.get());
                    case 51:
                        // This is the one deep link handler built on the navigator (52) instead of
                        // the deep link router.
                        return (T) new AddFundsDeepLinkHandler(this.componentImpl.navigatorProvider.get());
                    case 52:
                        return (T) NavigatorFactory.create(this.componentImpl.userViewModelProvider.get());
                    case 53:
                        return (T) TopicalRepositoryFactory.create(this.componentImpl.topicalNetworkDataSourceProvider.get(), this.componentImpl.sharedPreferencesProvider.get());
                    case 54:
                        return (T) new TopicalNetworkDataSourceImpl(this.componentImpl.tertiaryClientProvider.get(),
                                this.componentImpl.objectMapperProvider.get());
                    case 55:
                        return (T) AppReviewManagerFactory.create(jn.a(this.componentImpl.appModule));
                    case 56:
                        // The app update and update prompt use cases (56 and 60) share one shape:
                        // shared preferences, a config source built from the chart service and
                        // object mapper (57 and 61), and a check built on the same app update
                        // manager binding (59).
                        return (T) AppUpdateUseCaseFactory.create(this.componentImpl.sharedPreferencesProvider.get(), this.componentImpl.appUpdateConfigSourceProvider.get(),
                                this.componentImpl.appUpdateCheckProvider.get());
                    case 57:
                        return (T) AppUpdateConfigSourceFactory.create(this.componentImpl.chartServiceProvider.get(), this.componentImpl.objectMapperProvider.get());
                    case 58:
                        return (T) AppUpdateCheckFactory.create(this.componentImpl.appUpdateManagerProvider.get());
                    case 59:
                        return (T) AppUpdateManagerFactory.create(jn.a(this.componentImpl.appModule));
                    case 60:
                        return (T) UpdatePromptUseCaseFactory.create(this.componentImpl.sharedPreferencesProvider.get(), this.componentImpl.updatePromptConfigSourceProvider.get(),
                                this.componentImpl.updatePromptCheckProvider.get());
                    case 61:
                        return (T) UpdatePromptConfigSourceFactory.create(this.componentImpl.chartServiceProvider.get(), this.componentImpl.objectMapperProvider.get());
                    case 62:
                        return (T) UpdatePromptCheckFactory.create(this.componentImpl.appUpdateManagerProvider.get());
                    case 63:
                        return (T) new ChartBundleVersionRepository(jn.a(this.componentImpl.appModule));
                    case 64:
                        // The processor set and the fallback processor are resolved here, so the
                        // FX processor's user view model dependency is pulled in when the registry
                        // is first requested.
                        return (T) AlertProcessorRegistryFactory.create(this.componentImpl.getSetOfProcessor(), this.componentImpl.unknownAlertProcessorProvider.get());
                    case 65:
                        return (T) new FxAlertProcessor(this.componentImpl.userViewModelProvider.get());
                    case 66:
                        return (T) new CampaignAlertProcessor();
                    case 67:
                        return (T) new UnknownAlertProcessor();
                    default:
                        // Reached only for an id without a case. The ids assigned in initialize
                        // all have cases, and the offending id travels in the error.
                        throw new AssertionError(this.id);
                }
            }
        }

        /**
         * Starts the service scope. Each call returns a new builder tied to this root.
         */
        @Override
        public bu5 a() {
            return new ServiceComponentBuilder(this.self);
        }

        /**
         * Entry point for the application object; it delegates to injectMainApplication and
         * discards the returned reference.
         */
        @Override
        public void inject(MainApplication mainApplication) {
            injectMainApplication(mainApplication);
        }

        /**
         * Starts the retained-activity scope, which is the parent of the activity, fragment, view
         * and view-model scopes.
         */
        @Override
        public x5 d() {
            return new ActivityRetainedComponentBuilder(this.self);
        }
    }

    /**
     * Builder for the service scope. The service is given through a(...), and build passes it with
     * Service.class to np4.a before creating ServiceCImpl linked to this root.
     */
    public static final class ServiceComponentBuilder implements bu5 {
        public final AppComponentImpl componentImpl;
        /**
         * Null until a(...) is called; build passes whatever is stored.
         */
        public Service service;

        public ServiceComponentBuilder(AppComponentImpl componentImpl) {
            this.componentImpl = componentImpl;
        }

        @Override
        public ServiceComponentBuilder a(Service service) {
            this.service = np4.b(service);
            return this;
        }

        @Override
        public ServiceComponentBase build() {
            np4.a(this.service, Service.class);
            return new ServiceCImpl(this.componentImpl, this.service);
        }
    }

    /**
     * Builder for the retained-activity scope. It stores the lifecycle passed to a(...) and hands
     * it with fj5.class to np4.a in build before constructing the scope.
     */
    public static final class ActivityRetainedComponentBuilder implements x5 {
        public final AppComponentImpl componentImpl;
        public fj5 retainedLifecycle;

        public ActivityRetainedComponentBuilder(AppComponentImpl componentImpl) {
            this.componentImpl = componentImpl;
        }

        @Override
        public ActivityRetainedComponentBuilder a(fj5 retainedLifecycle) {
            this.retainedLifecycle = np4.b(retainedLifecycle);
            return this;
        }

        @Override
        public ActivityRetainedComponentBase build() {
            np4.a(this.retainedLifecycle, fj5.class);
            return new ActivityRetainedComponentImpl(this.componentImpl, this.retainedLifecycle);
        }
    }

    /**
     * Service scope. FcmService injection reads only root-level providers, so any service injected
     * through the same root is served by the same provider objects.
     */
    public static final class ServiceCImpl extends ServiceComponentBase {
        public final ServiceCImpl self;
        public final AppComponentImpl componentImpl;

        public ServiceCImpl(AppComponentImpl componentImpl, Service service) {
            this.self = this;
            this.componentImpl = componentImpl;
        }

        /**
         * Sets the trade router, alert processor registry, user view model and token manager on
         * FcmService through FcmServiceInjector. Requesting the registry also requests the FX,
         * campaign and unknown processors (ids 65 to 67).
         */
        public final FcmService injectFcmService(FcmService fcmService) {
            FcmServiceInjector.injectTradeRouter(fcmService, this.componentImpl.tradeRouterProvider.get());
            FcmServiceInjector.injectAlertProcessorRegistry(fcmService, this.componentImpl.alertProcessorRegistryProvider.get());
            FcmServiceInjector.injectUserViewModel(fcmService, this.componentImpl.userViewModelProvider.get());
            FcmServiceInjector.injectTokenManager(fcmService, this.componentImpl.tokenManagerProvider.get());
            return fcmService;
        }

        @Override
        public void inject(FcmService fcmService) {
            injectFcmService(fcmService);
        }
    }

    /**
     * Retained scope. It owns one provider, for the view-model component builder, and creates
     * activity-scope builders that carry both this scope and the root.
     */
    public static final class ActivityRetainedComponentImpl extends ActivityRetainedComponentBase {
        public final ActivityRetainedComponentImpl self;
        public final AppComponentImpl componentImpl;
        /**
         * Assigned in initialize to a da1.b-wrapped SwitchingProvider with id 0, whose get returns
         * z5.a().
         */
        public Provider<a6> viewModelCComponentBuilderProvider;

        /**
         * Returns whatever viewModelCComponentBuilderProvider yields. The constructor assigns that
         * field through initialize, so it is set before any call.
         */
        @Override
        public a6 b() {
            return this.viewModelCComponentBuilderProvider.get();
        }

        /**
         * This scope's own provider switch. Only id 0 is valid, and any other id throws
         * AssertionError carrying the id.
         */
        public static final class SwitchingProvider<T> implements Provider<T> {
            public final ActivityRetainedComponentImpl activityRetainedComponentImpl;
            public final int id;
            public final AppComponentImpl componentImpl;

            public SwitchingProvider(AppComponentImpl componentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl, int id) {
                this.componentImpl = componentImpl;
                this.activityRetainedComponentImpl = activityRetainedComponentImpl;
                this.id = id;
            }

            /**
             * For id 0 it returns z5.a(); it reads neither componentImpl nor the retained scope.
             */
            @Override
            public T get() {
                int i = this.id;
                if (i == 0) {
                    return (T) z5.a();
                }
                throw new AssertionError(this.id);
            }
        }

        /**
         * Assigns self and the root first, because initialize passes both into the new
         * SwitchingProvider.
         */
        public ActivityRetainedComponentImpl(AppComponentImpl componentImpl, fj5 retainedLifecycle) {
            this.self = this;
            this.componentImpl = componentImpl;
            initialize(retainedLifecycle);
        }

        public final void initialize(fj5 retainedLifecycle) {
            this.viewModelCComponentBuilderProvider = da1.b(new SwitchingProvider<>(this.componentImpl, this.self, 0));
        }

        /**
         * Each call gives a new activity builder carrying this scope and the root, so the
         * resulting ActivityCImpl can reach both.
         */
        @Override
        public q5 a() {
            return new ActivityCComponentBuilder(this.componentImpl, this.self);
        }
    }

    /**
     * Activity scope. It injects activities from root providers plus two helpers it builds on each
     * call, and hands out view, fragment and view-model builders.
     */
    public static final class ActivityCImpl extends ActivityComponentBase {
        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;
        public final ActivityCImpl self;
        public final AppComponentImpl componentImpl;

        public ActivityCImpl(AppComponentImpl componentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl, Activity activity) {
            this.self = this;
            this.componentImpl = componentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        }

        /**
         * New use case per call from dispatchers, the user view model and the authentication view
         * model; each injected activity gets its own instance.
         */
        public final AccountSwitcherSelectionUseCase createAccountSwitcherSelectionUseCase() {
            return new AccountSwitcherSelectionUseCase(this.componentImpl.appDispatchersProvider.get(), this.componentImpl.userViewModelProvider.get(), this.componentImpl.authenticationViewModelProvider.get());
        }

        /**
         * New helper per call wrapping the trade router from tradeRouterProvider, so helpers
         * differ between activities while their router binding does not.
         */
        public final NavigationBarHelper createNavigationBarHelper() {
            return new NavigationBarHelper(this.componentImpl.tradeRouterProvider.get());
        }

        /**
         * LauncherTarget receives the deep link dispatcher and router, account view model, token
         * manager, gateway repository and user view model. Requesting the dispatcher also obtains
         * all five deep link handlers.
         */
        public final LauncherTarget injectLauncherTarget(LauncherTarget launcherTarget) {
            LauncherTargetInjector.injectDeepLinkDispatcher(launcherTarget, this.componentImpl.deepLinkDispatcherProvider.get());
            LauncherTargetInjector.injectDeepLinkRouter(launcherTarget, this.componentImpl.deepLinkRouterProvider.get());
            LauncherTargetInjector.injectAccountViewModel(launcherTarget, this.componentImpl.accountViewModelProvider.get());
            LauncherTargetInjector.injectTokenManager(launcherTarget, this.componentImpl.tokenManagerProvider.get());
            LauncherTargetInjector.injectGatewayRepository(launcherTarget, this.componentImpl.gatewayRepositoryProvider.get());
            LauncherTargetInjector.injectUserViewModel(launcherTarget, this.componentImpl.userViewModelProvider.get());
            return launcherTarget;
        }

        /**
         * Applies the seven ImageViewActivityInjector steps shared with ImageViewActivity and
         * TabletImageViewActivity, then two phone-specific steps for the deep link dispatcher and
         * navigator. A change to a shared step has to be made in all three methods to keep the
         * variants alike.
         */
        public final PhoneImageViewActivity injectPhoneImageViewActivity(PhoneImageViewActivity phoneImageViewActivity) {
            ImageViewActivityInjector.injectCannedResponsesInterceptor(phoneImageViewActivity, this.componentImpl.cannedResponsesInterceptorProvider.get());
            ImageViewActivityInjector.injectNavigationBarHelper(phoneImageViewActivity, createNavigationBarHelper());
            ImageViewActivityInjector.injectAccountSwitcherSelectionUseCase(phoneImageViewActivity, createAccountSwitcherSelectionUseCase());
            ImageViewActivityInjector.injectUserViewModel(phoneImageViewActivity, this.componentImpl.userViewModelProvider.get());
            ImageViewActivityInjector.injectInAppNotifier(phoneImageViewActivity, this.componentImpl.inAppNotifierProvider.get());
            ImageViewActivityInjector.injectTradingPushNotificationsRepository(phoneImageViewActivity, this.componentImpl.getTradingPushNotificationsRepository());
            ImageViewActivityInjector.injectAuthenticationViewModel(phoneImageViewActivity, this.componentImpl.authenticationViewModelProvider.get());
            PhoneImageViewActivityInjector.injectDeepLinkDispatcher(phoneImageViewActivity, this.componentImpl.deepLinkDispatcherProvider.get());
            PhoneImageViewActivityInjector.injectNavigator(phoneImageViewActivity, this.componentImpl.navigatorProvider.get());
            return phoneImageViewActivity;
        }

        /**
         * Sets only the in-app notifier and the input-free analytics tracker (id 35).
         */
        public final FirebaseConfigLoadingActivity injectFirebaseConfigLoadingActivity(FirebaseConfigLoadingActivity firebaseConfigLoadingActivity) {
            FirebaseConfigLoadingActivityInjector.injectInAppNotifier(firebaseConfigLoadingActivity, this.componentImpl.inAppNotifierProvider.get());
            FirebaseConfigLoadingActivityInjector.injectAnalyticsTracker(firebaseConfigLoadingActivity, this.componentImpl.analyticsTrackerProvider.get());
            return firebaseConfigLoadingActivity;
        }

        /**
         * Base variant with the same seven shared steps as the phone and tablet methods, but
         * without the dispatcher and navigator steps.
         */
        public final ImageViewActivity injectImageViewActivity(ImageViewActivity imageViewActivity) {
            ImageViewActivityInjector.injectCannedResponsesInterceptor(imageViewActivity, this.componentImpl.cannedResponsesInterceptorProvider.get());
            ImageViewActivityInjector.injectNavigationBarHelper(imageViewActivity, createNavigationBarHelper());
            ImageViewActivityInjector.injectAccountSwitcherSelectionUseCase(imageViewActivity, createAccountSwitcherSelectionUseCase());
            ImageViewActivityInjector.injectUserViewModel(imageViewActivity, this.componentImpl.userViewModelProvider.get());
            ImageViewActivityInjector.injectInAppNotifier(imageViewActivity, this.componentImpl.inAppNotifierProvider.get());
            ImageViewActivityInjector.injectTradingPushNotificationsRepository(imageViewActivity, this.componentImpl.getTradingPushNotificationsRepository());
            ImageViewActivityInjector.injectAuthenticationViewModel(imageViewActivity, this.componentImpl.authenticationViewModelProvider.get());
            return imageViewActivity;
        }

        /**
         * Mirrors injectPhoneImageViewActivity but uses TabletImageViewActivityInjector for its
         * last two steps.
         */
        public final TabletImageViewActivity injectTabletImageViewActivity(TabletImageViewActivity tabletImageViewActivity) {
            ImageViewActivityInjector.injectCannedResponsesInterceptor(tabletImageViewActivity, this.componentImpl.cannedResponsesInterceptorProvider.get());
            ImageViewActivityInjector.injectNavigationBarHelper(tabletImageViewActivity, createNavigationBarHelper());
            ImageViewActivityInjector.injectAccountSwitcherSelectionUseCase(tabletImageViewActivity, createAccountSwitcherSelectionUseCase());
            ImageViewActivityInjector.injectUserViewModel(tabletImageViewActivity, this.componentImpl.userViewModelProvider.get());
            ImageViewActivityInjector.injectInAppNotifier(tabletImageViewActivity, this.componentImpl.inAppNotifierProvider.get());
            ImageViewActivityInjector.injectTradingPushNotificationsRepository(tabletImageViewActivity, this.componentImpl.getTradingPushNotificationsRepository());
            ImageViewActivityInjector.injectAuthenticationViewModel(tabletImageViewActivity, this.componentImpl.authenticationViewModelProvider.get());
            TabletImageViewActivityInjector.injectDeepLinkDispatcher(tabletImageViewActivity, this.componentImpl.deepLinkDispatcherProvider.get());
            TabletImageViewActivityInjector.injectNavigator(tabletImageViewActivity, this.componentImpl.navigatorProvider.get());
            return tabletImageViewActivity;
        }

        /**
         * PlatformSelectActivity receives twelve values, including both analytics trackers, shared
         * preferences, the login repository and the registration URL use case. All of them come
         * from root providers and none is built per call.
         */
        public final PlatformSelectActivity injectPlatformSelectActivity(PlatformSelectActivity platformSelectActivity) {
            PlatformSelectActivityInjector.injectAccountViewModel(platformSelectActivity, this.componentImpl.accountViewModelProvider.get());
            PlatformSelectActivityInjector.injectTokenManager(platformSelectActivity, this.componentImpl.tokenManagerProvider.get());
            PlatformSelectActivityInjector.injectInAppNotifier(platformSelectActivity, this.componentImpl.inAppNotifierProvider.get());
            PlatformSelectActivityInjector.injectAppConfigRepository(platformSelectActivity, this.componentImpl.appConfigRepositoryProvider.get());
            PlatformSelectActivityInjector.injectPlatformSettings(platformSelectActivity, this.componentImpl.platformSettingsProvider.get());
            PlatformSelectActivityInjector.injectSharedPreferences(platformSelectActivity, this.componentImpl.sharedPreferencesProvider.get());
            PlatformSelectActivityInjector.injectTradeRouter(platformSelectActivity, this.componentImpl.tradeRouterProvider.get());
            PlatformSelectActivityInjector.injectApplicationAnalyticsTracker(platformSelectActivity, this.componentImpl.applicationAnalyticsTrackerProvider.get());
            PlatformSelectActivityInjector.injectAnalyticsTracker(platformSelectActivity, this.componentImpl.analyticsTrackerProvider.get());
            PlatformSelectActivityInjector.injectUserViewModel(platformSelectActivity, this.componentImpl.userViewModelProvider.get());
            PlatformSelectActivityInjector.injectLoginRepository(platformSelectActivity, this.componentImpl.loginRepositoryProvider.get());
            PlatformSelectActivityInjector.injectBuildRegistrationUrlUseCase(platformSelectActivity, this.componentImpl.buildRegistrationUrlUseCaseProvider.get());
            return platformSelectActivity;
        }

        /**
         * Uses UniversalPlatformActivityInjector with the same kinds of values as the image view
         * activities plus a navigator, with the account switcher use case set last; there is no
         * deep link dispatcher here.
         */
        public final UniversalPlatformActivity injectUniversalPlatformActivity(UniversalPlatformActivity universalPlatformActivity) {
            UniversalPlatformActivityInjector.injectCannedResponsesInterceptor(universalPlatformActivity, this.componentImpl.cannedResponsesInterceptorProvider.get());
            UniversalPlatformActivityInjector.injectNavigationBarHelper(universalPlatformActivity, createNavigationBarHelper());
            UniversalPlatformActivityInjector.injectUserViewModel(universalPlatformActivity, this.componentImpl.userViewModelProvider.get());
            UniversalPlatformActivityInjector.injectInAppNotifier(universalPlatformActivity, this.componentImpl.inAppNotifierProvider.get());
            UniversalPlatformActivityInjector.injectNavigator(universalPlatformActivity, this.componentImpl.navigatorProvider.get());
            UniversalPlatformActivityInjector.injectTradingPushNotificationsRepository(universalPlatformActivity, this.componentImpl.getTradingPushNotificationsRepository());
            UniversalPlatformActivityInjector.injectAuthenticationViewModel(universalPlatformActivity, this.componentImpl.authenticationViewModelProvider.get());
            UniversalPlatformActivityInjector.injectAccountSwitcherSelectionUseCase(universalPlatformActivity, createAccountSwitcherSelectionUseCase());
            return universalPlatformActivity;
        }

        /**
         * Passes the view-model key set from d() together with a new ViewModelCComponentBuilder to
         * b31.a. Fragment scopes reuse this through FragmentCImpl.a.
         */
        @Override
        public a31.c a() {
            return b31.a(d(), new ViewModelCComponentBuilder(this.componentImpl, this.activityRetainedComponentImpl));
        }

        @Override
        public void inject(LauncherTarget launcherTarget) {
            injectLauncherTarget(launcherTarget);
        }

        @Override
        public void inject(PhoneImageViewActivity phoneImageViewActivity) {
            injectPhoneImageViewActivity(phoneImageViewActivity);
        }

        /**
         * One key from each of the five ...ViewModelKey classes, whose names match the five view
         * models served by ViewModelCImpl's map. Guava's ImmutableSet.of drops duplicates, so two
         * keys that were equal would leave fewer than five entries.
         */
        @Override
        public Set<String> d() {
            return ImmutableSet.of(AppReviewViewModelKey.provide(), AppUpdateViewModelKey.provide(), DeveloperMenuViewModelKey.provide(), RemoteConfigViewModelKey.provide(), VersionInfoViewModelKey.provide());
        }

        @Override
        public void inject(PlatformSelectActivity platformSelectActivity) {
            injectPlatformSelectActivity(platformSelectActivity);
        }

        /**
         * New view builder per call, carrying the root, the retained scope and this activity
         * scope.
         */
        @Override
        public g07 f() {
            return new ViewComponentBuilder(this.componentImpl, this.activityRetainedComponentImpl, this.self);
        }

        @Override
        public void inject(FirebaseConfigLoadingActivity firebaseConfigLoadingActivity) {
            injectFirebaseConfigLoadingActivity(firebaseConfigLoadingActivity);
        }

        @Override
        public void inject(UniversalPlatformActivity universalPlatformActivity) {
            injectUniversalPlatformActivity(universalPlatformActivity);
        }

        @Override
        public void inject(ImageViewActivity imageViewActivity) {
            injectImageViewActivity(imageViewActivity);
        }

        @Override
        public void inject(TabletImageViewActivity tabletImageViewActivity) {
            injectTabletImageViewActivity(tabletImageViewActivity);
        }

        /**
         * Returns a fresh view-model builder directly, without the key set that a() pairs with
         * one.
         */
        @Override
        public x17 k() {
            return new ViewModelCComponentBuilder(this.componentImpl, this.activityRetainedComponentImpl);
        }

        /**
         * New fragment builder per call; every FragmentCImpl it builds keeps this activity scope
         * as its parent.
         */
        @Override
        public zz1 l() {
            return new FragmentCComponentBuilder(this.componentImpl, this.activityRetainedComponentImpl, this.self);
        }
    }

    /**
     * Needs both a lifecycle, given through a(...), and a store owner, given through b(...),
     * before build. The two may be set in either order, and build passes each with its class to
     * np4.a, the lifecycle first.
     */
    public static final class ViewModelCComponentBuilder implements x17 {
        public final AppComponentImpl componentImpl;
        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;
        public d27 storeOwner;
        public androidx.lifecycle.p viewModelLifecycle;

        public ViewModelCComponentBuilder(AppComponentImpl componentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl) {
            this.componentImpl = componentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        }

        @Override
        public ViewModelCComponentBuilder a(androidx.lifecycle.p viewModelLifecycle) {
            this.viewModelLifecycle = np4.b(viewModelLifecycle);
            return this;
        }

        @Override
        public ViewModelCComponentBuilder b(d27 storeOwner) {
            this.storeOwner = np4.b(storeOwner);
            return this;
        }

        /**
         * Creates a new ViewModelCImpl per build, so each has its own set of five view-model
         * providers.
         */
        @Override
        public ViewModelComponentBase build() {
            np4.a(this.viewModelLifecycle, androidx.lifecycle.p.class);
            np4.a(this.storeOwner, d27.class);
            return new ViewModelCImpl(this.componentImpl, this.activityRetainedComponentImpl, this.viewModelLifecycle, this.storeOwner);
        }
    }

    /**
     * View-model scope. Its providers are not wrapped by da1.b, so each get constructs a new view
     * model, while the dependencies passed in still come from root providers.
     */
    public static final class ViewModelCImpl extends ViewModelComponentBase {
        public Provider<AppReviewViewModel> appReviewViewModelProvider;
        public Provider<AppUpdateViewModel> appUpdateViewModelProvider;
        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;
        public Provider<DeveloperMenuViewModel> developerMenuViewModelProvider;
        public final ViewModelCImpl self;
        public final AppComponentImpl componentImpl;
        public Provider<RemoteConfigViewModel> remoteConfigViewModelProvider;
        public Provider<VersionInfoViewModel> versionInfoViewModelProvider;

        /**
         * New ReviewPreferences per call over shared preferences, so each AppReviewViewModel gets
         * its own.
         */
        public final ReviewPreferences createReviewPreferences() {
            return new ReviewPreferences(this.componentImpl.sharedPreferencesProvider.get());
        }

        /**
         * Provider switch for this scope, with ids 0 to 4 matching the five view-model fields.
         */
        public static final class SwitchingProvider<T> implements Provider<T> {
            public final ActivityRetainedComponentImpl activityRetainedComponentImpl;
            public final int id;
            public final ViewModelCImpl viewModelCImpl;
            public final AppComponentImpl componentImpl;

            public SwitchingProvider(AppComponentImpl componentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl, ViewModelCImpl viewModelCImpl, int id) {
                this.componentImpl = componentImpl;
                this.activityRetainedComponentImpl = activityRetainedComponentImpl;
                this.viewModelCImpl = viewModelCImpl;
                this.id = id;
            }

            /**
             * Nested checks map ids to view models. For id 3: it is not 0, i != 1 and i != 2 both
             * hold, and i != 3 fails, so a RemoteConfigViewModel is returned. Id 7 passes all
             * three inequalities and fails i == 4, so AssertionError(7) is thrown.
             */
            @Override
            public T get() {
                int i = this.id;
                if (i == 0) {
                    return (T) new AppReviewViewModel(this.componentImpl.appReviewManagerProvider.get(), this.componentImpl.analyticsTrackerProvider.get(), this.viewModelCImpl.createReviewPreferences());
                }
                if (i != 1) {
                    if (i != 2) {
                        if (i != 3) {
                            if (i == 4) {
                                return (T) new VersionInfoViewModel(this.componentImpl.chartBundleVersionRepositoryProvider.get(), this.componentImpl.analyticsTrackerProvider.get());
                            }
                            throw new AssertionError(this.id);
                        }
                        return (T) new RemoteConfigViewModel(this.componentImpl.inAppNotifierProvider.get());
                    }
                    return (T) new DeveloperMenuViewModel(jn.a(this.componentImpl.appModule), this.componentImpl.sharedPreferencesProvider.get(), this.componentImpl.userViewModelProvider.get(), this.componentImpl.tokenManagerProvider.get(), this.componentImpl.chartBundleVersionRepositoryProvider.get());
                }
                return (T) new AppUpdateViewModel(this.componentImpl.appUpdateUseCaseProvider.get(), this.componentImpl.updatePromptUseCaseProvider.get());
            }
        }

        public ViewModelCImpl(AppComponentImpl componentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl, androidx.lifecycle.p viewModelLifecycle, d27 storeOwner) {
            this.self = this;
            this.componentImpl = componentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
            initialize(viewModelLifecycle, storeOwner);
        }

        /**
         * Plain SwitchingProviders with ids 0 to 4, one per view model. Because they are
         * unwrapped, every get on these fields builds a new instance.
         */
        public final void initialize(androidx.lifecycle.p viewModelLifecycle, d27 storeOwner) {
            this.appReviewViewModelProvider = new SwitchingProvider<>(this.componentImpl, this.activityRetainedComponentImpl, this.self, 0);
            this.appUpdateViewModelProvider = new SwitchingProvider<>(this.componentImpl, this.activityRetainedComponentImpl, this.self, 1);
            this.developerMenuViewModelProvider = new SwitchingProvider<>(this.componentImpl, this.activityRetainedComponentImpl, this.self, 2);
            this.remoteConfigViewModelProvider = new SwitchingProvider<>(this.componentImpl, this.activityRetainedComponentImpl, this.self, 3);
            this.versionInfoViewModelProvider = new SwitchingProvider<>(this.componentImpl, this.activityRetainedComponentImpl, this.self, 4);
        }

        /**
         * Keys are fully qualified class names, and a lookup with any other string finds nothing.
         * The raw Provider casts let the five typed providers sit in a map of Provider<v17>, and
         * ImmutableMap.of rejects duplicate keys when it is called.
         */
        @Override
        public Map<String, Provider<v17>> a() {
            return ImmutableMap.of("com.solnofen.fxtrade.appreview.AppReviewViewModel", (Provider) this.appReviewViewModelProvider, "com.solnofen.appupdate.AppUpdateViewModel", (Provider) this.appUpdateViewModelProvider, "com.solnofen.fxtrade.devmenu.DeveloperMenuViewModel", (Provider) this.developerMenuViewModelProvider, "com.solnofen.fxtrade.config.RemoteConfigViewModel", (Provider) this.remoteConfigViewModelProvider, "com.solnofen.fxtrade.charts.VersionInfoViewModel", (Provider) this.versionInfoViewModelProvider);
        }

        /**
         * Always an empty map; no extra entries are contributed at this scope.
         */
        @Override
        public Map<String, Object> b() {
            return ImmutableMap.of();
        }
    }

    /**
     * Holds references to all four enclosing scopes but defines no providers and injects nothing
     * itself.
     */
    public static final class ViewWithFragmentCImpl extends ViewWithFragmentComponentBase {
        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;
        public final ActivityCImpl activityCImpl;
        public final FragmentCImpl fragmentCImpl;
        public final ViewWithFragmentCImpl self;
        public final AppComponentImpl componentImpl;

        public ViewWithFragmentCImpl(AppComponentImpl componentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl, ActivityCImpl activityCImpl, FragmentCImpl fragmentCImpl, View view) {
            this.self = this;
            this.componentImpl = componentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
            this.activityCImpl = activityCImpl;
            this.fragmentCImpl = fragmentCImpl;
        }
    }

    /**
     * Fragment scope. Each injector sets one root-level value on its fragment.
     */
    public static final class FragmentCImpl extends FragmentComponentBase {
        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;
        public final ActivityCImpl activityCImpl;
        public final FragmentCImpl self;
        public final AppComponentImpl componentImpl;

        public FragmentCImpl(AppComponentImpl componentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl, ActivityCImpl activityCImpl, Fragment fragment) {
            this.self = this;
            this.componentImpl = componentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
            this.activityCImpl = activityCImpl;
        }

        /**
         * Sets the input-free analytics tracker (id 35) on ChartFragment.
         */
        public final ChartFragment injectChartFragment(ChartFragment chartFragment) {
            ChartFragmentInjector.injectAnalyticsTracker(chartFragment, this.componentImpl.analyticsTrackerProvider.get());
            return chartFragment;
        }

        /**
         * Gives LoginFragment the registration URL use case (id 29), which is built from the token
         * data source.
         */
        public final LoginFragment injectLoginFragment(LoginFragment loginFragment) {
            LoginFragmentInjector.injectRegistrationUrlUseCase(loginFragment, this.componentImpl.buildRegistrationUrlUseCaseProvider.get());
            return loginFragment;
        }

        /**
         * Sets the topical repository (id 53), which sits on the tertiary client and shared
         * preferences.
         */
        public final VerticalRatesFragment injectVerticalRatesFragment(VerticalRatesFragment verticalRatesFragment) {
            VerticalRatesFragmentInjector.injectTopicalRepository(verticalRatesFragment, this.componentImpl.topicalRepositoryProvider.get());
            return verticalRatesFragment;
        }

        /**
         * Delegates to the activity scope, so fragments get the same view-model key set and a new
         * view-model builder.
         */
        @Override
        public a31.c a() {
            return this.activityCImpl.a();
        }

        @Override
        public void inject(LoginFragment loginFragment) {
            injectLoginFragment(loginFragment);
        }

        @Override
        public void inject(DeveloperMenuFragment developerMenuFragment) {
        }

        /**
         * New builder per call for a view inside this fragment, carrying all four ancestor scopes.
         */
        @Override
        public g47 d() {
            return new ViewWithFragmentCComponentBuilder(this.componentImpl, this.activityRetainedComponentImpl, this.activityCImpl, this.self);
        }

        @Override
        public void inject(InjectableFragment injectableFragment) {
        }

        @Override
        public void inject(ChartFragment chartFragment) {
            injectChartFragment(chartFragment);
        }

        @Override
        public void inject(VerticalRatesFragment verticalRatesFragment) {
            injectVerticalRatesFragment(verticalRatesFragment);
        }
    }

    /**
     * Requires a View through a(...); build passes it with View.class to np4.a before creating the
     * scope.
     */
    public static final class ViewWithFragmentCComponentBuilder implements g47 {
        public final AppComponentImpl componentImpl;
        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;
        public final ActivityCImpl activityCImpl;
        public final FragmentCImpl fragmentCImpl;
        public View view;

        public ViewWithFragmentCComponentBuilder(AppComponentImpl componentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl, ActivityCImpl activityCImpl, FragmentCImpl fragmentCImpl) {
            this.componentImpl = componentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
            this.activityCImpl = activityCImpl;
            this.fragmentCImpl = fragmentCImpl;
        }

        @Override
        public ViewWithFragmentCComponentBuilder a(View view) {
            this.view = np4.b(view);
            return this;
        }

        @Override
        public ViewWithFragmentComponentBase build() {
            np4.a(this.view, View.class);
            return new ViewWithFragmentCImpl(this.componentImpl, this.activityRetainedComponentImpl, this.activityCImpl, this.fragmentCImpl, this.view);
        }
    }

    /**
     * Requires a Fragment through a(...); each build returns a new FragmentCImpl linked to the
     * root, the retained scope and the activity.
     */
    public static final class FragmentCComponentBuilder implements zz1 {
        public final AppComponentImpl componentImpl;
        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;
        public final ActivityCImpl activityCImpl;
        public Fragment fragment;

        public FragmentCComponentBuilder(AppComponentImpl componentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl, ActivityCImpl activityCImpl) {
            this.componentImpl = componentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
            this.activityCImpl = activityCImpl;
        }

        @Override
        public FragmentCComponentBuilder a(Fragment fragment) {
            this.fragment = np4.b(fragment);
            return this;
        }

        @Override
        public FragmentComponentBase build() {
            np4.a(this.fragment, Fragment.class);
            return new FragmentCImpl(this.componentImpl, this.activityRetainedComponentImpl, this.activityCImpl, this.fragment);
        }
    }

    /**
     * View scope. It keeps references to its ancestors and defines no providers.
     */
    public static final class ViewCImpl extends ViewComponentBase {
        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;
        public final ActivityCImpl activityCImpl;
        public final ViewCImpl self;
        public final AppComponentImpl componentImpl;

        @Override
        public void inject(AccountsPanelRelativeLayout accountsPanelRelativeLayout) {
        }

        public ViewCImpl(AppComponentImpl componentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl, ActivityCImpl activityCImpl, View view) {
            this.self = this;
            this.componentImpl = componentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
            this.activityCImpl = activityCImpl;
        }
    }

    /**
     * Requires a View through a(...) before build, which passes it with View.class to np4.a and
     * creates a ViewCImpl under this activity.
     */
    public static final class ViewComponentBuilder implements g07 {
        public final AppComponentImpl componentImpl;
        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;
        public final ActivityCImpl activityCImpl;
        public View view;

        public ViewComponentBuilder(AppComponentImpl componentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl, ActivityCImpl activityCImpl) {
            this.componentImpl = componentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
            this.activityCImpl = activityCImpl;
        }

        @Override
        public ViewComponentBuilder a(View view) {
            this.view = np4.b(view);
            return this;
        }

        @Override
        public ViewComponentBase build() {
            np4.a(this.view, View.class);
            return new ViewCImpl(this.componentImpl, this.activityRetainedComponentImpl, this.activityCImpl, this.view);
        }
    }

    /**
     * Requires an Activity through a(...); build passes it with Activity.class to np4.a and
     * returns a new ActivityCImpl sharing this retained scope and root.
     */
    public static final class ActivityCComponentBuilder implements q5 {
        public Activity activity;
        public final AppComponentImpl componentImpl;
        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        public ActivityCComponentBuilder(AppComponentImpl componentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl) {
            this.componentImpl = componentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        }

        @Override
        public ActivityCComponentBuilder a(Activity activity) {
            this.activity = np4.b(activity);
            return this;
        }

        @Override
        public ActivityComponentBase build() {
            np4.a(this.activity, Activity.class);
            return new ActivityCImpl(this.componentImpl, this.activityRetainedComponentImpl, this.activity);
        }
    }
}
