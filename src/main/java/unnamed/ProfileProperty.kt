package unnamed

import com.solnofen.fxtrade.sdk.network.userprofiles.UserProfile

/**
 * One user profile document kept on the server, with the local edits not yet sent: the patch
 * from the stored document to the edited one.
 */
abstract class ProfileProperty(val document: UserProfile) {
    private var edited: UserProfile? = null

    /** Applies [change] to a copy of the document; the next pendingUpdate sends it. */
    fun edit(change: (UserProfile.ProfileBuilder) -> UserProfile.ProfileBuilder) {
        val base = (edited ?: document).copyWith(null, null)
        edited = change(UserProfile.ProfileBuilder(base)).build()
    }

    /** The patch to send and the edited document it leads to, or (null, null) without edits. */
    fun pendingUpdate(): Pair<ProfilePatch?, UserProfile?> {
        val target = edited ?: return null to null
        val patch = document.createPatch(target) ?: return null to null
        return patch to target
    }

    fun discardPendingChanges() {
        edited = null
    }

    /** The property after the server took [updatedDoc] as revision [revisionId]. */
    fun applyResponse(revisionId: String, updatedDoc: UserProfile): ProfileProperty =
        create(document.copyWith(revisionId, updatedDoc))

    protected abstract fun create(document: UserProfile): ProfileProperty
}
