/*
 * Exposes the provider's access token, returning an empty string when the provider throws
 * UninitializedPropertyAccessException.
 */
package com.solnofen.fxtrade.sdk.session

class SessionManager(private val accessTokenProvider: AccessTokenProvider) {

    val sessionToken:String?
        get() {
           return try {
               accessTokenProvider.accessToken()
           } catch (e:UninitializedPropertyAccessException) {
               ""
           }
        }
}
