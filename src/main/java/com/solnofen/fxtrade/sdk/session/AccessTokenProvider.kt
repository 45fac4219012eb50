/*
 * Supplies the current access token, which SessionManager reads on every access.
 */
package com.solnofen.fxtrade.sdk.session

interface AccessTokenProvider {
    fun accessToken(): String
}
