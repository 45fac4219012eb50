/*
 * Connects the React Native side to the native Android screens in both directions. Actions
 * arriving from JavaScript through dispatch go first to the action mapper and selector, and only
 * then, by their "type" string, to the current activity on its UI thread. Actions going to
 * JavaScript pass through the companion's dispatchEvent, which holds them in a shared static queue
 * until both the emitter and the ready flag are set. The emitter is set in initialize and the flag
 * is set when JavaScript calls ready, which also drains the queue in arrival order.
 */
package com.solnofen.fxtrade.reactnative

import android.app.Activity
import androidx.core.os.bundleOf
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.solnofen.fxtrade.FundingAccountInfo
import com.solnofen.fxtrade.ImageViewActivity
import com.solnofen.fxtrade.MainApplication
import com.solnofen.fxtrade.TransactionDetailsBreakdownFragment
import com.solnofen.fxtrade.UniversalPlatformActivity
import com.solnofen.fxtrade.authentication.AuthenticationViewModel
import com.solnofen.fxtrade.login.PlatformSelectActivity
import com.solnofen.fxtrade.registration.BuildRegistrationUrlUseCase
import unnamed.Logger
import unnamed.ReactAccountMapper
import unnamed.ReduxActionSelector
import unnamed.RNActionMapper
import unnamed.Toaster

