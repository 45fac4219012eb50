/*
 * Base for React-hosting activities that react to network trouble. On create it registers its own
 * receiver for the server-problem action, and any matching broadcast finishes the activity; that
 * registration is undone in onDestroy. Separately, the application's shared network receiver is
 * registered in onResume and unregistered in onPause, so it listens only while the activity is in
 * the foreground. One progress dialog with the connection-error texts is built lazily and reused,
 * and it is only dismissed at destroy.
 */
package com.solnofen.fxtrade.login.lib.common

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import com.facebook.react.ReactActivity
import com.solnofen.fxtrade.login.R
import com.solnofen.fxtrade.login.lib.backend.NetworkStateBroadcastReceiver

import unnamed.ContextColors
import unnamed.LoginApp
import unnamed.LoginApplicationInterface
import unnamed.LoginNavigator

abstract class NetworkSensitiveActivity : ReactActivity() {

    /**
     * Null until showProgressDialog first runs. After that the same instance is reshown or hidden,
     * and it is dismissed only in onDestroy.
     */
    var progressDialog: ProgressDialog? = null

    open val app: LoginApp get() = loginApplication.app

    val navigator: LoginNavigator get() = loginApplication.loginNavigator

    /**
     * Finishes the activity on any broadcast that matches the filter built in onCreate; the
     * intent's contents are not read.
     */
    var networkReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            finish()
        }
    }

    /**
     * The cast runs on every access and throws ClassCastException if the application does not
     * implement LoginApplicationInterface.
     */
    val loginApplication: LoginApplicationInterface get() =
        application as LoginApplicationInterface

    fun hideProgressDialog() {
        progressDialog ?.let {
            if (it.isShowing) {
                // hide keeps the instance, so showProgressDialog can show it again instead of
                // building a new one.
                it.hide()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filter = IntentFilter()
        filter.addAction(NetworkStateBroadcastReceiver.serverProblemAction)
        ContextColors.registerReceiver(this, networkReceiver, filter, 4)
    }

    override fun onDestroy() {
        // Pairs with the registration made in onCreate.
        unregisterReceiver(networkReceiver)
        progressDialog ?.let { it.dismiss() }
        super.onDestroy()
    }

    override fun onPause() {
        try {
            super.onPause()
        } catch (exception: AssertionError) {
            // An AssertionError from super.onPause() is ignored
        } finally {
            // In finally so the shared receiver registered in onResume is unregistered even when
            // super.onPause throws.
            unregisterReceiver(loginApplication.networkReceiver)
        }
    }

    override fun onResume() {
        super.onResume()
        ContextColors.registerReceiver(
            this,
            loginApplication.networkReceiver,
            loginApplication.networkFilter,
            4)
    }

    fun showProgressDialog() {
        progressDialog ?.let {
            it.show()
        } ?: run {
            // ProgressDialog.show builds and displays the dialog in one call; later calls reuse it
            // through the let branch.
            progressDialog = ProgressDialog.show(
                this@NetworkSensitiveActivity,
                getString(R.string.network_connection_error),
                getString(R.string.network_connection_error_desc))
        }
    }
}
