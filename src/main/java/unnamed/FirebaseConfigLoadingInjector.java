package unnamed;

import com.solnofen.fxtrade.FirebaseConfigLoadingActivity;

/** Sets the injected fields of the remote-config loading screen. */
public interface FirebaseConfigLoadingInjector {
    void injectActivity(FirebaseConfigLoadingActivity activity);
}