class ReduxStore(reactContext: ReactApplicationContext,
                 private val reduxActionSelector: ReduxActionSelector,
                 private val authenticationViewModel: AuthenticationViewModel,
                 private val buildRegistrationUrlUseCase: BuildRegistrationUrlUseCase) : ReactContextBaseJavaModule(reactContext) {

    private val actionMapper = RNActionMapper()

    override fun getName(): String {
        // React Native exposes the module to JavaScript under this string, so JavaScript code that
        // looks it up by name depends on it staying the same.
        return "ReduxStore"
    }


    /**
     * React Native calls this from its native-modules thread, which is why each activity branch
     * below hops onto the UI thread before touching views.
     */
    @ReactMethod
    fun dispatch(action: ReadableMap) {
        Logger.info("Redux Store: received action %s %s", action, currentActivity)
        // With no current activity the action is dropped rather than queued.
        val activity = currentActivity ?: return

        // The mapper signals an unknown action by throwing IllegalStateException, and that case
        // falls through to the type switch below. A selector result of false also falls through,
        // while true means it was fully handled. Other exception types are not caught here.
        try {
            val mapToAction = actionMapper.map(action)
            if (reduxActionSelector.select(mapToAction, activity))
                return
        } catch (e: IllegalStateException) {
            Logger.info("> action not handled by new action mapper")
        }

        // Only these two activity types react; for any other activity the action is ignored, and
        // so is any type string not listed in a switch.
        if (activity is UniversalPlatformActivity) {
            activity.runOnUiThread {
                when (action.getString("type")) {
                    "LOGOUT" -> activity.resetAppState()
                    "SHOW_CARD_SCAN" -> activity.showCardScan(activity)
                    "NATIVE_WITHDRAW_ACCOUNT_FUNDS" -> action.getMap("account")?.let { activity.openWithdrawFunds(ReactAccountMapper.accountOf(it)) }
                    "NATIVE_TRANSFER_ACCOUNT_FUNDS" -> action.getMap("account")?.let{ activity.openTransferFunds(ReactAccountMapper.accountOf(it))}
                    "SEND_ACCOUNT_ERROR" -> action.getMap("payload")?.let{Toaster.showLong(it.getString("errorMessage") ?: "")}
                    "SHOW_CARD_GALLERY" -> activity.showCardGallery(activity)
                    "SEND_ADJUST_EVENT" -> action.getMap("event")?.let {
                        // "units" is read only when the key exists and is not null, and is then
                        // passed as text, so 1000 becomes "1000.0"; otherwise null is passed.
                        MainApplication.instance.trackEvent(
                                it.getString("eventToken"),
                                it.getString("instrument"),
                                if (it.hasKey("units") && !it.isNull("units")) it.getDouble("units").toString() else null,
                                it.getString("direction"),
                                it.getString("action"),
                                it.getString("currency"),
                                it.getString("accountId"),
                                it.getString("assetType"),
                                it.getString("orderType"),
                                it.getString("divisionId")
                        )
                    }
                    "NATIVE_OPEN_CARD_DEPOSIT" -> {
                        // The migration prompt is dismissed before the funding flow opens, even
                        // when the action has no "account" map.
                        activity.dismissSsoMigrationPrompt()
                        action.getMap("account")?.let {
                            activity.openAddFunds(ReactAccountMapper.accountOf(it))
                        }
                    }
                    "NATIVE_NAVIGATE_TO_SCREEN" -> if (action.hasKey("payload") && action.getString("payload").contains("CARD_DEPOSIT")) {
                        activity.dismissSsoMigrationPrompt()
                        // The !! throws if no account is active, so this branch requires one.
                        val account = MainApplication.instance.activeAccount!!
                        activity.saveFundingAccountInfo(FundingAccountInfo(account.accountId(), account.accountName(), account.accountCurrency(), account.live,"V20"))
                    }
                    "AUTH_REQUEST" -> authenticationViewModel.pushAuthToReactNative()
                    "NATIVE_SELECT_ACCOUNT" -> {
                        // A null id from the mapper means no account switch happens.
                        ReactAccountMapper.accountIdOf(action)?.let { activity.switchAccount(it) }
                    }
                    "NATIVE_ADD_ACCOUNT_FUNDS" -> action.getMap("account")?.let { activity.addAccountFunds(ReactAccountMapper.accountOf(it)) }
                }
            }
        } else if (activity is ImageViewActivity) {
            activity.runOnUiThread {
                when (action.getString("type")) {
                    "LOGOUT" -> MainApplication.instance.logout()
                    "SHOW_CARD_SCAN" -> activity.showCardScan(activity)
                    "NATIVE_ORDER_FILL_SHOW" -> activity.showTransactionBreakdown(action.getString("transactionID"), action.getString("accountID"), TransactionDetailsBreakdownFragment.TransactionDetailType.OrderFill)
                    "OPEN_BROWSER" -> activity.logDebug("action.getString(K.reactFields.accountID)", action.getString("navigateTo"))
                    "NATIVE_SELECT_INSTRUMENT" -> activity.showSnackbar(action.getString("instrumentID"), action.getString("tradingDirection"))
                    "SHOW_CARD_GALLERY" -> activity.showCardGallery(activity)
                    "NATIVE_DAILY_FINANCING_SHOW" -> activity.showTransactionBreakdown(action.getString("transactionID"), action.getString("accountID"), TransactionDetailsBreakdownFragment.TransactionDetailType.DailyFinancing)
                    "NATIVE_OPEN_CARD_DEPOSIT" -> {
                        activity.dismissSsoPrompt()
                        action.getMap("account")?.let {
                            activity.addDialogListener(ReactAccountMapper.accountOf(it))
                        }
                    }
                    "NATIVE_WITHDRAW_ACCOUNT_FUNDS" -> action.getMap("account")?.let { activity.clearDialogListener(ReactAccountMapper.accountOf(it)) }
                    "NATIVE_TRANSFER_ACCOUNT_FUNDS" -> action.getMap("account")?.let { activity.removeDialogListener(ReactAccountMapper.accountOf(it)) }
                    "NATIVE_NAVIGATE_TO_SCREEN" -> if (action.hasKey("payload")) {
                        if (action.getString("payload").contains("CARD_DEPOSIT")) {
                            activity.dismissSsoPrompt()
                            val account = MainApplication.instance.activeAccount!!
                            activity.saveFundingAccountInfo(FundingAccountInfo(account.accountId(), account.accountName(), account.accountCurrency(), account.isLive,"V20"))
                        } else if (action.getString("payload").contains("SPOT_CRYPTO_ONBOARDING")) {
                            activity.openCryptoActivation()
                        }
                    } else {
                        activity.setScreenTitle(action.getString("navigateTo"))
                    }
                    "AUTH_REQUEST" -> authenticationViewModel.pushAuthToReactNative()
                    "NAVIGATE_TO_SCREEN_COMPONENT" -> if (action.hasKey("payload")) {
                        action.getMap("payload")?.let {
                            activity.resetNativeScreens()
                            // Each payload entry becomes a key and value pair of the Bundle, for
                            // example {screen: "X"} gives a Bundle with key "screen". Screens are
                            // reset first, so only the new one is shown.
                            activity.showNativeScreen(bundleOf(*it.toHashMap().toList().toTypedArray()))
                        }
                    }
                    "NATIVE_DISMISS_CRYPTO_ACTIVATION" -> activity.dismissSsoPrompt()
                    "NATIVE_SELECT_ACCOUNT" -> {
                        ReactAccountMapper.accountIdOf(action)?.let { activity.switchAccount(it) }
                    }
                    "NATIVE_ADD_ACCOUNT_FUNDS" -> action.getMap("account")?.let { activity.addAccountFunds(ReactAccountMapper.accountOf(it)) }
                }
            }
        }

    }

    /**
     * The promise resolves later from the callback with every collected parameter as a string
     * entry. Only errors thrown while collectParameters itself runs reach the reject below.
     */
    @ReactMethod
    fun getRegistrationAnalyticsData(promise: Promise) {
        try {
            buildRegistrationUrlUseCase.collectParameters({ params ->
                val map = Arguments.createMap()
                params.forEach { map.putString(it.key, it.value) }
                promise.resolve(map)
            }, false)
        } catch (t: Throwable) {
            promise.reject("Create Event Error", t)
        }
    }

    /**
     * JavaScript calls this once it can receive events. The flag must be set before draining,
     * because drainActionQueue does nothing while canDispatch is false.
     */
    @ReactMethod
    fun ready() {
        Logger.info("Redux Store: ready")
        isReady = true
        drainActionQueue()

        val activity = currentActivity
        if (activity is PlatformSelectActivity) {
            activity.wasLoggedIn = true
        }
    }

    /**
     * Until this runs, eventEmitter is uninitialized and every outgoing action is queued.
     */
    override fun initialize() {
        super.initialize()

        eventEmitter = reactApplicationContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
    }

    companion object {
        /**
         * State lives in the companion, so it is shared by every module instance and survives the
         * module being recreated.
         */
        private lateinit var eventEmitter: DeviceEventManagerModule.RCTDeviceEventEmitter
        private var isReady = false
        private val actionQueue = arrayListOf<WritableMap>()
        /**
         * Action types kept in the queue across a logout.
         */
        private val preservedActions = listOf("LOCALE_SET", "USER_SET_PREFERENCES")

        /**
         * Both conditions must hold. An emitter without ready, or ready without an emitter, still
         * queues actions.
         */
        val canDispatch: Boolean get() = ::eventEmitter.isInitialized && isReady

        /**
         * Synchronized on the companion, as logout and dispatchEvent are, so the queue is never
         * changed by two of them at once. Inside the loop canDispatch is true, so dispatchEvent
         * emits instead of re-adding to the list being iterated.
         */
        @Synchronized
        fun drainActionQueue() {
            if (canDispatch) {
                Logger.debug("Draining actionQueue of ${actionQueue.size} actions")
                actionQueue.forEach { dispatchEvent(it) }
                actionQueue.clear()
            }
        }

        val logoutPreservedActions
            get() = preservedActions

        @Synchronized
        fun logout() {
            // When actions are still pending, JavaScript is not listening yet. The queue is cut to
            // the preserved types instead of sending AUTH_LOGOUT, so [LOCALE_SET, X,
            // USER_SET_PREFERENCES] becomes [LOCALE_SET, USER_SET_PREFERENCES].
            if (actionQueue.size > 0) {
                actionQueue.retainAll { it.getString("type") in logoutPreservedActions }
                Logger.info("CLEARING action queue instead of adding AUTH_LOGOUT action!")
            } else {
                val action = Arguments.createMap()
                action.putString("type", "AUTH_LOGOUT")
                // With an empty queue, AUTH_LOGOUT still goes through dispatchEvent, so it is
                // queued if dispatch is not yet possible.
                dispatchEvent(action)
            }
        }

        /**
         * Emits a JavaScript "dispatch" event when possible; otherwise it appends to the queue,
         * which keeps the original order for the later drain.
         */
        @Synchronized
        fun dispatchEvent(action: WritableMap) {
            if (canDispatch) {
                Logger.info("Redux Store: dispatching action: %s", action)
                eventEmitter.emit("dispatch", action)
            } else {
                Logger.debug("Redux Store: queuing action: %s", action)
                actionQueue.add(action)
            }
        }
    }

}
