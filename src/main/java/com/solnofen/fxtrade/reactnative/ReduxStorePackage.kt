/*
 * Gives React Native a single native module and no view managers. The module is a ReduxStore built
 * over an action selector that holds the app's processors. Each createNativeModules call builds a
 * new selector and store, and all of them share the view models passed to this package.
 */
package com.solnofen.fxtrade.reactnative

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.solnofen.data.viewmodel.UserViewModel
import com.solnofen.fxtrade.authentication.AuthenticationViewModel
import com.solnofen.fxtrade.reactnative.processors.CryptoAccountCreatedActionProcessor
import com.solnofen.fxtrade.reactnative.processors.DismissScreenActionProcessor
import com.solnofen.fxtrade.reactnative.processors.ReloadApplicationActionProcessor
import com.solnofen.fxtrade.registration.BuildRegistrationUrlUseCase
import unnamed.NativePackage
import unnamed.ReduxActionSelector
import unnamed.TransactionHistoryActionHandler

/**
 * The app's native modules for React Native (MainApplication's ReactNativeHost lists it): the Redux
 * store, whose actions go to the app's action processors before its own handling.
 */
class ReduxStorePackage(
    private val userViewModel: UserViewModel,
    private val authenticationViewModel: AuthenticationViewModel,
    private val buildRegistrationUrlUseCase: BuildRegistrationUrlUseCase,
) : NativePackage {
    override fun createNativeModules(reactApplicationContext: ReactApplicationContext): List<NativeModule> {
        // The processors reach the selector in this order: reload, dismiss screen, crypto account
        // created, then transaction history. The first three share the user view model, and the
        // first two also share the authentication view model.
        val selector = ReduxActionSelector(
            listOf(
                ReloadApplicationActionProcessor(userViewModel, authenticationViewModel),
                DismissScreenActionProcessor(userViewModel, authenticationViewModel),
                CryptoAccountCreatedActionProcessor(userViewModel),
                TransactionHistoryActionHandler(),
            )
        )
        // Besides the selector, the store also gets the authentication view model and the
        // registration URL use case directly.
        return listOf(ReduxStore(reactApplicationContext, selector, authenticationViewModel, buildRegistrationUrlUseCase))
    }

    /**
     * Returns an empty list, so this package adds native modules and no views.
     */
    override fun createViewManagers(reactApplicationContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
