package unnamed

import com.solnofen.fxtrade.core.model.TradingAccount
import com.solnofen.fxtrade.core.model.action.ReactNativeActionDispatcher
import com.solnofen.fxtrade.reactnative.ReduxStore
import com.solnofen.fxtrade.reactnative.setSelectedAccount

/** Provides the dispatcher of the app's actions to the React Native store (ReduxStore). */
object ActionModule {
    fun provideDispatcher(): ReactNativeActionDispatcher = object : ReactNativeActionDispatcher {
        override fun setSelectedAccount(account: TradingAccount) {
            ReduxStore.setSelectedAccount(account)
        }
    }
}
