package unnamed

import com.solnofen.fxtrade.core.model.TradingAccount

/**
 * Registers a device's push token for the given trading accounts with the push notification
 * service, or removes it.
 */
interface PushNotifyDataSource {
    suspend fun subscribeDevice(accountsToSubscribe: List<TradingAccount>, fcmToken: String, appType: String)

    suspend fun unsubscriveDevice(accountsToUnsubscribe: List<TradingAccount>, fcmToken: String, appType: String)
}
