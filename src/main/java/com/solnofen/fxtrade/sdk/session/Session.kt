/*
 * Holds a session token and a username as an immutable data-class value.
 */
package com.solnofen.fxtrade.sdk.session

data class Session(val token: String, val username: String)
