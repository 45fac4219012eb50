@file:JvmName("PushNotifyRegisterRequestKt")

package com.solnofen.fxtrade.core.network.model.pushnotify

import com.solnofen.fxtrade.core.model.TradingAccount

/**
 * Produces a list of PushNotify account DTOs from the user's trading account list.
 */
fun List<TradingAccount>.toPushNotifyAccounts(kafkaId: String): List<PushNotifyAccount> =
    map(
        transform = { tradingAccount ->
            PushNotifyAccount(
                accountType = if (tradingAccount.isMT5) PushNotifyAccount.AccountType.MT5 else PushNotifyAccount.AccountType.V20,
                mt5ServerId = if (tradingAccount.isMT5) kafkaId else null,
                accountId = tradingAccount.id,
            )
        },
    )
