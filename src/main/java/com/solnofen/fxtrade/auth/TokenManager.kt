/*
 * Keeps the parsed access and ID tokens and their expiry in memory, and runs every credential
 * read, refresh, renew and store against a CredentialsStorage under one Mutex. Callers either
 * launch an update through synchronizedUpdateToken, which runs updateToken on a Main-dispatched
 * scope, or suspend on updateToken, loadCachedCredentials or store directly. updateToken chooses
 * between awaiting an unfinished renew, renewing, or refreshing with a fallback renew when the
 * refreshed expiry is already past. Refresh and renew write tokens through storeWithoutMutex.
 * Failures in launched work reach the scope's handler, which clears the in-flight caller set and
 * passes the error to the last registered onError callback.
 */
package com.solnofen.fxtrade.auth

import com.auth0.android.authentication.storage.CryptoException
import com.auth0.android.result.Credentials
import com.solnofen.fxtrade.auth.data.AccessTokenPayload
import com.solnofen.fxtrade.auth.data.IdTokenPayload
import java.util.Date
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import unnamed.CredentialsStorage
import unnamed.DispatchersProvider
import unnamed.JwtPayloads
import unnamed.Logger
import unnamed.ObjectMapperHolder
import unnamed.ReflectionHelper

class TokenManager(
        private val manager: CredentialsStorage,
        private val dispatchersProvider: DispatchersProvider
) {
    /**
     * Deferred for a renew; updateToken and isValid treat a non-null, uncompleted value as a renew
     * still running.
     */
    private var pendingRefresh: CompletableDeferred<Credentials>? = null

    lateinit var accessToken: Token<AccessTokenPayload>

    lateinit var idToken: Token<IdTokenPayload>

    /**
     * Expiry of the last loaded or stored credentials; null until then, which isExpired reads as
     * not expired.
     */
    private var expiry: Date? = null

    /**
     * Guards tokens, expiry and hashCodes; it is not reentrant, so code already holding it must
     * call storeWithoutMutex rather than store.
     */
    private val mutex = Mutex()

    /**
     * Caller-supplied ids of updates now inside updateToken; a second call with an id still
     * present is dropped. Ids are removed only on normal completion.
     */
    private val hashCodes = hashSetOf<Int>()

    /**
     * Shared by all launched updates: each synchronizedUpdateToken call overwrites it, so an error
     * from any update reaches the most recent caller's handler.
     */
    private var onErrorCallback: (Throwable) -> Unit = {}

    private var onRefreshCancelledCallback: () -> Unit = {}

    private val exceptionHandler = ExceptionHandler()

    /**
     * SupervisorJob keeps one failed update from cancelling the scope, so later launches still
     * run.
     */
    private val context: CoroutineContext = Dispatchers.Main + SupervisorJob() + exceptionHandler

    private val scope = CoroutineScope(context)

    private inner class ExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
        // Clearing every id, not just the failed one, lets any caller retry with the same id after
        // a failure.
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger.tag("__CRASHLYTICS__").logException(exception, "TokenManager exception received.")
            hashCodes.clear()
            onErrorCallback(exception)
        }
    }

    /**
     * raw is the token string, payload the JSON text JwtPayloads takes from the credentials, and
     * data that text read into T.
     */
    data class Token<out T>(val raw: String, val payload: String, val data: T)

    companion object {
        val EMPTY_TOKEN_CALLBACK: (Credentials) -> Unit = {}
    }

    fun synchronizedUpdateToken(
            shouldRenew: Boolean,
            onCredentials: (Credentials) -> Unit,
            onError: (Throwable) -> Unit,
            onRefreshCancelled: () -> Unit,
            hashCode: Int
    ) {
        this.onErrorCallback = onError
        this.onRefreshCancelledCallback = onRefreshCancelled
        // Fire-and-forget: results arrive only through onCredentials or the shared error handler.
        scope.launch {
            updateToken(shouldRenew, onCredentials, hashCode)
        }
    }

    suspend fun updateToken(
            shouldRenew: Boolean,
            onCredentials: (Credentials) -> Unit,
            hashCode: Int
    ) {
        mutex.withLock {
            // withLock is inline, so this return leaves updateToken and still releases the mutex.
            if (hashCodes.contains(hashCode)) {
                Logger.debug("Callback with hashCode $hashCode skipped (duplicate)")
                return
            } else {
                hashCodes.add(hashCode)
            }
            // Called for each accepted update before any work, including updates that end up
            // waiting.
            onRefreshCancelledCallback()
            log("Synchronized refresh token, renew=$shouldRenew, $hashCode")
            when {
                pendingRefresh?.isCompleted == false -> {
                    pendingRefresh?.let { pending ->
                        Logger.debug("> waiting for previous call to finish $hashCode")
                        val credentials = pending.await()
                        Logger.debug(">> finished $hashCode")
                        onCredentials(credentials)
                    }
                }
                shouldRenew -> {
                    Logger.debug("> renew token $hashCode")
                    renewToken()?.let(onCredentials)
                    Logger.debug("x renew token $hashCode")
                }
                else -> {
                    Logger.debug("> refresh token $hashCode")
                    val credentials = refreshToken()
                    // isExpired reads the expiry refreshToken just wrote; if that expiresAt is
                    // already before now, a full renew runs and only its result reaches
                    // onCredentials.
                    if (!isExpired) {
                        onCredentials(credentials)
                    } else {
                        Logger.debug("> returned credentials are expired")
                        Logger.debug("> renew token $hashCode")
                        renewToken()?.let(onCredentials)
                        Logger.debug("x renew token $hashCode")
                    }
                    Logger.debug("x refresh token $hashCode")
                }
            }
            // Skipped when a branch throws; the exception handler then clears all ids instead.
            hashCodes.remove(hashCode)
        }
    }

    fun clearCredentials() {
        // Launched, so it runs only after any update holding the mutex has released it.
        scope.launch {
            mutex.withLock {
                manager.clearCredentials()
                // The in-memory tokens cannot be unset, so a past expiry keeps them from reporting
                // valid.
                expiry = Date(0)
            }
        }
    }

    val isExpired: Boolean
        get() {
            // Only an expiry strictly before now counts; with no expiry yet this is false.
            return expiry?.before(Date()) ?: false
        }

    val isValid: Boolean
        get() {
            val isAlreadyRefreshing = pendingRefresh?.isCompleted == false
            // Both lateinit tokens must be set, since reading either earlier throws.
            val isAccessTokenValid = ::accessToken.isInitialized && ::idToken.isInitialized
            return isAccessTokenValid && !isExpired && !isAlreadyRefreshing
        }

    suspend fun loadCachedCredentials(
            scope: String? = null, minTtl: Int = 0,
            parameters: Map<String, String> = emptyMap()
    ): Credentials? =
            withContext(dispatchersProvider.background()) {
                // Locked by hand inside try/finally so the early null return below still unlocks.
                mutex.lock()
                try {
                    if (!manager.hasValidCredentials()) return@withContext null
                    log("Reading credentials on cache load")
                    // Parses tokens as storeWithoutMutex does but writes nothing back to storage.
                    manager.loadCredentials(scope, minTtl, parameters).also { credentials ->
                        accessToken = with(credentials) {
                            Token(this.accessToken,
                                    JwtPayloads.accessTokenPayload(this),
                                    ObjectMapperHolder.mapper().readValue<AccessTokenPayload>(
                                            JwtPayloads.accessTokenPayload(this), AccessTokenPayload::class.java)
                            )
                        }

                        idToken = with(credentials) {
                            Token(this.idToken,
                                    JwtPayloads.idTokenPayload(this),
                                    ObjectMapperHolder.mapper().readValue<IdTokenPayload>(
                                            JwtPayloads.idTokenPayload(this), IdTokenPayload::class.java))
                        }
                        expiry = credentials.expiresAt
                    }
                } finally {
                    mutex.unlock()
                }
            }

    private fun log(message: String) {
        Logger.tag("__CRASHLYTICS__").i(message)
    }

    private suspend fun refreshToken(): Credentials =
            withContext(dispatchersProvider.background()) {
                Logger.debug("Refresh token")
                // Stored with no extra refresh token, so withRefreshToken leaves these credentials
                // as returned.
                val credentials = manager.refreshCredentials(null, 60)
                storeWithoutMutex(credentials)
                expiry = credentials.expiresAt
                credentials
            }

    private suspend fun renewToken(): Credentials? =
            withContext(dispatchersProvider.background()) {
                // apply runs its whole block, finally included, before the assignment, so on
                // success pendingRefresh ends up holding the completed deferred and the await
                // below returns at once; if renewCredentials throws, pendingRefresh is left null
                // and the exception propagates.
                pendingRefresh = CompletableDeferred<Credentials>().apply {
                    try {
                        val credentials = manager.renewCredentials(null, 60, emptyMap(), true)

                        expiry = credentials.expiresAt

                        // The !! throws before anything is saved if the renewed credentials carry
                        // no refresh token; expiry is already updated by then.
                        storeWithoutMutex(credentials, credentials.refreshToken!!)

                        complete(credentials)
                    } finally {
                        pendingRefresh = null
                    }
                }

                pendingRefresh?.await()
            }

    /**
     * Replaces both in-memory tokens and the expiry, then persists the credentials; the caller
     * must already hold the mutex.
     */
    private suspend fun storeWithoutMutex(credentials: Credentials, refreshToken: String? = null): Unit =
            withContext(dispatchersProvider.background()) {
                accessToken = with(credentials) {
                    Token(this.accessToken,
                            JwtPayloads.accessTokenPayload(this),
                            ObjectMapperHolder.mapper().readValue<AccessTokenPayload>(
                                    JwtPayloads.accessTokenPayload(this), AccessTokenPayload::class.java)
                    )
                }

                idToken = with(credentials) {
                    Token(this.idToken,
                            JwtPayloads.idTokenPayload(this),
                            ObjectMapperHolder.mapper().readValue<IdTokenPayload>(
                                    JwtPayloads.idTokenPayload(this), IdTokenPayload::class.java))
                }

                expiry = credentials.expiresAt

                // Returns the same instance, possibly with its refresh token set in place.
                val credentialsWithToken = credentials.withRefreshToken(refreshToken)

                // One retry on CryptoException; a second failure propagates to the caller.
                try {
                    manager.saveCredentials(credentialsWithToken)
                } catch (e: CryptoException) {
                    log("Failed on credentials save, retrying")
                    manager.saveCredentials(credentialsWithToken)
                }
            }

    // Sets the refresh token through reflection when the credentials carry none
    private fun Credentials.withRefreshToken(token: String?): Credentials {
        // A reflection failure is only logged, so the credentials are then saved without a refresh
        // token.
        if (this.refreshToken == null && token != null) {
            try {
                ReflectionHelper.setField(this, "refreshToken", token)
            } catch (e: Exception) {
                Logger.e(e, "Cannot set refresh token.")
            }
        }

        return this
    }

    /**
     * Public entry that takes the mutex, so it suspends until any running update releases it;
     * calling it from code already holding the mutex would wait forever.
     */
    suspend fun store(credentials: Credentials, refreshToken: String? = null): Unit =
            withContext(dispatchersProvider.background()) {
                mutex.withLock {
                    storeWithoutMutex(credentials, refreshToken)
                }
            }

}
