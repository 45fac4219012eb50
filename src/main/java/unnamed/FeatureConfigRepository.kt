package unnamed

import com.solnofen.fxtrade.config.PlatformFeatureConfig
import com.solnofen.fxtrade.notice.I18NConfigString
import com.solnofen.fxtrade.notice.OAUNoticeModel

/**
 * The app's remote configuration: feature configs with local overrides, the regional risk
 * warnings, and the fetch of the remote values.
 */
abstract class FeatureConfigRepository : FeatureFlags {
    abstract fun refresh()

    abstract fun getRiskWarning(region: Int): I18NConfigString?

    abstract fun getRiskWarningInfo(): OAUNoticeModel?

    abstract fun fetchAndActivate(completeHandler: (Boolean) -> Unit)

    abstract fun listAllKeys(): List<String>

    abstract fun getFeatureConfig(feature: String): PlatformFeatureConfig?

    abstract fun setOverride(feature: String, config: PlatformFeatureConfig)

    abstract fun activateRemoteConfig()
}
