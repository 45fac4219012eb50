package unnamed;

import com.solnofen.fxtrade.gcm.FcmService;

/**
 * The component that injects FcmService's fields.
 */
public interface FcmServiceInjector {
    void injectFcmService(FcmService fcmService);
}
