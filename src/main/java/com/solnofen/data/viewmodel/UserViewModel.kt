/*
 * Keeps the signed-in user and the active trading account as two state flows for the UI. The user
 * flow is derived from uiState, so it holds a user only while the state is Success. Construction
 * restores the user and account synchronously from the repositories. Later loads go through
 * ensureDataLoaded, which runs callers one at a time, or through loadUserData, which reuses a
 * matching in-memory user before fetching. Changing the active account stores it, updates the
 * analytics and monitoring identity, and can notify the React Native layer.
 */
package com.solnofen.data.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.solnofen.fxtrade.core.model.TradingAccount
import com.solnofen.fxtrade.core.model.User
import com.solnofen.fxtrade.core.model.action.ReactNativeActionDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import unnamed.AccountHolder
import unnamed.AnalyticsTracker
import unnamed.AppMonitoring
import unnamed.CrashlyticsLogger
import unnamed.Logger
import unnamed.UserRepository

class UserViewModel(
    private val repository: UserRepository,
    private val activeAccountRepository: AccountHolder,
    private val appMonitoring: AppMonitoring,
    private val firebaseTracker: AnalyticsTracker,
    private val reactNativeActionDispatcher: ReactNativeActionDispatcher,
    application: Application
) : AndroidViewModel(application) {

    private val mutableUiState = MutableStateFlow<UiState>(UiState.Empty)
    val uiState: StateFlow<UiState> = mutableUiState

    /**
     * Makes ensureDataLoaded callers run one at a time, so a second caller that allows the offline
     * cache gets the first caller's result from memory instead of fetching again.
     */
    private val loadMutex = Mutex()

    @get:JvmName("getUserFlow")
    val user: StateFlow<User?> =
        uiState.map {
            // Every state other than Success maps to null, so Loading or Error hide the previous
            // user from getUser and the account helpers.
            if (it is UiState.Success) {
                it.user
            } else {
                null
            }
        }.toStateFlow(null)

    private val mutableActiveAccount = MutableStateFlow<TradingAccount?>(null)
    @get:JvmName("getActiveAccountFlow")
    val activeAccount: StateFlow<TradingAccount?> = mutableActiveAccount

    /**
     * Kotlin runs initializers in declaration order, so this block must stay below the state
     * fields that loadUserFromPreferences reads and writes.
     */
    init {
        loadUserFromPreferences()
    }

    /**
     * Eagerly starts collecting in viewModelScope at once and keeps the value updated until the
     * view model is cleared, whether or not anyone observes it.
     */
    private fun <T> Flow<T>.toStateFlow(initialValue: T): StateFlow<T> = stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = initialValue,
    )

    /**
     * Saves to the repository before publishing Success, so if saveUser throws, no state change is
     * emitted.
     */
    suspend fun cacheUser(user: User) {
        Logger.debug("Caching user: $user")
        repository.saveUser(user)
        mutableUiState.emit(UiState.Success(user))
    }

    /**
     * Even after waiting out a running load it still calls loadUserData: with preferOfflineCache
     * true the earlier result is reused, with false a fresh fetch follows.
     */
    suspend fun ensureDataLoaded(preferOfflineCache: Boolean) {
        Logger.info("Ensure data is loaded")
        loadMutex.withLock {
            if (uiState.value is UiState.Loading) {
                Logger.debug("Waiting for current loading to finish")
                uiState.first { it !is UiState.Loading }
            }
            loadUserData(preferOfflineCache)
        }
    }

    suspend fun getAccounts(preferOfflineCache: Boolean = true): List<TradingAccount> {
        Logger.info("Get accounts")
        ensureDataLoaded(preferOfflineCache)
        return getUser()?.accounts ?: emptyList()
    }

    fun getActiveAccount(): TradingAccount? {
        return activeAccount.value
    }

    /**
     * Returns a user only when the cache is allowed, the state is Success and its id matches the
     * derived user flow; otherwise null, which makes loadUserData fetch.
     */
    fun getCachedUser(preferOfflineCache: Boolean): User? {
        val currentState = uiState.value
        Logger.debug("Get current state: $currentState")
        // If offline cache is allowed and current state is `Success`
        // return the user in it
        if (preferOfflineCache && currentState is UiState.Success) {
            val userData = currentState.user
            if (isSameUser(userData)) {
                return userData
            }
        }
        return null
    }

    /**
     * Environment beats type: with accounts [demo MT5, live V20], live+MT5 finds nothing and
     * live+V20 matches, so the live V20 account wins over the earlier demo one. A null user or no
     * matching pair throws.
     */
    @Throws(EmptyAccountException::class)
    fun getDefaultAccount(user: User? = getUser()): TradingAccount {
        // Predefined predicates to iterate over based on priority
        val envPredicates = listOf<(TradingAccount) -> Boolean>(
            { it.isLive },
            { it.isDemo }
        )
        val typePredicates = listOf<(TradingAccount) -> Boolean>(
            { it.isMT5 },
            { it.isV20 }
        )

        // Loop through environments first based on the order of the `envPredicates` list
        for (env in envPredicates) {
            // Loop through types based on the order of the `typePredicates` list
            for (type in typePredicates) {
                // Find an account that satisfies both the environment and type predicates
                val account = user?.accounts?.find { env(it) && type(it) }
                // If an account is found, return it immediately
                if (account != null) {
                    return account
                }
            }
        }

        // If no account matches, throw an exception
        throw EmptyAccountException(user)
    }

    fun hasLiveAccount(): Boolean = getUser()?.accounts?.any { it.isLive } ?: false

    fun hasDemoAccount(): Boolean = getUser()?.accounts?.any { it.isDemo } ?: false

    fun getUser(): User? {
        return user.value
    }

    fun isSameUser(userData: User): Boolean {
        return userData.id == getUser()?.id
    }

    /**
     * Loading is emitted before the fetch so ensureDataLoaded callers wait on it. A null from
     * repository.getUser fails the !! and, like any fetch exception, ends in Error.
     */
    suspend fun loadUserData(preferOfflineCache: Boolean) {
        // If offline cache is allowed
        val userData = getCachedUser(preferOfflineCache)
        if (userData != null) {
            // emit the cached state
            Logger.debug("Using cached user: $userData")
            mutableUiState.emit(UiState.Success(userData))
            return
        }

        // Otherwise notify that we are fetching new data and then try to get it
        mutableUiState.emit(UiState.Loading)
        try {
            val newData = repository.getUser()!!
            Logger.debug("Fetched user: $newData")
            cacheUser(newData)
        } catch (e: Exception) {
            Logger.error(e, "Error loading user data")
            mutableUiState.emit(UiState.Error)
        }
    }

    /** Grabs user stored in repository if it is not `null`
     * in order to emit it as a state to [uiState]. Also sets the previously
     * stored account, or the user "default" account, as active and logs
     * failures under the crashlytics tag
     */
    private fun loadUserFromPreferences() {
        Logger.debug("Load user from preferences")
        val user = repository.getCachedUser()

        if (user != null) {
            // If neither a stored account nor a default can be found, the exception skips the
            // Success emit, so the state stays Empty.
            try {
                // Get previously set account or default if it is not available
                val account = activeAccountRepository.getAccount() ?: getDefaultAccount(user)

                Logger.debug("Using user stored in preferences: $user")
                // tryEmit is used because this runs outside a coroutine; on a MutableStateFlow it
                // always succeeds.
                mutableUiState.tryEmit(UiState.Success(user))

                // Set `account` as active
                setActiveAccount(account, shouldNotifyRNLayer = false)
            } catch (e: Exception) {
                Logger.tag("__CRASHLYTICS__").logError(e, "Cannot load user from preferences")
            }
        }
    }

    /**
     * Reads the user from uiState directly; if loading ended in Error, getDefaultAccount receives
     * null and throws EmptyAccountException.
     */
    @Throws(EmptyAccountException::class)
    suspend fun login() {
        Logger.debug("Login")
        loadUserData(true)
        val account = activeAccountRepository.getAccount()
            ?: getDefaultAccount((uiState.value as? UiState.Success)?.user)
        setActiveAccount(account)
    }

    /**
     * Clears the stored data first, then the in-memory account and state; the Empty state makes
     * the derived user null.
     */
    fun logout() {
        repository.clear()
        activeAccountRepository.clear()
        mutableActiveAccount.value = null
        mutableUiState.tryEmit(UiState.Empty)
    }

    fun setActiveAccount(account: TradingAccount, shouldNotifyRNLayer: Boolean = true) {
        Logger.info("Set active account: %s", account)

        val current = getActiveAccount()
        val currentId = current?.id
        // An account with the same id as the current one causes no store write, tracking update or
        // React Native call; only the logs run.
        if (currentId != account.id) {
            getUser()?.toUserData()?.let {
                firebaseTracker.setUserId(it)
                appMonitoring.setUser(it)
            }

            CrashlyticsLogger.instance.logMessage("Account is changing to: ${account.id}")

            activeAccountRepository.setAccount(account)
            mutableActiveAccount.tryEmit(account)
            if (shouldNotifyRNLayer) {
                reactNativeActionDispatcher.setSelectedAccount(account)
            }
        }

        Logger.info("> account: %s", getActiveAccount())
    }

    /**
     * Empty is the state before any load and after logout; Loading marks a fetch in progress and
     * is what ensureDataLoaded waits on.
     */
    sealed class UiState {
        data object Empty : UiState()
        data object Loading : UiState()
        data object Error : UiState()
        data class Success(val user: User) : UiState()
    }

    /**
     * The message includes the user's division; a null user prints it as null.
     */
    class EmptyAccountException(user: User?) :
        Exception("Cannot find any account for a user with division `${user?.division}`")
}
