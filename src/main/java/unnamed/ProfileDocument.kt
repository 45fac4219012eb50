package unnamed

import com.solnofen.fxtrade.sdk.network.userprofiles.UserProfile

/**
 * A user profile document shared with the other platforms of the user.
 */
class ProfileDocument(document: UserProfile) : ProfileProperty(document) {
    override fun create(document: UserProfile): ProfileProperty = ProfileDocument(document)
}
