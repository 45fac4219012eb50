package unnamed

import com.solnofen.fxtrade.config.PlatformFeatureConfig

/**
 * One feature flag as the developer menu lists it: its key, its config (null when the remote
 * value is empty), and the load that produced it.
 */
data class FeatureFlagItem(val key: String, val config: PlatformFeatureConfig?, val generation: Int)
