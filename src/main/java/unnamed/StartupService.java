package unnamed;

/**
 * The last step of the application's start: records the start in the app's analytics.
 */
public class StartupService {
    public void start() {
        Analytics.getInstance().trackEvent("App Started");
    }
}
