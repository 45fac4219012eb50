package unnamed;

import android.app.Application;

/**
 * The application's base: it owns the application component that injects the activities.
 */
public abstract class BaseApplication extends Application implements ComponentApplication {
    /** The running application, for the static preference accessors. */
    public static BaseApplication instance;

    private volatile ApplicationComponent applicationComponent;

    @Override
    public void onCreate() {
        instance = this;
        // As Hilt's generated base does: the application's fields are injected before its onCreate.
        if (this instanceof com.solnofen.fxtrade.MainApplication) {
            MainApplicationInjector.inject((com.solnofen.fxtrade.MainApplication) this, getApplicationComponent());
        }
        super.onCreate();
    }

    @Override
    public ApplicationComponent getApplicationComponent() {
        if (applicationComponent == null) {
            synchronized (this) {
                if (applicationComponent == null) {
                    applicationComponent = new ApplicationComponent(this);
                }
            }
        }
        return applicationComponent;
    }
}
