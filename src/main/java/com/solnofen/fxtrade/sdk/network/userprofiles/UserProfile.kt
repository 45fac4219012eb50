/*
 * Wraps a JSON profile document with a name, revision and paths, and exchanges changes as JSON
 * Patch. A ProfileBuilder edits the tree in place. createPatch diffs two profiles into a {"patch":
 * [...]} payload, and applyPatch applies such a payload to give a new profile with the patch's
 * revision.
 */
package com.solnofen.fxtrade.sdk.network.userprofiles

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.flipkart.zjsonpatch.JsonDiff
import com.flipkart.zjsonpatch.JsonPatch
import unnamed.ProfilePatch

class UserProfile(val profileName:String, val revisionId:String?, val paths:String?, val rootNode: ObjectNode) {

    /**
     * Edits go straight into the source profile's rootNode rather than a copy. build returns a
     * profile on that same tree, with revisionId and paths null unless they were set.
     */
    open class ProfileBuilder(profile:UserProfile) {
        val profileName = profile.profileName
        var revisionId:String?=null
        var paths:String? = null

        private val rootNode = profile.rootNode
        private var current = rootNode

        open fun build() = UserProfile(profileName, revisionId, paths, rootNode)

        /**
         * ObjectNode.with returns the named child object and creates it when it is absent.
         */
        fun enterChild(name:String) = apply { current = current.with(name) }

        fun navigateTo(pathExpr:String) = apply {
            current = rootNode
            // Starts again from the root and skips empty segments, so "/a//b" enters a and then b.
            pathExpr.split('/').filter { it.isNotEmpty() }.forEach { enterChild(it) }
        }

        fun setBoolean(key:String, value:Boolean) = apply { current.put(key,value) }
    }


    fun applyPatch(patch: ProfilePatch) = UserProfile(profileName, patch.revisionId, paths,
            JsonPatch.apply(ObjectMapper().readTree(patch.patchJson).let { it.get("patch") ?: it }, rootNode) as ObjectNode)

    fun copyWith(updatedRevisionId:String?, updatedDocument: UserProfile?) =
            UserProfile(profileName,
                    updatedRevisionId ?: revisionId,
                    paths,
                    updatedDocument?.rootNode ?: rootNode.deepCopy())

    fun createPatch(updatedProfile: UserProfile): ProfilePatch? {
        val diffArray = JsonDiff.asJson(rootNode, updatedProfile.rootNode)
        // An empty operations array means there is no difference, and that is reported as null.
        if (diffArray.let { diff -> diff is ArrayNode && diff.size() == 0 }) {
            return null
        }

        return ObjectMapper().createObjectNode().apply {
            set<JsonNode>("patch", diffArray)
        }.let { ProfilePatch(revisionId ?: "", it.toString()) }
    }
}
