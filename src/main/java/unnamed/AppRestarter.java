package unnamed;

import android.app.Application;

/**
 * Keeps the running application, registered once its start has finished, for a later restart.
 */
public final class AppRestarter {
    private static Application application;

    private AppRestarter() {
    }

    public static void register(Application app) {
        application = app;
    }
}
