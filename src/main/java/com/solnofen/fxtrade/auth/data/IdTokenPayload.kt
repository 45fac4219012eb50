/*
 * Holds the decoded claims of an ID token, binding standard JWT and profile claim names to
 * properties and grouping the namespaced custom claim object into a nested type; every property
 * defaults to null, so missing claims stay null.
 */
package com.solnofen.fxtrade.auth.data

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Here aud binds as a single String, while the access-token payload binds it as a list; exp, iat
 * and authTime are Int epoch seconds.
 */
data class IdTokenPayload(
    @field:JsonProperty("aud")
    val aud: String? = null,
    @field:JsonProperty("sub")
    val sub: String? = null,
    @field:JsonProperty("updated_at")
    val updatedAt: String? = null,
    @field:JsonProperty("auth_time")
    val authTime: Int? = null,
    @field:JsonProperty("nickname")
    val nickname: String? = null,
    @field:JsonProperty("name")
    val name: String? = null,
    @field:JsonProperty("iss")
    val iss: String? = null,
    @field:JsonProperty("http://solnofen.com")
    val solnofen: Solnofen? = null,
    @field:JsonProperty("exp")
    val exp: Int? = null,
    @field:JsonProperty("iat")
    val iat: Int? = null,
    @field:JsonProperty("picture")
    val picture: String? = null,
    @field:JsonProperty("email")
    val email: String? = null
) {
    /**
     * Binds the object under the namespaced claim key; the completion and onboarding flags arrive
     * as Int, and only mfa is typed Boolean.
     */
    data class Solnofen(
        @field:JsonProperty("canOnboardCrypto")
        val canOnboardCrypto: Int? = null,
        @field:JsonProperty("demoRegCompleted")
        val demoRegCompleted: Int? = null,
        @field:JsonProperty("liveDivisionID")
        val liveDivisionID: Int? = null,
        @field:JsonProperty("liveRegCompleted")
        val liveRegCompleted: Int? = null,
        @field:JsonProperty("mfa")
        val mfa: Boolean? = null,
        @field:JsonProperty("demoUserID")
        val demoUserID: Int? = null,
        @field:JsonProperty("demoDivisionID")
        val demoDivisionID: Int? = null,
        @field:JsonProperty("oneID")
        val oneID: String? = null,
        @field:JsonProperty("liveUserID")
        val liveUserID: Int? = null
    )
}
