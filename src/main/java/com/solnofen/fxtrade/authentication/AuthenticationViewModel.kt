/*
 * Keeps access and ID tokens fresh and hands them to the React Native Redux store. Token work goes
 * through TokenManager.synchronizedUpdateToken, which takes success and error callbacks, a cancel
 * callback and an integer id. Each successful updateToken schedules the next renewal on
 * mainHandler for the given activity, five seconds before expiry. Failed updates are retried on
 * callbackHandler after a second, but only while a network is available. Reconnecting with an
 * expired token also starts an update.
 */
package com.solnofen.fxtrade.authentication

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import com.auth0.android.result.Credentials
import com.solnofen.fxtrade.MainApplication
import com.solnofen.fxtrade.auth.TokenManager
import com.solnofen.fxtrade.auth.data.AccessTokenPayload
import com.solnofen.fxtrade.reactnative.ReduxStore
import com.solnofen.fxtrade.reactnative.authResponse
import com.solnofen.fxtrade.reactnative.authSucceeded
import com.solnofen.fxtrade.reactnative.userSetEnvironment
import java.util.Date
import unnamed.AccountViewModel
import unnamed.ActivityStateChecker
import unnamed.JwtPayloads
import unnamed.Logger
import unnamed.NetworkStateManager

class AuthenticationViewModel(
    private val tokenManager: TokenManager,
    private val v20TradingEnvironmentViewModel: AccountViewModel,
    private val networkStateManager: NetworkStateManager,
    application: Application,
) :
    AndroidViewModel(application) {

    /**
     * Runs the scheduled per-activity renewals; onCleared and cancelTokenUpdate empty it.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Runs the one-second retries after failed updates; cancelRefresh empties it.
     */
    private val callbackHandler = Handler(Looper.getMainLooper())

    /**
     * One renewal Runnable per activity, keyed by activity.toString(), so later schedules for the
     * same activity reuse the same object.
     */
    private val pendingRunnables = HashMap<String, Runnable>()

    /**
     * Passed to TokenManager as the cancel callback; it drops every pending retry but leaves
     * mainHandler renewals alone.
     */
    private val cancelRefresh: () -> Unit = {
        callbackHandler.removeCallbacksAndMessages(null)
    }

    private val onCredentialsError: (Throwable) -> Unit = {
        if (NetworkStateManager.isNetworkAvailable(application)) {
            Logger.w("Network connection available, token update scheduled.")
            // The retry passes no activity, so a later success only logs and schedules no renewal.
            callbackHandler.postDelayed({ updateToken(false, null) }, 1000L)
        } else {
            Logger.w("Network connection not available, skipped.")
        }
    }

    init {
        registerNetworkStateListener()
    }

    /**
     * With a valid token the stored raw tokens are pushed at once; otherwise an update runs and
     * the new credentials are pushed from its callback.
     */
    fun pushAuthToReactNative() {
        if (tokenManager.isValid) {
            v20TradingEnvironmentViewModel.refresh(false)
            ReduxStore.authResponse(tokenManager.accessToken.raw, tokenManager.idToken.raw)

        } else {
            val onCredentials: (Credentials) -> Unit = { credentials ->
                v20TradingEnvironmentViewModel.refresh(false)
                try {
                    // A failure to read the ID token payload is logged and the push is skipped,
                    // but the account refresh above has already run.
                    ReduxStore.authResponse(credentials.accessToken, JwtPayloads.idTokenPayload(credentials))
                } catch (e: Exception) {
                    Logger.e(e, "JWTParser Exception")
                }

            }

            // The lambda's own hash is the id, so each call gets its own id here.
            tokenManager.synchronizedUpdateToken(
                false,
                onCredentials,
                onCredentialsError,
                cancelRefresh,
                onCredentials.hashCode()
            )
        }
    }

    fun sendSessionToReactNative() {
        val userEnvInfo = MainApplication.instance.components.platforms.currentPlatform
        ReduxStore.userSetEnvironment(userEnvInfo.environmentName, userEnvInfo.environmentUrl)

        val accessPayload = tokenManager.accessToken.data as AccessTokenPayload
        // A payload without exp is sent as 0 seconds; the cast above throws if data holds another
        // type.
        val expirationSeconds: Int = accessPayload.exp ?: 0
        ReduxStore.authSucceeded(tokenManager.accessToken.raw, expirationSeconds)
        ReduxStore.authResponse(tokenManager.accessToken.raw, tokenManager.idToken.raw)
    }


    /**
     * For shouldRenew=false (hash 1237), a null activity and a lambda with hash h, the result is
     * ((17*31+1237)*31+0)*31+h = 1695204+h, wrapping on Int overflow.
     */
    private fun combineHash(vararg objects: Any?): Int {
        var hashCode = 17
        for (obj in objects) {
            hashCode = hashCode * 31 + (obj?.hashCode() ?: 0)
        }
        return hashCode
    }

    private fun getOrCreateRunnable(activity: Activity, onCredentials: (Credentials) -> Unit): Runnable? {
        val activityTag: String = activity.toString()
        Logger.d("Activity %s", activityTag)
        // A destroyed activity loses its entry and gets no Runnable, so nothing is posted for it.
        if (ActivityStateChecker.isDestroyed(activity)) {
            Logger.d("Activity is destroyed, removing runnable")
            pendingRunnables.remove(activityTag)
            return null
        } else {
            var pendingRunnable = pendingRunnables[activityTag]
            if (pendingRunnable == null) {
                Logger.d("Creating new runnable")
                // The Runnable renews with shouldRenew=true and keeps the same activity and
                // callback, so the renewal cycle keeps going.
                pendingRunnable = Runnable { updateToken(true, activity, onCredentials) }
                pendingRunnables[activityTag] = pendingRunnable
            }
            return pendingRunnable
        }
    }

    override fun onCleared() {
        super.onCleared()
        mainHandler.removeCallbacksAndMessages(null)
        pendingRunnables.clear()
    }

    fun cancelTokenUpdate() {
        mainHandler.removeCallbacksAndMessages(null)
        tokenManager.clearCredentials()
    }

    private fun registerNetworkStateListener() {
        networkStateManager.start()
        networkStateManager.addListener { isConnected ->
            Logger.i("Network connected: $isConnected, Token expired: ${tokenManager.isExpired}")
            // Only an expired token on reconnect starts an update; the result has no activity, so
            // no renewal is scheduled.
            if (isConnected && tokenManager.isExpired) {
                updateToken(false, null, TokenManager.EMPTY_TOKEN_CALLBACK)
            }
        }
    }

    private fun scheduleTokenUpdate(
        expiredDate: Date,
        activity: Activity?,
        onCredentials: (Credentials) -> Unit,
    ) {
        val currentDate = Date()
        // Renew five seconds before the token expires.
        val timeDiff = expiredDate.time - currentDate.time - 5000L
        val isExpired = tokenManager.isExpired
        Logger.i("Token will expire at $expiredDate, $isExpired")
        // Without an activity, or with a destroyed one, only a log line is written and nothing is
        // posted.
        activity?.let {
            getOrCreateRunnable(it, onCredentials)?.let { runnable -> mainHandler.postDelayed(runnable, timeDiff) }
                ?: Logger.d("Activity is null, skipping")
        } ?: Logger.d("Activity is null, skipping")
    }

    /**
     * Updates the token through [TokenManager]. On success the next update is scheduled
     * for [activity] and [onCredentials] is called with the new credentials.
     */
    fun updateToken(
        shouldRenew: Boolean,
        activity: Activity?,
        onCredentials: (Credentials) -> Unit = {},
    ) {
        // The same three arguments give the same id for TokenManager.
        val objectHash = combineHash(shouldRenew, activity, onCredentials)
        // Order: schedule the next renewal, refresh accounts, resume clients, then call the
        // caller's callback.
        val localOnCredentials: (Credentials) -> Unit = { credentials ->
            scheduleTokenUpdate(credentials.expiresAt, activity, onCredentials)
            v20TradingEnvironmentViewModel.refresh(false)
            MainApplication.instance.resumeClients()
            onCredentials(credentials)
        }

        // Retries after 1000 ms with the same arguments, only when a network is available.
        val localOnCredentialsError: (Throwable) -> Unit = {
            if (NetworkStateManager.isNetworkAvailable(getApplication<Application>())) {
                Logger.w("Network connection available, token update scheduled.")
                callbackHandler.postDelayed({ updateToken(shouldRenew, activity, onCredentials) }, 1000L)
            } else {
                Logger.w("Network connection not available, skipped.")
            }
        }

        tokenManager.synchronizedUpdateToken(
            shouldRenew,
            localOnCredentials,
            localOnCredentialsError,
            cancelRefresh,
            objectHash
        )
    }
}
