/*
 * Wraps a user profile document, reading global hideEmptyCandles with a default of true and
 * queuing changes to it as pending updates under the /global path. withRevision builds a fresh
 * profile from the copied document and passes no updates, so queued changes are not carried over.
 */
package unnamed

import com.solnofen.fxtrade.sdk.network.userprofiles.UserProfileDocument
import com.solnofen.fxtrade.sdk.network.userprofiles.getBooleanUpdate

internal class UserProfile(
    profileDoc: UserProfileDocument,
    updates: Map<String, MutableList<(UserProfileDocument.ProfileBuilder) -> UserProfileDocument.ProfileBuilder>>? = null
) :
    BaseUserProfile(profileDoc, updates) {

    val isHideEmptyCandles: Boolean
        get() {
            val value = try {
                val node = profileDoc.rootNode.at("/global/hideEmptyCandles")
                // A null node yields true, as does any exception thrown below.
                node?.asBoolean(true) ?: true
            } catch (ex: Exception) {
                Logger.error(ex, "Caught exception fetching hideEmptyCandles")
                true
            }
            return value
        }

    override fun withRevision(revisionId: String?, updatedRoot: UserProfileDocument): UserProfile {
        return UserProfile(profileDoc.copyWith(revisionId, updatedRoot))
    }

    fun setHideEmptyCandles(value: Boolean) {
        pendingUpdates.getOrPut(globalPath) { mutableListOf() }
            .add(getBooleanUpdate("hideEmptyCandles", value))
    }

    companion object {

        val globalPath = "/global"
    }
}
