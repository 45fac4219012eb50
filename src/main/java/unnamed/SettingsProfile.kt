package unnamed

import com.solnofen.fxtrade.sdk.network.userprofiles.UserProfile

/**
 * The user's settings profile document: its settings (under /global), and the version it was read at.
 */
class SettingsProfile(document: UserProfile, private val version: String?) : ProfileProperty(document) {
    fun documentId(): String = document.profileName

    fun version(): String? = version

    fun isHideEmptyCandles(): Boolean =
        document.rootNode.at("$GLOBAL_PATH/hideEmptyCandles").asBoolean(true)

    override fun create(document: UserProfile): ProfileProperty = SettingsProfile(document, version)

    companion object {
        /** The name of the user's settings document on the server. */
        const val DOCUMENT_ID = "settings"
        const val GLOBAL_PATH = "/global"
    }
}
