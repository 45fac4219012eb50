package unnamed;

import com.solnofen.fxtrade.login.LauncherTarget;

/** The component that injects LauncherTarget's fields. */
public interface LauncherTargetInjector {
    void injectLauncherTarget(LauncherTarget activity);
}
