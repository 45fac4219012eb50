/*
 * Passes the web Auth0 login result to PlatformSelectActivity's shared success and failure
 * handlers.
 */
package com.solnofen.fxtrade.login

import android.annotation.SuppressLint
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.result.Credentials
import com.auth0.android.callback.Callback

/**
 * Holds the activity strongly for as long as the web login flow keeps this callback.
 */
internal class WebLoginCallback(
    private val activity: PlatformSelectActivity,
) : Callback<Credentials, AuthenticationException> {
    @SuppressLint("NewApi")
    override fun onFailure(error: AuthenticationException) {
        activity.onAuth0LoginFailed(error)
    }

    override fun onSuccess(result: Credentials) {
        activity.onAuth0LoginSuccess(result)
    }
}
