package unnamed

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.solnofen.fxtrade.config.PlatformFeatureConfig
import com.solnofen.fxtrade.notice.I18NConfigString
import com.solnofen.fxtrade.notice.OAUNoticeModel

/**
 * The app's remote configuration: feature configs with local overrides, the regional risk
 * warnings, and the fetch of the remote values. It is the app's FeatureFlagManager too (the same
 * thing under the screens' name): isEnabled, fetch and getFlags answer from these configs.
 */
abstract class FeatureConfigRepository : FeatureFlagManager(FirebaseRemoteConfig.getInstance()), FeatureFlags {
    override fun isEnabled(key: String): Boolean = isFeatureEnabled(key)

    override fun fetch(callback: (Boolean) -> Unit) = fetchAndActivate(callback)

    override fun getFlags(): Map<String, Boolean> = getFeatureStates()

    abstract fun refresh()

    abstract fun getRiskWarning(region: Int): I18NConfigString?

    abstract fun getRiskWarningInfo(): OAUNoticeModel?

    abstract fun fetchAndActivate(completeHandler: (Boolean) -> Unit)

    abstract fun listAllKeys(): List<String>

    abstract fun getFeatureConfig(feature: String): PlatformFeatureConfig?

    abstract fun setOverride(feature: String, config: PlatformFeatureConfig)

    abstract fun activateRemoteConfig()
}
