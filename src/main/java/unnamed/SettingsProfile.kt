package unnamed

import com.solnofen.fxtrade.sdk.network.userprofiles.UserProfile

/**
 * The user's settings profile document: its chart settings, and the version it was read at.
 */
class SettingsProfile(document: UserProfile, private val version: String?) : ProfileProperty(document) {
    fun documentId(): String = document.profileName

    fun version(): String? = version

    fun isHideEmptyCandles(): Boolean =
        document.rootNode.path("charts").path("hideEmptyCandles").asBoolean(true)

    override fun create(document: UserProfile): ProfileProperty = SettingsProfile(document, version)
}
