package unnamed

/**
 * Feature flags by name: whether one is on, and the state of all of them.
 */
interface FeatureFlags {
    fun isFeatureEnabled(feature: String): Boolean

    fun getFeatureStates(): Map<String, Boolean>
}
