package unnamed

import android.app.Activity

/**
 * Fetches and activates the remote feature flags when the platform screen starts a session.
 */
class FeatureFlagsInitializer(
    private val activity: Activity,
    private val featureFlagManager: FeatureFlagManager
) {
    fun initialize() {
        featureFlagManager.fetch { fetched ->
            Logger.debug("Feature flags fetched for %s: %s", activity.localClassName, fetched)
        }
    }
}
