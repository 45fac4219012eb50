/*
 * Holds the decoded claims of an access token, binding standard JWT claim names and namespaced
 * custom claims to properties through Jackson; every property defaults to null, so a claim absent
 * from the JSON stays null rather than breaking binding.
 */
package com.solnofen.fxtrade.auth.data

import com.fasterxml.jackson.annotation.JsonProperty

data class AccessTokenPayload(
    @field:JsonProperty("sub")
    val sub: String? = null,
    @field:JsonProperty("aud")
    val aud: List<String>? = null,
    @field:JsonProperty("azp")
    val azp: String? = null,
    @field:JsonProperty("http://solnofen.com/lastLogin")
    val lastLogin: Int? = null,
    @field:JsonProperty("scope")
    val scope: String? = null,
    @field:JsonProperty("http://solnofen.com/version")
    val version: String? = null,
    @field:JsonProperty("iss")
    val iss: String? = null,
    @field:JsonProperty("http://solnofen.com/tokenID")
    val tokenID: String? = null,
    @field:JsonProperty("exp")
    val exp: Int? = null,
    @field:JsonProperty("iat")
    val iat: Int? = null,
    @field:JsonProperty("http://solnofen.com/privileges")
    val privileges: Privileges? = null
)
