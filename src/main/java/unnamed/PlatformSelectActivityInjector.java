package unnamed;

import com.solnofen.fxtrade.login.PlatformSelectActivity;

/** The component that injects PlatformSelectActivity's fields. */
public interface PlatformSelectActivityInjector {
    void injectPlatformSelectActivity(PlatformSelectActivity activity);
}
