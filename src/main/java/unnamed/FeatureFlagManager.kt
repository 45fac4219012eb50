package unnamed

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Feature flags, read as booleans from the remote config; it also fetches that config.
 */
open class FeatureFlagManager(private val remoteConfig: FirebaseRemoteConfig) : RemoteConfigFetcher {
    open fun isEnabled(key: String): Boolean = remoteConfig.getBoolean(key)

    override fun fetch(callback: (Boolean) -> Unit) {
        remoteConfig.fetchAndActivate().addOnCompleteListener { task -> callback(task.isSuccessful) }
    }

    /** Every remote config key with whether its flag is on. */
    open fun getFlags(): Map<String, Boolean> = remoteConfig.getKeysByPrefix("").associateWith { isEnabled(it) }
}
