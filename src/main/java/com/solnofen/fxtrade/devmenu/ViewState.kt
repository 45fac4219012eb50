/*
 * Menu state: user id, access token, environment and chart bundle versions.
 */
package com.solnofen.fxtrade.devmenu

sealed interface ViewState {
    data class InitialDataLoaded(
        val oneID: String,
        val accessToken: String,
        val environment: String,
        val assetsVersion: String,
        val tradingviewVersion: String
    ) : ViewState
}
